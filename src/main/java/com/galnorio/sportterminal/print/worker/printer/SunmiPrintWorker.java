/*
 * Turns print requests from the base print worker into calls on the SunmiPrintHelper singleton,
 * covering text, two-column tables, barcodes, image files, dividers and paper feed. Alignment is a
 * setting on that shared helper: each output method that accepts an align type sets it first, and
 * an unrecognised value makes no setAlign call. The ticket-building methods (sports and
 * bet-builder selections, lotto lines, pool lines) are built only from writeContent, addNewLine
 * and addDivider, and right-align values by prefixing spaces sized against a 32-character line.
 * initializePrinter starts the printer and its service, and writeContentAndClosePrinter
 * de-initialises that service.
 */
package com.galnorio.sportterminal.print.worker.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LongSparseArray;

import androidx.work.WorkerParameters;

import app.data.DateFormatter;
import app.data.TerminalSession;

import com.google.zxing.WriterException;
import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.print.PrintHelper;
import com.galnorio.sportterminal.print.utils.SunmiPrintHelper;
import com.galnorio.sportterminal.print.worker.base.BasePrintWorker;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lotto.Lotto5_90Entry;

import org.json.JSONArray;
import org.json.JSONException;

public class SunmiPrintWorker extends BasePrintWorker {


    /**
     * Collaborators injected through the constructor and handed back by the getters; the
     * ticket-building methods below read the session and reprint data through the getInstance()
     * singletons, not through these fields.
     */
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;

    public SunmiPrintWorker(Context context, WorkerParameters workerParams,
                            TerminalSession mgr, GSportEventsManager egr , GSportJackpotManager jckpMgr ,
                            GSportsLottoTraditionnalManager lottoMgr) {
        super(context, workerParams);

        usersManager = mgr;
        eventsManager = egr;
        jackpotManager = jckpMgr;
        lottoManager = lottoMgr;
    }

    @Override
    public void initializePrinter() {
        // The printer is initialised before the printer service is bound to the application
        // context, and both go through the same helper singleton that every write method uses.
        SunmiPrintHelper.getInstance().initPrinter();
        SunmiPrintHelper.getInstance().initSunmiPrinterService(getApplicationContext());
    }


    @Override
    public GSportEventsManager getEventsManager() {
        return eventsManager;
    }

    @Override
    public GSportJackpotManager getJackpotManager() {
        return jackpotManager;
    }

    @Override
    public GSportsLottoTraditionnalManager getLottoManager() {
        return lottoManager;
    }

    @Override
    public GSportsInstantWinManager getInstantWinManager(){ return null;}

    @Override
    public TerminalSession getUsersManager() {
        return usersManager;
    }

    @Override
    public GSportsLotto5_90Manager getLotto5_90Manager(){ return null; };


    @Override
    public void addNewLine() {
        SunmiPrintHelper.getInstance().printLine(1);
    }

    @Override
    public void addDivider(PrintConst.DividerType i) {
        // Only TYPE_SINGLE_LINE gives printDivider(1); every other divider type falls through to
        // printDivider(2).
        if (i== PrintConst.DividerType.TYPE_SINGLE_LINE)
            SunmiPrintHelper.getInstance().printDivider(1);
        else
            SunmiPrintHelper.getInstance().printDivider(2);
    }


    @Override
    public void writeBarcode(String text, String alignType) {
        // END, START and CENTER map to the same alignment codes that writeContent uses; any other
        // value makes no setAlign call here.
        switch (alignType) {
            case "END":
                SunmiPrintHelper.getInstance().setAlign(2);
                break;
            case "START":
                SunmiPrintHelper.getInstance().setAlign(0);
                break;
            case "CENTER":
                SunmiPrintHelper.getInstance().setAlign(1);
                break;
            default:
                break;
        }

        // If PrintHelper.createBarcode throws a WriterException the stack trace is logged and
        // nothing is printed, although the alignment set above stays on the helper.
        try {
            Bitmap bitmap = PrintHelper.createBarcode(text);
            SunmiPrintHelper.getInstance().printBitmap(bitmap,0);
        } catch (WriterException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void writeBitmapFromHtml(String html) {
    }

    @Override
    public void writeContent(String text, String fontType, boolean isBold, String alignType) {

        switch (alignType) {
            case "CENTER":
                SunmiPrintHelper.getInstance().setAlign(1);// setAlign參數  0居左，1居中，2居右
                break;
            case "END":
                SunmiPrintHelper.getInstance().setAlign(2);
                break;
            case "START":
                SunmiPrintHelper.getInstance().setAlign(0);
                break;
            default:
                break;
        }


        // Font names map to text sizes 22, 24, 26 and 28 for SMALL, MEDIUM, LARGE and XLARGE; any
        // other font type prints nothing at all.
        switch (fontType) {
            case "SMALL":
                SunmiPrintHelper.getInstance().printText(text, 22, isBold,
                        false, null);
                break;
            case "MEDIUM":
                SunmiPrintHelper.getInstance().printText(text, 24, isBold,
                        false, null);
                break;
            case "LARGE":
                SunmiPrintHelper.getInstance().printText(text, 26, isBold,
                        false, null);
                break;
            case "XLARGE":
                SunmiPrintHelper.getInstance().printText(text, 28, isBold,
                        false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void writeContentAndClosePrinter() {
        // Closing only de-initialises the printer service that initializePrinter bound.
        SunmiPrintHelper.getInstance().deInitSunmiPrinterService(getApplicationContext());
    }

    @Override
    public void writeImage(String url , String alignType) {
        switch (alignType) {
            case "END":
                SunmiPrintHelper.getInstance().setAlign(2);
                break;
            case "START":
                SunmiPrintHelper.getInstance().setAlign(0);
                break;
            case "CENTER":
                SunmiPrintHelper.getInstance().setAlign(1);
                break;
            default:
                break;
        }

        // The url is read as a local file path; BitmapFactory.decodeFile returns null when the
        // file cannot be decoded.
        final Bitmap bm = BitmapFactory.decodeFile(url);
        SunmiPrintHelper.getInstance().printBitmap(bm, 0);
    }


    @Override
    public void writePaperWalk(PrintConst.PaperWalk pw) {

        // Paper feed is done by printing blank lines: one, two or three for the small, medium and
        // large steps.
        switch (pw) {
            case SMALL_STEP:
                SunmiPrintHelper.getInstance().printLine(1);
                break;
            case MEDIUM_STEP:
                SunmiPrintHelper.getInstance().printLine(2);
                break;
            case LARGE_STEP:
                SunmiPrintHelper.getInstance().printLine(3);
                break;
            default:
                break;
        }
    }

    /**
     * Returns how many spaces fit between the two strings on a 32-character line, for example a
     * 9-character left text and a 4-character right text give 32 - 13 = 19; the result goes
     * negative when the texts together exceed 32 characters.
     */
    public int calculateSpaceLength(String whatsOnLeftSide, String whatsOnRightSide)
    {
        int captionLength = whatsOnLeftSide.length();
        int valueLength = whatsOnRightSide.length();
        int result = 32;

        result -= captionLength + valueLength;

        return result;
    }

    @Override
    public void writeNameValue(String left, String right , boolean isBold , boolean isReverse,
                               String fontType, String alignType, String textSize) {

        // Bold is cleared, then left and right are printed as a two-column table with widths 6 and
        // 8 and alignments 0 and 2.
        SunmiPrintHelper.getInstance().setBold(false);
        String[] textArray = {left,right};
        int[] widthArray = {6,8};
        int[] alignArray = {0,2};

        SunmiPrintHelper.getInstance().printTable(textArray, widthArray, alignArray);
    }

    /**
     * Prints one block per plain selection and then one block per bet-builder event, and returns
     * the product of every printed price, so prices 2.50 and 1.80 return 4.5; with both lists
     * empty it returns 0.
     */
    @Override
    public Double writeInvoiceLinesWithBetbuilder(
            Context con, List<Event> selEvents,
            List<BetBuilderEventBooked> selBBEvents,
            Map<String, String> specialOutrightEvents,
            Map<String, String> matchingWithExtraOdds) {
        Double overalOdd = 0d;

        for (int i = 0; i < selEvents.size(); i++)
        {
            Event e = selEvents.get(i);

            // Each plain selection prints only the first bet type of the event and the first odd
            // of that bet type.
            Bt b = e.getBts().get(0);

            Odd o = b.getOdds().get(0);

            String teams = e.getGn();

            // With live data the line reads like "Live 67' - 1-0"; tennis drops the apostrophe
            // after the time.
            String live = "";
            if (e.getLive() != null) {
                if (e.getSportName().compareTo("Tennis") == 0)
                    live = "Live "
                            + e.getLive().getTime() + " - "
                            + e.getLive().getHomeScore() + "-"
                            + e.getLive().getAwayScore();
                else
                    live = "Live "
                            + e.getLive().getTime() + "' - "
                            + e.getLive().getHomeScore() + "-"
                            + e.getLive().getAwayScore();
            }
            else
            if (GSportEventsManager.getInstance()
                    .getReprintBet().m_liveInfos.containsKey(e.getId())) {
                // Without live data on the event, live text stored on the reprint bet for this
                // event id is used instead.
                live = GSportEventsManager.getInstance().getReprintBet().
                        m_liveInfos.get(e.getId());
                // Stored tennis live info is reshaped before printing
                if (e.getSportName().compareTo("Tennis") == 0) {
                    // Keeps characters 0 to 4, then the character at index 9, a space, and
                    // everything from index 10 on, so indices 5 to 8 are dropped.
                    live = live.substring(0, 5) + live.substring(9, 10) + " " +
                            live.substring(10);
                }
            }

            String date = DateFormatter.format(e.getTime());

            String s1 = e.getHome(), s2 = e.getAway();

            Integer pd = null;

            if(e.getPl()!=null)
                pd = e.getPl();

            String bm = "" , matchWinner = "";

            // Only for these two display languages are labels looked up in string resources; any
            // other language prints the raw bet type and odd names.
            boolean isDefaultLang = TerminalSession.getInstance().displayLanguage.compareTo("français") == 0
                    || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0;

            if (isDefaultLang)
            {
                String tst = "bt" + b.getId();
                Integer resID = con.getResources().
                        getIdentifier(tst, "string", con.getPackageName());

                // A resource named "bt" plus the bet type id gives the label, with the odd's line
                // appended in parentheses when the line is non-empty; without such a resource the
                // bet type name is used.
                if (resID != 0 && (o.getLine() == null || o.getLine().isEmpty()))
                    bm = con.getString(resID);
                else
                if (resID != 0 && o.getLine() != null)
                    bm = con.getString(resID) + " (" + o.getLine() + ")";
                else bm = b.getName();

                // The odd resource name is "od" plus the odd name, plus ":" and the line when a
                // line is present.
                if (o.getLine() == null || o.getLine().isEmpty()) {
                    tst = "od" + o.getName();
                } else {
                    tst = "od" + o.getName() + ":" + o.getLine();
                }


                // Characters not allowed in resource names become underscores
                for (int ci=0;ci<6;ci++)
                    tst = tst.replace(Consts.INVALID_RESOURCE_CHARS[ci], "_");

                resID = con.getResources().
                        getIdentifier(tst, "string", con.getPackageName());

                // Falls back to the odd's own name when no resource with the built name exists.
                matchWinner = (resID != 0) ? con.getString(resID) : o.getName();

            }
            else {
                if (o.getLine() != null && !o.getLine().isEmpty()) {
                    bm = b.getName() + " (" + o.getLine() + ")";
                } else {
                    bm = b.getName();
                }


                matchWinner = o.getName();
            }

            String price;

            // A price found in specialOutrightEvents under the event id as a string overrides the
            // odd's price; a missing map or key keeps the odd's price.
            if(specialOutrightEvents == null)
                price = o.getPrice();
            else{
                price = specialOutrightEvents.get(String.valueOf(e.getId()));
                if(price == null)
                    price = o.getPrice();
            }

            // A zero running total means this is the first price, which starts the product instead
            // of multiplying into it.
            if (overalOdd == 0)
            {
                overalOdd = Double.parseDouble(price);
            }
            else
            {
                overalOdd = overalOdd * Double.parseDouble(price);
            }

            writeContent(teams + "  ",
                    "MEDIUM", true, "START" );

            writeContent(s1 + " VS " + s2, "MEDIUM", false, "START" );

            addNewLine();
            // The each_period and minutes line is printed only when the event has a getPl() value
            // below 45.
            if(pd != null && pd < 45)
                writeContent(con.getString(R.string.each_period) + " " + pd + " " + con.getString(R.string.minutes),
                        "MEDIUM", true, "START" );

            writeContent(date + " " + live , "MEDIUM", false , "START" );
            addNewLine();
            writeContent(bm + ": " + matchWinner, "MEDIUM", false , "START" );

            // The price is printed on its own line, prefixed with spaces sized as if it shared a
            // 32-character line with the bet label.
            String space = PrintHelper.getSpacePerLength(
                    calculateSpaceLength(bm + ": " + matchWinner , price));

            writeContent(space + price,
                    "MEDIUM", true, "START");

            addNewLine();

            // A divider separates entries; after the last plain selection one is added only when
            // bet-builder events follow.
            if(i < selEvents.size() - 1 || selBBEvents.size() > 0)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }


        // Each bet-builder event prints its header like a plain selection, then every booked
        // selection, then its combined odds once.
        for(int i = 0 ; i < selBBEvents.size() ; i++){
            BetBuilderEventBooked bbeb = selBBEvents.get(i);
            Event e = bbeb.getBookedEvent();
            ArrayList<Selection> selections = bbeb.getSelections();


            String teams = e.getGn();

            String date = DateFormatter.format(e.getTime());

            String s1 = e.getHome(), s2 = e.getAway();
            String live = "";

            if (e.getLive() != null) {
                if (e.getSportName().compareTo("Tennis") == 0)
                    live = "Live "
                            + e.getLive().getTime() + " - "
                            + e.getLive().getHomeScore() + "-"
                            + e.getLive().getAwayScore();
                else
                    live = "Live "
                            + e.getLive().getTime() + "' - "
                            + e.getLive().getHomeScore() + "-"
                            + e.getLive().getAwayScore();
            } else
            if (GSportEventsManager.getInstance()
                    .getReprintBet().m_liveInfos.containsKey(e.getId())) {
                live = GSportEventsManager.getInstance().getReprintBet().
                        m_liveInfos.get(e.getId());
                if (e.getSportName().compareTo("Tennis") == 0) {
                    live = live.substring(0, 5) + live.substring(9, 10) + " " +
                            live.substring(10);
                }
            }


            writeContent(teams, "MEDIUM", true, "START" );
            writeContent(s1 + " VS " + s2, "MEDIUM", false, "START" );

            addNewLine();
            if(e.getPl() != null && e.getPl() < 45)
                writeContent(con.getString(R.string.each_period) + " " + e.getPl() + " " + con.getString(R.string.minutes),
                        "MEDIUM", true, "START" );

            writeContent(date + " " + live , "MEDIUM", false , "START" );
            addNewLine();
            writeContent(con.getString(R.string.bet_builder_recipt_tag), "MEDIUM", true , "START" );


            // The bet-builder's calculated odds are multiplied into the same running total as the
            // plain prices.
            String overAll = String.valueOf(bbeb.getCalculatedOdds());

            if (overalOdd == 0)
                overalOdd = Double.parseDouble(overAll) ;
            else
                overalOdd = overalOdd * Double.parseDouble(overAll);


            int longestLength =0;
            for (Selection selection: selections) {

                // A selection label gets its odd line in parentheses only when that line is
                // non-empty.
                String bmName = selection.getOddLine() != null && !selection.getOddLine().isEmpty() ? selection.getBetTypeName() + " (" + selection.getOddLine() + ")" : selection.getBetTypeName();

                String betStr = bmName + ": " +  selection.getOddKey();
                writeContent(betStr, "MEDIUM", false , "START" );

                // The space count kept is the largest over all selections, so it comes from the
                // shortest selection line; with no selections it stays 0.
                int fitCount = calculateSpaceLength(betStr, overAll);
                if(fitCount > longestLength)
                    longestLength  = fitCount;
            }

            // The combined odds are printed once after all selections, padded by that space count.
            String space = PrintHelper.getSpacePerLength(longestLength);
            writeContent(space + overAll,
                    "MEDIUM", true, "START");

            addNewLine();
            // No divider follows the last bet-builder event.
            if(i < selBBEvents.size() - 1)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }

        return overalOdd;
    }


    @Override
    public void writeLottoLines(JSONArray lottoLines, String newline_pad) throws JSONException {

        // Each entry's "n" value is read; a missing key makes getString throw the JSONException
        // this method declares.
        for (int i = 0; i < lottoLines.length(); i++)
        {
            StringBuilder builder = null;
            String title = lottoLines.getJSONObject(i).getString("n");

            // A title holding "&" is split: the part before the first "&" stays the title and the
            // part after it becomes the value, for example "Pick&1,2" gives title "Pick" and value
            // "1,2".
            if (title.contains("&"))
            {
                String[] splitted = title.split("&");
                title = splitted[0];
                builder = new StringBuilder(splitted[1]);
                // newline_pad is inserted before the value and again after its first comma only,
                // so later commas get no padding.
                builder.insert(0, newline_pad);
                if (builder.toString().contains(","))
                {
                    int idx = builder.indexOf(",");
                    builder.insert(idx + 1, newline_pad);
                }
            }

            // Titles are numbered from 1 in array order, as in "#1 - Pick".
            title = "#"+(i+1) + " - " + title;
            writeContent(title, "MEDIUM", false, "START" );

            if (builder != null){
                String value = builder.toString();

                // The value, when present, goes on its own line with spaces sized against the
                // numbered title.
                String space = PrintHelper.getSpacePerLength(
                        calculateSpaceLength(title, value));

                writeContent(space + value,
                        "MEDIUM", false, "START");

            }

            addNewLine();
        }
    }


    @Override
    public void writePoolLines(Game game,
                               LongSparseArray<Map<String, String>> allSelectedItems,
                               Map<Long, Set<String>> options, String absent) {

        String homeTeamName;
        String awayTeamName;

        // The regular event count defaults to the number of events and is replaced by
        // game.getEventCount() when that is set.
        int eventCount = game.getEvents().size();

        if (game.getEventCount() != null)
            eventCount = game.getEventCount().intValue();
        for (int i = 0; i < game.getEvents().size(); i++)
        {
            PoolEvent pe = game.getEvents().get(i);

            String selection ="";
            // A null absent takes the chosen values from allSelectedItems keyed by event id;
            // otherwise the option set for the event id comes from options.
            if (absent == null)
            {
                Map<String, String> items =
                        allSelectedItems.get(pe.getEventId().longValue());

                int a = 0;
                Set<Map.Entry<String,String>> s = items.entrySet();

                for (Map.Entry<String,String> ss : s)
                {
                    a++;
                    String v = ss.getValue();
                    // Values are joined with ", " and the last one gets no separator, so entries A
                    // and B print as "A, B".
                    if( a < items.size()) {
                        selection = new StringBuilder(selection)
                                .append(v)
                                .append(", ").toString();
                    }else{
                        selection = new StringBuilder(selection)
                                .append(v).toString();

                    }
                }
            }
            else
            {
                Set<String> opts = options.get(pe.getEventId());

                int a = 0;


                // Same joining as above, over the option strings in the set's iteration order.
                for (String s : opts)
                {
                    a++;

                    if( a < opts.size()) {
                        selection = new StringBuilder(selection)
                                .append(s)
                                .append(", ").toString();
                    }else{
                        selection = new StringBuilder(selection)
                                .append(s).toString();

                    }
                }
            }

            // The printed rank is the event's show order, not its index in the list.
            String rank = String.valueOf(pe.getShowOrder());

            String date = DateFormatter.format(pe.getEventDate());

            homeTeamName = pe.getHomeTeamName().trim();
            awayTeamName = pe.getAwayTeamName().trim();

            // Events beyond the game's event count are reserves
            if (i >= eventCount)
                rank = "R" + rank;

            writeContent(rank + "  ", "MEDIUM", true , "START" );

            writeContent(homeTeamName + " VS " + awayTeamName, "MEDIUM", false , "START" );

            addNewLine();

            // The selection text is printed on its own line after the date, padded as if both
            // shared a 32-character line.
            String space = PrintHelper.getSpacePerLength(
                    calculateSpaceLength(date, selection));

            writeContent(date,
                    "MEDIUM", false , "START" );

            writeContent(space + selection,
                    "MEDIUM", false , "START" );

            addNewLine();

            // Dividers go between events only, never after the last one.
            if(i < game.getEvents().size() - 1)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }
    }

    @Override
    public void writeLotto5_90Lines(Context con , RealmList<Lotto5_90Entry> lotto) {

    }
}
