/*
 * Wraps native Ddi calls that reach the terminal's secure hardware, turning their status codes and
 * fixed-size output buffers into Java results. Pinpad methods open pinpad device 0, make one call
 * and close it again. SM2 and SM3 methods bracket each call with ddi_innerkey_open and
 * ddi_innerkey_close in the same way, so no device stays open between calls. A native return of 0
 * means success, and other values become null, false or a negative code. getTUSN reads the
 * terminal info block into a TusnData and falls back to the device serial number when that read
 * fails or the native layer is missing.
 */
package com.dorvovan.oaf.apiv3.hsm;

import util.HexUtils;

import android.content.Context;

import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class HSMDeviceImpl implements HSMDevice {

    private Context context;

    public HSMDeviceImpl(Context context) {
        this.context = context;
    }

    @Override
    public TusnData getTUSN(int version, byte[] data) {
        TusnData tusnData = new TusnData();
        try {
            final byte[] mCustom = new byte[256];
            // The native call writes into the 256-byte buffer, and a nonzero resp sends control to
            // the serial-number fallback below.
            int resp = Ddi.ddi_get_pci_unipay_terminfo(mCustom, version);
            HexUtils.reverse(mCustom);
            if (0 == resp) {
                // Fields are length-prefixed: the byte at index 39 gives the terminal type's
                // length and its bytes start at 40, and the byte at 44 gives the TUSN length with
                // its bytes starting at 45. For example, a 2 at index 39 takes indexes 40 and 41.
                byte[] terminalType = Arrays.copyOfRange(mCustom, 40,
                        40 + mCustom[39]);
                byte[] tusn = Arrays.copyOfRange(mCustom, 45, 45 + mCustom[44]);
                if (terminalType.length > 0) {
                    tusnData.terminalType = new String(terminalType);
                } else {
                    // An empty terminal type gets the same "04" that both fallback paths set.
                    tusnData.terminalType = "04";
                }
                tusnData.tusn = new String(tusn);
            } else {
                // Fall back to the device serial number
                tusnData.terminalType = "04";
                byte[] dsn = new byte[64];
                int ret = Ddi.ddi_sys_read_dsn(dsn);
                if (ret == 0) {
                    // The whole 64-byte buffer is passed to HexUtils.toHexString, not just a used
                    // part; if the read fails, tusn stays null.
                    tusnData.tusn = HexUtils.toHexString(dsn);
                }
            }

            if (data != null) {

                //check input
                byte[] info = new byte[4];
                byte[] macBuf;
                // Version 0 needs exactly 6 input bytes and gets an 8-byte MAC buffer. Version 1
                // needs 16 and gets 16. Any other version skips the length check and gets 16.
                if (version == 0) {
                    if (data.length != 6) {
                        return null;
                    }
                    macBuf = new byte[8];
                } else if (1 == version) {
                    if (data.length != 16) {
                        return null;
                    }
                    macBuf = new byte[16];
                } else {
                    macBuf = new byte[16];
                }

                int ret = Ddi.ddi_get_pci_unipay_cipher_info(data, data.length, macBuf, info, version);
                // mac is set only on success, so a failed cipher call leaves it null while tusn
                // and terminalType keep their values.
                if (0 == ret) {
                    //For MAC
                    tusnData.mac = macBuf;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            // Reached on any exception or on a missing native method or library. Fields set before
            // the failure are kept, terminalType is forced to "04", and tusn is read again from
            // the serial number as in the fallback above.
            tusnData.terminalType = "04";
            byte[] dsn = new byte[64];
            int ret = Ddi.ddi_sys_read_dsn(dsn);
            if (ret == 0) {
                tusnData.tusn = HexUtils.toHexString(dsn);
            }
        }
        return tusnData;
    }

    /**
     * Reads the pinpad's RSA data for keyType and keyId and returns exactly outLen[0] bytes of the
     * 2048-byte buffer.
     */
    @Override
    public byte[] readPublicKey(int keyType, int keyId, int flag) {
        int[] handleout = new int[1];
        int[] outLen = new int[1];
        byte[] out = new byte[2048];

        int ret = Ddi.ddi_pinpad_opendevice(0, handleout);
        if (ret != 0) {
            return null;
        }

        ret = Ddi.ddi_pinpad_getrsadata(handleout[0], keyType, keyId, flag, outLen, out);
        // Closing before the status check releases the pinpad whether or not the read succeeded;
        // only a failed open skips the close.
        Ddi.ddi_pinpad_closedevice(0, handleout);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(out, 0, outLen[0]);
    }

    /**
     * Follows the same open, call and close pattern as readPublicKey, but flag is narrowed to a
     * byte and keyId is not passed to the native call.
     */
    @Override
    public byte[] readSecretInfo(int keyType, int keyId, int flag) {

        int[] handleout = new int[1];
        int[] outLen = new int[1];
        byte[] out = new byte[2048];

        int ret = Ddi.ddi_pinpad_opendevice(0, handleout);
        if (ret != 0) {
            return null;
        }

        ret = Ddi.ddi_pinpad_readsigninfo(handleout[0], keyType, (byte) flag, outLen, out);
        Ddi.ddi_pinpad_closedevice(0, handleout);

        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(out, 0, outLen[0]);
    }

    /**
     * dataLen is passed as given. transMode is narrowed to a byte, so only its low 8 bits reach
     * the device, and the result is trimmed to outLen[0].
     */
    @Override
    public byte[] cipher(int keyType, int keyId, int transMode, byte[] data, int dataLen) {
        int[] handleout = new int[1];
        int[] outLen = new int[1];
        byte[] out = new byte[2048];

        int ret = Ddi.ddi_pinpad_opendevice(0, handleout);
        if (ret != 0) {
            return null;
        }

        ret = Ddi.ddi_pinpad_rsacaldata(handleout[0], keyType, keyId, (byte) transMode, dataLen, data, outLen, out);
        Ddi.ddi_pinpad_closedevice(0, handleout);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(out, 0, outLen[0]);
    }

    /**
     * Returns true only when both the open and the key query return 0, so any device error reads
     * as the key being absent.
     */
    @Override
    public boolean isKeyExist(int keyType, int keyId, int flag) {

        int[] handleout = new int[1];

        int ret = Ddi.ddi_pinpad_opendevice(0, handleout);
        if (ret != 0) {
            return false;
        }
        ret = Ddi.ddi_pinpad_querykey(handleout[0], keyType, keyId, (byte) flag);

        Ddi.ddi_pinpad_closedevice(0, handleout);
        if (ret != 0) {
            return false;
        }
        return true;


    }

    @Override
    public byte[] sm2Encrypt(int keyIndex, byte[] data) {
        // Key indexes run from 0 to 15. An index outside that range, or null or empty data, gives
        // null without touching the device.
        if (keyIndex < 0 || keyIndex > 15 || data == null || data.length == 0) {
            return null;
        }
        int srcLen = data.length;
        // The output buffer is 96 bytes longer than the input, and outLen[0] trims it to the
        // length the device reports.
        byte[] outDataChipher = new byte[srcLen + 96];
        int[] outLen = new int[1];

        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_encrypt(keyIndex, data, srcLen, outDataChipher, outLen);
        Ddi.ddi_innerkey_close();
        if (0 != ret) {
            return null;
        }
        return Arrays.copyOfRange(outDataChipher, 0, outLen[0]);
    }

    @Override
    public byte[] sm2Decrypt(int keyIndex, byte[] cipherData) {
        if (keyIndex < 0 || keyIndex > 15 || cipherData == null || cipherData.length == 0) {
            return null;
        }
        int srcLen = cipherData.length;
        // The plaintext buffer is 96 bytes shorter than the ciphertext, matching the 96 bytes
        // sm2Encrypt adds.
        byte[] outDataPlain = new byte[srcLen - 96];
        int[] outLen = new int[1];

        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_decrypt(keyIndex, cipherData, srcLen, outDataPlain, outLen);
        Ddi.ddi_innerkey_close();
        if (0 != ret) {
            return null;
        }
        return Arrays.copyOfRange(outDataPlain, 0, outLen[0]);
    }

    @Override
    public byte[] sm2Sign(int keyIndex, byte[] data, byte[] id) {
        if (keyIndex < 0 || keyIndex > 15 || id == null || id.length == 0 || data == null || data.length == 0) {
            return null;
        }
        int srcLen = data.length;
        // The signature comes back as a fixed 64-byte array, and no length is read from the
        // device.
        byte[] outDataSign = new byte[64];

        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_sign(keyIndex, data, srcLen, id, id.length, outDataSign);
        Ddi.ddi_innerkey_close();
        if (0 != ret) {
            return null;
        }
        return outDataSign;
    }

    /**
     * Returns -2 for a bad index or any null or empty argument, -1 for any nonzero device status,
     * and 0 when verification succeeds.
     */
    @Override
    public int sm2Verify(int keyIndex, byte[] data, byte[] id, byte[] signData) {
        if (keyIndex < 0 || keyIndex > 15 || id == null || id.length == 0 || data == null || data.length == 0 || signData == null || signData.length == 0) {
            return -2;
        }
        int srcLen = data.length;

        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_verify(keyIndex, data, srcLen, id, id.length, signData);
        Ddi.ddi_innerkey_close();
        if (0 != ret) {
            return -1;
        }
        return 0;
    }

    /**
     * Feeds data to the device in 64-byte blocks using first, middle and last modes. One 32-byte
     * result array is reused for every call and returned after the last. The mode byte is the
     * constant's ordinal, so reordering Sm3GroupModeEnum changes what the device receives.
     */
    @Override
    public byte[] sm3Hash(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Ddi.ddi_innerkey_open();
        byte[] result = new byte[32];
        int ret;
        // The inner key device is closed on every way out, the early returns included.
        try {
            // Up to 64 bytes go in a single SM3_TOTAL call.
            if (data.length <= 64) {
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_TOTAL.ordinal(), data, data.length, result);
                if (ret != 0) {
                    return null;
                }
            } else if (data.length > 128) {
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_FIRST.ordinal(), data, 0x40, result);
                if (ret != 0) {
                    return null;
                }
                int i;
                // The loop stops once no more than 64 bytes remain after i, so SM3_LAST always
                // gets 1 to 64 bytes. For 200 bytes, FIRST takes 0-63, MID takes 64-127 and
                // 128-191, and LAST takes the 8 bytes 192-199. For 192 bytes, LAST takes the full
                // block 128-191.
                for (i = 0x40; data.length > i + 0x40; i += 0x40) {
                    byte[] input = Arrays.copyOfRange(data, i, i + 0x40);
                    new String(input);
                    ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_MID.ordinal(), input, 0x40, result);
                    if (ret != 0) {
                        return null;
                    }
                }
                byte[] input = Arrays.copyOfRange(data, i, data.length);
                new String(input);
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_LAST.ordinal(), input, input.length, result);
                if (ret != 0) {
                    return null;
                }
            } else {
                // Data of 65 to 128 bytes takes exactly two calls: FIRST on bytes 0-63 and LAST on
                // the remaining 1 to 64 bytes.
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_FIRST.ordinal(), data, 0x40, result);
                if (ret != 0) {
                    return null;
                }
                byte[] input = Arrays.copyOfRange(data, 0x40, data.length);
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3GroupModeEnum.SM3_LAST.ordinal(), input, input.length, result);
                if (ret != 0) {
                    return null;
                }
            }
            return result;
        } finally {
            Ddi.ddi_innerkey_close();
        }
    }

    /**
     * Hashes data in one call with the caller's mode, so the caller drives any FIRST, MID and LAST
     * sequence itself; block sizes are not checked here.
     */
    @Override
    public byte[] sm3Hash(Sm3GroupModeEnum sm3GroupModeEnum, byte[] data) {
        if (sm3GroupModeEnum == null || data == null || data.length == 0) {
            return null;
        }
        Ddi.ddi_innerkey_open();
        byte[] result = new byte[32];
        int ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) sm3GroupModeEnum.ordinal(), data, data.length, result);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return null;
        }
        return result;
    }

    /**
     * Returns a fixed 32-byte result, or null on bad input or a nonzero status.
     */
    @Override
    public byte[] sm3IdHash(int keyIndex, byte[] data, byte[] id) {
        if (keyIndex < 0 || keyIndex > 15 || data == null || data.length == 0 || id == null || id.length == 0) {
            return null;
        }
        Ddi.ddi_innerkey_open();
        byte[] result = new byte[32];
        int ret = Ddi.ddi_innerkey_nes_sm3_id_hash(keyIndex, data, data.length, id, id.length, result);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return null;
        }
        return result;
    }

    /**
     * sm2UpdatePublicKey, sm2UpdatePrivateKey, sm2UpdateKeypair and sm2GenKeypair all call
     * ddi_innerkey_nes_sm2_gen_keypair. They differ in the mode they pass (0, 1, 3 and 4) and in
     * which key arguments get one-byte arrays instead of caller data.
     */
    @Override
    public int sm2UpdatePublicKey(int keyIndex, byte[] publicKey) {
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(0, keyIndex, publicKey, new byte[1]);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int sm2UpdatePrivateKey(int keyIndex, byte[] privateKey) {
        if (keyIndex < 0 || keyIndex > 15) {
            return -1;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(1, keyIndex, new byte[1], privateKey);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int sm2UpdateKeypair(int keyIndex, byte[] publicKey, byte[] privateKey) {
        if (keyIndex < 0 || keyIndex > 15) {
            return -1;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(3, keyIndex, publicKey, privateKey);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns -2 for an index outside 0 to 15 and -1 for a device error.
     */
    @Override
    public int sm2GenKeypair(int keyIndex) {
        if (keyIndex < 0 || keyIndex > 15) {
            return -2;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(4, keyIndex, new byte[1], new byte[1]);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int sm2DeleteKey(int keyIndex) {
        if (keyIndex < 0 || keyIndex > 15) {
            return -2;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_delete_key(keyIndex);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Reads up to 128 bytes of the given info type and decodes exactly outLen[0] of them with the
     * platform default charset. Returns null for a negative type, a reported length above 128, a
     * nonzero status, or any thrown exception or missing native code.
     */
    @Override
    public String readCustomInfo(int infoType) {

        if (infoType < 0) {
            return null;
        }

        try {
            byte[] data = new byte[128];
            int[] outLen = new int[1];
            int resp = Ddi.ddi_read_custom_info(infoType, data, outLen);
            if (0 == resp) {
                int len = outLen[0];
                if (len > 128) {
                    return null;
                }
                data = Arrays.copyOfRange(data, 0, len);
                return new String(data);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {

        }
        return null;
    }

    /**
     * Encodes data with the default charset and writes every byte, returning 0 only on device
     * success. A null data throws inside the try and is caught, giving -1 like every other
     * failure.
     */
    @Override
    public int writeCustomInfo(int infoType, String data) {

        if (infoType < 0) {
            return -1;
        }

        try {
            byte[] byteData = data.getBytes();
            int resp = Ddi.ddi_write_custom_info(infoType, byteData, byteData.length);
            if (0 == resp) {
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {

        }
        return -1;
    }
}
