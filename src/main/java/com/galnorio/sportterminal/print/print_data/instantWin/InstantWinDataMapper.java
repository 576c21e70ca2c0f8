/*
 * Turns an instant-win ticket into print data: a header record and an HTML receipt body, drawn
 * either with star-shaped winning numbers or with theme symbol images. Each method tells a fresh
 * sale from a reprint through the GSportsInstantWinManager's reprint game. A null m_orderId means
 * amounts, lines and events come from receivedJson, otherwise from the stored reprint game, while
 * a null m_barcode decides the barcode, the printed date and the reprint flag. Currency and
 * cashier come from the first user of the TerminalSession singleton, and branch and the
 * local-reprint prefix from the passed session. Large amounts are shortened to their leading
 * digits plus a localized million or billion unit.
 */
package com.galnorio.sportterminal.print.print_data.instantWin;

import android.content.Context;
import android.os.Build;

import androidx.work.PreferencesUtils;

import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.R;

import app.data.DateFormatter;
import app.data.TerminalSession;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantWinDataMapper {
    /**
     * Builds the header record. receivedJson must hold the id as orderId or id, and an expiryTime
     * or expiryDate. Depending on the reprint state it also needs gameName, barCode or
     * creationTime; a missing key throws JSONException.
     */
    public static InstantWinHeaderData prepareHeaderData(TerminalSession terminalSession, GSportsInstantWinManager fastGameManager, JSONObject receivedJson) throws JSONException {
        // Game name comes from the JSON on a fresh sale and from the stored reprint game
        // otherwise, keyed on m_orderId, while the barcode below is keyed on m_barcode instead.
        String gameName = fastGameManager.getReprintGame().m_orderId == null ? receivedJson.getString("gameName") : fastGameManager.getReprintGame().m_reprintGame.getName();
        String barcode = fastGameManager.getReprintGame().m_barcode == null ? receivedJson.getString("barCode") : fastGameManager.getReprintGame().m_barcode;
        // Local reprint stays off unless settings exist and contain localReprintEnabled; a missing
        // settings object or key gives false.
        boolean localReprintEnabled = terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled") ? terminalSession.settings.getBoolean("localReprintEnabled") : false;
        String receiptId = receivedJson.has("orderId") ? receivedJson.getString("orderId") : receivedJson.getString("id");
        // With local reprint on, the pending count is prefixed to the id: pendingCount 3 and
        // orderId A17 give 3-A17.
        receiptId = localReprintEnabled ? terminalSession.pendingCount + "-" + receiptId : receiptId;
        String branchName = terminalSession.branch.getName();
        // Requires at least one user in the session's user list; the first one's name is printed
        // as cashier.
        String cashierName = TerminalSession.instance.users.getUsers().get(0).getData().getName();
        // A fresh ticket is stamped with the current time; a reprint shows the original
        // creationTime from the JSON, reformatted.
        String date = fastGameManager.getReprintGame().m_barcode == null ? DateFormatter.format(new Date()) : DateFormatter.formatDateString(receivedJson.getString("creationTime"));
        // expiryTime is preferred over expiryDate when both exist; either string is then passed
        // through formatDateString.
        String expiryDate = receivedJson.has("expiryTime") ? receivedJson.getString("expiryTime") : receivedJson.getString("expiryDate");
        expiryDate = DateFormatter.formatDateString(expiryDate);
        // The header carries the reprint flag, true whenever a stored reprint barcode exists;
        // reprintDate is the current time and is built even for fresh tickets.
        boolean shouldAddReprint = fastGameManager.getReprintGame().m_barcode != null ? true : false;
        String reprintDate = DateFormatter.format(new Date());
        return new InstantWinHeaderData(receiptId, barcode, branchName, cashierName, date, expiryDate, shouldAddReprint, reprintDate, gameName);
    }

    /**
     * Builds the star-layout receipt: each line's winning number inside a star icon, then a grid
     * of every line's numbers and prizes, then one multiplier per line. The HTML is appended
     * strictly in document order, so each append closes tags the previous one opened; reordering
     * the appends breaks the markup.
     */
    public static InstantWinContentData prepareInstantWinData(TerminalSession terminalSession, GSportsInstantWinManager fastGameManager, JSONObject receivedJson, Context context) throws JSONException {
        PreferencesUtils.getString(context, "modelPrinterVersion");
        // The .number top offset depends on the OS release: when the release string starts with 9
        // the number sits at 60% of the star's height, otherwise at 34%.
        boolean isAndroid9 = Build.VERSION.RELEASE.startsWith("9");
        String top = isAndroid9 ? "60" : "34";
        // The opening chunk ends inside the winUpTo span, so the next append must be the max win
        // amount.
        StringBuilder htmlBuilder = new StringBuilder(
                "<html>" +
                        " <head>" +
                        " <style>" +
                        " body { font-family: Roboto, sans-serif; padding: 0 10px; }" +
                        " .ticket { font-family: Roboto, sans-serif; text-align: center; border-bottom: 1px dashed #000; }" +
                        " .details { display: flex; justify-content: space-between; align-items: flex-start; padding-bottom: 5px; }" +
                        " .detail { display: flex; flex-direction: column; text-align: left; }" +
                        " .detail label { font-size: 15px; font-weight: normal; padding-bottom: 3px; }" +
                        " .value { font-weight: normal; font-size: 23px; }" +
                        " /* Stars CSS */" +
                        " .winning-numbers-container { text-align: center; font-family: Roboto, sans-serif; }" +
                        " .winning-numbers-title { margin-top: 10px; font-size: 20px; font-weight: normal; text-align: center; text-transform: capitalize;}" +
                        " .winning-numbers, .row { display: flex; justify-content: center; list-style-type: none; padding: 0; }" +
                        " .star { position: relative; display: flex; justify-content: center; align-items: center; margin: 0 3px; flex: 1; }" +
                        " .star svg { width: 70px; height: 70px; }" +
                        " .number { position: absolute; width: 100%; text-align: center; font-size: 25px; font-weight: bold; color: black; top: " + top + "%; left: 0; transform: translate(0, -50%); }" +
                        " .star:not(:last-child)::after { content: ''; position: absolute; top: 0; bottom: 0; border-left: 2px dotted #444; }" +
                        " /* Winning number CSS */" +
                        " h2.num-title { margin: 10px 0; font-size: 20px; font-weight: normal; text-align: center; text-transform: capitalize;}" +
                        " .row { margin-bottom: 20px; }" +
                        " .box { position: relative; margin: 0 0 0 2px; text-align: center; font-weight:normal; display: flex; flex: 1; flex-flow: column; justify-content: center; align-items: center; min-height: 45px; }" +
                        " .box div:first-child { font-size: 25px; font-weight: bold;}" +
                        " .box div:last-child { font-size: 17px; word-break: break-word; letter-spacing: 1px;}" +
                        " .box:not(:last-child):after { content: ''; position: absolute; top: 0; bottom: 0; border-left: 2px dotted #444; }" +
                        " .row.multiplier .box { font-weight: 500; font-size: 25px; /* Slightly larger font size for multipliers */ }" +
                        " ul.row.multiplier .box:after {  border: none; }" +
                        " /*Divider position*/" +
                        " .box:not(:last-child):after, .star:not(:last-child)::after { right: -2px }" +
                        " ul.row.multiplier {  margin-bottom: 5px;  }" +
                        "</style>" +
                        " </head>" +
                        " <body>" +
                        " <div class=\"ticket\">" +
                        " <div class=\"details\">" +
                        " <div class=\"detail\" id=\"winUpToDetail\">" +
                        " <label for=\"winUpTo\">"+ context.getString(R.string.win_up_to) +":</label>" +
                        " <span class=\"value\" id=\"winUpTo\">");

        // unit stays null for amounts under seven digits, which are printed in full.
        String unit = null;
        // On a reprint the stored amount is read with longValue before it is formatted.
        long amount = fastGameManager.getReprintGame().m_orderId == null ? receivedJson.getLong("maxAmountToWin") : fastGameManager.getReprintGame().maxAmountToWin.longValue();
        String amountString = String.valueOf(amount);

        // Digit count picks the unit: 7 to 9 digits is millions, 10 or more is billions.
        if (amountString.length() >= 7 && amountString.length() < 10) {
            unit = context.getString(R.string.million_unit);
        } else if (amountString.length() >= 10) {
            unit = context.getString(R.string.billion_unit);
        }

        String finalAmountString = amountString;

        if (unit != null) {
            int len = amountString.length();
            // groups counts three-digit groups from the right, and the kept prefix is only the
            // leftmost group, so the value is truncated, not rounded. Example: 2750000 has length
            // 7 and groups 3, keeps 7-6=1 digit and prints 2 plus the million unit; 12345678901
            // has length 11 and groups 4, keeps 2 digits and prints 12 plus the billion unit.
            int groups = (int) Math.ceil((double) len / 3);

            finalAmountString = amountString.substring(0, len - (groups - 1) * 3) + unit;
        }

        TerminalSession.getInstance();
        // The amount is printed after the first user's currency name and a space.
        htmlBuilder.append(TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + finalAmountString);
        htmlBuilder.append("</span>" +
                " </div>" +
                " <div class=\"detail\" id=\"priceDetail\">" +
                " <label for=\"gamePrice\">"+context.getString(R.string.ticket_price)+":</label>" +
                " <span class=\"value\" id=\"gamePrice\">");
        // The reset is needed because neither branch below runs for a short price, so it would
        // otherwise inherit the max amount's unit.
        unit = null;
        // A reprint price comes through intValue.
        amount = fastGameManager.getReprintGame().m_orderId == null ?  receivedJson.getLong("ticketPrice") : fastGameManager.getReprintGame().m_reprintGame.getTicketPrice().intValue();
        amountString = String.valueOf(amount);

        if (amountString.length() >= 7 && amountString.length() < 10) {
            unit = context.getString(R.string.million_unit);
        } else if (amountString.length() >= 10) {
            unit = context.getString(R.string.billion_unit);
        }

        // finalAmountString still holds the max amount at this point, so the else branch must
        // overwrite it when the price needs no unit.
        if (unit != null) {
            int len = amountString.length();
            int groups = (int) Math.ceil((double) len / 3);

            finalAmountString = amountString.substring(0, len - (groups - 1) * 3) + unit;
        } else {
            finalAmountString = amountString;
        }

        TerminalSession.getInstance();
        htmlBuilder.append(TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + finalAmountString)
                .append("</span>" +
                        " </div>" +
                        " </div>" +
                        " </div>" +
                        " <div class=\"winning-numbers-container\">" +
                        " <div class=\"winning-numbers-title\">"+ context.getString(R.string.winning_numbers) + "</div>" +
                        " <ul class=\"winning-numbers\">");

        // lines is the per-line data that all loops below index by position; on a reprint it comes
        // from the stored m_lines.
        JSONArray lines = fastGameManager.getReprintGame().m_orderId == null ?
                receivedJson.getJSONObject("ticket").getJSONArray("lines")
                : fastGameManager.getReprintGame().m_lines;
        // One star per line, showing that line's winningNumber; the SVG icon is the same for every
        // star.
        for (int i = 0; i < lines.length(); i++) {
            htmlBuilder.append(" <li class=\"star\">" +
                    " <svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"21\" height=\"19\" viewBox=\"0 0 21 19\"><defs><clipPath id=\"a\"><rect width=\"21\" height=\"19\" fill=\"none\"/></clipPath><clipPath id=\"c\"><rect width=\"21\" height=\"19\"/></clipPath></defs><g id=\"b\" clip-path=\"url(#c)\"><g clip-path=\"url(#a)\"><path d=\"M14.164,5.664l6.4,1.208a.524.524,0,0,1,.412.348.487.487,0,0,1-.118.511l-4.426,4.545.766,6.145a.5.5,0,0,1-.221.479.557.557,0,0,1-.549.051L10.5,16.362l-5.923,2.59a.557.557,0,0,1-.549-.051.5.5,0,0,1-.221-.479l.766-6.145L.147,7.731A.486.486,0,0,1,.028,7.22a.524.524,0,0,1,.412-.348l6.4-1.208,3.187-5.4a.56.56,0,0,1,.952,0ZM10.5.518l3.31,5.607L20.453,7.38l-4.6,4.72.8,6.382L10.5,15.792l-6.151,2.69.8-6.382L.547,7.38,7.19,6.125Z\" transform=\"translate(0 -0.001)\" fill=\"#231f20\" fill-rule=\"evenodd\"/></g></g></svg>" +
                    " <span class=\"number\">" + lines.getJSONObject(i).getInt("winningNumber") + "</span>" +
                    " </li>");
        }
        htmlBuilder.append(" </ul>" +
                " </div>" +
                " <h2 class=\"num-title\">"+ context.getString(R.string.your_numbers) + "</h2>");
        // The row count is taken from the first line's gameNumbers, so an empty lines array throws
        // JSONException here, and every other line must have at least as many gameNumbers.
        for (int i = 0; i < lines.getJSONObject(0).getJSONArray("gameNumbers").length(); i++) {
            htmlBuilder.append(" <ul class=\"row\">");
            // Row i gathers the i-th gameNumber of every line, so lines become columns: 3 lines of
            // 5 numbers give 5 rows of 3 boxes.
            for (int j = 0; j < lines.length(); j++) {
                JSONArray gameNumbers = lines.getJSONObject(j).getJSONArray("gameNumbers");
                // Numbers below 10 get a leading zero, so 7 prints as 07 while 12 stays 12.
                String number = gameNumbers.getJSONObject(i).getInt("number") < 10 ? "0" + gameNumbers.getJSONObject(i).getInt("number") : "" + gameNumbers.getJSONObject(i).getInt("number");
                String prize = String.valueOf(gameNumbers.getJSONObject(i).getLong("prize"));
                // Reset for each prize so a previous prize's unit is not reused.
                unit = null;

                if (prize.length() >= 7 && prize.length() < 10) {
                    unit = context.getString(R.string.million_unit);
                } else if (prize.length() >= 10) {
                    unit = context.getString(R.string.billion_unit);
                }

                if (unit != null) {
                    int len = prize.length();
                    int groups = (int) Math.ceil((double) len / 3);

                    prize =  prize.substring(0, len - (groups - 1) * 3) + unit;
                }

                htmlBuilder.append(" <li class=\"box\">" +
                        " <div>" + number + "</div>" +
                        " <div>" + prize + "</div>" +
                        " </li>");
            }
            htmlBuilder.append(" </ul>");
        }
        // Closing row of multipliers, one box per line in the same column order, printed as X
        // followed by the integer, e.g. X5.
        htmlBuilder.append(" <ul class=\"row multiplier\">");
        for (int i = 0; i < lines.length(); i++) {
            htmlBuilder.append(" <li class=\"box\">X" + lines.getJSONObject(i).getInt("multiplier") + "</li>");
        }
        htmlBuilder.append(" </ul>" +
                " </body>" +
                " </html>");

        // The id, branch, cashier and dates repeat prepareHeaderData's rules; a change to one must
        // be mirrored in the other for header and body to agree.
        boolean localReprintEnabled = terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled") ? terminalSession.settings.getBoolean("localReprintEnabled") : false;
        String orderId = receivedJson.has("orderId") ? receivedJson.getString("orderId") : receivedJson.getString("id");
        orderId = localReprintEnabled ? terminalSession.pendingCount + "-" + orderId : orderId;
        String branchName = terminalSession.branch.getName();
        String cashierName = TerminalSession.instance.users.getUsers().get(0).getData().getName();
        String date = fastGameManager.getReprintGame().m_barcode == null ? DateFormatter.format(new Date()) : DateFormatter.formatDateString(receivedJson.getString("creationTime"));
        String expiryDate = receivedJson.has("expiryTime") ? receivedJson.getString("expiryTime") : receivedJson.getString("expiryDate");
        expiryDate = DateFormatter.formatDateString(expiryDate);
        String reprintDate = DateFormatter.format(new Date());

        // The barcode follows the same m_barcode test as the header; the reprint flag is passed as
        // false, which leaves reprint marking to the header data.
        return new InstantWinContentData(htmlBuilder.toString(), fastGameManager.getReprintGame().m_barcode == null ? receivedJson.getString("barCode") : fastGameManager.getReprintGame().m_barcode, orderId, branchName, cashierName, date, expiryDate, false, reprintDate);
    }

    /**
     * Builds the symbol-image layout: winning symbols over a background image, then rows of the
     * player's symbols with their prizes. Amount shortening and receipt metadata follow the same
     * rules as prepareInstantWinData.
     */
    public static InstantWinContentData prepareInstantWinDataImage(TerminalSession terminalSession, GSportsInstantWinManager fastGameManager, JSONObject receivedJson, Context context) throws JSONException {
        PreferencesUtils.getString(context, "modelPrinterVersion");
        Build.VERSION.RELEASE.startsWith("9");

        String imageBackgroundURLPath = PreferencesUtils.getString(context, "imageBackgroundURLPath");
        int index = imageBackgroundURLPath.indexOf("FastGames");
        if (index >= 0) {
            imageBackgroundURLPath = imageBackgroundURLPath.substring(index);
        }

        StringBuilder htmlBuilder = new StringBuilder(
                "<html> <head> <style> body { font-family: Arial, sans-serif; } " +
                        ".ticket { width: 380px; padding: 2px 0px 0px 0px; text-align: center; margin: 0 auto; " +
                        "box-sizing: border-box; } .main-header { margin-bottom: 16px; } .main-header .logo { " +
                        "width: 60px; margin-bottom: 8px; } .main-header h1 { font-size: 22px; font-weight: normal; " +
                        "margin: 0; } .info { display: flex; justify-content: space-between; padding-bottom: 5px; " +
                        "border-bottom: 2px dashed #000; width: 95%; margin: 0 auto;} .win-up-to, .ticket-price { " +
                        "text-align: left; } .info p { margin: 0; padding-bottom: 5px; font-size: 15px; } .info span { " +
                        "font-weight: bold; display: block; font-size: 22px; } " +
                        ".winning-symbols, .your-symbols { margin-bottom: 25px; } .winning-symbols h2, .your-symbols h2 { " +
                        "font-size: 22px; margin-bottom: 8px; } .symbols { display: flex; justify-content: center; " +
                        "flex-wrap: wrap; gap: 0; padding-bottom: 25px; } .symbols:last-child {padding-bottom: 0;} " +
                        ".symbols.header { padding: 35px 0 0 0; gap: 0px; background: url(file:///android_asset/" + imageBackgroundURLPath + ") no-repeat top center; " +
                        "background-size: cover; } .symbol {letter-spacing: 1px; text-align: center; width: 65px; margin-bottom: 5px; padding: 0 16px; position: relative;} " +
                        ".symbol:first-child {padding-left: 0;} .symbol:last-child {padding-right: 0;} " +
                        ".your-symbols .symbol:not(:first-child):before {content: ''; border-left: 2px dotted #444; position: absolute; left: 0; top: 14px; height: 60px;} " +
                        ".symbol.header { width: 55px; margin-bottom: 0; padding: 0; } " +
                        ".symbols.header img {width: 45px; height: 45px;} " +
                        ".symbol img { width: 50px; height: 50px; } .symbol span.icon_id { } .symbol span { font-size: 16px; margin-top: 2px; display: block } " +
                        ".footer { } </style> </head> <body>" +
                        "<div class=\"ticket\"><div class=\"info\"><div class=\"win-up-to\"><p>"+context.getString(R.string.win_up_to)+":</p><span>");

        String unit = null;
        // Shortened like in prepareInstantWinData: 15000000 has 8 digits and groups 3, keeps 2
        // digits and prints 15 plus the million unit.
        long amount = fastGameManager.getReprintGame().m_orderId == null ? receivedJson.getLong("maxAmountToWin") : fastGameManager.getReprintGame().maxAmountToWin.longValue();
        String amountString = String.valueOf(amount);

        if (amountString.length() >= 7 && amountString.length() < 10) {
            unit = context.getString(R.string.million_unit);
        } else if (amountString.length() >= 10) {
            unit = context.getString(R.string.billion_unit);
        }

        String finalAmountString = amountString;

        if (unit != null) {
            int len = amountString.length();
            int groups = (int) Math.ceil((double) len / 3);

            finalAmountString = amountString.substring(0, len - (groups - 1) * 3) + unit;
        }

        TerminalSession.getInstance();
        htmlBuilder.append(TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + finalAmountString);
        htmlBuilder.append("</span></div><div class=\"ticket-price\"><p>"+context.getString(R.string.ticket_price)+":</p><span>");

        // Reset so a short price does not inherit the max amount's unit.
        unit = null;
        amount = fastGameManager.getReprintGame().m_orderId == null ?  receivedJson.getLong("ticketPrice") : fastGameManager.getReprintGame().m_reprintGame.getTicketPrice().intValue();
        amountString = String.valueOf(amount);

        if (amountString.length() >= 7 && amountString.length() < 10) {
            unit = context.getString(R.string.million_unit);
        } else if (amountString.length() >= 10) {
            unit = context.getString(R.string.billion_unit);
        }

        if (unit != null) {
            int len = amountString.length();
            int groups = (int) Math.ceil((double) len / 3);

            finalAmountString = amountString.substring(0, len - (groups - 1) * 3) + unit;
        } else {
            finalAmountString = amountString;
        }

        TerminalSession.getInstance();
        htmlBuilder.append(TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + " " + finalAmountString)
                .append("</span></div></div><div class=\"winning-symbols\"><h2>"+context.getString(R.string.winning_symbols)+"</h2><div class=\"symbols header\">");

        JSONArray winningEvents;
        String themeUrl;
        JSONObject ticket = null;

        // ticket is assigned only on a fresh sale; the gameEvents branch below reads it under the
        // same m_orderId test, so it is never null there.
        if (fastGameManager.getReprintGame().m_orderId == null) {
            ticket = receivedJson.getJSONObject("ticket");
            winningEvents = ticket.getJSONArray("winningEvents");
            themeUrl = ticket.getString("themeUrl");
        } else {
            winningEvents = fastGameManager.getReprintGame().m_winningEvents;
            themeUrl = fastGameManager.getReprintGame().m_themeUrl;
        }

        if (themeUrl.startsWith("assets/")) themeUrl = themeUrl.substring(7);
        themeUrl = "file:///android_asset/" + themeUrl + "/";

        // Each winning event becomes a header symbol showing its numeric code and its image file
        // from the theme folder.
        for (int i = 0; i < winningEvents.length(); i++) {
            JSONObject winningEvent = winningEvents.getJSONObject(i);
            htmlBuilder.append("<div class=\"symbol header\"><span class=\"icon_id\">" + winningEvent.getInt("code") + "</span><img src=" + themeUrl + winningEvent.getString("fileName") + " alt=\"Symbol\"></div>");
        }

        htmlBuilder.append(" </div></div><div class=\"your-symbols\"><h2>"+context.getString(R.string.your_symbols)+"</h2>");

        JSONArray gameEvents;

        if (fastGameManager.getReprintGame().m_orderId == null) {
            gameEvents = ticket.getJSONArray("gameEvents");
        } else {
            gameEvents = fastGameManager.getReprintGame().m_gameEvents;
        }

        // gameEvents is an array of rows, each an array of events; every event needs an image with
        // code and fileName plus a prize, which is shortened by the same million and billion rule.
        for (int i = 0; i < gameEvents.length(); i++) {
            JSONArray row = gameEvents.getJSONArray(i);
            htmlBuilder.append("<div class=\"symbols\">");
            for (int j = 0; j < row.length(); j++) {
                JSONObject gameEvent = row.getJSONObject(j);
                JSONObject image = gameEvent.getJSONObject("image");
                String prize = String.valueOf(gameEvent.getLong("prize"));
                unit = null;

                if (prize.length() >= 7 && prize.length() < 10) {
                    unit = context.getString(R.string.million_unit);
                } else if (prize.length() >= 10) {
                    unit = context.getString(R.string.billion_unit);
                }

                if (unit != null) {
                    int len = prize.length();
                    int groups = (int) Math.ceil((double) len / 3);

                    prize =  prize.substring(0, len - (groups - 1) * 3) + unit;
                }

                // Each symbol shows the image code, its picture from the theme folder and the
                // shortened prize beneath it.
                htmlBuilder.append("<div class=\"symbol\"><span class=\"icon_id\">" + image.getInt("code") + "</span><img src=" + themeUrl + image.getString("fileName") + " alt=\"Symbol\"><span>" + prize + "</span></div>");
            }
            htmlBuilder.append("</div>");
        }
        // Closes the your-symbols block and the ticket div opened in the first chunk.
        htmlBuilder.append("</div></div></body></html>");

        boolean localReprintEnabled = terminalSession.settings != null && terminalSession.settings.has("localReprintEnabled") ? terminalSession.settings.getBoolean("localReprintEnabled") : false;
        String orderId = receivedJson.has("orderId") ? receivedJson.getString("orderId") : receivedJson.getString("id");
        orderId = localReprintEnabled ? terminalSession.pendingCount + "-" + orderId : orderId;
        String branchName = terminalSession.branch.getName();
        String cashierName = TerminalSession.instance.users.getUsers().get(0).getData().getName();
        String date = fastGameManager.getReprintGame().m_barcode == null ? DateFormatter.format(new Date()) : DateFormatter.formatDateString(receivedJson.getString("creationTime"));
        String expiryDate = receivedJson.has("expiryTime") ? receivedJson.getString("expiryTime") : receivedJson.getString("expiryDate");
        expiryDate = DateFormatter.formatDateString(expiryDate);
        String reprintDate = DateFormatter.format(new Date());

        return new InstantWinContentData(htmlBuilder.toString(), fastGameManager.getReprintGame().m_barcode == null ? receivedJson.getString("barCode") : fastGameManager.getReprintGame().m_barcode, orderId, branchName, cashierName, date, expiryDate, false, reprintDate);
    }
}
