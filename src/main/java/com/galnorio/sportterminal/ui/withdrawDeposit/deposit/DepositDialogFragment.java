/*
 * Runs a dialog where the operator either credits an existing customer account or registers or
 * tops up a prepaid user by phone, then prints the slip. In DEPOSIT mode the typed customer id is
 * sent for validation, and a reply with a matching currency swaps the dialog to the amount step
 * and may offer a reprint of a pending transfer. In both modes, submitting an amount goes through
 * a balance or credit check and a printer status check before the request is sent, and DEPOSIT
 * mode may first require a PIN. Server replies come back through answerReceived or answerFailed
 * and are routed by the token's user info string. setDepositType must be called before onStart,
 * which builds the layout from that value, and the busy flag m_isInDepositProcess is shared by
 * validation and both deposit paths.
 */
package com.galnorio.sportterminal.ui.withdrawDeposit.deposit;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.session.PrintSlipInfo;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.work.PreferencesUtils;

import app.data.TerminalSession;

import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.ui.MainActivity;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementDialogFragment;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.util.CommonUtils;


import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own button click listener, its own API reply callback and its own PIN listener, so
 * all three kinds of events arrive here as calls on this instance.
 */
public class DepositDialogFragment extends DialogFragment implements View.OnClickListener, GSportsApiManager.GSPortsApi_answerJson, PinManagementListener {

    private static final String TAG = "DepositDialogFragment";


    /**
     * Inflated in onCreateDialog; every later view lookup, listener and snackbar goes through this
     * view.
     */
    private View m_thisView;
    /**
     * Read in onStart to pick the layout, and in the Enter key and validate button handlers to
     * pick the submit path, so it has to be set before the dialog starts.
     */
    private EDepositType m_depositType;

    private EditText m_customerIdEditText;
    private EditText m_amountEditText;
    private EditText m_phoneEditText;
    /**
     * Amount text as typed, with commas removed and one leading dot stripped; the amount watcher
     * writes it and both create methods parse it.
     */
    private String m_amountText;

    /**
     * Each flag is true while its field holds at least one character; they drive button visibility
     * and the Back/Delete and Enter handling.
     */
    private boolean m_isCustomerIdWritten = false;
    private boolean m_isAmountWritten = false;

    /**
     * Updated by the focus listeners below; the key listener reads them to decide whether Back or
     * Delete should close the dialog and whether Enter may submit a prepaid deposit.
     */
    private boolean m_isCustomerIdHasFocus;
    private boolean m_isAmountHasFocus;
    private boolean m_isPrepaidPhoneHasFocus;
    private boolean m_isPrepaidCodeHasFocus;
    /**
     * Busy flag set before validation or a deposit request is sent; while it is true, further
     * validate or create calls do nothing.
     */
    private boolean m_isInDepositProcess = false;

    /**
     * Null until a validation reply with a matching currency sets it from "userId"; the deposit
     * request, getUserTransfers and printDepositSlip all read it, so they belong after validation.
     */
    private Long m_customerId = null;
    /**
     * Set by doWhenPinChecked just before it calls onCreateDeposit again, and reset on that pass,
     * so each new deposit asks for the PIN again.
     */
    private Boolean m_isCheckedForPin = false;


    /**
     * DEPOSIT validates a customer id first and then asks for an amount; PREPAID_DEPOSIT takes a
     * phone number and an amount directly.
     */
    public enum EDepositType{
        DEPOSIT,
        PREPAID_DEPOSIT
    }

    /**
     * Called right after a successful validation. When the "depositReprintEnabled" preference is
     * on, it asks for the customer's prepaid deposit transfers and leaves the reprint button's
     * visibility to that reply; otherwise the button stays hidden.
     */
    private void getUserTransfers() {
        boolean isDepositReprintEnabled = PreferencesUtils.getBoolean(getContext(), "depositReprintEnabled");
        if(isDepositReprintEnabled){
            GSportsApiManager.getInstance().sendGetUserPrepaidDepositTransfersRequest(DepositDialogFragment.this, m_customerId.toString());
        }
        else{
            m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog around the inflated layout only; all fields, listeners and per-type setup
     * are wired in onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        if (getActivity() != null) {
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.deposit_dialog_fragment, null, false);
        }
        builder.setView(m_thisView);
        return builder.create();
    }


    /**
     * Sizes the window, binds the input fields, sets up the layout for the chosen deposit type,
     * and installs the focus, text and key listeners.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Landscape uses a fixed width from resources, other orientations fill the screen
                // width; the height always wraps the content.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialogWindow.setLayout(getResources().getDimensionPixelSize(R.dimen.deposit_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }

            m_customerIdEditText = m_thisView.findViewById(R.id.deposit_dialog_customer_id);
            m_amountEditText = m_thisView.findViewById(R.id.deposit_dialog_amount);
            m_phoneEditText = m_thisView.findViewById(R.id.deposit_dialog_prepaid_phone);

            m_thisView.findViewById(R.id.deposit_dialog_close_button).setOnClickListener(this);
            m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setOnClickListener(this);
            m_thisView.findViewById(R.id.deposit_validate_button).setOnClickListener(this);

            // The customer label and the reprint button start hidden; only a validation reply and
            // a transfers reply can show them.
            m_thisView.findViewById(R.id.deposit_dialog_deposit_user).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.GONE);

            if(getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext())){
                // With a hardware keyboard, input type TYPE_NULL keeps the soft keyboard from
                // showing for this field.
                m_amountEditText.setInputType(InputType.TYPE_NULL);
            }

            // Prepaid mode skips customer validation, so the customer id field and verify button
            // are hidden and the phone field is shown in their place.
            if(m_depositType == EDepositType.PREPAID_DEPOSIT){
                m_customerIdEditText.setVisibility(View.GONE);
                m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setVisibility(View.GONE);
                m_phoneEditText.setVisibility(View.VISIBLE);
                ((TextView)(m_thisView.findViewById(R.id.deposit_dialog_place_bet_text))).setText(getString(R.string.prepaid));
                ((TextView)(m_thisView.findViewById(R.id.deposit_dialog_title))).setText(getString(R.string.online_prepaid_deposit));

                // Same as the amount field: with a physical keyboard the soft keyboard is kept
                // from opening for the phone field.
                if(getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext())){
                    m_phoneEditText.setInputType(InputType.TYPE_NULL);
                }

                // A focused phone field gets a white background and loses it to dark grey on blur;
                // the focus flag lets Enter submit only while the phone field is focused.
                m_phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {
                            m_isPrepaidPhoneHasFocus = false;
                            m_phoneEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle,null));
                        } else {
                            m_isPrepaidPhoneHasFocus = true;
                            m_phoneEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
                        }
                    }
                });

            }
            else{
                // Deposit mode begins with the customer id field alone; the amount field and
                // validate button stay hidden until validation succeeds, and the verify button
                // stays INVISIBLE (keeping its space) until text is typed.
                m_customerIdEditText.setVisibility(View.VISIBLE);
                m_amountEditText.setVisibility(View.GONE);
                m_phoneEditText.setVisibility(View.GONE);
                m_thisView.findViewById(R.id.deposit_validate_button).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setVisibility(View.INVISIBLE);
                ((TextView)(m_thisView.findViewById(R.id.deposit_dialog_place_bet_text))).setText(getString(R.string.deposit));
                ((TextView)(m_thisView.findViewById(R.id.deposit_dialog_title))).setText(getString(R.string.online_deposit));

                m_customerIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {
                            m_isCustomerIdHasFocus = false;
                            m_customerIdEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle,null));
                        } else {
                            m_isCustomerIdHasFocus = true;
                            m_customerIdEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
                        }
                    }
                });

                // The focus listener is already attached, so this sets m_isCustomerIdHasFocus to
                // true and Back/Delete on the empty field can close the dialog right away.
                m_customerIdEditText.requestFocus();

                m_customerIdEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The verify button becomes visible with the first typed character and
                        // goes back to INVISIBLE when the field is emptied.
                        m_isCustomerIdWritten = (charSequence.length() > 0);

                        if(m_isCustomerIdWritten ) {
                            m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setVisibility(View.VISIBLE);
                        }
                        else {
                            m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            // Amount field highlight works like the other fields and records focus for the
            // Back/Delete rule.
            m_amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        m_isAmountHasFocus = false;
                        m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle,null));
                    } else {
                        m_isAmountHasFocus = true;
                        m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
                    }
                }
            });

            // Enter submits the current step; back/delete on an empty focused field closes the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so each press acts once and key-up is
                    // passed on unhandled.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_DEL:
                                // If the focused field still has text, this breaks and returns
                                // false so the field handles the key itself. For example, with "5"
                                // in the focused amount field, Delete removes the digit; the next
                                // Delete finds the field empty and dismisses the dialog.
                                if ((!m_isCustomerIdWritten && m_isCustomerIdHasFocus) || (!m_isAmountWritten && m_isAmountHasFocus)) {
                                    getDialog().dismiss();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_ENTER:
                                // In deposit mode Enter creates the deposit once an amount exists,
                                // validates when only a customer id exists, and is consumed even
                                // when both are empty.
                                if(m_depositType == EDepositType.DEPOSIT){
                                    if (m_isAmountWritten) {
                                        onCreateDeposit();
                                        return true;
                                    }
                                    else if (m_isCustomerIdWritten) {
                                        onValidateDepositUser();
                                    }
                                    return true;
                                }
                                else if(m_depositType == EDepositType.PREPAID_DEPOSIT){
                                    // In prepaid mode Enter submits only with an amount typed and
                                    // the phone field focused; in every other case it falls
                                    // through and returns false.
                                    if(m_isAmountWritten && m_isPrepaidPhoneHasFocus){
                                        onCreatePrepaid();
                                        return true;
                                    }
                                }

                                break;

                        }
                    }
                    return false;
                }
            });

            m_amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    m_isAmountWritten = (charSequence.length() > 0);

                    // Strips grouping commas and a single leading dot before parsing; for example
                    // "1,234.5" becomes "1234.5" and ".5" becomes "5".
                    m_amountText = charSequence.toString().replace(",", "");

                    if (m_amountText.startsWith(".")) {
                        m_amountText = m_amountText.substring(1);
                    }
                    // The validate button is shown only while the amount field has text.
                    if (m_isAmountWritten) {
                        m_thisView.findViewById(R.id.deposit_validate_button).setVisibility(View.VISIBLE);
                    } else {
                        m_thisView.findViewById(R.id.deposit_validate_button).setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Rewrites the field with US grouping; the watcher is detached meanwhile to avoid recursion.
                    String formattedAmount;
                    // Reformats the field with US grouping: typing "12345" leaves m_amountText as
                    // "12345", which parses to 12345.0 and is written back as "12,345". "12."
                    // parses to 12.0 and is written back as "12". Text that Double.parseDouble
                    // rejects yields null, and the field is only cleared.
                    if (m_amountText.isEmpty()) {
                        formattedAmount = "";
                    } else {
                        try {
                            formattedAmount = NumberFormat.getInstance(Locale.US).format(Double.parseDouble(m_amountText));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            formattedAmount = null;
                        }
                    }
                    // Removing this watcher before clear and append keeps the rewrite from calling
                    // back into it; it is re-attached afterwards, so m_amountText and
                    // m_isAmountWritten keep the values from onTextChanged.
                    m_amountEditText.removeTextChangedListener(this);
                    m_amountEditText.getText().clear();
                    if (formattedAmount != null) {
                        m_amountEditText.append(formattedAmount);
                    }
                    m_amountEditText.addTextChangedListener(this);
                }
            });

        }

    }

    /**
     * Close dismisses, verify starts customer validation, and validate submits for the current
     * deposit type or shows the required-field error when no amount is typed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deposit_dialog_close_button: {
                // Allowing state loss lets the dialog close even after the host activity has saved
                // its state.
                dismissAllowingStateLoss();
                break;
            }
            case R.id.deposit_dialog_verify_customer:{
                onValidateDepositUser();
                break;
            }
            case R.id.deposit_validate_button:{
                if(m_depositType == EDepositType.DEPOSIT){
                    if(m_isAmountWritten) {
                        onCreateDeposit();
                    }
                    else{
                        showFulfillInformationError();
                    }
                }
                else if(m_depositType == EDepositType.PREPAID_DEPOSIT){
                    if(m_isAmountWritten) {
                        onCreatePrepaid();
                    }
                    else{
                        showFulfillInformationError();
                    }
                }
            }

        }
    }

    /**
     * Runs in two passes when the first session user has the PIN_SECURITY_ACTION permission: the
     * first pass only opens the PIN dialog, and doWhenPinChecked sets m_isCheckedForPin and calls
     * back in for the second pass, which does the work. Users without that permission go straight
     * to the second pass.
     */
    private void onCreateDeposit() {

        if(!m_isCheckedForPin && TerminalSession.getInstance().users.getUsers().get(0).hasPermission("PIN_SECURITY_ACTION")){
            showPinDialog(PinConfig.PIN_CHECK, FeatureSetup.DEPOSIT_SETUP);
        }
        else {
            m_isCheckedForPin = false;
            Integer  amount = 0;
            try {
                // Parses the cleaned text in US format and truncates it: "1234.75" gives 1234.75
                // and then 1234. On a ParseException the amount stays 0 and the check below makes
                // the call do nothing.
                amount = NumberFormat.getNumberInstance(Locale.US).parse(m_amountText).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // m_isInDepositProcess blocks a second request while one is running. It is cleared on
            // printer error, in answerFailed, or after a customer validation reply.
            if (!m_isInDepositProcess && amount > 0) {
                User currentUser = TerminalSession.getInstance().users.getUsers().get(0);
                Double userCurrentBalance = currentUser.getData().getBalance();
                // Without credit mode, the credit limit must be greater than balance plus amount;
                // in credit mode, balance minus amount must stay above zero. For example, limit
                // 1000, balance 900 and amount 100 gives 1000 > 1000, which is false, so the
                // not-enough-money message is shown instead.
                if ((!currentUser.getData().getIsCreditMode()
                        && currentUser.getData().getCreditLimit() > userCurrentBalance + amount)
                        || (currentUser.getData().getIsCreditMode()
                        && userCurrentBalance - amount > 0)
                ) {
                    // The loader and busy flag are set before the printer check, so repeated Enter
                    // presses or clicks are ignored until a reply, a failure or a printer error
                    // clears the flag.
                    m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.VISIBLE);
                    m_isInDepositProcess = true;

                    Integer finalAmount = amount;
                    String scanner = PreferencesUtils.getString(getContext(), "modelType");
                    // The request is sent only once the printer reports ready for the model type
                    // stored in preferences; a printer error undoes the loader and busy flag and
                    // shows the message at the top of the dialog.
                    CommonUtils.handlePrinterStatusCheck(getContext(), scanner, new CommonUtils.PrinterStatusListener() {
                        @Override
                        public void doWhenPrinterReady() {
                            GSportsApiManager.getInstance().sendCreateDepositRequest(DepositDialogFragment.this, finalAmount, m_customerId);
                        }

                        @Override
                        public void handlePrintError(String errorMessage) {
                            m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.GONE);
                            m_isInDepositProcess = false;
                            CommonUtils.showDialogTopSnackBar(m_thisView, errorMessage);
                        }

                    });
                } else {
                    // The error snackbar needs a focused view in the dialog; without one nothing
                    // is shown. The busy flag was never set on this path, so the operator can
                    // retry at once.
                    final String error = getString(R.string.not_enough_money);
                    if (getDialog() != null && getDialog().getCurrentFocus() != null) {
                        Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
                        if (getContext() != null) {
                            int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                            messageBar.getView().setBackgroundColor(color);
                        }
                        messageBar.show();
                    }
                }
            }
        }
    }

    /**
     * Same amount parsing, balance rule and printer gate as onCreateDeposit, but with no PIN step;
     * it sends the typed phone number instead of a customer id.
     */
    private void onCreatePrepaid() {
        int amount = 0;
        try {
            amount = NumberFormat.getNumberInstance(Locale.US).parse(m_amountText).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!m_isInDepositProcess && amount > 0) {

            User currentUser = TerminalSession.getInstance().users.getUsers().get(0);
            Double userCurrentBalance = currentUser.getData().getBalance();
            if ((!currentUser.getData().getIsCreditMode()
                    && currentUser.getData().getCreditLimit() > userCurrentBalance + amount)
                    || (currentUser.getData().getIsCreditMode()
                    && userCurrentBalance - amount > 0)
            ) {
                m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.VISIBLE);
                m_isInDepositProcess = true;
                int finalAmount = amount;
                String scanner = PreferencesUtils.getString(getContext(), "modelType");
                CommonUtils.handlePrinterStatusCheck(getContext(), scanner, new CommonUtils.PrinterStatusListener() {
                    @Override
                    public void doWhenPrinterReady() {
                        // The phone text is read when the printer becomes ready, not when the
                        // operator pressed submit.
                        GSportsApiManager.getInstance().sendRegisterOrDepositPrepaidUserRequest(
                                DepositDialogFragment.this,
                                finalAmount,
                                m_phoneEditText.getText().toString());

                    }

                    @Override
                    public void handlePrintError(String errorMessage) {
                        m_isInDepositProcess = false;
                        m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.GONE);
                        CommonUtils.showDialogTopSnackBar(m_thisView, errorMessage);
                    }

                });

            } else {
                final String error = getString(R.string.not_enough_money);
                if (getDialog() != null && getDialog().getCurrentFocus() != null) {
                    Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
                    if (getContext() != null) {
                        int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                        messageBar.getView().setBackgroundColor(color);
                    }
                    messageBar.show();
                }
            }
        }
    }

    /**
     * Sends the customer id text exactly as typed; the id used later comes from the reply's
     * "userId".
     */
    private void onValidateDepositUser() {
        // Validation uses the same busy flag as deposits. The flag is cleared when the validation
        // reply arrives, whether or not the currency matches.
        if(!m_isInDepositProcess){
            m_isInDepositProcess = true;
            GSportsApiManager.getInstance().sendValidateCustomerUser(this,m_customerIdEditText.getText().toString());
        }
    }

    /**
     * Replies are told apart only by the string in the token's user info; any other kind of token
     * and any unknown string are ignored.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject answer) throws JSONException {

        Object userObject = token.m_userInfo;

        if (userObject instanceof String) {
            String userInfo = (String) userObject;
            switch (userInfo) {
                case "createDeposit":
                    printDepositSlip(answer, PrintConst.PRINTDEPOSIT);
                    break;

                case "registerOrDepositPrepaidUser":

                    // On a prepaid reply the loader is hidden, a printing screen is ensured, the
                    // slip is printed as PRINTPREPAID, and the dialog closes.
                    m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.GONE);

                    if(getActivity() != null) {
                        // An existing fragment tagged "printing" is reused; otherwise a new one is
                        // added to the main container on the back stack, with "deposit" as its
                        // back target.
                        PrintingFragmentView printingFragmentView = (PrintingFragmentView) getActivity().getSupportFragmentManager().findFragmentByTag("printing");

                        if (printingFragmentView == null) {
                            printingFragmentView = new PrintingFragmentView();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.main_activity_container, printingFragmentView, "printing");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            printingFragmentView.setBackFragmentName("deposit");
                        }
                    }

                    // executePrinting returns a work id that the host activity observes; the cast
                    // assumes the host is MainActivity.
                    UUID workerId = CommonUtils.executePrinting(getActivity(),answer, PrintConst.PRINTPREPAID);
                    ((MainActivity)getActivity()).observePrintWork(workerId);
                    dismissAllowingStateLoss();
                    break;

                case "validateCustomerUser":

                    // The reply's CurrencyId must equal the first session user's currency id
                    // parsed as an int; on a mismatch the busy flag is cleared and the dialog
                    // stays on the customer id step.
                    int currencyId = answer.getInt("CurrencyId");
                    if(currencyId != Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId())){
                        m_isInDepositProcess = false;
                        final String error = getString(R.string.currency_not_match);
                        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
                            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
                            if (getContext() != null) {
                                int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                                messageBar.getView().setBackgroundColor(color);
                            }
                            messageBar.show();
                        }
                    }
                    else {
                        // A match moves the dialog to the amount step. Clearing
                        // m_isCustomerIdWritten means Enter now either creates the deposit or does
                        // nothing, depending on whether an amount is typed.
                        m_isInDepositProcess = false;
                        m_isCustomerIdWritten = false;
                        m_customerIdEditText.setVisibility(View.GONE);
                        m_amountEditText.setVisibility(View.VISIBLE);
                        m_amountEditText.requestFocus();

                        m_thisView.findViewById(R.id.deposit_dialog_deposit_user).setVisibility(View.VISIBLE);
                        // The label format "%s: %d - %s %s" renders, for example, username "jdoe",
                        // id 42 and the names "Ann" and "Lee" as "jdoe: 42 - Ann Lee".
                        m_customerId = answer.getLong("userId");
                        ((TextView) m_thisView.findViewById(R.id.deposit_dialog_deposit_user)).setText(
                                String.format
                                        (
                                                Locale.getDefault(),
                                                "%s: %d - %s %s",
                                                answer.getString("username"),
                                                m_customerId,
                                                answer.getString("firstName"),
                                                answer.getString("lastName")
                                        )
                        );
                        m_thisView.findViewById(R.id.deposit_dialog_verify_customer).setVisibility(View.GONE);
                        // Closes the soft keyboard left open from entering the customer id.
                        InputMethodManager inputMethodManager = (InputMethodManager) m_thisView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
                        }

                        // Must come after m_customerId is set, since the transfers request sends
                        // it.
                        getUserTransfers();
                    }
                    break;
                case "depositReprint":

                    if(answer != null) {
                        if(answer != null) {
                            // The reprint button appears only when responseCodeAttribute is
                            // "PENDING"; when the attribute is missing the default " " keeps it
                            // hidden. A click reprints from this same reply.
                            if (answer.optString("responseCodeAttribute", " ").equals("PENDING")) {
                                m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.VISIBLE);
                                m_thisView.findViewById(R.id.deposit_reprint_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        reprintDepositSlip(answer);
                                    }
                                });
                            } else {
                                m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.GONE);
                            }
                        }
                        else{
                            m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.GONE);
                        }
                    }   else{
                        m_thisView.findViewById(R.id.deposit_reprint_button).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Shared by every request made here, so it always hides the loader and clears the busy flag.
     * The message comes from the server error table for a JSON errorCode, or is the string itself.
     */
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken token, Object errorInfo) {
        m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.GONE);
        m_isInDepositProcess = false;
        String error = null;
        if (errorInfo instanceof JSONObject) {
            try {
                JSONObject answer = (JSONObject) errorInfo;
                error = GSportsApiManager.getInstance().getServerError(answer.getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(errorInfo instanceof String){
            error = (String) errorInfo;
        }
        // Uses a snackbar on the focused view when one exists, and otherwise falls back to the
        // top-of-dialog snackbar.
        if(getDialog() != null && getDialog().getCurrentFocus() != null){
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(color);
            }
            messageBar.show();
        }
        else{
            CommonUtils.showDialogTopSnackBar(m_thisView, error);
        }
    }

    /**
     * Renames a transfer record's fields to the keys printDepositSlip reads, with 0 or "" when a
     * key is missing; for example {"requestAmount":50.5,"code":"A1","id":"7"} becomes
     * {"amount":50.5,"depositCode":"A1","transferId":"7"}.
     */
    public static JSONObject mapReprintDepositResponse(JSONObject reprintTransfersResponse) throws JSONException {
        JSONObject map = new JSONObject();
        map.put("amount", reprintTransfersResponse.optDouble("requestAmount", 0));
        map.put("depositCode", reprintTransfersResponse.optString("code", ""));
        map.put("transferId", reprintTransfersResponse.optString("id", ""));
        return map;
    }

    /**
     * Handles both a new deposit reply and a mapped reprint record: it stores the customer id in
     * the session, ensures a printing screen, copies the amount, transferId and customer id into a
     * PrintSlipInfo kept in the session, prints with the given type and closes the dialog.
     * m_customerId must be non-null.
     */
    private void printDepositSlip(JSONObject reprintResponse, int type) {

        int amount = 0;

        m_thisView.findViewById(R.id.deposit_validate_button_loader).setVisibility(View.GONE);
        // The customer id is written into TerminalSession.getInstance().customerId before printing.
        TerminalSession.getInstance().customerId = m_customerId.toString();

        if(getActivity() != null){
            PrintingFragmentView printingFragmentView = (PrintingFragmentView) getActivity().getSupportFragmentManager().findFragmentByTag("printing");

            if (printingFragmentView == null) {
                printingFragmentView = new PrintingFragmentView();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.main_activity_container, printingFragmentView, "printing");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                printingFragmentView.setBackFragmentName("deposit");
            }
        }

        int slipType = 19;
        PrintSlipInfo printSlipInfo = new PrintSlipInfo(slipType);

        try{
            // getInt truncates a decimal amount (50.5 becomes 50); a missing key is only logged,
            // and printing still goes ahead.
            amount = reprintResponse.getInt("amount");
            printSlipInfo.b = amount;
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        try{
            printSlipInfo.d =  reprintResponse.getString("transferId");
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // intValue keeps only the low 32 bits of the long id, so ids outside the int range wrap.
        printSlipInfo.c = m_customerId.intValue();
        TerminalSession.getInstance().depositSlipInfo = printSlipInfo;

        UUID workerId = CommonUtils.executePrinting(getActivity(),reprintResponse, type);
        ((MainActivity)getActivity()).observePrintWork(workerId);
        dismissAllowingStateLoss();

    }

    /**
     * Checks the printer before printing a reprint; a JSON mapping error shows a toast and a
     * printer error shows the top snackbar, and neither touches the loader or the busy flag.
     */
    private void reprintDepositSlip(JSONObject reprintResponse) {
        final JSONObject answer = reprintResponse;
        String scanner = PreferencesUtils.getString(getContext(), "modelType");
        CommonUtils.handlePrinterStatusCheck(getContext(), scanner, new CommonUtils.PrinterStatusListener() {
            @Override
            public void doWhenPrinterReady() {
                try {
                    JSONObject r = mapReprintDepositResponse(answer);
                    printDepositSlip(r,PrintConst.REPRINTDEPOSIT);
                } catch (JSONException e) {
                    Toast.makeText(getContext(),"Something went wrong. Please try again.", Toast.LENGTH_LONG
                    ).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void handlePrintError(String errorMessage) {
                CommonUtils.showDialogTopSnackBar(m_thisView, errorMessage);
            }
        });

    }


    /**
     * Of the PIN listener callbacks, only doWhenPinChecked does anything here; this and the other
     * ones are left empty.
     */
    @Override
    public void doWhenPinIsSetup(){

    }

    @Override
    public void doWhenPinForgot(){

    }

    @Override
    public void doWhenPinChangedSuccessfully(){

    }

    @Override
    public void doWhenPinFileNotExists(){

    }

    /**
     * The setup argument is not read; a successful check always resumes onCreateDeposit, the only
     * caller of showPinDialog.
     */
    @Override
    public void doWhenPinChecked(FeatureSetup setup) {
        m_isCheckedForPin = true;
        onCreateDeposit();
    }

    @Override
    public void doWhenPosCodeChecked(){

    }

    /**
     * Shows the PIN dialog on the activity's fragment manager with this fragment as the listener,
     * so a successful check comes back to doWhenPinChecked.
     */
    private void showPinDialog(PinConfig config, FeatureSetup setup) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if(fragmentManager != null) {
            PinManagementDialogFragment.newInstance(config, setup, this).show(fragmentManager, "PinManagementDialogFragment");
        }
    }


    /**
     * Must be called before the dialog starts, since onStart builds the layout from this value.
     */
    public void setDepositType(EDepositType depositType){
        m_depositType = depositType;
    }

    /**
     * Shows the required-field message only when the dialog has a focused view to anchor the
     * snackbar.
     */
    private void showFulfillInformationError(){
        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
            final String error = getString(R.string.fulfill_required_field);
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), error, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(color);
            }
            messageBar.show();
        }
    }
}
