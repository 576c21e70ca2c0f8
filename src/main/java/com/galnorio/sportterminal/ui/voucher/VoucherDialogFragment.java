/*
 * Lets the user pick a voucher amount, checks balance and printer, asks the server to create the
 * voucher and prints it. The amounts reach the dialog as a JSON string argument. They are parsed
 * in onCreateDialog and turned into VoucherSelection rows for a RecyclerView adapter in onStart.
 * Adapter selection and the keyboard shortcut code set selectedAmount, which
 * validateSelectionAndCreate checks before the printer status check and the create request.
 * isInVoucherProcess is set while a voucher is being created and cleared by the printer error,
 * failure and answer callbacks; while set, it blocks a second create and the close button.
 */
package com.galnorio.sportterminal.ui.voucher;

import com.google.android.material.snackbar.Snackbar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.PreferencesUtils;

import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.ui.MainActivity;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.voucher.model.VoucherSelection;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.TerminalSession;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDialogFragment extends DialogFragment implements View.OnClickListener, GSportsApiManager.GSPortsApi_answerJson {
    public static final String VOUCHER_AMOUNTS = "voucher_amounts";
    private VoucherRecyclerAdapter amountsAdapter;
    /**
     * Parsed amount list; it stays null when there are no arguments or the string is not valid
     * JSON.
     */
    private JSONArray mVoucherAmounts;
    /**
     * True from a passed balance check until the printer error, failure or answer callback. While
     * set, validate does nothing and close is ignored.
     */
    private boolean isInVoucherProcess = false;
    /**
     * 0.0 means nothing is selected; validateSelectionAndCreate accepts only amounts above zero.
     */
    private Double selectedAmount = 0.0;
    /**
     * Shortcut code typed so far: either empty, or '#' followed by digits.
     */
    private String registeredCode = "";

    private View m_thisView;
    private RecyclerView amountsRecyclerView;


    private void addPreselectionAmounts(List<VoucherSelection> amounts){
        // The adapter gets the first session user's currency name and whether a physical keyboard
        // exists. Selecting a row stores its amount, and deselecting resets it to 0.0.
        boolean hasKeyboard = CommonUtils.isPhysicalKeyboardAvailable(getContext());
        TerminalSession.getInstance();
        String currencyName = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
        amountsAdapter = new VoucherRecyclerAdapter(amounts, currencyName, hasKeyboard);
        amountsAdapter.setOnItemClickListener(new VoucherRecyclerAdapter.OnAmountSelectListener() {
            @Override
            public void onAmountSelect(Double amount) {
                selectedAmount = amount;
            }

            @Override
            public void removedSelectedAmount() {
                selectedAmount = 0.0;
            }
        });
        amountsRecyclerView.setAdapter(amountsAdapter);
    }

    /**
     * Stores the amounts as a JSON string argument so they survive fragment recreation;
     * onCreateDialog parses them back.
     */
    public static VoucherDialogFragment getInstance(JSONArray amounts) {
        VoucherDialogFragment dialogFragment = new VoucherDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VOUCHER_AMOUNTS, amounts.toString());
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    // '#' starts a shortcut code, digits extend it, a second '#' selects the amount.
    private boolean handleKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acts on key-up only. For example '#', '1', '2', '#' builds #, #1, #12, then selects with
        // code 12. Enter instead tries to create the voucher and discards any partial code.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyEvent.getKeyCode()){
            case KeyEvent.KEYCODE_ENTER:
                validateSelectionAndCreate();
                registeredCode = "";
                return true;
            case KeyEvent.KEYCODE_POUND:
                if (registeredCode.contains("#")){
                    selectAmountFromShortcut(registeredCode.substring(1));
                    registeredCode = "";
                    return true;
                }else {
                    // A first '#' starts a code but is not consumed, so the dialog still sees the
                    // key.
                    registeredCode = "#";
                    return false;
                }
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // A digit typed before any '#' resets the code and is not consumed.
                if (registeredCode.contains("#")){
                    // Appends the typed character; key 7 turns #1 into #17.
                    char unicodeChar = (char) keyEvent.getUnicodeChar();
                    registeredCode = registeredCode + Character.toString(unicodeChar);
                    return true;
                } else {
                    registeredCode = "";
                    return false;
                }
        }
        return false;
    }

    private void selectAmountFromShortcut(String code){
        try {
            // Subtracts one to get the adapter position, so #1# passes 0 and #12# passes 11, while
            // code 0 is ignored. An empty code from ## or a number too large for int throws, which
            // only clears the code.
            if (Integer.parseInt(code) == 0 || Integer.parseInt(code) == -1)
                return;
            amountsAdapter.selectAmountFromShortcut(Integer.parseInt(code) - 1);
        } catch (NumberFormatException ex){
            registeredCode = "";
        }
    }

    /**
     * Shows a short red Snackbar with bold white text, moved to the top through FrameLayout
     * parameters; it is used for balance, selection and failure messages.
     */
    public static void showTopSnackBar(View p_view, String p_message) {
        Snackbar messageBar = Snackbar.make(p_view, p_message, Snackbar.LENGTH_SHORT);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;

        View snackbarView = messageBar.getView();
        snackbarView.setLayoutParams(params);
        snackbarView.setBackgroundColor(Color.RED);

        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbarTextView.setTypeface(null, Typeface.BOLD);
        messageBar.show();
    }

    /**
     * Does nothing while a voucher is being created; otherwise an unselected amount or an
     * insufficient balance only shows a message.
     */
    private void validateSelectionAndCreate(){
        if(!isInVoucherProcess){
            if(selectedAmount > 0){
                TerminalSession.getInstance();
                User currentUser = TerminalSession.instance.users.getUsers().get(0);
                Double balance = currentUser.getData().getBalance();
                // Outside credit mode the credit limit must exceed balance plus amount: limit 100,
                // balance 40 and amount 50 passes, since 100 > 90. In credit mode the balance must
                // stay above zero after subtracting: balance 40 and amount 50 give -10 and fail,
                // and exactly zero also fails.
                if((!currentUser.getData().getIsCreditMode() && currentUser.getData().getCreditLimit() > balance + selectedAmount)
                        || ((currentUser.getData().getIsCreditMode() && (balance - selectedAmount > 0)))) {
                    // Set before the asynchronous printer check so repeated presses cannot start a
                    // second voucher.
                    isInVoucherProcess = true;
                    m_thisView.findViewById(R.id.voucher_validate_button_loader).setVisibility(View.VISIBLE);

                    String modelType = PreferencesUtils.getString(getContext(), "modelType");
                    // The create request is sent only once the printer reports ready; a printer
                    // error clears the pending state and hides the loader again.
                    CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
                        @Override
                        public void handlePrintError(String message) {
                            isInVoucherProcess = false;
                            m_thisView.findViewById(R.id.voucher_validate_button_loader).setVisibility(View.GONE);
                            CommonUtils.showDialogTopSnackBar(m_thisView, message);
                        }

                        @Override
                        public void doWhenPrinterReady() {
                            GSportsApiManager.getInstance().sendCreateVoucherRequest(VoucherDialogFragment.this, selectedAmount);
                        }
                    });
                } else {
                    showTopSnackBar(m_thisView, getResources().getString(R.string.not_enough_money));
                }
            } else {
                showTopSnackBar(m_thisView, getResources().getString(R.string.select_amount));
            }
        }
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken p_requestToken, Object p_error) {
        // Clears the pending state so the user can retry. The message is built the same way as in
        // the transfer dialog, from a String or a JSON errorCode.
        m_thisView.findViewById(R.id.voucher_validate_button_loader).setVisibility(View.GONE);
        isInVoucherProcess = false;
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
        showTopSnackBar(m_thisView, error);
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken p_requestToken, JSONObject p_answer) throws JSONException {
        Object requestType = p_requestToken.m_userInfo;

        if (requestType instanceof String) {
            // Any answer tagged with a String ends the pending state, but only createVoucher is
            // acted on.
            isInVoucherProcess = false;
            if ("createVoucher".equals(requestType)) {
                m_thisView.findViewById(R.id.voucher_validate_button_loader).setVisibility(View.GONE);

                if (getActivity() != null) {
                    // Reuses the fragment tagged printing if present. Otherwise it adds one to the
                    // main container on the back stack, with voucher as its back target.
                    PrintingFragmentView printFragment = (PrintingFragmentView)
                            getActivity().getSupportFragmentManager().findFragmentByTag("printing");
                    // If fragment is null, we must add it.
                    if (printFragment == null) {
                        printFragment = new PrintingFragmentView();
                        FragmentManager transaction = getActivity().getSupportFragmentManager();
                        FragmentTransaction fTransaction = transaction.beginTransaction();
                        fTransaction.add(R.id.main_activity_container, printFragment, "printing");
                        fTransaction.addToBackStack(null);
                        fTransaction.commit();

                        printFragment.setBackFragmentName("voucher");

                    }
                }
                // Only the first voucher in data.vouchers is printed; a missing key or an empty
                // array throws JSONException out of this callback.
                JSONArray voucherArray = p_answer.getJSONObject("data").getJSONArray("vouchers");
                JSONObject voucher = (JSONObject) voucherArray.get(0);
                // Printing uses the application context rather than the dialog's, and the returned
                // work ID is observed when the host is MainActivity.
                UUID printWorkId = CommonUtils.executePrinting(GSportApplication.getAppContext(), voucher, PrintConst.PRINTVOUCHER);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).observePrintWork(printWorkId);
                }
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voucher_validate_button:
                validateSelectionAndCreate();
                break;
            case R.id.voucher_dialog_close_button:
                // Close is ignored while a voucher is being created.
                if (!isInVoucherProcess)
                    dismissAllowingStateLoss();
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
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.voucher_dialog_fragment, null, false);
        }

        // Reads the list of amounts from the arguments.
        try {
            if (getArguments() != null) {
                mVoucherAmounts = new JSONArray(getArguments().getString(VOUCHER_AMOUNTS));
            }
        } catch (JSONException p_ex) {
            p_ex.printStackTrace();
        }

        // Set the dialog layout.
        builder.setView(m_thisView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views and listeners are bound only when the dialog exists.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog == null) {
            return;
        }

        // Action to close voucher dialog.
        this.m_thisView.findViewById(R.id.voucher_dialog_close_button).setOnClickListener(this);
        this.m_thisView.findViewById(R.id.voucher_validate_button).setOnClickListener(this);
        amountsRecyclerView = this.m_thisView.findViewById(R.id.amounts_rv);


        List<VoucherSelection> amounts = new ArrayList<>();
        try {
            // Each entry needs an integer id and a numeric value. A malformed entry ends the loop,
            // keeping only the entries before it.
            for (int i = 0; i < mVoucherAmounts.length(); i++) {
                JSONObject amountObject = mVoucherAmounts.getJSONObject(i);
                amounts.add(new VoucherSelection(amountObject.getInt("id"), amountObject.getDouble("value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPreselectionAmounts(amounts);

        // Key events go to handleKey, which builds the shortcut code across key-up events.
        alertDialog.setOnKeyListener(this::handleKey);
    }
}
