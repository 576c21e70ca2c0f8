package util;

import java.util.Arrays;

/** Stand-in for the device SDK's buffer of typed keys (the vendor's own class, not in the tree). */
public class PinBuffer {
    /** The number of keys held; callers shorten it to clear keys. */
    public int length;
    private byte[] data = new byte[16];

    public void append(byte key) {
        if (length == data.length) {
            data = Arrays.copyOf(data, length * 2);
        }
        data[length++] = key;
    }

    public byte[] getData() {
        return Arrays.copyOf(data, length);
    }
}
