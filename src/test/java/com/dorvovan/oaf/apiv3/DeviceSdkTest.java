/*
 * Drives the device engine that APIProxy hands out against the Ddi driver layer, which these tests
 * both steer (inserting, tapping and removing cards) and read back (beeps, LED states, bytes sent
 * on a serial port). Each test fetches drivers from the engine and checks one job end to end:
 * finding a card and exchanging APDUs, keeping pin-pad keys, decoding a code in a camera frame,
 * and running EMV flows whose end arrives through a listener callback. Callback results are handed
 * back through one-element arrays and a CountDownLatch, so a test waits for the callback before it
 * asserts.
 */
package com.dorvovan.oaf.apiv3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.led.LightModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.emv.CandidateAppInfoEntity;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.emv.EmvProcessResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.OnEmvProcessListener;
import com.dorvovan.oaf.apiv3.emv.PromptEnum;
import com.obmelio.ddiinterface.Ddi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The device SDK's jobs other than printing, through APIProxy's engine down to the driver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
    private DeviceEngine engine;

    /**
     * Cards left from an earlier test are removed first, so every test starts with empty slots and
     * only the cards it inserts or taps itself.
     */
    @Before
    public void setUp() {
        Ddi.removeCards();
        engine = APIProxy.getDeviceEngine(ApplicationProvider.getApplicationContext());
    }

    /**
     * Only checks that each getter returns a driver object; what each driver does is left to the
     * later tests.
     */
    @Test
    public void everyGetterGivesItsDriver() {
        assertNotNull(engine.getBeeper());
        assertNotNull(engine.getCardReader());
        assertNotNull(engine.getCPUCardHandler(CardSlotTypeEnum.ICC1));
        assertNotNull(engine.getM1CardHandler());
        assertNotNull(engine.getMemoryCardHandler(CardSlotTypeEnum.ICC1));
        assertNotNull(engine.getDesfireHandler());
        assertNotNull(engine.getRf15693CardHandler());
        assertNotNull(engine.getUltralightCCardHandler());
        assertNotNull(engine.getEmvHandler("com.example.pos"));
        assertNotNull(engine.getHSMDevice());
        assertNotNull(engine.getLEDDriver());
        assertNotNull(engine.getPinPad());
        assertNotNull(engine.getScanner());
        assertNotNull(engine.getScanner2());
        assertNotNull(engine.getSerialPortDriver(1));
        assertEquals("dorvovan", engine.getDeviceInfo().getVendor());
    }

    @Test
    public void searchFindsTheTappedCardWhichAnswersItsApdus() throws Exception {
        Ddi.tapRfCard(new byte[]{0x11, 0x22, 0x33, 0x44});
        // One-element arrays let the anonymous listener write its results into locals, which it
        // could not reassign; code starts at 1 so a 0 read later can only come from the callback.
        CardInfoEntity[] found = new CardInfoEntity[1];
        int[] code = {1};
        CountDownLatch done = new CountDownLatch(1);
        CardReader reader = engine.getCardReader();
        // searchCard returns 0 as soon as the search starts, over both the RF and the ICC1 slot;
        // the card found is only reported later through onCardInfo.
        assertEquals(0, reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.RF, CardSlotTypeEnum.ICC1)), 5,
                new OnCardInfoListener() {
                    @Override
                    public void onCardInfo(int retCode, CardInfoEntity cardInfo) {
                        code[0] = retCode;
                        found[0] = cardInfo;
                        done.countDown();
                    }

                    @Override
                    public void onSwipeIncorrect() {
                    }

                    @Override
                    public void onMultipleCards() {
                    }
                }));
        // Blocks until onCardInfo has counted the latch down; if five seconds pass first, await
        // returns false and the test fails here rather than on a null card.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
        assertEquals(CardSlotTypeEnum.RF, found[0].getCardExistslot());
        assertEquals(RfCardTypeEnum.TYPE_A_CPU, found[0].getRfCardType());

        CPUCardHandler card = engine.getCPUCardHandler(CardSlotTypeEnum.RF);
        // The UID is read back as upper-case hex of the tapped bytes: {0x11, 0x22, 0x33, 0x44}
        // becomes "11223344".
        assertEquals("11223344", card.readUid());
        // The command is sent as raw bytes and the whole answer, status bytes included, must match
        // byte for byte.
        byte[] answer = card.exchangeAPDUCmd(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00});
        assertArrayEquals(new byte[]{0x6F, 0x04, (byte) 0x84, 0x02, 0x3F, 0x00, (byte) 0x90, 0x00}, answer);
        // with the card gone, the contact slot has none either
        Ddi.removeCards();
        assertFalse(reader.isCardExist(CardSlotTypeEnum.ICC1));
    }

    /**
     * format clears the pin pad first, so the key slots the test checks are empty apart from what
     * it writes itself.
     */
    @Test
    public void pinPadKeepsWrittenKeysAndRefusesMissingOnes() throws Exception {
        PinPad pinPad = engine.getPinPad();
        assertTrue(pinPad.format());
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // Writes a 16-byte master key into index 3 and expects 0; index 4 is never written and
        // serves as the missing key below.
        assertEquals(0, pinPad.writeMKey(3, key, 16));
        assertTrue(pinPad.isKeyExist(3));
        assertFalse(pinPad.isKeyExist(4));

        byte[] data = {0, 1, 2, 3, 4, 5, 6, 7};
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        // Java's DESede wants a 24-byte key, so the 16 key bytes are followed by their first 8
        // again (bytes 1..16, then 1..8), giving the two-key form that the pin pad's result is
        // compared with.
        byte[] full = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, full, 16, 8);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(full, "DESede"));
        assertArrayEquals(des.doFinal(data), pinPad.encryptByMKey(3, data, 8));
        // Encrypting under the master key that was never written gives null rather than an error
        // code.
        assertNull(pinPad.encryptByMKey(4, data, 8));
        // A work key can't be written under a missing master key: the write is refused with -7001
        // and nothing is stored.
        assertEquals(-7001, pinPad.writeWKey(4, WorkKeyTypeEnum.PINKEY, des.doFinal(key), 16));

        // a work key written under the master key is found and works for a MAC; one never written is not
        assertEquals(0, pinPad.writeWKey(3, WorkKeyTypeEnum.MACKEY, des.doFinal(key), 16));
        assertTrue(pinPad.isKeyExist(3, WorkKeyTypeEnum.MACKEY));
        assertFalse(pinPad.isKeyExist(3, WorkKeyTypeEnum.PINKEY));
    }

    @Test
    public void beeperLedAndSerialPortReachTheDriver() {
        engine.getBeeper().beep(150);
        engine.getLEDDriver().setLed(LightModeEnum.GREEN, true);
        SerialPortDriver port = engine.getSerialPortDriver(1);
        assertEquals(0, port.connect(new SerialCfgEntity()));
        // connect may already have recorded traffic, so the log is cleared here and entry 0 is
        // then the send below.
        Ddi.serialSent.clear();
        assertEquals(0, port.send(new byte[]{1, 2, 3}, 3));

        // Only the latest recorded beep is checked, so beeps left from earlier calls don't matter.
        assertEquals(150, (int) Ddi.beeps().get(Ddi.beeps().size() - 1));
        assertEquals(1, (int) Ddi.leds().get(3));
        assertArrayEquals(new byte[]{1, 2, 3}, Ddi.serialSent.get(0).toByteArray());
    }

    @Test
    public void scannerDecodesACodeInAFrame() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("TICKET-42", BarcodeFormat.QR_CODE, 120, 120);
        // A 120 by 120 grayscale frame, one byte per pixel and row after row, so pixel i sits at
        // column i % 120 and row i / 120 (i = 121 is column 1, row 1).
        byte[] frame = new byte[120 * 120];
        for (int i = 0; i < frame.length; i++) {
            // Set modules of the QR code become black (0) and the rest white (0xFF), the way a
            // camera sees a printed code.
            frame[i] = code.get(i % 120, i / 120) ? 0 : (byte) 0xFF;
        }
        assertEquals("TICKET-42", engine.getScanner().decode(frame, 120, 120));
        // A frame holding no code decodes to null, not to an empty string.
        assertNull(engine.getScanner().decode(new byte[120 * 120], 120, 120));
    }

    @Test
    public void emvProcessOfAnInsertedCardEndsDeclined() throws Exception {
        // Inserts a contact card with the given answer-to-reset, so the FROM_ICC channel below has
        // a card to talk to.
        Ddi.insertIccCard(new byte[]{0x3B, 0x02, 0x14, 0x50});
        EmvHandler emv = engine.getEmvHandler("com.example.pos");
        EmvTransDataEntity trans = new EmvTransDataEntity();
        trans.setChannelType(EmvChannelTypeEnum.FROM_ICC);
        trans.setTransAmt("1000");
        FirstAppSteps steps = new FirstAppSteps(emv);
        // emvProcess returns 0 once the flow has started; the flow's outcome comes later through
        // onSelApp and onFinish on the steps object.
        assertEquals(0, emv.emvProcess(trans, steps));
        assertTrue(steps.done.await(10, TimeUnit.SECONDS));
        // Only one candidate application is offered, and FirstAppSteps picks it by answering 0.
        assertEquals(Arrays.asList("1PAY.SYS.DDF01"), steps.offered);
        // the kernel's offline decline
        assertEquals(-8025, steps.result);
    }

    @Test
    public void theCardLoadLogOfATappedCardIsReadOverTheContactlessChannel() throws Exception {
        Ddi.tapRfCard(new byte[]{0x11, 0x22, 0x33, 0x44});
        EmvHandler emv = engine.getEmvHandler("com.example.pos");
        FirstAppSteps steps = new FirstAppSteps(emv);
        // Reading the load log goes through the same application selection as a transaction, so
        // the offered names and the latch show that the contactless flow reached its end.
        assertEquals(0, emv.getEmvCardLoadLog(EmvChannelTypeEnum.FROM_PICC, steps));
        assertTrue(steps.done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("2PAY.SYS.DDF01"), steps.offered);
    }

    /** Answers with the first application offered, and keeps what was offered and the end's code. */
    private static class FirstAppSteps extends EmvSteps {
        /**
         * Kept so onSelApp can answer the selection on the same handler that asked for it.
         */
        private final EmvHandler emv;
        /**
         * Counted down in onFinish only, so a waiting test wakes once the EMV flow has ended.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private List<String> offered;
        /**
         * Starts at 1 so a finish code the flow has set can be told apart from no finish at all.
         */
        private int result = 1;

        FirstAppSteps(EmvHandler emv) {
            this.emv = emv;
        }

        /**
         * Records the offered names and always chooses entry 0, whatever names or candidate apps
         * arrive.
         */
        @Override
        public void onSelApp(List<String> names, List<CandidateAppInfoEntity> apps, boolean first) {
            offered = names;
            emv.onSetSelAppResponse(0);
        }

        /**
         * The one place the latch is counted down, after the end code is stored, so a test that
         * has waited sees the code.
         */
        @Override
        public void onFinish(int retCode, EmvProcessResultEntity entity) {
            result = retCode;
            done.countDown();
        }
    }

    /** The EMV steps a test (or the SDK example) doesn't answer. */
    public abstract static class EmvSteps implements OnEmvProcessListener {
        /**
         * Empty bodies, so a subclass only has to override onSelApp and onFinish.
         */
        @Override public void onRequestAmount() { }
        @Override public void onConfirmEcSwitch() { }
        @Override public void onConfirmCardNo(CardInfoEntity cardInfo) { }
        @Override public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) { }
        @Override public void onCertVerify(String certName, String certInfo) { }
        @Override public void onOnlineProc() { }
        @Override public void onReadCardAgain() { }
        @Override public void onAfterFinalSelectedApp() { }
        @Override public void onPrompt(PromptEnum prompt) { }
        @Override public void onRemoveCard() { }
    }
}
