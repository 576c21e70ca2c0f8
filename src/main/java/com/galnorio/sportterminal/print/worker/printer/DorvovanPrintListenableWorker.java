/*
 * Turns the base print worker's layout commands into text and image jobs queued on a device
 * printer. Text is wrapped to a 24-character width and mapped to font sizes, and two-column lines
 * are padded to that width. Barcodes and HTML are drawn as bitmaps. The receipt builders for bet
 * slips (regular and bet-builder events, with the odds multiplied together), lotto lines and pool
 * games are all built from these few calls. Nothing is printed until writeContentAndClosePrinter
 * starts the print, and its callback completes the worker's future with success or failure data.
 */
package com.galnorio.sportterminal.print.worker.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.LongSparseArray;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.print.PrintHelper;
import com.galnorio.sportterminal.print.worker.base.BasePrintListenableWorker;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.util.CommonUtils;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.Printer;

import app.data.DateFormatter;
import app.data.TerminalSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import html.HtmlContent;
import loader.BitmapLoader;
import render.HtmlBitmapRenderer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Collaborators arrive through the constructor and are handed to the base class through the
 * getters, so nothing is looked up here except the singletons read while printing invoice lines.
 */
public class DorvovanPrintListenableWorker extends BasePrintListenableWorker {

    public static final String TAG = "DorvovanPrintListenableWorker";
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;
    TerminalSession usersManager;

    /**
     * Each append call only queues content on this printer. The queue is printed and flushed in a
     * single startPrint call at the end.
     */
    private Printer printer;


    public DorvovanPrintListenableWorker(Context appContext,
                                      WorkerParameters workerParams,
                                      TerminalSession usersManager,
                                      GSportEventsManager eventsManager,
                                      GSportJackpotManager jackpotManager,
                                      GSportsLottoTraditionnalManager lottoManager,
                                      Printer printer) {
        super(appContext, workerParams);
        this.usersManager = usersManager;
        this.eventsManager = eventsManager;
        this.jackpotManager = jackpotManager;
        this.lottoManager = lottoManager;
        this.printer = printer;
    }

    /**
     * Fits a left and right text onto one 24-character line when possible. For example, "Total"
     * (5) and "12.50" (5) leave 14 spaces, giving one bold left-aligned line at font 25; the size
     * arguments are ignored in that case. A left text over 24 characters is joined to the right
     * with one space and wrapped at sizeRight. Otherwise the two are printed as separate start and
     * end lines.
     */
    private void calculateSpaceAndWriteContent(String left, String right, String sizeLeft, String sizeRight) {
        StringBuilder m = new StringBuilder();
        if (left.length() + right.length() < 24) {
            int spaceSize = 24 - left.length() - right.length();
            for (int i = 0; i < spaceSize; i++)
                m.append(" ");

            printer.appendPrnStr(left + m + right, 25, AlignEnum.LEFT, true);
        } else if (left.length() > 24){
            writeContent(left + " " + right, sizeRight, true, "START");
        }else{
            writeContent(left, sizeLeft, true, "START");
            writeContent(right, sizeRight, true, "END");
        }
    }

    @Override
    public void addDivider(PrintConst.DividerType dividerType) {

        // Both divider styles are 20 characters, printed centred at font 30 and not bold.
        String text = "";
        if (dividerType == PrintConst.DividerType.TYPE_SINGLE_LINE)
            text = "--------------------";
        else
            text = "====================";
        printer.appendPrnStr(text, 30, AlignEnum.CENTER, false);
    }

    @Override
    public void addNewLine() {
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
    public TerminalSession getUsersManager() {
        return usersManager;
    }

    @Override
    public void initializePrinter() {
        // The printer is initialized before the typeface is set. A monospaced asset font keeps the
        // space-padded columns from calculateSpaceAndWriteContent lined up.
        this.printer.initPrinter();
        String ttf = "Courier.ttf";
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), ttf);
        printer.setTypeface(typeface);
    }

    @Override
    public void writeBarcode(String dataToEncode, String align) {
        // A blank line always separates the barcode from the content above, even when no bitmap is
        // produced.
        printer.appendPrnStr("\n", 30, AlignEnum.CENTER, false);
        Bitmap bitmap = PrintHelper.createBitmap(dataToEncode);
        // unknown alignments fall back to the right edge
        AlignEnum alignEnum = AlignEnum.RIGHT;
        switch (align) {
            case "START":
                alignEnum = AlignEnum.LEFT;
                break;
            case "CENTER":
                alignEnum = AlignEnum.CENTER;
                break;
            case "END":
                alignEnum = AlignEnum.RIGHT;
                break;

        }
        // If the helper gives no bitmap, only the blank line is added.
        if (bitmap != null)
            printer.appendImage(bitmap, alignEnum);
    }

    @Override
    public void writeContent(String content, String size, boolean isBold, String align) {

        // Any size string other than the four listed keeps the default of 20, the same as SMALL.
        int fontSize = 20;
        switch (size) {
            case "SMALL":
                fontSize = 20;
                break;
            case "MEDIUM":
                fontSize = 25;
                break;
            case "LARGE":
                fontSize = 35;
                break;
            case "XLARGE":
                fontSize = 45;
                break;
        }
        // unknown alignments fall back to the right edge
        AlignEnum alignEnum = AlignEnum.RIGHT;
        switch (align) {
            case "START":
                alignEnum = AlignEnum.LEFT;
                break;
            case "CENTER":
                alignEnum = AlignEnum.CENTER;
                break;
            case "END":
                alignEnum = AlignEnum.RIGHT;
                break;

        }

        // Every text goes through the same 24-character width that the padding logic in
        // calculateSpaceAndWriteContent assumes.
        String contents = CommonUtils.formatParagraph(content, 24);
        printer.appendPrnStr(contents, fontSize, alignEnum, isBold);
    }

    @Override
    public void writeImage(String filePath, String align) {

        File imgFile = new File(filePath);

        // unknown alignments fall back to the right edge
        AlignEnum alignEnum = AlignEnum.RIGHT;
        switch (align) {
            case "START":
                alignEnum = AlignEnum.LEFT;
                break;
            case "CENTER":
                alignEnum = AlignEnum.CENTER;
                break;
            case "END":
                alignEnum = AlignEnum.RIGHT;
                break;

        }

        // A missing file skips the image silently, but the paper walk below still runs.
        if (imgFile.exists())
            printer.appendImage(BitmapFactory.decodeFile(filePath), alignEnum);

        writePaperWalk(PrintConst.PaperWalk.MEDIUM_STEP);
    }

    @Override
    public void writeBitmapFromHtml(String html) {
        // The page is rendered on the main thread, while this worker thread blocks on the future.
        Context context = getApplicationContext();
        BitmapLoader bitmapLoader = new BitmapLoader();
        // The loader runs as a FutureTask on its own thread, and the renderer is given the same
        // loader to deliver the bitmap through.
        FutureTask<Bitmap> bitmapTask = new FutureTask<>(bitmapLoader);
        new Thread(bitmapTask).start();
        HtmlBitmapRenderer renderer = new HtmlBitmapRenderer(context, new HtmlContent(html), 400, 300, 300, false, null);
        // The page is laid out on the main thread; this one waits at most 15 seconds for it.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(() -> renderer.load(bitmapLoader));
        try {
            // On timeout, interruption or a loader failure, the stack trace is printed and no
            // image is appended, so the receipt continues without it.
            printer.appendImage(bitmapTask.get(15, TimeUnit.SECONDS), AlignEnum.CENTER);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Cleanup is posted to the main thread in every case, including after a timeout, so
            // the renderer is released where it was used.
            mainHandler.post(renderer::cleanup);
        }
    }

    /**
     * Prints every regular event, then every bet-builder event, and returns the product of all
     * their odds. The running product starts at 0.0 and is replaced by the first odds value rather
     * than multiplied. For example, 1.50 then 2.00 gives 3.0, and a bet-builder event at 2.5
     * brings it to 7.5.
     */
    @Override
    public Double writeInvoiceLinesWithBetbuilder(Context context, List<Event> events, List<BetBuilderEventBooked> eventsBb, Map<String, String> oddsUaHash, Map<String, String> oddsOnline) {
        Double odds = 0.0;
        String betName;
        String oddName;
        String oddValue;
        String live;
        String dateEvent;
        String homeTeam;
        String awayTeam;
        // keeps the last known period across events
        Integer period = null;

        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            // Only the first bet type and its first odd are printed for each event, so both lists
            // must be non-empty.
            Bt bt = events.get(i).getBts().get(0);
            Odd odd = bt.getOdds().get(0);
            String gameName = event.getGn();

            // Live scores come from the event itself when present, otherwise from the reprint
            // bet's stored text for this event id, else nothing is shown. Tennis omits the
            // apostrophe after the time that other sports get.
            if (event.getLive() != null) {

                if (event.getSportName().compareTo("Tennis") == 0) {
                    live = "Live " + event.getLive().getTime() + " - " + event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();

                } else {
                    live = "Live " + event.getLive().getTime() + "' - " + event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();
                }
            } else if (GSportEventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())) {
                live = GSportEventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());
                if (event.getSportName().compareTo("Tennis") == 0) {
                    // For reprinted tennis events, characters 0–4 and the one at index 9 are kept,
                    // then a space and everything from index 10. The stored text therefore needs
                    // at least ten characters.
                    live = live.substring(0, 5) + live.substring(9, 10) + " " + live.substring(10);
                }
            } else
                live = "";

            dateEvent = DateFormatter.formatDate(event.getTime());
            homeTeam = event.getHome();
            awayTeam = event.getAway();
            if (event.getPl() != null)
                period = event.getPl();

            // Only French and Chinese displays look up translated names, through string resources
            // named "bt" plus the bet-type id and "od" plus the odd name, with ":line" added when
            // a line exists.
            if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0) {

                String resourcename = "bt" + bt.getId();

                int resourceid = context.getResources().getIdentifier(resourcename, "string", context.getPackageName());
                // A translated bet name gets the line in brackets only when the line is non-empty.
                // If no resource is found, the plain bet-type name is used.
                if (resourceid != 0 && (odd.getLine() == null || odd.getLine().isEmpty()))
                    betName = context.getString(resourceid);
                else if (resourceid != 0 && odd.getLine() != null) {
                    betName = context.getString(resourceid) + " (" + odd.getLine() + ")";
                } else {
                    betName = bt.getName();
                }
                if (odd.getLine() != null && !odd.getLine().isEmpty())
                    resourcename = "od" + odd.getName() + ":" + odd.getLine();
                else
                    resourcename = "od" + odd.getName();
                String[] invalidChars = Consts.INVALID_RESOURCE_CHARS;
                // The first six entries of the invalid-character list are replaced with
                // underscores, so the odd name and line form a valid resource name before lookup.
                for (int j = 0; j < 6; j++)
                    resourcename = resourcename.replace(invalidChars[j], "_");
                resourceid = context.getResources().getIdentifier(resourcename, "string", context.getPackageName());
                if (resourceid != 0)
                    oddName = context.getString(resourceid);
                else
                    oddName = odd.getName();

            } else {
                if (odd.getLine() != null && !odd.getLine().isEmpty()) {
                    betName = bt.getName() + " (" + odd.getLine() + ")";
                } else {
                    betName = bt.getName();
                }
                oddName = odd.getName();
            }
            // A non-null map can override the price per event, keyed by the event id as a string.
            // Events missing from it fall back to the odd's own price.
            if (oddsUaHash == null) {
                oddValue = odd.getPrice();
            } else {
                oddValue = oddsUaHash.get(String.valueOf(event.getId()));
                if (oddValue == null)
                    oddValue = odd.getPrice();
            }
            if (odds == 0) {
                // The price must parse as a number, or parseDouble throws and the slip stops here.
                odds = Double.parseDouble(oddValue);
            } else {
                odds = Double.parseDouble(oddValue) * odds;
            }
            String strLine = gameName + "·" + homeTeam + " VS " + awayTeam;

            writeContent(strLine, "MEDIUM", false, "START");
            // The period line appears only for values below 45. Because the period is carried
            // over, an event without one can reuse the previous event's value.
            if (period != null && period < 45) {
                String periodStr = context.getString(R.string.each_period) + " " + period + " " + context.getString(R.string.minutes);
                writeContent(periodStr, "MEDIUM", true, "START");

            }
            String dateLine = dateEvent + " " + live;

            writeContent(dateLine, "MEDIUM", false, "START");
            String labelLine = betName + ": " + oddName;
            // The bet and odd names go on the left and the price on the right, padded to one line
            // when they fit.
            calculateSpaceAndWriteContent(labelLine, oddValue, "MEDIUM", "MEDIUM");

            // A divider follows each regular event except the last, unless bet-builder events
            // follow and need separating from it.
            if (i < events.size() - 1 || eventsBb.size() > 0)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }

        // Each bet-builder event prints its header, period and date like a regular event, then a
        // tag line, one line per selection and its combined odds right-aligned in bold.
        for (int i = 0; i < eventsBb.size(); i++) {
            BetBuilderEventBooked eventBb = eventsBb.get(i);
            Event event = eventBb.getBookedEvent();
            String eventStr = event.getGn();
            String bbLive;
            ArrayList<Selection> selections = eventBb.getSelections();
            String dateBbEvent = DateFormatter.formatDate(event.getTime());
            String homeBbTeam = event.getHome();
            String awayBbTeam = event.getAway();
            if (event.getLive() != null) {
                if (event.getSportName().compareTo("Tennis") == 0) {
                    bbLive = "Live " + event.getLive().getTime() + " - " + event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();

                } else
                    bbLive = "Live " + event.getLive().getTime() + "' - " + event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();

            } else if (GSportEventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())) {
                bbLive = GSportEventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());
                if (event.getSportName().compareTo("Tennis") == 0) {
                    bbLive = bbLive.substring(0, 5) + bbLive.substring(9, 10) + " " + bbLive.substring(10);
                }
            } else
                bbLive = "";


            String strLine = eventStr + "·" + homeBbTeam + " VS " + awayBbTeam;

            writeContent(strLine, "MEDIUM", false, "START");
            addNewLine();
            // Unlike the first loop, the period here comes only from this event, with no
            // carry-over.
            if (event.getPl() != null && event.getPl() < 45) {
                String periodStr = context.getString(R.string.each_period) + " " + event.getPl() + " " + context.getString(R.string.minutes);
                writeContent(periodStr, "MEDIUM", true, "START");
            }
            String dateLine = dateBbEvent + " " + bbLive;

            writeContent(dateLine, "MEDIUM", false, "START");
            addNewLine();
            writeContent(context.getString(R.string.bet_builder_recipt_tag), "MEDIUM", true, "START");
            for (Selection selection : selections) {
                String betLine;
                if (selection.getOddLine() != null && !selection.getOddLine().isEmpty()) {
                    betLine = selection.getBetTypeName() + " (" + selection.getOddLine() + ")";
                } else {

                    betLine = selection.getBetTypeName();
                }
                betLine = betLine + ": " + selection.getOddKey();
                writeContent(betLine, "MEDIUM", false, "START");

            }
            String bbOddsStr = String.valueOf(eventBb.getCalculatedOdds());
            // The combined odds are converted to text once, so the printed value and the value
            // multiplied into the total are the same string.
            odds = (odds == 0) ? Double.parseDouble(bbOddsStr) : Double.parseDouble(bbOddsStr) * odds;


            writeContent(bbOddsStr, "MEDIUM", true, "END");
            addNewLine();
            // Dividers appear only between bet-builder events, not after the last one.
            if (i < eventsBb.size() - 1)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }

        return odds;
    }

    @Override
    public void writeLottoLines(JSONArray jArr, String betAmount) throws JSONException {
        // Each entry's "n" field holds the game numbers, optionally followed by "&" and a booster
        // part. Lines are numbered from #1.
        for (int i = 0; i < jArr.length(); i++) {
            String gameNum = jArr.getJSONObject(i).getString("n");
            String booster = null;
            if (gameNum.contains("&")) {
                String[] splitted = gameNum.split("&");
                gameNum = splitted[0];
                // The bet amount is prefixed to the booster, and also inserted after its first
                // comma. For example, "A&B,C" with amount "100" gives numbers "A" and booster
                // "100B,100C".
                booster = new StringBuilder(splitted[1]).insert(0, betAmount).toString();
                if (booster.contains(","))
                    booster = new StringBuilder(booster)
                        .insert(booster.indexOf(",") + 1, betAmount)
                        .toString();
            }
            String line = "#" + (i + 1) + " - " + gameNum;
            // With a booster the line becomes two columns; without one it is a plain left-aligned
            // line.
            if (booster != null)
                calculateSpaceAndWriteContent(line,booster,"MEDIUM", "MEDIUM");
            else
                writeContent(line, "MEDIUM", false, "START");
        }
    }


    @Override
    public void writeNameValue(String nameLine, String valueLine, boolean isNameBold, boolean isValueBold, String sizeName, String sizeValue, String type) {
        // The three TOP-BOTTOM types stack the name above the value at one alignment. Any other
        // type string puts them side by side through the padding logic.
        switch (type) {

            case "TOP-BOTTOM-START":
                writeContent(nameLine, sizeName, isNameBold, "START");
                writeContent(valueLine, sizeValue, isValueBold, "START");
                break;
            case "TOP-BOTTOM-END":
                writeContent(nameLine, sizeName, isNameBold, "END");
                writeContent(valueLine, sizeValue, isValueBold, "END");
                break;
            case "TOP-BOTTOM-CENTER":
                addNewLine();
                writeContent(nameLine, sizeName, isNameBold, "CENTER");
                writeContent(valueLine, sizeValue, isValueBold, "CENTER");
                break;
            default:
                calculateSpaceAndWriteContent(nameLine, valueLine, sizeName, sizeValue);
                break;
        }

    }

    @Override
    public void writePaperWalk(PrintConst.PaperWalk step) {
        // SMALL appends an empty string, while MEDIUM and LARGE both append the same single
        // newline.
        switch (step) {
            case SMALL_STEP:
                printer.appendPrnStr("", 30, AlignEnum.CENTER, false);
                break;
            case MEDIUM_STEP:
            case LARGE_STEP:
                printer.appendPrnStr("\n", 30, AlignEnum.CENTER, false);
                break;
        }
    }

    @Override
    public void writePoolLines(Game g, LongSparseArray<Map<String, String>> selectionsByEvent, Map<Long, Set<String>> resultsByEvent, String gameName) {

        String strLine;
        // Events at or beyond the non-started count, which defaults to the number of events, are
        // marked with an "R" before their show order. For example, 10 events with an event count
        // of 8 mark indices 8 and 9.
        int nonStartedEvents = g.getEvents().size();
        if (g.getEventCount() != null) nonStartedEvents = g.getEventCount();

        for (int i = 0; i < g.getEvents().size(); i++) {
            PoolEvent event = g.getEvents().get(i);

            String selecStr = "";
            // Without a game name, the event's chosen selection values are listed. With one, its
            // result set is listed instead. Either way the entries are joined with ", " and no
            // trailing separator, and the event must have an entry in the map read, or the loop
            // fails on null.
            if (gameName == null) {
                Map<String, String> selections = selectionsByEvent.get(event.getEventId());
                int j = 0;
                for (Map.Entry<String, String> entry : selections.entrySet()) {
                    if (j < selections.size() - 1)
                        selecStr = new StringBuilder(selecStr).append(entry.getValue()).append(", ").toString();
                    else
                        selecStr = new StringBuilder(selecStr).append(entry.getValue()).toString();
                    j += 1;
                }
            } else {
                Set<String> eventResults = resultsByEvent.get(event.getEventId());
                int j = 0;
                for (String result : eventResults) {
                    if (j < eventResults.size() - 1)
                        selecStr = new StringBuilder(selecStr).append(result).append(", ").toString();
                    else
                        selecStr = new StringBuilder(selecStr).append(result).toString();
                    j += 1;
                }
            }
            String showOrder = String.valueOf(event.getShowOrder());
            String eventDateStr = DateFormatter.formatDate(event.getEventDate());
            String eventHomeTeamStr = event.getHomeTeamName().trim();
            String eventAwayTeamStr = event.getAwayTeamName().trim();

            if (i >= nonStartedEvents) {
                showOrder = "R".concat(showOrder);
            }

            strLine = showOrder + "·" + eventHomeTeamStr + " VS " + eventAwayTeamStr;
            writeContent(strLine, "MEDIUM", false, "START");
            // The event date goes on the left and the joined selections on the right, split over
            // two lines when the pair exceeds 24 characters.
            calculateSpaceAndWriteContent(eventDateStr, selecStr, "MEDIUM", "MEDIUM");

            // Dividers separate events but do not follow the last one.
            if (i < g.getEvents().size() - 1)
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
        }
    }

    @Override
    public void writeContentAndClosePrinter(CallbackToFutureAdapter.Completer<Object> completer, String exception, int printType) {
        // The callback receives the printer's result code. Only 0 completes the worker with
        // success, carrying the print type back to the caller.
        printer.startPrint(true, ret -> {
            Map<String, Object> outputData;
            int errorType;
            switch (ret) {
                case 0:

                    outputData = new HashMap<>();
                    outputData.put("print_type_output", printType);
                    Data output = new Data(outputData);
                    Data.toByteArrayInternal(output);
                    completer.set(ListenableWorker.Result.success(output));
                    return;
                // Known error codes are grouped into overheat, out of paper or general printer
                // error. Any other non-zero code goes to the default branch.
                case -1008:
                    errorType = PrintConst.OVERHEAT;
                    break;
                case -1005:
                    errorType = PrintConst.NOPAPER;
                    break;
                case -1999:
                case -1009:
                case -1004:
                    errorType = PrintConst.PRINTERR;
                    break;
                default:
                    // any other printer result code
                    errorType = 4001;
                    break;
            }
            // Failure data always carries the mapped error type, the general printer-error
            // constant as its value, and the print type. Observers can therefore tell which job
            // failed and why.
            outputData = new HashMap<>();
            outputData.put("print_error_type", errorType);
            outputData.put("print_error_value", PrintConst.PRINTERR);
            outputData.put("print_type_output", printType);
            Data outputFailure = new Data(outputData);
            Data.toByteArrayInternal(outputFailure);
            completer.set(ListenableWorker.Result.failure(outputFailure));

        });
    }
}
