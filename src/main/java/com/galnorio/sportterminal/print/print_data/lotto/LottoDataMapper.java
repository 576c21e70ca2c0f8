/*
 * Turns the manager's current lotto order into print data: prepareHeaderData builds the ticket
 * header and prepareLottoData the ticket body. Both methods pick the order the same way. If the
 * order on the manager's reprint game carries a barcode, that order is printed as a reprint.
 * Otherwise the first order in the manager's list is printed as a new ticket. Both methods read
 * the first user in the session for the seller name or the currency, so the session needs at least
 * one user.
 */
package com.galnorio.sportterminal.print.print_data.lotto;

import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.lotto.LotteryUserOrder;

import app.data.DateFormatter;
import app.data.TerminalSession;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class LottoDataMapper {

    public static LottoHeaderData prepareHeaderData(TerminalSession terminalSession, GSportsLottoTraditionnalManager lottoTraditionnalManager) throws JSONException {
        LotteryUserOrder userOrder;

        // A null barcode on the reprint game's order marks a fresh sale, and any barcode means the
        // stored order is being reprinted.
        if (lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder.getUserOrderBarcode() == null) {
            userOrder = lottoTraditionnalManager.getLotteryUserOrders().get(0);
        } else {
            userOrder = lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder;
        }

        String barcode = "";
        if (userOrder.getUserOrderBarcode() != null) {
            barcode = userOrder.getUserOrderBarcode();
        }

        // With localReprintEnabled true, pendingCount 3 and order id "8841", the ticket id becomes
        // "3-8841". A false flag, a missing key or null settings give the bare order id.
        String ticketId;

        // check if local reprint is enabled to attach the pending count to the ticket number
        if(terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled")) {
            if (terminalSession.settings.getBoolean("localReprintEnabled")){
                ticketId = terminalSession.pendingCount + "-" + userOrder.getUserOrderId();
            } else {
                ticketId = userOrder.getUserOrderId();
            }
        } else {
            ticketId = userOrder.getUserOrderId();
        }

        String location = terminalSession.branch.getName();
        String seller = TerminalSession.instance.users.getUsers().get(0).getData().getName();
        String purchaseDate = DateFormatter.format(userOrder.getPurchaseDate());

        // isReprint repeats the barcode test used to pick the order. The print date is the current
        // time, while purchaseDate comes from the order.
        LottoHeaderData lottoHeaderData = new LottoHeaderData(
                ticketId, barcode, location, seller, purchaseDate, userOrder.getLotto(),
                (lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder.getUserOrderBarcode() != null),
                DateFormatter.format(new Date())
        );
        return lottoHeaderData;
    }

    public static LottoContentData prepareLottoData(TerminalSession terminalSession, GSportsLottoTraditionnalManager lottoTraditionnalManager) throws JSONException {
        LotteryUserOrder userOrder;

        if (lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder.getUserOrderBarcode() == null) {
            userOrder = lottoTraditionnalManager.getLotteryUserOrders().get(0);
        } else {
            userOrder = lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder;
        }

        String type = userOrder.getLotto();

        JSONArray betNumbers;
        // A fresh order's bet numbers are parsed into a new JSONArray, while a reprint takes the
        // array stored on the reprint game.
        if (lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder.getUserOrderBarcode() == null) {
            betNumbers = new JSONArray(userOrder.getBetNumbers());
        } else {
            betNumbers = lottoTraditionnalManager.getReprintLottoGame().m_betNumbers;
        }

        // The letter follows the manager's special-jackpot flag, not the per-order flag worked out
        // further down.
        String bonusLetter = lottoTraditionnalManager.getIsSpecialJackpot() ? "S" : "B";
        String numbOfLines = String.valueOf(userOrder.getNumOfLines());
        boolean hasMoreThanOneDraw = (userOrder.getNumOfDraws() > 1);

        String numberOfDraws = "";
        String startDraws = "";
        String endDraws = "";
        String gameTime = "";

        // Both branches read index 0, so the draw list must hold at least one entry. With several
        // draws, the first and last entries give the date range.
        if (hasMoreThanOneDraw) {
            numberOfDraws = String.valueOf(userOrder.getNumOfDraws());
            startDraws = DateFormatter.format(userOrder.getDraws().getData().get(0).getDrawDate());
            endDraws = DateFormatter.format(userOrder.getDraws().getData().get(userOrder.getDraws().getData().size() - 1).getDrawDate());
        } else {
            gameTime = DateFormatter.format(userOrder.getDraws().getData().get(0).getDrawDate());
        }

        // Ids are joined in list order: draws 12, 13 and 14 start the builder at "12", then append
        // ", 13" and ", 14".
        StringBuilder gameList = new StringBuilder(userOrder.getDraws().getData().get(0).getId().toString());
        for (int i = 1; i < userOrder.getDraws().getData().size(); i++) {
            if (i <= userOrder.getDraws().getData().size() - 1) {
                gameList.append(", ");
            }
            gameList.append(userOrder.getDraws().getData().get(i).getId());
        }

        String currency = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        // Payment 1500 gives the currency name, a space and "1,500", because US formatting groups
        // the digits with commas.
        String totalStake = currency + ' ' + formatter.format(userOrder.getPayment());

        boolean hasJackpot = false;
        // A null or non-positive jackpot on the first draw leaves hasJackpot false and the jackpot
        // string empty.
        if (userOrder.getDraws().getData().get(0).getJackpot() != null && 0 < userOrder.getDraws().getData().get(0).getJackpot()) {
            hasJackpot = true;
        }

        String jackpot = "";
        if (hasJackpot) {
            jackpot = currency + ' ' + formatter.format(userOrder.getDraws().getData().get(0).getJackpot());
        }

        boolean specialJackpot = false;
        // Fresh orders take the special-jackpot flag from the order, and reprints take it from the
        // reprint game.
        if (lottoTraditionnalManager.getReprintLottoGame().m_lotteryUserOrder.getUserOrderBarcode() == null) {
            specialJackpot = userOrder.getIsSpecialJackpot();
        } else {
            specialJackpot = lottoTraditionnalManager.getReprintLottoGame().m_isSpecialJackpot;
        }

        boolean hasSuperJackpot = false;

        // A super jackpot needs that flag and also a positive special jackpot on the first draw.
        if (specialJackpot) {
            if (userOrder.getDraws().getData().get(0).getSpecialJackpot() != null && 0 < userOrder.getDraws().getData().get(0).getSpecialJackpot()) {
                hasSuperJackpot = true;
            }
        }

        String superJackpot = "";
        if (hasSuperJackpot) {
            superJackpot = currency + ' ' + formatter.format(userOrder.getDraws().getData().get(0).getSpecialJackpot());
        }

        String barcode = "";
        if (userOrder.getUserOrderBarcode() != null) {
            barcode = userOrder.getUserOrderBarcode();
        }

        LottoContentData data = new LottoContentData(
                betNumbers, bonusLetter, numbOfLines, hasMoreThanOneDraw, numberOfDraws, startDraws, endDraws, gameTime,
                gameList.toString(), totalStake, hasJackpot, jackpot, hasSuperJackpot, superJackpot, barcode, type
        );
        return data;
    }

}
