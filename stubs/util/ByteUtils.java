package util;

/** Stand-in for the device SDK's byte helper (the vendor's own class, not in the tree) that the stripe reader uses. */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static String toHexString(byte[] bytes) {
        return HexUtils.toHexString(bytes);
    }
}
