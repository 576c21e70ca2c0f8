/*
 * Static helpers for the terminal: checking installed apps and the thermal printer, converting
 * units, wrapping and formatting text and amounts, queueing print jobs and showing dialogs and
 * snack bars. Each executePrinting overload stores the slip JSON in PreferencesUtils, picks a
 * print worker from the "modelType" preference, and enqueues it as the unique work "PRINT_WORK",
 * which replaces any print job still pending. handlePrinterStatusCheck makes the same model
 * choice, reads a status code from GSportApplication and turns it into a ready callback or an
 * error message. The dialog helpers send button clicks through DialogButtonClickRouter, whose id
 * picks the helper that dismisses or cancels the dialog before calling the
 * AlertDialogClickListener.
 */
package com.galnorio.sportterminal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.PreferencesUtils;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.print.worker.printer.DorvovanPrintListenableWorker;
import com.galnorio.sportterminal.print.worker.printer.RawBtPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.ThermalPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;


import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

public class CommonUtils {
    // The print product types of the betting slips, as executePrinting and the print workers
    // number them.
    public static final Integer LOTTO_BETTING_SLIP_TAG = 18;
    public static final Integer JACKPOT_BETTING_SLIP_TAG = 19;
    public static final Integer SPORT_BETTING_SLIP_TAG = 20;
    public static final Integer LOTTO_5_90_BETTING_SLIP_TAG = 28;

    /**
     * Returns true only when PackageManager throws NameNotFoundException for pkg; the returned
     * package info is not used, so the lookup only tests for presence.
     */
    public static boolean appWithUriNotInstalled(final Context context, final String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Looks up the RawBT printer app by package name and calls exactly one listener method. A null
     * PackageManager leaves pInfo null, so that case counts as not installed.
     */
    public static void checkRawBTAppInstalled(Context context, AppInstallCheckListener appInstallCheckListener) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        if (pm != null) {
            try {
                pInfo = pm.getPackageInfo("ru.a402d.rawbtprinter", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (pInfo == null) {
            appInstallCheckListener.doWhenAppNotInstalled();
        } else {
            appInstallCheckListener.doWenAppInstalled();
        }
    }

    /**
     * Opens the printer with g, calls f, reads the status with a, and returns it. A TelpoException
     * from any of these calls leaves -1, so callers can't tell a failed open from a failed read.
     */
    public static int checkThermalPrinterStatus(Context context) {
        int mPrinterStatus = -1;

        try {
            ThermalPrinter.g(context);
            try {
                ThermalPrinter.f();
                mPrinterStatus = ThermalPrinter.a();
            } finally {
                // Runs once the first call has succeeded, even if a later call throws.
                ThermalPrinter.h(context);
            }
        } catch (TelpoException e) {
            e.printStackTrace();
        }

        return mPrinterStatus;
    }

    /**
     * Example: 16 dp at a display density of 2.0 gives 32 px. The int cast drops any fraction, so
     * 10.5 px becomes 10.
     */
    public static int convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
    }

    /**
     * The slip JSON goes through PreferencesUtils under "api_response_obj" and not through work Data, and only
     * product_type travels as input.
     */
    public static UUID executePrinting(Context context, JSONObject bettingInfoObj, int productType) {
        // These entries become the worker's input Data; only product_type is added here.
        Map<String, Object> inputData = new HashMap<>();

        // A null slip leaves whatever was stored earlier under "api_response_obj" in place.
        if (bettingInfoObj != null) {
            PreferencesUtils.putString(context, "api_response_obj", bettingInfoObj.toString());
        }

        inputData.put("product_type", productType);

        // The model name saved under "modelType" alone decides which worker prints the slip.
        String tillType = PreferencesUtils.getString(context, "modelType");

        WorkRequest printWorkRequest;

        // The TPS prefix is checked before the Dorvovan list, so a TPS model always gets the USB
        // worker. Unknown models fall back to RawBT.
        if (tillType.startsWith("TPS")) {
            OneTimeWorkRequest.Builder usbPrintBuilder = new OneTimeWorkRequest.Builder(UsbThermalPrintWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            usbPrintBuilder.setInputData(input);
            printWorkRequest = usbPrintBuilder.build();
        } else if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(tillType)) {
            OneTimeWorkRequest.Builder dorvovanPrintBuilder = new OneTimeWorkRequest.Builder(DorvovanPrintListenableWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            dorvovanPrintBuilder.setInputData(input);
            printWorkRequest = dorvovanPrintBuilder.build();
        } else {
            OneTimeWorkRequest.Builder rawBtPrintBuilder = new OneTimeWorkRequest.Builder(RawBtPrintWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            rawBtPrintBuilder.setInputData(input);
            printWorkRequest = rawBtPrintBuilder.build();
        }


        WorkManager workManager = WorkManager.getInstance(context);
        // REPLACE cancels any job still pending or running under "PRINT_WORK", so at most one
        // print job is queued at a time and the newest slip wins.
        List<OneTimeWorkRequest> continuations = Collections.singletonList((OneTimeWorkRequest) printWorkRequest);
        WorkContinuation requestHandler = workManager.beginUniqueWork("PRINT_WORK", ExistingWorkPolicy.REPLACE, continuations);
        requestHandler.enqueue();

        // The returned id lets callers watch this print job's state through WorkManager.
        return printWorkRequest.getId();
    }

    /**
     * Wraps words greedily. A line is flushed when adding the next word plus one space would
     * exceed lineWidth. Example with width 6: "aa bb cc" gives "aa bb", then "cc" pushes 5+2+1=8
     * past 6, so the result is "aa bb\ncc". A word longer than lineWidth still goes whole onto its
     * own line.
     */
    public static String formatParagraph(String paragraph, int lineWidth) {
        String[] words = paragraph.split("\\s+");
        StringBuilder formattedParagraph = new StringBuilder();
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            if (currentLine.length() + word.length() + 1 > lineWidth) {
                // The newline is added only between lines, so the result never starts or ends with
                // one.
                if (formattedParagraph.length() > 0) {
                    formattedParagraph.append("\n");
                }
                formattedParagraph.append(currentLine);
                currentLine.setLength(0);
            }

            if (currentLine.length() > 0) {
                currentLine.append(' ');
            }
            currentLine.append(word);
        }

        // Flushes the last line, which the loop leaves unwritten.
        if (currentLine.length() > 0) {
            if (formattedParagraph.length() > 0) {
                formattedParagraph.append("\n");
            }
            formattedParagraph.append(currentLine);
        }

        return formattedParagraph.toString();
    }

    /**
     * Strips grouping commas, parses the rest as a double and formats it with exactly two
     * decimals. Example: "1,234.5" becomes 1234.5 and then "1,234.50". Half-even rounding turns
     * 0.125 into "0.12". Null gives "0.00", and text that is not a number throws
     * NumberFormatException.
     */
    public static String getDecimalFormattedOddNumber(String oddValAsString) {
        if (oddValAsString == null) {
            return "0.00";
        } else {
            double oddVal = Double.parseDouble(oddValAsString.replace(",", ""));

            // The US locale with separators set explicitly keeps the output as "1,234.50" whatever
            // the device locale is.
            DecimalFormat m_NFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            final DecimalFormatSymbols decimalFormatSymbols = m_NFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setGroupingSeparator(',');
            decimalFormatSymbols.setDecimalSeparator('.');

            m_NFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            m_NFormat.setMaximumFractionDigits(2);
            m_NFormat.setMinimumFractionDigits(2);


            // -0.0 also equals 0D, so negative zero prints as "0.00" and never as "-0.00".
            return oddVal != 0D ? m_NFormat.format(oddVal) : "0.00";
        }
    }

    /**
     * The status codes differ by hardware: TPS uses 0 to 4 and Dorvovan uses negative codes. Models
     * that are neither are treated as ready.
     */
    public static void handlePrinterStatusCheck(Context context, String tillType, PrinterStatusListener printerStatusListener) {
        // Models are checked in the same order as in executePrinting, so a TPS model takes this
        // branch even if it is also in the Dorvovan list.
        if (tillType.startsWith("TPS")){
            // The status comes from the application object; this method does not call
            // checkThermalPrinterStatus itself.
            int printStatus = ((GSportApplication) context.getApplicationContext()).getUsbPrinterStatus();

            // 0 means ready, 1 no paper, 2 overheating, 3 overflow and 4 an unknown error. Any
            // other code, such as -1, shows the general printer error.
            switch (printStatus) {
                case 0:

                    printerStatusListener.doWhenPrinterReady();

                    break;
                case 2:

                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.printer_over_head));

                    break;
                case 1:

                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.telpo_no_paper));

                    break;
                case 3:
                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.printer_over_flow));

                    break;
                case 4:
                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.printer_unknown_error));

                    break;
                default:

                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.general_printer_error));

                    break;
            }
        } else if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(tillType)) { // Dorvovan
            int printStatus = ((GSportApplication) context.getApplicationContext()).getDorvovanPrintStatus();

            // 0 means ready, -1008 overheating, -1005 no paper and -4 an unknown error. Any other
            // code shows the general printer error. This model has no overflow case.
            switch (printStatus) {
                case 0:
                    printerStatusListener.doWhenPrinterReady();
                break;
                case -1008:

                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.printer_over_head));
                    break;
                case -1005:

                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.telpo_no_paper));
                    break;
                case -4:
                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.printer_unknown_error));
                    break;
                default:
                    printerStatusListener.handlePrintError(context.getResources().getString(R.string.general_printer_error));
                    break;
            }
        }
         else {
            printerStatusListener.doWhenPrinterReady();
        }
    }

    /**
     * Each handlePrinterStatusCheck call invokes exactly one of these two methods, once.
     */
    public interface PrinterStatusListener {
        void doWhenPrinterReady();
        void handlePrintError(String errorMsg);
    }

    public interface AppInstallCheckListener {
        void doWenAppInstalled();
        void doWhenAppNotInstalled();
    }

    /**
     * Example: "TPS550A" is true by prefix and "fp5950" is true because case is ignored, but
     * "TPS390" is false.
     */
    public static boolean isPhysicalKeyboardAvailable(Context context) {
        String tillType = PreferencesUtils.getString(context, "modelType");

        return tillType.startsWith("TPS550") || tillType.equalsIgnoreCase("FP5950");
    }

    public interface AlertDialogClickListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();

    }

    /**
     * Sizes the buffer from available(), fills it with one read call and decodes it as UTF-8. Any
     * IOException prints its stack trace and returns null, so callers must handle a null result.
     */
    public static String loadJSONFromAsset(Context context, String jsonFileName) {

        String jsonString;

        try {

            InputStream is = context.getAssets().open(jsonFileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");


        } catch (IOException ex) {

            ex.printStackTrace();

            return null;

        }

        return jsonString;

    }

    public static void showDialogTopSnackBar(View view, String msg) {

        // The last argument, -1, is the duration passed to Snackbar.make. The bar is then pinned
        // to the top in red with bold white text.
        Snackbar messageBar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        View dialogLayout = messageBar.getView();
        dialogLayout.setLayoutParams(params);
        dialogLayout.setBackgroundColor(Color.RED);
        // snackbar_text is the id of the Material Snackbar's message view.
        TextView text = dialogLayout.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setTypeface(null, Typeface.BOLD);
        messageBar.show();
    }

    /**
     * Buttons are added only when a listener is given. The two flags add their buttons
     * independently, so both true shows two buttons and both false shows none. The negative button
     * always uses the R.string.cancel label. Router ids 0 and 1 dismiss the dialog before calling
     * the listener.
     */
    public static void showInfoAlertDialog(Context context, String title, String msg, String positiveButtonText, boolean onlyPositiveButton, boolean onlyNegativeButton, boolean cancelable, AlertDialogClickListener alertDialogClickListener) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomInfoAlertDialogTheme);

        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setCancelable(cancelable);

        if (alertDialogClickListener != null) {
            if (onlyPositiveButton) {
                alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogButtonClickRouter(alertDialogClickListener, 0));
            }

            if (onlyNegativeButton) {
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogButtonClickRouter(alertDialogClickListener, 1));
            }
        }

        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();

        // The colours are set on show because the dialog's buttons exist only after it is shown.
        dialog.setOnShowListener(dialogInterface -> {
            if (onlyNegativeButton) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.dark_red_color));
            }

            if (onlyPositiveButton) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.green_light_bg));
            }

        });

        dialog.show();
    }

    /**
     * Uses the platform AlertDialog without a theme. The dialog can't be closed by back or an
     * outside touch, so it closes only through a button. Router ids 2 and 3 cancel the dialog
     * before calling the listener.
     */
    public static void showActionAlertDialog(Context context, String title, String msg, String positiveButtonText, String negativeButtonText, boolean onlyPositiveButton, boolean onlyNegativeButton, AlertDialogClickListener alertDialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false);

        if (alertDialogClickListener != null) {
            if (onlyPositiveButton) {
                builder.setPositiveButton(positiveButtonText,
                        new DialogButtonClickRouter(alertDialogClickListener,2));
            }

            if (onlyNegativeButton) {
                builder.setNegativeButton(negativeButtonText,
                        new DialogButtonClickRouter(alertDialogClickListener,3));
            }
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inserts a space after every chunkSize characters. Example with chunkSize 3: "ABCDEFG" gives
     * "ABC DEF G", and "ABCDEF" gives "ABC DEF " with a trailing space. chunkSize 0 throws
     * ArithmeticException from the remainder.
     */
    public static String splitText(String text, int chunkSize) {
        char[] data = text.toCharArray();
        StringBuilder out = new StringBuilder();

        for(int i = 0; i < data.length;) {
            out.append(data[i]);
            i++;
            if(i % chunkSize == 0) {
                out.append(" ");
            }
        }

        return out.toString();
    }

    /**
     * Same as the other executePrinting, but the worker input also carries
     * "instant_win_start_index".
     */
    public static UUID executePrinting(Context context, JSONObject bettingInfoObj, int productType, int instantWinSlipStartIndex) {
        Map<String, Object> inputData = new HashMap<>();

        if (bettingInfoObj != null) {
            PreferencesUtils.putString(context, "api_response_obj", bettingInfoObj.toString());
        }

        inputData.put("product_type", productType);
        inputData.put("instant_win_start_index", instantWinSlipStartIndex);

        String tillType = PreferencesUtils.getString(context, "modelType");

        WorkRequest printWorkRequest;

        if (tillType.startsWith("TPS")) {
            OneTimeWorkRequest.Builder usbPrintBuilder = new OneTimeWorkRequest.Builder(UsbThermalPrintWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            usbPrintBuilder.setInputData(input);
            printWorkRequest = usbPrintBuilder.build();
        } else if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(tillType)) {
            OneTimeWorkRequest.Builder dorvovanPrintBuilder = new OneTimeWorkRequest.Builder(DorvovanPrintListenableWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            dorvovanPrintBuilder.setInputData(input);
            printWorkRequest = dorvovanPrintBuilder.build();
        } else {
            OneTimeWorkRequest.Builder rawBtPrintBuilder = new OneTimeWorkRequest.Builder(RawBtPrintWorker.class);
            Data input = new Data(inputData);
            Data.toByteArrayInternal(input);
            rawBtPrintBuilder.setInputData(input);
            printWorkRequest = rawBtPrintBuilder.build();
        }


        WorkManager workManager = WorkManager.getInstance(context);
        List<OneTimeWorkRequest> continuations = Collections.singletonList((OneTimeWorkRequest) printWorkRequest);
        WorkContinuation requestHandler = workManager.beginUniqueWork("PRINT_WORK", ExistingWorkPolicy.REPLACE, continuations);
        requestHandler.enqueue();

        return printWorkRequest.getId();
    }

    /**
     * Dismiss closes the dialog without firing an OnCancelListener. The cancel helpers below fire
     * it as well, then notify the listener.
     */
    static void dismissInfoPositive(AlertDialogClickListener alertDialogClickListener, DialogInterface dialog, int which) {
        dialog.dismiss();
        alertDialogClickListener.onPositiveButtonClick();
    }

    static void dismissInfoNegative(AlertDialogClickListener alertDialogClickListener, DialogInterface dialog, int which) {
        dialog.dismiss();
        alertDialogClickListener.onNegativeButtonClick();
    }

    static void cancelActionPositive(AlertDialogClickListener alertDialogClickListener, DialogInterface dialog, int which) {
        dialog.cancel();
        alertDialogClickListener.onPositiveButtonClick();
    }

    static void cancelActionNegative(AlertDialogClickListener alertDialogClickListener,DialogInterface dialog, int which) {
        dialog.cancel();
        alertDialogClickListener.onNegativeButtonClick();
    }

    /**
     * Maps the id to its handler: 0 dismisses and reports positive, 1 dismisses and reports
     * negative, 2 cancels and reports positive, and any other id cancels and reports negative.
     */
    private static class DialogButtonClickRouter implements
            DialogInterface.OnClickListener {
        private final int m_callbackId;
        private final AlertDialogClickListener alertDialogClickListener;

        private DialogButtonClickRouter(AlertDialogClickListener alertDialogClickListener, int v) {
            this.m_callbackId = v;
            this.alertDialogClickListener = alertDialogClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (this.m_callbackId) {
                case 0:
                    CommonUtils.dismissInfoPositive(this.alertDialogClickListener, dialog, which);return;
                case 1:
                    CommonUtils.dismissInfoNegative(this.alertDialogClickListener, dialog, which);return;
                case 2:
                    CommonUtils.cancelActionPositive(this.alertDialogClickListener, dialog, which);return;
                default:
                    CommonUtils.cancelActionNegative(this.alertDialogClickListener, dialog, which);return;
            }
        }
    }

    /**
     * The dialog has no buttons, so with cancelable true it is closed by back or by touching
     * outside it.
     */
    public static void showInfoDialog(Context context, String title, String msg) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomInfoAlertDialogTheme);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(title);
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    // The printer error dialog for the spin and win error codes (136, 362 to 367). The user may
    // dismiss it only when he chose to cancel the print.
    public static void showTouchSpinDialog(Context context, boolean cancelable) {
        // A null click listener on OK still closes the dialog, because AlertDialog buttons dismiss
        // it by default.
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomInfoAlertDialogTheme);
        alertDialog.setTitle(R.string.spin_and_win);
        alertDialog.setMessage(R.string.general_printer_error);
        alertDialog.setCancelable(cancelable);
        alertDialog.setPositiveButton(R.string.ok, null);
        alertDialog.create().show();
    }




}
