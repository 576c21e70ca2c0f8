package common;

import com.dorvovan.libpboc.ByteUtils;
import com.dorvovan.libpboc.TlvUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device SDK's EMV data helper (the vendor's own class, not in the tree), with the members EmvHandlerImpl calls. */
public final class DataUtils {
    private DataUtils() {
    }

    /** Tag (hex), BER length and value; the value alone when the tag is empty. */
    public static byte[] buildTlv(String tag, byte[] value) {
        byte[] tagBytes = ByteUtils.hexString2ByteArray(tag);
        int length = value == null ? 0 : value.length;
        byte[] lengthBytes = length < 0x80 ? new byte[]{(byte) length}
                : length < 0x100 ? new byte[]{(byte) 0x81, (byte) length}
                : new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
        byte[] tlv = new byte[tagBytes.length + lengthBytes.length + length];
        System.arraycopy(tagBytes, 0, tlv, 0, tagBytes.length);
        System.arraycopy(lengthBytes, 0, tlv, tagBytes.length, lengthBytes.length);
        if (length > 0) {
            System.arraycopy(value, 0, tlv, tagBytes.length + lengthBytes.length, length);
        }
        return tlv;
    }

    /** The values (hex) of the tag in the TLV list (hex); none for bad TLV. */
    public static List<String> findTagValues(String tlvHex, String tag) {
        try {
            return TlvUtils.decodingTLV(tlvHex, tag);
        } catch (RuntimeException exception) {
            return new ArrayList<>();
        }
    }

    /** Copies the files of one directory tree into another. */
    public static void copyDirectory(File from, File to) {
        File[] files = from == null ? null : from.listFiles();
        if (files == null || to == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target);
            } else {
                try {
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
