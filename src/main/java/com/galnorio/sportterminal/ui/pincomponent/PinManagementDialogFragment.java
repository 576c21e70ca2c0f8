/*
 * Shows a modal dialog that, depending on its PinConfig argument, sets up a PIN, checks a PIN,
 * changes a PIN or checks a POS code, and reports the outcome through PinManagementListener
 * callbacks. onCreateDialog reads the arguments, restores the listener and calls setupView.
 * setupView shows the entry groups for the mode and wires each PinEntryView callback to shared
 * filled flags and value fields. Those flags gate the confirm button; its handler and the Enter
 * key run the same checks against PinManager. On success the dialog dismisses and then calls the
 * listener; on failure it shows a red Snackbar and refocuses a field.
 */
package com.galnorio.sportterminal.ui.pincomponent;

import com.google.android.material.snackbar.Snackbar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.customviews.PinEntryView;

import app.data.TerminalSession;

import app.session.AppLogger;

import com.google.android.material.snackbar.Snackbar;

public class PinManagementDialogFragment extends AppCompatDialogFragment {
    /**
     * Bundle keys for the mode and the feature setup; onCreateDialog reads them back with the same
     * keys.
     */
    private static final String PIN_CONFIG_ARG = "PIN_CONFIG";
    private static final String PIN_SETUP_ARG = "PIN_SETUP";
    /**
     * Obtained in onCreateDialog and set to null in onDismiss, so it is only usable while the
     * dialog is showing.
     */
    private PinManager pinManager;
    private View m_thisView;
    private PinEntryView oldPinEntry;
    private PinEntryView pinEntry;
    private PinEntryView confirmPinEntry;
    private PinEntryView placePinEntry;

    private EditText posCodeEntry;
    private Button confirmActionBtn;
    private Button dismissBtn;
    private AppCompatTextView forgotPinTxt;
    private TextView dialogTitle;

    /**
     * Last complete values reported by the PinEntryView callbacks; they are read only by the
     * confirm handlers and the Enter-key path.
     */
    private String oldPinValue;
    private String pinValue;
    private String confirmPinValue;

    /**
     * Each flag is true while its PinEntryView holds a complete PIN. The confirm button is enabled
     * only when every flag the current mode needs is true.
     */
    private boolean oldPinFilled;
    private  boolean pinFilled;
    private boolean confirmedPinFilled;

    private PinConfig pinConfig;
    private FeatureSetup featureSetup;
    /**
     * Held in a field because it cannot go into the arguments Bundle; onCreateDialog refills it
     * when it is null.
     */
    private PinManagementListener pinManagementListener;


    /**
     * The listener is kept in a field, not in the arguments Bundle. A listening fragment is also
     * set as the target fragment, so that a dialog the system recreates takes its listener back
     * from that fragment, or else from its activity (onCreateDialog).
     */
    public static PinManagementDialogFragment newInstance(final PinConfig pinConfig, final FeatureSetup featureSetup, final PinManagementListener pinManagementListener) {
        var dialogFragment = new PinManagementDialogFragment();
        dialogFragment.setPinManagementListener(pinManagementListener);
        if (pinManagementListener instanceof Fragment) {
            dialogFragment.setTargetFragment((Fragment) pinManagementListener, 0);
        }
        var args = new Bundle();
        // The mode and the feature setup are stored as Serializable arguments, so they survive a
        // recreated dialog, which the listener field does not.
        args.putSerializable(PIN_CONFIG_ARG, pinConfig);
        args.putSerializable(PIN_SETUP_ARG, featureSetup);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private void setPinManagementListener(final PinManagementListener pinManagementListener) {
        this.pinManagementListener = pinManagementListener;
    }

    /**
     * Finds all views, then chooses visibility, title, confirm handler and entry callbacks from
     * pinConfig. The callbacks write the filled flags and values that the confirm handlers and
     * handleDialogKey read later.
     */
    private void setupView(final View thisView, final PinConfig pinConfig) {
        oldPinEntry = thisView.findViewById(R.id.old_pin_view);
        pinEntry = thisView.findViewById(R.id.pin_view);
        confirmPinEntry = thisView.findViewById(R.id.confirm_pin_view);
        placePinEntry = thisView.findViewById(R.id.place_pin_view);
        posCodeEntry = thisView.findViewById(R.id.confirm_pos_view);
        dialogTitle = thisView.findViewById(R.id.alert_dialog_title);
        confirmActionBtn = thisView.findViewById(R.id.confirm_button);
        dismissBtn = thisView.findViewById(R.id.dismiss_button);
        // Dismiss in every mode only closes the dialog, and no listener method is called.
        dismissBtn.setOnClickListener(view -> this.handleDismiss(view));
        forgotPinTxt = thisView.findViewById(R.id.forgot_pin_tv);
        TerminalSession.getInstance();
        // The "forgot PIN" link is hidden unless the first user in the session's user list has the
        // PIN_SECURITY_RESET_ACTION permission. PIN_CHANGE makes it visible again under the same
        // check, and the other modes hide it.
        if(!TerminalSession.instance.users.getUsers().get(0).hasPermission("PIN_SECURITY_RESET_ACTION")) {
            forgotPinTxt.setVisibility(View.GONE);
        }
        final var oldPinView = (Group)thisView.findViewById(R.id.old_pin_group);
        final var newPinView = (Group)thisView.findViewById(R.id.pin_group);
        final var confirmPinView = (Group)thisView.findViewById(R.id.confirm_pin_group);
        final var posCodeView = (Group)thisView.findViewById(R.id.confirm_pos_group);
        // Each mode sets the visibility of every group, so the layout's defaults do not matter for
        // the groups the mode touches.
        switch (pinConfig){
            case PIN_CHANGE ->{
                oldPinView.setVisibility(View.VISIBLE);
                newPinView.setVisibility(View.VISIBLE);
                confirmPinView.setVisibility(View.VISIBLE);
                posCodeView.setVisibility(View.GONE);
                placePinEntry.setVisibility(View.GONE);
                dismissBtn.setVisibility(View.VISIBLE);
                confirmActionBtn.setVisibility(View.VISIBLE);
                dialogTitle.setText(R.string.change_pin_msg);
                TerminalSession.getInstance();
                if(TerminalSession.instance.users.getUsers().get(0).hasPermission("PIN_SECURITY_RESET_ACTION")) {
                    var linkedText = getContext().getResources().getString(R.string.forgot_pin);
                    var spannable = new SpannableString(linkedText);
                    // The underline spans the whole string, from 0 to its length, so the text
                    // looks like a link.
                    spannable.setSpan(new UnderlineSpan(), 0, linkedText.length(), 0);
                    forgotPinTxt.setVisibility(View.VISIBLE);
                    forgotPinTxt.setText(spannable);
                    forgotPinTxt.setOnClickListener(view -> this.handleForgotPin(view));
                }
                // Starts disabled; the PinEntryView callbacks below enable it once the old, new
                // and confirm PINs are all complete.
                confirmActionBtn.setEnabled(false);
                // The confirm button and the Enter key in handleDialogKey both check the old PIN
                // first, then compare the new PIN with its confirmation.
                confirmActionBtn.setOnClickListener(v -> this.handlePinChange(thisView, v));
                oldPinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        // Focus moves forward old → new → confirm → button as each entry is
                        // completed, so the user can type straight through.
                        pinEntry.requestFocus();
                        PinManagementDialogFragment.this.oldPinFilled = true;
                        PinManagementDialogFragment.this.oldPinValue = value;
                        // The button state is recomputed from the other two flags. Example: if the
                        // new and confirm PINs are already complete (true && true), finishing the
                        // old PIN enables the button; if either is false, it stays disabled.
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(PinManagementDialogFragment.this.pinFilled && PinManagementDialogFragment.this.confirmedPinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(PinManagementDialogFragment.this.pinFilled && PinManagementDialogFragment.this.confirmedPinFilled);
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.oldPinFilled = false;
                        // Any entry going incomplete disables the button at once, whatever the
                        // other flags are.
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
                pinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        confirmPinEntry.requestFocus();
                        PinManagementDialogFragment.this.pinFilled = true;
                        PinManagementDialogFragment.this.pinValue = value;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(PinManagementDialogFragment.this.oldPinFilled && PinManagementDialogFragment.this.confirmedPinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(PinManagementDialogFragment.this.oldPinFilled && PinManagementDialogFragment.this.confirmedPinFilled);
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.pinFilled = false;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
                confirmPinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        PinManagementDialogFragment.this.confirmedPinFilled = true;
                        PinManagementDialogFragment.this.confirmPinValue = value;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(PinManagementDialogFragment.this.pinFilled && PinManagementDialogFragment.this.oldPinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(PinManagementDialogFragment.this.pinFilled && PinManagementDialogFragment.this.oldPinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.requestFocus();
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.confirmedPinFilled = false;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
            }
            case PIN_CHECK ->{
                oldPinView.setVisibility(View.GONE);
                newPinView.setVisibility(View.GONE);
                confirmPinView.setVisibility(View.GONE);
                posCodeView.setVisibility(View.GONE);
                // PIN_CHECK uses the single placePinEntry view; its value is stored in pinValue
                // and pinFilled, the same fields the new-PIN entry uses in the other modes.
                placePinEntry.setVisibility(View.VISIBLE);
                dismissBtn.setVisibility(View.VISIBLE);
                confirmActionBtn.setVisibility(View.VISIBLE);
                forgotPinTxt.setVisibility(View.GONE);
                dialogTitle.setText(R.string.confirm_pin_msg);
                confirmActionBtn.setEnabled(false);
                confirmActionBtn.setOnClickListener(v -> this.handlePinCheck(thisView, v));
                placePinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        PinManagementDialogFragment.this.pinFilled = true;
                        PinManagementDialogFragment.this.pinValue = value;
                        // Only one entry is involved, so completing it is enough to enable the
                        // button.
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(true);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(true);
                        PinManagementDialogFragment.this.confirmActionBtn.requestFocus();
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.pinFilled = false;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
            }
            case PIN_SETUP -> {
                oldPinView.setVisibility(View.GONE);
                newPinView.setVisibility(View.VISIBLE);
                confirmPinView.setVisibility(View.VISIBLE);
                placePinEntry.setVisibility(View.GONE);
                posCodeView.setVisibility(View.GONE);
                // Setup has no dismiss button, so the dialog can only close by saving a matching
                // PIN or by the Back key in handleDialogKey.
                dismissBtn.setVisibility(View.GONE);
                forgotPinTxt.setVisibility(View.GONE);
                dialogTitle.setText(getResources().getString(R.string.setup_pin_header));
                confirmActionBtn.setVisibility(View.VISIBLE);
                confirmActionBtn.setOnClickListener(v -> this.handleSetupConfirm(thisView, v));
                confirmActionBtn.setEnabled(false);
                pinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        confirmPinEntry.requestFocus();
                        PinManagementDialogFragment.this.pinFilled = true;
                        PinManagementDialogFragment.this.pinValue = value;
                        // Setup has no old PIN, so the button depends only on the other entry's
                        // flag, e.g. the new PIN complete and the confirmation already complete
                        // gives enabled.
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(PinManagementDialogFragment.this.confirmedPinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(PinManagementDialogFragment.this.confirmedPinFilled);
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.pinFilled = false;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
                confirmPinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(final String value) {
                        PinManagementDialogFragment.this.confirmedPinFilled = true;
                        PinManagementDialogFragment.this.confirmPinValue = value;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(PinManagementDialogFragment.this.pinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.setClickable(PinManagementDialogFragment.this.pinFilled);
                        PinManagementDialogFragment.this.confirmActionBtn.requestFocus();
                    }

                    @Override
                    public void onPinNotComplete() {
                        PinManagementDialogFragment.this.confirmedPinFilled = false;
                        PinManagementDialogFragment.this.confirmActionBtn.setEnabled(false);
                    }
                });
            }
            // The POS code is a plain EditText with no completion callback. The confirm button is
            // never disabled in this mode, and handlePosCode rejects an empty code itself.
            case POS_CODE_CHECK -> {
                oldPinView.setVisibility(View.GONE);
                newPinView.setVisibility(View.GONE);
                confirmPinView.setVisibility(View.GONE);
                placePinEntry.setVisibility(View.GONE);
                posCodeView.setVisibility(View.VISIBLE);
                dismissBtn.setVisibility(View.VISIBLE);
                confirmActionBtn.setVisibility(View.VISIBLE);
                forgotPinTxt.setVisibility(View.GONE);
                dialogTitle.setText(R.string.confirm_pos_code);
                confirmActionBtn.setOnClickListener(v -> this.handlePosCode(thisView, v));
            }
        }
    }

    /**
     * Shows a red top-anchored bar with bold white text; -1 is passed through as Snackbar's
     * duration argument.
     */
    public static void showTopSnackBar(View view, String title) {
        // Snackbar.make looks for a suitable parent starting from the given view, so any view
        // inside the dialog works as an anchor.
        var snackBarInfo = Snackbar.make(view, title, Snackbar.LENGTH_SHORT);
        // Replacing the bar's layout params with full width and Gravity.TOP places it at the top
        // of its parent instead of the bottom.
        var params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        var snackBarView = snackBarInfo.getView();
        snackBarView.setLayoutParams(params);
        snackBarView.setBackgroundColor(Color.RED);
        TextView snackBarTextView = snackBarView.findViewById(R.id.snackbar_text);
        snackBarTextView.setTextColor(Color.WHITE);
        // A null typeface with Typeface.BOLD keeps the default font family in bold.
        snackBarTextView.setTypeface(null, Typeface.BOLD);
        snackBarInfo.show();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);
        // A new PinManager is fetched every time the dialog is created, using the key from
        // AppLogger.instance.
        pinManager = PinManagerImpl.getInstance(getActivity(), AppLogger.instance.key);
        final var alertDialogBuilder = new AlertDialog.Builder(getActivity());
        if (getActivity() != null) {
            final var layoutInflater = getActivity().getLayoutInflater();
            m_thisView = layoutInflater.inflate(R.layout.pin_manage_dialog_fragment, null, false);
        }

        if (getArguments() != null) {
            pinConfig = (PinConfig) getArguments().getSerializable(PIN_CONFIG_ARG);
            featureSetup = (FeatureSetup) getArguments().getSerializable(PIN_SETUP_ARG);
        }
        // After recreation the listener field is null, so the target fragment set in newInstance
        // is used, or else the activity. The cast throws ClassCastException if that host does not
        // implement PinManagementListener.
        if (pinManagementListener == null) {
            pinManagementListener = (PinManagementListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
        alertDialogBuilder.setView(m_thisView);
        // Must run after pinConfig is read from the arguments, because setupView switches on it.
        setupView(m_thisView, pinConfig);
        return alertDialogBuilder.create();
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {

        pinManager = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {

        super.onStart();
        final var alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            // Set in onStart, after the dialog exists, so the window wraps its content instead of
            // taking the AlertDialog default width.
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Touches outside cannot cancel the dialog; only the buttons, the Enter key path or
            // Back close it.
            alertDialog.setCanceledOnTouchOutside(false);

            // Installed so the Enter and Back keys from a hardware keyboard or keypad reach
            // handleDialogKey.
            alertDialog.setOnKeyListener((dialog, keyCode, event) -> handleDialogKey(dialog, keyCode, event));
        }
    }

    /**
     * Acts only on ACTION_UP, so each key press is handled once. Enter runs the current mode's
     * confirm logic and returns true to consume the event. Back dismisses the dialog. Any other
     * key, and every ACTION_DOWN, returns false so normal handling continues.
     */
    private boolean handleDialogKey(final DialogInterface dialog, final int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                switch (pinConfig) {
                    case PIN_SETUP:
                        // Unlike the button, Enter can fire before both entries are complete, so
                        // the flags are checked here and focus goes to the first missing entry.
                        // The comparison ignores case, e.g. "ab12" and "AB12" count as equal.
                        if (pinFilled && confirmedPinFilled && (pinValue.equalsIgnoreCase(confirmPinValue))) {
                            pinManager.saveOrUpdatePin(pinValue);
                            dismiss();
                            pinManagementListener.doWhenPinIsSetup();
                        } else if (!pinFilled) {
                            pinEntry.requestFocus();
                        } else if (!confirmedPinFilled) {
                            confirmPinEntry.requestFocus();
                        } else {
                            showTopSnackBar(m_thisView, getResources().getString(R.string.pin_confirm_no_match));
                            confirmPinEntry.requestFocus();
                        }
                        break;
                    case PIN_CHECK:
                        if (pinFilled) {
                            // Same three-way result as handlePinCheck: a mismatch keeps the dialog
                            // open, a match reports featureSetup, and a missing PIN file reports
                            // doWhenPinFileNotExists.
                            switch (pinManager.doPinMatch(pinValue)) {
                                case PIN_NOT_MATCHED:
                                    showTopSnackBar(m_thisView, getString(R.string.pin_not_correct));
                                    placePinEntry.requestFocus();
                                    break;
                                case PIN_MATCHED:
                                    dismiss();
                                    pinManagementListener.doWhenPinChecked(featureSetup);
                                    break;
                                case PIN_FILE_NOT_EXISTS:
                                    dismiss();
                                    pinManagementListener.doWhenPinFileNotExists();
                                    break;
                            }
                        } else
                            placePinEntry.requestFocus();
                        break;
                    case PIN_CHANGE:
                        // If any of the three entries is incomplete, focus goes to the old PIN
                        // entry, not to the entry that is missing.
                        if (oldPinFilled && pinFilled && confirmedPinFilled) {
                            switch (pinManager.doPinMatch(oldPinValue)) {
                                case PIN_NOT_MATCHED:
                                    showTopSnackBar(m_thisView, getString(R.string.not_correct_old_pin));
                                    oldPinEntry.requestFocus();
                                    break;
                                case PIN_MATCHED:
                                    // The new and confirm PINs are compared only after the old PIN
                                    // matched, so a wrong old PIN is reported first even when the
                                    // confirmation also differs.
                                    if ((pinValue.equalsIgnoreCase(confirmPinValue))) {
                                        pinManager.saveOrUpdatePin(pinValue);
                                        dismiss();
                                        pinManagementListener.doWhenPinChangedSuccessfully();
                                    } else {
                                        showTopSnackBar(m_thisView, getResources().getString(R.string.pin_confirm_no_match));
                                        confirmPinEntry.requestFocus();
                                    }
                                    break;
                                case PIN_FILE_NOT_EXISTS:
                                    dismiss();
                                    pinManagementListener.doWhenPinFileNotExists();
                                    break;
                            }
                        } else
                            oldPinEntry.requestFocus();
                        break;
                    case POS_CODE_CHECK:
                        if (posCodeEntry.getText() != null && !posCodeEntry.getText().toString().isEmpty()) {
                            switch (pinManager.doPosCodeMatch(posCodeEntry.getText().toString())) {
                                case PIN_NOT_MATCHED:
                                    showTopSnackBar(m_thisView, getString(R.string.code_not_correct));
                                    posCodeEntry.requestFocus();
                                    break;
                                case PIN_MATCHED:
                                    // A matching POS code clears the stored PIN data before the
                                    // listener is told, so the listener runs with no PIN stored.
                                    pinManager.clearPinData();
                                    dismiss();
                                    pinManagementListener.doWhenPosCodeChecked();
                                    break;
                                case PIN_FILE_NOT_EXISTS:
                                    // In this mode a missing PIN file only closes the dialog, and
                                    // no listener method is called.
                                    dismiss();
                                    break;
                            }
                        } else {
                            showTopSnackBar(m_thisView, getString(R.string.provide_code_msg));
                            posCodeEntry.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                getDialog().dismiss();
                return true;
            }
        }
        return false;
    }


    public void handleDismiss(final View view) {

        dismiss();
    }

    private void handleForgotPin(final View view) {

        // The dialog closes before the listener runs, so any dialog the listener opens does not
        // appear on top of this one.
        dismiss();
        pinManagementListener.doWhenPinForgot();
    }

    public void handleSetupConfirm(final View view, final View v) {

        // Reached only through the enabled button, so both entries have reported a value. On a
        // mismatch nothing is saved, and focus returns to the confirmation entry to retype.
        if (pinValue.equalsIgnoreCase(confirmPinValue)) {
            pinManager.saveOrUpdatePin(pinValue);
            dismiss();
            pinManagementListener.doWhenPinIsSetup();
        } else {
            showTopSnackBar(view, getResources().getString(R.string.pin_confirm_no_match));
            confirmPinEntry.requestFocus();
        }
    }

    public void handlePinCheck(final View view, final View v) {

        // pinValue comes from placePinEntry in this mode. Each result of doPinMatch leads to
        // exactly one outcome: a message and refocus, or a dismiss followed by a listener call.
        switch (pinManager.doPinMatch(pinValue)) {
            case PIN_NOT_MATCHED:
                showTopSnackBar(view, getString(R.string.pin_not_correct));
                placePinEntry.requestFocus();
                break;
            case PIN_MATCHED:
                dismiss();
                pinManagementListener.doWhenPinChecked(featureSetup);
                break;
            case PIN_FILE_NOT_EXISTS:
                dismiss();
                pinManagementListener.doWhenPinFileNotExists();
        }
    }

    public void handlePinChange(final View view, final View v) {

        // The old PIN must match the stored one before the new PIN is saved; a missing PIN file
        // ends the change through doWhenPinFileNotExists.
        switch (pinManager.doPinMatch(oldPinValue)) {
            case PIN_NOT_MATCHED:
                showTopSnackBar(view, getString(R.string.not_correct_old_pin));
                oldPinEntry.requestFocus();
                break;
            case PIN_MATCHED:
                if ((pinValue.equalsIgnoreCase(confirmPinValue))) {
                    pinManager.saveOrUpdatePin(pinValue);
                    dismiss();
                    pinManagementListener.doWhenPinChangedSuccessfully();
                } else {
                    showTopSnackBar(view, getResources().getString(R.string.pin_confirm_no_match));
                    confirmPinEntry.requestFocus();
                }
                break;
            case PIN_FILE_NOT_EXISTS:
                dismiss();
                pinManagementListener.doWhenPinFileNotExists();
        }
    }

    public void handlePosCode(final View view, final View v) {

        // The text is checked for null and for emptiness before any match, so an empty field shows
        // the provide-code message and doPosCodeMatch is never called.
        if (posCodeEntry.getText() != null && !posCodeEntry.getText().toString().isEmpty()) {
            switch (pinManager.doPosCodeMatch(posCodeEntry.getText().toString())) {
                case PIN_NOT_MATCHED:
                    showTopSnackBar(view, getString(R.string.code_not_correct));
                    posCodeEntry.requestFocus();
                    break;
                case PIN_MATCHED:
                    pinManager.clearPinData();
                    dismiss();
                    pinManagementListener.doWhenPosCodeChecked();
                    break;
                case PIN_FILE_NOT_EXISTS:
                    dismiss();
                    break;
            }
        } else {
            showTopSnackBar(view, getString(R.string.provide_code_msg));
            posCodeEntry.requestFocus();
        }
    }
}
