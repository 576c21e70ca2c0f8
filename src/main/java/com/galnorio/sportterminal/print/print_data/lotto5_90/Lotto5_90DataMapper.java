/*
 * Builds Lotto5_90 print data from a ticket's game JSON: prepareHeaderData fills the header and
 * prepareLotto5_90Data the body. The barcode on the manager's reprint game decides the source of
 * the values. When it is null, the ticket is new and values come from gameData. Otherwise the
 * barcode, draw details, line count and amounts come from the stored reprint game. Lines, tax and
 * the ticket id are read from gameData in both cases, so numberGameTicket and id must always be
 * present.
 */
package com.galnorio.sportterminal.print.print_data.lotto5_90;

import com.galnorio.sportterminal.GSportsLotto5_90Manager;

import app.data.DateFormatter;
import app.data.TerminalSession;

import io.realm.RealmList;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lotto.Lotto5_90Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lotto5_90DataMapper {

   public static Lotto5_90HeaderData prepareHeaderData(TerminalSession terminalSession, GSportsLotto5_90Manager lotto5_90Manager, JSONObject gameData) throws JSONException {
       // A stored reprint barcode takes priority over the one in gameData.
       String barcode = lotto5_90Manager.getReprintGame().m_barcode == null ? gameData.getString("barcode"): lotto5_90Manager.getReprintGame().m_barcode;

       // With localReprintEnabled true, pendingCount 3 and id "77", the ticket id becomes "3-77".
       // In every other case it is the plain id.
       String ticketId;

       // check if local reprint is enabled to attach the pending count to the ticket number
       if(terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled")){
           if(terminalSession.settings.getBoolean("localReprintEnabled")){
               ticketId = terminalSession.pendingCount +"-"+gameData.getString("id");
           } else {
               ticketId = gameData.getString("id");
           }
       } else {
           ticketId = gameData.getString("id");
       }
       String location = terminalSession.branch.getName();
       String seller = TerminalSession.instance.users.getUsers().get(0).getData().getName();
       // A new ticket is stamped with the current time, and a reprint with the creationTime string
       // from gameData.
       String creationDate = lotto5_90Manager.getReprintGame().m_barcode == null ? DateFormatter.format(new Date()) : DateFormatter.formatDateString(gameData.getString("creationTime"));

       JSONObject numberGameTicket = gameData.getJSONObject("numberGameTicket");
       JSONArray lotteryLinesJsonArray;

       String gameName;
       Integer drawId;
       String drawDate;
       if (lotto5_90Manager.getReprintGame().m_barcode == null) {
           gameName = numberGameTicket.getJSONObject("game").getString("name");
           drawId = numberGameTicket.getInt("drawId");

           lotteryLinesJsonArray = numberGameTicket.getJSONArray("lines");
           // The cdt value of the first line is passed to Date as epoch milliseconds, so a new
           // ticket needs at least one line.
           drawDate = DateFormatter.format(new Date(lotteryLinesJsonArray.getJSONObject(0).getLong("cdt")));
       } else {
           gameName = lotto5_90Manager.getReprintGame().gameName;
           drawId = lotto5_90Manager.getReprintGame().drawId;
           drawDate = lotto5_90Manager.getReprintGame().drawDate;
       }


       Lotto5_90HeaderData headerData = new Lotto5_90HeaderData(
               ticketId, barcode, location, seller, creationDate, drawDate, drawId, gameName,
               (lotto5_90Manager.getReprintGame().m_barcode != null),
               DateFormatter.format(new Date())
       );
       return headerData;
    }

    public static Lotto5_90ContentData prepareLotto5_90Data(TerminalSession terminalSession, GSportsLotto5_90Manager lotto5_90Manager, JSONObject gameData) throws JSONException {
        JSONObject numberGameTicket = gameData.getJSONObject("numberGameTicket");

        RealmList<Lotto5_90Entry> lines = new RealmList<>();
        JSONArray lotteryLinesJsonArray = numberGameTicket.getJSONArray("lines");

        // Each JSON line becomes one entry: bn is the label, sli the number list, sa the stake and
        // pl the prize level.
        for (int i = 0; i < lotteryLinesJsonArray.length(); i++) {
            JSONObject line = lotteryLinesJsonArray.getJSONObject(i);

            Lotto5_90Entry lotto5_90Entry = new Lotto5_90Entry();
            lotto5_90Entry.label = line.getString("bn");

            JSONArray slices = line.getJSONArray("sli");
            RealmList<Integer> slicesArray = new RealmList<>();
            for (int j = 0; j < slices.length(); j++) {
                slicesArray.add(slices.getInt(j));
            }
            lotto5_90Entry.numbers = slicesArray;

            lotto5_90Entry.odds = line.getInt("odd");
            lotto5_90Entry.stake = line.getInt("sa");
            // Casting stake to long before multiplying keeps the product in 64-bit arithmetic. For
            // example, stake 200 and odds 5 give 1000.
            lotto5_90Entry.potentialWinnings = (long) lotto5_90Entry.stake * lotto5_90Entry.odds;

            lotto5_90Entry.prizeLevel = line.getInt("pl");
            lines.add(lotto5_90Entry);

        }

        String currency = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);

        Integer numberOfLines;
        String totalStake;
        String maxPayout;

        // A new ticket takes the line count and amounts from gameData, and a reprint takes them
        // from the reprint game. In both cases the amounts follow the currency name and use US
        // digit grouping.
        if (lotto5_90Manager.getReprintGame().m_barcode == null) {
            numberOfLines = numberGameTicket.getInt("lineNumber");

            totalStake = currency + ' ' + formatter.format(gameData.getInt("amount"));
            maxPayout = currency + ' ' + formatter.format(gameData.getInt("maxPayout"));
        } else {
            numberOfLines = lotto5_90Manager.getReprintGame().m_numberOfLines;

            totalStake = currency + ' ' + formatter.format(lotto5_90Manager.getReprintGame().totalStake);
            maxPayout = currency + ' ' + formatter.format(lotto5_90Manager.getReprintGame().maxPayout);
        }

        String tax = "";
        String taxDes = "";
        boolean isShouldAddTax = false;
        // Tax is added only when totalTax is positive.
        if (!gameData.isNull("totalTax")) {
            // A missing key and an explicit JSON null both count as no tax.
            if (gameData.getDouble("totalTax") > 0) {
                isShouldAddTax = true;
            }
        }

        if (isShouldAddTax) {
            // totalTax 1250.5 gives the currency name, a space and "1,250.5".
            tax = currency + ' ' + NumberFormat.getNumberInstance(Locale.US).format(gameData.getDouble("totalTax"));

            // The description is appended only when it is present and non-empty.
            if (!gameData.isNull("totalTaxDescription")) {
                if (!gameData.getString("totalTaxDescription").isEmpty()) {
                    // A description "Tax" becomes " (Tax)".
                    taxDes = " ("+ gameData.getString("totalTaxDescription") +")";
                }
            }
        }

        // The barcode is chosen the same way as in the header, so the header and body carry the
        // same value.
        String barcode = lotto5_90Manager.getReprintGame().m_barcode == null ? gameData.getString("barcode"): lotto5_90Manager.getReprintGame().m_barcode;

        Lotto5_90ContentData contentData = new Lotto5_90ContentData(
                numberOfLines, lines, totalStake, maxPayout, barcode,
                isShouldAddTax, taxDes, tax
        );

        return contentData;
    }
}
