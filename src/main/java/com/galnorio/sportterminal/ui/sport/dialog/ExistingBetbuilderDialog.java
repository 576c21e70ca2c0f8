/*
 * Shows a custom-layout alert dialog with cancel and confirm buttons and runs a caller-supplied
 * action for the button pressed. show() inflates the layout, builds the AlertDialog and attaches
 * ExistingBetbuilderClickListener to both buttons. The listener calls back into onCancelClick or
 * onConfirmClick, and each of these runs its stored Runnable and then dismisses the dialog. The
 * dialog field is only assigned in show(), so show() must run before either click handler. The
 * Activity constructors build their own actions, which post a short toast to the UI thread and are
 * skipped once the activity is finishing.
 */
package com.galnorio.sportterminal.ui.sport.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.galnorio.sportterminal.R;

public class ExistingBetbuilderDialog
{
    /**
     * Either callback may be null; the click handlers then only dismiss the dialog.
     */
    public ExistingBetbuilderDialog(Context context, Runnable onCancel, Runnable onConfirm)
    {
        this.context = context;
        this.onCancel = onCancel;
        this.onConfirm = onConfirm;
    }

    private final Context context;
    private AlertDialog dialog;
    private final Runnable onCancel;
    private final Runnable onConfirm;

    /**
     * The action runs before dismissal, so it executes while the dialog is still showing. This
     * relies on show() having assigned dialog.
     */
    void onCancelClick(View view)
    {
        if (this.onCancel != null)
        {
            this.onCancel.run();
        }
        dialog.dismiss();
    }

    void onConfirmClick(View view)
    {
        if (this.onConfirm != null)
        {
            this.onConfirm.run();
        }
        dialog.dismiss();
    }

    /**
     * Unlike the click handlers, this checks for a null or hidden dialog, so it can be called
     * before show() or after the dialog has already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show()
    {
        // With a null parent, the root layout parameters of the inflated view are not applied; the
        // AlertDialog provides the container through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.existing_betbuilder_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialog = builder.create();

        // Transparent window background
        if (dialog.getWindow() != null) {
            // The default window background is replaced so that only the inflated layout's own
            // background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Get views
        TextView titleTV = dialogView.findViewById(R.id.alert_dialog_title);
        TextView description1TV = dialogView.findViewById(R.id.description_tv1);
        TextView description2TV = dialogView.findViewById(R.id.description_tv2);
        AppCompatButton cancelButton = (AppCompatButton) dialogView.findViewById(R.id.dialog_cancel_button);
        AppCompatButton confirmActionButton = (AppCompatButton) dialogView.findViewById(R.id.dialog_confirm_button);

        // Set click listeners
        cancelButton.setOnClickListener(new ExistingBetbuilderClickListener(this, 0));
        // The listener maps index 0 to cancel and any non-zero value, such as this 1, to confirm.
        confirmActionButton.setOnClickListener(new ExistingBetbuilderClickListener(this, 1));

        // Show dialog and focus on confirm button
        dialog.show();
        // Focus is requested after show(), once the view is attached to the dialog window, so the
        // confirm button starts focused.
        confirmActionButton.requestFocus();
    }

    public ExistingBetbuilderDialog(final Activity activity, Runnable onConfirm)
    {
        this.context = activity;
        // The activity is checked when the action runs, not when it is built, and runOnUiThread
        // posts the toast to the UI thread whichever thread calls run().
        this.onCancel = new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Cancelled!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        this.onConfirm = onConfirm;
    }

    public ExistingBetbuilderDialog(final Activity activity, Long betbuilderId)
    {
        this.context = activity;

        // Both actions are built locally with the same finishing check and UI-thread toast as the
        // other Activity constructor, and differ only in their text.
        Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Cancelled!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        Runnable confirmTask = new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "TODO: Replace betbuilder event!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        this.onCancel = cancelTask;
        this.onConfirm = confirmTask;
    }
}
