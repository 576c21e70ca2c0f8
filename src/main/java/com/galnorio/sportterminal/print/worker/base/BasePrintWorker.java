/*
 * Runs one background print job: it reads a product type and an instant-win start index from the
 * work input, rebuilds ticket data from the session managers and a stored API response, and prints
 * the ticket through printer primitives that subclasses implement. doWork picks a branch for the
 * product type, posts an ongoing notification, builds header and content data with the matching
 * mapper, loads a print template, and calls a print method. Product print methods write the
 * header, then the body, then the footer, then a paper feed. Transfer print methods write only the
 * template's content list. Each template is a list of keyed entities. The writers walk the list in
 * order and turn each key into a row, a divider, a barcode, or custom text or an image; keys they
 * do not know print nothing. The result goes back as output Data: the product type on success, or
 * an error type, an error value, a failed index and a ticket total on failure.
 */
package com.galnorio.sportterminal.print.worker.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.PreferencesUtils;

import app.data.TerminalSession;

import com.google.gson.Gson;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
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
import com.galnorio.sportterminal.print.print_data.lotto5_90.Lotto5_90ContentData;
import com.galnorio.sportterminal.print.print_data.lotto5_90.Lotto5_90DataMapper;
import com.galnorio.sportterminal.print.print_data.lotto5_90.Lotto5_90HeaderData;
import com.galnorio.sportterminal.print.print_data.pool.PoolContentData;
import com.galnorio.sportterminal.print.print_data.pool.PoolDataMapper;
import com.galnorio.sportterminal.print.print_data.pool.PoolHeaderData;
import com.galnorio.sportterminal.print.print_data.transfer.MoneyTransferData;
import com.galnorio.sportterminal.print.print_data.transfer.TransferDataMapper;
import com.galnorio.sportterminal.print.print_data.transfer.TransferType;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.LowPowerException;
import com.telpo.tps550.api.printer.NoPaperException;
import com.telpo.tps550.api.printer.OverHeatException;

import util.MessageBuilder;

import app.session.AppLogger;

import lotto.Lotto5_90Entry;

import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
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
 * Template-method base for a WorkManager print job. This class decides which ticket to print, the
 * order of its sections and how template keys become rows. Subclasses supply the six managers and
 * every low-level printer call declared abstract below.
 */
public abstract class BasePrintWorker extends Worker {
    /**
     * The six manager fields are filled at the top of each doWork from the abstract getters, so
     * they are null until doWork starts. The mappers read them, and resetCustomerId writes through
     * usersManager.
     */
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;
    GSportsInstantWinManager instantWinManager;
    GSportsLotto5_90Manager lotto5_90Manager;
    /**
     * Looked up once in the constructor from the context passed in. Only createChannel uses it, to
     * register the notification channel.
     */
    private NotificationManager notificationManager;
    
    public BasePrintWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    // Creates an instance of ForegroundInfo which can be used to update the
    // ongoing notification.
    @NonNull
    private ForegroundInfo createForegroundInfo(@NonNull String msgPart2) {
        // Builds the ongoing notification shown while the job prints. msgPart2 is the localized
        // product name from the calling branch; the title, the message format and the channel id
        // come from string resources.
        Context context = getApplicationContext();
        
        String CHANNEL_ID = context.getString(R.string.notification_channel_id);
        String title = context.getString(R.string.notification_title);
        String msgPart1 = context.getString(R.string.notification_msg);
        // notification_msg is used as a format string, and the product name fills its first format
        // specifier.
        String message = String.format(msgPart1, msgPart2);
        
        // NotificationChannel exists only from API 26 (Android O). Below that, NotificationCompat
        // ignores the channel id, so no channel has to be registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every job. Registering a channel id that already exists does not add a
            // second channel, so repeated jobs leave a single channel.
            createChannel(CHANNEL_ID);
        }
        
        NotificationCompat.Builder hBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_print_white_24dp)
                .setOngoing(true);
        
        // The fixed notification id 1001 makes each job's notification replace the previous one
        // with that id. The final 0 passes no foreground service type.
        return new ForegroundInfo(1001, hBuilder.build(), 0);
    }
    
    /**
     * Registers the channel under the given id with a localized name and description and default
     * importance. It is called only on API 26 and later, because NotificationChannel does not
     * exist earlier.
     */
    private void createChannel(String CHANNEL_ID) {
        String name = getApplicationContext().getString(R.string.channel_name);
        String description = getApplicationContext().getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance or other notification behaviors after this.
        notificationManager.createNotificationChannel(channel);
    }
    
    /**
     * Each getter is called once, at the start of doWork. The returned objects hold the session
     * and product state that the mappers read, so a subclass must return ready managers before
     * printing starts.
     */
    public abstract TerminalSession getUsersManager();
    
    public abstract GSportEventsManager getEventsManager();
    
    public abstract GSportJackpotManager getJackpotManager();
    
    public abstract GSportsLottoTraditionnalManager getLottoManager();
    
    public abstract GSportsInstantWinManager getInstantWinManager();
    
    public abstract GSportsLotto5_90Manager getLotto5_90Manager();
    
    @NonNull
    @Override
    public Result doWork() {
        // The managers are fetched before anything else because every mapper call, and
        // resetCustomerId, read these fields.
        usersManager = getUsersManager();
        eventsManager = getEventsManager();
        jackpotManager = getJackpotManager();
        lottoManager = getLottoManager();
        instantWinManager = getInstantWinManager();
        lotto5_90Manager = getLotto5_90Manager();
        
        Data inputData = getInputData();
        // A missing product_type reads as 0. A value that matches no case below falls through the
        // switch without printing and still reports success with that value.
        int printType = inputData.getInt("product_type", 0);
        // Start position inside an instant-win batch. It defaults to 0, so a fresh job prints the
        // batch from its first order, while a larger value skips the orders before it. Only the
        // instant-win batch branch reads it.
        int index = inputData.getInt("instant_win_start_index", 0);
        // Both stay 0 unless the instant-win batch branch runs. Both are copied into each failure
        // output, so a failure for any other product reports index 0 of 0 tickets.
        int total = 0, failedIndex = 0;
        // The API response JSON is read from shared preferences under api_response_obj, not from
        // the work input. Every branch except lotto passes it on to its mapper.
        String apiResponseStr = PreferencesUtils.getString(getApplicationContext(), "api_response_obj");
        
        try {
            // Null or empty text gives a null response object, which the mappers receive
            // unchanged. The instant-win branch reads from it directly, so that branch needs a
            // stored response. Malformed JSON throws JSONException, which lands in the generic
            // catch as error type 4001.
            JSONObject apiResponse = (apiResponseStr != null && !apiResponseStr.isEmpty()) ? new JSONObject(apiResponseStr) : null;
            // One Gson instance serves the template loads of this run; each branch loads a single
            // template by its key.
            Gson gson = new Gson();
            switch (printType) {
                case PrintConst.PRINTLOTTOINVOICE:
                    // setForegroundAsync returns a future that is not waited on, so printing goes
                    // ahead while the notification is still being posted.
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.lotto)));
                    // Product tickets raise the session's pending count before their data is
                    // mapped and reset it after the print returns. The transfer branches below
                    // never touch the count.
                    usersManager.incrementPendingCount();
                    // The lotto mappers read only the session and the lotto manager, not the
                    // stored response. All arguments are evaluated before printLotto runs, so a
                    // mapping error prints nothing.
                    printLotto(LottoDataMapper.prepareHeaderData(usersManager, lottoManager), LottoDataMapper.prepareLottoData(usersManager, lottoManager), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "lotto_print_tmpl"));
                    usersManager.resetPendingCount();
                    break;
                case PrintConst.PRINTPOOLINVOICE:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.pool)));
                    usersManager.incrementPendingCount();
                    // The pool mappers read the jackpot manager together with the stored response.
                    // Header, content and template are all built before the printer is touched.
                    printPool(PoolDataMapper.prepareHeaderData(usersManager, jackpotManager, apiResponse), PoolDataMapper.preparePoolData(usersManager, jackpotManager, apiResponse), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "pool_print_tmpl"));
                    usersManager.resetPendingCount();
                    break;
                case PrintConst.PRINTINVOCE:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.invoice)));
                    usersManager.incrementPendingCount();
                    // Besides the events manager and the stored response, the invoice content
                    // mapper also takes the application context.
                    printInvoice(InvoiceDataMapper.prepareHeaderData(usersManager, eventsManager, apiResponse), InvoiceDataMapper.prepareInvoiceData(usersManager, eventsManager, getApplicationContext(), apiResponse), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "invoice_print_tmpl"));
                    usersManager.resetPendingCount();
                    break;
                case PrintConst.PRINTDEPOSIT:
                // Deposit and its reprint share one branch, one template and one transfer type, so
                // both print identically from the stored response.
                case PrintConst.REPRINTDEPOSIT:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.deposit)));
                    // All transfer branches use one mapper, whose TransferType argument selects
                    // the transaction kind. Each kind has its own template key and its own print
                    // method.
                    printDeposit(TransferDataMapper.prepareTransferData(TransferType.TYPE_DEPOSIT, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "deposit_print_tmpl"));
                    break;
                case PrintConst.PRINTWITHDRAW:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.withdraw)));
                    printWithdraw(TransferDataMapper.prepareTransferData(TransferType.TYPE_WITHDRAW, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "withdraw_print_tmpl"));
                    break;
                case PrintConst.PRINTPAYOUT:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.payout)));
                    printPayout(TransferDataMapper.prepareTransferData(TransferType.TYPE_PAYOUT, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "payout_print_tmpl"));
                    break;
                case PrintConst.PRINTPREPAID:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.prepaid)));
                    printPrepaid(TransferDataMapper.prepareTransferData(TransferType.TYPE_PREPAID, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "prepaid_print_tmpl"));
                    break;
                case PrintConst.PRINTVOUCHER:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.voucher)));
                    printVoucher(TransferDataMapper.prepareTransferData(TransferType.TYPE_VOUCHER, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "voucher_print_tmpl"));
                    break;
                case PrintConst.PRINTCASHOUT:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.cash_out)));
                    printCashout(TransferDataMapper.prepareTransferData(TransferType.TYPE_CASHOUT, getApplicationContext(), apiResponse, usersManager), PrintHelper.getTransferPrintTmpl(getApplicationContext(), gson, "cashout_print_tmpl"));
                    break;

                // Handles two response shapes. Without a "data" key the response is a single
                // ticket, and its fastGameTicket holds the game type. With "data" it is a batch,
                // and its orders array holds one order per ticket.
                case PrintConst.PRINTINSTANTWININVOICE:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.instant_win)));
                    if (!apiResponse.has("data")) {
                        usersManager.incrementPendingCount();
                        JSONObject fastGameTicket = apiResponse.getJSONObject("fastGameTicket");
                        // gameType 1 maps the ticket with prepareInstantWinData; every other value
                        // uses prepareInstantWinDataImage. Both feed the same template and
                        // printInstantWin, which renders the content's HTML as a bitmap.
                        if (fastGameTicket.getInt("gameType") == 1) {
                            // In the single shape the whole response object goes to the mappers;
                            // in the batch shape each order object does.
                            printInstantWin(InstantWinDataMapper.prepareHeaderData(usersManager, instantWinManager, apiResponse), InstantWinDataMapper.prepareInstantWinData(usersManager, instantWinManager, apiResponse, getApplicationContext()), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "instant_win_print_tmpl"));
                        } else {
                            printInstantWin(InstantWinDataMapper.prepareHeaderData(usersManager, instantWinManager, apiResponse), InstantWinDataMapper.prepareInstantWinDataImage(usersManager, instantWinManager, apiResponse, getApplicationContext()), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "instant_win_print_tmpl"));
                        }
                    } else {
                        // getJSONObject and getJSONArray throw JSONException when "data" is not an
                        // object or "orders" is missing. That ends in the generic catch with
                        // nothing printed.
                        JSONArray resultsArray = apiResponse.getJSONObject("data").getJSONArray("orders");
                        // total is the full batch size, not the number left after the start index,
                        // so a caller can compare it with the failed index.
                        total = resultsArray.length();
                        // Example: five orders with a start index of 2 print orders 2, 3 and 4. If
                        // order 3 fails, the failure output holds index 3 and total 5, and passing
                        // 3 back as instant_win_start_index would begin at that order. A start
                        // index of 5 or more prints nothing and returns success.
                        for (; index < resultsArray.length(); index++) {
                            // a failure while printing this ticket reports its index
                            failedIndex = index;
                            // The pending count rises once for each order in the batch but is
                            // reset only once, after the loop ends.
                            usersManager.incrementPendingCount();
                            // Each order's own ticket object carries the game type, read the same
                            // way as fastGameTicket in the single shape.
                            if (resultsArray.getJSONObject(index).getJSONObject("ticket").getInt("gameType") == 1) {
                                printInstantWin(InstantWinDataMapper.prepareHeaderData(usersManager, instantWinManager, resultsArray.getJSONObject(index)), InstantWinDataMapper.prepareInstantWinData(usersManager, instantWinManager, resultsArray.getJSONObject(index), getApplicationContext()), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "instant_win_print_tmpl"));
                            } else {
                                printInstantWin(InstantWinDataMapper.prepareHeaderData(usersManager, instantWinManager, resultsArray.getJSONObject(index)), InstantWinDataMapper.prepareInstantWinDataImage(usersManager, instantWinManager, resultsArray.getJSONObject(index), getApplicationContext()), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "instant_win_print_tmpl"));
                            }
                        }
                    }
                    // Reached for both shapes once every ticket has printed.
                    usersManager.resetPendingCount();
                    break;
                case PrintConst.PRINTLOTTO590INVOICE:
                    setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.lotto_5_90)));
                    usersManager.incrementPendingCount();
                    // The 5/90 mappers take the stored response in addition to the session and the
                    // lotto 5/90 manager.
                    printLotto_5_90(Lotto5_90DataMapper.prepareHeaderData(usersManager, lotto5_90Manager, apiResponse), Lotto5_90DataMapper.prepareLotto5_90Data(usersManager, lotto5_90Manager, apiResponse), PrintHelper.getProductPrintTmpl(getApplicationContext(), gson, "lotto_5_90_print_tmpl"));
                    usersManager.resetPendingCount();
                    break;
            }
            // The success output carries only the product type, under print_type_output, so
            // whoever observes the work can tell which print finished.
            Map<String, Integer> map = new HashMap<>();
            map.put("print_type_output", printType);
            Data output = new Data(map);
            Data.toByteArrayInternal(output);
            return Result.success(output);
        } catch (TelpoException e) {
            e.printStackTrace();
            Map<String, Integer> map = new HashMap<>();
            map.put("print_error_type", 1001);
            map.put("print_error_value", e instanceof NoPaperException ? PrintConst.NOPAPER : e instanceof OverHeatException ? PrintConst.OVERHEAT : e instanceof LowPowerException ? PrintConst.LOWBATTERY : PrintConst.PRINTERR);
            map.put("print_type_output", printType);
            map.put("instant_win_failed_index", failedIndex);
            map.put("instant_win_total_tickets", total);
            Data output = new Data(map);
            Data.toByteArrayInternal(output);
            return Result.failure(output);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Integer> map = new HashMap<>();
            map.put("print_error_type", 4001);
            map.put("print_error_value", PrintConst.PRINTERR);
            map.put("print_type_output", printType);
            map.put("instant_win_failed_index", failedIndex);
            map.put("instant_win_total_tickets", total);
            Data output = new Data(map);
            Data.toByteArrayInternal(output);
            return Result.failure(output);
        }
        
    }
    
    /**
     * Every product print keeps this order: log the barcode, prepare the printer, write the header
     * rows from the template, the product body, the footer rows, a large paper feed, then
     * writeContentAndClosePrinter. Reordering the steps reorders the printed ticket.
     */
    private void printLotto(LottoHeaderData lottoHeaderData, LottoContentData lottoContentData, ProductPrintTemplate productPrintTemplate) throws TelpoException, IOException, JSONException {
        AppLogger.log("TelpoPrinterManager: invoice barcode number: " + lottoHeaderData.getBarcode());
        initializePrinter();
        writeHeader(lottoHeaderData, productPrintTemplate.getHeaderEntityList());
        // The lotto body is the bet-numbers JSON array and the bonus letter string, both handed to
        // the subclass.
        writeLottoLines(lottoContentData.getBetNumbers(), lottoContentData.getBonusLetter());
        writeLottoFooter(lottoContentData, productPrintTemplate.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
    }
    
    private void printPool(PoolHeaderData poolHeaderData, PoolContentData poolContentData, ProductPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        AppLogger.log("TelpoPrinterManager: invoice barcode number: " + poolHeaderData.getBarcode());
        initializePrinter();
        writeHeader(poolHeaderData, productPrintTemplate.getHeaderEntityList());
        // The pool body needs the game, the selected odds keyed by a long, the per-id sets of odd
        // keys and the reprint barcode, all taken from the content data.
        writePoolLines(poolContentData.getGame(), poolContentData.getSelectedOdds(), poolContentData.getM_oddCks(), poolContentData.getReprintBarcode());
        writePoolFooter(poolContentData, productPrintTemplate.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
    }
    
    private void printLotto_5_90(Lotto5_90HeaderData headerData, Lotto5_90ContentData contentData, ProductPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        AppLogger.log("TelpoPrinterManager: invoice barcode number: " + headerData.getBarcode());
        initializePrinter();
        writeHeader(headerData, productPrintTemplate.getHeaderEntityList());
        // The 5/90 body is the Realm list of entries from the content data; the application
        // context is passed along for resources.
        writeLotto5_90Lines(getApplicationContext(), contentData.getLines());
        writeLotto5_90Footer(contentData, productPrintTemplate.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
    }
    
    /**
     * Unlike the other product prints, this one logs no barcode. Its body is a single bitmap
     * rendered from the content's HTML.
     */
    private void printInstantWin(InstantWinHeaderData instantWinHeaderData, InstantWinContentData instantWinContentData, ProductPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        initializePrinter();
        writeHeader(instantWinHeaderData, productPrintTemplate.getHeaderEntityList());
        writeBitmapFromHtml(instantWinContentData.getHtml());
        writeInstantWinFooter(instantWinContentData, productPrintTemplate.getFooterEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
    }
    
    private void printInvoice(InvoiceHeaderData invoiceHeaderData, InvoiceContentData invoiceContentData, ProductPrintTemplate productPrintTemplate) throws TelpoException, IOException, ParseException {
        AppLogger.log("TelpoPrinterManager: invoice barcode number: " + invoiceHeaderData.getBarcode());
        initializePrinter();
        writeHeader(invoiceHeaderData, productPrintTemplate.getHeaderEntityList());
        // The body writer returns the odd value that the footer reuses for the POSSIBLE-WINS and
        // ODDS rows, so the lines must be written before the footer.
        Double newOddValue = writeInvoiceLinesWithBetbuilder(getApplicationContext(), invoiceContentData.getLastBetRows(), invoiceContentData.getLastBetBuilderRows(), invoiceContentData.getNewRiskTeamOddPricesMap(), invoiceContentData.getLiveInfo());
        writeInvoiceFooter(invoiceContentData, productPrintTemplate.getFooterEntityList(), newOddValue);
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
        
    }
    
    /**
     * Prints only when the transfer data says printing may continue. Otherwise nothing is printed,
     * the customer id is kept, and doWork still returns success.
     */
    private void printDeposit(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        if (transferData.canContinueToPrint()) {
            initializePrinter();
            // Transfer tickets have no separate header or footer; the template's content list
            // alone defines every row.
            writeTransferData(transferData, productPrintTemplate.getContentEntityList());
            writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
            writeContentAndClosePrinter();
            // Runs only after the ticket is closed. An exception in any earlier step skips it, so
            // the customer id stays set when printing fails.
            resetCustomerId();
        }
    }
    
    /**
     * Same gate and same steps as printDeposit, using the withdraw template.
     */
    private void printWithdraw(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        if (transferData.canContinueToPrint()) {
            initializePrinter();
            writeTransferData(transferData, productPrintTemplate.getContentEntityList());
            writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
            writeContentAndClosePrinter();
            resetCustomerId();
        }
    }
    
    /**
     * Cashout, prepaid, voucher and payout prints have no canContinueToPrint gate; otherwise they
     * match printDeposit step for step.
     */
    private void printCashout(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        initializePrinter();
        writeTransferData(transferData, productPrintTemplate.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
        resetCustomerId();
    }
    
    /**
     * Prepaid tickets always print and then clear the customer id, like cashout.
     */
    private void printPrepaid(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        initializePrinter();
        writeTransferData(transferData, productPrintTemplate.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
        resetCustomerId();
    }
    
    /**
     * Voucher tickets follow the same ungated sequence; their template picks which transfer fields
     * appear.
     */
    private void printVoucher(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        initializePrinter();
        writeTransferData(transferData, productPrintTemplate.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
        resetCustomerId();
    }
    
    /**
     * Payout tickets follow the same ungated sequence with the payout template.
     */
    private void printPayout(MoneyTransferData transferData, TransferPrintTemplate productPrintTemplate) throws TelpoException, IOException {
        initializePrinter();
        writeTransferData(transferData, productPrintTemplate.getContentEntityList());
        writePaperWalk(PrintConst.PaperWalk.LARGE_STEP);
        writeContentAndClosePrinter();
        resetCustomerId();
    }
    
    /**
     * Device-level steps that the subclass implements. Every print method calls initializePrinter
     * first and writeContentAndClosePrinter last, with every write call in between.
     */
    public abstract void initializePrinter();
    
    /**
     * style and alignment are template strings passed through from PrintEntity and MessageBuilder.
     * Custom text without style options passes "MEDIUM".
     */
    public abstract void writeContent(String value, String style, boolean boldEnabled, String alignment) throws IOException;
    
    /**
     * Writes one label-and-value row, where the name and the value each get their own bold flag
     * and size. Barcode rows may pass null sizes when the template gives no style option.
     */
    public abstract void writeNameValue(String name, String value, boolean nameBoldEnabled, boolean valueBoldEnabled, String nameStyle, String valueStyle, String alignment) throws TelpoException, IOException;
    
    public abstract void writePaperWalk(PrintConst.PaperWalk paperWalk) throws IOException;
    
    public abstract void writeContentAndClosePrinter();
    
    /**
     * Writes the regular bet rows and the bet-builder rows and returns an odd value. The invoice
     * footer multiplies that value by the stake and formats it, so it must be non-null when those
     * keys are listed.
     */
    public abstract Double writeInvoiceLinesWithBetbuilder(Context context, List<Event> betRows, List<BetBuilderEventBooked> betBuilderRows, Map<String, String> newRiskTeamOddPricesMap, Map<String, String> liveInfoMap) throws TelpoException, IOException;
    
    public abstract void writePoolLines(Game game, LongSparseArray<Map<String, String>> selectedOdds, Map<Long, Set<String>> oddCks, String reprintBarcode) throws TelpoException, IOException;
    
    /**
     * Every DIVIDER key calls it with a single or double line type; the invoice next-bet-bonus row
     * calls it directly with a single line.
     */
    public abstract void addDivider(PrintConst.DividerType dividerType) throws TelpoException, IOException;
    
    /**
     * Barcode IMAGE rows call it, each followed by a new line.
     */
    public abstract void writeBarcode(String value, String alignment);
    
    /**
     * Receives a full file path built by handleCustomPrinting, not just the template value.
     */
    public abstract void writeImage(String imageName, String alignment);
    
    public abstract void addNewLine() throws IOException;
    
    /**
     * Only printInstantWin calls it.
     */
    public abstract void writeBitmapFromHtml(String html);
    
    /**
     * Gets the lotto bet numbers as a JSON array, so reading them may throw JSONException, which
     * is reported as error type 4001.
     */
    public abstract void writeLottoLines(JSONArray betNumbersArray, String bonusNumbers) throws TelpoException, IOException, JSONException;
    
    public abstract void writeLotto5_90Lines(Context context, RealmList<Lotto5_90Entry> lotto5_90EntryList) throws TelpoException;
    
    /**
     * Clears the session's customer id by writing the field directly. It is called only after
     * transfer prints.
     */
    private void resetCustomerId() {
        usersManager.customerId = null;
    }
    
    /**
     * Walks the template's content entities in list order and turns each key into one part of the
     * ticket. Keys without a case print nothing, and a key listed twice prints its row twice.
     */
    private void writeTransferData(MoneyTransferData transferData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "HEADER":
                    // The title is written as plain text in the value size and bold flag, followed
                    // by a new line, unlike the label-and-value rows.
                    writeContent(transferData.getTitle(), MessageBuilder.getValueSize(entity), MessageBuilder.isValueBold(entity), entity.getHorizontalAlignment());
                    addNewLine();
                    break;
                case "SERIAL-NO":
                    // getLabel builds the localized label followed by the given separator, here ":
                    // ". Keys that use getString, such as BRANCH, STAKE and AMOUNT, take the
                    // string as it is.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.serial_numb, new StringBuilder(), ": "), transferData.getSerialNo(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), transferData.getBranch(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), transferData.getTime(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "TIME":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.time, new StringBuilder(), ": "), transferData.getTime(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    // A value of "2" selects a double line and any other value a single line. The
                    // value must be non-null, because equals is called on it.
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), transferData.getCashier(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CASHOUT":
                    // CASHOUT, PAYOUT, AMOUNT and CHARGE-AMOUNT all print getAmount under
                    // different labels, so each template chooses the label that fits its
                    // transaction kind.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cash_out, new StringBuilder(), ": "), transferData.getAmount(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.stake), transferData.getStake(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "PAYOUT":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.payout, new StringBuilder(), ": "), transferData.getAmount(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "AMOUNT":
                    writeNameValue(MessageBuilder.getString(this, R.string.amount), transferData.getAmount(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CODE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.code, new StringBuilder(), ": "), transferData.getCode(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "BALANCE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.balance, new StringBuilder(), ": "), transferData.getBalance(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "FINAL-CODE":
                    writeContent(transferData.getCode(), MessageBuilder.getValueSize(entity), MessageBuilder.isNameBold(entity), entity.getHorizontalAlignment());
                    addNewLine();
                    break;
                case "CUSTOM":
                    // Without style options the custom row is not bold and uses size "MEDIUM";
                    // with style options both come from the value style.
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "CHARGE-AMOUNT":
                    writeNameValue(MessageBuilder.getString(this, R.string.online_withdraw_comment), transferData.getAmount(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "TERMINAL":
                    writeNameValue(MessageBuilder.getString(this, R.string.terminal), transferData.getTerminal(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "ORDER-ID":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.order_id, new StringBuilder(), ": "), transferData.getOrderId(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CUSTOMER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.customer_id, new StringBuilder(), ": "), transferData.getCustomerId(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "EXPIRE-DATE":
                    // This label is built with ":" and no space, unlike most labels here.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.expire_date, new StringBuilder(), ":"), transferData.getExpireTime(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "ONLINE-URL":
                    // The URL row appears only when the data reports online URL rules; otherwise
                    // this key prints nothing.
                    if (transferData.hasOnlineUrlRules()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.rule_deposit_completion, new StringBuilder(), ": "), transferData.getOnlineUrl(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "WINNING-TAX":
                    // Strips "%" before comparing with "0". So "0" and "0%" hide the row, while
                    // "15" and "15%" show it. Other spellings of zero, such as "0.0", do not match
                    // and still print.
                    if (!transferData.getTaxPercentage().replace("%", "").equals("0")) {
                        // The label adds a "%" only when it is missing: "15" gives "(15%)", and
                        // "15%" also gives "(15%)".
                        writeNameValue(getApplicationContext().getResources().getString(R.string.winning_tax) + " (" + transferData.getTaxPercentage() + (transferData.getTaxPercentage().contains("%") ? ")" : "%)"), transferData.getTaxValue(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }

                    // The refund row is decided on its own, so it can print even when the
                    // winning-tax row is hidden.
                    if (transferData.getIsAddRefundTax()) {
                        writeNameValue(getApplicationContext().getResources().getString(R.string.refund_tax) + " (" + transferData.getRefundTaxPercentage() + (transferData.getRefundTaxPercentage().contains("%") ? ")" : "%)"), transferData.getRefundTaxValue(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
            }
        }
        
    }
    
    /**
     * Casts the header to whichever product header type it is; the other typed variables stay
     * null. Product-specific keys therefore print nothing for other products, while shared keys
     * read from the base header.
     */
    private void writeHeader(BaseHeaderData baseHeaderData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        Lotto5_90HeaderData lotto5_90HeaderData = null;
        PoolHeaderData poolHeaderData = null;
        LottoHeaderData lottoHeaderData = null;
        InvoiceHeaderData invoiceHeaderData = null;
        InstantWinHeaderData instantWinHeaderData = null;
        if (baseHeaderData instanceof Lotto5_90HeaderData) {
            lotto5_90HeaderData = (Lotto5_90HeaderData) baseHeaderData;
        }
        if (baseHeaderData instanceof PoolHeaderData) {
            poolHeaderData = (PoolHeaderData) baseHeaderData;
        }
        if (baseHeaderData instanceof LottoHeaderData) {
            lottoHeaderData = (LottoHeaderData) baseHeaderData;
        }
        if (baseHeaderData instanceof InvoiceHeaderData) {
            invoiceHeaderData = (InvoiceHeaderData) baseHeaderData;
        }
        if (baseHeaderData instanceof InstantWinHeaderData) {
            instantWinHeaderData = (InstantWinHeaderData) baseHeaderData;
        }
        
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "BARCODE":
                    // The barcode label ends in ":" with no space. Name size and bold are set only
                    // when the entity has a style option with a name style; value size and bold
                    // are set whenever a style option exists. handleBarcodePrinting then uses the
                    // entity type to decide which of them apply.
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getLabel(this, R.string.barcode, new StringBuilder(), ":"), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, baseHeaderData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
                case "VALID":
                    // Only pool and invoice headers carry a valid-until date; for other products
                    // this key prints nothing.
                    if (poolHeaderData != null) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), poolHeaderData.getValidUntil(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    if (invoiceHeaderData != null) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), invoiceHeaderData.getValidUntil(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "GAME-NAME":
                    // A 5/90 header prints a label-and-value row. An instant-win header prints
                    // only the game name, upper-cased, as text in the value style.
                    if (lotto5_90HeaderData != null) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.game, new StringBuilder(), ": "), lotto5_90HeaderData.getGameName(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    if (instantWinHeaderData != null) {
                        // This row is written without a following addNewLine.
                        writeContent(instantWinHeaderData.getGameName().toUpperCase(), MessageBuilder.getValueSize(entity), MessageBuilder.isValueBold(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "DRAW-ID":
                    if (lotto5_90HeaderData != null) {
                        // The draw id is an object turned into text with toString, so it must be
                        // non-null whenever a 5/90 template lists this key.
                        writeNameValue(MessageBuilder.getLabel(this, R.string.draw_id, new StringBuilder(), ": "), lotto5_90HeaderData.getDrawId().toString(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "DRAW-TIME":
                    if (lotto5_90HeaderData != null) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.draw_date, new StringBuilder(), ": "), lotto5_90HeaderData.getDrawDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "JACKPOT":
                    // Here only pool headers carry a jackpot; lotto jackpots are printed by
                    // writeLottoFooter.
                    if (poolHeaderData != null) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.jackpot, new StringBuilder(), ": "), poolHeaderData.getJackpot(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "TYPE":
                    if (lottoHeaderData != null) {
                        // Only classic lotto headers have a type row.
                        writeNameValue(MessageBuilder.getLabel(this, R.string.type, new StringBuilder(), ": "), lottoHeaderData.getType(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "DIVIDER":
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "ID":
                    // ID, BRANCH, DATE and CASHIER read from the base header, so every product
                    // prints them when its template lists them.
                    writeNameValue(MessageBuilder.getLabel(this, R.string.id, new StringBuilder(), ": "), baseHeaderData.getId(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), baseHeaderData.getBranch(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), baseHeaderData.getDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), baseHeaderData.getCashier(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "REPRINT":
                    // The reprint row, with its date, appears only when the header is flagged as a
                    // reprint.
                    if (baseHeaderData.isShouldAddReprint()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.reprint, new StringBuilder(), ": "), baseHeaderData.getReprintDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
            }
        }
        
    }
    
    /**
     * Handles CUSTOM entities whose text comes from the template itself. The types are TEXT,
     * TEXT-MULTILINE and IMAGE; any other type prints nothing.
     */
    private void handleCustomPrinting(String type, String value, boolean atomicElValueBoldEnabled, String valueStyle, String alignment) throws IOException {
        switch (type) {
            case "TEXT":
                writeContent(value, valueStyle, atomicElValueBoldEnabled, alignment);
                addNewLine();
                break;
            case "TEXT-MULTILINE":
                // Split the input string into lines using newline characters
                String[] lines = value.split("\\r?\\n");
                // Java's split drops trailing empty strings, so "A\r\nB\n\n" yields two lines, A
                // and B, while an empty line between texts is kept. Each line is followed by its
                // own new line.
                for (String line : lines) {
                    writeContent(line, valueStyle, atomicElValueBoldEnabled, alignment);
                    addNewLine();
                }
                // An extra blank line follows the whole block, so multiline text ends with one
                // more feed than a TEXT row.
                addNewLine();
                break;
            case "IMAGE":
                
                // The value is a base file name in the logger's data directory. For example, a
                // value of logo becomes dataDir, a separator and "logo.bmp", passed to writeImage
                // as a full path.
                String folderPath = AppLogger.instance.dataDir + File.separator;
                String path = folderPath + value + ".bmp";
                writeImage(path, alignment);
                addNewLine();
                break;
        }
    }
    
    /**
     * Chooses how a barcode appears from the entity type. NAME-VALUE prints a labelled row, DATA
     * prints the bare value text, and IMAGE prints a barcode. Name style and bold apply only to
     * NAME-VALUE, and an unknown type prints nothing.
     */
    private void handleBarcodePrinting(String type, String atomicElNameMsg, String atomicElNameStyle, boolean atomicElNameBoldEnabled, String value, String atomicElValueStyle, boolean atomicElValueBoldEnabled, String alignment) throws TelpoException, IOException {
        switch (type) {
            case "NAME-VALUE":
                writeNameValue(atomicElNameMsg, value, atomicElNameBoldEnabled, atomicElValueBoldEnabled, atomicElNameStyle, atomicElValueStyle, alignment);
                break;
            case "DATA":
                writeContent(value, atomicElValueStyle, atomicElValueBoldEnabled, alignment);
                // DATA and IMAGE each add their own new line; NAME-VALUE relies on writeNameValue
                // for line handling.
                addNewLine();
                break;
            case "IMAGE":
                writeBarcode(value, alignment);
                addNewLine();
                break;
            
        }
        
    }
    
    /**
     * Walks the 5/90 footer entities in order; like the other writers, it skips unknown keys.
     */
    private void writeLotto5_90Footer(Lotto5_90ContentData contentData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "LINES":
                    // The line count is an object turned into text, so it must be non-null.
                    writeNameValue(MessageBuilder.getString(this, R.string.lines), contentData.getLineNumber().toString(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "MAX-PAYOUT":
                    writeNameValue(MessageBuilder.getString(this, R.string.max_payout), contentData.getMaxPayout(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "TOT-STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.total_stake), contentData.getTotalStake(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "BARCODE":
                    // Footer barcode labels use getString with no separator, unlike the header
                    // barcode label, which gets ":" appended.
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getString(this, R.string.barcode), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, contentData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
                case "TAX":
                    if (contentData.getIsShouldAddTax()) {
                        // The tax row appears only when the content data asks for it. Its label is
                        // the localized taxes text followed directly by the tax description.
                        writeNameValue(getApplicationContext().getResources().getString(R.string.taxes) + contentData.getTaxDes(), contentData.getTax(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
            }
        }
    }
    
    /**
     * Reads id, cashier, branch, dates and barcode from the instant-win content data rather than
     * from the header, so these rows can also appear below the bitmap.
     */
    private void writeInstantWinFooter(InstantWinContentData contentData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "DIVIDER":
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "ID":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.id, new StringBuilder(), ": "), contentData.getId(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CASHIER":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.cashier, new StringBuilder(), ": "), contentData.getCashier(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "BRANCH":
                    writeNameValue(MessageBuilder.getString(this, R.string.branch), contentData.getBranch(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "VALID":
                    if (contentData instanceof InstantWinContentData) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.expire, new StringBuilder(), ":"), contentData.getExpiryDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    
                    break;
                case "DATE":
                    writeNameValue(MessageBuilder.getLabel(this, R.string.date, new StringBuilder(), ": "), contentData.getDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "REPRINT":
                    // The reprint row depends on the content data's own reprint flag and date.
                    if (contentData.isShouldAddReprint()) {
                        writeNameValue(MessageBuilder.getLabel(this, R.string.reprint, new StringBuilder(), ": "), contentData.getReprintDate(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getString(this, R.string.barcode), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, contentData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
            }
        }
    }
    
    /**
     * The draw-related keys split on isHasMoreThanOneDraw. GAME-TIME prints only for a single
     * draw, while START-DRAWS, END-DRAWS and DRAWS print only for several, so one template can
     * list all four.
     */
    private void writeLottoFooter(LottoContentData contentData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "GAME-TIME":
                    if (!contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.game_date), contentData.getGameTime(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "GAME-NUMBER":
                    // The draw-ids row prints for single and multiple draws alike.
                    writeNameValue(MessageBuilder.getString(this, R.string.draw_ids), contentData.getGameIds(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "START-DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.start_draws), contentData.getStartDraws(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "END-DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.end_draws), contentData.getEndDraws(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "JACKPOT":
                    // Jackpot and super jackpot each have their own flag in the content data, so
                    // either, both or neither may print.
                    if (contentData.isHasJackpot()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.jackpot), contentData.getJackpot(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "DIVIDER":
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "DRAWS":
                    if (contentData.isHasMoreThanOneDraw()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.draws), contentData.getNumberOfDraws(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "SUPER-JACKPOT":
                    if (contentData.isHasSuperJackpot()) {
                        writeNameValue(MessageBuilder.getString(this, R.string.super_jackpot), contentData.getSuperJackpot(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "BARCODE":
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getString(this, R.string.barcode), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, contentData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
                case "LINES":
                    // Lines and total stake print whenever the template lists them.
                    writeNameValue(MessageBuilder.getString(this, R.string.lines), contentData.getNumbOfLines(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "TOT-STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.total_stake), contentData.getTotalStake(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
            }
        }
    }
    
    /**
     * Pool footer rows have no conditions: every listed key prints.
     */
    private void writePoolFooter(PoolContentData poolContentData, List<PrintEntity> printEntities) throws TelpoException, IOException {
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "STAKE-PER-LINE":
                    writeNameValue(MessageBuilder.getString(this, R.string.stake_per_line), poolContentData.getStakePerLine(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "LINES":
                    writeNameValue(MessageBuilder.getString(this, R.string.lines), poolContentData.getNumberOfLines(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "TOT-STAKE":
                    writeNameValue(MessageBuilder.getString(this, R.string.total_stake), poolContentData.getTotalStake(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "BARCODE":
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getString(this, R.string.barcode), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, poolContentData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
                case "JACKPOT":
                    writeNameValue(MessageBuilder.getString(this, R.string.jackpot), poolContentData.getJackpotVal(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "DIVIDER":
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
            }
        }
    }
    
    private void writeInvoiceFooter(InvoiceContentData invoiceHeaderData, List<PrintEntity> printEntities, Double newOddValue) throws TelpoException, IOException, ParseException {
        // US number format with at most two fraction digits. It both parses the stake text and
        // formats the possible wins, the odds and the selection count.
        NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(2);
        
        for (PrintEntity entity : printEntities) {
            
            switch (entity.getKey()) {
                case "STAKE":
                    if (invoiceHeaderData.isShouldAddBonus()) {
                        // With the bonus flag set, the stake text and the bonus text are joined as
                        // strings, not added, into one value.
                        writeNameValue(MessageBuilder.getString(this, R.string.stake), invoiceHeaderData.getStake() + invoiceHeaderData.getBonus(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    } else {
                        writeNameValue(MessageBuilder.getString(this, R.string.stake), invoiceHeaderData.getStake(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "POSSIBLE-WINS":
                    // The stake string is the currency, a space and the stake in US format.
                    Number stake = decimalFormat.parse(invoiceHeaderData.getStake().substring(invoiceHeaderData.getCurrency().length() + 1));            // convert back to number (e.g. "1,234.56" w/ US Locale ==> 1234.56)
                    // Example: with currency "EUR" and stake "EUR 1,234.56", substring(4) gives
                    // "1,234.56", which parses to 1234.56. With newOddValue 2.5 the product is
                    // 3086.4, formatted as "3,086.4" and then prefixed to give "EUR 3,086.4".
                    // Stake text that does not parse throws ParseException into the generic catch.
                    Double potentialWins = newOddValue * stake.doubleValue();  //calculate potential wins
                    String potentialWins_webStr = decimalFormat.format(potentialWins);           // format it back e.g. 1234.56 ==> "1,234.56" w/ US Locale
                    potentialWins_webStr = invoiceHeaderData.getCurrency() + " " + potentialWins_webStr;
                    
                    writeNameValue(MessageBuilder.getString(this, R.string.possible_wins), potentialWins_webStr, MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "NEXT-BET-BONUS":
                    if (invoiceHeaderData.isShouldAddBetBonusRow()) {
                        // A single-line divider is drawn before the next-bet-bonus text, in
                        // addition to any dividers the template lists.
                        addDivider(PrintConst.DividerType.TYPE_SINGLE_LINE);
                        writeContent(invoiceHeaderData.getNextBetBonusRow(), MessageBuilder.getValueSize(entity), MessageBuilder.isValueBold(entity), entity.getHorizontalAlignment());
                        addNewLine();
                    }
                    break;
                case "TOTAL-BONUS":
                    if (invoiceHeaderData.isShouldAddTotalBonus()) {
                        // The label is the localized bonus text followed directly by the bonus
                        // description.
                        writeNameValue(getApplicationContext().getResources().getString(R.string.bonus) + invoiceHeaderData.getTotalBonusDesc(), invoiceHeaderData.getTotalBonus(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "CUSTOM":
                    handleCustomPrinting(entity.getType(), entity.getValue(), entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : "MEDIUM", entity.getHorizontalAlignment());
                    break;
                case "TAX":
                    if (invoiceHeaderData.isShouldAddTax()) {
                        writeNameValue(getApplicationContext().getResources().getString(R.string.taxes) + invoiceHeaderData.getTaxDes(), invoiceHeaderData.getTax(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    // Refund tax is checked separately, so either tax row, both or neither may
                    // print under one TAX key.
                    if (invoiceHeaderData.isShouldAddRefundTax()) {
                        writeNameValue(getApplicationContext().getResources().getString(R.string.refund_tax) + invoiceHeaderData.getRefundTaxDes(), invoiceHeaderData.getRefundTax(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "SELECTIONS":
                    // Counts regular and bet-builder rows together and formats the total with US
                    // grouping, so 1234 selections print as "1,234".
                    writeNameValue(MessageBuilder.getString(this, R.string.selections), decimalFormat.format(invoiceHeaderData.getLastBetRows().size() + invoiceHeaderData.getLastBetBuilderRows().size()), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "MAX-PAYOUT":
                    writeNameValue(MessageBuilder.getString(this, R.string.max_winnings), invoiceHeaderData.getMaxPayout(), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    break;
                case "ODDS":
                    // The combined odds print only for two or more selections in total; a single
                    // selection shows no odds row.
                    if ((invoiceHeaderData.getLastBetRows().size() + invoiceHeaderData.getLastBetBuilderRows().size()) > 1) {
                        // Formatted to at most two decimals, so 3.456 prints as "3.46" and 2.5 as
                        // "2.5".
                        writeNameValue(MessageBuilder.getString(this, R.string.odds), decimalFormat.format(newOddValue), MessageBuilder.isNameBold(entity), MessageBuilder.isValueBold(entity), MessageBuilder.getNameSize(entity), MessageBuilder.getValueSize(entity), entity.getHorizontalAlignment());
                    }
                    break;
                case "DIVIDER":
                    // Same divider rule as the other writers: "2" gives a double line, anything
                    // else a single line.
                    addDivider(entity.getValue().equals("2") ? PrintConst.DividerType.TYPE_DOUBLE_LINE : PrintConst.DividerType.TYPE_SINGLE_LINE);
                    break;
                case "BARCODE":
                    // The invoice barcode row reads the content data's barcode, labelled without a
                    // separator like the other footers.
                    handleBarcodePrinting(entity.getType(), MessageBuilder.getString(this, R.string.barcode), entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.getNameSize(entity) : null, entity.getStyleOption() != null && entity.getStyleOption().getNameStyle() != null ? MessageBuilder.isNameBold(entity) : false, invoiceHeaderData.getBarcode(), entity.getStyleOption() != null ? MessageBuilder.getValueSize(entity) : null, entity.getStyleOption() != null ? MessageBuilder.isValueBold(entity) : false, entity.getHorizontalAlignment());
                    break;
            }
        }
        
    }
    
}
