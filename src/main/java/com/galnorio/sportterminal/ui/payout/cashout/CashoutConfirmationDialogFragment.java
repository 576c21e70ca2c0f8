/*
 * Shows a cashout offer for a placed bet and lets the operator confirm it. The arguments supply
 * the payout JSON and the net, gross and tax figures. A stored tier table supplies an optional tax
 * refund rate with profit bounds. onCreateDialog reads both, onStart builds the first CashoutOffer
 * and wires the buttons and keys, and configureView draws the figures. Confirming checks balance
 * and max payout, then either checks the printer and sends the request to GSportsApiManager with
 * this fragment as callback, or hands the offer to the host activity. A successful answer starts
 * ticket printing and closes the dialog, while a price-change error swaps in the server's new
 * offer and redraws.
 */
package com.galnorio.sportterminal.ui.payout.cashout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.PreferencesUtils;

import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.expenses.DispatchingClickListener;
import com.galnorio.sportterminal.ui.expenses.DispatchingKeyListener;
import com.galnorio.sportterminal.ui.payout.AlertDialogClickListener;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.TerminalSession;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static com.galnorio.sportterminal.util.CommonUtils.getDecimalFormattedOddNumber;

/**
 * Acts as its own API callback, so answerReceived and answerFailed run for the cashout request
 * sent from checkPrinterAndSendCashout.
 */
public class CashoutConfirmationDialogFragment extends DialogFragment implements GSportsApiManager.GSPortsApi_answerJson {
    private PayoutInterface m_listener;
    private GSportsActivityInterface m_activityInterface;
    /**
     * Parsed from the "payoutResponse" argument; its "id" and "amount" are sent with the cashout,
     * and "orderProd" selects the refund tier.
     */
    private JSONObject m_payoutDatas;
    private double m_nakedPayout;
    private double m_netPayout;
    private double m_tax;
    private String m_taxPercent;
    private View m_thisView;
    /**
     * The offer that gets confirmed. It is rebuilt in onStart and replaced when the server reports
     * a changed price, so confirm reads whatever value it holds at that moment.
     */
    private CashoutOffer currentOffer;
    /**
     * Stake read from the payout JSON's "amount", only when refund tiers are stored; it stays 0
     * otherwise. Profit for the refund is net payout minus this.
     */
    private int stakeAmount;
    /**
     * Percentage from the matching refund tier; 0 means no refund, and any positive value turns on
     * the refund flag of each CashoutOffer built here.
     */
    private int taxRefundRate = 0;
    /**
     * Set only when the first tier object carries the matching key; configureView treats -1 as no
     * bound.
     */
    private int taxRefundProfitCeiling = -1;
    private int taxRefundProfitFloor = -1;
    /**
     * Raw JSON of all refund tiers, keyed by orderProd as text, each key holding an array whose
     * first object is used.
     */
    private String m_JRefundTax;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            m_listener = (PayoutInterface) context;
            m_activityInterface = (GSportsActivityInterface) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context + "must implement PlaceBetInterface");
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        if(getActivity() != null)
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.cashout_confirmation_dialog_fragment, null, false);

        if(getArguments() != null) {
            try {
                // A malformed payout string is only logged, leaving the fields after it in this
                // try at their defaults.
                m_payoutDatas = new JSONObject(getArguments().getString("payoutResponse"));
                m_nakedPayout = getArguments().getDouble("nakedPayoutResponse");
                m_netPayout = getArguments().getDouble("netPayoutResponse");
                m_tax = getArguments().getDouble("taxResponse");
                m_taxPercent = getArguments().getString("taxPercentReponse");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The tier table is optional: with no stored string, the rate stays 0, both bounds
            // stay -1, and no refund is offered.
            m_JRefundTax = PreferencesUtils.getString(requireContext(), "tax_refund_tiers");
            if (m_JRefundTax != null) {
                try {
                    int orderProd = m_payoutDatas.getInt("orderProd");
                    JSONObject jRefundTax = new JSONObject(m_JRefundTax);
                    // Only the first entry of the tier array for this product is read. Example:
                    // stored {"3":[{"Rate":10,"TaxProfitCeiling":500}]} with orderProd 3 gives
                    // rate 10, ceiling 500 and floor -1.
                    taxRefundRate = jRefundTax.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("Rate");
                    if (jRefundTax.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).has("TaxProfitCeiling"))
                        taxRefundProfitCeiling =  jRefundTax.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("TaxProfitCeiling");
                    if (jRefundTax.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).has("TaxProfitFloor"))
                        taxRefundProfitFloor =  jRefundTax.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("TaxProfitFloor");
                    stakeAmount = m_payoutDatas.getInt("amount");
                } catch (JSONException e) {
                    // Once a tier table is stored, a missing product key or a missing "Rate" or
                    // "amount" aborts dialog creation rather than showing a dialog with no refund.
                    throw new RuntimeException(e);
                }
            }
        }
        builder.setView(m_thisView);
        return builder.create();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Lets the dialog window size itself to the inflated content.
            Window window = getDialog().getWindow();
            if (window != null)
                window.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The dispatching listeners call back into the static bridges at the bottom of this
            // class, which reach the private click and key handlers.
            m_thisView.findViewById(R.id.cashout_validate_button).setOnClickListener(new DispatchingClickListener(4, this, d));
            m_thisView.findViewById(R.id.cashout_dialog_close_button).setOnClickListener(new AlertDialogClickListener(d, 1));
            // init before receiving answer and updating Offer
            currentOffer = new CashoutOffer(m_netPayout, m_nakedPayout, m_tax, m_taxPercent, 0, (taxRefundRate > 0));
            configureView(currentOffer, false);
            d.setOnKeyListener(new DispatchingKeyListener(this, d, 2));
        }
    }

    @SuppressLint("SetTextI18n")
    public void configureView(CashoutOffer currentOffer, Boolean isNewCashoutOffer) {
        if (currentOffer != null) {
            double winningTax = currentOffer.getWinningTax();
            String taxRate = currentOffer.getTaxRate();
            double netPayout = currentOffer.getNetPayout();
            // The headline offer is the gross amount, tax plus net. Example: net 90 and tax 10
            // show 100.
            String offerNetPayout = getDecimalFormattedOddNumber(Double.toString(currentOffer.getWinningTax() + netPayout));
            String offer = offerNetPayout + " " +  TerminalSession.getInstance().getCurrencyName();
            String payoutAmount = getDecimalFormattedOddNumber(Double.toString(currentOffer.getNetPayout()));
            String payout = payoutAmount + " " + TerminalSession.getInstance().getCurrencyName();
            String winTax = getDecimalFormattedOddNumber(Double.toString(currentOffer.getWinningTax()));
            String tax = winTax + " " + TerminalSession.getInstance().getCurrencyName();
            // logic for refund tax
            if (currentOffer.getShowRefundTax() && currentOffer.getNetPayout() > stakeAmount) {
                // From here on winningTax holds the refund amount, even if the bounds check below
                // fails. Example: net 150, stake 100, rate 10 gives 50 × 10 / 100 = 5.
                winningTax = (currentOffer.getNetPayout() - stakeAmount) * taxRefundRate / 100.0;
                // A bound of -1 means the tier gave no such key. The refund applies only when it
                // is at most TaxProfitCeiling (if set) and at least TaxProfitFloor (if set).
                if ((taxRefundProfitCeiling == -1 || winningTax <= taxRefundProfitCeiling) &&
                        (taxRefundProfitFloor == -1 || winningTax >= taxRefundProfitFloor)) {
                    // The chosen rate is recorded in CashoutManager so code outside this dialog
                    // sees whether a refund applies; each branch of this check sets it, to the
                    // rate or to 0.
                    CashoutManager.getInstance().setTaxRefundRate(taxRefundRate);
                    // The tax label then shows the refund rate instead of the offer's own tax
                    // rate.
                    taxRate = String.valueOf(taxRefundRate);
                    // The tax row shows the refund as a negative figure, for example -5, while the
                    // refund row below shows it as positive 5.
                    String winningRefundTaxAmount = getDecimalFormattedOddNumber(Double.toString(-((currentOffer.getNetPayout() - stakeAmount) * taxRefundRate / 100.0)));
                    tax = winningRefundTaxAmount + " " + TerminalSession.getInstance().getCurrencyName();
                    String payoutRefundTaxAmount = getDecimalFormattedOddNumber(Double.toString(winningTax));
                    String payoutRefundTax = payoutRefundTaxAmount + " " + TerminalSession.getInstance().getCurrencyName();
                    AppCompatTextView winningTaxTxt = m_thisView.findViewById(R.id.winning_tax_tv);
                    winningTaxTxt.setTextColor(getResources().getColor(R.color.dark_red_color));
                    AppCompatTextView textView = m_thisView.findViewById(R.id.winning_tax_txt);
                    textView.setTextColor(getResources().getColor(R.color.dark_red_color));
                    m_thisView.findViewById(R.id.refund_tax_tv).setVisibility(View.VISIBLE);
                    m_thisView.findViewById(R.id.refund_tax_txt).setVisibility(View.VISIBLE);
                    AppCompatTextView refundTaxTxt = m_thisView.findViewById(R.id.refund_tax_tv);
                    refundTaxTxt.setTextColor(getResources().getColor(R.color.green_live));
                    AppCompatTextView refundTaxTxt2 = m_thisView.findViewById(R.id.refund_tax_txt);
                    refundTaxTxt2.setTextColor(getResources().getColor(R.color.green_live));
                    AppCompatTextView appCompatTextView = m_thisView.findViewById(R.id.refund_tax_txt);
                    appCompatTextView.setText(getResources().getString(R.string.refund_tax)
                            + " (" + String.format("%s", taxRate + "%") + "):");
                    refundTaxTxt.setText(payoutRefundTax);

                } else {
                    // Outside the bounds the refund rows are hidden, but winningTax keeps the
                    // computed refund value for the visibility check below.
                    CashoutManager.getInstance().setTaxRefundRate(0);
                    m_thisView.findViewById(R.id.refund_tax_tv).setVisibility(View.GONE);
                    m_thisView.findViewById(R.id.refund_tax_txt).setVisibility(View.GONE);
                }
            } else {
                CashoutManager.getInstance().setTaxRefundRate(0);
                m_thisView.findViewById(R.id.refund_tax_tv).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.refund_tax_txt).setVisibility(View.GONE);
            }
            // final payout update
            AppCompatTextView textView = m_thisView.findViewById(R.id.cashout_offer_tv);
            textView.setText(offer);
            // A zero tax, or a zero refund when the refund branch ran, hides all tax, refund and
            // payout rows, leaving only the headline offer.
            if (winningTax == 0) {
                m_thisView.findViewById(R.id.winning_tax_tv).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.winning_tax_txt).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.refund_tax_tv).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.refund_tax_txt).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.payout_amount_tv).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.payout_amount_txt).setVisibility(View.GONE);
            } else {
                m_thisView.findViewById(R.id.winning_tax_tv).setVisibility(View.VISIBLE);
                m_thisView.findViewById(R.id.winning_tax_txt).setVisibility(View.VISIBLE);
                m_thisView.findViewById(R.id.payout_amount_tv).setVisibility(View.VISIBLE);
                m_thisView.findViewById(R.id.payout_amount_txt).setVisibility(View.VISIBLE);
                AppCompatTextView textViewTax = m_thisView.findViewById(R.id.winning_tax_txt);
                textViewTax.setText(getResources().getString(R.string.winning_tax) + " (" + String.format("%s", taxRate + "%") + "):");
                textViewTax = m_thisView.findViewById(R.id.winning_tax_tv);
                textViewTax.setText(tax);
                textViewTax = m_thisView.findViewById(R.id.payout_amount_tv);
                textViewTax.setText(payout);
            }
            // Re-enabled on every non-null redraw, which also restores the button after a
            // price-change error.
            m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(true);
            if (!isNewCashoutOffer) {
                ((AppCompatTextView) m_thisView.findViewById(R.id.cashout_error_msg)).setText("");
            } else {
                ((AppCompatTextView) m_thisView.findViewById(R.id.cashout_error_msg)).setText(R.string.cashout_offer_changed);
            }
        } else {
            m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(false);
            ((AppCompatTextView) m_thisView.findViewById(R.id.cashout_error_msg)).setText(R.string.cashout_not_available);
        }
    }

    private boolean keyClick(android.app.AlertDialog d, final DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Acts only on key release so one press triggers once, and returns false for other keys so
        // the dialog handles them as usual.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Enter confirms only while the validate button is enabled, which blocks a second
            // submit while a request is running or when no offer exists.
            if (keyCode == KeyEvent.KEYCODE_ENTER && m_thisView.findViewById(R.id.cashout_validate_button).isEnabled()) { // validate
                checkConditionsAndPrint(d);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
                d.dismiss();
                return true;
            }
        }
        return false;
    }

    private void validateClick(android.app.AlertDialog d, View view) {
        checkConditionsAndPrint(d);
    }

    private static void dismissClick(android.app.AlertDialog d, View unused) {
        d.dismiss();
    }

    /**
     * Single entry for confirming from both the button and the Enter key.
     */
    private void checkConditionsAndPrint(android.app.AlertDialog d) {
        // check for betting funds and max payout limits
        checkPrinterAndSendCashout(d);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPrinterAndSendCashout(android.app.AlertDialog d) {
        // Limits come from the first user in the session.
        User me = TerminalSession.getInstance().users.getUsers().get(0);
        // Outside credit mode the terminal balance must cover the net payout. The max payout limit
        // applies in every mode, and each failure only shows a snackbar and leaves the dialog
        // open.
        if ((!me.getData().getIsCreditMode()) && (currentOffer.getNetPayout() > TerminalSession.getInstance().users.getUserInfo().getBalance())) {
            CommonUtils.showDialogTopSnackBar(m_thisView, String.format("*%s", getString(R.string.not_enough_money)));
        } else if (currentOffer.getNetPayout() > me.getData().getMaxPayout()) {
            CommonUtils.showDialogTopSnackBar(m_thisView, String.format(Locale.getDefault(), "*%s %s: %s %d", getString(R.string.order_can_not_payout),
                    getString(R.string.max_payout), me.getData().getCurrency().getName(), me.getData().getMaxPayout()));
        } else if (me.hasPermission("CASHOUT_PRINTING_ACTION")) {
            // Showing the loader and disabling validate stops repeat submits until an answer, a
            // failure or a printer error re-enables the button.
            m_thisView.findViewById(R.id.cashout_validate_button_loader).setVisibility(View.VISIBLE);
            m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(false);
            String modelType = PreferencesUtils.getString(getContext(), "modelType");
            CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
                @Override
                public void doWhenPrinterReady() {
                    try {
                        // The request goes out only once the printer reports ready; the answer
                        // comes back to answerReceived or answerFailed on this fragment.
                        GSportsApiManager.getInstance().sendCashoutRequest(CashoutConfirmationDialogFragment.this,
                                currentOffer, m_payoutDatas.getLong("id"), m_payoutDatas.getInt("amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void handlePrintError(String errorText) {
                    // A printer problem undoes the busy state so the operator can retry after
                    // fixing it.
                    m_thisView.findViewById(R.id.cashout_validate_button_loader).setVisibility(View.GONE);
                    m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(true);
                    CommonUtils.showDialogTopSnackBar(m_thisView, errorText);
                }
            });
        } else {
            try {
                // This path neither shows the loader nor closes the dialog; what follows is left
                // to the host.
                m_listener.doCashout(currentOffer, m_payoutDatas.getLong("id"), m_payoutDatas.getInt("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken apiRequestToken, JSONObject answerJson) {
        // Only answers tagged "executeCashout" are handled; other answers on this callback are
        // ignored.
        if (apiRequestToken.m_userInfo instanceof String && "executeCashout".equals((String) apiRequestToken.m_userInfo)) {
            m_thisView.findViewById(R.id.cashout_validate_button_loader).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(true);
            if(getActivity() != null) {
                // A printing screen is added only if none is on screen under the "printing" tag,
                // so repeat answers do not stack copies.
                PrintingFragmentView printingFragmentView = (PrintingFragmentView) getActivity().getSupportFragmentManager().findFragmentByTag("printing");
                if (printingFragmentView == null) {
                    PrintingFragmentView newPrintingFragmentView = new PrintingFragmentView();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.main_activity_container, newPrintingFragmentView, "printing");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // Records the back name for the printing screen.
                    newPrintingFragmentView.setBackFragmentName("cashoutConfirmation");
                }
            }

            // Prints the cashout ticket from the server answer as background work, whose id the
            // host activity observes for the print result.
            UUID workRequestId = CommonUtils.executePrinting(getActivity(), answerJson, PrintConst.PRINTCASHOUT);
            m_activityInterface.observePrintWork(workRequestId);
            // Allows dismissal even if the activity has already saved its state when the answer
            // arrives.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken apiRequestToken, Object errorObject) {
        // Every failure first clears the busy state so the operator can confirm again.
        m_thisView.findViewById(R.id.cashout_validate_button_loader).setVisibility(View.GONE);
        m_thisView.findViewById(R.id.cashout_validate_button).setEnabled(true);

        String errorText = null;

        // An Integer is a server error code and a String is the message itself; a JSONObject
        // carries an "errorCode" to look up.
        if(errorObject instanceof Integer)
            errorText = GSportsApiManager.getInstance().getServerError(((Integer)errorObject));
        if(errorObject instanceof String)
            errorText = (String)errorObject;
        else if(errorObject instanceof JSONObject) {
            try {
                errorText = GSportsApiManager.getInstance().getServerError(((JSONObject) errorObject).getInt("errorCode"));
                // Code 1505 brings a new price: the offer is rebuilt from the error's figures,
                // keeping the current fee and the refund flag. It is redrawn with the
                // changed-offer notice, and no snackbar is shown.
                if (((JSONObject) errorObject).getInt("errorCode") == 1505) { // cashout price changed
                    currentOffer = new CashoutOffer(((JSONObject) errorObject).getDouble("netPayout"),
                            ((JSONObject) errorObject).getDouble("nakedPayout"),
                            ((JSONObject) errorObject).getDouble("tax"),
                            ((JSONObject) errorObject).getString("taxPercent"), currentOffer.getCashoutOfferFee(), (taxRefundRate > 0));
                    configureView(currentOffer, true);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any other failure, including a JSONObject whose fields could not be read, ends in a
        // snackbar with the text found.
        CommonUtils.showDialogTopSnackBar(m_thisView, errorText);
    }

    /**
     * Static bridges used by the dispatching listeners set in onStart to reach this dialog's
     * private handlers.
     */
    public static void dismissDialog(android.app.AlertDialog d, View unused) {
        dismissClick(d, unused);
    }
    public static void handleValidateClick(final CashoutConfirmationDialogFragment instance, android.app.AlertDialog d, View view) {
        instance.validateClick(d, view);
    }
    public static boolean handleKeyEvent(final CashoutConfirmationDialogFragment instance, android.app.AlertDialog d, final DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return instance.keyClick(d, dialogInterface, keyCode, event);
    }

    /**
     * Read-only view of the offer for other code; setCurrentOffer replaces it without redrawing,
     * so configureView must be called to show the change.
     */
    public CashoutOffer getCurrentOffer() {
        return currentOffer;
    }

    public void setCurrentOffer(CashoutOffer cashoutOffer) {
        currentOffer = cashoutOffer;
    }

    public int getStakeAmount(){
        return stakeAmount;
    }

    public int getTaxRefundRate(){
        return taxRefundRate;
    }
}
