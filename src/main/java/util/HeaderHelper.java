package util;

import java.util.Locale;
import java.util.Map;

/**
 * Request header helper of GSportsApiManager: puts two header pairs into the request's header map
 * and gives back the language the requests are sent in, the device's.
 */
public final class HeaderHelper {
    /**
     * The second pair is put after the first, so with equal keys the second value wins. The
     * language is the default locale's at the time of the call.
     */
    public static String putPairsAndGetLanguage(Map<String, ? super String> headers, String firstKey, String firstValue,
            String secondKey, String secondValue) {
        headers.put(firstKey, firstValue);
        headers.put(secondKey, secondValue);
        return Locale.getDefault().getLanguage();
    }
}
