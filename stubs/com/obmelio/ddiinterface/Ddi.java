package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrPrnTextCtrl;

import com.obmelio.ddiinterface.struct.StrComAttr;
import com.obmelio.ddiinterface.struct.StrHkey;
import com.obmelio.ddiinterface.struct.StrMfAuth;
import com.obmelio.ddiinterface.struct.StrPiccAInfo;
import com.obmelio.ddiinterface.struct.StrPiccBInfo;
import com.obmelio.ddiinterface.struct.StrRfIdcApdu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal's native driver layer (a device; there is none here), with the calls
 * that the device SDK's compiled files make. The thermal printer keeps what it is given on a paper
 * that a test reads with {@link #paper()}: each 1-bit BMP buffer as a strip of dot rows, a feed as
 * blank rows, a text line as its text. It answers status 1 (ready), or 3 (no paper) once
 * {@link #setPaperOut} takes the paper out, and then prints nothing.
 * The card reader finds no card until {@link #insertIccCard} or {@link #tapRfCard} puts one in a
 * slot; then it powers and reads that card, which answers each APDU from what it is sent (a
 * SELECT with its file control information naming the selected file, GET CHALLENGE with random
 * bytes, anything else with 6D00, instruction not supported). No card is swiped.
 * The key store keeps the keys injected into it (per area and index) and calculates with them
 * (DES, or triple DES for 16 and 24-byte keys); a key that isn't there is refused with -1. The
 * beeper, the LEDs and the serial ports record what they are told ({@link #beeps()},
 * {@link #leds()}, {@link #serialSent}); a serial port receives nothing. The firmware version,
 * security chip, serial number, DUKPT, SM2/SM3/SM4 and the external PIN pad answer
 * {@link #NO_DEVICE}, as does every call a card in the slot doesn't support.
 */
public final class Ddi {
    public static final int NO_DEVICE = -1;
    private static final int PRINTER_READY = 1;
    private static final int PRINTER_NO_PAPER = 3;
    private static final int PAPER_DOTS = 384;

    /** One printed piece: a text line, or dot rows (true = ink) of the paper width. */
    public static final class Printed {
        public final String text;
        public final boolean[][] dots;

        Printed(String text, boolean[][] dots) {
            this.text = text;
            this.dots = dots;
        }
    }

    private static final List<Printed> paper = new ArrayList<>();
    private static boolean paperOut;

    private Ddi() {
    }

    public static synchronized List<Printed> paper() {
        return new ArrayList<>(paper);
    }

    /** Tears off what has been printed. */
    public static synchronized void clearPaper() {
        paper.clear();
    }

    public static synchronized void setPaperOut(boolean out) {
        paperOut = out;
    }

    public static int ddi_ddi_sys_init() {
        return 0;
    }

    public static int ddi_sys_set_timeout(int millis) {
        return 0;
    }

    public static int ddi_sys_read_dsn(byte[] dsn) {
        return NO_DEVICE;
    }

    public static int ddi_thk88_read_version(byte[] version, int length) {
        return NO_DEVICE;
    }

    public static int ddi_sys_get_firmwarever(byte[] version, int type) {
        return NO_DEVICE;
    }

    public static int ddi_thmprn_open() {
        return 0;
    }

    public static int ddi_thmprn_close() {
        return 0;
    }

    public static synchronized int ddi_thmprn_get_status() {
        return paperOut ? PRINTER_NO_PAPER : PRINTER_READY;
    }

    public static int ddi_thmprn_ioctl_setGray(int level) {
        return 0;
    }

    public static int ddi_thmprn_ioctl(int cmd, int arg1, int arg2) {
        return 0;
    }

    public static int ddi_thmprn_param_set(byte type, int arg1, int arg2, int arg3, int arg4) {
        return 0;
    }

    public static int ddi_thmprn_test() {
        return NO_DEVICE;
    }

    public static synchronized int ddi_thmprn_feed_paper(int rows) {
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        paper.add(new Printed(null, new boolean[rows][PAPER_DOTS]));
        return 0;
    }

    public static synchronized int ddi_thmprn_print_text(StrPrnTextCtrl ctrl, byte[] text) {
        if (text == null) {
            return NO_DEVICE;
        }
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        paper.add(new Printed(new String(text, Charset.forName("GB2312")), null));
        return 0;
    }

    public static int ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(byte[] bmp, int length) {
        return ddi_thmprn_print_oneBitBMPImageByBuffer(bmp, length);
    }

    /** Prints a 1-bit BMP: rows stored bottom-up, each padded to 4 bytes, bit 0 = ink. */
    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer(byte[] bmp, int length) {
        if (bmp == null || length < 62) {
            return NO_DEVICE;
        }
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        int offset = readInt(bmp, 10);
        int width = readInt(bmp, 18);
        int height = readInt(bmp, 22);
        int rowBytes = (width + 31) / 32 * 4;
        boolean[][] dots = new boolean[height][PAPER_DOTS];
        for (int y = 0; y < height; y++) {
            int row = offset + (height - 1 - y) * rowBytes;
            for (int x = 0; x < Math.min(width, PAPER_DOTS); x++) {
                dots[y][x] = (bmp[row + x / 8] & (0x80 >> (x % 8))) == 0;
            }
        }
        paper.add(new Printed(null, dots));
        return 0;
    }

    private static int readInt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | bytes[at + 3] << 24;
    }

    // ---- beeper, LEDs, serial ports: what they are told ----

    private static final List<Integer> beeps = new ArrayList<>();
    private static final Map<Integer, Integer> leds = new HashMap<>();
    /** What was written to each serial port, by port. */
    public static final Map<Integer, ByteArrayOutputStream> serialSent = new HashMap<>();

    /** The lengths (ms) of the beeps sounded. */
    public static synchronized List<Integer> beeps() {
        return new ArrayList<>(beeps);
    }

    /** Each LED's last state (1 on, 0 off), by LED number. */
    public static synchronized Map<Integer, Integer> leds() {
        return new HashMap<>(leds);
    }

    public static synchronized int ddi_sys_set_beep(int millis) {
        beeps.add(millis);
        return 0;
    }

    public static int ddi_led_open() {
        return 0;
    }

    public static int ddi_led_close() {
        return 0;
    }

    public static synchronized int ddi_led_sta_set(int led, int on) {
        leds.put(led, on);
        return 0;
    }

    public static int ddi_com_open(int port, StrComAttr attr) {
        return 0;
    }

    public static int ddi_com_close(int port) {
        return 0;
    }

    public static int ddi_com_clear(int port) {
        return 0;
    }

    public static synchronized int ddi_com_write(int port, byte[] data, int length) {
        serialSent.computeIfAbsent(port, p -> new ByteArrayOutputStream()).write(data, 0, length);
        return length;
    }

    /** Nothing is ever received: 0 bytes. */
    public static int ddi_com_read(int port, byte[] buffer, int length) {
        return 0;
    }

    // ---- card slots ----

    /** A card in a slot: its ATR (contact) or UID (contactless). */
    private static byte[] iccAtr;
    private static byte[] rfUid;
    private static boolean rfField;

    /** Puts a chip card with this ATR into the contact slot (ICC1). */
    public static synchronized void insertIccCard(byte[] atr) {
        iccAtr = atr.clone();
    }

    /** Puts a contactless ISO 14443-4 type A card with this UID in the field. */
    public static synchronized void tapRfCard(byte[] uid) {
        rfUid = uid.clone();
    }

    /** Takes every card out of the slots. */
    public static synchronized void removeCards() {
        iccAtr = null;
        rfUid = null;
    }

    /** The card's answer to an APDU, status word included. */
    private static byte[] answer(byte[] apdu, int length) {
        if (length < 4) {
            return new byte[]{0x67, 0x00};
        }
        int ins = apdu[1] & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ins == 0xA4 && length > 5) {
            // SELECT by name: FCI template 6F holding the DF name 84
            int nameLength = Math.min(apdu[4] & 0xFF, length - 5);
            out.write(0x6F);
            out.write(nameLength + 2);
            out.write(0x84);
            out.write(nameLength);
            out.write(apdu, 5, nameLength);
        } else if (ins == 0x84) {
            // GET CHALLENGE: Le random bytes (8 when Le is absent or 0)
            byte[] challenge = new byte[length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 8];
            new SecureRandom().nextBytes(challenge);
            out.write(challenge, 0, challenge.length);
        } else {
            return new byte[]{0x6D, 0x00};
        }
        out.write(0x90);
        out.write(0x00);
        return out.toByteArray();
    }

    private static int reply(byte[] apdu, int length, byte[] response, int[] responseLength) {
        byte[] answer = answer(apdu, length);
        System.arraycopy(answer, 0, response, 0, answer.length);
        responseLength[0] = answer.length;
        return 0;
    }

    public static int ddi_rf_open() {
        return 0;
    }

    public static synchronized int ddi_rf_close() {
        rfField = false;
        return 0;
    }

    public static synchronized int ddi_rf_poweron(int mode) {
        rfField = true;
        return 0;
    }

    public static synchronized int ddi_rf_poweroff() {
        rfField = false;
        return 0;
    }

    public static int ddi_rf_remove() {
        return 0;
    }

    /** 3 (a type A CPU card) while the field is on and a card is in it, else 0 (no card). */
    public static synchronized int ddi_rf_get_status() {
        return rfField && rfUid != null ? 3 : 0;
    }

    public static synchronized int ddi_rf_activate() {
        return rfUid != null ? 0 : NO_DEVICE;
    }

    /** Only the field's reset mode (command 16) is supported. */
    public static int ddi_rf_ioctl_for_java(int cmd, int inLength, byte[] in, int[] outLength, byte[] out) {
        return cmd == 16 ? 0 : NO_DEVICE;
    }

    public static int ddi_rf_iotrl_felica_set_syscode(byte[] code) {
        return 0;
    }

    public static int ddi_rf_iotrl_felica_set_reqcode(byte code) {
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_Uid(byte[] uid) {
        if (rfUid == null) {
            return NO_DEVICE;
        }
        // its length, then the UID
        uid[0] = (byte) rfUid.length;
        System.arraycopy(rfUid, 0, uid, 1, Math.min(uid.length - 1, rfUid.length));
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_Sak(byte[] sak) {
        if (rfUid == null) {
            return NO_DEVICE;
        }
        // Every card gets SAK 0x20 here, whatever its UID; a real reader reports the SAK that the
        // card in the field sends.
        sak[0] = 0x20;
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_picc_info(StrPiccAInfo info) {
        if (rfUid == null) {
            return NO_DEVICE;
        }
        info.setUid(rfUid.clone());
        info.setUid_len(rfUid.length);
        info.setSak((byte) 0x20);
        // ATQA and ATS are the same fixed bytes for every card here, where a real reader passes on
        // what the card itself returns.
        info.setAtqa(new byte[]{0x04, 0x00});
        info.setAts(new byte[]{0x05, 0x78, (byte) 0x80, 0x70, 0x02});
        info.setAts_len(5);
        return 0;
    }

    /** The card is type A, so there is no type B information. */
    public static int ddi_rf_ioctl_picc_info(StrPiccBInfo info) {
        return NO_DEVICE;
    }

    public static synchronized int ddi_rf_exchange_apdu(byte[] apdu, int length, byte[] response, int[] responseLength,
                                                       int maxLength) {
        return rfUid == null ? NO_DEVICE : reply(apdu, length, response, responseLength);
    }

    public static synchronized int ddi_rf_ioctl_idc_apdu(StrRfIdcApdu send, StrRfIdcApdu receive) {
        if (rfUid == null) {
            return NO_DEVICE;
        }
        byte[] answer = answer(send.getApdu(), send.getLen());
        receive.setApdu(answer);
        receive.setLen(answer.length);
        return 0;
    }

    /** The card is a CPU card: Mifare Classic blocks are not supported. */
    public static int ddi_rf_ioctl_Mf_Auth(StrMfAuth auth) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_readRaw(byte block, byte[] data) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_writeRaw(byte block, byte[] data) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_readValue(byte block, int[] value) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_writeValue(byte block, int value) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_incValue(byte block, int value) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_decValue(byte block, int value) {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_baclupValue(byte block, byte target) {
        return NO_DEVICE;
    }

    public static int ddi_iccpsam_open(int slot) {
        return 0;
    }

    public static int ddi_iccpsam_close(int slot) {
        return 0;
    }

    /** 2 (card in) for a card in the ICC slot (index 0), else 0. */
    public static synchronized int ddi_iccpsam_get_status(int slot) {
        return slot == 0 && iccAtr != null ? 2 : 0;
    }

    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        if (slot != 0 || iccAtr == null) {
            return NO_DEVICE;
        }
        System.arraycopy(iccAtr, 0, atr, 0, Math.min(atr.length, iccAtr.length));
        return 0;
    }

    public static int ddi_iccpsam_poweroff(int slot) {
        return 0;
    }

    public static int ddi_iccpsam_ioctl_etud(byte slot, byte etu) {
        return 0;
    }

    public static synchronized int ddi_iccpsam_exchange_apdu(int slot, byte[] apdu, int length, byte[] response,
                                                            int[] responseLength, int maxLength) {
        return slot != 0 || iccAtr == null ? NO_DEVICE : reply(apdu, length, response, responseLength);
    }

    public static int ddi_mag_open() {
        return 0;
    }

    public static int ddi_mag_close() {
        return 0;
    }

    public static int ddi_mag_clear() {
        return 0;
    }

    public static int ddi_mag_ioctl_for_java(int cmd, int inLength, byte[] in, int[] outLength, byte[] out) {
        return 0;
    }

    /** Card status 0xFF in the top byte: nothing swiped. */
    public static int ddi_mag_read(byte[] track1, byte[] track2, byte[] track3) {
        return 0xFF000000;
    }

    // ---- key store ----

    /** The keys by area (0 master keys, 1 work keys) and index. */
    private static final Map<Integer, Map<Integer, byte[]>> keys = new HashMap<>();
    /** The last decrypted key, which tkey_inject stores. */
    private static byte[] decrypted;

    private static byte[] key(int area, int index) {
        return keys.computeIfAbsent(area, a -> new HashMap<>()).get(index);
    }

    /** DES for an 8-byte key, else triple DES (16 bytes as K1 K2 K1), ECB. */
    private static byte[] des(byte[] key, boolean encrypt, byte[] data, int length) {
        try {
            byte[] full = key.length == 16 ? Arrays.copyOf(key, 24) : key;
            if (key.length == 16) {
                System.arraycopy(key, 0, full, 16, 8);
            }
            String algorithm = key.length == 8 ? "DES" : "DESede";
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(full, algorithm));
            return cipher.doFinal(data, 0, length);
        } catch (GeneralSecurityException exception) {
            return null;
        }
    }

    public static int ddi_innerkey_open() {
        return 0;
    }

    public static int ddi_innerkey_close() {
        return 0;
    }

    public static synchronized int ddi_innerkey_inject(int area, int index, byte[] key) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return NO_DEVICE;
        }
        keys.computeIfAbsent(area, a -> new HashMap<>()).put(index, key.clone());
        return 0;
    }

    public static synchronized int ddi_innerkey_ioctl_key_check(int area, int index) {
        return key(area, index) != null ? 0 : NO_DEVICE;
    }

    public static synchronized int ddi_innerkey_delete_key(int area, int index) {
        return keys.computeIfAbsent(area, a -> new HashMap<>()).remove(index) != null ? 0 : NO_DEVICE;
    }

    public static synchronized int ddi_innerkey_encrypt(int area, int index, int length, byte[] in, byte[] out) {
        return calculate(key(area, index), true, length, in, out);
    }

    /** Decrypts with the key; the result is also kept for tkey_inject. */
    public static synchronized int ddi_innerkey_decrypt(int area, int index, int length, byte[] in, byte[] out) {
        int ret = calculate(key(area, index), false, length, in, out);
        decrypted = ret == 0 ? Arrays.copyOf(out, length) : null;
        return ret;
    }

    /** Stores the last decrypted key at the index. */
    public static synchronized int ddi_innerkey_ioctl_tkey_inject(int area, int index) {
        return decrypted == null ? NO_DEVICE : ddi_innerkey_inject(area, index, decrypted);
    }

    private static int calculate(byte[] key, boolean encrypt, int length, byte[] in, byte[] out) {
        if (key == null || length % 8 != 0) {
            return NO_DEVICE;
        }
        byte[] result = des(key, encrypt, in, length);
        if (result == null) {
            return NO_DEVICE;
        }
        System.arraycopy(result, 0, out, 0, length);
        return 0;
    }

    /** DES with one half (0 first, 1 last 8 bytes) of a key. */
    private static synchronized int half(StrHkey hkey, boolean encrypt) {
        byte[] key = key(hkey.getArea(), hkey.getIndex());
        if (key == null || key.length < 16) {
            return NO_DEVICE;
        }
        byte[] halfKey = Arrays.copyOfRange(key, hkey.getHalf() == 0 ? 0 : 8, hkey.getHalf() == 0 ? 8 : 16);
        byte[] out = new byte[hkey.getLen()];
        int ret = calculate(halfKey, encrypt, hkey.getLen(), hkey.getIndata(), out);
        hkey.setOutdata(out);
        return ret;
    }

    public static int ddi_innerkey_ioctl_hkey_encrypt(StrHkey hkey) {
        return half(hkey, true);
    }

    public static int ddi_innerkey_ioctl_hkey_decrypt(StrHkey hkey) {
        return half(hkey, false);
    }

    public static int ddi_security_rand(int length, byte[] random) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        System.arraycopy(bytes, 0, random, 0, length);
        return 0;
    }

    public static int ddi_pin_getPinRandom(byte[] random) {
        return ddi_security_rand(random.length, random);
    }

    // The newer firmware's key calls: this firmware reports an old version, so they are absent.

    public static int ddi_innerkey_update_mk(byte type, int index, byte[] key, int length) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_update_mk_cipher(byte type, byte decryptIndex, byte index, byte mode, byte[] iv,
                                                    byte[] data, int length, byte checkMode, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_update_wk(byte type, int masterIndex, int index, byte mode, byte[] iv, byte[] data,
                                             int length, byte[] check, int checkLength) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_des_encrypt(int area, int index, int mode, byte[] iv, byte[] in, int length,
                                               byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_des_decrypt(int area, int index, int target, int mode, byte[] iv, byte[] in,
                                               int length, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm4_encrypt(int area, int index, byte mode, byte[] iv, byte[] in, int length,
                                                   byte[] out, int[] outLength) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm4_decrypt(int area, int index, int target, byte mode, byte[] iv, byte[] in,
                                                   int length, byte[] out, int[] outLength) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_account_encrypt(int area, int index, int mode, byte[] iv, int length, byte[] in,
                                                   byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_get_pinblock_encrypt(byte type, int index, byte mode, byte[] pan, int length,
                                                        byte[] out, int[] outLength, byte[] iv) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_gen_keypair(int index, int type, byte[] publicKey, byte[] privateKey) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_encrypt(int index, byte[] in, int length, byte[] out, int[] outLength) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_decrypt(int index, byte[] in, int length, byte[] out, int[] outLength) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_sign(int index, byte[] id, int idLength, byte[] in, int length,
                                                byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_verify(int index, byte[] id, int idLength, byte[] in, int length,
                                                  byte[] signature) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm2_delete_key(int index) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm3_hash(byte step, byte[] in, int length, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_innerkey_nes_sm3_id_hash(int index, byte[] id, int idLength, byte[] in, int length,
                                                   byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_auk_data_process(byte index, byte half, byte mode, int length, byte type, byte[] iv,
                                           byte[] in, int inLength, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_open() {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_close() {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_inject(byte group, byte type, int length, byte[] key, byte ksnLength, byte[] ksn,
                                       byte mode) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_getksn(int group, int index, int[] length, byte[] ksn) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_add_ksncnt(int group, int index, byte mode) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_encrypt(int group, int index, byte mode, byte[] iv, int length, byte[] in, int type,
                                        byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_get_mac(byte mode, int group, int index, int length, byte[] in, int type,
                                        byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_dukpt_get_pin(byte mode, int group, int index, byte[] pan, byte[] out) {
        return NO_DEVICE;
    }

    // ---- PIN entry: the keypad has no keys pressed ----

    public static int ddi_key_open() {
        return 0;
    }

    public static int ddi_key_close() {
        return 0;
    }

    public static int ddi_key_clear() {
        return 0;
    }

    /** No key pressed. */
    public static int ddi_key_read(int[] key) {
        return NO_DEVICE;
    }

    public static int ddi_enter_pinMode(int mode, int[] keys) {
        return NO_DEVICE;
    }

    public static int ddi_exit_pinMode() {
        return 0;
    }

    public static int ddi_pin_input(int min, int max, int timeout, int mode) {
        return NO_DEVICE;
    }

    public static int ddi_pin_input_press(byte[] key) {
        return NO_DEVICE;
    }

    public static int ddi_pin_input_cancel() {
        return 0;
    }

    public static int ddi_pin_set_random_mode(int mode) {
        return 0;
    }

    public static int ddi_pin_set_clear_mode(int mode) {
        return 0;
    }

    public static int ddi_pin_getonlinepinblock(int type, int index, int length, byte[] pan, byte[] out) {
        return NO_DEVICE;
    }

    // ---- the external PIN pad device and the security module: none here ----

    public static int ddi_pinpad_opendevice(int type, int[] handle) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_closedevice(int type, int[] handle) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_loadmkdata(int handle, int gakIndex, byte type, int index, int entropy,
                                            int encryptIndex, int length, byte[] data) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_deal_cmd(int handle, byte cmd, int p1, int length, byte[] in, int[] outLength,
                                          byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_querykey(int handle, int type, int index, byte mode) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_getrsadata(int handle, int type, int index, int flag, int[] length, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_readsigninfo(int handle, int type, byte mode, int[] length, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_pinpad_rsacaldata(int handle, int type, int index, byte mode, int length, byte[] in,
                                            int[] outLength, byte[] out) {
        return NO_DEVICE;
    }

    public static int ddi_get_pci_unipay_terminfo(byte[] info, int length) {
        return NO_DEVICE;
    }

    public static int ddi_get_pci_unipay_cipher_info(byte[] in, int inLength, byte[] random, byte[] out, int length) {
        return NO_DEVICE;
    }

    private static final Map<Integer, byte[]> customInfo = new HashMap<>();

    /** The terminal's custom information, kept by type. */
    public static synchronized int ddi_write_custom_info(int type, byte[] data, int length) {
        customInfo.put(type, Arrays.copyOf(data, length));
        return 0;
    }

    public static synchronized int ddi_read_custom_info(int type, byte[] data, int[] length) {
        byte[] info = customInfo.get(type);
        if (info == null) {
            return NO_DEVICE;
        }
        System.arraycopy(info, 0, data, 0, Math.min(data.length, info.length));
        length[0] = info.length;
        return 0;
    }
}
