/*
 * Shows a pending transfer request for confirmation and sends the user's decision to the server.
 * Request details arrive as fragment arguments read in onCreateDialog and are rendered into the
 * inflated layout in onStart. That same view is reused by every later callback. Clicking close or
 * validate, or pressing enter, shows the loader, detaches the input listeners and sends a CANCEL
 * or APPROVED update through GSportsApiManager. Back and delete also cancel unless approval is
 * mandatory. answerFailed reattaches the listeners, and a successful updateTransfer answer
 * dismisses the dialog and notifies the hosting activity through TransferInterface.
 */
package com.galnorio.sportterminal.ui.transfer;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;

import app.data.DateFormatter;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, key listener and API callback. m_thisView is inflated in
 * onCreateDialog and dereferenced without checks by onStart and every callback.
 */
public class TransferDialogFragment extends DialogFragment implements GSportsApiManager.GSPortsApi_answerJson, View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Resent unchanged with each update request; it is 0.0 when the argument is absent, as
     * Bundle.getDouble defaults.
     */
    private double m_requestAmount;

    /**
     * Chooses the title and message in onStart, and is handed back to the listener after a
     * successful update.
     */
    private String m_requestCodeAttribute;

    private String m_requestComments;

    private Date m_requestTime;

    /**
     * When true the close button is hidden and back or delete no longer cancel; enter still
     * approves.
     */
    private boolean m_mustApprove;

    private View m_thisView;

    /**
     * Identifies the transfer to the server; Bundle.getInt yields 0 when the argument is missing.
     */
    private Integer m_transferId;

    private String m_fromUserFirstName;

    private String m_toUserFirstName;

    /**
     * Hosting activity, bound in onAttach.
     */
    private TransferInterface m_listener;

    /**
     * Implemented by the hosting activity so it can react once a transfer update has succeeded.
     */
    public interface TransferInterface {

        /**
         * Transfer updated.
         *
         * @param requestCodeAttribute
         *         request code attribute
         */
        void transferUpdated(String requestCodeAttribute);
    }

    /**
     * Detaches both buttons and the dialog key listener while a request is in flight, so a second
     * click or key press cannot send another update; answerFailed restores them.
     */
    private void removeListeners() {
        m_thisView.findViewById(R.id.transfer_dialog_close_button).setOnClickListener(null);
        m_thisView.findViewById(R.id.transfer_validate_button).setOnClickListener(null);
        getDialog().setOnKeyListener(null);
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken p_requestToken, Object p_error) {
        m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.GONE);
        // A String error is used as is and a JSONObject is mapped through its errorCode; any other
        // type, or JSON without errorCode, leaves error null.
        String error = null;
        if (p_error instanceof String) {
            error = (String) p_error;
        } else if (p_error instanceof JSONObject) {
            try {
                error = GSportsApiManager.getInstance().getServerError(((JSONObject) p_error).getInt("errorCode"));
            } catch (JSONException p_ex) {
                p_ex.printStackTrace();
            }
        }

        Snackbar messageBar;
        // The Snackbar is anchored to the focused view of the dialog first, then of the activity;
        // when neither has focus no message is shown.
        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
            messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(color);
            }
            messageBar.show();
        } else if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            messageBar = Snackbar.make(getActivity().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(color);
            }
            messageBar.show();
        }
        // Reattaches the input listeners removed before the request so the user can retry or
        // cancel.
        m_thisView.findViewById(R.id.transfer_dialog_close_button).setOnClickListener(this);
        m_thisView.findViewById(R.id.transfer_validate_button).setOnClickListener(this);
        // getDialog() is null-checked here as well, since the dialog may be gone when the
        // failure arrives.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken p_requestToken, JSONObject p_answer) {
        // Only answers whose token carries the string updateTransfer are handled; any other answer
        // is ignored.
        Object userInfo = p_requestToken.m_userInfo;
        if (userInfo instanceof String) {
            String requestType = (String) userInfo;
            switch (requestType) {
                case "updateTransfer":
                    m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.GONE);
                    // dismissAllowingStateLoss avoids the exception a plain dismiss throws when
                    // the answer arrives after the host has saved its state.
                    dismissAllowingStateLoss();
                    if (m_listener != null) {
                        m_listener.transferUpdated(m_requestCodeAttribute);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails immediately with a ClassCastException when the host does not implement
        // TransferInterface.
        try {
            m_listener = (TransferInterface) context;
        } catch (ClassCastException p_e) {
            throw new ClassCastException(context.toString() + "must implement TransferInterface");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons show the loader and detach input before sending; the dialog stays open
        // until the answer arrives.
        switch (v.getId()) {
            case R.id.transfer_dialog_close_button:
                m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.VISIBLE);
                removeListeners();
                GSportsApiManager.getInstance().sendUpdateTransferRequest(this, m_transferId, "CANCEL", m_requestAmount, m_requestComments);
                break;
            case R.id.transfer_validate_button:
                m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.VISIBLE);
                removeListeners();
                GSportsApiManager.getInstance().sendUpdateTransferRequest(this, m_transferId, "APPROVED", m_requestAmount, m_requestComments);
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null) {
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.transfer_dialog_fragment, null, false);
        }

        // Missing arguments leave the fields at Bundle defaults; the values are used later, in
        // onStart and the update requests.
        if (getArguments() != null) {
            m_requestComments = getArguments().getString("requestComments");
            m_requestAmount = getArguments().getDouble("requestAmount");
            m_requestCodeAttribute = getArguments().getString("requestCodeAttribute");
            m_mustApprove = getArguments().getBoolean("mustApprove");
            m_toUserFirstName = getArguments().getString("firstNameSubAgent");
            m_fromUserFirstName = getArguments().getString("firstNameAgent");
            m_transferId = getArguments().getInt("transferId");
            m_requestTime = DateFormatter.parseDate(getArguments().getString("requestTime"));
        }

        // Set the dialog layout.
        builder.setView(m_thisView);
        return builder.create();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only key-down events act. With mustApprove set, back and delete fall through unconsumed,
        // while enter approves either way. Returning true consumes the key so the dialog's default
        // handling does not run.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!m_mustApprove && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.VISIBLE);
                removeListeners();
                GSportsApiManager.getInstance().sendUpdateTransferRequest(this, m_transferId, "CANCEL", m_requestAmount, m_requestComments);
                return true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                m_thisView.findViewById(R.id.transfer_button_loader).setVisibility(View.VISIBLE);
                removeListeners();
                GSportsApiManager.getInstance().sendUpdateTransferRequest(this, m_transferId, "APPROVED", m_requestAmount, m_requestComments);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is bound when no dialog exists.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog == null) {
            return;
        }

        TextView toAgentTextView = m_thisView.findViewById(R.id.transfer_confirmation_firstname_subagent);
        toAgentTextView.setText(" " + m_toUserFirstName + ":");

        // Each of the four recognised request codes sets a matching title and message; any other
        // code keeps what the layout provides.
        if (m_requestCodeAttribute.compareTo("CASH_TRANSFER") == 0) {
            TextView title = m_thisView.findViewById(R.id.transfer_title);
            title.setText(getString(R.string.cash_in_dialog));
            TextView text = m_thisView.findViewById(R.id.transfer_confirmation_text);
            text.setText(getString(R.string.transfer_receiving));
        } else if (m_requestCodeAttribute.compareTo("COLLECT_CASH") == 0) {
            TextView title = m_thisView.findViewById(R.id.transfer_title);
            title.setText(getString(R.string.cash_out_dialog));
            TextView text = m_thisView.findViewById(R.id.transfer_confirmation_text);
            text.setText(getString(R.string.transfer_sending));
        } else if (m_requestCodeAttribute.compareTo("COMMISSION") == 0) {
            TextView title = m_thisView.findViewById(R.id.transfer_title);
            title.setText(getString(R.string.commission));
            TextView text = m_thisView.findViewById(R.id.transfer_confirmation_text);
            text.setText(getString(R.string.transfer_commission));
        } else if (m_requestCodeAttribute.compareTo("CLOSE_SHIFT") == 0) {
            TextView title = m_thisView.findViewById(R.id.transfer_title);
            title.setText(getString(R.string.close_shift));
            TextView text = m_thisView.findViewById(R.id.transfer_confirmation_text);
            text.setText(getString(R.string.transfer_close_shift));
        }


        TextView fromAgentTextView = m_thisView.findViewById(R.id.transfer_confirmation_firstname_agent);
        fromAgentTextView.setText(" " + m_fromUserFirstName);

        //Comments
        if (m_requestComments != null && m_requestComments.compareTo("null") != 0 && !m_requestComments.isEmpty()) {
            TextView commentTextView = m_thisView.findViewById(R.id.transfer_comment);
            commentTextView.setText(this.getString(R.string.comment) + ": " + m_requestComments);
        }

        //Amount
        TextView amountTextView = this.m_thisView.findViewById(R.id.transfer_amount);
        // Formatted with US grouping regardless of device locale; for example 1234.5 becomes
        // 1,234.5.
        amountTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(m_requestAmount));

        //Time
        TextView timeTextView = this.m_thisView.findViewById(R.id.transfer_request_time);
        // Shows day/month and 24-hour time; for example 5 March at 14:07 shows as 05/03 14:07.
        timeTextView.setText(new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(m_requestTime));

        // Action to close transfer dialog.
        this.m_thisView.findViewById(R.id.transfer_dialog_close_button).setOnClickListener(this);
        this.m_thisView.findViewById(R.id.transfer_validate_button).setOnClickListener(this);

        alertDialog.setOnKeyListener(this);

        //Cannot close this dialog unless it's been validated
        if (m_mustApprove) {
            this.m_thisView.findViewById(R.id.transfer_dialog_close_button).setVisibility(View.GONE);
        }
    }
}
