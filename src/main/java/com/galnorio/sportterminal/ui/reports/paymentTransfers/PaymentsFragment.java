/*
 * Shows one transfer form for a single deposit method or withdraw method, picked by page index
 * from the session lists either in the factory or later from the saved arguments. onStart wires
 * the views; the amount and phone fields take no soft-keyboard input, so the activity pushes
 * characters through addTextOnFocusedEditText and removeTextOnFocusedEditText. Those methods write
 * to whichever of amount or comment the focus flags mark. Every amount change is checked against
 * the method's limits and reformatted with US grouping, and the focus flags also switch the action
 * button between a validate step and the transfer step. createTransfer sends one request at a
 * time, and the API answer callbacks clear the busy state and report the result.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;


import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.DepositMethod;
import app.data.TerminalInfo;
import app.data.TerminalSession;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.reports.TransfersFragment.EActionPayment;


import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the transfer pager: takes an amount, phone and comment for one deposit method or
 * withdraw method and sends a create-transfer request, with input fed by on-screen keys through
 * the add and remove text methods.
 */
public class PaymentsFragment extends Fragment implements View.OnClickListener, GSportsApiManager.GSPortsApi_answerJson {

    /**
     * Root view from onCreateView. onStart and the callbacks look up every widget through it, so
     * they rely on onCreateView having run.
     */
    private View m_thisFragment;
    /**
     * Set in onAttach. It is told when a field here gains or loses focus and when a transfer
     * succeeds.
     */
    private GSportsActivityInterface m_activityListener;

    /**
     * Set by the amount watcher. It is true only when the last non-empty amount fell within the
     * method's limits.
     */
    private boolean m_isAmountCorrect = false;
    private EditText m_amountEditText;
    private EditText m_phoneEditText;
    private EditText m_commentEditText;
    /**
     * The amount with its grouping commas and any leading dot removed. createTransfer parses this
     * rather than the displayed text.
     */
    private String m_amountText;
    private EActionPayment m_paymentType;
    /**
     * Holds a DepositMethod for send or a TerminalInfo for collect. The limit checks, the help
     * link and createTransfer choose their branch by its runtime type.
     */
    private Object m_paymentData;
    /**
     * The focus listeners keep this flag and the next one up to date, so the on-screen key methods
     * know which field receives text.
     */
    private boolean m_isAmountEditTextHasFocus = false;
    private boolean m_isCommentEditTextHasFocus = false;
    /**
     * True while neither amount nor comment has focus. A button press then creates the transfer
     * instead of only clearing focus.
     */
    private boolean m_isValidated = true;

    private boolean m_isAmountWritten = false;
    private boolean m_isPhoneNumberWrittern = false;
    /**
     * Set when a request is sent and cleared by either answer callback, so further presses send
     * nothing while a request is in flight.
     */
    private boolean m_isInTransferProcess = false;

    /**
     * The request type passed with each create-transfer call, one constant for each direction.
     */
    public enum ERequestCodeAttribute {
        DEPOSIT_BY_OPERATOR_BEYONIC,
        WITHDRAW_BY_OPERATOR_BEYONIC,
    }

    /**
     * createTransfer compares these constant names with the channel string of the selected method.
     */
    public enum EPaymentMethodAttribute {
        SHOP_CASH,
        BEYONIC,
        USSD

    }

    /**
     * Position indexes depositMethods for SEND_MONEY and withdrawMethods for COLLECT_MONEY,
     * matching the adapter's page count.
     */
    private void initFragment(EActionPayment data, int position) {
        m_paymentType = data;
        // Any other type leaves m_paymentData null, so no limit check, help link or transfer
        // branch matches it.
        if (m_paymentType == EActionPayment.SEND_MONEY) {
            m_paymentData = TerminalSession.getInstance().depositMethods.get(position);
        }
        else if (m_paymentType == EActionPayment.COLLECT_MONEY) {
            m_paymentData = TerminalSession.getInstance().withdrawMethods.get(position);
        }

    }

    /**
     * Position and type are stored in the arguments so onCreateView can rebuild the fragment when
     * the system recreates it without this factory. The method is also resolved now for the fresh
     * instance.
     */
    public static PaymentsFragment newInstance(int position, EActionPayment data) {
        PaymentsFragment f = new PaymentsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("paymentType", data);
        f.setArguments(args);
        f.initFragment(data,position);
        return f;
    }

    /**
     * Receives characters from on-screen keys, and the text is dropped when neither field has
     * focus. Appending to the amount fires its watcher, which re-validates the value and reformats
     * it.
     */
    public void addTextOnFocusedEditText(String text) {
        if (m_isAmountEditTextHasFocus) {
            m_amountEditText.append(text);
        }
        else if (m_isCommentEditTextHasFocus) {
            m_commentEditText.append(text);
        }
    }

    /**
     * Emptying the amount runs its watcher, which sets the written flag to false. Any error view
     * stays as it was, because the limit checks skip empty text. Clearing window focus fires the
     * focus listeners, which restore the action label.
     */
    public void clearEditTexts() {
        m_amountEditText.getText().clear();
        m_commentEditText.getText().clear();
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().clearFocus();
        }
    }

    /**
     * The string "1" focuses the amount field and "2" focuses the comment field; any other string
     * is ignored. The resulting focus change fires the listeners set in onStart.
     */
    public void setFocusEditText(String num) {
        if (num.compareTo("1") == 0) {
            m_amountEditText.requestFocus();
        }
        if (num.compareTo("2") == 0) {
            m_commentEditText.requestFocus();
        }
    }

    /**
     * Deletes one trailing character from the focused field. For example "1,234" becomes "1,23",
     * which the amount watcher reads as "123" and redisplays as "123".
     */
    public void removeTextOnFocusedEditText() {
        if (m_isAmountEditTextHasFocus) {
            int len = m_amountEditText.getText().length();
            if (len > 0) {
                m_amountEditText.getText().delete(len - 1, len);
            }
        }
        else if(m_isCommentEditTextHasFocus) {
            int len = m_commentEditText.getText().length();
            if (len > 0) {
                m_commentEditText.getText().delete(len - 1, len);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement GSportActivity Interface");
        }

    }

    @Override
    public void onStart() {
        int actionStringId = 0;
        super.onStart();
        // The label resource is looked up by the enum constant's name, so the string resources
        // need one entry for each EActionPayment name that is shown.
        actionStringId = getResources().getIdentifier(m_paymentType.toString(), "string", getContext().getPackageName());
        TextView textView = m_thisFragment.findViewById(R.id.place_bet_dialog_place_bet_text);
        textView.setText(actionStringId);

        m_amountEditText = (EditText) m_thisFragment.findViewById(R.id.payments_amount);
        m_phoneEditText = (EditText) m_thisFragment.findViewById(R.id.payments_phone);
        m_commentEditText = (EditText) m_thisFragment.findViewById(R.id.payments_comment);

        // With no input type, touching these fields opens no soft keyboard, and amount text
        // arrives only through addTextOnFocusedEditText. The comment field keeps its input type
        // and gets the keyboard from its focus listener.
        m_amountEditText.setInputType(InputType.TYPE_NULL);
        m_phoneEditText.setInputType(InputType.TYPE_NULL);

        m_amountEditText.setOnFocusChangeListener(this::amountFocusChanged);
        m_commentEditText.setOnFocusChangeListener(this::commentFocusChanged);

        // Runs on every change to the amount, including those made by the key methods, by
        // clearEditTexts and by its own rewrite below.
        m_amountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_isAmountWritten = (s.length() > 0);
                // Strips the grouping commas that afterTextChanged inserts, so "12,345" is read as
                // "12345". A leading dot is dropped, so ".5" is read as "5".
                m_amountText = s.toString().replace(",", "");
                if (m_amountText.startsWith(".")) {
                    m_amountText = m_amountText.substring(1);
                }
                if (m_amountText.length() > 0) {
                    double amount = Double.parseDouble(m_amountText);
                    // Limits are compared by their integer part. A maxAmount of 100 rejects 100.5
                    // and shows the over-credit message followed by the limit. A null maxAmount
                    // skips the upper check.
                    if (m_paymentData instanceof DepositMethod && ((DepositMethod) m_paymentData).maxAmount != null && amount > ((DepositMethod) m_paymentData).maxAmount.intValue()) {
                        m_isAmountCorrect = false;
                        m_thisFragment.findViewById(R.id.payments_amount_error).setVisibility(View.VISIBLE);
                        ((TextView) m_thisFragment.findViewById(R.id.payments_amount_error_text)).setText(getString(R.string.payment_over_credit) + " " + ((DepositMethod) m_paymentData).maxAmount);
                    }
                    else if (m_paymentData instanceof DepositMethod && amount < ((DepositMethod) m_paymentData).minAmount.intValue()) {
                        m_isAmountCorrect = false;
                        m_thisFragment.findViewById(R.id.payments_amount_error).setVisibility(View.VISIBLE);
                        ((TextView) m_thisFragment.findViewById(R.id.payments_amount_error_text)).setText(getString(R.string.payment_under_credit) + " " + ((DepositMethod) m_paymentData).minAmount);
                    }
                    else if (m_paymentData instanceof TerminalInfo && ((TerminalInfo) m_paymentData).maxAmount != null && amount > ((TerminalInfo) m_paymentData).maxAmount.intValue()) {
                        m_isAmountCorrect = false;
                        m_thisFragment.findViewById(R.id.payments_amount_error).setVisibility(View.VISIBLE);
                        ((TextView) m_thisFragment.findViewById(R.id.payments_amount_error_text)).setText(getString(R.string.payment_over_debit) + " " + ((TerminalInfo) m_paymentData).maxAmount);
                    }
                    else if (m_paymentData instanceof TerminalInfo && amount < ((TerminalInfo) m_paymentData).minAmount.intValue()) {
                        m_isAmountCorrect = false;
                        m_thisFragment.findViewById(R.id.payments_amount_error).setVisibility(View.VISIBLE);
                        ((TextView) m_thisFragment.findViewById(R.id.payments_amount_error_text)).setText(getString(R.string.payment_under_debit) + " " + ((TerminalInfo) m_paymentData).minAmount);
                    }
                    else {
                        // Only this branch sets the amount as correct and hides the error, so a
                        // transfer can start only after the last non-empty amount passed both
                        // limits.
                        m_isAmountCorrect = true;
                        m_thisFragment.findViewById(R.id.payments_amount_error).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formattedString = "";
                // Rewrites the field with US grouping, so "1234.5" becomes "1,234.5". An empty
                // amount leaves the field empty.
                if (!m_amountText.isEmpty()) {
                    NumberFormat format = NumberFormat.getInstance(Locale.US);
                    try {
                        double doubleString = Double.parseDouble(m_amountText);
                        formattedString = format.format(doubleString);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An amount that cannot be parsed leaves the field empty after the clear
                        // below.
                        formattedString = null;
                    }
                }
                // The watcher is detached while it rewrites the field. Otherwise the clear and the
                // append would call it again, recursively.
                m_amountEditText.removeTextChangedListener(this);
                m_amountEditText.getText().clear();
                if (formattedString != null) {
                    m_amountEditText.append(formattedString);
                }
                m_amountEditText.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

       // The phone comes from the first session user. The action button is enabled and green only
       // when that phone exists; otherwise it is disabled and the missing-phone error shows.
       if (TerminalSession.getInstance().users.getUsers().get(0).getData().getPhone() != null) {
            m_phoneEditText.setText(TerminalSession.getInstance().users.getUsers().get(0).getData().getPhone());
            m_phoneEditText.setTextColor(Color.WHITE);
            // The phone flag is set only here, because the phone field takes no key input.
            m_isPhoneNumberWrittern = true;
            m_thisFragment.findViewById(R.id.payments_validate_button).setEnabled(true);
            m_thisFragment.findViewById(R.id.payments_web_pay_no_phone_error).setVisibility(View.GONE);
            m_thisFragment.findViewById(R.id.payments_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));
        }
        else {
            m_thisFragment.findViewById(R.id.payments_validate_button).setEnabled(false);
            m_thisFragment.findViewById(R.id.payments_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
            m_thisFragment.findViewById(R.id.payments_web_pay_no_phone_error).setVisibility(View.VISIBLE);
        }

        m_thisFragment.findViewById(R.id.payments_validate_button).setOnClickListener(this);

        TextView helpLink = (TextView) m_thisFragment.findViewById(R.id.payments_help_link);
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The help text and its target follow the method's type. With neither type, the link keeps
        // its layout text and has no click handler.
        if (m_paymentData instanceof DepositMethod) {
            helpLink.setText(getString(R.string.how_to_send_money));
            helpLink.setOnClickListener(this::showSendMoneyHelp);
        }
        else if (m_paymentData instanceof TerminalInfo) {
            helpLink.setText(getString(R.string.how_to_collect_money));
            helpLink.setOnClickListener(this::showCollectMoneyHelp);
        }
    }


    public void showSendMoneyHelp(View view) {
        Uri uri = Uri.parse("http://help.terminal.example/contents/pos/SendMobileMoney.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void showCollectMoneyHelp(View view) {
        Uri uri = Uri.parse("http://help.terminal.example/contents/pos/CollectMobileMoney.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Tells the activity about the change first. It then records focus for the key methods and
     * styles the field white on dark when idle or black on white when editing.
     */
    public void amountFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (null != m_activityListener)
                m_activityListener.requestFocusForPaymentFragment(false);

            m_isAmountEditTextHasFocus = false;
            m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
            m_amountEditText.setTextColor(Color.WHITE);

        }
        else {
            if (null != m_activityListener)
                m_activityListener.requestFocusForPaymentFragment(true);

            m_isAmountEditTextHasFocus = true;
            m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
            m_amountEditText.setTextColor(Color.BLACK);

        }
        updateValidateButtonText();
    }

    /**
     * While amount or comment has focus, the button reads validate and a press only clears focus.
     * Otherwise it shows the action label that onStart set, and a press creates the transfer.
     */
    public void updateValidateButtonText() {
        if (m_isCommentEditTextHasFocus || m_isAmountEditTextHasFocus) {
            TextView validateButtonText = m_thisFragment.findViewById(R.id.place_bet_dialog_place_bet_text);
            validateButtonText.setText(R.string.validate);
            m_isValidated = false;
        }
        else {
            int actionStringId = getResources().getIdentifier(m_paymentType.toString(), "string", getContext().getPackageName());
            TextView validateButtonText = m_thisFragment.findViewById(R.id.place_bet_dialog_place_bet_text);
            validateButtonText.setText(actionStringId);
            m_isValidated = true;
        }
    }

    public void commentFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (null != m_activityListener)
                m_activityListener.requestFocusForPaymentFragment(false);

            m_isCommentEditTextHasFocus = false;
            m_commentEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
            m_commentEditText.setTextColor(Color.WHITE);
            // Losing focus hides the soft keyboard that was forced open when the comment gained
            // focus.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        }
        else {
            if (null != m_activityListener)
                m_activityListener.requestFocusForPaymentFragment(true);

            m_isCommentEditTextHasFocus = true;
            m_commentEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
            m_commentEditText.setTextColor(Color.BLACK);
            if (getContext() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The comment is the only field that takes text from the soft keyboard, so the
                    // keyboard is forced open here.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
        updateValidateButtonText();
    }

    /**
     * Requires a non-empty amount, a phone from the session user and an amount that passed the
     * limit checks. Otherwise the press does nothing.
     */
    public void onCreateTransferClick() {
        if (m_isAmountWritten && m_isPhoneNumberWrittern && m_isAmountCorrect) {
            createTransfer();
        }
    }

    public void createTransfer() {
        int amount = 0;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        try {
            // Parses the comma-free amount and keeps its integer part, so "1500.75" gives 1500 and
            // "0.4" gives 0. A parse failure leaves 0.
            amount = numberFormat.parse(m_amountText).intValue();
        }
        catch(ParseException e) {
            e.printStackTrace();
        }
        // Nothing is sent while a request is in flight, or when the integer amount is 0.
        if (!m_isInTransferProcess && amount > 0) {
            if (m_paymentData instanceof DepositMethod) {
                // The deposit's paymentMethod string is matched against the
                // EPaymentMethodAttribute constant names.
                String paymentMethodId = ((DepositMethod)m_paymentData).paymentMethod;
                if (paymentMethodId.compareTo(EPaymentMethodAttribute.SHOP_CASH.toString()) == 0) {

                }
                else if (paymentMethodId.compareTo(EPaymentMethodAttribute.BEYONIC.toString()) == 0) {
                    // The busy flag is set before sending, and the loader on the button stays
                    // visible until an answer callback hides it.
                    m_isInTransferProcess = true;
                    String phoneNumber = m_phoneEditText.getText().toString();
                    String description = m_commentEditText.getText().toString();
                    // Deposit methods send as a deposit, while withdraw methods below send as a
                    // withdrawal.
                    GSportsApiManager.getInstance().sendCreateTransferRequest(this, amount, phoneNumber, description, ERequestCodeAttribute.DEPOSIT_BY_OPERATOR_BEYONIC);
                    m_thisFragment.findViewById(R.id.payments_validate_button_loader).setVisibility(View.VISIBLE);
                }
                else if (paymentMethodId.compareTo(EPaymentMethodAttribute.USSD.toString()) == 0) {

                }
            }
            else if (m_paymentData instanceof TerminalInfo) {
                // Withdraw methods carry their channel name in label rather than in a
                // paymentMethod field.
                String paymentMethodId = ((TerminalInfo)m_paymentData).label;
                if (paymentMethodId.compareTo(EPaymentMethodAttribute.SHOP_CASH.toString()) == 0) {

                }
                else if (paymentMethodId.compareTo(EPaymentMethodAttribute.BEYONIC.toString()) == 0) {
                    m_isInTransferProcess = true;
                    String phoneNumber = m_phoneEditText.getText().toString();
                    String description = m_commentEditText.getText().toString();
                    GSportsApiManager.getInstance().sendCreateTransferRequest(this, amount, phoneNumber, description, ERequestCodeAttribute.WITHDRAW_BY_OPERATOR_BEYONIC);
                    m_thisFragment.findViewById(R.id.payments_validate_button_loader).setVisibility(View.VISIBLE);
                }
                else if (paymentMethodId.compareTo(EPaymentMethodAttribute.USSD.toString()) == 0) {

                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated fragment has no resolved method because the factory did not run, so it is
        // rebuilt from the saved arguments. A fresh instance already has m_paymentType set and
        // skips this.
        if (m_paymentType == null && getArguments() != null) {
            initFragment((EActionPayment) getArguments().getSerializable("paymentType"), getArguments().getInt("position"));
        }
        m_thisFragment = inflater.inflate(R.layout.payments_fragment, container, false);
        return m_thisFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payments_validate_button) {
            // The first press while a field has focus only clears focus, and the focus listeners
            // then change the button label. The next press sends the transfer.
            if (!m_isValidated) {
                getActivity().getWindow().getDecorView().clearFocus();
            }
            else {
                onCreateTransferClick();
            }
        }
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken apiRequest, Object message) {
        m_thisFragment.findViewById(R.id.payments_validate_button_loader).setVisibility(View.GONE);
        m_isInTransferProcess = false;
        String strMessage = null;
        if (message instanceof String) {
            strMessage = (String) message;
        }
        else if (message instanceof JSONObject){
            JSONObject obj = (JSONObject) message;
            try {
                int errorCode = obj.getInt("errorCode");
                strMessage = GSportsApiManager.getInstance().getServerError(errorCode);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The snackbar is anchored on the focused view when there is one, else on this fragment's
        // root view. With neither view, nothing is shown.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            Snackbar error_display = Snackbar.make(getActivity().getCurrentFocus(), strMessage, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int defaultTextColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                error_display.getView().setBackgroundColor(defaultTextColor);
            }
            error_display.show();
        }
        else {
            if (getView() != null) {
                Snackbar error_display = Snackbar.make(getView(), strMessage, Snackbar.LENGTH_LONG);
                if (getContext() != null) {
                    int defaultTextColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    error_display.getView().setBackgroundColor(defaultTextColor);
                }
                error_display.show();
            }
        }
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken apiRequest, JSONObject message) {
        if (apiRequest.m_userInfo instanceof String) {
            if ("createTransfer".equals((String) apiRequest.m_userInfo)) {
                m_thisFragment.findViewById(R.id.payments_validate_button_loader).setVisibility(View.GONE);
                m_isInTransferProcess = false;
                if (m_activityListener != null) {
                    m_activityListener.onPaymentTransferSuccess();
                }
            }
        }
    }
}
