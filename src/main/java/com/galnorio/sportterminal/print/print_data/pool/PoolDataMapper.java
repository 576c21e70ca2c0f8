/*
 * Builds the header and content objects for a pool ticket printout. It reads from the terminal
 * session, the jackpot manager and a token JSON object. Each method checks whether the manager's
 * reprint game has a barcode. When that barcode is null, it uses the game to print, the token's
 * barcode and the current time. Otherwise it uses the reprint game's stored barcode, game and line
 * count. Both methods take the cashier name or currency from the first user in
 * TerminalSession.instance, so that user list must not be empty. A missing token key throws
 * JSONException to the caller.
 */
package com.galnorio.sportterminal.print.print_data.pool;

import android.util.LongSparseArray;

import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportJackpotManager;

import app.data.DateFormatter;
import app.data.TerminalSession;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for generating data for pool print view.
 */
public class PoolDataMapper {

    public static PoolHeaderData prepareHeaderData(final TerminalSession terminalSession, final GSportJackpotManager gSportJackpotManager, final JSONObject tokenObject) throws JSONException {

        // A reprint keeps its stored barcode. A fresh print takes the barcode from the token.
        final String barcode = gSportJackpotManager.getReprintGame().m_barcode == null ? tokenObject.getString("barcode") : gSportJackpotManager.getReprintGame().m_barcode;
        final JSONObject settings = terminalSession.settings;
        // The pending count is prefixed only when settings exist and localReprintEnabled is true.
        // For example, pendingCount 3 and id "A7" give "3-A7". Null settings or a missing key
        // leave the plain id.
        final String id = (settings != null && settings.has("localReprintEnabled") && settings.getBoolean("localReprintEnabled")) ? terminalSession.pendingCount + "-" + tokenObject.getString("id") : tokenObject.getString("id");
        final String branchName = terminalSession.branch.getName();
        final String cashier = TerminalSession.instance.users.getUsers().get(0).getData().getName();
        // A fresh print stamps the current time, while a reprint shows the token's original
        // creationTime.
        final String creationTime = gSportJackpotManager.getReprintGame().m_barcode == null ? DateFormatter.formatDate(new Date()) : DateFormatter.formatDateString(tokenObject.getString("creationTime"));
        final String validUntil = DateFormatter.formatDateString(tokenObject.getString("expiryDate"));
        // The pool name ends up in PoolHeaderData's jackpot slot, because the constructor takes it
        // in that position.
        final String poolName = gSportJackpotManager.getReprintGame().m_barcode == null ? gSportJackpotManager.getGameToPrint().getName() : gSportJackpotManager.getReprintGame().m_reprintGame.getName();
        final boolean isReprint = gSportJackpotManager.getReprintGame().m_barcode != null;
        // This is always the current time, so on a reprint it differs from creationTime.
        final String printTime = DateFormatter.formatDate(new Date());

        return new PoolHeaderData(id, barcode, branchName, cashier, creationTime, validUntil, poolName, isReprint, printTime);
    }

    public static PoolContentData preparePoolData(final TerminalSession terminalSession, final GSportJackpotManager gSportJackpotManager, final JSONObject tokenObject) throws JSONException {

        // This game drives stakePerLine, totalStake and jackpotVal below, so it must not be null.
        final Game game = gSportJackpotManager.getReprintGame().m_barcode == null ? gSportJackpotManager.getGameToPrint() : gSportJackpotManager.getReprintGame().m_reprintGame;
        final String currencyName = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
        final LongSparseArray<Map<String, String>> selectedOdds =  gSportJackpotManager.getSelectedJackpotOdds();
        final Map<Long, Set<String>> oddChecks =  gSportJackpotManager.getReprintGame().m_oddCks;
        final String reprintBarcode =  gSportJackpotManager.getReprintGame().m_barcode;
        final NumberFormat nf =  NumberFormat.getInstance(Locale.US);
        // A fresh print asks the manager for the line count, while a reprint uses the stored
        // m_numberOfLines. Both are US-grouped.
        final String numberOfLines =  gSportJackpotManager.getReprintGame().m_barcode == null ? nf.format(gSportJackpotManager.getNumberOfLine(true)) : nf.format(gSportJackpotManager.getReprintGame().m_numberOfLines);
        // The currency name is joined to the number with no space.
        final String stakePerLine =  currencyName + nf.format(game.getBetAmountPerLine());
        // Parses the formatted line count back with its grouping commas removed, since
        // "1,000" is not a valid int. Per-line 50 times 20 lines gives 1,000; the long cast keeps
        // the product from overflowing int.
        final String totalStake =  currencyName + nf.format((long) game.getBetAmountPerLine().intValue() * Integer.parseInt(numberOfLines.replace(",", "")));
        // Reads the first prize only, so the game's prize list must have at least one entry.
        final String jackpotVal =  currencyName + nf.format(game.getPrizes().get(0).getCurrentPrize());
        // Uses the same barcode rule as prepareHeaderData.
        final String barcode = gSportJackpotManager.getReprintGame().m_barcode == null ? tokenObject.getString("barcode") : gSportJackpotManager.getReprintGame().m_barcode;

        return new PoolContentData(game, selectedOdds, oddChecks, reprintBarcode, numberOfLines, stakePerLine, totalStake, jackpotVal, barcode);
    }
}
