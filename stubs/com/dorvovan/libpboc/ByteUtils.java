package com.dorvovan.libpboc;

/**
 * Stand-in for the EMV library's byte helper (the vendor's own class, not in the tree), with the
 * members that the compiled files call.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** "9F02" gives {0x9F, 0x02}; an odd last digit is dropped. */
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Upper-case hex, two digits a byte. */
    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** The bytes as ASCII text. */
    public static String asciiByteArray2String(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** Two BCD bytes as a number: 0x01, 0x25 gives 125. */
    public static int bcdByteArray2Int(byte high, byte low) {
        return ((high >> 4) & 0xF) * 1000 + (high & 0xF) * 100 + ((low >> 4) & 0xF) * 10 + (low & 0xF);
    }
}
