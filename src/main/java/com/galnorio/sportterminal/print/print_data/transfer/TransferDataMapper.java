/*
 * Turns a transfer type, an Android context, a token JSON object and the terminal session into a
 * MoneyTransferData. It starts every text field as an empty string (onlineUrl as a single space)
 * and then fills only what each type uses. This happens region by region through switches and
 * conditionals, so anything outside a type's cases keeps its default. Each type reads its own
 * token keys, so a missing key throws JSONException. Most currency names come from the first user
 * in TerminalSession.instance, while the cashout tax lines use TerminalSession.getCurrencyName().
 */
package com.galnorio.sportterminal.print.print_data.transfer;

import android.content.Context;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutManager;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.DateFormatter;
import app.data.TerminalSession;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDataMapper {

    /**
     * terminalSession.terminal and terminalSession.branch are read before any type check, so both
     * must be non-null for every type.
     */
    public static MoneyTransferData prepareTransferData(final TransferType transferType, final Context context, final JSONObject tokenObject, final TerminalSession terminalSession) throws JSONException {
        String
            title                   = "",
            customerId              = "",
            terminal                = terminalSession.terminal.getName(),
            branch                  = terminalSession.branch.getName(),
            cashier                 = terminalSession.pendingUserName,
            time                    = "",
            expireTime              = "",
            orderId                 = "",
            code                    = "",
            amount                  = "",
            balance                 = "",
            stake                   = "",
            onlineUrl               = " ",
            serialNo                = "",
            taxPercentage           = "",
            taxValue                = "",
            refundTaxValue          = "",
            refundTaxPercentage     = "";

        // Tied to the session's customer id, which the deposit and withdraw dialogs set.
        boolean
            canPrintCustomerId      = terminalSession.customerId != null;
            // Both stay false unless the prepaid or cashout regions set them.
            boolean
            hasOnlineUrl            = false,
            isAddRefundTax          = false;

        // region Create receipt title
        switch (transferType)
        {
            case TYPE_PREPAID:
                title = context.getResources().getString(R.string.prepaid_receipt);
                break;
            case TYPE_VOUCHER:
                title = context.getResources().getString(R.string.recharge_voucher);
                break;
            case TYPE_PAYOUT:
                title = context.getResources().getString(R.string.payout_receipt);
                break;
            case TYPE_CASHOUT:
                title = context.getResources().getString(R.string.cashout_receipt);
                break;
            case TYPE_DEPOSIT:
                title = context.getResources().getString(R.string.deposit_receipt);
                break;
            case TYPE_WITHDRAW:
                // Context.getString gives the same result as getResources().getString, which the
                // other cases use.
                title = context.getString(R.string.withdraw_receipt);
                break;
        }
        // endregion

        // region Title - Time, Expire Time, Order Id (Trx Id)
        time = (transferType == TransferType.TYPE_VOUCHER) ? DateFormatter.formatDateString(tokenObject.getString("createdDate")) : DateFormatter.formatDate(new Date());
        expireTime = (transferType == TransferType.TYPE_VOUCHER) ? DateFormatter.formatDateString(tokenObject.getString("expireDate")) : "";
        // Payout and cashout both read orderId, and all other types leave it empty.
        orderId = (transferType == TransferType.TYPE_PAYOUT) ? tokenObject.getString("orderId") : (transferType == TransferType.TYPE_CASHOUT) ? tokenObject.getString("orderId") : "";
        // endregion

        // region Customer ID
        switch (transferType)
        {
            // Deposit and withdraw copy the session's customer id, which may be null. Types not
            // listed keep "".
            case TYPE_DEPOSIT:
            case TYPE_WITHDRAW:
                customerId = terminalSession.customerId;
                break;
            case TYPE_PREPAID:
                customerId = tokenObject.getString("userId");
                break;
        }
        // endregion

        // region Serial No
        serialNo = (transferType == TransferType.TYPE_VOUCHER) ? tokenObject.getString("serialNo") : "";
        // endregion

        // region PrePaid and Deposit Code
        switch (transferType)
        {
            case TYPE_PREPAID:
                code = tokenObject.getString("prePaidCode");
                break;
            case TYPE_DEPOSIT:
                code = tokenObject.getString("depositCode");
                break;
            case TYPE_VOUCHER:
                final String voucherCode = tokenObject.getString("voucherCode");
                // Only the voucher code is reformatted, by splitting it and then laying it out as
                // a paragraph. Prepaid and deposit codes are printed as they arrive.
                code = CommonUtils.formatParagraph(CommonUtils.splitText(voucherCode, 4), 24);
                break;
        }
        // endregion

        // region Amount
        final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        switch (transferType) {
            case TYPE_PAYOUT:
                // The payout value is the token's string as-is, with no number formatting.
                amount = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + tokenObject.getString("payout");
                break;
            case TYPE_PREPAID:
                amount = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + formatter.format(tokenObject.getInt("amount"));
                break;
            case TYPE_DEPOSIT:
                amount = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + formatter.format(tokenObject.getInt("amount"));
                break;
            case TYPE_VOUCHER:
                // The value is formatted first and then followed by the voucher's own currency,
                // not the user's currency.
                amount = CommonUtils.getDecimalFormattedOddNumber(String.valueOf(tokenObject.getDouble("voucherValue")));
                amount += " " + tokenObject.getString("voucherCurrency");
                break;
            case TYPE_WITHDRAW:
                // This uses the device's default locale and one decimal place, so 12.34 prints as
                // "12.3" and the separator follows the device setting. withdrawSlipInfo.d must
                // hold a Double for the cast to succeed.
                amount = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " "
                        + String.format(Locale.getDefault(), "%.1f", (Double) terminalSession.withdrawSlipInfo.d);
                break;
            case TYPE_CASHOUT:
                // NumberFormat rounds to at most three fraction digits by default, so 12.3456
                // prints as "12.346".
                amount = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + formatter.format(tokenObject.getDouble("cashout"));
                break;
        }
        // endregion

        // region Balance
        balance = (transferType == TransferType.TYPE_PREPAID) ? TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + formatter.format(tokenObject.getInt("newAmount")) : "";
        // endregion

        // region Stake
        stake = (transferType == TransferType.TYPE_PAYOUT) ? TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + tokenObject.getString("amount") : (transferType == TransferType.TYPE_CASHOUT) ? TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + formatter.format(tokenObject.getInt("amount")) : "";
        // endregion

        // region Online URL
        if (transferType == TransferType.TYPE_PREPAID)
        {
            // isNull is true both for a missing key and for JSON null, so getString runs only when
            // a value is present.
            hasOnlineUrl = !tokenObject.isNull("onlineUrl") && !tokenObject.getString("onlineUrl").isEmpty();
            onlineUrl = (hasOnlineUrl) ? tokenObject.getString("onlineUrl") : " ";
        }
        // endregion

        // region Cashout
        if(transferType == TransferType.TYPE_CASHOUT) {

            // This is the token's raw percentage string. It is kept only when no refund rate
            // applies.
            taxPercentage = tokenObject.getString("taxPercentage");
            taxValue = TerminalSession.getCurrencyName()
                    + " "
                    + formatter.format(tokenObject.getDouble("taxValue"));

            // The refund rate comes from the CashoutManager singleton as an integer percent. A
            // value of zero or below leaves the token's tax fields unchanged.
            int taxRefundRate = CashoutManager.getInstance().getTaxRefundRate();

            if (taxRefundRate > 0) {

                // The refund is a percentage of the gain over the stake. For example, cashout
                // 150.0, amount 100 and rate 20 give (150.0 - 100) * 20 / 100.0 = 10.0. Dividing
                // by 100.0 keeps the fraction.
                final double refundTax = (tokenObject.getDouble("cashout") - tokenObject.getInt("amount")) * taxRefundRate / 100.0;
                taxValue = "-" + TerminalSession.getCurrencyName() + " " + formatter.format(refundTax);
                // Both percentage fields become the refund rate, for example "20%", replacing the
                // token's taxPercentage.
                taxPercentage = taxRefundRate + "%";

                // The same refund amount as taxValue, but without the minus sign.
                refundTaxValue = TerminalSession.getCurrencyName() + " " + formatter.format(refundTax);
                refundTaxPercentage = taxRefundRate + "%";

                isAddRefundTax = true;
            }
        }
        // endregion

        return new MoneyTransferData(canPrintCustomerId, title, terminal, branch, cashier, time, expireTime, orderId, customerId, code, amount, balance, stake, hasOnlineUrl, onlineUrl, serialNo, taxPercentage, taxValue, isAddRefundTax, refundTaxValue, refundTaxPercentage);
    }
}
