/*
 * Builds one receipt as ESC/POS bytes in an in-memory buffer, then sends the whole buffer to the
 * printer as a Base64 "rawbt:base64," URI in an ACTION_VIEW intent through
 * PrintHelper.sendToPrint. initializePrinter must run first because every write method uses the
 * escpos writer it creates; writes then append in call order, and writeContentAndClosePrinter
 * finishes the job. Text layout assumes a 32-column line: calculateSpaceLength gives the padding
 * that pushes a second string to the right edge. The invoice, lotto and pool methods build their
 * rows from writeContent, addNewLine and addDivider, and the invoice method also returns the
 * product of the odds it printed.
 */
package com.galnorio.sportterminal.print.worker.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.LongSparseArray;

import androidx.annotation.Keep;
import androidx.work.WorkerParameters;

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
import com.galnorio.sportterminal.print.utils.RawImageImpl;
import com.galnorio.sportterminal.print.worker.base.BasePrintWorker;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;

import app.data.DateFormatter;
import app.data.TerminalSession;

import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lotto.Lotto5_90Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst.Justification;
import com.github.anastaciocintra.escpos.Style;
import com.github.anastaciocintra.escpos.image.BitonalThreshold;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.escpos.image.RasterBitImageWrapper;

@Keep
public class RawBtPrintWorker extends BasePrintWorker {

    /**
     * Created by initializePrinter and null before it, so any write before that call throws a
     * NullPointerException.
     */
    private EscPos escpos;
    /**
     * Collects every byte written through escpos; writeContentAndClosePrinter reads it back for
     * encoding.
     */
    ByteArrayOutputStream buf;
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;
    /**
     * Stores the managers passed in so the getters below can return them; nothing is printed here.
     */
    public RawBtPrintWorker(Context appContext, WorkerParameters params, TerminalSession usersManager, GSportEventsManager eventsManager, GSportJackpotManager jackpotManager, GSportsLottoTraditionnalManager lottoManager) {
        super(appContext, params);
        this.usersManager = usersManager;
        this.eventsManager = eventsManager;
        this.jackpotManager =jackpotManager;
        this.lottoManager = lottoManager;
    }



    @Override
    public void addDivider(PrintConst.DividerType dividerType) throws IOException {
        // A new Style per divider keeps earlier bold or size settings from reaching the rule.
        Style style=new Style();
        style.setFontSize(Style.FontSize._1, Style.FontSize._1);
        style.setJustification(Justification.Center);
        style.setBold(false);
        // Only TYPE_SINGLE_LINE gives dashes; any other divider type prints equals signs.
        String s=(dividerType == PrintConst.DividerType.TYPE_SINGLE_LINE)?"--------------------------------":"================================";

        this.escpos.write(style,s);
        // Byte 10 is a line feed, so the next output starts below the rule.
        this.escpos.write(10);
    }

    @Override
    public void writeBitmapFromHtml(String html) {
    }

    @Override
    public void initializePrinter() {
        // Each call starts a new empty buffer, so anything written before it is discarded.
        buf=new ByteArrayOutputStream();
        escpos=new EscPos(buf);
    }


    /**
     * Prints the text as a barcode image. align must be non-null; "START" is left, "CENTER" is
     * centred and any other value, including "END", is right. IOException and WriterException are
     * printed and swallowed, so the ticket continues without the barcode.
     */
    @Override
    public void writeBarcode(String text, String align) {
        RasterBitImageWrapper layout = new RasterBitImageWrapper();
        if (align.equals("START")) layout.setJustification(Justification.Left_Default); else
            if (align.equals("CENTER")) layout.setJustification(Justification.Center); else layout.setJustification(Justification.Right);

        // BitonalThreshold turns the barcode bitmap into black and white dots using its default
        // threshold.
        BitonalThreshold printImageOptionstestImageOptions = new BitonalThreshold();
        try {
            Bitmap gg= PrintHelper.createBarcode(text);
            EscPosImage imageprint = new EscPosImage(new RawImageImpl(gg),printImageOptionstestImageOptions);
            this.escpos.write(layout,imageprint);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeContent(String text, String size, boolean boldText, String align) throws IOException {
        // A fresh Style per call means formatting never carries over from an earlier call. A null
        // size or align makes the switch throw a NullPointerException.
        Style style = new Style();
        // An unknown size leaves the Style defaults in place. SMALL, MEDIUM and LARGE all
        // give the same 1x1 font; only XLARGE doubles width and height.
        switch (size) {
            case "SMALL":
                style.setFontSize(Style.FontSize._1, Style.FontSize._1);
                break;
            case "MEDIUM":
                style.setFontSize(Style.FontSize._1, Style.FontSize._1);
                break;
            case "LARGE":
                style.setFontSize(Style.FontSize._1, Style.FontSize._1);
                break;
            case "XLARGE":
                style.setFontSize(Style.FontSize._2, Style.FontSize._2);
                break;
        }


        style.setBold(boldText);
        // An unknown align leaves the default Style alignment. Nothing here writes a line
        // feed, so text from consecutive calls stays on one line until addNewLine is called.
        switch (align)
        {
            case "CENTER":
            style.setJustification(Justification.Center);
            break;
            case "START":
                style.setJustification(Justification.Left_Default);
                break;
            case "END":
                style.setJustification(Justification.Right);
                break;

        }

        this.escpos.write(style,text);

    }

    /**
     * Feeds one line, closes the writer and encodes the whole buffer as a Base64 data URI for the
     * print intent. An IOException is printed and swallowed, so nothing is sent.
     */
    @Override
    public void writeContentAndClosePrinter() {
        try {
            this.escpos.feed(1);
            this.escpos.close();
           String base64="rawbt:base64,"+ Base64.encodeToString(this.buf.toByteArray(),Base64.DEFAULT);

            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(base64));
            PrintHelper.sendToPrint(getApplicationContext(),intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the image file at path with the same alignment rules as writeBarcode; if no file
     * exists at path, nothing is written and no error is raised.
     */
    @Override
    public void writeImage(String path, String align) {
        File imgFile = new File(path);
        RasterBitImageWrapper layout = new RasterBitImageWrapper();
        if (align.equals("START")) layout.setJustification(Justification.Left_Default); else
            if (align.equals("CENTER")) layout.setJustification(Justification.Center); else layout.setJustification(Justification.Right);

        BitonalThreshold printImageOptionstestImageOptions = new BitonalThreshold();


        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
           EscPosImage imageprint = new EscPosImage(new RawImageImpl(myBitmap),printImageOptionstestImageOptions);
            try {
                this.escpos.write(layout,imageprint);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints simple bets first, then bet-builder entries, and returns the product of every odds
     * value printed. For example, simple odds 1.50 and a bet-builder odds of 2.0 give 3.0. events
     * and eventsBetBuilder must both be non-null, and each simple event needs at least one bet
     * type holding at least one odd.
     */
    @Override
    public Double writeInvoiceLinesWithBetbuilder(Context context, List<Event> events, List<BetBuilderEventBooked> eventsBetBuilder, Map<String, String> otherAmountOverrides, Map<String, String> betTypeOverrides) throws IOException {
           double betTicketOdds=0.0;
         //handle simple bets
        for (int i = 0; i < events.size(); i++) {
           Event event = events.get(i);
            // Only the first bet type of the event and its first odd are printed.
            Bt bet = event.getBts().get(0);
            Odd odd = bet.getOdds().get(0);
            String title = event.getGn();
            String liveDateTime ="";
            // Live events print their time and score; the apostrophe after the time is left out
            // for Tennis. For example, a non-Tennis time of 45 with scores 1 and 0 prints "Live
            // 45' - 1-0".
            if(event.getLive() != null){
                if ((event.getSportName()).compareTo("Tennis") == 0){
                    liveDateTime = "Live "+event.getLive().getTime() + " - "+ event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();
                }
                else {
                    liveDateTime = "Live "+event.getLive().getTime() + "' - "+ event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();
                }}
            else {
                // Without live data, the live text stored for this event id in the reprint bet is
                // used. For Tennis it keeps characters 0 to 4, character 9, a space, then the rest
                // from 10, so "abcdefghijkl" becomes "abcdej kl". The stored text needs at least
                // 10 characters, or substring throws.
                if (eventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())){
                    liveDateTime = eventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());

                    if ((event.getSportName()).compareTo("Tennis") == 0){
                        liveDateTime = liveDateTime.substring(0, 5) + liveDateTime.substring(9, 10) +" "+  liveDateTime.substring(10);
                    }
                }

            }
            String eventDate = DateFormatter.format(event.getTime());
            String homeNameEventName = event.getHome();
            String awayNameEventName = event.getAway();

            // pl can be null; the period line below prints only when it is present and under 45.
            Integer shorterPeriodsInMinutes=(event.getPl()!=null)?event.getPl():null;
            String simpleBetName;
            String simpleOddName;
            // For the two display languages listed, names come from string resources; for any
            // other language the bet and odd names are printed as given.
            if(!TerminalSession.getInstance().displayLanguage.equals("fran\u00e7ais")&&(!TerminalSession.getInstance().displayLanguage.equals("\u4e2d\u6587"))){
                if(odd.getLine()==null||odd.getLine().isEmpty()){
                    simpleBetName=bet.getName();
                }
                else {
                    simpleBetName=bet.getName()+" ("+odd.getLine()+")";
                }
                simpleOddName=odd.getName();
            }
            else {
                // The bet resource name is "bt" plus the bet id, so id 12 looks up "bt12".
                // getIdentifier returns 0 when no such string exists, and the bet name is then
                // printed as given.
                String betTypeStringId = "bt" + bet.getId();
                int betTypeStringResId = context.getResources().getIdentifier(betTypeStringId, "string", context.getPackageName());
                if(betTypeStringResId != 0 && (odd.getLine()==null|| odd.getLine().isEmpty())){
                    simpleBetName=context.getString(betTypeStringResId);
                }
                else if(betTypeStringResId != 0 && odd.getLine()!=null){
                    simpleBetName=context.getString(betTypeStringResId)+" ("+odd.getLine()+")";
                }
                else simpleBetName=bet.getName();

                String oddNameStringId;
                if( (odd.getLine()!=null) && (!odd.getLine().isEmpty()) ){
                    // For example, name "Over" with line "2.5" gives "odOver:2.5" before the
                    // character replacement below.
                    oddNameStringId = "od"+ odd.getName() +":"+ odd.getLine();
                }
                else {
                    oddNameStringId = "od" + odd.getName();
                }
                // characters not allowed in resource names are replaced by '_'
                String[] invalidChars = Consts.INVALID_RESOURCE_CHARS;
                // Only the first six entries of the array are used, so it must hold at least six.
                for (int j = 0; j < 6; j++){
                    oddNameStringId = oddNameStringId.replace(invalidChars[j],"_");
                }
                int oddNameStringResId = context.getResources().getIdentifier(oddNameStringId,"string",context.getPackageName());
                // An odd with no matching resource prints its own name.
                simpleOddName = oddNameStringResId != 0 ? context.getString(oddNameStringResId) : odd.getName() ;
            }
            String oddsAmount;
            // Overrides are keyed by the event id as a string; a null map or a missing key falls
            // back to the odd's price. The chosen text must parse as a double, or parseDouble
            // throws.
            if(otherAmountOverrides == null){
                oddsAmount = odd.getPrice();
            }
            else {
                oddsAmount = otherAmountOverrides.get(String.valueOf(event.getId()));
                if(oddsAmount == null){
                    oddsAmount = odd.getPrice();
                }
            }
            // The first odds value starts the product, and each later value multiplies into it.
            if(betTicketOdds == 0.0){
                betTicketOdds = Double.parseDouble(oddsAmount);
            }
            else {
                betTicketOdds = Double.parseDouble(oddsAmount) * betTicketOdds;
            }
            writeContent(title +"  ","MEDIUM", true,"START");
            writeContent(homeNameEventName + " VS " + awayNameEventName, "MEDIUM",false,"START");
            addNewLine();
            // The period text and the date line below share one printed line, because writeContent
            // adds no line feed.
            if(shorterPeriodsInMinutes!=null&&shorterPeriodsInMinutes<45){
                writeContent(context.getString(R.string.each_period)+" "+shorterPeriodsInMinutes+" "+context.getString(R.string.minutes), "MEDIUM",true,"START");
            }
            writeContent(eventDate+" "+liveDateTime, "MEDIUM",false,"START");
            addNewLine();
            writeContent(simpleBetName + ": " +simpleOddName, "MEDIUM",false,"START");
            // Right-aligns the odds: "1X2: Home" (9 characters) with odds "1.85" (4) gets 32 - 9 -
            // 4 = 19 spaces.
            writeContent(PrintHelper.getSpacePerLength(calculateSpaceLength(simpleBetName +": " +simpleOddName,oddsAmount))+ oddsAmount, "MEDIUM",true,"START");
            addNewLine();
            // A divider follows every simple bet except the last one, and the last one also gets a
            // divider when bet-builder entries follow. Rows 0, 15, 30 and so on feed two lines;
            // every other row gets one line feed.
            if ((i < events.size() - 1)||(eventsBetBuilder.size()>0)) {
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
                if (i%15==0)
                    this.escpos.feed(2);
                else {
                    this.escpos.write(this.escpos.getStyle(), "");
                    this.escpos.write(10);
                }
            }
       }

     //handle bet builder
        for (int i = 0; i < eventsBetBuilder.size(); i++) {
            BetBuilderEventBooked eventBetBuilder = eventsBetBuilder.get(i);
            Event event = eventBetBuilder.getBookedEvent();
            List<Selection> betBuilderOdds = eventBetBuilder.getSelections();


            String title = event.getGn();
            String eventDate = DateFormatter.format(event.getTime());
            String homeNameEventName = event.getHome();
            String awayNameEventName = event.getAway();
            String liveDateTime ="";
            if(event.getLive() != null){
                if ((event.getSportName()).compareTo("Tennis") == 0){
                    liveDateTime = "Live "+event.getLive().getTime() + " - "+ event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();
                }
                else {
                    liveDateTime = "Live "+event.getLive().getTime() + "' - "+ event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore();
                }}
            else {
                if (eventsManager.getInstance().getReprintBet().m_liveInfos.containsKey(event.getId())){
                    liveDateTime = eventsManager.getInstance().getReprintBet().m_liveInfos.get(event.getId());

                    if ((event.getSportName()).compareTo("Tennis") == 0){
                        liveDateTime = liveDateTime.substring(0, 5) + liveDateTime.substring(9, 10) + " " + liveDateTime.substring(10);
                    }
                }

            }
            writeContent(title,"MEDIUM", true,"START");
            writeContent(homeNameEventName + " VS " + awayNameEventName, "MEDIUM",false,"START");
            addNewLine();
            if(event.getPl()!=null&&event.getPl()<45){
                writeContent(context.getString(R.string.each_period)+" "+event.getPl()+" "+context.getString(R.string.minutes), "MEDIUM",true,"START");
            }
            writeContent(eventDate+" "+liveDateTime, "MEDIUM",false,"START");
            addNewLine();
            writeContent(context.getString(R.string.bet_builder_recipt_tag), "MEDIUM",true,"START");
            // The calculated odds are turned into text as is, so 3.5 prints as "3.5" and enters
            // the ticket product like any simple odds.
            String oddsAmount  = String.valueOf(eventBetBuilder.getCalculatedOdds());
            if(betTicketOdds == 0.0){
                betTicketOdds = Double.parseDouble(oddsAmount);
            }
            else {
                betTicketOdds = Double.parseDouble(oddsAmount) * betTicketOdds;
            }
            // The padding is the largest value over all selections, which comes from the shortest
            // selection text. It is applied once, after the last selection; with no selections it
            // stays 0 and the odds follow the tag directly.
            int spaceLength = 0;
            for (Selection singleSelection : betBuilderOdds){
                String betName;
                if(singleSelection.getOddLine()==null || singleSelection.getOddLine().isEmpty()){
                    betName = singleSelection.getBetTypeName();
                }
                else {
                    betName = singleSelection.getBetTypeName()+" ("+singleSelection.getOddLine()+")";
                }

                String oddName = singleSelection.getOddKey();
                // The line feed comes before each selection, so the first selection starts on the
                // line below the tag.
                addNewLine();

                writeContent(betName + ": " +oddName, "MEDIUM",false,"START");
                int calculatedSpaceLength = calculateSpaceLength(betName +": " +oddName,oddsAmount);
                if(calculatedSpaceLength > spaceLength ){
                    spaceLength = calculatedSpaceLength;
                }
            }
            writeContent(PrintHelper.getSpacePerLength(spaceLength)+ oddsAmount, "MEDIUM",true,"START");
            addNewLine();

            // Dividers separate bet-builder entries only; none follows the last one.
            if (i < eventsBetBuilder.size()-1) {
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
                if (i%15==0)
                    this.escpos.feed(2);
                else {
                    this.escpos.write(this.escpos.getStyle(), "");
                    this.escpos.write(10);
                }
            }
        }
        return betTicketOdds;
    }

    /**
     * Prints each played game as "#n - title", numbered from 1. A title containing "&" is split:
     * the text before the first "&" stays as the title, and the text after it, up to any further
     * "&", is printed right-aligned, with doubleQuote placed at its start and just after its first
     * comma.
     */
    @Override
    public void writeLottoLines(JSONArray gamePlayed, String doubleQuote) throws IOException, JSONException {

        for (int i = 0; i < gamePlayed.length(); i++) {
            JSONObject game = gamePlayed.getJSONObject( i);
            String title = game.getString("n");
            StringBuffer extraLines = null;

            if(title.contains("&")){
                String[] titles = title.split("&");
                title = titles[0];
                extraLines = new StringBuffer(titles[1]);
                extraLines.insert(0, doubleQuote);
                if(extraLines.toString().contains(",")){
                    // For example, n = "Pick&1,2" with doubleQuote `"` gives the title "Pick" and
                    // the extra text `"1,"2`.
                    extraLines.insert(extraLines.indexOf(",")+1, doubleQuote);
                }
            }
            title = "#" + (i + 1) + " - " + title;
            writeContent(title,"MEDIUM",false,"START");
            if(extraLines !=null){
                 String extraLineAsString = extraLines.toString();
                 int currentSpaceLength = calculateSpaceLength(title, extraLineAsString);
                 writeContent(PrintHelper.getSpacePerLength(currentSpaceLength)+ extraLineAsString, "MEDIUM",false,"START");
            }

            addNewLine();
        }
    }

    @Override
    public void writeLotto5_90Lines(Context mContext, RealmList<Lotto5_90Entry> gamePlayed) {

    }

    /**
     * Prints a name and a value in the layout chosen by displayType, which must be non-null.
     * "SPACE-BETWEEN" and any unlisted type behave the same; each "TOP-BOTTOM" variant puts the
     * name and the value on separate lines with the alignment in its name.
     */
    @Override
    public void writeNameValue(String name, String value, boolean nameBold, boolean valueBold, String nameSize, String valueSize, String displayType) throws IOException {
        switch (displayType)
        {
            case "SPACE-BETWEEN":
               this.writeContent(name, nameSize,nameBold,"START");
                String spaceBetween= PrintHelper.getSpacePerLength(calculateSpaceLength(name,value));

                // A value of up to 16 characters goes on the name's line, padded to the right
                // edge: name "Stake" with value "1000" gets 32 - 5 - 4 = 23 spaces. A longer value
                // moves to its own line.
                if (value.length()<=16)
                { writeContent(spaceBetween+ value, valueSize,valueBold,"END");
                    addNewLine(); }
                else
                { addNewLine();
                  writeContent(value, valueSize,valueBold,"END");
                  addNewLine(); }
                break;
            case "TOP-BOTTOM-CENTER":
                writeContent(name, nameSize,nameBold,"CENTER");
                addNewLine();
                writeContent(value, valueSize,valueBold,"CENTER");
                addNewLine();

                break;
            case "TOP-BOTTOM-START":
                writeContent(name, nameSize,nameBold,"START");
                addNewLine();
                writeContent(value, valueSize,valueBold,"START");
                addNewLine();
                break;
            case "TOP-BOTTOM-END":
                writeContent(name, nameSize,nameBold,"END");
                addNewLine();
                writeContent(value, valueSize,valueBold,"END");
                addNewLine();
                break;
            default:
                writeContent(name, nameSize,nameBold,"START");
                String defaultSpace= PrintHelper.getSpacePerLength(calculateSpaceLength(name,value));
                if (value.length()<=16)
                { writeContent(defaultSpace+ value, valueSize,valueBold,"END");
                    addNewLine(); }
                else
                { addNewLine();
                    writeContent(value, valueSize,valueBold,"END");
                    addNewLine(); }
                break;
        }
    }

    /**
     * SMALL_STEP and LARGE_STEP both write one line feed; any other value writes nothing.
     */
    @Override
    public void writePaperWalk(PrintConst.PaperWalk paperWalk) throws IOException {

        switch (paperWalk)
        {
            case SMALL_STEP:
                this.escpos.write(10);
                break;
            case LARGE_STEP:
                this.escpos.write(10);
                break;
            default:
                break;
        }
    }

    /**
     * Prints one block per pool event: the order number and teams, then the date with the picked
     * outcomes right-aligned. Events at index eventCount or above get an "R" prefix on their order
     * number; for example, 13 events with eventCount 12 print the last one as "R" plus its show
     * order.
     */
    @Override
    public void writePoolLines(Game game, LongSparseArray<Map<String, String>> selections, Map<Long, Set<String>> betBuilderSelections, String poolTitle) throws IOException {
        int mainEventCount = game.getEvents().size();
        if(game.getEventCount() != null){
            mainEventCount = game.getEventCount();
        }
        for (int i = 0; i < game.getEvents().size(); i++) {
            PoolEvent poolEvent = game.getEvents().get(i);
            int selectionCount = 0;
            String selectionString = "";
            // A null poolTitle reads picks from selections; any other value reads them from
            // betBuilderSelections. In both cases every event id must have an entry, or the loop
            // throws a NullPointerException.
            if(poolTitle == null){
                Map<String, String> selection = selections.get(poolEvent.getEventId());
                // Picks are joined with ", " and no trailing separator, in the map's iteration
                // order; for example, "1" and "X" give "1, X".
                for (Map.Entry<String, String> entry : selection.entrySet()) {
                    if(selectionCount < selection.size() - 1)
                        selectionString +=  entry.getValue() +", ";
                    else
                        selectionString +=  entry.getValue();
                    selectionCount++;
                }
            }
            else {
                Set<String> selection = betBuilderSelections.get(poolEvent.getEventId());
                for (String entry : selection) {
                    if(selectionCount < selection.size() - 1)
                        selectionString +=  entry +", ";
                    else
                        selectionString +=  entry;
                    selectionCount++;
                }
            }

            String eventOrder = String.valueOf(poolEvent.getShowOrder());
            String eventDate = DateFormatter.format(poolEvent.getEventDate());
            String homeEventName = poolEvent.getHomeTeamName().trim();
            String awayEventName = poolEvent.getAwayTeamName().trim();
            if(i >= mainEventCount){
                eventOrder = "R"+eventOrder;
            }
            writeContent(eventOrder+"  ", "MEDIUM",true,"START");
            writeContent(homeEventName + " VS " + awayEventName, "MEDIUM",false,"START");
            addNewLine();
            String spaceBetween= PrintHelper.getSpacePerLength(calculateSpaceLength(eventDate,selectionString));
            writeContent(eventDate, "MEDIUM",false,"START");
            writeContent(spaceBetween+ selectionString, "MEDIUM",false,"START");
            addNewLine();
            // Dividers go between events only, with the same two-line feed on rows 0, 15, 30 and
            // so on as the invoice lines.
            if (i < game.getEvents().size() - 1) {
                addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
                if (i%15==0)
                    this.escpos.feed(2);
                else {
                    this.escpos.write(this.escpos.getStyle(), "");
                    this.escpos.write(10);
                }
            }
        }
    }


    @Override
    public void addNewLine() throws IOException {
        // Byte 10 is the ESC/POS line feed, which prints the buffered line and moves to the next.
        this.escpos.write(10);
    }



    /**
     * Always returns null.
     */
    @Override
    public GSportsInstantWinManager getInstantWinManager() {
        return null;
    }

    /**
     * Always returns null.
     */
    @Override
    public GSportsLotto5_90Manager getLotto5_90Manager() {
        return null;
    }

    @Override
    public TerminalSession getUsersManager() {
        return usersManager;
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

    /**
     * Returns 32 minus both string lengths: the spaces needed so that converter ends at column 32
     * after left. For example, 10 and 5 characters give 17. The result is negative when the two
     * strings together exceed 32 characters.
     */
    public int calculateSpaceLength(String left, String converter){

        int totalLength=32;
        totalLength=totalLength-left.length()-converter.length();
        return totalLength;

    }
}
