/*
 * Static helpers for a receipt printing terminal. They render CODE_128 barcodes to bitmaps, split
 * code strings into dash-separated groups and cut them to a width, load print templates, query
 * printer versions, hand print intents to another app and run a root package install. Templates
 * come from a string read through PreferencesUtils under the ticket type, with a fallback to a
 * bundled asset named after that type. Their entity lists are sorted by vertical position before
 * being returned. The get and store helpers share one private preferences file, so a value stored
 * with storeInt is read back by getInt under the same key.
 */
package com.galnorio.sportterminal.print;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.work.PreferencesUtils;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.print.object.PrintEntity;
import com.galnorio.sportterminal.print.object.ProductPrintTemplate;
import com.galnorio.sportterminal.print.object.SortBasedOnPositionComp;
import com.galnorio.sportterminal.print.object.TransferPrintTemplate;
import com.telpo.tps550.api.DeviceAlreadyOpenException;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.ThermalPrinter;

import printer.ThermalPrinterController;

import com.google.zxing.BarcodeFormat;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.MultiFormatWriter;

public class PrintHelper {

    /**
     * Name of the preferences file that every get and store helper below opens.
     */
    private static final String sharedPrefName = "printer";

    /**
     * Encodes contents as CODE_128 into a 384 by 112 target and copies the matrix into an ARGB
     * bitmap one pixel at a time.
     */
    public static Bitmap createBarcode(String contents) throws WriterException {
        int width = 384;
        int height = 112;

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.CODE_128, width, height, null);

        // The encoder may return a matrix of a different size than requested, so the pixel buffer
        // and the bitmap are sized from the matrix itself.
        width = bitMatrix.getWidth();
        height = bitMatrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and clear ones opaque white, stored row by row
                // at offset y times width.
                pixels[offset + x] = bitMatrix.get(x, y) ? -16777216 : -1;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * Returns null when encoding fails, so callers must check the result before printing it.
     */
    public static Bitmap createBitmap(String barcodeContent) {
        Bitmap bitmap = null;
        // pad with leading zeros up to 11 characters
        int padding = 11 - barcodeContent.length();
        // A string of 11 or more characters runs the loop zero times; "4217" gets seven zeros and
        // becomes "00000004217".
        for (int i = 0; i < padding; i++) {
            barcodeContent = "0" + barcodeContent;
        }
        try {
            bitmap = PrintHelper.createBarcode(barcodeContent);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Splits longStr into groups of four joined by dashes, then trims the result to constraint
     * through formatSubstringValue.
     */
    public static String formatCodeValue(String longStr, int constraint) {
        int index = 0;
        int jump = 4;
        StringBuilder printableValue = new StringBuilder();

        // The strict less-than keeps a dash off the last group of one to four characters:
        // "12345678" gives "1234-5678" and "123456789" gives "1234-5678-9", while an empty string
        // stays empty.
        while (index + jump < longStr.length()) {
            printableValue.append(longStr, index, index + jump);
            printableValue.append("-");
            index += jump;
        }

        printableValue.append(longStr.substring(index));

        // truncate if still bigger than what's handled
        return PrintHelper.formatSubstringValue(printableValue.toString(), constraint);

    }

    public static String formatSubstringValue(String longStr, int constraint) {
        // Cuts only when the length exceeds constraint plus one: with constraint 10, an 11
        // character string is returned whole, but a 12 character one becomes its first 10
        // characters.
        return longStr.length() > (constraint + 1) ? longStr.substring(0, constraint) : longStr;
    }

    public static boolean getBool(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // A missing key reads as -1, the same as a stored -1.
        return prefs.getInt(key, -1);
    }

    /**
     * Builds a header and footer template for ticketType, with each list sorted by ascending
     * vertical position.
     */
    public static ProductPrintTemplate getProductPrintTmpl(Context context, Gson gson, String ticketType) {

        String tmplContent = PreferencesUtils.getString(context, ticketType);

        // The literal text "null" also counts as absent, and in that case the bundled asset named
        // ticketType plus .json is used instead.
        if (tmplContent == null || tmplContent.isEmpty() || tmplContent.equals("null")) {
            tmplContent = CommonUtils.loadJSONFromAsset(context, ticketType + ".json");
        }

        ProductPrintTemplate tmpl = gson.fromJson(tmplContent, ProductPrintTemplate.class);

        // A stored template whose header list is empty is dropped in favour of the bundled asset.
        if (tmpl.getHeaderEntityList().isEmpty()) {
            tmpl = gson.fromJson(CommonUtils.loadJSONFromAsset(context, ticketType + ".json"), ProductPrintTemplate.class);

        }

        List<PrintEntity> headerEntityList = tmpl.getHeaderEntityList();
        // Collections.sort is stable and works in place on the template's own list, so entities
        // that share a position keep their JSON order.
        Collections.sort(headerEntityList, new SortBasedOnPositionComp());

        // If tmpl is reloaded here, headerEntityList still refers to the list taken above, while
        // the footer is read from the reloaded template.
        if (tmpl.getHeaderEntityList().isEmpty()) {
            tmpl = gson.fromJson(CommonUtils.loadJSONFromAsset(context, ticketType + ".json"), ProductPrintTemplate.class);

        }
        List<PrintEntity> footerEntityList = tmpl.getFooterEntityList();
        Collections.sort(footerEntityList, new SortBasedOnPositionComp());

        return new ProductPrintTemplate(headerEntityList, footerEntityList);
    }


    /**
     * Builds a run of length spaces; a length of zero or less yields an empty string.
     */
    public static String getSpacePerLength(int length) {
        String space = "";
        for (int i = 0; i < length; i++) {
            space += " ";
        }
        return space;
    }


    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }


    /**
     * Thermal printer
     *
     * @param ctx context used to access the printer
     * @return version
     */
    public static String getThermalPrinterVersion(Context ctx) {
        // Stays empty when any printer call throws before the version is read, because both
        // catches only log the exception.
        String version = "";
        boolean opened = false;
        try {
            ThermalPrinter.g(ctx);
            opened = true;
            ThermalPrinter.f();
            version = ThermalPrinter.d();
        } catch (DeviceAlreadyOpenException e) {
            e.printStackTrace();
        } catch (TelpoException e) {
            e.printStackTrace();
        } finally {
            // The printer is released whenever this call opened it, even if a later call throws.
            if (opened) {
                ThermalPrinter.h(ctx);
            }
        }
        return version;
    }


    /**
     * Uses the same lookup as getProductPrintTmpl, but for one content list: stored JSON first,
     * then the bundled asset when the stored value is null, empty, "null" or parses to an empty
     * list.
     */
    public static TransferPrintTemplate getTransferPrintTmpl(Context context, Gson gson, String ticketType) {
        String tempString = PreferencesUtils.getString(context, ticketType);
        if (tempString == null || tempString.isEmpty() || tempString.equals("null")) {
            tempString = CommonUtils.loadJSONFromAsset(context, ticketType + ".json");
        }
        TransferPrintTemplate tmpl = gson.fromJson(tempString, TransferPrintTemplate.class);
        if (tmpl.getContentEntityList().isEmpty()) {
            tmpl = gson.fromJson(CommonUtils.loadJSONFromAsset(context, ticketType + ".json"), TransferPrintTemplate.class);
        }

        List<PrintEntity> contentEntityList = tmpl.getContentEntityList();
        // Sorted in place by ascending vertical position; entities with equal positions keep their
        // JSON order.
        Collections.sort(contentEntityList, new SortBasedOnPositionComp());

        return new TransferPrintTemplate(contentEntityList);
    }

    /**
     * USB Printer
     *
     * @param ctPrinter USB printer to query
     * @return version
     */
    public static String getUSBPrinterVersion(ThermalPrinterController ctPrinter) {
        // Starts empty, so a TelpoException other than the already-open case returns an empty
        // string.
        String version = "";
        try {
            try {
                ctPrinter.open();
                ctPrinter.reset();
                version = ctPrinter.getVersion();
                // A null version returns at once, and because version is null the finally block
                // also skips close.
                if (version == null) {
                    return version;
                }
            } catch (TelpoException e) {
                // When the device is already open, the version is still read over that connection
                // and close is called here; the finally block then calls close again if version is
                // not null.
                if (e instanceof DeviceAlreadyOpenException) {
                    ctPrinter.reset();
                    version = ctPrinter.getVersion();
                    ctPrinter.close();
                }
                e.printStackTrace();
            }
        } finally {
            if (version != null) {
                ctPrinter.close();
            }
        }

        return version;
    }


    public static void sendToPrint(Context context, Intent intent) {
        String uPackageName = "ru.a402d.rawbtprinter";
        // The intent is bound to this one package, so only that app can receive it; if the app is
        // not installed, startActivity throws ActivityNotFoundException.
        intent.setPackage(uPackageName);
        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs pm install -r through a root shell and returns its exit status, or -1 if anything
     * throws; -r replaces an installed package of the same name.
     */
    public static int silentInstall(String filePath) {
        String cmd = "pm install -r " + quoteForShell(filePath);
        Process proc = null;
        int exitStatus = -1;
        OutputStream outputStream = null;
        DataOutputStream dos = null;
        try {
            proc = Runtime.getRuntime().exec("su");
            outputStream = proc.getOutputStream();
            dos = new DataOutputStream(outputStream);
            // The command and then exit are written to the shell's standard input; without exit,
            // waitFor would block while the shell waits for more input.
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            proc.waitFor();
            exitStatus = proc.exitValue();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the process destroyed on both the success and the failure
            // path.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (proc != null) {
                    proc.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return exitStatus;
    }

    // wraps the value in single quotes so the shell treats it as one literal argument
    private static String quoteForShell(String value) {
        // Each embedded single quote becomes '\'', which ends the quoted run, adds an escaped
        // quote and reopens it, so a'b turns into 'a'\''b'; a null value becomes the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public static void storeBool(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // apply writes to disk asynchronously, but a following getBool on the same file already
        // sees the new value.
        editor.putBoolean(key, value);
        editor.apply();
    }


    public static void storeInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The write is asynchronous, as in storeBool.
        editor.putInt(key, value);
        editor.apply();
    }


    public static void storeString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
