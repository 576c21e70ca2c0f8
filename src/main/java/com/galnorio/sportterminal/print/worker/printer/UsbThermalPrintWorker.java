/*
 * Formats betting and lottery receipts for a thermal printer by turning each section into font,
 * bold, alignment and tabulation calls on one shared ThermalPrinterController. The low-level
 * writers set printer state and print: writeContent and its variants, addDivider, writeImage,
 * writeBarcode, writeBitmapFromHtml and writePaperWalk. The section writers for lotto, pool, lotto
 * 5/90 and sports selections build strings, pick tab offsets from string lengths and call those
 * low-level writers. Font and alignment settings persist on the controller between calls.
 * initializePrinter must run before any write when no controller was injected, and
 * writeContentAndClosePrinter closes the controller at the end.
 */
package com.galnorio.sportterminal.print.worker.printer;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LongSparseArray;

import androidx.work.WorkerParameters;
import androidx.work.PreferencesUtils;

import util.MessageBuilder;

import printer.ThermalPrinterController;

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
import com.galnorio.sportterminal.print.worker.base.BasePrintWorker;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.telpo.tps550.api.TelpoException;

import app.data.DateFormatter;
import app.data.TerminalSession;

import io.realm.RealmList;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lotto.Lotto5_90Entry;

import org.json.JSONArray;
import org.json.JSONException;

import loader.BitmapLoader;

import html.HtmlContent;

import render.HtmlBitmapRenderer;

/**
 * Holds the printer controller and the managers handed in by the constructor. usersManager also
 * supplies the currency name for lotto 5/90 stakes; the other managers are only handed out by the
 * getters at the end.
 */
public class UsbThermalPrintWorker extends BasePrintWorker {

    /**
     * Guards only the lazy creation of mUsbThermalPrinter in initializePrinter. init, the gray
     * level and every print call run outside this lock.
     */
    private final Object mLockObj = new Object();
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;

    GSportsInstantWinManager instantWinManager;
    GSportsLotto5_90Manager lotto5_90Manager;

    /**
     * May be null when injected. Every write method uses it without a check, so in that case
     * initializePrinter has to run first.
     */
    ThermalPrinterController mUsbThermalPrinter;

    /**
     * Stores the injected managers and controller as given. Passing null as usbThermalPrinter
     * leaves creation to initializePrinter.
     */
    public UsbThermalPrintWorker(Context context, WorkerParameters params, TerminalSession usersManager, GSportEventsManager eventsManager, GSportJackpotManager jackpotManager, GSportsLottoTraditionnalManager lottoManager, GSportsInstantWinManager instantWinManager, GSportsLotto5_90Manager lotto5_90Manager, ThermalPrinterController usbThermalPrinter) {
        super(context, params);
        this.usersManager = usersManager;
        this.eventsManager = eventsManager;
        this.jackpotManager = jackpotManager;
        this.lottoManager = lottoManager;
        this.instantWinManager = instantWinManager;
        this.lotto5_90Manager = lotto5_90Manager;
        this.mUsbThermalPrinter = usbThermalPrinter;
    }

    /**
     * Creates the controller if needed, initializes it and applies a gray level from preferences.
     * Failures fall back to gray level 7 and are reported rather than thrown, so the caller
     * carries on even when init fails.
     */
    @Override
    public void initializePrinter() {
        try {
            synchronized (mLockObj) {
                if (mUsbThermalPrinter == null) {
                    mUsbThermalPrinter = new ThermalPrinterController(getApplicationContext());
                }
            }
            mUsbThermalPrinter.init();
            // The stored gray level is accepted only from 2 to 19. Anything else, including 0, 1
            // or 20, becomes 7. Example: a stored 12 is applied as 12, while a stored 25 becomes
            // 7.
            int gray_level = PreferencesUtils.getInt(getApplicationContext(), "telpo_gray_level");
            if (gray_level <= 1 || gray_level >= 20) {
                gray_level = 7;
            }
            mUsbThermalPrinter.setGrayLevel(gray_level);
        } catch (TelpoException e) {
            // After a printer error from init or setGrayLevel, the level is set to 7 once more. If
            // that also fails, the cause of the second exception goes to MessageBuilder.report.
            e.printStackTrace();

            try {
                mUsbThermalPrinter.setGrayLevel(7);
            } catch (TelpoException e1) {
                final Throwable cause = e1.getCause();
                MessageBuilder.report(cause);
            }
        } catch (Exception e) {
            // Any other exception, such as one from reading the preference, also ends with level
            // 7. The null check matters here because creating the controller may itself have been
            // what threw.
            try {
                if (mUsbThermalPrinter != null) mUsbThermalPrinter.setGrayLevel(7);
            } catch (TelpoException e2) {
                final Throwable cause = e2.getCause();
                MessageBuilder.report(cause);
            }

        }
    }

    @Override
    public void writeContentAndClosePrinter() {
        // Only closes the controller when one exists. It issues no printString of its own.
        if (mUsbThermalPrinter != null) mUsbThermalPrinter.close();
    }

    @Override
    public void addNewLine() {
        // endLine and printString are separate controller calls. The section writers end rows with
        // this method but call printString only at chosen points.
        mUsbThermalPrinter.endLine();
    }

    /**
     * The four-argument writeContent, addDivider and writeNameValue call this after writing. The
     * five-argument and not-trimmed writers never do.
     */
    public void printString() {
        mUsbThermalPrinter.printString();
    }

    @Override
    public void addDivider(PrintConst.DividerType type) throws TelpoException {
        // Any type other than TYPE_SINGLE_LINE, including null, prints the row of '=' characters.
        // Both rows are 29 characters long.
        String splitter;
        if (type == PrintConst.DividerType.TYPE_SINGLE_LINE)
            splitter = "-----------------------------";
        else
            splitter = "=============================";

        mUsbThermalPrinter.setFontWidth(2);
        mUsbThermalPrinter.setFontSize(22);
        // Tabulation -1 sends the text through printText, and the MEDIUM case sets width 2 and
        // size 22 again. The divider is then ended and flushed before the method returns.
        writeContent(splitter, "MEDIUM", false, "CENTER", -1);
        addNewLine();
        printString();
    }

    @Override
    public void writeImage(String imagePath, String alignment) {
        File file = new File(imagePath);
        // Only "START" and "CENTER" are matched. Every other value, including "END" or a
        // misspelling, maps to the same alignment value 2 that writeContent uses for "END". A null
        // alignment throws before anything prints.
        if (alignment.equals("START")) {
            mUsbThermalPrinter.setAlignment(0);
        }else if (alignment.equals("CENTER")) {
            mUsbThermalPrinter.setAlignment(1);
        }else{
            mUsbThermalPrinter.setAlignment(2);
        }
        // A missing file prints no image, but the paper is still fed one small step below.
        if (file.exists()) {
            mUsbThermalPrinter.printBitmap(BitmapFactory.decodeFile(imagePath), false);
        }
        writePaperWalk(PrintConst.PaperWalk.SMALL_STEP);
    }


    @Override
    public void writeBarcode(String value, String stubConfig) {
        // The barcode bitmap comes from PrintHelper.createBitmap. When that returns null, nothing
        // is printed and no error is raised.
        Bitmap barcode = PrintHelper.createBitmap(value);
        if (barcode != null) {
            mUsbThermalPrinter.printBitmap(barcode, true);
        }
    }

    /**
     * Renders HTML into a bitmap by posting the renderer's load to the main thread and waiting on
     * a background FutureTask for up to 15 seconds. The caller must not be on the main looper's
     * thread: while that thread blocks in get, the posted load cannot start until get returns.
     */
    @Override
    public void writeBitmapFromHtml(String data) {
        Context context = getApplicationContext();
        HtmlContent content = new HtmlContent(data);
        Bitmap bitmap;

        int wDP = 400;
        int hDP = 300;
        boolean hideShadows = false;
        String renderViewClass = null;

        // A new single-thread executor is made on every call and shut down in the finally block,
        // so no thread outlives the call except one that ignores interruption.
        ExecutorService bitmapExecutor = Executors.newFixedThreadPool(1);

        BitmapLoader bitmapLoader = new BitmapLoader();

        // FutureTask takes BitmapLoader as its Callable, so bitmapTask.get yields whatever bitmap
        // the loader's call returns. The executor exists only to run that call off the current
        // thread.
        FutureTask<Bitmap> bitmapTask = new FutureTask<Bitmap>(bitmapLoader);
        bitmapExecutor.execute(bitmapTask);

        // handlerTODO is bound to the main looper, so both posted actions run on the application's
        // main thread in the order they were posted.
        Handler handlerTODO = new Handler(context.getMainLooper());

        HtmlBitmapRenderer renderer = new HtmlBitmapRenderer(context, content, wDP, hDP, 300, hideShadows, renderViewClass);

        handlerTODO.post(() -> renderer.load(bitmapLoader));

        try {
            // A timeout, an interruption or a failed loader all report the exception and leave
            // bitmap null.
            bitmap = bitmapTask.get(15, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            ((List) content.a).toString();
            MessageBuilder.report(e);

            bitmap = null;
        } finally {
            // cleanup is posted on every path. Because it goes through the same Handler as load,
            // it runs after load on the main thread. shutdownNow interrupts the loader thread if
            // it is still waiting.
            handlerTODO.post(renderer::cleanup);
            bitmapExecutor.shutdownNow();
        }

        mUsbThermalPrinter.printBitmap(bitmap,false);
    }

    /**
     * Four-argument form: sets font and alignment, prints the text and flushes it with
     * printString, without trimming. Unknown size or alignment names leave the previous settings
     * in place. A null name throws from the string switch.
     */
    @Override
    public void writeContent(String contentData, String fontSize, boolean isBold, String alignment) {
        switch (fontSize) {
            // SMALL uses size 17 here but 18 in the five-argument form, and only MEDIUM here adds
            // enlargeFontSize(1, 1). The same size name can therefore print differently depending
            // on the overload used.
            case "SMALL":
                mUsbThermalPrinter.setFontWidth(1);
                mUsbThermalPrinter.setFontSize(17);
                break;
            case "MEDIUM":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.enlargeFontSize(1, 1);
                mUsbThermalPrinter.setFontSize(22);
                break;
            case "LARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(44);
                break;
            case "XLARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(58);
                break;
        }
        mUsbThermalPrinter.setBold(isBold);

        switch (alignment) {
            case "START":
                mUsbThermalPrinter.setAlignment(0);
                break;
            case "CENTER":
                mUsbThermalPrinter.setAlignment(1);
                break;
            case "END":
                mUsbThermalPrinter.setAlignment(2);
                break;
        }
        mUsbThermalPrinter.printText(contentData);
        printString();
    }

    /**
     * Five-argument form used by the section writers. Text without a newline is trimmed, and font
     * and alignment are set as in the other overload. Tabulation -1 prints through printText,
     * while any other value goes to printTextAt. It never flushes, so callers place a label at 0
     * and further text at larger tabulations before ending the row.
     */
    public void writeContent(String contentData, String fontSize, boolean isBold, String alignment, int tabulation) throws TelpoException {

        boolean  trimContent = true;
        // trimContent is always true, so trimming depends only on the newline test. " #1 " becomes
        // "#1", but text containing "\n" keeps all its spaces.
        if (trimContent && !contentData.contains("\n")){
            contentData = contentData.trim();
        }

        // Any other size name keeps the width and size set by the previous call, and the same
        // holds for alignment below.
        switch (fontSize) {
            case "SMALL":
                mUsbThermalPrinter.setFontWidth(1);
                mUsbThermalPrinter.setFontSize(18);
                break;
            case "MEDIUM":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(22);
                break;
            case "LARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(44);
                break;
            case "XLARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(58);
                break;
        }
        mUsbThermalPrinter.setBold(isBold);

        switch (alignment) {
            case "START":
                mUsbThermalPrinter.setAlignment(0);
                break;
            case "CENTER":
                mUsbThermalPrinter.setAlignment(1);
                break;
            case "END":
                mUsbThermalPrinter.setAlignment(2);
                break;
        }
        // -1 is the only value routed to printText. 0 is a real tabulation and goes through
        // printTextAt, just like 24 or 312.
        if (tabulation == -1) {
            mUsbThermalPrinter.printText(contentData);
        } else {
            mUsbThermalPrinter.printTextAt(tabulation, contentData);
        }
    }

    /**
     * Works like the five-argument writeContent without the trim, so leading spaces survive.
     * writePoolLines relies on this to place line numbers after a run of padding spaces.
     */
    public void writeContentNotTrimmed(String contentData, String fontSize, boolean isBold, String alignment, int tabulation) throws TelpoException {

        switch (fontSize) {
            case "SMALL":
                mUsbThermalPrinter.setFontWidth(1);
                mUsbThermalPrinter.setFontSize(18);
                break;
            case "MEDIUM":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(22);
                break;
            case "LARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(44);
                break;
            case "XLARGE":
                mUsbThermalPrinter.setFontWidth(2);
                mUsbThermalPrinter.setFontSize(58);
                break;
        }
        mUsbThermalPrinter.setBold(isBold);

        switch (alignment) {
            case "START":
                mUsbThermalPrinter.setAlignment(0);
                break;
            case "CENTER":
                mUsbThermalPrinter.setAlignment(1);
                break;
            case "END":
                mUsbThermalPrinter.setAlignment(2);
                break;
        }
        if (tabulation == -1) {
            mUsbThermalPrinter.printText(contentData);
        } else {
            mUsbThermalPrinter.printTextAt(tabulation, contentData);
        }
    }

    /**
     * Prints one numbered row per JSON object from its "n" string. The part before '&' follows "#k
     * - ". When '&' is present, the part after it is printed with linesPrefix added in front and
     * after the first comma. Example: "A&3,7" with prefix "P" on the first object gives "#1 - A"
     * and "P3,P7", while "A&3,7,9" gives "P3,P7,9".
     */
    @Override
    public void writeLottoLines(JSONArray jsonArray, final String linesPrefix) throws TelpoException, JSONException {
        for (int i = 0; i < jsonArray.length(); ++i) {
            String alpha;
            String lineNumbers = jsonArray.getJSONObject(i).getString("n");
            String numberClone = null;
            // Without '&', the whole value is the label and no second column is printed. With '&',
            // the text after it must be non-empty. split drops a trailing empty string, so "A&"
            // yields one part and parts[1] throws ArrayIndexOutOfBoundsException.
            if (lineNumbers.contains("&")) {
                String[] parts = lineNumbers.split("&");
                alpha = parts[0];
                StringBuilder builderLineNumbers = new StringBuilder(parts[1]);
                builderLineNumbers.insert(0, linesPrefix);
                if (builderLineNumbers.toString().contains(",")) {
                    int commaIndex = builderLineNumbers.indexOf(",");
                    builderLineNumbers.insert(commaIndex + 1, linesPrefix);
                }
                numberClone = builderLineNumbers.toString();
            } else {
                alpha = lineNumbers;
            }

            // Numbers come from the array index starting at 1, so a row skipped for length still
            // uses up its number.
            int lineNbr = i + 1;
            String lineText = "#" + lineNbr + " - " + alpha;
            // only lines of at most 22 characters are printed
            if (lineText.length() <= 22) {
                // A label of up to 21 characters goes at tabulation 0, with the numbers at 296 on
                // the same row. A label of exactly 22 prints at the current position, and the
                // numbers follow at 0. Example: "#3 - ABC" has 8 characters and takes the first
                // branch.
                if ((lineText.length() + 1) <= 22) {
                    writeContent(lineText, "MEDIUM", false, "START", 0);
                    if (numberClone != null)
                        writeContent(numberClone, "MEDIUM", false, "START", 296);
                } else {
                    writeContent(lineText, "MEDIUM", false, "START", -1);
                    if (numberClone != null)
                        writeContent(numberClone, "MEDIUM", false, "START", 0);
                }
                // Each printed row is ended here, but nothing in this loop calls printString.
                addNewLine();
            }
        }
    }

    /**
     * Prints each pool event as a block: show order and team names, then the date and the line
     * numbers that chose the event, then a separator unless it is the last event.
     * reducedSystemQuantity picks the source: null reads the map values in lineNumbers, otherwise
     * the set in discreetLineNumbers. Every event id needs an entry there, since the loop over a
     * missing one throws.
     */
    @Override
    public void writePoolLines(Game game, LongSparseArray<Map<String, String>> lineNumbers, Map<Long, Set<String>> discreetLineNumbers, String reducedSystemQuantity) throws TelpoException {

        // RCount is all events unless getEventCount is set. Events at or beyond that index get an
        // "R" before their show order. Example: 15 events with a count of 13 put "R" on the last
        // two.
        int RCount = game.getEvents().size();

        if (game.getEventCount() != null)
            RCount = game.getEventCount();

        for (int i = 0; i < game.getEvents().size(); ++i) {
            String nbLines = "";
            PoolEvent event = game.getEvents().get(i);
            if (reducedSystemQuantity == null) {
                Map<String, String> matchLinesNumbers = lineNumbers.get(event.getEventId());
                int lineNbrIterator = 0;
                // Joins the values with ", " and adds none after the last, in the map's iteration
                // order. Example: values "1", "4" and "7" give "1, 4, 7".
                for (Map.Entry<String, String> entry : matchLinesNumbers.entrySet()) {
                    if (lineNbrIterator < (matchLinesNumbers.size() - 1)) {
                        nbLines = new StringBuilder(nbLines).append(entry.getValue()).append(", ").toString();
                    } else {
                        nbLines = new StringBuilder(nbLines)
                                .append(entry.getValue())
                                .toString();
                    }
                    ++lineNbrIterator;
                }
            } else {
                Set<String> matchLines = discreetLineNumbers.get(event.getEventId());
                int lineNbrIterator = 0;
                // Same join for the set form, in whatever order the Set iterates.
                for (String line : matchLines) {
                    if (lineNbrIterator < (matchLines.size() - 1)) {
                        nbLines = new StringBuilder(nbLines).append(line).append(", ").toString();
                    } else {
                        nbLines = new StringBuilder(nbLines)
                                .append(line).toString();
                    }
                    ++lineNbrIterator;
                }
            }

            String lineNumb = String.valueOf(event.getShowOrder());

            String eventDate = DateFormatter.format(event.getEventDate());
            String team1Name = event.getHomeTeamName().trim();
            String team2Name = event.getAwayTeamName().trim();
            // print match infos
            int skipChars;
            // The show order is printed bold at tabulation 0. Its length, without the "R", picks
            // where the team names start: 24, 40, 56 or 72 for 1 to 4 characters, 16 more per
            // character. A show order of 5 or more characters matches no case, so no team names
            // print for that event.
            writeContent(i >= RCount ? "R" + lineNumb : lineNumb, "MEDIUM", true, "START", 0);
            // Each case uses a limit of 28 minus the show-order length. When team1 has at most
            // limit − 3 characters, "team1 VS team2" goes on one row if it fits the limit, else
            // "team1 VS" goes at the tab with team2 after it. Otherwise team1 sits at the tab with
            // "VS team2" after it, and a team1 over the limit prints the whole pair at the current
            // position. Example: "12", "Alpha", "Beta": 8 + 1 + 4 = 13 ≤ 26, one row at 40.
            switch (lineNumb.length()) {
                case 4:
                    if (team1Name.length() <= 24) {
                        if (team1Name.length() <= 21) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 24) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 72);
                                addNewLine();
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 72);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 72);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 3:
                    if (team1Name.length() <= 25) {
                        if (team1Name.length() <= 22) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 25) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 56);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 56);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 56);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 2:
                    if (team1Name.length() <= 26) {
                        if (team1Name.length() <= 23) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 26) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 40);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 40);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 40);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 1:
                    if (team1Name.length() <= 27) {
                        if (team1Name.length() <= 24) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 27) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 24);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 24);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 24);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
            }
            addNewLine();
            // Line lists longer than 16 characters share one plain row with the date, after three
            // spaces. Shorter ones go after the bold date, preceded by (17 − length) × 2 − 1
            // spaces at tabulation 160. Example: "1, 4" has 4 characters and gets 25 spaces, while
            // a 16-character list gets 1.
            if (nbLines.length() > 16) {
                writeContent(eventDate + "   " + nbLines, "MEDIUM", false, "START", -1);
            } else {
                writeContent(eventDate, "MEDIUM", true, "START", 0);
                skipChars = (17 - nbLines.length()) * 2 - 1;
                StringBuilder empty = new StringBuilder();
                for (int j = 0; j < skipChars; ++j)
                    empty.append(" ");
                // Uses the non-trimming writer, since trimming would strip the padding spaces.
                writeContentNotTrimmed(empty + nbLines, "MEDIUM", false, "START", 160);
                addNewLine();
            }
            // Separators go only between events. printString runs after the separator of events 0,
            // 15, 30 and so on, while the others just end the row.
            if (i < game.getEvents().size() - 1) {
                writeContent("---------------------------", "MEDIUM", false, "START", 0);
                if (i % 15 == 0)
                    printString();
                else
                    addNewLine();
            }
        }
    }

    /**
     * Prints each entry as "#k - label: n1, n2, ...", then odds and stake on one name/value row
     * and potential winnings on another, with separators between entries. The currency name is
     * read from the first user's data for every entry. An empty user list therefore throws right
     * after the first numbers row.
     */
    @Override
    public void writeLotto5_90Lines(Context context, RealmList<Lotto5_90Entry> entries) throws TelpoException {
        for (int index = 0; index < entries.size(); ++index) {

            int i = index + 1;
            Lotto5_90Entry entry = entries.get(index);

            String numbers = new StringBuilder("#").append(i).append(" - ").append(entry.label).append(": ").toString();

            // Example: label "X" with numbers 5, 12 and 33 on the first entry gives "#1 - X: 5,
            // 12, 33". An empty number list leaves the text ending in ": ".
            for (int j = 0; j < entry.numbers.size(); ++j) {
                int nb = entry.numbers.get(j);
                if (j < entry.numbers.size() - 1) {
                    numbers += nb + ", ";
                } else {
                    numbers += nb;

                }
            }
            // The appended "\n" makes the text contain a newline, so the five-argument writer
            // skips trimming for this row.
            writeContent(numbers + "\n", "MEDIUM", false, "START", -1);

            // Locale.US groups thousands with commas and uses a dot for decimals whatever the
            // device locale. Example: 1500 becomes "1,500" and 2.5 becomes "2.5".
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

            String currencyName = usersManager.getUsers().getUsers().get(0).getData().getCurrency().getName();

            // Odds are concatenated raw after "x", while stake and winnings go through
            // numberFormat. Both rows use SPACE-BETWEEN, which flushes with printString.
            writeNameValue(context.getString(R.string.odds) + ": x" + entry.odds,
                    context.getString(R.string.stake) + ": " + currencyName + " " + numberFormat.format(entry.stake),
                    false, false, "MEDIUM", "MEDIUM", "SPACE-BETWEEN");

            writeNameValue(context.getString(R.string.potential_winnings) + ":",
                    new StringBuilder(currencyName).append(" ")
                            .append(numberFormat.format(entry.potentialWinnings))
                            .toString(),
                    false, false, "MEDIUM", "MEDIUM", "SPACE-BETWEEN");

            if (index < entries.size() - 1) {
                writeContent("---------------------------", "MEDIUM", false, "START", 0);
                if (index % 15 == 0)
                    printString();
                else
                    addNewLine();
            }
        }
    }

    /**
     * Feeds 1, 2 or 15 units for the small, medium and large steps. A null paperWalk throws from
     * the enum switch.
     */
    @Override
    public void writePaperWalk(PrintConst.PaperWalk paperWalk) {
        switch (paperWalk) {
            case SMALL_STEP:
                mUsbThermalPrinter.feedPaper(1);
                break;
            case MEDIUM_STEP:
                mUsbThermalPrinter.feedPaper(2);
                break;
            case LARGE_STEP:
                mUsbThermalPrinter.feedPaper(15);
                break;
        }
    }

    /**
     * Prints every regular selection and then every bet builder event. It returns the product of
     * all their prices, or 0 when both lists are empty. Each regular event uses only its first bet
     * type and that type's first odd. betBuilderSelections must be non-null, because its size
     * decides separators while the regular selections print.
     */
    @Override
    public Double writeInvoiceLinesWithBetbuilder(Context context, List<Event> selections, List<BetBuilderEventBooked> betBuilderSelections, Map<String, String> reducedSystemLinePrices, Map<String, String> liveInfos) throws TelpoException {
        double betAmount = 0;
        for (int i = 0; i < selections.size(); ++i) {
            Event event = selections.get(i);
            Bt bt = event.getBts().get(0);
            Odd odd = bt.getOdds().get(0);
            String groupName = event.getGn();

            String result = "";
            // Live events show time and score. Example: time 67 and score 1-0 give "Live 67' -
            // 1-0", or "Live 67 - 1-0" for Tennis, which omits the apostrophe.
            if (event.getLive() != null) {
                if (event.getSportName().compareTo("Tennis") == 0)
                    result = "Live " + event.getLive().getTime() +
                            " - " + event.getLive().getHomeScore() + "-" +
                            event.getLive().getAwayScore();
                else
                    result = "Live " + event.getLive().getTime() +
                            "' - " + event.getLive().getHomeScore() + "-" +
                            event.getLive().getAwayScore();
            } else {
                // Events without live data may still have text stored in the reprint bet's
                // m_liveInfos under their id. For Tennis, characters 0 to 4 are kept, 5 to 8
                // dropped, 9 kept, a space added and the rest from 10 kept. Example:
                // "ABCDEFGHIJKL" becomes "ABCDEJ KL". Text shorter than 10 characters makes
                // substring throw.
                if (GSportEventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())) {
                    result = GSportEventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());

                    if (event.getSportName().compareTo("Tennis") == 0)
                        result = result.substring(0, 5) + result.substring(9, 10) + " " + result.substring(10);
                }
            }

            String eventDate = DateFormatter.format(event.getTime());

            String team1Name = event.getHome();
            String team2Name = event.getAway();

            String eventTimePeriod = null;
            if (event.getPl() != null)
                eventTimePeriod = String.valueOf(event.getPl());

            String key = null;
            int int_key = -1;
            String betName = null;
            String betLine = null;
            String resourceName;
            // Names are looked up in string resources only for the display languages "français"
            // and "中文". Every other language prints the feed's bet and odd names directly, adding
            // the line in parentheses when it is present.
            if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0) {
                key = "bt" + String.valueOf(bt.getId());
                // getIdentifier returns 0 when no string resource has the name, and then
                // bt.getName() is used without the line. Example: bt id 12 looks up "bt12". If
                // that exists and the line is "2.5", the name becomes the translation followed by
                // " (2.5)".
                int_key = context.getResources().getIdentifier(key, "string", context.getPackageName());

                if ((int_key != 0) && (odd.getLine() == null || odd.getLine().isEmpty())) {
                    betName = context.getString(int_key);
                } else if ((int_key != 0) && (odd.getLine() != null)) {
                    betName = context.getString(int_key) + " (" + odd.getLine() + ")";
                } else {
                    betName = bt.getName();
                }

                int_key = -1;
                // The odd resource name is "od" plus the odd name, followed by ":" and the line
                // when the line is non-empty. Example: odd "Over" with line "2.5" gives
                // "odOver:2.5" before the replacement below.
                if ((odd.getLine() != null) && !(odd.getLine().isEmpty()))
                    resourceName = "od" + odd.getName() + ":" + odd.getLine();
                else
                    resourceName = "od" + odd.getName();


                // Replaces the first six entries of Consts.INVALID_RESOURCE_CHARS with "_", so the
                // array needs at least six entries. Entries beyond the sixth are not replaced.
                for (int k = 0; k < 6; k++) {
                    resourceName = resourceName.replace(Consts.INVALID_RESOURCE_CHARS[k], "_");
                }
                int_key = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

                if (int_key != 0)
                    betLine = context.getString(int_key);
                else
                    betLine = odd.getName();
            } else {
                if ((odd.getLine() == null) || (odd.getLine().isEmpty())) {
                    betName = bt.getName();
                    betLine = odd.getName();
                } else {
                    betName = bt.getName() + " (" + odd.getLine() + ")";
                    betLine = odd.getName();
                }
            }

            // A reduced system supplies a price per event, keyed by the event id as a string.
            // Without that map, or without an entry for this event, the odd's own price is used.
            String eventPrice = (reducedSystemLinePrices == null) ? odd.getPrice() : reducedSystemLinePrices.get(String.valueOf(event.getId()));
            if (eventPrice == null)
                eventPrice = odd.getPrice();

            // Keeps a running product of prices, starting it with the first price. Example: 1.50
            // then 2.00 give 3.0. A price of 0 leaves the total at 0, and the next price then
            // restarts the product. A price that is not numeric makes parseDouble throw
            // NumberFormatException.
            if (betAmount == 0f) {
                betAmount = Double.parseDouble(eventPrice);
            } else
                betAmount *= Double.parseDouble(eventPrice);

            // display event grpName
            int skipChars;
            // Group names use the same layout as writePoolLines, extended to five characters. The
            // tabulations are 24, 40, 56, 72 and 88, and the limit is 28 minus the length, so 23
            // for five characters. Empty group names or ones over five characters print no team
            // names.
            writeContent(groupName, "MEDIUM", true, "START", 0);
            switch (groupName.length()) {
                case 5:
                    if (team1Name.length() <= 23) {
                        if (team1Name.length() <= 20) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 23) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 88);
                                addNewLine();
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 88);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 88);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 4:
                    if (team1Name.length() <= 24) {
                        if (team1Name.length() <= 21) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 24) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 72);
                                addNewLine();
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 72);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 72);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 3:
                    if (team1Name.length() <= 25) {
                        if (team1Name.length() <= 22) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 25) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 56);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 56);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 56);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 2:
                    if (team1Name.length() <= 26) {
                        if (team1Name.length() <= 23) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 26) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 40);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 40);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 40);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 1:
                    if (team1Name.length() <= 27) {
                        if (team1Name.length() <= 24) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 27) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 24);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 24);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 24);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
            }

            // The period row prints only when getPl is set and below 45. Example: 30 prints the
            // each_period text, "30" and the minutes text, while 45 or more prints nothing.
            if (event.getPl() != null) {
                if (event.getPl() < 45) {
                    String expectedText = context.getString(R.string.each_period) + " " + eventTimePeriod + " " + context.getString(R.string.minutes);
                    writeContent(expectedText, "MEDIUM", true, "START", -1);
                }
            }

            // Date and live text share one row. When result is empty, the trailing space is
            // removed by the five-argument writer's trim.
            writeContent(eventDate + " " + result, "MEDIUM", false, "START", -1);


            String oddName = betName + ":";
            eventPrice.getClass();
            // The price length picks the price tabulation and the limit for the bet text: 312 and
            // 23 for 5 characters, 328 and 24 for 4, 344 and 25 for 3. Example: "Total (2.5):"
            // (12) plus 1 plus "Over" (4) is 17 ≤ 24, so price "1.85" sits at 328 on the same row.
            // Prices of other lengths, such as "2", print neither bet text nor price.
            switch (eventPrice.length()) {
                case 5:
                    if (oddName.length() <= 23) {
                        int spaceCount = oddName.length() + 1 + betLine.length();
                        // When the combined text is too long, the bet name takes its own row and
                        // the bet line shares the next row with the price. A bet name over the
                        // limit prints name and line at the current position, followed by the
                        // price.
                        if (spaceCount <= 23) {
                            writeContent(
                                    oddName + " " + betLine,
                                    "MEDIUM", false, "START", 0
                            );
                            writeContent(eventPrice, "MEDIUM", true, "START", 312);
                            addNewLine();
                        } else {
                            writeContent(
                                    oddName,
                                    "MEDIUM", false, "START", 0
                            );
                            addNewLine();
                            writeContent(betLine, "MEDIUM", false, "START", 0);
                            writeContent(eventPrice, "MEDIUM", true, "START", 312);
                            addNewLine();
                        }
                    } else {
                        writeContent(
                                oddName + " " + betLine,
                                "MEDIUM", false, "START", -1
                        );
                        writeContent(eventPrice, "MEDIUM", true, "START", 312);
                        addNewLine();
                    }
                    break;
                case 4:
                    if (oddName.length() <= 24) {
                        int spaceCount = oddName.length() + 1 + betLine.length();
                        if (spaceCount <= 24) {
                            writeContent(
                                    oddName + " " + betLine,
                                    "MEDIUM", false, "START", 0
                            );
                            writeContent(eventPrice, "MEDIUM", true, "START", 328);
                            addNewLine();
                        } else {
                            writeContent(
                                    oddName,
                                    "MEDIUM", false, "START", 0
                            );
                            addNewLine();
                            writeContent(betLine, "MEDIUM", false, "START", 0);
                            writeContent(eventPrice, "MEDIUM", true, "START", 328);
                            addNewLine();
                        }
                    } else {
                        writeContent(
                                oddName + " " + betLine,
                                "MEDIUM", false, "START", -1
                        );
                        writeContent(eventPrice, "MEDIUM", true, "START", 328);
                        addNewLine();
                    }
                    break;
                case 3:
                    if (oddName.length() <= 25) {
                        int spaceCount = oddName.length() + 1 + betLine.length();
                        if (spaceCount <= 25) {
                            writeContent(
                                    oddName + " " + betLine,
                                    "MEDIUM", false, "START", 0
                            );
                            writeContent(eventPrice, "MEDIUM", true, "START", 344);
                            addNewLine();
                        } else {
                            writeContent(
                                    oddName,
                                    "MEDIUM", false, "START", 0
                            );
                            addNewLine();
                            writeContent(betLine, "MEDIUM", false, "START", 0);
                            writeContent(eventPrice, "MEDIUM", true, "START", 344);
                            addNewLine();
                        }
                    } else {
                        writeContent(
                                oddName + " " + betLine,
                                "MEDIUM", false, "START", -1
                        );
                        writeContent(eventPrice, "MEDIUM", true, "START", 344);
                        addNewLine();
                    }
                    break;
            }


            // A separator follows each regular selection except the last, and the last too when
            // bet builder events follow. printString runs after the separator for indexes 0, 15,
            // 30 and so on.
            if (i < selections.size() - 1 || betBuilderSelections.size() > 0) {
                writeContent("---------------------------", "MEDIUM", false, "START", 0);
                if (i % 15 == 0)
                    printString();
                else
                    addNewLine();
            }
        }

        // Bet builder events reuse the header layout above. A bold receipt tag follows with the
        // combined odds beside it, then one row per selection as "BetType (line): key", or
        // "BetType: key" when there is no line.
        for (int index = 0; index < betBuilderSelections.size(); ++index) {
            BetBuilderEventBooked bookedEvent = betBuilderSelections.get(index);
            Event event = bookedEvent.getBookedEvent();
            ArrayList<Selection> eventSelections = bookedEvent.getSelections();
            String groupName = event.getGn();
            String eventDate = DateFormatter.format(event.getTime());
            String team1Name = event.getHome();
            String team2Name = event.getAway();

            String result = "";
            if (event.getLive() != null) {
                if (event.getSportName().compareTo("Tennis") == 0)
                    result = "Live " + event.getLive().getTime() +
                            " - " + event.getLive().getHomeScore() + "-" +
                            event.getLive().getAwayScore();
                else
                    result = "Live " + event.getLive().getTime() +
                            "' - " + event.getLive().getHomeScore() + "-" +
                            event.getLive().getAwayScore();
            } else {
                if (GSportEventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())) {
                    result = GSportEventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());

                    if (event.getSportName().compareTo("Tennis") == 0)
                        result = result.substring(0, 5) + result.substring(9, 10) + " " + result.substring(10);

                }
            }

            // display event grpName
            int skipChars;
            writeContent(groupName, "MEDIUM", true, "START", 0);
            switch (groupName.length()) {
                case 5:
                    if (team1Name.length() <= 23) {
                        if (team1Name.length() <= 20) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 23) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 88);
                                addNewLine();
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 88);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 88);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 4:
                    if (team1Name.length() <= 24) {
                        if (team1Name.length() <= 21) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 24) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 72);
                                addNewLine();
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 72);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 72);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 3:
                    if (team1Name.length() <= 25) {
                        if (team1Name.length() <= 22) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 25) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 56);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 56);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 56);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 2:
                    if (team1Name.length() <= 26) {
                        if (team1Name.length() <= 23) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 26) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 40);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 40);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 40);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
                case 1:
                    if (team1Name.length() <= 27) {
                        if (team1Name.length() <= 24) {
                            String team1VsTeam2 = team1Name + " VS";
                            int spaceCount = (skipChars = team1VsTeam2.length()) + 1 + team2Name.length();
                            if (spaceCount <= 27) {
                                writeContent(team1VsTeam2 + " " + team2Name, "MEDIUM", false, "START", 24);
                            } else {
                                writeContent(team1VsTeam2, "MEDIUM", false, "START", 24);
                                writeContent(team2Name, "MEDIUM", false, "START", -1);
                            }
                        } else {
                            writeContent(team1Name, "MEDIUM", false, "START", 24);
                            writeContent("VS " + team2Name, "MEDIUM", false, "START", -1);
                        }
                    } else {
                        writeContent(team1Name + " VS " + team2Name, "MEDIUM", false, "START", -1);
                    }
                    break;
            }

            if (event.getPl() != null) {
                if (event.getPl() < 45) {
                    // getPl is concatenated directly here, giving the same text that
                    // eventTimePeriod gives in the regular loop.
                    String expectedText = context.getString(R.string.each_period) + " " + event.getPl() + " " + context.getString(R.string.minutes);
                    writeContent(expectedText, "MEDIUM", true, "START", -1);
                }
            }

            writeContent(eventDate + " " + result, "MEDIUM", false, "START", -1);
            addNewLine();
            String label = context.getString(R.string.bet_builder_recipt_tag);
            writeContent(label, "MEDIUM", true, "START", 0);

            // The combined odds become text through String.valueOf and join the same running
            // product as the regular prices, so the returned total covers both loops. Example: a
            // product of 3.0 so far and odds of 2.5 give 7.5.
            String eventPrice = String.valueOf(bookedEvent.getCalculatedOdds());
            if (betAmount == 0f) {
                betAmount = Double.parseDouble(eventPrice);
            } else
                betAmount *= Double.parseDouble(eventPrice);

            eventPrice.getClass();
            // Unlike the regular price switch, lengths other than 3 to 5 still print here, at the
            // current position through tabulation -1.
            switch (eventPrice.length()) {
                case 5:
                    writeContent(eventPrice, "MEDIUM", true, "START", 312);
                    addNewLine();
                    break;
                case 4:
                    writeContent(eventPrice, "MEDIUM", true, "START", 328);
                    addNewLine();
                    break;
                case 3:
                    writeContent(eventPrice, "MEDIUM", true, "START", 344);
                    addNewLine();
                    break;
                default:
                    writeContent(eventPrice, "MEDIUM", true, "START", -1);
                    addNewLine();
                    break;
            }

            for (Selection selection : eventSelections) {
                String selectionName = (selection.getOddLine() == null || selection.getOddLine().isEmpty() ?
                        selection.getBetTypeName() :
                        selection.getBetTypeName() + " (" + selection.getOddLine() + ")") + ": " + selection.getOddKey();
                writeContent(selectionName, "MEDIUM", false, "START", -1);
            }

            // Separators and the printString every fifteen items follow the same rule as the
            // regular loop, counted by index in this list.
            if (index < betBuilderSelections.size() - 1) {
                writeContent("---------------------------", "MEDIUM", false, "START", 0);
                if (index % 15 == 0)
                    printString();
                else
                    addNewLine();
            }
        }

        // betAmount is a primitive double boxed on return, so the result is never null.
        return betAmount;
    }

    /**
     * "SPACE-BETWEEN" and any unknown alignment share one branch: the name at tabulation 0 and the
     * value with END alignment, then a printString. The TOP-BOTTOM alignments put name and value
     * on separate rows. They use the four-argument writer, which flushes each part before
     * addNewLine ends its row.
     */
    @Override
    public void writeNameValue(String name, String value, boolean isNameBold, boolean isValueBold, String fontSizeName, String fontSizeValue, String alignment) throws TelpoException {
        switch (alignment) {
            case "SPACE-BETWEEN":
            default:
                writeContent(name, fontSizeName, isNameBold, "START", 0);
                // Values longer than 17 characters get their own row: the name is flushed first,
                // and the value then prints at the current position.
                if (value.length() > 17) {
                    printString();
                    writeContent(value, fontSizeValue, isValueBold, "END", -1);
                } else {
                    // Shorter values start at a tabulation chosen from the name length: 1–3 → 56,
                    // 4–6 → 88, 7–9 → 104, 10–11 → 152, 12–13 → 160, and 0 or 14 or more → 184.
                    // Example: "Stake:" has 6 characters, so the value goes at 88.
                    writeContent(value, fontSizeValue, isValueBold, "END", name.length() >= 1 && name.length() < 4 ? 56 : name.length() >= 4 && name.length() < 7 ? 88 : name.length() >= 7 && name.length() < 10 ? 104 : name.length() >= 10 && name.length() < 12 ? 152 : name.length() >= 12 && name.length() < 14 ? 160 : 184);
                }
                printString();
                break;
            case "TOP-BOTTOM-START":
                writeContent(name, fontSizeName, isNameBold, "START");
                addNewLine();
                writeContent(value, fontSizeValue, isValueBold, "START");
                addNewLine();
                break;
            case "TOP-BOTTOM-CENTER":
                writeContent(name, fontSizeName, isNameBold, "CENTER");
                addNewLine();
                writeContent(value, fontSizeValue, isValueBold, "CENTER");
                addNewLine();
                break;
            case "TOP-BOTTOM-END":
                writeContent(name, fontSizeName, isNameBold, "END");
                addNewLine();
                writeContent(value, fontSizeValue, isValueBold, "END");
                addNewLine();
                break;
        }
    }

    /**
     * These getters return the instances given to the constructor and never create or replace a
     * manager.
     */
    @Override
    public GSportEventsManager getEventsManager() {
        return eventsManager;
    }

    @Override
    public GSportsInstantWinManager getInstantWinManager() {
        return instantWinManager;
    }

    @Override
    public GSportJackpotManager getJackpotManager() {
        return jackpotManager;
    }

    @Override
    public GSportsLotto5_90Manager getLotto5_90Manager() {
        return lotto5_90Manager;
    }

    @Override
    public GSportsLottoTraditionnalManager getLottoManager() {
        return lottoManager;
    }

    @Override
    public TerminalSession getUsersManager() {
        return usersManager;
    }
}
