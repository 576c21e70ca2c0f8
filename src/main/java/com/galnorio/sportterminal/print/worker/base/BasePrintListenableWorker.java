/*
 * Prints betting and money-transfer slips as a background WorkManager job, leaving the printer
 * itself to subclasses through abstract write primitives. startWork wraps performWork in a
 * CallbackToFutureAdapter future; performWork reads the product type from the input Data and the
 * last API response from preferences, shows a foreground notification naming the product, then
 * builds header and content data through mappers and loads a JSON print template. Each print
 * routine calls initializePrinter, walks the template's entity lists in order, emits rows through
 * the primitives, feeds paper and ends with writeContentAndClosePrinter, which receives the
 * completer and so settles the work. The manager fields are filled from the abstract getters at
 * the start of performWork and are read by every routine after that. Instant-win slips are printed
 * on a separate thread, one printer job per slip, so a failed slip can be resumed by index.
 */
package com.galnorio.sportterminal.print.worker.base;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.PreferencesUtils;

import app.data.TerminalSession;

import util.MessageBuilder;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.print.PrintHelper;
import com.galnorio.sportterminal.print.object.PrintEntity;
import com.galnorio.sportterminal.print.object.ProductPrintTemplate;
import com.galnorio.sportterminal.print.object.TransferPrintTemplate;
import com.galnorio.sportterminal.print.print_data.BaseHeaderData;
import com.galnorio.sportterminal.print.print_data.instantWin.InstantWinContentData;
import com.galnorio.sportterminal.print.print_data.instantWin.InstantWinDataMapper;
import com.galnorio.sportterminal.print.print_data.instantWin.InstantWinHeaderData;
import com.galnorio.sportterminal.print.print_data.invoice.InvoiceContentData;
import com.galnorio.sportterminal.print.print_data.invoice.InvoiceDataMapper;
import com.galnorio.sportterminal.print.print_data.invoice.InvoiceHeaderData;
import com.galnorio.sportterminal.print.print_data.lotto.LottoContentData;
import com.galnorio.sportterminal.print.print_data.lotto.LottoDataMapper;
import com.galnorio.sportterminal.print.print_data.lotto.LottoHeaderData;
import com.galnorio.sportterminal.print.print_data.pool.PoolContentData;
import com.galnorio.sportterminal.print.print_data.pool.PoolDataMapper;
import com.galnorio.sportterminal.print.print_data.pool.PoolHeaderData;
import com.galnorio.sportterminal.print.print_data.transfer.MoneyTransferData;
import com.galnorio.sportterminal.print.print_data.transfer.TransferDataMapper;
import com.galnorio.sportterminal.print.print_data.transfer.TransferType;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;

import app.session.AppLogger;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses bind it to a concrete printer by implementing the write primitives and the manager
 * getters; all template walking and row choice lives here.
 */
public abstract class BasePrintListenableWorker extends ListenableWorker {

    /**
     * Obtained once in the constructor and used only to register the notification channel before a
     * foreground notification is built.
     */
    private NotificationManager notificationManager;

    /**
     * These four are package-private and stay null until performWork assigns them from the
     * abstract getters, so any code that reads them before performWork has run sees null.
     */
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;

    public BasePrintListenableWorker(@NonNull Context context,
                                     @NonNull WorkerParameters params) {
        super(context, params);
        // The system service lookup happens at construction so createChannel has the manager ready
        // whenever a job goes to the foreground.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Registers a channel under the given id with the name and description from resources. It runs
     * for every foreground job; Android treats registering an existing id again as an update of
     * name and description, not as a duplicate.
     */
    private void createChannel(@NonNull String id) {
        CharSequence name = getApplicationContext().getString(R.string.channel_name);
        String description = getApplicationContext().getString(R.string.channel_description);

        // Despite the variable name, this value is the channel's importance level, passed as the
        // third argument of the NotificationChannel constructor.
        int channelId = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(id, name, channelId);
        channel.setDescription(description);

        // Register the channel with the system.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Builds the notification that keeps the job in the foreground. The type text is the localized
     * product name passed by performWork, such as the deposit or invoice string.
     */
    @NonNull
    private ForegroundInfo createForegroundInfo(String type) {
        Context context = getApplicationContext();
        String id = context.getString(R.string.notification_channel_id);
        String title = context.getString(R.string.notification_title);
        String messagePattern = context.getString(R.string.notification_msg);

        // NotificationChannel exists only from API 26, so older devices skip registration and the
        // builder's channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a Channel for Android O+
            createChannel(id);
        }

        // The product name fills the format specifier of the resource pattern; with a pattern of
        // "Printing %s" and type "Invoice" the text would be "Printing Invoice". A pattern with no
        // specifier simply ignores the argument.
        String msg = String.format(messagePattern, type);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id);
        // The builder cuts title and text to its length limit before they are shown.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(msg);
        notificationBuilder.setSmallIcon(R.mipmap.ic_print_white_24dp);
        // Ongoing keeps the notification from being swiped away while the print runs.
        notificationBuilder.setOngoing(true);

        Notification notification = notificationBuilder.build();
        // The fixed notification id 1001 means every print job reuses one notification slot
        // instead of stacking new ones; the last argument, 0, declares no specific foreground
        // service type.
        return new ForegroundInfo(1001, notification, 0);
    }

    /**
     * Renders a template entity whose key is CUSTOM, choosing output by its type; a type matching
     * none of the three cases prints nothing, while a null type throws from the string switch.
     */
    private void handleCustomPrinting(String type, String value, boolean isValueBold, String valueSize, String align) {
        switch (type) {
            case "TEXT":
                writeContent(value, valueSize, isValueBold, align);
                addNewLine();
                break;
            case "TEXT-MULTILINE":
                // Splitting on an optional carriage return before each newline accepts both
                // line-ending styles: "Line A\r\nLine B" yields two pieces, each written with its
                // own line break. A null value throws here.
                String[] values = value.split("\\r?\\n");
                for (String val : values) {
                    writeContent(val, valueSize, isValueBold, align);
                    addNewLine();
                }
                // One extra blank line follows the last piece, so a multiline block is always
                // separated from the next row.
                addNewLine();
                break;
            case "IMAGE":
                // IMAGE values name a bitmap in the app's data directory; a value of "logo"
                // resolves to the data directory, a separator, then "logo.bmp".
                String dir = AppLogger.instance.dataDir;
                String dirRoute = dir + File.separator;
                String path = dirRoute + value + ".bmp";
                writeImage(path, align);
                addNewLine();
                break;
        }
    }

    /**
     * Prints the value as a barcode graphic; it is reached only through handleBarcodePrinting's
     * IMAGE mode.
     */
    public abstract void writeBarcode(String value, String align);

    /**
     * Chooses how a barcode entity is shown: as a label-value row, as plain text, or as a barcode
     * image. Only the text and image modes add a line break here; an unknown mode prints nothing.
     */
    private void handleBarcodePrinting(String barcodeType, String name, String nameSize, boolean isNameBold, String value, String valueSize, boolean isValueBold, String align) {
        switch (barcodeType) {
            case "NAME-VALUE":
                writeNameValue(name, value, isNameBold, isValueBold, nameSize, valueSize, align);
                break;
            case "DATA":
                writeContent(value, valueSize, isValueBold, align);
                addNewLine();
                break;
            case "IMAGE":
                writeBarcode(value, align);
                addNewLine();
                break;
        }
    }

    /**
     * Walks the header entities in template order, so the template alone decides which header rows
     * appear and in what sequence. Keys with no case are skipped silently, and the
     * product-specific keys print only when the header data is of the matching subclass.
     */
    private void writeHeader(BaseHeaderData headerData, List<PrintEntity> headerEntityList) {
        for (PrintEntity headerEntity : headerEntityList) {
            switch (headerEntity.getKey()) {
                case "ID":
                    // Most name-value rows take every style setting from the entity through
                    // MessageBuilder; the label comes from getLabel with ": " as the separator.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.id, new StringBuilder(), ": "), headerData.getId(),
                            MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                            MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    // Barcode styling is guarded: name size and boldness are read only when both
                    // the style option and its name style exist, otherwise null size and non-bold
                    // are passed; value styling needs only the style option.
                    handleBarcodePrinting(headerEntity.getType(), MessageBuilder.getLabel(this, R.string.barcode, new StringBuilder(), ":"),
                            headerEntity.getStyleOption() != null && headerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(headerEntity) : null,
                            headerEntity.getStyleOption() != null && headerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(headerEntity) : false,
                            headerData.getBarcode(),
                            headerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(headerEntity) : null,
                            headerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(headerEntity) : false,
                            headerEntity.getHorizontalAlignment());
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), headerData.getCashier(),
                            MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                            MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), headerData.getBranch(), MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                            MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    // A value of "2" selects a double line; any other text, including "1" or "",
                    // gives a single line. A null value throws on equals.
                    PrintConst.DividerType type = headerEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE;
                    addDivider(type);
                    break;
                case "CUSTOM":
                    // Without a style option, custom content is written non-bold at the "MEDIUM"
                    // size rather than reading styles that are absent.
                    handleCustomPrinting(headerEntity.getType(), headerEntity.getValue(), headerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(headerEntity) : false,
                            headerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(headerEntity) : "MEDIUM", headerEntity.getHorizontalAlignment());
                    break;
                case "TYPE":
                    // TYPE exists only on lotto headers; for any other header data the entity is
                    // skipped.
                    if (headerData instanceof LottoHeaderData) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.type, new StringBuilder(), ": "), ((LottoHeaderData) headerData).getType(),
                                MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                                MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    }
                    break;
                case "REPRINT":
                    // The reprint row, carrying the reprint date, appears only when the header
                    // data flags the slip as a reprint.
                    if (headerData.isShouldAddReprint()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.reprint, new StringBuilder(), ": "), headerData.getReprintDate(),
                                MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                                MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    }
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), headerData.getDate(), MessageBuilder.isNameBold(headerEntity), MessageBuilder.isValueBold(headerEntity),
                            MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    break;
                case "VALID":
                    // VALID prints an expiry for invoice and pool headers only; its label uses ":"
                    // without the trailing space used by most other labels.
                    if (headerData instanceof InvoiceHeaderData) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), ((InvoiceHeaderData) headerData).getValidUntil(), MessageBuilder.isNameBold(headerEntity),
                                MessageBuilder.isValueBold(headerEntity), MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity),
                                headerEntity.getHorizontalAlignment());
                    } else if (headerData instanceof PoolHeaderData) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), ((PoolHeaderData) headerData).getValidUntil(), MessageBuilder.isNameBold(headerEntity),
                                MessageBuilder.isValueBold(headerEntity), MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity),
                                headerEntity.getHorizontalAlignment());
                    }
                    break;
                case "JACKPOT":
                    // JACKPOT in the header applies to pool slips only; lotto slips print their
                    // jackpot in the footer instead.
                    if (headerData instanceof PoolHeaderData) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.jackpot, new StringBuilder(), ": "), ((PoolHeaderData) headerData).getJackpot(), MessageBuilder.isNameBold(headerEntity),
                                MessageBuilder.isValueBold(headerEntity),
                                MessageBuilder.getNameSize(headerEntity), MessageBuilder.getValueSize(headerEntity), headerEntity.getHorizontalAlignment());
                    }
                    break;
            }
        }
    }

    /**
     * Writes the invoice footer from the template. totalOdd is the value returned by
     * writeInvoiceLinesWithBetbuilder, so the bet lines must be written before this runs.
     * ParseException can only come from parsing the stake for POSSIBLE-WINS.
     */
    private void writeInvoiceFooter(InvoiceContentData contentData, List<PrintEntity> footerEntityList, Double totalOdd) throws ParseException {
        for (PrintEntity footerEntity : footerEntityList) {
            switch (footerEntity.getKey()) {
                case "STAKE":
                    // getStake returns a String, so the + joins the stake text and the bonus text
                    // into one value rather than adding numbers; "EUR 10" and " +2" would print as
                    // "EUR 10 +2".
                    if (contentData.isShouldAddBonus()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.stake), contentData.getStake() + contentData.getBonus(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    } else {
                        writeNameValue(MessageBuilder.getString(this, R.string.stake), contentData.getStake(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "ODDS":
                    // The combined odd is printed only for slips with more than one bet row. US
                    // formatting groups thousands and keeps at most three decimals, so 1234.5678
                    // prints as "1,234.568".
                    if(contentData.getLastBetRows().size() > 1) {
                        writeNameValue(MessageBuilder.getString(this, R.string.odds), NumberFormat.getNumberInstance(Locale.US).format(totalOdd),
                                MessageBuilder.isNameBold(footerEntity),  MessageBuilder.isValueBold(footerEntity),
                                MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "POSSIBLE-WINS":
                    // Possible wins equal the total odd times the stake, which follows the
                    // currency and a space, parsed with US number format. For example, a stake of
                    // "EUR 1,500" parses as 1500; with totalOdd 2.5 that gives 3750, printed as
                    // "3,750". A null totalOdd fails on unboxing.
                    Double possibleWins = totalOdd * NumberFormat.getNumberInstance(Locale.US).parse(contentData.getStake().substring(contentData.getCurrency().length() + 1)).doubleValue();
                    // US number format gives at most three fraction digits and comma grouping:
                    // 3750.12345 becomes "3,750.123".
                    String wins = NumberFormat.getNumberInstance(Locale.US).format(possibleWins);
                    // The currency and a single space are put back in front, the same layout the
                    // stake parse above expects.
                    String possWins = contentData.getCurrency() + " " + wins;
                    writeNameValue(MessageBuilder.getString(this, R.string.possible_wins), possWins,
                            MessageBuilder.isNameBold(footerEntity),  MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "MAX-PAYOUT":
                    // Max payout is printed as the content data holds it, with no recomputation
                    // from odds or stake.
                    writeNameValue(MessageBuilder.getString(this, R.string.max_winnings), contentData.getMaxPayout(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "TOTAL-BONUS":
                    if (contentData.isShouldAddTotalBonus()) {
                        // The bonus label is the resource text followed directly by the bonus
                        // description, with no separator added here.
                        writeNameValue(getApplicationContext().getResources().getString(R.string.bonus) + contentData.getTotalBonusDesc(), contentData.getTotalBonus(),
                                MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity),
                                MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "TAX":
                    if (contentData.isShouldAddTax()) {
                        // The tax label is built the same way: the taxes resource joined directly
                        // to the tax description.
                        writeNameValue(getApplicationContext().getResources().getString(R.string.taxes) + contentData.getTaxDes(), contentData.getTax(),
                                MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity),
                                MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "BARCODE":
                    // Unlike the header, the footer barcode label is the plain string resource,
                    // with no separator appended.
                    handleBarcodePrinting(footerEntity.getType(), MessageBuilder.getString(this, R.string.barcode),
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(footerEntity) : false,
                            contentData.getBarcode(),
                            footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false,
                            footerEntity.getHorizontalAlignment());
                    break;
                case "CUSTOM":
                    handleCustomPrinting(footerEntity.getType(), footerEntity.getValue(), footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false,
                            footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : "MEDIUM", footerEntity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    PrintConst.DividerType type = footerEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE;
                    addDivider(type);
                    break;
                case "NEXT-BET-BONUS":
                    // When present, the next-bet bonus row always gets a single divider in front
                    // of it, whatever divider entities the template already holds.
                    if (contentData.isShouldAddBetBonusRow()) {
                        addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
                        writeContent(contentData.getNextBetBonusRow(), MessageBuilder.getValueSize(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), footerEntity.getHorizontalAlignment());
                        addNewLine();
                    }
                    break;
            }
        }
    }

    /**
     * Lotto footers switch between single-draw and multi-draw rows: GAME-TIME prints only for a
     * single draw, while DRAWS, START-DRAWS and END-DRAWS print only when there is more than one
     * draw.
     */
    private void writeLottoFooter(LottoContentData contentData, List<PrintEntity> footerEntityList) {
        for (PrintEntity footerEntity : footerEntityList) {
            switch (footerEntity.getKey()) {
                case "TOT-STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.total_stake), contentData.getTotalStake(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity),
                            MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "GAME-NUMBER":
                    // The draw ids row prints whatever text the content data builds from the game
                    // ids.
                    writeNameValue(MessageBuilder.getString(this, R.string.draw_ids), contentData.getGameIds(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity),
                            MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "GAME-TIME":
                    if (!contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.date), contentData.getGameTime(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "JACKPOT":
                    // Jackpot and super jackpot rows each depend on their own flag on the content
                    // data, so one can appear without the other.
                    if (contentData.isHasJackpot()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.jackpot), contentData.getJackpot(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "SUPER-JACKPOT":
                    if (contentData.isHasSuperJackpot()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.super_jackpot), contentData.getSuperJackpot(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "LINES":
                    writeNameValue(MessageBuilder.getString(this, R.string.lines), contentData.getNumbOfLines(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    handleBarcodePrinting(footerEntity.getType(), MessageBuilder.getString(this, R.string.barcode),
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(footerEntity) : false,
                            contentData.getBarcode(), footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false, footerEntity.getHorizontalAlignment());
                    break;
                case "DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.draws), contentData.getNumberOfDraws(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "END-DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.end_draws), contentData.getEndDraws(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "START-DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.start_draws), contentData.getStartDraws(), MessageBuilder.isNameBold(footerEntity),
                                MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(footerEntity.getType(), footerEntity.getValue(), footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false,
                            footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : "MEDIUM", footerEntity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    PrintConst.DividerType type = footerEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE;
                    addDivider(type);
                    break;
            }
        }
    }

    /**
     * Shared by every money-transfer product; each product's template picks which rows appear.
     * Several keys print the same field under different labels: AMOUNT, PAYOUT, CHARGE-AMOUNT and
     * CASHOUT all print getAmount, and TIME and DATE both print getTime.
     */
    private void writeTransferData(MoneyTransferData transferData, List<PrintEntity> contentEntityList) {
        for (PrintEntity contentEntity : contentEntityList) {
            switch (contentEntity.getKey()) {
                case "TIME":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.time, new StringBuilder(), ": "), transferData.getTime(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "CODE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.code, new StringBuilder(), ": "), transferData.getCode(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "HEADER":
                    // The HEADER entity prints the transfer title as plain content on its own
                    // line, with no label.
                    writeContent(transferData.getTitle(), MessageBuilder.getValueSize(contentEntity), MessageBuilder.isValueBold(contentEntity), contentEntity.getHorizontalAlignment());
                    addNewLine();
                    break;
                case "FINAL-CODE":
                    // FINAL-CODE prints the code alone on its own line; its boldness is read from
                    // the entity's name style while its size comes from the value style.
                    writeContent(transferData.getCode(), MessageBuilder.getValueSize(contentEntity), MessageBuilder.isNameBold(contentEntity), contentEntity.getHorizontalAlignment());
                    addNewLine();
                    break;
                case "ORDER-ID":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.order_id, new StringBuilder(), ": "), transferData.getOrderId(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "TERMINAL":
                    writeNameValue(MessageBuilder.getString(this, R.string.terminal), transferData.getTerminal(), MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "CUSTOMER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.customer_id, new StringBuilder(), ": "), transferData.getCustomerId(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "EXPIRE-DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.expire_date, new StringBuilder(), ":"), transferData.getExpireTime(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity),
                            contentEntity.getHorizontalAlignment());
                    break;
                case "STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.stake), transferData.getStake(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "AMOUNT":
                    writeNameValue(MessageBuilder.getString(this, R.string.amount), transferData.getAmount(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), transferData.getBranch(), MessageBuilder.isNameBold(contentEntity),
                            MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                            MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), transferData.getCashier(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "BALANCE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.balance, new StringBuilder(), ": "), transferData.getBalance(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "PAYOUT":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.payout, new StringBuilder(), ": "), transferData.getAmount(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity),
                            contentEntity.getHorizontalAlignment());
                    break;
                case "CHARGE-AMOUNT":
                    writeNameValue(MessageBuilder.getString(this, R.string.online_withdraw_comment), transferData.getAmount(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity),
                            contentEntity.getHorizontalAlignment());
                    break;
                case "WINNING-TAX":
                    // The tax row is skipped only when the percentage reads exactly "0" after
                    // removing "%": "0%" is skipped, but "0.0%" becomes "0.0" and prints. A 15%
                    // tax prints as the winning tax label followed by " (15%)". A null percentage
                    // throws.
                    if (!transferData.getTaxPercentage().replace("%", "").equals("0")) {
                        writeNameValue(getApplicationContext().getResources().getString(R.string.winning_tax) + " (" + transferData.getTaxPercentage() + ")",
                                transferData.getTaxValue(), MessageBuilder.isNameBold(contentEntity),
                                MessageBuilder.isValueBold(contentEntity), MessageBuilder.getNameSize(contentEntity),
                                MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    }
                    break;
                case "SERIAL-NO":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.serial_numb, new StringBuilder(), ": "), transferData.getSerialNo(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), transferData.getTime(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    PrintConst.DividerType type = contentEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE;
                    addDivider(type);
                    break;
                case "CASHOUT":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cash_out, new StringBuilder(), ": "), transferData.getAmount(),
                            MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                            MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    break;
                case "ONLINE-URL":
                    // The deposit-completion URL appears only when the transfer data reports
                    // online URL rules.
                    if (transferData.hasOnlineUrlRules()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.rule_deposit_completion, new StringBuilder(), ": "), transferData.getOnlineUrl(),
                                MessageBuilder.isNameBold(contentEntity), MessageBuilder.isValueBold(contentEntity),
                                MessageBuilder.getNameSize(contentEntity), MessageBuilder.getValueSize(contentEntity), contentEntity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(contentEntity.getType(), contentEntity.getValue(), contentEntity.getStyleOption() != null ? MessageBuilder.isValueBold(contentEntity) : false,
                            contentEntity.getStyleOption() != null ? MessageBuilder.getValueSize(contentEntity) : "MEDIUM", contentEntity.getHorizontalAlignment());
                    break;
            }
        }
    }

    /**
     * Pool footers print every listed row unconditionally, unlike lotto footers, whose draw and
     * jackpot rows depend on flags.
     */
    private void writePoolFooter(PoolContentData contentData, List<PrintEntity> footerEntityList) {
        for (PrintEntity footerEntity : footerEntityList) {
            switch (footerEntity.getKey()) {
                case "TOT-STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.total_stake), contentData.getTotalStake(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "STAKE-PER-LINE":
                    writeNameValue(MessageBuilder.getString(this, R.string.stake_per_line), contentData.getStakePerLine(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "LINES":
                    writeNameValue(MessageBuilder.getString(this, R.string.lines), contentData.getNumberOfLines(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "JACKPOT":
                    // The jackpot row reads the jackpot value from the content data, separate from
                    // the header's JACKPOT row.
                    writeNameValue(MessageBuilder.getString(this, R.string.jackpot), contentData.getJackpotVal(), MessageBuilder.isNameBold(footerEntity),
                            MessageBuilder.isValueBold(footerEntity), MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    handleBarcodePrinting(footerEntity.getType(), MessageBuilder.getString(this, R.string.barcode),
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(footerEntity) : false,
                            contentData.getBarcode(), footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false, footerEntity.getHorizontalAlignment());
                    break;
                case "CUSTOM":
                    handleCustomPrinting(footerEntity.getType(), footerEntity.getValue(), footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false,
                            footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : "MEDIUM", footerEntity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    PrintConst.DividerType type = footerEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE;
                    addDivider(type);
                    break;
            }
        }
    }

    /**
     * Instant-win slips carry ID, cashier, branch, dates and reprint on the content data, so the
     * footer can print rows that other products take from the header.
     */
    private void writeInstantWinFooter(InstantWinContentData contentData, List<PrintEntity> footerEntityList) {
        for (PrintEntity footerEntity : footerEntityList) {
            switch (footerEntity.getKey()) {
                case "DIVIDER":
                    // The divider choice matches the other walkers: "2" for a double line,
                    // anything else for a single line.
                    addDivider(footerEntity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "ID":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.id, new StringBuilder(), ": "), contentData.getId(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), contentData.getCashier(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), contentData.getBranch(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "VALID":
                    // Instant-win validity comes from the content data's expiry date, with the ":"
                    // label separator without a space.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), contentData.getExpiryDate(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), contentData.getDate(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                            MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    break;
                case "REPRINT":
                    if (contentData.isShouldAddReprint()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.reprint, new StringBuilder(), ": "), contentData.getReprintDate(), MessageBuilder.isNameBold(footerEntity), MessageBuilder.isValueBold(footerEntity),
                                MessageBuilder.getNameSize(footerEntity), MessageBuilder.getValueSize(footerEntity), footerEntity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(footerEntity.getType(), footerEntity.getValue(), footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false,
                            footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : "MEDIUM", footerEntity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    handleBarcodePrinting(footerEntity.getType(), MessageBuilder.getString(this, R.string.barcode),
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null && footerEntity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(footerEntity) : false,
                            contentData.getBarcode(), footerEntity.getStyleOption() != null ? MessageBuilder.getValueSize(footerEntity) : null,
                            footerEntity.getStyleOption() != null ? MessageBuilder.isValueBold(footerEntity) : false, footerEntity.getHorizontalAlignment());
                    break;
            }
        }
    }

    /**
     * The instant-win slips from index on, one print job each, on the caller's thread: each waits
     * for its page's bitmap and for the printer's answer. The first slip that fails ends the work
     * with its index and the slip count, from which the print restarts.
     */
    private void printInstantWin(Completer<Object> completer, String apiResp, JSONArray slips, int index, Gson gson) {
        // The singleton is fetched once and shared by the mapping of every slip in this run.
        GSportsInstantWinManager instantWinManager = GSportsInstantWinManager.getInstance();
        try {
            // The loop resumes at the given index, so on a restart the slips before it are not
            // printed again.
            for (; index < slips.length(); index++) {
                JSONObject slip = slips.getJSONObject(index);
                // The pending count rises once per slip attempted and is reset only after every
                // slip succeeds; the early return on failure leaves it as raised.
                usersManager.incrementPendingCount();
                InstantWinHeaderData headerData = InstantWinDataMapper.prepareHeaderData(usersManager, instantWinManager, slip);
                // A ticket gameType of exactly 1 selects prepareInstantWinData; any other value
                // selects prepareInstantWinDataImage. A slip without a ticket object throws and
                // fails the whole run.
                InstantWinContentData contentData = slip.getJSONObject("ticket").getInt("gameType") == 1
                        ? InstantWinDataMapper.prepareInstantWinData(usersManager, instantWinManager, slip, getApplicationContext())
                        : InstantWinDataMapper.prepareInstantWinDataImage(usersManager, instantWinManager, slip, getApplicationContext());
                // The template is loaded again for each slip, so every slip prints the same header
                // and footer layout.
                ProductPrintTemplate template = PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "instant_win_print_tmpl");
                // Each slip opens its own printer job, so one slip's failure cannot lose rows
                // already printed for earlier slips.
                initializePrinter();
                writeHeader(headerData, template.getHeaderEntityList());
                writeBitmapFromHtml(contentData.getHtml());
                writeInstantWinFooter(contentData, template.getFooterEntityList());
                writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
                // A per-slip future wraps writeContentAndClosePrinter, and get blocks this thread
                // until that completer is set, which is why this loop cannot run on the thread
                // that lays out the bitmaps. The fixed output type 27 is passed rather than the
                // job's type, and the settled value must be a Result or the cast throws into the
                // catch below.
                ListenableWorker.Result printed = (ListenableWorker.Result) CallbackToFutureAdapter.getFuture((Completer<Object> slipDone) -> {
                    writeContentAndClosePrinter(slipDone, apiResp, 27);
                    return slipDone;
                }).get();
                // On a failed slip the printer's output data is copied and extended with the
                // failed index and the slip count. With five slips and a failure at index 2, the
                // output holds 2 and 5, and a rerun with instant_win_start_index set to 2 prints
                // slips 2, 3 and 4.
                if (printed instanceof ListenableWorker.Result.Failure) {
                    Map<String, Object> outputData = new HashMap<>(printed.getOutputData().getKeyValueMap());
                    outputData.put("instant_win_failed_index", index);
                    outputData.put("instant_win_total_tickets", slips.length());
                    Data d = new Data(outputData);
                    // The serialized bytes returned here are not kept; the Data object itself goes
                    // into the failure result.
                    Data.toByteArrayInternal(d);
                    completer.set(ListenableWorker.Result.failure(d));
                    return;
                }
            }
            // Reached only when every slip from the start index printed successfully.
            usersManager.resetPendingCount();
            Map<String, Object> outputData = new HashMap<>();
            // Success output names the instant-win print type, matching the key the single-slip
            // routines put in their output.
            outputData.put("print_type_output", PrintConst.PRINTINSTANTWININVOICE);
            Data d = new Data(outputData);
            Data.toByteArrayInternal(d);
            completer.set(ListenableWorker.Result.success(d));
        } catch (Exception e) {
            completer.setException(e);
        }
    }

    /**
     * Prints one row pairing a label with a value, each with its own boldness and size, under one
     * alignment; almost every templated row goes through here.
     */
    public abstract void writeNameValue(String name, String value, boolean isNameBold, boolean isValueBold, String nameSize, String valueSize, String align);

    /**
     * Every print routine calls this first, before any row is written, and instant-win calls it
     * once per slip.
     */
    public abstract void initializePrinter();

    /**
     * Writes a piece of text without a line break; callers here add addNewLine after it
     * themselves.
     */
    public abstract void writeContent(String value, String valueSize, boolean isValueBold, String align);

    public abstract void addNewLine();

    /**
     * Prints the selected pool lines; printPool passes the header's barcode along with the game
     * and the chosen odds.
     */
    public abstract void writePoolLines(Game game, LongSparseArray<Map<String, String>> selectedOdds, Map<Long, Set<String>> mOddCks, String barcode);

    /**
     * Prints lotto number lines from the bet numbers JSON with the bonus letter; JSON errors
     * propagate to performWork.
     */
    public abstract void writeLottoLines(JSONArray betNumbers, String bonusLetter) throws JSONException;

    /**
     * Every print routine ends its content with LARGE_STEP just before closing the printer.
     */
    public abstract void writePaperWalk(PrintConst.PaperWalk type);

    /**
     * Receives the full .bmp path built by handleCustomPrinting, along with the entity's
     * alignment.
     */
    public abstract void writeImage(String imagePath, String printAlign);

    /** Lays an HTML page out as a bitmap and prints it; called off the main thread. */
    public abstract void writeBitmapFromHtml(String html);

    /**
     * On every print path this is the only code handed the completer, so the work's future settles
     * only when it sets a result or an exception. Instant-win slips call it with their own
     * per-slip completer and read back a Result.
     */
    public abstract void writeContentAndClosePrinter(Completer<Object> completer, String apiResponse, int outputType);

    /**
     * Draws a single or double line as chosen by the caller.
     */
    public abstract void addDivider(PrintConst.DividerType dividerType);

    /**
     * Called once at the start of performWork to fill usersManager; the other three getters fill
     * their fields the same way.
     */
    public abstract TerminalSession getUsersManager();

    public abstract GSportEventsManager getEventsManager();

    public abstract GSportJackpotManager getJackpotManager();

    public abstract GSportsLottoTraditionnalManager getLottoManager();

    /**
     * Writes the invoice bet lines, including bet-builder rows, and returns the combined odd that
     * the footer's ODDS and POSSIBLE-WINS rows use.
     */
    public abstract Double writeInvoiceLinesWithBetbuilder(Context ctx, List<Event> lastBetRows, List<BetBuilderEventBooked> lastBetBuilderRows, Map<String, String> newRiskTeamOddPrices,
                                                    Map<String, String> liveInfo);

    /**
     * Runs as CallbackToFutureAdapter's resolver, so an exception thrown here fails the work's
     * future. It returns the completer, which the adapter keeps only as a debug tag; the result
     * itself is set later by the print routines.
     */
    private Object performWork(Completer<Object> completer) throws ParseException, JSONException {
        usersManager = getUsersManager();
        eventsManager = getEventsManager();
        jackpotManager = getJackpotManager();
        lottoManager = getLottoManager();

        Gson gson = new Gson();
        Data input = getInputData();
        // The slip content is taken from the stored API response, not from the job's input. A null
        // or empty response leaves apiJson null, which is then passed to the mappers; instant-win
        // dereferences it directly and throws.
        String apiResp = PreferencesUtils.getString(getApplicationContext(), "api_response_obj");
        // A missing product type reads as 0; a type matching no case prints nothing and leaves the
        // completer unset here.
        int outputType = input.getInt("product_type", 0);
        JSONObject apiJson = null;
        if(apiResp != null && !apiResp.isEmpty()) {
            apiJson = new JSONObject(apiResp);
        }
        switch (outputType) {
            case PrintConst.PRINTDEPOSIT:
            case PrintConst.REPRINTDEPOSIT:
                // The returned future is not awaited, so printing starts while the switch to the
                // foreground is still in progress.
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.deposit)));
                MoneyTransferData depositData = TransferDataMapper.prepareTransferData(TransferType.TYPE_DEPOSIT, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate depositTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "deposit_print_tmpl");
                printDeposit(completer, apiResp, outputType, depositData, depositTemplate);
                break;
            case PrintConst.PRINTINVOCE:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.invoice)));
                // The pending count is raised before mapping and reset as soon as printInvoice
                // returns; an exception from mapping or printing skips the reset and fails the
                // future.
                usersManager.incrementPendingCount();
                InvoiceHeaderData invoiceHeaderData = InvoiceDataMapper.prepareHeaderData(usersManager, eventsManager, apiJson);
                InvoiceContentData invoiceContentData = InvoiceDataMapper.prepareInvoiceData(usersManager, eventsManager, getApplicationContext(), apiJson);
                ProductPrintTemplate invoiceTemplate = PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "invoice_print_tmpl");
                printInvoice(completer, apiResp, outputType, invoiceHeaderData, invoiceContentData, invoiceTemplate);
                usersManager.resetPendingCount();
                break;
            case PrintConst.PRINTPOOLINVOICE:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.pool)));
                usersManager.incrementPendingCount();
                PoolHeaderData poolHeaderData = PoolDataMapper.prepareHeaderData(usersManager, jackpotManager, apiJson);
                PoolContentData poolContentData = PoolDataMapper.preparePoolData(usersManager, jackpotManager, apiJson);
                ProductPrintTemplate poolTemplate = PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "pool_print_tmpl");
                printPool(completer, apiResp, outputType, poolHeaderData, poolContentData, poolTemplate);
                usersManager.resetPendingCount();
                break;
            case PrintConst.PRINTLOTTOINVOICE:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.lotto)));
                usersManager.incrementPendingCount();
                // Lotto mapping reads from the session and lotto manager alone; the API response
                // is not used for it.
                LottoHeaderData headerData = LottoDataMapper.prepareHeaderData(usersManager, lottoManager);
                LottoContentData lottoData = LottoDataMapper.prepareLottoData(usersManager, lottoManager);
                ProductPrintTemplate lottoTemplate = PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "lotto_print_tmpl");
                printLotto(completer, apiResp, outputType, headerData, lottoData, lottoTemplate);
                usersManager.resetPendingCount();
                break;
            case PrintConst.PRINTWITHDRAW:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.withdraw)));
                // Withdraw, payout, prepaid, voucher and cash-out all follow the deposit pattern:
                // map the transfer data with their own TransferType, load their own template, then
                // print.
                MoneyTransferData withDrawData = TransferDataMapper.prepareTransferData(TransferType.TYPE_WITHDRAW, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate withdrawTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "withdraw_print_tmpl");
                printWithdraw(completer, apiResp, outputType, withDrawData, withdrawTemplate);
                break;
            case PrintConst.PRINTPAYOUT:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.payout)));
                MoneyTransferData payoutData = TransferDataMapper.prepareTransferData(TransferType.TYPE_PAYOUT, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate payoutTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "payout_print_tmpl");
                printPayout(completer, apiResp, outputType, payoutData, payoutTemplate);
                break;
            case PrintConst.PRINTPREPAID:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.prepaid)));
                MoneyTransferData prepaidData = TransferDataMapper.prepareTransferData(TransferType.TYPE_PREPAID, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate prepaidTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "prepaid_print_tmpl");
                printPrepaid(completer, apiResp, outputType, prepaidData, prepaidTemplate);
                break;
            case PrintConst.PRINTVOUCHER:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.voucher)));
                MoneyTransferData voucherData = TransferDataMapper.prepareTransferData(TransferType.TYPE_VOUCHER, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate voucherTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "voucher_print_tmpl");
                printVoucher(completer, apiResp, outputType, voucherData, voucherTemplate);
                break;
            case PrintConst.PRINTCASHOUT:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.cash_out)));
                MoneyTransferData cashoutData = TransferDataMapper.prepareTransferData(TransferType.TYPE_CASHOUT, getApplicationContext(), apiJson, usersManager);
                TransferPrintTemplate cashoutTemplate = PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "cashout_print_tmpl");
                printCashout(completer, apiResp, outputType, cashoutData, cashoutTemplate);
                break;
            case PrintConst.PRINTINSTANTWININVOICE:
                setForegroundAsync(createForegroundInfo(MessageBuilder.getString(this,
                        R.string.instant_win)));
                // The slips print on a thread of their own: the page of each is laid out on the
                // main thread, which this method runs on.
                JSONArray slips = apiJson.getJSONObject("data").getJSONArray("orders");
                // Defaults to 0 for a fresh run; a rerun after a failure can set it to the failed
                // index reported by printInstantWin.
                int startIndex = input.getInt("instant_win_start_index", 0);
                // performWork returns right after starting the thread, and the completer is set
                // later from that thread once all slips finish or one fails.
                new Thread(() -> printInstantWin(completer, apiResp, slips, startIndex, gson)).start();
                break;
        }

        return completer;
    }

    /**
     * The order of steps is fixed: header, then bet lines, then footer, since the footer needs the
     * combined odd the bet lines return.
     */
    private void printInvoice(Completer<Object> completer, String apiResp, int outputType, InvoiceHeaderData headerData, InvoiceContentData contentData, ProductPrintTemplate template) throws ParseException {
        AppLogger.log("TelpoPrinterManager: " + "invoice barcode number: " + headerData.getBarcode());
        initializePrinter();
        writeHeader(headerData, template.getHeaderEntityList());
        Double totalOdd = writeInvoiceLinesWithBetbuilder(getApplicationContext(), contentData.getLastBetRows(), contentData.getLastBetBuilderRows(),
                contentData.getNewRiskTeamOddPricesMap(), contentData.getLiveInfo());
        writeInvoiceFooter(contentData, template.getFooterEntityList(), totalOdd);
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * Clears the customer id on the shared session; transfer routines call it after their rows are
     * written, by which point the data was already mapped.
     */
    private void resetCustomerId(){
        usersManager.customerId = null;
    }

    /**
     * Same sequence as the invoice, with lotto number lines in place of bet lines; it throws
     * JSONException from writeLottoLines.
     */
    private void printLotto(Completer<Object> completer, String apiResp, int outputType, LottoHeaderData headerData, LottoContentData contentData, ProductPrintTemplate template) throws JSONException {
        AppLogger.log("TelpoPrinterManager: " + "invoice barcode number: " + headerData.getBarcode());
        initializePrinter();
        writeHeader(headerData, template.getHeaderEntityList());
        writeLottoLines(contentData.getBetNumbers(), contentData.getBonusLetter());
        writeLottoFooter(contentData, template.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * The header barcode is passed into the pool lines as well as printed by any BARCODE entity in
     * the template.
     */
    private void printPool(Completer<Object> completer, String apiResp, int outputType, PoolHeaderData headerData, PoolContentData contentData, ProductPrintTemplate template) {
        AppLogger.log("TelpoPrinterManager: " + "invoice barcode number: " + headerData.getBarcode());
        initializePrinter();
        writeHeader(headerData, template.getHeaderEntityList());
        writePoolLines(contentData.getGame(), contentData.getSelectedOdds(), contentData.getM_oddCks(), headerData.getBarcode());
        writePoolFooter(contentData, template.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * When the transfer data says printing cannot continue, the work succeeds at once with only
     * the print type in its output and no printer job is opened.
     */
    private void printWithdraw(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        if (data.canContinueToPrint()) {
            initializePrinter();
            writeTransferData(data, template.getContentEntityList());
            writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
            resetCustomerId();
            writeContentAndClosePrinter(completer, apiResp, outputType);
        } else {
            Map<String, Object> outputData = new HashMap<>();
            outputData.put("print_type_output", outputType);
            Data d = new Data(outputData);
            // Data.toByteArrayInternal is called on the data before it is wrapped and handed to the completer. Keep
            // this order if the result construction changes.
            Data.toByteArrayInternal(d);
            completer.set(ListenableWorker.Result.success(d));
        }
    }

    /**
     * Payout prints without a canContinueToPrint check, unlike deposit and withdraw.
     */
    private void printPayout(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        initializePrinter();
        writeTransferData(data, template.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        resetCustomerId();
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * Cash-out follows the same unconditional sequence as payout.
     */
    private void printCashout(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        initializePrinter();
        writeTransferData(data, template.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        resetCustomerId();
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * Prepaid follows the same unconditional sequence as payout.
     */
    private void printPrepaid(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        initializePrinter();
        writeTransferData(data, template.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        resetCustomerId();
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * Voucher follows the same unconditional sequence as payout.
     */
    private void printVoucher(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        initializePrinter();
        writeTransferData(data, template.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        resetCustomerId();
        writeContentAndClosePrinter(completer, apiResp, outputType);
    }

    /**
     * Deposit and reprinted deposit share this routine, with the same skip-to-success path as
     * withdraw when printing cannot continue.
     */
    private void printDeposit(Completer<Object> completer, String apiResp, int outputType, MoneyTransferData data, TransferPrintTemplate template) {
        if (data.canContinueToPrint()) {
            initializePrinter();
            writeTransferData(data, template.getContentEntityList());
            writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
            resetCustomerId();
            writeContentAndClosePrinter(completer, apiResp, outputType);
        } else {
            Map<String, Object> outputData = new HashMap<>();
            outputData.put("print_type_output", outputType);
            Data d = new Data(outputData);
            Data.toByteArrayInternal(d);
            completer.set(ListenableWorker.Result.success(d));
        }
    }


    /**
     * WorkManager calls this to start the job; the returned future completes when the completer
     * inside performWork is set, and performWork's checked exceptions become a failed future.
     */
    @NonNull
    @Override
    public ListenableFuture startWork() {
        return CallbackToFutureAdapter.getFuture((Completer<Object> completer) -> performWork(completer));
    }
}
