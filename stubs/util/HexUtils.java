package util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device SDK's byte helper (the vendor's own class, not in the tree), with the
 * members that the compiled SDK files call.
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

    /** Upper-case hex, two digits a byte; "" for null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** "9F02" gives {0x9F, 0x02}; an odd last digit is dropped; null for null. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toAsciiString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] toAsciiBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.US_ASCII);
    }

    /** The SDK's debug trace of a buffer; the stand-in keeps no log. */
    public static void logHex(byte[] bytes) {
    }

    public static void dumpHex(byte[] bytes) {
    }

    /** A copy in reverse order. */
    public static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /** The XOR of two 8-byte blocks; null when either is shorter. */
    public static byte[] xor8(byte[] a, byte[] b) {
        return xor(a, b, 8);
    }

    public static byte[] xor16(byte[] a, byte[] b) {
        return xor(a, b, 16);
    }

    private static byte[] xor(byte[] a, byte[] b, int length) {
        if (a == null || b == null || a.length < length || b.length < length) {
            return null;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }
}
