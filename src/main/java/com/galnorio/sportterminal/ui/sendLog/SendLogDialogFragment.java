package com.galnorio.sportterminal.ui.sendLog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;


import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

/**
 * Dialog that lets the user send the log file with a comment, or close it; the back, delete and
 * enter keys do the same as the buttons.
 */
public class SendLogDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    private View m_thisView;
    private GSportsActivityInterface m_listener;
    private EditText m_commentEditText;

    /**
     * Called before the dialog is dismissed so that a second click or key press cannot trigger a
     * close or a send again.
     */
    private void removeListeners() {
        m_thisView.findViewById(R.id.send_log_dialog_close_button).setOnClickListener(null);
        m_thisView.findViewById(R.id.send_log_validate_button).setOnClickListener(null);
        getDialog().setOnKeyListener(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement GSportsActivityInterface; otherwise attaching fails
        // with a ClassCastException.
        try {
            m_listener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " " +
                    "must implement GSportActivityInterface");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_log_dialog_close_button: {
                // showing loader
                View loader = m_thisView.findViewById(R.id.send_log_button_loader);
                loader.setVisibility(View.VISIBLE);
                // removing listener
                removeListeners();
                // leaving dialog without sending log file
                dismissAllowingStateLoss();
                break;
            }
            case R.id.send_log_validate_button: {
                // showing loader
                View loader = m_thisView.findViewById(R.id.send_log_button_loader);
                loader.setVisibility(View.VISIBLE);
                // removing listener
                removeListeners();
                // sending log file
                if (m_listener != null) {
                    // The comment text is sent as typed and may be empty.
                    m_listener.sendLogFileWithComment(m_commentEditText.getText().toString());
                    // leaving dialogue
                    dismissAllowingStateLoss();
                }
                // When there is no listener the dialog stays open with the loader shown and its
                // listeners already removed.
                break;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null) {
            // Without an activity m_thisView stays null, and onStart and the handlers would then
            // throw on it.
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.send_log_dialog_fragment, null, false);
        }

        builder.setView(m_thisView);

        return builder.create();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;

        // when key is pressed
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // back or delete key
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // showing loader
                View loader = m_thisView.findViewById(R.id.send_log_button_loader);
                loader.setVisibility(View.VISIBLE);
                // removing listener
                removeListeners();
                // leaving dialog without sending log file
                dismissAllowingStateLoss();
                // consuming event
                handled = true;
            }
            // enter key
            else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // showing loader
                View loader = m_thisView.findViewById(R.id.send_log_button_loader);
                loader.setVisibility(View.VISIBLE);
                // removing listener
                removeListeners();
                // sending log file
                if (m_listener != null) {
                    m_listener.sendLogFileWithComment(m_commentEditText.getText().toString());
                    // leaving dialogue
                    dismissAllowingStateLoss();
                }
                // consuming event
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are attached here rather than in onCreateDialog so that they exist only while
        // the dialog is being shown.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            m_commentEditText = m_thisView.findViewById(R.id.send_log_edit_text_comment);

            m_thisView.findViewById(R.id.send_log_dialog_close_button).setOnClickListener(this);
            m_thisView.findViewById(R.id.send_log_validate_button).setOnClickListener(this);
            dialog.setOnKeyListener(this);
        }
    }
}
