/*
 * Shows a non-cancelable dialog after a print error that offers to reprint either the remaining
 * tickets, with their count in the button label, or all tickets. show() builds and displays the
 * dialog and wires both buttons to InstantWinPrintErrorDialogClickListener instances. Each click
 * handler dismisses the dialog first and then runs its callback if one was given.
 */
package com.galnorio.sportterminal.ui.instantWin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.galnorio.sportterminal.R;

public class InstantWinPrintErrorDialog {

    private final Context context;
    private final int remaining;
    private final Runnable onReprintRemaining;
    private final Runnable onReprintAll;
    /**
     * Created in show(); the click handlers use it without a null check, so they need show() to
     * have run.
     */
    private AlertDialog dialog;

    public InstantWinPrintErrorDialog(Context context, int remaining, Runnable onReprintRemaining, Runnable onReprintAll) {
        this.context = context;
        this.remaining = remaining;
        this.onReprintRemaining = onReprintRemaining;
        this.onReprintAll = onReprintAll;
    }

    private void onReprintRemainingClick(View view) {
        dialog.dismiss();

        if (onReprintRemaining != null) {
            onReprintRemaining.run();
        }
    }

    private void onReprintAllClick(View view) {
        dialog.dismiss();

        if (onReprintAll != null) {
            onReprintAll.run();
        }
    }

    public void dismiss() {
        // Does nothing if show() was never called or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.instant_win_print_error_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);
        // Back and outside taps cannot close it, so the user must pick one of the two options.
        builder.setCancelable(false);

        dialog = builder.create();
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout to draw the dialog's
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        AppCompatButton reprintRemainingButton = promptView.findViewById(R.id.reprint_remaining_button);
        TextView reprintAllButton = promptView.findViewById(R.id.reprint_all_button);

        // The remaining count fills the placeholder in the reprint_remaining string.
        reprintRemainingButton.setText(context.getString(R.string.reprint_remaining, remaining));
        // Adds the underline flag while keeping the TextView's existing paint flags.
        reprintAllButton.setPaintFlags(reprintAllButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        reprintRemainingButton.setOnClickListener(new InstantWinPrintErrorDialogClickListener(this, 0));
        reprintAllButton.setOnClickListener(new InstantWinPrintErrorDialogClickListener(this, 1));

        dialog.show();
    }

    public static void dispatchReprintAllClick(InstantWinPrintErrorDialog errorDialog, View view) {
        errorDialog.onReprintAllClick(view);
    }

    public static void dispatchReprintRemainingClick(InstantWinPrintErrorDialog errorDialog, View view) {
        errorDialog.onReprintRemainingClick(view);
    }
}
