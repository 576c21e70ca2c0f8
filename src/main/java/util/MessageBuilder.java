package util;

import androidx.work.ListenableWorker;

import com.galnorio.common.model.event.Bt;
import com.galnorio.sportterminal.print.object.PrintEntity;

/**
 * Static helpers of the app. compareBetCode compares a bet type's id, as text, with a bet code,
 * like String.compareTo: 0 when they are the same code. The print helpers read a print entity's
 * name and value styles and a worker's label strings.
 */
public final class MessageBuilder {
    /**
     * This compares text, not numbers: id 9 against "10" gives a positive value, because '9' sorts
     * after '1'.
     */
    public static int compareBetCode(Bt bet, String betCode) {
        return String.valueOf(bet.getId()).compareTo(betCode);
    }

    /**
     * The entity must have a style option with both styles set, or these getters throw
     * NullPointerException.
     */
    public static String getNameSize(PrintEntity entity) {
        return entity.getStyleOption().getNameStyle().getTextSize();
    }

    public static String getValueSize(PrintEntity entity) {
        return entity.getStyleOption().getValueStyle().getTextSize();
    }

    public static boolean isNameBold(PrintEntity entity) {
        return entity.getStyleOption().getNameStyle().isBold();
    }

    public static boolean isValueBold(PrintEntity entity) {
        return entity.getStyleOption().getValueStyle().isBold();
    }

    public static String getString(ListenableWorker worker, int resId) {
        return worker.getApplicationContext().getString(resId);
    }

    /**
     * The label is appended to the caller's builder, which keeps it afterwards; pass an empty
     * builder to get the label alone.
     */
    public static String getLabel(ListenableWorker worker, int resId, StringBuilder builder, String suffix) {
        return builder.append(getString(worker, resId)).append(suffix).toString();
    }

    public static void report(Throwable cause) {
        // A null cause is allowed and prints nothing.
        if (cause != null) cause.printStackTrace();
    }
}
