/*
 * Implements the PinPad contract on top of the Ddi native driver. It loads master, work, KEK and
 * DUKPT keys into secure slots, runs PIN and text entry, and computes PIN blocks, encryptions,
 * check values and MACs. A MasterKeyDao table maps each caller-visible master key index to a real
 * driver slot and to four work-key slots derived from it, so most key operations first look up, or
 * lazily create, that KeyEntry. The ddiReady flag, fixed in the constructor, chooses between two
 * driver call families in most operations. Settings made through the setters (algorithmMode,
 * cipherMode, iv, keyboard modes) are shared by all later calls, and most CBC paths clear iv after
 * use. PIN entry schedules a 200 ms Timer that polls either a PinControl event queue or the driver
 * keypad, and endInput tears that session down.
 */
package com.dorvovan.oaf.apiv3.device.pinpadimpl;

import android.content.Context;
import android.text.TextUtils;

import util.HexUtils;
import util.PinBuffer;
import com.dorvovan.oaf.apiv3.DeviceProperties;
import com.dorvovan.oaf.apiv3.device.beep.BeepPlayer;
import com.dorvovan.oaf.apiv3.device.keystore.MasterKeyDao;
import com.dorvovan.oaf.apiv3.device.keystore.entry.KeyEntry;
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.CalcModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DecryptKeyAlgorithmEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DesAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DesKeyModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.InputModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardClearModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardPinMaskModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardViewModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrHkey;
import com.obmelio.pincontrol.PinControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds at most one PIN entry session at a time. startPinInput sets both inputCallback and timer,
 * and isInputting is true only while both are non-null. inputText sets timer alone, so a text
 * session is not reported by isInputting. All key-slot state lives in the driver and the
 * MasterKeyDao table, not in this object.
 */
class PinPadImpl implements PinPad {
    private final String TAG = "PinPadService";
    private Context context;
    /**
     * Read when a PIN session is configured and in setPinpadLayout. FIXED maps to driver random
     * mode 1, and any other value maps to 0.
     */
    private PinKeyboardModeEnum keyboardMode;
    /**
     * BACKSPACE makes a clear key drop one character and report '\b'. Any other value empties the
     * buffer and reports -2 to the callback.
     */
    private PinKeyboardClearModeEnum clearMode;
    /**
     * Only VISIBLE makes the PinControl branch redraw the asterisk count after each change; the
     * driver-polling branch never reads it.
     */
    private PinKeyboardPinMaskModeEnum pinMaskMode;
    private PinKeyboardViewModeEnum viewMode;
    /**
     * Non-null while a PIN or text session is polling. It is cancelled and nulled by endInput or
     * releaseKeyInput.
     */
    private Timer timer;
    /**
     * Created lazily in resetScreenTimer, and only when DeviceProperties reports beep support;
     * otherwise it stays null and key events make no sound.
     */
    private BeepPlayer screenTimer;
    /**
     * Set to true only after setPinpadLayout succeeds, and cleared by initPinPad and endInput.
     * While true, a PIN session uses driver polling instead of PinControl, and endInput leaves pin
     * mode.
     */
    private boolean layoutReady;
    /**
     * Created anew for each PinControl-driven session in configurePinInput, and closed by
     * endInput.
     */
    private PinControl pinControl = null;
    /**
     * Kept so cancelLoadKey can stop an injection started by loadKeyByCom.
     */
    private KeyInjector keyLoader;
    /**
     * Callback of the running PIN session. endInput nulls it, which is why cancelInput copies it
     * before ending the session.
     */
    private PinInputCallback inputCallback;
    /**
     * Chosen once in the constructor from ProtocolUtils.isNewFirmware(). When false, most key
     * operations use the older ddi_innerkey_encrypt/decrypt/inject calls and adjusted slot
     * indices, and SM4 and DUKPT paths return failure.
     */
    private boolean ddiReady = false;
    /**
     * Chooses the DES, SM4 or DUKPT branch in key loading, PIN block, MAC and encryption calls.
     * initPinPad resets it to DES.
     */
    private AlgorithmModeEnum algorithmMode = AlgorithmModeEnum.DES;
    private CipherModeEnum cipherMode = CipherModeEnum.ECB;
    /**
     * Replaced at the start of each session. Clear and backspace handling write its length field
     * directly instead of removing bytes.
     */
    private PinBuffer pinBuffer;
    /**
     * Initialization vector for the next CBC driver call. Most paths that pass it to the driver
     * reset it to null afterward, so it must be set again before each CBC operation.
     */
    private byte[] iv;

    public PinPadImpl(Context context) {
        this.context = context;
        // The driver family is fixed here for the life of this instance; changing firmware at run
        // time is not picked up.
        ddiReady = ProtocolUtils.isNewFirmware();
        // Reading the static field forces ProtocolUtils to initialize before any key call uses
        // readTimeout as its index limit.
        int tmp = ProtocolUtils.readTimeout; // init it
    }

    /**
     * Bridge between a running PIN session and the public listener. onKey fires for each accepted
     * key, clear or backspace. onResult fires once when the session ends, with 0 for success or a
     * negative code such as -7003 (empty entry), -7004, -7009 or -7999.
     */
    public interface PinInputCallback {
        void onResult(int result);
        void onKey(byte key);
    }

    /**
     * Returns -2 only for a null type; otherwise it resets the keyboard, clear, mask, algorithm
     * and cipher modes to their defaults and returns 0. Clearing layoutReady means a layout set
     * earlier must be set again before the next PIN entry uses it.
     */
    @Override
    public int initPinPad(PinPadTypeEnum type) {
        if(type == null) return -2;
        layoutReady = false;
        keyboardMode = PinKeyboardModeEnum.RANDOM;
        clearMode = PinKeyboardClearModeEnum.CLEAR;
        algorithmMode = AlgorithmModeEnum.DES;
        pinMaskMode = PinKeyboardPinMaskModeEnum.INVISIBLE;
        cipherMode = CipherModeEnum.ECB;
        return 0;
    }

    /**
     * Starts a PIN session and, when entry ends with code 0, builds the PIN block from the PAN
     * with the key chosen by algorithmMode. The listener receives onInputResult exactly once with
     * 0 and the block, or with a negative code and 8 zero bytes. Each key press is forwarded
     * through onSendKey. The return value only reports whether the session started: 0 for started,
     * -2 for bad arguments, -1 when busy or on failure.
     */
    @Override
    public int inputOnlinePin(int[] pinLengthArray, int pinPadIndex, byte[] cardNo, int masterKeyIndex, PinAlgorithmModeEnum pinAlgorithm, OnPinPadInputListener pinPadInputListener) {
        try{
            // The PAN is cut from 13 characters before the end of the card number, so anything
            // shorter is rejected here instead of failing inside the callback.
            if(cardNo == null || cardNo.length == 0 || cardNo.length < 13 || pinLengthArray == null || pinLengthArray.length == 0 || pinPadIndex < 0 || masterKeyIndex < 0 || pinAlgorithm == null || pinPadInputListener == null) {
                // A rejected call still ends any session already running, so an invalid request
                // also clears an earlier entry.
                endInput();
                return -2;
            }
            // pinPadIndex is passed as startPinInput's timeout argument and ends up as the third
            // argument of ddi_pin_input.
            return startPinInput(pinLengthArray, pinPadIndex, new PinInputCallback() {
                @Override
                public void onResult(int code) {
                    // Any non-zero session code (cancel, timeout, empty entry, error) is forwarded
                    // unchanged with a zero block after telling the driver to drop the entered
                    // PIN.
                    if(code != 0) {
                        Ddi.ddi_pin_input_cancel();
                        pinPadInputListener.onInputResult(code, new byte[8]);
                        return;
                    }
                    byte[] pinBlock = new byte[8];
                    // The DAO is closed right after the lookup; the entry only supplies the PIN
                    // key slot (tpk) used below.
                    MasterKeyDao masterKeyDao = new MasterKeyDao();
                    KeyEntry keyEntry = masterKeyDao.findByIndex(masterKeyIndex);
                    masterKeyDao.close();
                    // A missing master key is fatal except under DUKPT, where the key is addressed
                    // by area and index instead of the table.
                    if(keyEntry == null && !AlgorithmModeEnum.DUKPT.equals(algorithmMode)) {
                        Ddi.ddi_pin_input_cancel();
                        pinPadInputListener.onInputResult(-7999, new byte[8]);
                        return;
                    }
                    // Under DUKPT with no table entry, tpk falls back to slot 0, which the DUKPT
                    // branch never reads.
                    int tpk = keyEntry != null ? keyEntry.getTpkRealIndex() : 0;
                    byte[] pan = new byte[8];
                    if(cardNo != null) {
                        HexUtils.toHexString(cardNo);
                        String cardNoAscii = HexUtils.toAsciiString(cardNo);
                        // The PAN field takes the 12 digits before the last one, packed into bytes
                        // 2..7 with bytes 0..1 left zero. Example: card "1234567890123456" gives
                        // substring(3, 15) = "456789012345", so pan = 00 00 45 67 89 01 23 45.
                        System.arraycopy(HexUtils.hexToBytes(cardNoAscii.substring(cardNoAscii.length() - 13, cardNoAscii.length() - 1)), 0, pan, 2, 6);
                        HexUtils.toHexString(pan);
                    }
                    int ret = -1;
                    // The older driver supports only DES here. For SM4 or DUKPT, ret stays -1 and
                    // the listener gets -7999.
                    if(!ddiReady) {
                        switch (algorithmMode) {
                            case DES:
                                ret = Ddi.ddi_pin_getonlinepinblock(0, tpk, 8, pan, pinBlock);
                                break;
                            default:
                                break;
                        }
                        HexUtils.toHexString(pinBlock);
                        Ddi.ddi_pin_input_cancel();
                        if (ret == 0) {
                            pinPadInputListener.onInputResult(0, pinBlock);
                        } else {
                            pinPadInputListener.onInputResult(-7999, new byte[8]);
                        }
                        return;
                    }
                    int[] num = new int[1];
                    // The inner-key device stays open across the whole switch, including the DUKPT
                    // branch, and is closed once after it.
                    Ddi.ddi_innerkey_open();
                    switch (algorithmMode) {
                        case DES:
                            // DES block: mode byte 0 for ECB and 1 for CBC, with the 8-byte PAN
                            // field. iv is cleared afterward so a later call cannot reuse it.
                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0x00, tpk, (byte) (cipherMode != CipherModeEnum.CBC? 0 : 1), iv, 8, pan, num, pinBlock);
                            iv = null;
                            break;
                        case SM4:
                            // SM4 works on 16-byte blocks: the 8-byte PAN field is placed in the
                            // right half of a zeroed 16-byte buffer. pinBlock grows to 16 bytes,
                            // so the listener receives 16 bytes on success.
                            byte[] panData16 = new byte[16];
                            pinBlock = new byte[16];
                            System.arraycopy(pan, 0, panData16, 8, 8);
                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0x03, tpk, (byte) (cipherMode != CipherModeEnum.CBC? 0 : 1), iv, 16, panData16, num, pinBlock);
                            iv = null;
                            break;
                        case DUKPT:
                            // masterKeyIndex is split into a DUKPT area and key id. Example: 13
                            // becomes area 1, key id 3; 4 becomes area 0, key id 4.
                            int area;
                            int keyId = masterKeyIndex;
                            if (keyId < 10) {
                                area = 0;
                            } else {
                                area = 1;
                                keyId -= 10;
                            }
                            // DUKPT takes the same 12 PAN digits as 6 packed bytes with no leading
                            // zero bytes. Example: "456789012345" becomes 45 67 89 01 23 45.
                            byte[] panForDukpt = new byte[6];
                            if(cardNo != null) {
                                HexUtils.toHexString(cardNo);
                                String cardNoAscii = HexUtils.toAsciiString(cardNo);
                                System.arraycopy(HexUtils.hexToBytes(cardNoAscii.substring(cardNoAscii.length() - 13, cardNoAscii.length() - 1)), 0, panForDukpt, 0, 6);
                                HexUtils.toHexString(panForDukpt);
                            }
                            // The DUKPT device is opened and closed around this single call,
                            // inside the still-open inner-key session.
                            Ddi.ddi_dukpt_open();
                            ret = Ddi.ddi_dukpt_get_pin((byte) area, keyId, 0, panForDukpt, pinBlock);
                            Ddi.ddi_dukpt_close();
                            break;
                        default:
                            break;
                    }
                    Ddi.ddi_innerkey_close();
                    HexUtils.toHexString(pinBlock);
                    Ddi.ddi_pin_input_cancel();
                    // Only a driver result of 0 delivers the block. Any other result gives -7999
                    // with 8 zero bytes, even when the SM4 block was 16 bytes.
                    if(ret == 0) {
                        pinPadInputListener.onInputResult(0, pinBlock);
                    } else {
                        pinPadInputListener.onInputResult(-7999, new byte[8]);
                    }
                }

                @Override
                public void onKey(byte key) {
                    pinPadInputListener.onSendKey(key);
                }
            });
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Runs a PIN session without building a block. The listener's onInputResult receives the
     * session code with 8 zero bytes, so only the outcome of entry reaches the caller. Returns -2
     * for bad arguments, otherwise the result of startPinInput.
     */
    @Override
    public int inputOfflinePin(int[] pinLengthArray, int pinPadIndex, OnPinPadInputListener pinPadInputListener) {
        try{
            if(pinLengthArray == null || pinLengthArray.length == 0 || pinPadIndex < 0 || pinPadInputListener == null) {
                endInput();
                return -2;
            }
            // Every result code, including 0, is passed straight through; there is no key lookup
            // on this path.
            return startPinInput(pinLengthArray, pinPadIndex, new PinInputCallback() {
                @Override
                public void onResult(int code) {
                    pinPadInputListener.onInputResult(code, new byte[8]);
                }

                @Override
                public void onKey(byte key) {
                    pinPadInputListener.onSendKey(key);
                }
            });
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Reads free text from the key driver by polling ddi_key_read every 200 ms until Enter, cancel
     * or a driver error. It returns -1 when a PIN session is active or when the DeviceProperties
     * device check is true, and 0 once polling starts. The result arrives through the listener: 0
     * with the collected bytes, or -7004, -7009 or -7999 with null.
     */
    @Override
    public int inputText(int maxInputLength, OnPinPadInputListener pinPadInputListener, InputModeEnum mode) {
        if(pinPadInputListener == null || maxInputLength < 0 || mode == null) return -2;
        try {
            if (isInputting()) return -1;
            if(DeviceProperties.isNotG870()) return -1;
            // Opens the key driver, clears any pending keys and starts an empty buffer before the
            // first poll.
            initInputState();
            timer = new Timer();
            TimerTask tt = new TimerTask() {
                int[] keys = new int[2];
                byte key = 0;
                int result;

                @Override
                public void run() {
                    // A result of 0 means no key this tick; 1 means keys[0] holds a key code,
                    // converted to a byte by ProtocolUtils.keyToByte. Any other non-zero result
                    // ends the session.
                    result = Ddi.ddi_key_read(keys);
                    if (result != 0) {
                        if (result == 1) {
                            key = ProtocolUtils.keyToByte(keys[0]);
                            // Enter returns everything collected so far and stops polling through
                            // releaseKeyInput.
                            if (key == '\r') {
                                pinPadInputListener.onInputResult(0, pinBuffer.getData());
                                releaseKeyInput();
                            } else if (key == 24) {
                                pinPadInputListener.onInputResult(-7004, null);
                                releaseKeyInput();
                            }else{
                                // -2 empties the buffer. Every other key is stored as-is and then
                                // echoed, so the returned data keeps real digits even in PASSWORD
                                // mode.
                                if(key == -2) pinBuffer.length = 0;
                                else pinBuffer.append(key);
                                // In PASSWORD mode only the echo is masked: digit keys are
                                // reported to onSendKey as '*'.
                                if(mode == InputModeEnum.PASSWORD && (key >= '0' && key <= '9')) key = '*';
                                pinPadInputListener.onSendKey(key);
                            }
                        } else if (result == -5) {
                            pinPadInputListener.onInputResult(-7004, null);
                            releaseKeyInput();
                        } else if(result == -2){
                            pinPadInputListener.onInputResult(-7009, null);
                            releaseKeyInput();
                        }else {
                            pinPadInputListener.onInputResult(-7999, null);
                            releaseKeyInput();
                        }
                    }
                }
            };
            // Polling starts at once and repeats every 200 ms on the Timer thread, so listener
            // calls arrive on that thread.
            timer.schedule(tt, 0, 200);
            return 0;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a master key sent encrypted under another master key (tempKeyIndex) into
     * targetKeyIndex. Checks run in order: -2 for bad arguments, -7002 for indices at or above
     * ProtocolUtils.readTimeout, -7008 for a bad length, and -7001 when the temporary key is
     * missing. It returns 0 on success and -1 on driver failure or exception.
     */
    @Override
    public int writeMKey(int targetKeyIndex, byte[] keyValue, int valueLength, int tempKeyIndex) {
        try{
            if(keyValue == null || keyValue.length <= 0 || targetKeyIndex < 0 || tempKeyIndex < 0) return -2;
            if(targetKeyIndex >= ProtocolUtils.readTimeout || tempKeyIndex >= ProtocolUtils.readTimeout) return -7002;
            // The length must be a whole number of 8-byte blocks that fits in the array. Example:
            // 16 passes; 12 or 24 with a 16-byte array gives -7008.
            if(valueLength < 8 || (valueLength%8 > 0) || valueLength > keyValue.length) return -7008;
            HexUtils.logHex(keyValue);
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            // A key missing from the table is accepted if the newer driver confirms the slot
            // exists. It is then registered with its real index equal to its public index, so
            // later lookups find it.
            KeyEntry keyEntry = masterKeyDao.findByIndex(tempKeyIndex);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, tempKeyIndex);
                Ddi.ddi_innerkey_close();
                if(ret != 0) {
                    masterKeyDao.close();
                    return -7001;
                }
                keyEntry = new KeyEntry(tempKeyIndex, tempKeyIndex, 0);
                masterKeyDao.save(keyEntry);
            }
            if(!ddiReady) {
                // The older driver path has no SM4 support and returns -1 before touching the
                // driver.
                if(algorithmMode == AlgorithmModeEnum.SM4) return -1;
                byte[] resultArray = new byte[valueLength];
                // Length flag for ProtocolUtils.adjustKeyIndex: 0 for a single 8-byte key, 1 for
                // anything longer. It changes which real slot the key lands in.
                int lengthIndicator = valueLength == 8 ? 0 : 0x01;
                // A tmsKey entry selects the driver's alternate decrypt variant (first argument 1
                // instead of 0).
                boolean tmsKey = 1 == keyEntry.getTmsKey();
                int tpmkIndex = keyEntry.getRealIndex();
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_decrypt(tmsKey ? 1 : 0, keyEntry.getRealIndex(), valueLength, keyValue, resultArray);
                if(ret == 0) {
                    // The target is stored under an adjusted slot, and that adjusted index is
                    // saved as the entry's real index so later operations address the right slot.
                    int trueTargetIndex = ProtocolUtils.adjustKeyIndex(0, lengthIndicator, targetKeyIndex);
                    ret = Ddi.ddi_innerkey_ioctl_tkey_inject(0, trueTargetIndex);
                    if(ret == 0) {
                        keyEntry = new KeyEntry(targetKeyIndex, trueTargetIndex, 0);
                        masterKeyDao.save(keyEntry);
                    }
                }
                Ddi.ddi_innerkey_close();
                masterKeyDao.close();
                return ret == 0 ? 0 : -1;
            }
            // Newer driver: the algorithm-specific decrypt writes the key into targetKeyIndex
            // directly, using the mapped cipher mode and the pending iv.
            byte[] resultArray = new byte[16];
            int[] handle = new int[1];
            Ddi.ddi_innerkey_open();
            int ret;
            switch (algorithmMode) {
                case DES:
                    ret = Ddi.ddi_innerkey_des_decrypt(0, keyEntry.getRealIndex(), targetKeyIndex, mapCipherMode(cipherMode), iv, keyValue, valueLength, resultArray);
                    iv = null;
                    break;
                case SM4:
                    ret = Ddi.ddi_innerkey_nes_sm4_decrypt(0, keyEntry.getRealIndex(), targetKeyIndex, mapCipherMode(cipherMode), iv, keyValue, valueLength, resultArray, handle);
                    iv = null;
                    break;
                // DUKPT and other modes cannot load a master key here and report -1.
                default:
                    ret = -1;
                    break;
            }
            // On success the target is registered with its real index equal to its public index.
            if(ret == 0) {
                masterKeyDao.save(new KeyEntry(targetKeyIndex, targetKeyIndex, 0));
                masterKeyDao.close();
            }
            Ddi.ddi_innerkey_close();
            return ret == 0 ? 0 : -1;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a plaintext master key at keyIndex. It returns -2 for bad arguments, -7002 for
     * keyIndex at or above ProtocolUtils.readTimeout, -7008 for a length that is not a positive
     * multiple of 8 within the array, and otherwise 0 or -1.
     */
    @Override
    public int writeMKey(int keyIndex, byte[] keyValue, int valueLength) {
        HexUtils.toHexString(keyValue);
        if(keyValue == null || keyValue.length <= 0 || keyIndex < 0 || valueLength < 0) return -2;
        try{
            if(keyIndex >= ProtocolUtils.readTimeout) return -7002;
            if(valueLength > keyValue.length || valueLength < 8 || valueLength%8 > 0) return -7008;

            if(!ddiReady) {
                if(algorithmMode == AlgorithmModeEnum.SM4) return -1;
                // Older driver: the key is injected into a slot adjusted for its length. The table
                // records that adjusted slot as the real index for keyIndex.
                int lengthIndicator = valueLength == 8 ? 0 : 0x01;
                Ddi.ddi_innerkey_open();
                int trueKeyIndex = ProtocolUtils.adjustKeyIndex(0, lengthIndicator, keyIndex);
                int ret = Ddi.ddi_innerkey_inject(0, trueKeyIndex, keyValue);
                Ddi.ddi_innerkey_close();
                if(ret != 0) {
                    return -1;
                }
                MasterKeyDao masterKeyDao = new MasterKeyDao();
                masterKeyDao.save(new KeyEntry(keyIndex, trueKeyIndex, 0));
                masterKeyDao.close();
                return 0;
            }
            Ddi.ddi_innerkey_open();
            // Newer driver: the key type comes from mapKeyType. Example: DES with 16 bytes gives
            // type 1, and SM4 gives 3. The table then maps keyIndex to itself.
            int ret = Ddi.ddi_innerkey_update_mk(mapKeyType(algorithmMode, valueLength), keyIndex, keyValue, valueLength);
            Ddi.ddi_innerkey_close();
            if(ret == 0) {
                MasterKeyDao masterKeyDao = new MasterKeyDao();
                masterKeyDao.save(new KeyEntry(keyIndex, keyIndex, 0));
                masterKeyDao.close();
                return 0;
            }else {
                return -1;
            }

        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a master key from secret data through the pinpad device interface, with no argument
     * checks or table update. The device is opened to obtain a handle in dataValueArray[0], used
     * for one load, then closed. SM4 selects type 3 and everything else type 0. Negative driver
     * results become -1, and 0 or positive results are returned unchanged.
     */
    @Override
    public int writeMkeyBySecretData(int targetKeyIndex, AlgorithmModeEnum algorithm, int gakIndex, int entropyDerive, int encryptKeyIndex, byte[] dataValue, int dataLength) {
        int[] dataValueArray = new int[1];
        int ret = Ddi.ddi_pinpad_opendevice(0, dataValueArray);
        if(ret != 0) return -1;
        int type = 0; // des
        switch (algorithm) {
            case SM4:
                type = 3;
                break;
            default:
                break;
        }
        ret = Ddi.ddi_pinpad_loadmkdata(dataValueArray[0], gakIndex, (byte) type, targetKeyIndex, entropyDerive, encryptKeyIndex, dataLength, dataValue);
        // The device is closed whatever the load returned.
        Ddi.ddi_pinpad_closedevice(0, dataValueArray);
        return ret < 0 ? -1 : ret;
    }

    /**
     * Loads a work key encrypted under master key masterKeyIndex into one of that master key's
     * four work-key slots, and records the slot in its KeyEntry. It uses the same -2, -7008, -7002
     * and -7001 checks as writeMKey, then returns 0 or -1.
     */
    @Override
    public int writeWKey(int masterKeyIndex, WorkKeyTypeEnum workKeyType, byte[] encryptedData, int dataLength) {
        try{
            if(encryptedData == null || encryptedData.length <= 0 || masterKeyIndex < 0) return -2;
            if(dataLength < 8 || (dataLength%8 > 0) || dataLength > encryptedData.length) return -7008;
            if(masterKeyIndex >= ProtocolUtils.readTimeout) return -7002;
            HexUtils.logHex(encryptedData);
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(masterKeyIndex);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, masterKeyIndex);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    masterKeyDao.close();
                    return -7001;
                }
                keyEntry = new KeyEntry(masterKeyIndex, masterKeyIndex, 0);
                masterKeyDao.save(keyEntry);
            }
            int tmpkIndex = keyEntry.getRealIndex();

            // Older driver: SM4 is rejected. Otherwise the work key is decrypted with the master
            // key, then injected into a slot derived from masterKeyIndex * 4 after length
            // adjustment.
            if(!ddiReady) {
                if(algorithmMode == AlgorithmModeEnum.SM4) return -1;
                byte[] targetKeyArray = new byte[dataLength];
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_decrypt(keyEntry.getTmsKey() == 1? 1 : 0, keyEntry.getRealIndex(), dataLength, encryptedData, targetKeyArray);
                if(ret == 0) {
                    // The base slot is adjusted in area 1 for the key length (0 for 8 bytes, 1
                    // otherwise). The work-key type then adds an offset: MAC 0, PIN 1, TD 2, any
                    // other type 3.
                    int trueTargetIndex = ProtocolUtils.adjustKeyIndex(1, dataLength == 8? 0 : 1, masterKeyIndex*4);
                    if (workKeyType == WorkKeyTypeEnum.MACKEY) {
                        trueTargetIndex += 0;
                        keyEntry.setTakRealIndex(trueTargetIndex);
                    } else if (workKeyType == WorkKeyTypeEnum.PINKEY) {
                        trueTargetIndex += 1;
                        keyEntry.setTpkRealIndex(trueTargetIndex);
                    } else if (workKeyType == WorkKeyTypeEnum.TDKEY) {
                        trueTargetIndex += 2;
                        keyEntry.setTdkRealIndex(trueTargetIndex);
                    } else {
                        trueTargetIndex += 3;
                        keyEntry.setTekRealIndex(trueTargetIndex);
                    }
                    // tmsKey entries inject the decrypted bytes directly. Others use tkey_inject
                    // on the slot, and in both cases area 1 holds work keys.
                    ret = keyEntry.getTmsKey() == 1? Ddi.ddi_innerkey_inject(1, trueTargetIndex, targetKeyArray) : Ddi.ddi_innerkey_ioctl_tkey_inject(1, trueTargetIndex);
                    // The entry with its new slot index is saved only when injection succeeds.
                    if(ret == 0) {
                        masterKeyDao.save(keyEntry);
                    }
                }
                Ddi.ddi_innerkey_close();
                masterKeyDao.close();
                return ret == 0? 0 : -1;
            }
            Ddi.ddi_innerkey_open();
            // Newer driver: each master key owns four consecutive work-key slots. Example:
            // masterKeyIndex 3 gives MAC 12, PIN 13, TD 14 and any other type 15, so neighbouring
            // master keys never overlap.
            int target = masterKeyIndex * 4;
            if (workKeyType == WorkKeyTypeEnum.MACKEY) {
                target += 0;
                keyEntry.setTakRealIndex(target);
            } else if (workKeyType == WorkKeyTypeEnum.PINKEY) {
                target += 1;
                keyEntry.setTpkRealIndex(target);
            } else if (workKeyType == WorkKeyTypeEnum.TDKEY) {
                target += 2;
                keyEntry.setTdkRealIndex(target);
            } else {
                target += 3;
                keyEntry.setTekRealIndex(target);
            }

            byte[] checkValue = new byte[16];
            // The driver decrypts the data under the master key's real slot into the target slot,
            // using the key type mapped from algorithmMode and dataLength. It writes a check value
            // into a 16-byte buffer, which is not returned.
            int ret = Ddi.ddi_innerkey_update_wk(mapKeyType(algorithmMode, dataLength), keyEntry.getRealIndex(), target, mapCipherMode(cipherMode), iv, encryptedData, dataLength, checkValue, checkValue.length);
            iv = null;
            Ddi.ddi_innerkey_close();
            // The slot index set on keyEntry is saved only on success; on failure the change stays
            // in memory and is dropped.
            if (ret == 0) {
                masterKeyDao.save(keyEntry);
                masterKeyDao.close();
                return 0;
            }else {
                masterKeyDao.close();
                return -1;
            }

        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a work key encrypted under a KEK, using raw pinpad device commands. It uses the same
     * slot layout as writeWKey. kekIndex must differ from masterKeyIndex, and masterKeyIndex must
     * be below ProtocolUtils.readTimeout. The newer driver is required. Returns -7010 when the
     * device cannot be opened, -7011 when the first command fails, and otherwise 0 or -1.
     */
    @Override
    public int writeWKeyByKek(int kekIndex, byte[] encryptedData, int dataLength, int masterKeyIndex, WorkKeyTypeEnum workKeyType, DecryptKeyAlgorithmEnum decryptKeyType) {
        try{
            if(encryptedData == null || encryptedData.length <= 0 || masterKeyIndex < 0 || kekIndex < 0) return -2;
            if(dataLength < 8 || (dataLength%8 > 0) || dataLength > encryptedData.length) return -7008;
            if(masterKeyIndex >= ProtocolUtils.readTimeout || kekIndex == masterKeyIndex) return -7002;

            HexUtils.toHexString(encryptedData);

            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(masterKeyIndex);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, masterKeyIndex);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    masterKeyDao.close();
                    return -7001;
                }
                keyEntry = new KeyEntry(masterKeyIndex, masterKeyIndex, 0);
                masterKeyDao.save(keyEntry);
            }
            int tmpkIndex = keyEntry.getRealIndex();

            // The older driver has no KEK path. A master key found by probing may already have
            // been registered before this return.
            if(!ddiReady) return -1;
            // The same four-slots-per-master layout as writeWKey, so work keys loaded either way
            // land in the same place.
            int target = masterKeyIndex * 4;
            if (workKeyType == WorkKeyTypeEnum.MACKEY) {
                target += 0;
                keyEntry.setTakRealIndex(target);
            } else if (workKeyType == WorkKeyTypeEnum.PINKEY) {
                target += 1;
                keyEntry.setTpkRealIndex(target);
            } else if (workKeyType == WorkKeyTypeEnum.TDKEY) {
                target += 2;
                keyEntry.setTdkRealIndex(target);
            } else {
                target += 3;
                keyEntry.setTekRealIndex(target);
            }

            int[] dataValueArray = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, dataValueArray);
            if(ret != 0) return -7010;
            // First command, sub-command 0x01, sends 4 bytes: a tag byte, a two-byte big-endian
            // length of 1, and a one-byte value of 0. decryptKeyType does not change the bytes
            // sent.
            byte[] tmp = new byte[100];
            tmp[0] = 0x01;
            tmp[1] = 0x00;
            tmp[2] = 0x01; // length
            decryptKeyType.ordinal();
            tmp[3] = 0x00;
            ret = Ddi.ddi_pinpad_deal_cmd(dataValueArray[0], (byte) 0x03, 0x01, 4, tmp, (new int[]{}), (new byte[]{}));
            if(ret != 0) return -7011;
            // The device is closed and opened again between the two commands, so the second
            // command uses a fresh handle.
            Ddi.ddi_pinpad_closedevice(0, dataValueArray);
            dataValueArray = new int[10];
            ret = Ddi.ddi_pinpad_opendevice(0, dataValueArray);
            if(ret != 0) return -7010;
            // Second command body: tag 0x04 with one byte kekIndex, tag 0x06 with one byte target
            // slot, then tag 0x07 with a two-byte big-endian length and the encrypted key.
            // Example: dataLength 16 gives tmp[9]=0, tmp[10]=16, and 27 bytes are sent.
            tmp = new byte[512];
            tmp[0] = 0x04;
            tmp[1] = 0x00;
            tmp[2] = 0x01;
            tmp[3] = (byte) kekIndex;
            tmp[4] = 0x06;
            tmp[5] = 0x00;
            tmp[6] = 0x01;
            tmp[7] = (byte) target;
            tmp[8] = 0x07;
            short len = (short) dataLength;
            tmp[9] = (byte) (len / 256);
            tmp[10] = (byte) (len & 0xff);

            System.arraycopy(encryptedData, 0, tmp, 11, dataLength);

            HexUtils.toHexString(tmp);
            // The length passed counts the 11 header bytes plus the key data; sub-command 0x04
            // carries the work key.
            ret = Ddi.ddi_pinpad_deal_cmd(dataValueArray[0], (byte) 0x03, 0x04, dataLength + 11, tmp, (new int[]{}), (new byte[]{}));
            Ddi.ddi_pinpad_closedevice(0, dataValueArray);
            // The table is updated with the new slot only when the device reports success.
            if (ret == 0) {
                masterKeyDao.save(keyEntry);
                masterKeyDao.close();
                return 0;
            }else {
                masterKeyDao.close();
                return -1;
            }

        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a KEK encrypted under master key decryptKeyIndex, through the same two-command device
     * sequence as writeWKeyByKek. Both indices must be below ProtocolUtils.readTimeout and must
     * differ. Failure codes match writeWKeyByKek. The KEK itself is not recorded in the table.
     */
    @Override
    public int writeKek(int kekIndex, byte[] kekValue, int valueLength, int decryptKeyIndex, DecryptKeyAlgorithmEnum decryptKeyType) {
        try{
            if(kekValue == null || kekValue.length <= 0 || kekIndex < 0 || decryptKeyIndex < 0) return -2;
            int maxIndex = ProtocolUtils.readTimeout;
            if(kekIndex >= maxIndex || decryptKeyIndex >= maxIndex || kekIndex == decryptKeyIndex) return -7002;
            if(valueLength < 8 || (valueLength%8 > 0) || valueLength > kekValue.length) return -7008;

            HexUtils.toHexString(kekValue);

            MasterKeyDao masterKeyDao = new MasterKeyDao();
            // Only the decrypting master key must exist, either in the table or confirmed by the
            // newer driver.
            if(masterKeyDao.findByIndex(decryptKeyIndex) == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, decryptKeyIndex);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    masterKeyDao.close();
                    return -7001;
                }
                masterKeyDao.save(new KeyEntry(decryptKeyIndex, decryptKeyIndex, 0));
            }

            if(!ddiReady) return -1;

            int[] dataValueArray = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, dataValueArray);
            if(ret != 0) return -7010;
            byte[] tmp = new byte[100];
            tmp[0] = 0x01;
            tmp[1] = 0x00;
            tmp[2] = 0x01; // length
            decryptKeyType.ordinal();
            tmp[3] = 0x00;
            ret = Ddi.ddi_pinpad_deal_cmd(dataValueArray[0], (byte) 0x03, 0x01, 4, tmp, (new int[]{}), (new byte[]{}));
            if(ret != 0) return -7011;
            Ddi.ddi_pinpad_closedevice(0, dataValueArray);
            dataValueArray = new int[10];
            ret = Ddi.ddi_pinpad_opendevice(0, dataValueArray);
            if(ret != 0) return -7010;
            // Body layout: tag 0x02 with decryptKeyIndex, tag 0x04 with kekIndex, then tag 0x05
            // with a two-byte big-endian length and the key. Example: valueLength 24 gives
            // tmp[9]=0, tmp[10]=24, and 35 bytes are sent.
            tmp = new byte[512];
            tmp[0] = 0x02;
            tmp[1] = 0x00;
            tmp[2] = 0x01;
            tmp[3] = (byte) decryptKeyIndex;
            tmp[4] = 0x04;
            tmp[5] = 0x00;
            tmp[6] = 0x01;
            tmp[7] = (byte) kekIndex;
            tmp[8] = 0x05;
            short len = (short) valueLength;
            tmp[9] = (byte) (len / 256);
            tmp[10] = (byte) (len & 0xff);

            System.arraycopy(kekValue, 0, tmp, 11, valueLength);

            HexUtils.toHexString(tmp);
            // Sub-command 0x03 carries a KEK, where the work-key load uses 0x04.
            ret = Ddi.ddi_pinpad_deal_cmd(dataValueArray[0], (byte) 0x03, 0x03, valueLength + 11, tmp, (new int[]{}), (new byte[]{}));
            Ddi.ddi_pinpad_closedevice(0, dataValueArray);
            return ret == 0 ? 0 : -1;

        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fills the whole array with random bytes from the security module. Returns -2 for null or
     * empty, 0 on success and -1 otherwise.
     */
    @Override
    public int getRandomNum(byte[] random) {
        if(random == null || random.length == 0) return -2;
        int ret = -1;
        try {
            int code = Ddi.ddi_security_rand(random.length, random);
            return code == 0 ? 0 : ret;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * Stores the mode for the PinControl and polling branches, and pushes it to the driver at
     * once: 0 for CLEAR, 1 for any other mode. A driver call failure is only logged.
     */
    @Override
    public void setPinKeyboardClearMode(PinKeyboardClearModeEnum pinKeyboardClearModeEnum) {
        if(pinKeyboardClearModeEnum == null) return;
        clearMode = pinKeyboardClearModeEnum;
        try {
            Ddi.ddi_pin_set_clear_mode(PinKeyboardClearModeEnum.CLEAR.equals(pinKeyboardClearModeEnum) ? 0 : 1);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * Stored only; the driver receives it when a PIN session is configured or in setPinpadLayout.
     */
    @Override
    public void setPinKeyboardMode(PinKeyboardModeEnum pinKeyboardModeEnum) {
        if(pinKeyboardModeEnum == null) return;
        keyboardMode = pinKeyboardModeEnum;
    }

    @Override
    public void setPinKeyboardPinMaskMode(PinKeyboardPinMaskModeEnum mode) {
        if(mode == null) return;
        pinMaskMode = mode;
    }

    /**
     * Stored only; configurePinInput uses its ordinal as the PinControl pin mode when the bundled
     * properties give none.
     */
    @Override
    public void setPinKeyboardViewMode(PinKeyboardViewModeEnum mode) {
        if(mode == null) return;
        viewMode = mode;
    }

    /**
     * Cancels an injection started by loadKeyByCom, and does nothing when none is held.
     */
    @Override
    public void cancelLoadKey() {
        if(keyLoader != null) {
            keyLoader.cancel();
            keyLoader = null;
        }
    }

    /**
     * Enters driver pin mode with a custom on-screen key layout and returns the 10-byte key
     * arrangement reported by ddi_pin_getPinRandom, or null on failure. Success sets layoutReady,
     * so the next PIN session polls the driver instead of showing the PinControl pad.
     */
    @Override
    public byte[] setPinpadLayout(PinpadLayoutEntity layoutEntity) {
        if(layoutEntity == null) return null;
        try{
            // Rectangles are sent as left, top, right, bottom in a four-per-row order: 1, 2, 3,
            // cancel; 4, 5, 6, clear; 7, 8, 9, empty; 10, empty, confirm. Empty positions are
            // filled with -1 values, for 60 integers in total.
            int ret = Ddi.ddi_enter_pinMode(2, new int[]{
                    layoutEntity.getKey1().left,
                    layoutEntity.getKey1().top,
                    layoutEntity.getKey1().right,
                    layoutEntity.getKey1().bottom,

                    layoutEntity.getKey2().left,
                    layoutEntity.getKey2().top,
                    layoutEntity.getKey2().right,
                    layoutEntity.getKey2().bottom,

                    layoutEntity.getKey3().left,
                    layoutEntity.getKey3().top,
                    layoutEntity.getKey3().right,
                    layoutEntity.getKey3().bottom,

                    layoutEntity.getKeyCancel().left,
                    layoutEntity.getKeyCancel().top,
                    layoutEntity.getKeyCancel().right,
                    layoutEntity.getKeyCancel().bottom,

                    layoutEntity.getKey4().left,
                    layoutEntity.getKey4().top,
                    layoutEntity.getKey4().right,
                    layoutEntity.getKey4().bottom,

                    layoutEntity.getKey5().left,
                    layoutEntity.getKey5().top,
                    layoutEntity.getKey5().right,
                    layoutEntity.getKey5().bottom,

                    layoutEntity.getKey6().left,
                    layoutEntity.getKey6().top,
                    layoutEntity.getKey6().right,
                    layoutEntity.getKey6().bottom,

                    layoutEntity.getKeyClear().left,
                    layoutEntity.getKeyClear().top,
                    layoutEntity.getKeyClear().right,
                    layoutEntity.getKeyClear().bottom,

                    layoutEntity.getKey7().left,
                    layoutEntity.getKey7().top,
                    layoutEntity.getKey7().right,
                    layoutEntity.getKey7().bottom,

                    layoutEntity.getKey8().left,
                    layoutEntity.getKey8().top,
                    layoutEntity.getKey8().right,
                    layoutEntity.getKey8().bottom,

                    layoutEntity.getKey9().left,
                    layoutEntity.getKey9().top,
                    layoutEntity.getKey9().right,
                    layoutEntity.getKey9().bottom,

                    -1,
                    -1,
                    -1,
                    -1,

                    layoutEntity.getKey10().left,
                    layoutEntity.getKey10().top,
                    layoutEntity.getKey10().right,
                    layoutEntity.getKey10().bottom,

                    -1,
                    -1,
                    -1,
                    -1,

                    layoutEntity.getKeyConfirm().left,
                    layoutEntity.getKeyConfirm().top,
                    layoutEntity.getKeyConfirm().right,
                    layoutEntity.getKeyConfirm().bottom
            });
            if(ret != 0) return null;

            // The random-or-fixed choice is applied before reading the layout back. A missing
            // native method is ignored so the layout still works.
            try {
                if (keyboardMode != null) {
                    switch (keyboardMode) {
                        case FIXED:
                            Ddi.ddi_pin_set_random_mode(1);
                            break;
                        default:
                            Ddi.ddi_pin_set_random_mode(0);
                            break;
                    }
                }
            }catch (NoSuchMethodError | UnsatisfiedLinkError e){}

            // layoutReady is set only after both the layout and the read-back succeed.
            byte[] layoutRef = new byte[10];
            ret = Ddi.ddi_pin_getPinRandom(layoutRef);
            if(ret != 0) return null;
            layoutReady = true;
            return layoutRef;

        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A PIN session counts as running only while both its callback and its timer are set. Text
     * input from inputText is not counted.
     */
    @Override
    public boolean isInputting() {
        try{
            return inputCallback != null && timer != null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setAlgorithmMode(AlgorithmModeEnum algorithmModeEnum) {
        if(algorithmModeEnum == null) return;
        algorithmMode = algorithmModeEnum;
    }

    @Override
    public void setCipherMode(CipherModeEnum cipherModeEnum) {
        if(cipherModeEnum == null) return;
        cipherMode = cipherModeEnum;
    }

    /**
     * A null iv is ignored, so the stored value is kept. The array is held by reference until the
     * next CBC call uses it.
     */
    @Override
    public void setCipherInitializationVector(byte[] iv) {
        if(iv == null) return;
        this.iv = iv;
    }

    /**
     * Encrypts with the master key itself, in DES or SM4 by algorithmMode; DUKPT and other modes
     * return null.
     */
    @Override
    public byte[] encryptByMKey(int masterKeyIndex, byte[] data, int dataLength) {
        switch (algorithmMode) {
            case DES:
                return encryptDesWithMKey(masterKeyIndex, data, dataLength);
            case SM4:
                return encryptSm4WithMKey(masterKeyIndex, data, dataLength);
            default:
                return null;
        }
    }

    /**
     * Encrypts part of track data with the TD work key and returns the whole track with that part
     * replaced, or null on failure. Both DES and SM4 leave the final byte of the track in the
     * clear.
     */
    @Override
    public byte[] encryptTrackData(int targetKeyIndex, byte[] trackData, int trackDataLength) {
        try{
            if(targetKeyIndex < 0 || trackData == null || trackData.length == 0) return null;
            if(trackData.length < trackDataLength || trackDataLength <= 0) return null;
            byte[] trackEncryptedData = null, encryptTrackData = null;
            int start = 0;
            boolean greaterThan8B = false;
            switch (algorithmMode) {
                case DES:
                    // DES needs at least 9 bytes: the 8 bytes just before the last byte are
                    // encrypted.
                    if(trackData.length < 9 || trackDataLength < 9 || trackData.length < trackDataLength) {
                        return null;
                    }
                    trackEncryptedData = Arrays.copyOfRange(trackData, 0, trackDataLength);
                    // Example: 20 bytes gives start 11, so bytes 11..18 are encrypted and byte 19
                    // stays as it was.
                    start = trackEncryptedData.length -9;
                    encryptTrackData = Arrays.copyOfRange(trackEncryptedData, start, start + 8);
                    break;
                case SM4:
                    // SM4 uses a 16-byte block. Tracks under 17 bytes are padded with 0xff after
                    // all but their last byte.
                    trackEncryptedData = Arrays.copyOfRange(trackData, 0, trackDataLength);
                    if(trackEncryptedData.length < 17) {
                        greaterThan8B = true;
                        encryptTrackData = new byte[16];
                        Arrays.fill(encryptTrackData, (byte) 0xff);
                        System.arraycopy(trackEncryptedData, 0, encryptTrackData, 0, trackEncryptedData.length-1);
                    }else{
                        // Long tracks encrypt the 16 bytes before the last byte. Example: 30 bytes
                        // gives start 13, covering bytes 13..28.
                        start = trackEncryptedData.length -17;
                        encryptTrackData = Arrays.copyOfRange(trackEncryptedData, start, start + 16);
                    }
                    break;
                default:
                    return null;
            }
            // calcByWKey picks DES or SM4 again from algorithmMode and uses cipherMode, so CBC
            // here consumes the pending iv.
            byte[] encryptedData = calcByWKey(targetKeyIndex, WorkKeyTypeEnum.TDKEY, encryptTrackData, encryptTrackData.length, CalcModeEnum.ENCRYPT);
            if(encryptedData == null) return null;
            // Short SM4 tracks come back as 17 bytes. Example: a 10-byte track returns 16
            // encrypted bytes followed by its original byte 9.
            if(greaterThan8B) {
                byte[] res = new byte[17];
                System.arraycopy(encryptedData, 0, res, 0, encryptedData.length);
                res[16] = trackEncryptedData[trackEncryptedData.length-1];
                return res;
            }
            // Otherwise the encrypted bytes are written back in place over the plain ones.
            System.arraycopy(encryptedData, 0, trackEncryptedData, start, encryptedData.length);
            return trackEncryptedData;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts account data with a DUKPT key through the driver and returns the padded ciphertext,
     * or null. pinPadIndex 0..19 selects area and key, and the newer driver is required.
     */
    @Override
    public byte[] accountEncrypt(int pinPadIndex, DukptKeyModeEnum accountMode, byte[] data, int length, DesAlgorithmModeEnum desAlgorithmMode, byte[] iv) {
        if(pinPadIndex < 0 || pinPadIndex > 19 || data == null || data.length == 0 || data.length < length || accountMode == null || desAlgorithmMode == null) return null;
        try{
            if(!ddiReady) return null;

            // Option bits: 16 for any key mode other than REQUEST, plus 1 for any algorithm mode
            // other than ECB. Example: RESPONSE with CBC gives 17.
            int ksnAndIv = accountMode.equals(DukptKeyModeEnum.REQUEST)? 0 : 16;
            ksnAndIv = ksnAndIv | (desAlgorithmMode.equals(DesAlgorithmModeEnum.ECB)? 0 : 1);

            int area;
            int keyIndex;
            if(pinPadIndex < 10) {
                area = 0;
                keyIndex = pinPadIndex;
            }else{
                area = 1;
                keyIndex = pinPadIndex-10;
            }
            // Input is zero-padded to a multiple of 8 for the driver, and the whole padded
            // output is returned. Example: 13 bytes are sent as 16 and 16 come back.
            byte[] encryptedDataDes8 = new byte[8 * ((length + 7) / 8)];
            int lengthTemp2 = 8 * ((length + 7) / 8);
            byte[] dataTemp2 = new byte[lengthTemp2];
            System.arraycopy(data, 0, dataTemp2, 0, length);
            Ddi.ddi_dukpt_open();
            // The iv parameter shadows the field, so the shared iv is neither used nor cleared
            // here.
            int ret = Ddi.ddi_innerkey_account_encrypt(ksnAndIv, area, keyIndex, dataTemp2, lengthTemp2, iv, encryptedDataDes8);
            Ddi.ddi_dukpt_close();
            return ret == 0? encryptedDataDes8 : null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts the algorithm and key length to the driver key type: DES gives 0 for 8 bytes, 1 for
     * 16 bytes and 2 for any other length; SM4 gives 3; any other algorithm gives 0.
     */
    private byte mapKeyType(AlgorithmModeEnum algorithm, int keyLength) {
        int mappedType = 0;
        switch (algorithm) {
            case DES:
                if (keyLength == 8) {
                    mappedType = 0; // des
                } else if (keyLength == 16) {
                    mappedType = 1; // 2key triple des
                } else {
                    mappedType = 2; // 3key triple des
                }
                break;
            case SM4:
                mappedType = 3; // sm4
                break;
            default:
                break;
        }
        return (byte) mappedType;
    }

    /**
     * Only CBC maps to 1; ECB and any other mode map to 0.
     */
    private byte mapCipherMode(CipherModeEnum cipherMode) {
        int mappedMode = 0;
        switch (cipherMode) {
            case ECB:
                mappedMode = 0; // ecb
                break;
            case CBC:
                mappedMode = 1; // cbc
                break;
            default:
                mappedMode = 0;
                break;
        }
        return (byte) mappedMode;
    }

    /**
     * Ends the running PIN session and reports -7004 to its callback. The callback is copied first
     * because endInput nulls inputCallback. The online PIN callback reacts to -7004 by cancelling
     * driver input and telling the listener. Returns true when nothing was running, and false only
     * on exception.
     */
    @Override
    public boolean cancelInput() {
        try{
            PinInputCallback callback = inputCallback;
            endInput();
            if(callback != null) {
                callback.onResult(-7004);
                inputCallback = null;
            }
            return true;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Loads a master key encrypted under key tempKeyIndex, which must be 0..9, into
     * targetKeyIndex, which must be below ProtocolUtils.readTimeout, in one driver call. The
     * temporary key is not looked up in the table. On success the target is registered with its
     * real index equal to its public index.
     */
    @Override
    public int writeMkeyByTek(int targetKeyIndex, byte[] keyValue, int valueLength, int tempKeyIndex) {
        try{
            if(keyValue == null || keyValue.length <= 0 || targetKeyIndex < 0 || tempKeyIndex < 0) return -2;
            if(targetKeyIndex >= ProtocolUtils.readTimeout || tempKeyIndex > 9) return -7002;
            if(valueLength < 8 || (valueLength%8 > 0) || valueLength > keyValue.length) return -7008;

            Ddi.ddi_innerkey_open();
            byte[] buf = new byte[valueLength];
            // Key type comes from mapKeyType, and the mode byte from mapCipherMode with the
            // pending iv, which is cleared right after.
            int ret = Ddi.ddi_innerkey_update_mk_cipher(
                    mapKeyType(algorithmMode, valueLength),
                    (byte) tempKeyIndex,
                    (byte) targetKeyIndex,
                    mapCipherMode(cipherMode),
                    iv, keyValue, valueLength, (byte)0, buf);
            iv = null;
            Ddi.ddi_innerkey_close();
            if(ret == 0) {
                MasterKeyDao masterKeyDao = new MasterKeyDao();
                masterKeyDao.save(new KeyEntry(targetKeyIndex, targetKeyIndex, 0));
                masterKeyDao.close();
                return 0;
            }
            return -1;

        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Removes the table row first, then the driver slot under the newer driver. With the newer
     * driver the driver result decides the answer. With the older driver the answer is whether a
     * row was deleted.
     */
    @Override
    public boolean deleteMKey(int masterKeyIndex) {
        if(masterKeyIndex < 0) return false;
        int deleted;
        try{
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            deleted = masterKeyDao.deleteByIndex(masterKeyIndex);
            masterKeyDao.close();
            if(ddiReady) {
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_delete_key(0, masterKeyIndex);
                Ddi.ddi_innerkey_close();
                return ret == 0;
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }
        return deleted > 0;
    }

    /**
     * Starts a key injection through KeyInjector for masterKeyIndex; masterKeyFlag is only
     * range-checked. Injector results are remapped: 0 stays 0, -2 becomes -3, -3 becomes -7004,
     * and anything else becomes -1. keyLoader is kept so cancelLoadKey can stop it.
     */
    @Override
    public int loadKeyByCom(int masterKeyFlag, int masterKeyIndex) {
        if(masterKeyFlag < 0 || masterKeyIndex < 0) return -2;
        try{
            keyLoader = new KeyInjector();
            int ret = keyLoader.injectKey(0, masterKeyIndex);
            if(ret == 0) return 0;
            if(ret == -2) return -3;
            if(ret == -3) return -7004;
            return -1;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears every known key. The older driver only empties the table. The newer driver deletes,
     * for each entry, its public index, its real index and its four work-key slots in area 1,
     * ignoring each delete result, then empties the table. Returns true unless an exception
     * occurs.
     */
    @Override
    public boolean format() {
        // clean database
        try{
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            if(!ddiReady) {
                masterKeyDao.deleteAll();
                masterKeyDao.close();
                return true;
            }
            List<KeyEntry> keyEntries = masterKeyDao.getAll();
            if(keyEntries != null) {
                Ddi.ddi_innerkey_open();
                for(KeyEntry key : keyEntries) {
                    int index = key.getIndex();
                    int realIndex = key.getRealIndex();
                    Ddi.ddi_innerkey_delete_key(0, index);
                    Ddi.ddi_innerkey_delete_key(0, realIndex);
                    Ddi.ddi_innerkey_delete_key(1, key.getTakRealIndex());
                    Ddi.ddi_innerkey_delete_key(1, key.getTdkRealIndex());
                    Ddi.ddi_innerkey_delete_key(1, key.getTekRealIndex());
                    Ddi.ddi_innerkey_delete_key(1, key.getTpkRealIndex());
                }
                Ddi.ddi_innerkey_close();
            }
            masterKeyDao.deleteAll();
            masterKeyDao.close();
            return true;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encrypts or decrypts with an authentication key (auIndex at most 9) and returns output the
     * size of the zero-padded input. ENCRYPT selects option 1 and any other mode 0; DES selects
     * type 0 and SM4 type 3. DUKPT returns null.
     */
    @Override
    public byte[] calcByAuk(int auIndex, byte[] inputData, int dataLength, DesKeyModeEnum desKeyMode, CalcModeEnum calcMode) {
        if(auIndex > 9 || inputData == null || inputData.length < dataLength || dataLength <= 0 || desKeyMode == null || calcMode == null) return null;
        // pad to a multiple of 8 with zeros
        int kskLen = 8 * ((dataLength + 7) / 8);
        byte[] inputDataPadded = new byte[kskLen];
        System.arraycopy(inputData, 0, inputDataPadded, 0, dataLength);

        int option;
        switch (calcMode) {
            case ENCRYPT:
                option = 1;
                break;
            default:
                option = 0;
                break;
        }

        int type;
        switch (algorithmMode) {
            case DES:
                type = 0;
                break;
            case SM4:
                type = 3;
                break;
            default:
                return null;
        }
        // Key half selector: KEY_FIRST 0, KEY_LAST 1, and any other mode 2.
        int half;
        switch (desKeyMode) {
            case KEY_FIRST:
                half = 0;
                break;
            case KEY_LAST:
                half = 1;
                break;
            default:
                half = 2;
                break;
        }

        int ret = -1;
        byte[] outputData = new byte[kskLen];
        Ddi.ddi_innerkey_open();
        switch (cipherMode) {
            default:
                // Any mode except CBC runs in 512-byte chunks with no iv. Example: 1100 bytes pad
                // to 1104 and go as 512, 512 and 80. The first failure stops the loop and the
                // method returns null.
                for (int i = 0; i < ((kskLen + 511) / 512); i++) {
                    int curLen = i * 512;
                    int curSize = 512;
                    if (curLen + curSize > kskLen) {
                        curSize = kskLen - curLen;
                    }
                    byte[] srcTempData = Arrays.copyOfRange(inputDataPadded, curLen, curLen + curSize);
                    byte[] destTempData = new byte[curSize];
                    ret = Ddi.ddi_auk_data_process((byte) option, (byte) type, (byte) auIndex, half, (byte) 0, null, srcTempData, curSize, destTempData);
                    if(ret != 0) break;
                    System.arraycopy(destTempData, 0, outputData, curLen, curSize);
                }
                break;
            case CBC:
                // CBC sends the whole padded buffer in one call, since chaining must span all
                // blocks, and then clears iv.
                ret = Ddi.ddi_auk_data_process((byte) option, (byte) type, (byte) auIndex, half, mapCipherMode(cipherMode), iv, inputDataPadded, kskLen, outputData);
                iv = null;
                break;
        }
        Ddi.ddi_innerkey_close();
        return ret == 0? outputData : null;
    }

    /**
     * Encrypts or decrypts with a DES work key of master key index. KEY_ALL uses the full key
     * through calcDesByWorkKey. KEY_FIRST or KEY_LAST use one half of the key in driver chunks,
     * ignoring cipherMode and iv. Output is the input zero-padded to a multiple of 8, or null.
     */
    @Override
    public byte[] desByWKey(int index, WorkKeyTypeEnum wkType, byte[] inputData, int datalen, DesKeyModeEnum desKeyMode, CalcModeEnum calcMode) {
        if(desKeyMode == DesKeyModeEnum.KEY_ALL){
            return calcDesByWorkKey(index, wkType, inputData, datalen, calcMode);
        }
        if(inputData == null || inputData.length == 0 || index < 0 || desKeyMode == null || calcMode == null) return null;
        if(datalen > inputData.length) return null;

        // 8 multi
        int len = 8 * ((datalen + 7) / 8);
        byte[] destArray = new byte[len];
        System.arraycopy(inputData, 0, destArray, 0, datalen);

        MasterKeyDao masterKeyDao = new MasterKeyDao();
        KeyEntry keyEntry = masterKeyDao.findByIndex(index);
        masterKeyDao.close();
        if(keyEntry == null) {
            return null;
        }
        byte[] result = new byte[len];
        // The slot comes from the KeyEntry: MAC, TD and PIN use their recorded slots, and any
        // other type uses the TEK slot.
        int tempIndex = 0;
        if (wkType == WorkKeyTypeEnum.MACKEY) {
            tempIndex = keyEntry.getTakRealIndex();
        } else if (wkType == WorkKeyTypeEnum.TDKEY) {
            tempIndex = keyEntry.getTdkRealIndex();
        } else if (wkType == WorkKeyTypeEnum.PINKEY) {
            tempIndex = keyEntry.getTpkRealIndex();
        } else {
            tempIndex = keyEntry.getTekRealIndex();
        }
        int ret = -1;
        Ddi.ddi_innerkey_open();
        // The data goes to the driver 512 bytes at a time. A failed chunk stops the loop, and the
        // method returns null.
        for (int i = 0; i < ((len + 511) / 512); i++) {
            int curLen = i * 512;
            int curSize = 512;
            if (curLen + curSize > len) {
                curSize = len - curLen;
            }
            byte[] srcTempData = Arrays.copyOfRange(destArray, curLen, curLen + curSize);
            // single half of the work key, selected by desKeyMode
            StrHkey hkey = new StrHkey();
            hkey.setIndata(srcTempData);
            hkey.setLen(curSize);
            // Any mode other than KEY_FIRST selects the second half here; KEY_ALL never reaches
            // this point.
            hkey.setHalf(desKeyMode == DesKeyModeEnum.KEY_FIRST ? 0 : 1);
            // Area 1 is where writeWKey places work keys.
            hkey.setArea(1);
            hkey.setIndex(tempIndex);
            if (calcMode == CalcModeEnum.ENCRYPT) {
                ret = Ddi.ddi_innerkey_ioctl_hkey_encrypt(hkey);
            } else {
                ret = Ddi.ddi_innerkey_ioctl_hkey_decrypt(hkey);
            }
            if (ret != 0) break;
            System.arraycopy(hkey.getOutdata(), 0, result, curLen, curSize);
        }
        Ddi.ddi_innerkey_close();
        return ret == 0? result : null;
    }

    /**
     * Returns a 4-byte check value for a work key, or null when the index is negative, at or above
     * ProtocolUtils.readTimeout, or the encryption fails. The zero block goes through calcByWKey,
     * so algorithmMode and cipherMode apply.
     */
    @Override
    public byte[] calcWKeyKCV(int index, WorkKeyTypeEnum workKeyTypeEnum) {
        if(index < 0 || workKeyTypeEnum == null) return null;
        try {
            if(index >= ProtocolUtils.readTimeout) return null;
            // check value: first 4 bytes of an encrypted zero block
            byte[] encrypted = calcByWKey(index, workKeyTypeEnum, new byte[16], 16, CalcModeEnum.ENCRYPT);
            if(encrypted == null) return null;
            return Arrays.copyOfRange(encrypted, 0, 4);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the key family from algorithmMode: DES and SM4 use the full work key, and DUKPT uses
     * a REQUEST-direction DUKPT key.
     */
    @Override
    public byte[] calcMac(int index, MacAlgorithmModeEnum macMode, byte[] messageData) {
        switch (algorithmMode) {
            case DES:
            case SM4:
                return calcMac(index, macMode, DesKeyModeEnum.KEY_ALL, messageData);
            case DUKPT:
                return calcMac(index, macMode, DukptKeyModeEnum.REQUEST, messageData);
            default:
                return null;
        }
    }

    /**
     * Dispatches on MAC mode, then algorithm. ECB uses the hex-expanded hash, CBC the chained MAC,
     * X919 the retail MAC (DES only) and MAC9606 one encryption of the XOR of all blocks. DUKPT is
     * sent to the driver DUKPT MAC for ECB, CBC and X919. Unsupported pairs return null.
     */
    @Override
    public byte[] calcMac(int index, MacAlgorithmModeEnum macMode, DesKeyModeEnum desKeyMode, byte[] messageData) {
        try {
            if (messageData == null || messageData.length == 0 || index < 0 || desKeyMode == null || macMode == null) {
                return null;
            }
            switch (macMode) {
                case ECB:
                    switch (algorithmMode) {
                        case DES:
                            return calcDesPinHash(index, messageData, desKeyMode);
                        case SM4:
                            // SM4 under the older driver returns null before any key lookup.
                            if(!ddiReady) return null;
                            return calcSm4PinHash(index, messageData);
                        case DUKPT:
                            return calcMac(index, macMode, DukptKeyModeEnum.REQUEST, messageData);
                        default:
                            return null;
                    }
                case CBC:
                    switch (algorithmMode) {
                        case DES:
                            return calcDesCbcMac(index, messageData, desKeyMode);
                        case SM4:
                            if(!ddiReady) return null;
                            return calcSm4CbcMac(index, messageData);
                        case DUKPT:
                            return calcMac(index, macMode, DukptKeyModeEnum.REQUEST, messageData);
                        default:
                            return null;
                    }
                case X919:
                    switch (algorithmMode) {
                        case DES:
                            return calcX919Mac(index, messageData);
                        case DUKPT:
                            return calcMac(index, macMode, DukptKeyModeEnum.REQUEST, messageData);
                        default:
                            return null;
                    }
                case MAC9606:
                    switch (algorithmMode) {
                        case DES:
                            return calcDesMac9606(index, messageData, desKeyMode);
                        case SM4:
                            // No ddiReady check here, but calcSm4ByWorkKey returns null under the
                            // older driver, so the result is null there as well.
                            return calcSm4Mac9606(index, messageData);
                        default:
                            return null;
                    }
                default:
                    break;
            }
            return null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Work-key encrypt or decrypt by algorithmMode; DUKPT and other modes return null.
     */
    @Override
    public byte[] calcByWKey(int tmkIndex, WorkKeyTypeEnum workKeyType, byte[] sourceData, int dataLen, CalcModeEnum calcMode) {
        switch (algorithmMode) {
            case DES:
                return calcDesByWorkKey(tmkIndex, workKeyType, sourceData, dataLen, calcMode);
            case SM4:
                return calcSm4ByWorkKey(tmkIndex, workKeyType, sourceData, dataLen, calcMode);
            default:
                return null;
        }
    }

    /**
     * ECB without iv; see the six-argument form.
     */
    @Override
    public byte[] dukptEncrypt(int deviceId, DukptKeyModeEnum dukptKeyMode, byte[] commData, int commDataLen) {
        return dukptEncrypt(deviceId, dukptKeyMode, commData, commDataLen, DesAlgorithmModeEnum.ECB, null);
    }


    /**
     * DUKPT data encryption for deviceId 0..19 under the newer driver. REQUEST selects key variant
     * 0 and anything else 1; ECB selects mode 0 and anything else 1. Returns the padded ciphertext
     * or null.
     */
    @Override
    public byte[] dukptEncrypt(int deviceId, DukptKeyModeEnum dukptKeyMode, byte[] commData, int commDataLen, DesAlgorithmModeEnum desAlgorithmMode, byte[] iv) {
        if(deviceId < 0 || deviceId > 19 || commData == null || commData.length == 0 || commData.length < commDataLen || dukptKeyMode == null || desAlgorithmMode == null) return null;
        try{
            if(!ddiReady) return null;

            int area;
            int keyIndex;
            if(deviceId < 10) {
                area = 0;
                keyIndex = deviceId;
            }else{
                area = 1;
                keyIndex = deviceId-10;
            }
            // The data is zero-padded to a multiple of 8 for the driver, and the whole padded
            // output is returned.
            byte[] transDataDes8 = new byte[8 * ((commDataLen + 7) / 8)];
            int lengthTemp1 = 8 * ((commDataLen + 7) / 8);
            byte[] dataTemp1 = new byte[lengthTemp1];
            System.arraycopy(commData, 0, dataTemp1, 0, commDataLen);
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_encrypt(
                    area,
                    keyIndex,
                    (byte) (desAlgorithmMode.equals(DesAlgorithmModeEnum.ECB)? 0 : 1),
                    iv,
                    dukptKeyMode.equals(DukptKeyModeEnum.REQUEST)? 0 : 1,
                    dataTemp1,
                    lengthTemp1,
                    transDataDes8);
            Ddi.ddi_dukpt_close();
            return ret == 0? transDataDes8 : null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Advances the DUKPT KSN counter by one for deviceId 0..19. Out-of-range ids, the older driver
     * and driver failures all return without notice.
     */
    @Override
    public void dukptKsnIncrease(int deviceId) {
        if(deviceId < 0) return;
        try{
            if(!ddiReady) return;
            if(deviceId > 19) return;
            int area;
            int keyIndex;
            if(deviceId < 10) {
                area = 0;
                keyIndex = deviceId;
            }else{
                area = 1;
                keyIndex = deviceId-10;
            }
            Ddi.ddi_dukpt_open();
            Ddi.ddi_dukpt_add_ksncnt(area, keyIndex, (byte) 1);
            Ddi.ddi_dukpt_close();
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the 10-byte KSN for deviceId 0..19 on the newer driver, or null on any failure.
     */
    @Override
    public byte[] dukptCurrentKsn(int deviceId) {
        if(deviceId < 0) return null;
        try{
            if(!ddiReady) return null;
            if(deviceId > 19) return null;
            int area;
            int keyIndex;
            if(deviceId < 10) {
                area = 0;
                keyIndex = deviceId;
            }else{
                area = 1;
                keyIndex = deviceId-10;
            }
            byte[] keyData = new byte[10];
            int[] counter = new int[1];
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_getksn(area, keyIndex, counter, keyData);
            Ddi.ddi_dukpt_close();
            return ret == 0? keyData : null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Injects a DUKPT key with its KSN. Checks run in order: -2 for bad arguments, -1 for the
     * older driver, -7002 for deviceId above 19. Only the first keyLength bytes of key are sent.
     * BDK selects key type 2 and any other type 1.
     */
    @Override
    public int dukptKeyInject(int deviceId, DukptKeyTypeEnum dkte, byte[] key, int keyLength, byte[] ksn) {
        if(deviceId < 0 || dkte == null || key == null) return -2;
        try{
            if(key.length == 0 || key.length < keyLength) return -2;
            if(ksn == null) return -2;
            if(!ddiReady) return -1;
            if(deviceId > 19) return -7002;

            int area;
            int keyIndex;
            if(deviceId < 10) {
                area = 0;
                keyIndex = deviceId;
            }else{
                area = 1;
                keyIndex = deviceId-10;
            }
            // KSN is 10 bytes; a shorter one is right-aligned and padded with 0xff
            byte[] finalKsn = new byte[10];
            if(ksn.length >= 10) {
                System.arraycopy(ksn, 0, finalKsn, 0, 10);
            }else {
                Arrays.fill(finalKsn, (byte) 0xff);
                // Example: an 8-byte KSN becomes FF FF followed by those 8 bytes. A KSN longer
                // than 10 bytes keeps only its first 10.
                System.arraycopy(ksn, 0, finalKsn, 10 - ksn.length, ksn.length);
            }

            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_inject(
                    (byte) area,
                    (byte) keyIndex,
                    DukptKeyTypeEnum.BDK.equals(dkte)? 2 : 1,
                    Arrays.copyOfRange(key, 0, keyLength),
                    (byte) keyLength,
                    finalKsn,
                    (byte) 10);
            Ddi.ddi_dukpt_close();
            return ret == 0? 0 : -1;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reports whether a master key exists at index. A key found only by the newer driver's slot
     * check is added to the table, so later work-key calls can use it.
     */
    @Override
    public boolean isKeyExist(int index) {
        if(index < 0) return false;
        try{
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(index);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return false;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, index);
                Ddi.ddi_innerkey_close();
                if(ret == 0) {
                    masterKeyDao.save(new KeyEntry(index, index, 0));
                    masterKeyDao.close();
                    return true;
                }
                masterKeyDao.close();
                return false;
            }
            masterKeyDao.close();
            return true;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether a work key is present. Only master keys already in the table are checked,
     * and the slot probed in area 1 is the one recorded for that work-key type. An unmatched type
     * leaves ret at -1 and returns false.
     */
    @Override
    public boolean isKeyExist(int index, WorkKeyTypeEnum workKeyTypeEnum) {
        if(index < 0 | workKeyTypeEnum == null) return false;
        try{
            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(index);
            masterKeyDao.close();
            if(keyEntry == null){
                return false;
            }
            Ddi.ddi_innerkey_open();
            int ret = -1;
            switch (workKeyTypeEnum) {
                case PINKEY:
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, keyEntry.getTpkRealIndex());
                    break;
                case MACKEY:
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, keyEntry.getTakRealIndex());
                    break;
                case ENCRYPTIONKEY:
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, keyEntry.getTekRealIndex());
                    break;
                case TDKEY:
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, keyEntry.getTdkRealIndex());
                    break;
                default:
                    break;
            }
            Ddi.ddi_innerkey_close();
            return ret == 0? true : false;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prepares text input: opens the key driver, drops queued keys and starts an empty buffer.
     */
    private void initInputState() {
        Ddi.ddi_key_open(); // key driver
        Ddi.ddi_key_clear();
        pinBuffer = new PinBuffer();
    }

    /**
     * Ends text input by closing the key driver and stopping the poll. It does not touch
     * inputCallback or pin mode.
     */
    private void releaseKeyInput() {
        Ddi.ddi_key_close();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Configures and starts one PIN session, then polls every 200 ms until a result is delivered
     * through callback.onResult. Returns -2 for a maximum length above 12, -1 when a session is
     * already running or setup throws, and 0 once polling starts. After -1 from a throw, the
     * callback has already received -7999.
     */
    private int startPinInput(int[] limits, int timeout, PinInputCallback callback) {
        try{
            // Sorts the caller's array in place, so the largest allowed length is last and later
            // checks see ascending order. Callers reject empty arrays before this point.
            Arrays.sort(limits);
            if(limits[Math.max(0, limits.length-1)] > 12 || callback == null) {
                endInput();
                return -2; // max pin len 12
            }
            // A second call while a session runs is refused without disturbing the running one.
            if (isInputting()) return -1; // previous session not finished
            // The callback must be set before configuration. If setup throws, the catch ends the
            // session and reports through this callback.
            inputCallback = callback;
            configurePinInput(limits, timeout);

            timer = new Timer();
            TimerTask tt;
            boolean vendor = DeviceProperties.isNotG870();
            // PinControl handles entry when the DeviceProperties device check is true and no
            // custom layout has been set. Otherwise the driver keypad is polled.
            if(vendor && !layoutReady) {
                tt = new TimerTask() {
                    int eventCount;
                    int[] eventCode = new int[1];
                    int[] eventValue = new int[1];
                    byte[] extraData = new byte[1024];

                    @Override
                    public void run() {
                        // get_next_event reports how many events were read; zero means nothing
                        // happened this tick.
                        eventCount = pinControl.get_next_event(eventCode, eventValue, extraData);
                        if(eventCount > 0){
                            switch (eventCode[0]) {
                                case 4:
                                case 5:
                                    resetScreenTimer();
                                    // Event 4 adds one '*' to the buffer. This branch never sees
                                    // the key values, so the buffer only counts length for the
                                    // limit check.
                                    if(eventCode[0] == 4) {
                                        pinBuffer.append((byte) '*');
                                        if(PinKeyboardPinMaskModeEnum.VISIBLE.equals(pinMaskMode)) pinControl.display_asterisk(pinBuffer.getData().length); // asterisk
                                        callback.onKey((byte) '*');
                                    }else{
                                        // Event 5 removes one character or empties the buffer,
                                        // depending on clearMode, and redraws the asterisks when
                                        // the mask is VISIBLE.
                                        if(PinKeyboardClearModeEnum.BACKSPACE.equals(clearMode)) {
                                            if(pinBuffer.length > 0) pinBuffer.length--; // clear
                                            if(PinKeyboardPinMaskModeEnum.VISIBLE.equals(pinMaskMode)) pinControl.display_asterisk(pinBuffer.getData().length); // asterisk
                                            callback.onKey((byte) '\b');
                                        }else{
                                            pinBuffer.length = 0;
                                            if(PinKeyboardPinMaskModeEnum.VISIBLE.equals(pinMaskMode)) pinControl.display_asterisk(pinBuffer.getData().length); // asterisk
                                            callback.onKey((byte) -2);
                                        }
                                    }
                                    break;
                                case 2:
                                case 3:
                                    resetScreenTimer();
                                    if(limits != null) {
                                        // Events 2 and 3 finish only when the entered length
                                        // equals one of the allowed lengths; otherwise they are
                                        // ignored. Example: limits {0, 4, 6} with 5 characters
                                        // keeps waiting, and with 0 characters ends with -7003.
                                        for (int limit : limits) {
                                            if (limit == pinBuffer.getData().length) {
                                                pinControl.exit_check();
                                                pinControl.hide_surface();
                                                endInput();
                                                callback.onResult(pinBuffer.getData().length > 0 ? 0 : -7003);
                                                break;
                                            }
                                        }
                                    }else{
                                        pinControl.exit_check();
                                        pinControl.hide_surface();
                                        endInput();
                                        callback.onResult(pinBuffer.getData().length > 0? 0 : -7003);
                                    }
                                    break;
                                // Event 1 ends the session as cancel (-7004), event 6 as -7009,
                                // and any other event as -7999. Each hides the pad and ends the
                                // session before reporting.
                                case 1:
                                    resetScreenTimer();
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    endInput();
                                    callback.onResult(-7004);
                                    break;
                                case 6:
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    endInput();
                                    callback.onResult(-7009);
                                    break;
                                default:
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    endInput();
                                    callback.onResult(-7999);
                                    break;
                            }
                        }
                    }
                };
            }else{
                // Driver keypad polling, used when a custom layout is active or PinControl is not
                // used.
                tt = new TimerTask() {
                    int result;
                    byte[] tmp = new byte[2];
                    @Override
                    public void run() {
                        Arrays.fill(tmp, (byte) 0x00);
                        result = Ddi.ddi_pin_input_press(tmp);
                        // A result of -3 is skipped, so the next tick polls again.
                        if(result != -3) {
                            if(result == 0) {
                                resetScreenTimer();
                                // Enter, like the PinControl confirm events, finishes only at an
                                // allowed length. An empty entry reports -7003.
                                if(tmp[0] == '\r') {
                                    for (int limit : limits) {
                                        if (limit == pinBuffer.getData().length) {
                                            endInput();
                                            callback.onResult(pinBuffer.getData().length > 0? 0 : -7003);
                                            break;
                                        }
                                    }
                                }else if(tmp[0] == (byte) 0x18) { // cancel
                                    endInput();
                                    callback.onResult(-7004);
                                }else if(tmp[0] == (byte) -2) { // clear
                                    if(PinKeyboardClearModeEnum.BACKSPACE.equals(clearMode)) {
                                        if(pinBuffer.length > 0) pinBuffer.length--; // - 1char
                                        callback.onKey((byte) '\b');
                                    }else{
                                        pinBuffer.length = 0;
                                        callback.onKey((byte) -2);
                                    }
                                }else{
                                    // Any other byte from the driver is appended and echoed to the
                                    // callback as-is.
                                    pinBuffer.append(tmp[0]); // pin code
                                    callback.onKey(tmp[0]);
                                }
                            }else if(result == -2 || result == 1){
                                endInput();
                                callback.onResult(-7009);
                            }else if(result == -5){ // ESC
                                resetScreenTimer();
                                endInput();
                                callback.onResult(-7004);
                            }else {
                                endInput();
                                callback.onResult(-7999);
                            }
                        }
                    }
                };
            }
            // The first poll runs at once on the Timer thread; all callbacks of the session run on
            // that thread.
            timer.schedule(tt, 0, 200);
            return 0;
        }catch(Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            endInput();
            callback.onResult(-7999);
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends the length range and timeout to the driver, applies the keyboard mode, starts a fresh
     * buffer, and either opens the key driver for a custom layout or opens and shows the
     * PinControl pad. Sorting a copy makes min and max correct even if the caller's array is
     * unsorted. Example: {6, 0, 4} gives min 0 and max 6.
     */
    private void configurePinInput(int[] limits, int timeout) {
        boolean vendor = DeviceProperties.isNotG870();
        int[] sortedLimits = Arrays.copyOf(limits, limits.length);
        Arrays.sort(sortedLimits);
        int min = sortedLimits[0];
        int max = sortedLimits[Math.max(0, sortedLimits.length-1)];
        Ddi.ddi_pin_input(min, max, timeout, 1);
        try {
            if (keyboardMode != null) {
                switch (keyboardMode) {
                    case FIXED:
                        Ddi.ddi_pin_set_random_mode(1); // fixed
                        break;
                    default:
                        Ddi.ddi_pin_set_random_mode(0); // random
                        break;
                }
            }
        }catch (NoSuchMethodError | UnsatisfiedLinkError e){}
        // The key driver is opened only under a custom layout; endInput closes it.
        if(layoutReady) Ddi.ddi_key_open();
        pinBuffer = new PinBuffer();
        if(vendor && !layoutReady) {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            pinControl.set_asterisk_count(min, max);
            // A non-zero mode from the bundled properties wins. Otherwise viewMode's ordinal is
            // used, and 0 when viewMode was never set.
            int pinMode = loadPinModeFromAssets();
            if(pinMode == 0) {
                if(viewMode != null) pinMode = viewMode.ordinal();
            }
            pinControl.set_pinmode(pinMode);
            pinControl.show_new_pad();

        }
    }

    /**
     * Tears down the PIN session: clears the callback, stops the timer, and closes the PinControl
     * pad or leaves driver pin mode. It also runs when nothing is active, which is why rejected
     * calls use it too.
     */
    private void endInput() {
        inputCallback = null;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        boolean vendor = DeviceProperties.isNotG870();
        if(vendor && !layoutReady) {
            if(pinControl != null) {
                pinControl.exit_check();
                pinControl.hide_surface();
                pinControl.close_pincontrol();
            }
        }
        if(layoutReady) {
            // Leaving pin mode also clears layoutReady, so each PIN session with a custom layout
            // needs its own setPinpadLayout call.
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();
            layoutReady = false;
        }
    }

    // reads the "mode" entry of the bundled pinpad properties, 0 when missing
    private int loadPinModeFromAssets() {
        try {
            // Loaded as a classpath resource. A missing file gives a null stream and the method
            // returns 0.
            InputStream inputStream = this.getClass().getResourceAsStream("/assets" + "/pinpad.properties");
            if (inputStream != null) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String mode = properties.getProperty("mode");
                if(!TextUtils.isEmpty(mode)) {
                    return Integer.valueOf(mode);
                }
            }
        }catch (IOException | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The player is created under a lock because this runs on the Timer thread and may race with
     * another session. Each handled key event plays one short beep when supported.
     */
    private void resetScreenTimer() {
        synchronized(this) {
            if(screenTimer == null && DeviceProperties.isBeepSupported()) screenTimer = new BeepPlayer();
        }
        if(screenTimer != null) screenTimer.playBeep(40);
    }

    /**
     * Encrypts with an SM4 master key, newer driver only, padding data with zeros to a multiple of
     * 16. Example: 20 bytes become 32. ECB runs in 512-byte chunks and CBC runs as one call with
     * iv. Any other cipher mode leaves ret at -1 and returns null.
     */
    private byte[] encryptSm4WithMKey(int tmkIndex, byte[] sourceData, int dataLen) {
        try{
            if(!ddiReady) return null;
            if(sourceData == null || sourceData.length == 0 || dataLen > sourceData.length) return null;
            int datalenTemp = 16 * ((dataLen + 15) / 16);
            byte[] calcData = new byte[datalenTemp];
            System.arraycopy(sourceData, 0, calcData, 0, dataLen);

            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(tmkIndex);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return null;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, tmkIndex);
                Ddi.ddi_innerkey_close();
                if(ret != 0) {
                    masterKeyDao.close();
                    return null;
                }
                keyEntry = new KeyEntry(tmkIndex, tmkIndex, 0);
                masterKeyDao.save(keyEntry);
            }
            masterKeyDao.close();
            // The real slot from the table is used, which differs from the public index for keys
            // loaded through the older driver.
            int realTMKIndex = keyEntry.getRealIndex();
            int[] handle = new int[1];
            byte[] buf = new byte[datalenTemp];
            Ddi.ddi_innerkey_open();
            int ret = -1;
            switch (cipherMode) {
                case ECB:
                    for (int i = 0; i < ((datalenTemp + 511) / 512); i++) {
                        int curLen = i * 512;
                        int curSize = 512;
                        if (curLen + curSize > datalenTemp) {
                            curSize = datalenTemp - curLen;
                        }
                        byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                        byte[] destTempData = new byte[curSize];
                        ret = Ddi.ddi_innerkey_nes_sm4_encrypt(0, realTMKIndex, (byte) 0x0, null, srcTempData, curSize, destTempData, handle);
                        if(ret != 0) break;
                        System.arraycopy(destTempData, 0, buf, curLen, curSize);
                    }
                    break;
                case CBC:
                    ret = Ddi.ddi_innerkey_nes_sm4_encrypt(0, realTMKIndex, (byte) 0x1, iv, calcData, datalenTemp, buf, handle);
                    iv = null;
                    break;
                default:
                    break;
            }
            Ddi.ddi_innerkey_close();
            return ret == 0? buf : null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts with a DES master key, padding data with zeros to a multiple of 8. The older driver
     * always runs chunked with its basic encrypt call and ignores cipherMode. The newer driver
     * runs CBC as one call with iv, and every other mode as chunked ECB.
     */
    private byte[] encryptDesWithMKey(int tmkIndex, byte[] sourceData, int dataLen) {
        try{
            if(sourceData == null || sourceData.length == 0 || dataLen > sourceData.length) return null;
            int datalenTemp = 8 * ((dataLen + 7) / 8);
            byte[] calcData = new byte[datalenTemp];
            System.arraycopy(sourceData, 0, calcData, 0, dataLen);

            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(tmkIndex);
            if(keyEntry == null) {
                if(!ddiReady) {
                    masterKeyDao.close();
                    return null;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, tmkIndex);
                Ddi.ddi_innerkey_close();
                if(ret != 0) {
                    masterKeyDao.close();
                    return null;
                }
                keyEntry = new KeyEntry(tmkIndex, tmkIndex, 0);
                masterKeyDao.save(keyEntry);
            }
            masterKeyDao.close();
            // tmsKey entries select the alternate driver key variant, first argument 1, in both
            // paths.
            boolean tmsKey = 1 == keyEntry.getTmsKey();
            int realTMKIndex = keyEntry.getRealIndex();
            byte[] buf = new byte[datalenTemp];
            int ret = -1;
            if(!ddiReady) {
                Ddi.ddi_innerkey_open();
                int numb = ((datalenTemp + 511) / 512);
                for (int i = 0; i < numb; i++) {
                    int curLen = i * 512;
                    int curSize = 512;
                    if (curLen + curSize > datalenTemp) {
                        curSize = datalenTemp - curLen;
                    }
                    byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                    byte[] destTempData = new byte[curSize];
                    ret = Ddi.ddi_innerkey_encrypt(tmsKey ? 1 : 0, realTMKIndex, curSize, srcTempData, destTempData);
                    if(ret != 0) break;
                    System.arraycopy(destTempData, 0, buf, curLen, curSize);
                }
                Ddi.ddi_innerkey_close();
                return ret == 0? buf : null;
            }
            Ddi.ddi_innerkey_open();
            switch (cipherMode) {
                default:
                    for (int i = 0; i < ((datalenTemp + 511) / 512); i++) {
                        int curLen = i * 512;
                        int curSize = 512;
                        if (curLen + curSize > datalenTemp) {
                            curSize = datalenTemp - curLen;
                        }
                        byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                        byte[] destTempData = new byte[curSize];
                        ret = Ddi.ddi_innerkey_des_encrypt(tmsKey ? 1 : 0, realTMKIndex, 0, null, srcTempData, curSize, destTempData);
                        if(ret != 0) break;
                        System.arraycopy(destTempData, 0, buf, curLen, curSize);
                    }
                    break;
                case CBC:
                    ret = Ddi.ddi_innerkey_des_encrypt(tmsKey? 1 : 0, realTMKIndex, 0x1, iv, calcData, datalenTemp, buf);
                    iv = null;
                    break;
            }
            Ddi.ddi_innerkey_close();
            return ret == 0? buf : null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * SM4 work-key encrypt or decrypt, newer driver only. Data is padded with zeros to a multiple
     * of 16, and the slot comes from the KeyEntry for the work-key type. CBC runs as one call and
     * clears iv; any other mode runs as 512-byte ECB chunks.
     */
    private byte[] calcSm4ByWorkKey(int tmkIndex, WorkKeyTypeEnum workKeyType, byte[] sourceData, int dataLen, CalcModeEnum calcMode) {
        if(!ddiReady) return null;
        if(sourceData == null || sourceData.length == 0 || dataLen > sourceData.length) return null;

        int datalenTemp = 16 * ((dataLen + 15) / 16);
        byte[] calcData = new byte[datalenTemp];
        System.arraycopy(sourceData, 0, calcData, 0, dataLen);

        MasterKeyDao masterKeyDao = new MasterKeyDao();
        KeyEntry keyEntry = masterKeyDao.findByIndex(tmkIndex);
        masterKeyDao.close();
        if(keyEntry == null) return null;
        byte[] buf = new byte[datalenTemp];
        int tempIndex = 0;
        if (workKeyType == WorkKeyTypeEnum.MACKEY) {
            tempIndex = keyEntry.getTakRealIndex();
        } else if (workKeyType == WorkKeyTypeEnum.TDKEY) {
            tempIndex = keyEntry.getTdkRealIndex();
        } else if (workKeyType == WorkKeyTypeEnum.PINKEY) {
            tempIndex = keyEntry.getTpkRealIndex();
        } else {
            tempIndex = keyEntry.getTekRealIndex();
        }
        int[] handle = new int[1];
        Ddi.ddi_innerkey_open();
        int ret = -1;
        switch (cipherMode) {
            default:
                for (int i = 0; i < ((datalenTemp + 511) / 512); i++) {
                    int curLen = i * 512;
                    int curSize = 512;
                    if (curLen + curSize > datalenTemp) {
                        curSize = datalenTemp - curLen;
                    }
                    byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                    byte[] destTempData = new byte[curSize];
                    if (calcMode == CalcModeEnum.ENCRYPT) {
                        ret = Ddi.ddi_innerkey_nes_sm4_encrypt(1, tempIndex, (byte) 0x0, null, srcTempData, curSize, destTempData, handle);
                    } else {
                        // The decrypt call takes one more argument, fixed at 0, in the position
                        // where the master-key decrypt in writeMKey passes the target index.
                        ret = Ddi.ddi_innerkey_nes_sm4_decrypt(1, tempIndex, 0, (byte) 0x0, null, srcTempData, curSize, destTempData, handle);
                    }
                    if(ret != 0) break;
                    System.arraycopy(destTempData, 0, buf, curLen, curSize);
                }
                break;
            case CBC:
                if (calcMode == CalcModeEnum.ENCRYPT) {
                    ret = Ddi.ddi_innerkey_nes_sm4_encrypt(1, tempIndex, (byte) 0x1, iv, calcData, datalenTemp, buf, handle);
                } else {
                    ret = Ddi.ddi_innerkey_nes_sm4_decrypt(1, tempIndex, 0, (byte) 0x1, iv, calcData, datalenTemp, buf, handle);
                }
                iv = null;
                break;
        }
        Ddi.ddi_innerkey_close();
        return ret == 0? buf : null;
    }

    /**
     * DES work-key encrypt or decrypt, with data padded with zeros to a multiple of 8. The older
     * driver ignores cipherMode and runs chunked. The newer driver runs ECB in chunks and CBC as
     * one call that clears iv; any other cipher mode returns null. A missing table entry also
     * returns null.
     */
    private byte[] calcDesByWorkKey(int tmkIndex, WorkKeyTypeEnum workKeyType, byte[] sourceData, int dataLen, CalcModeEnum calcMode) {
        try{
            HexUtils.toHexString(sourceData);
            if(sourceData == null || sourceData.length == 0 || dataLen > sourceData.length) return null;

            int datalenTemp = 8 * ((dataLen + 7) / 8);
            byte[] calcData = new byte[datalenTemp];
            System.arraycopy(sourceData, 0, calcData, 0, dataLen);

            MasterKeyDao masterKeyDao = new MasterKeyDao();
            KeyEntry keyEntry = masterKeyDao.findByIndex(tmkIndex);
            masterKeyDao.close();
            if(keyEntry == null) return null;
            byte[] buf = new byte[datalenTemp];
            int tempIndex = 0;
            if (workKeyType == WorkKeyTypeEnum.MACKEY) {
                tempIndex = keyEntry.getTakRealIndex();
            } else if (workKeyType == WorkKeyTypeEnum.TDKEY) {
                tempIndex = keyEntry.getTdkRealIndex();
            } else if (workKeyType == WorkKeyTypeEnum.PINKEY) {
                tempIndex = keyEntry.getTpkRealIndex();
            } else {
                tempIndex = keyEntry.getTekRealIndex();
            }
            int ret = -1;
            if(!ddiReady) {
                Ddi.ddi_innerkey_open();
                int numb = ((datalenTemp + 511) / 512);
                for (int i = 0; i < numb; i++) {
                    int curLen = i * 512;
                    int curSize = 512;
                    if (curLen + curSize > datalenTemp) {
                        curSize = datalenTemp - curLen;
                    }
                    byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                    byte[] destTempData = new byte[curSize];
                    if (calcMode == CalcModeEnum.ENCRYPT) {
                        ret = Ddi.ddi_innerkey_encrypt(1, tempIndex, curSize, srcTempData, destTempData);
                    } else {
                        ret = Ddi.ddi_innerkey_decrypt(1, tempIndex, curSize, srcTempData, destTempData);
                    }
                    if(ret != 0) break;
                    System.arraycopy(destTempData, 0, buf, curLen, curSize);
                }
                Ddi.ddi_innerkey_close();
                return ret == 0? buf : null;
            }
            Ddi.ddi_innerkey_open();
            switch (cipherMode) {
                case ECB:
                    for (int i = 0; i < ((datalenTemp + 511) / 512); i++) {
                        int curLen = i * 512;
                        int curSize = 512;
                        if (curLen + curSize > datalenTemp) {
                            curSize = datalenTemp - curLen;
                        }
                        byte[] srcTempData = Arrays.copyOfRange(calcData, curLen, curLen + curSize);
                        byte[] destTempData = new byte[curSize];
                        HexUtils.toHexString(srcTempData);
                        if (calcMode == CalcModeEnum.ENCRYPT) {
                            ret = Ddi.ddi_innerkey_des_encrypt(1, tempIndex, 0, null, srcTempData, curSize, destTempData);
                        } else {
                            ret = Ddi.ddi_innerkey_des_decrypt(1, tempIndex, 0,  0, null, srcTempData, curSize, destTempData);
                        }
                        if(ret != 0) break;
                        System.arraycopy(destTempData, 0, buf, curLen, curSize);
                    }
                    break;
                case CBC:
                    HexUtils.toHexString(iv);
                    if (calcMode == CalcModeEnum.ENCRYPT) {
                        ret = Ddi.ddi_innerkey_des_encrypt(1, tempIndex, 0x1, iv, calcData, datalenTemp, buf);
                    } else {
                        ret = Ddi.ddi_innerkey_des_decrypt(1, tempIndex, 0, 0x1, iv, calcData, datalenTemp, buf);
                    }
                    iv = null;
                    break;
                default:
                    break;
            }
            Ddi.ddi_innerkey_close();
            if(ret == 0) {
                HexUtils.toHexString(buf);
                return buf;
            }
            return null;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * DES CBC-MAC with a zero start block. Each 8-byte block is XORed with the previous result and
     * encrypted with the MAC work key, and the last result is returned. Example: 20 bytes pad to
     * 24 and take three encryptions.
     */
    private byte[] calcDesCbcMac(int index, byte[] data, DesKeyModeEnum desKeyMode) {
        if(data == null) return null;
        int len = 8 * ((data.length + 7) / 8);
        byte[] result = new byte[len];
        System.arraycopy(data, 0, result, 0, data.length);
        HexUtils.logHex(result);

        byte[] tmp = new byte[8];
        for (int i = 0; i < len / 8; i++) {
            int pos = i * 8;
            byte[] tmp1 = HexUtils.xor8(tmp, Arrays.copyOfRange(result, pos, pos + 8));
            if(tmp1 == null) return null;

            // The previous result is zeroed before it is replaced, so intermediate MAC values do
            // not linger.
            Arrays.fill(tmp, (byte) 0x00);
            tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, tmp1, 8, desKeyMode, CalcModeEnum.ENCRYPT);
        }
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        return tmp;
    }

    /**
     * The SM4 form of the CBC-MAC over 16-byte zero-padded blocks; only the first 8 bytes of the
     * final block are returned.
     */
    private byte[] calcSm4CbcMac(int index, byte[] data) {
        if(data == null) return null;
        int len = 16 * ((data.length + 15) / 16);
        byte[] result = new byte[len];
        System.arraycopy(data, 0, result, 0, data.length);
        HexUtils.logHex(result);

        byte[] tmp = new byte[16];
        for (int i = 0; i < len / 16; i++) {
            int pos = i * 16;
            byte[] tmp1 = HexUtils.xor16(tmp, Arrays.copyOfRange(result, pos, pos + 16));
            if(tmp1 == null) return null;

            Arrays.fill(tmp, (byte) 0x00);
            tmp = calcByWKey(index, WorkKeyTypeEnum.MACKEY, tmp1, 16, CalcModeEnum.ENCRYPT);
        }
        if(tmp == null) return null;
        byte[] macData = Arrays.copyOfRange(tmp, 0, 8);
        HexUtils.toHexString(macData);
        return macData;
    }

    /**
     * DUKPT MAC for index 0..19 under the newer driver, computed entirely by the driver over the
     * whole input. CBC selects flag 4, X919 flag 5 and any other mode 3. RESPONSE selects
     * direction 1 and anything else 0. Returns the 8-byte MAC or null.
     */
    @Override
    public byte[] calcMac(int index, MacAlgorithmModeEnum macMode, DukptKeyModeEnum keyMode, byte[] inputData) {
        if(!ddiReady) return null;
        if(inputData == null || index > 19 || index < 0 || macMode == null || keyMode == null) return null;
        int area;
        int keyIndex;
        if(index < 10) {
            area = 0;
            keyIndex = index;
        }else{
            area = 1;
            keyIndex = index-10;
        }
        int macFlag;
        switch (macMode) {
            case CBC:
                macFlag = 4;
                break;
            case X919:
                macFlag = 5;
                break;
            default:
                macFlag = 3;
                break;
        }

        int direction;
        switch (keyMode) {
            case RESPONSE:
                direction = 1;
                break;
            default:
                direction = 0;
                break;
        }
        byte[] mac = new byte[8];
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_get_mac((byte) area, keyIndex, macFlag, direction, inputData, inputData.length, mac);
        Ddi.ddi_dukpt_close();
        return ret == 0? mac : null;
    }

    /**
     * XORs all 8-byte blocks into one. Its 16 uppercase hex characters become ASCII bytes: the
     * first 8 are encrypted, XORed with the last 8 and encrypted again. The result's first 8 hex
     * characters are returned as ASCII. Example: an XOR result starting 12 AB gives ASCII bytes 31
     * 32 41 42 at the front.
     */
    private byte[] calcDesPinHash(int index, byte[] input, DesKeyModeEnum desKeyMode) {
        if(input == null) return null;
        int len = 8 * ((input.length + 7) / 8);
        byte[] result = new byte[len];
        System.arraycopy(input, 0, result, 0, input.length);
        HexUtils.logHex(result);
        byte[] tmp = new byte[8];
        for (int i = 0; i < len / 8; i++) {
            int pos = i * 8;
            tmp = HexUtils.xor8(tmp, Arrays.copyOfRange(result, pos, pos + 8));
            if(tmp == null) return null;
        }
        HexUtils.toHexString(tmp);
        String tmpString = HexUtils.toHexString(tmp).toUpperCase();
        byte[] tmpByte = HexUtils.toAsciiBytes(tmpString);
        HexUtils.toHexString(tmpByte);
        byte[] leftTmp = Arrays.copyOfRange(tmpByte, 0, 8);
        byte[] rightTmp = Arrays.copyOfRange(tmpByte, 8, 16);
        tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, leftTmp, 8, desKeyMode, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        rightTmp = HexUtils.xor8(tmp, rightTmp);
        if(rightTmp == null) return null;
        HexUtils.toHexString(rightTmp);
        Arrays.fill(tmp, (byte) 0x00);
        tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, rightTmp, 8, desKeyMode, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        tmpString = HexUtils.toHexString(tmp).toUpperCase();
        tmpByte = HexUtils.toAsciiBytes(tmpString);
        HexUtils.toHexString(tmpByte);
        tmpByte = Arrays.copyOfRange(tmpByte, 0, 8);
        HexUtils.toHexString(tmpByte);
        return tmpByte;
    }

    /**
     * The SM4 form of the hex-expanded hash: 16-byte XOR, 32 ASCII hex characters split 16 and 16,
     * and two encryptions. The first 8 ASCII hex characters of the final block are returned.
     */
    private byte[] calcSm4PinHash(int index, byte[] input) {
        if(input == null) return null;
        int len = 16 * ((input.length + 15) / 16);
        byte[] result = new byte[len];
        System.arraycopy(input, 0, result, 0, input.length);
        HexUtils.logHex(result);
        byte[] tmp = new byte[16];
        for (int i = 0; i < len / 16; i++) {
            int pos = i * 16;
            tmp = HexUtils.xor16(tmp, Arrays.copyOfRange(result, pos, pos + 16));
            if(tmp == null) return null;
        }
        HexUtils.toHexString(tmp);
        String tmpString = HexUtils.toHexString(tmp).toUpperCase();
        byte[] tmpByte = HexUtils.toAsciiBytes(tmpString);
        HexUtils.toHexString(tmpByte);
        byte[] leftTmp = Arrays.copyOfRange(tmpByte, 0, 16);
        byte[] rightTmp = Arrays.copyOfRange(tmpByte, 16, 32);
        tmp = calcByWKey(index, WorkKeyTypeEnum.MACKEY, leftTmp, 16, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        rightTmp = HexUtils.xor16(tmp, rightTmp);
        if(rightTmp == null) return null;
        HexUtils.toHexString(rightTmp);
        Arrays.fill(tmp, (byte) 0x00);
        tmp = calcByWKey(index, WorkKeyTypeEnum.MACKEY, rightTmp, 16, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        tmpString = HexUtils.toHexString(tmp).toUpperCase();
        tmpByte = HexUtils.toAsciiBytes(tmpString);
        HexUtils.toHexString(tmpByte);
        tmpByte = Arrays.copyOfRange(tmpByte, 0, 8);
        HexUtils.toHexString(tmpByte);
        return tmpByte;
    }

    /**
     * XORs all zero-padded 8-byte blocks and encrypts the result once with the MAC work key,
     * returning 8 bytes.
     */
    private byte[] calcDesMac9606(int index, byte[] input, DesKeyModeEnum desKeyMode) {
        if(input == null) return null;
        int len = 8 * ((input.length + 7) / 8);
        byte[] result = new byte[len];
        System.arraycopy(input, 0, result, 0, input.length);
        HexUtils.logHex(result);
        byte[] tmp = new byte[8];
        for (int i = 0; i < len / 8; i++) {
            int pos = i * 8;
            tmp = HexUtils.xor8(tmp, Arrays.copyOfRange(result, pos, pos + 8));
            if(tmp == null) return null;
        }
        HexUtils.toHexString(tmp);
        tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, tmp, 8, desKeyMode, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        return tmp;
    }

    /**
     * The same with 16-byte blocks and the SM4 work key; the output is cut to its first 8 bytes.
     */
    private byte[] calcSm4Mac9606(int index, byte[] input) {
        if(input == null) return null;
        int len = 16 * ((input.length + 15) / 16);
        byte[] result = new byte[len];
        System.arraycopy(input, 0, result, 0, input.length);
        HexUtils.logHex(result);
        byte[] tmp = new byte[16];
        for (int i = 0; i < len / 16; i++) {
            int pos = i * 16;
            tmp = HexUtils.xor16(tmp, Arrays.copyOfRange(result, pos, pos + 16));
            if(tmp == null) return null;
        }
        HexUtils.toHexString(tmp);
        tmp = calcByWKey(index, WorkKeyTypeEnum.MACKEY, tmp, 16, CalcModeEnum.ENCRYPT);
        if(tmp == null) return null;
        HexUtils.toHexString(tmp);
        tmp = Arrays.copyOfRange(tmp, 0, 8);
        HexUtils.toHexString(tmp);
        return tmp;
    }

    /**
     * Retail MAC as in ANSI X9.19: the blocks are CBC-chained with the left key half only. The
     * last result is then decrypted with the right half and encrypted with the left half again. A
     * failure in either final step gives null.
     */
    private byte[] calcX919Mac(int index, byte[] track) {
        if(track == null) return null;
        int len = 8 * ((track.length + 7) / 8);
        byte[] result = new byte[len];
        System.arraycopy(track, 0, result, 0, track.length);
        HexUtils.logHex(result);
        byte[] tmp = new byte[8];
        byte[] tmp1;
        for (int i = 0; i < len / 8; i++) {
            int pos = i * 8;
            tmp1 = HexUtils.xor8(tmp, Arrays.copyOfRange(result, pos, pos + 8));
            if(tmp1 == null) return null;
            Arrays.fill(tmp, (byte) 0x00);
            tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, tmp1, tmp1.length, DesKeyModeEnum.KEY_FIRST, CalcModeEnum.ENCRYPT);
            if(tmp == null) return null;
        }
        tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, tmp, tmp.length, DesKeyModeEnum.KEY_LAST, CalcModeEnum.DECRYPT);
        if(tmp != null) tmp = desByWKey(index, WorkKeyTypeEnum.MACKEY, tmp, tmp.length, DesKeyModeEnum.KEY_FIRST, CalcModeEnum.ENCRYPT);
        HexUtils.toHexString(tmp);
        return tmp;
    }
}
