package utils;

/**
 * Stand-in for the second copy of the device SDK's byte helper (the vendor's own class, not in
 * the tree) that the card reader files use; it hands on to util.HexUtils.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static void logHex(byte[] bytes) {
        util.HexUtils.logHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return util.HexUtils.toHexString(bytes);
    }
}
