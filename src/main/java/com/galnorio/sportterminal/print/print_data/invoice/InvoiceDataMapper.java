/*
 * Turns the events manager's current bet state and the server's bet JSON into the header and body
 * models used to print an invoice. Both methods choose the barcode the same way: when the reprint
 * bet holds order rows its values are used, otherwise the last placed bet and the JSON are used.
 * prepareInvoiceData formats every money value as the currency name plus a US-style number. When a
 * tax refund tier is stored, it can replace the plain tax with a negative profit tax. A JSON or
 * number parse failure ends either method with an exception rather than a partial result.
 */
package com.galnorio.sportterminal.print.print_data.invoice;

import android.content.Context;

import androidx.work.PreferencesUtils;

import app.data.DateFormatter;
import app.data.TerminalSession;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.util.CustomComparator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDataMapper {

    /**
     * The orderNumber and expiryDate keys are always read, so a missing one throws JSONException.
     */
    public static InvoiceHeaderData prepareHeaderData(TerminalSession terminalSession, GSportEventsManager sportEventsManager, JSONObject betInfo) throws JSONException {
        String barcode = "";

        // A reprint bet with rows carries its own barcode; otherwise the barcode comes from the
        // server response.
        if (sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty())
        {
            barcode = betInfo.getString("barcode");
        }
        else
        {
            barcode = sportEventsManager.getReprintBet().m_barcode;
        }

        String orderNumber;
        // With the localReprintEnabled setting true, the order number is prefixed by the pending
        // count, e.g. pendingCount 3 and orderNumber 1001 give 3-1001. Missing settings or a
        // missing key count as false.
        if(terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled") ? terminalSession.settings.getBoolean("localReprintEnabled") : false)
        {
            orderNumber = terminalSession.pendingCount + "-" + betInfo.getString("orderNumber");
        }
        else
        {
            orderNumber = betInfo.getString("orderNumber");
        }

        String name = terminalSession.branch.getName();
        // The printed-by name is the first user in the session singleton's list, so that list must
        // not be empty.
        String userName = TerminalSession.instance.users.getUsers().get(0).getData().getName();

        String creationTime;
        // This test checks whether the reprint barcode is null, not whether the row list is empty.
        // With no barcode the time comes from the last bet's local time; otherwise it comes from
        // the JSON creationTime string.
        if(sportEventsManager.getReprintBet().m_barcode == null)
        {
            creationTime = DateFormatter.format(sportEventsManager.getLastBet().m_time);
        }
        else
        {
            creationTime = DateFormatter.formatDateString(betInfo.getString("creationTime"));
        }

        String validUntil = DateFormatter.formatDateString(betInfo.getString("expiryDate"));

        // Uses the same row-list test as the barcode choice above.
        boolean isReprint = !sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty();
        // The print time is the moment this method runs.
        String date = DateFormatter.format(new Date());


        return new InvoiceHeaderData(barcode, orderNumber, name, userName, creationTime, validUntil, isReprint, date);
    }

    public static InvoiceContentData prepareInvoiceData(TerminalSession terminalSession, GSportEventsManager sportEventsManager,
                                                        Context context, JSONObject betInfo) throws ParseException, JSONException {
        // Sorts the last bet's rows in place with CustomComparator even when the reprint rows are
        // chosen below, so the manager's own list is reordered.
        Collections.sort(sportEventsManager.getLastBet().m_lastBetOrderRows, new CustomComparator());

        List<Event> lastBetRows = sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty() ?
                sportEventsManager.getLastBet().m_lastBetOrderRows :
                sportEventsManager.getReprintBet().m_lastBetOrderRows;

        List<BetBuilderEventBooked> lastBetBuilderRows = sportEventsManager.getReprintBet().m_lastBetBuilderOrderRows.isEmpty() ?
                sportEventsManager.getLastBet().m_lastBetBuilderOrderRows :
                sportEventsManager.getReprintBet().m_lastBetBuilderOrderRows;
        // Both maps come from the GSportEventsManager singleton rather than from the
        // sportEventsManager argument, and the live info is always the reprint bet's, even for a
        // fresh bet.
        Map<String, String> newRiskTeamOddPricesMap = GSportEventsManager.getInstance().getNewRiskTeamOddPrices();
        Map<String, String> liveInfoMap = GSportEventsManager.getInstance().getReprintBet().m_liveInfos;

        String currency = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
        String stake = sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty() ?
                currency + " " + sportEventsManager.getLastBet().m_total_stake :
                currency + " " + sportEventsManager.getReprintBet().m_total_stake;

        // Any non-null, non-zero bonusAmount counts, negative values included; 1234.5 formats as
        // (1,234.5 B) followed by a trailing space.
        boolean shouldAddBonus = !betInfo.isNull("bonusAmount") && betInfo.getDouble("bonusAmount") != 0d;
        String bonus = "";
        if (shouldAddBonus) {
            bonus = "(" +
                    NumberFormat.getNumberInstance(Locale.US).format(betInfo.getDouble("bonusAmount")) +
                    " B) ";
        }
        // Both keys must exist and totalBonus must be positive. A null or empty description gives
        // an empty suffix instead of empty parentheses.
        boolean shouldAddTotalBonus = betInfo.has("totalBonusDescription") && betInfo.has("totalBonus") && betInfo.getDouble("totalBonus") > 0;
        String totalBonus = "";
        String totalBonusDesc = "";
        if (shouldAddTotalBonus) {
            totalBonus = currency + " " + NumberFormat.getNumberInstance(Locale.US).format(betInfo.getDouble("totalBonus"));
            totalBonusDesc = !betInfo.isNull("totalBonusDescription") && !betInfo.getString("totalBonusDescription").isEmpty() ?
                    " (" + betInfo.getString("totalBonusDescription") + ")" :
                    "";
        }

        // A missing maxPayout throws JSONException. Locale.US gives comma grouping and a dot for
        // decimals, e.g. 2500.5 becomes 2,500.5.
        String maxPayout = currency + " " + NumberFormat.getNumberInstance(Locale.US).format(betInfo.getDouble("maxPayout"));

        // Raw stake text without the currency; it is later parsed as a US-formatted number for the
        // refund tax and for the next-bet bonus percentage.
        String betStake;
        if (sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty())
        {
            betStake = sportEventsManager.getLastBet().m_stake;
        }
        else
        {
            betStake = sportEventsManager.getReprintBet().m_stake;
        }

        // Same rules as the total bonus; the refund tier below can later overwrite these values.
        boolean shouldAddTax = betInfo.has("totalTaxDescription") && betInfo.has("totalTax") && betInfo.getDouble("totalTax") > 0;
        String taxDesc = "";
        String tax = "";
        if (shouldAddTax) {
            tax = currency + " " + NumberFormat.getNumberInstance(Locale.US).format(betInfo.getDouble("totalTax"));
            taxDesc = !betInfo.isNull("totalTaxDescription") && !betInfo.getString("totalTaxDescription").isEmpty() ?
                    " (" + betInfo.getString("totalTaxDescription") + ")" :
                    "";
        }

        boolean shouldAddRefundTax = false;
        String refundTax = "";
        String refundTaxDesc = "";
        // The stored tiers are a JSON object keyed by the order's orderProd as text. Each value is
        // an array whose first entry holds Rate and optionally TaxProfitCeiling and
        // TaxProfitFloor. Without the preference, this whole block is skipped.
        String taxRefundTiers = PreferencesUtils.getString(context, "tax_refund_tiers");
        if (taxRefundTiers != null) {
            try {
                int orderProd = betInfo.getInt("orderProd");
                int taxRate = 0;
                int taxCapCeiling = -1;
                int taxCapFloor = -1;
                JSONObject tierJsonObj = new JSONObject(taxRefundTiers);
                // A missing orderProd, tier key or Rate throws JSONException, which the catch
                // below rethrows unchecked.
                taxRate = tierJsonObj.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("Rate");
                if(tierJsonObj.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).has("TaxProfitCeiling")) {
                    taxCapCeiling = tierJsonObj.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("TaxProfitCeiling");
                }
                if(tierJsonObj.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).has("TaxProfitFloor")) {
                    taxCapFloor = tierJsonObj.getJSONArray(String.valueOf(orderProd)).getJSONObject(0).getInt("TaxProfitFloor");
                }

                // intValue truncates, so a stake of 10.75 counts as 10. Text that does not start
                // with a number throws ParseException.
                int betStakeFromCurrencyString = NumberFormat.getNumberInstance(Locale.US).parse(betStake).intValue();
                // A zero rate, or a payout that is not above the stake, leaves the plain tax
                // values untouched.
                if (taxRate > 0) {
                    if (betInfo.getDouble("maxPayout") > betStakeFromCurrencyString) {
                        // Tax on the profit part of the max payout, applied only within the tier's bounds (-1 = unbounded)
                        double taxProfit = (betInfo.getDouble("maxPayout") - (double) betStakeFromCurrencyString) * taxRate / 100;
                        // Example: maxPayout 500, stake 100, rate 10 gives taxProfit 40; it is
                        // kept only when at most the ceiling and at least the floor.
                        if ((taxCapCeiling == -1 || taxProfit <= taxCapCeiling) && (taxCapFloor == -1 || taxProfit >= taxCapFloor)) {
                            // Replaces the plain tax row. With taxProfit 40 and rate 10, tax
                            // becomes the currency followed by -40, both descriptions become
                            // (10%), and refundTax shows 40.
                            shouldAddRefundTax = true;
                            shouldAddTax = true;
                            tax = currency + " -" + NumberFormat.getNumberInstance(Locale.US).format(taxProfit);
                            taxDesc = " (" + taxRate + "%)";
                            refundTax = currency + " " + NumberFormat.getNumberInstance(Locale.US).format(taxProfit);
                            refundTaxDesc = " (" + taxRate + "%)";
                        }
                    }
                }
            } catch (JSONException e) {
                // Callers get a RuntimeException here, not the JSONException the method declares.
                throw new RuntimeException(e);
            }
        }
        // True only when the key exists with a non-null value.
        boolean shouldAddBetBonusRow = !betInfo.isNull("nextBetBonusRow");
        String nextBetBonusRow = "";
        if (shouldAddBetBonusRow) {

            JSONObject nextBetBonusRowJsonObj = betInfo.getJSONObject("nextBetBonusRow");
            Double bonusAmountNum = nextBetBonusRowJsonObj.getDouble("bonus");
            // A winStatus other than null or -1 appends the ticket condition and a status word.
            // Codes 0 to 3 map to the pending, loser, winner and refund strings, and codes outside
            // 0 to 3 match no case.
            if(!nextBetBonusRowJsonObj.isNull("winStatus") && nextBetBonusRowJsonObj.getInt("winStatus") != -1)
            {
                int winStatus = nextBetBonusRowJsonObj.getInt("winStatus");
                String winStatusString = null;
                switch (winStatus)
                {
                    case 0:
                        winStatusString = context.getResources().getString(R.string.pending);
                        break;
                    case 1:
                        winStatusString = context.getResources().getString(R.string.loser);
                        break;
                    case 2:
                        winStatusString = context.getResources().getString(R.string.winner);
                        break;
                    case 3:
                        winStatusString = context.getResources().getString(R.string.refund);
                        break;
                }
                // The percentage is the bonus divided by the parsed stake, times 100. For example,
                // bonus 5 and stake 50 give 5 and the currency, then 10% and the stake 50 inside
                // the parentheses.
                nextBetBonusRow = NumberFormat.getNumberInstance(Locale.US).format(bonusAmountNum) + " " + currency + " ("
                        + NumberFormat.getNumberInstance(Locale.US).format((bonusAmountNum / NumberFormat.getNumberInstance(Locale.US).parse(betStake).doubleValue()) * 100)
                        + "% " + context.getResources().getString(R.string.from_cash_stake) + " " + NumberFormat.getNumberInstance(Locale.US).format(NumberFormat.getNumberInstance(Locale.US).parse(betStake).doubleValue())
                        + ") " + context.getResources().getString(R.string.available) + " " + context.getResources().getString(R.string.for_next_bet) + " " + context.getResources().getString(R.string.ticket_condition) + " " + winStatusString;
            }
            else
            {
                // Same text without the ticket condition and status word.
                nextBetBonusRow = NumberFormat.getNumberInstance(Locale.US).format(bonusAmountNum) + " " + currency + " ("
                        + NumberFormat.getNumberInstance(Locale.US).format((bonusAmountNum / NumberFormat.getNumberInstance(Locale.US).parse(betStake).doubleValue()) * 100)
                        + "% " + context.getResources().getString(R.string.from_cash_stake) + " " + NumberFormat.getNumberInstance(Locale.US).format(NumberFormat.getNumberInstance(Locale.US).parse(betStake).doubleValue())
                        + ") " + context.getResources().getString(R.string.available) + " " + context.getResources().getString(R.string.for_next_bet);
            }
        }
        // Uses the same rule as prepareHeaderData, so the header and the body print the same
        // barcode for the same state and response.
        String barcode = "";
        if (sportEventsManager.getReprintBet().m_lastBetOrderRows.isEmpty())
        {
            barcode = betInfo.getString("barcode");
        }
        else
        {
            barcode = sportEventsManager.getReprintBet().m_barcode;
        }

        // Arguments are positional and follow the constructor's order, with each description
        // placed before its amount for both tax and refund tax.
        return new InvoiceContentData(lastBetRows, lastBetBuilderRows, newRiskTeamOddPricesMap, liveInfoMap, currency, stake, shouldAddBonus,
                bonus, shouldAddTotalBonus, totalBonus, totalBonusDesc, shouldAddTax, taxDesc, tax, shouldAddRefundTax, refundTaxDesc,
                refundTax, maxPayout, shouldAddBetBonusRow, nextBetBonusRow, barcode);
    }
}
