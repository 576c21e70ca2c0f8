package util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device SDK's byte helper (the vendor's own class, not in the tree), with the
 * member that the compiled SDK files call.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /** The ASCII text held in the bytes, up to the first zero byte. */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.US_ASCII);
    }
}
