package launcher;

import androidx.test.core.app.ApplicationProvider;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceSdkTest;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.emv.CandidateAppInfoEntity;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.emv.EmvProcessResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.obmelio.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.HexUtils;

/**
 * A short use of the device SDK on the driver stand-in (README "Start"): the engine, a printed
 * line, a beep, a card put in the slot and found, a key written to the PIN pad and found, a missing
 * key refused, and an EMV process of an inserted card to its end. Run with
 * START_MAIN=launcher.DeviceSdkExample bash start.sh
 */
public class DeviceSdkExample {
    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the runner reads it for this
        // run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        // Prints each failure's stack trace, since the exit code alone gives no detail.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // The engine comes from the application context that the Robolectric runner provides.
            DeviceEngine engine = APIProxy.getDeviceEngine(ApplicationProvider.getApplicationContext());
            System.out.println("engine: " + engine.getDeviceInfo().getVendor() + " SDK " + engine.getDeviceInfo().getSdkVer());

            Printer printer = engine.getPrinter();
            printer.initPrinter();
            printer.appendPrnStr("HELLO SDK", 24, AlignEnum.LEFT, true);
            CountDownLatch printed = new CountDownLatch(1);
            // Printing finishes asynchronously; the callback prints the result code and releases
            // the latch.
            printer.startPrint(false, code -> {
                System.out.println("print result: " + code);
                printed.countDown();
            });
            // Waits at most 10 seconds and ignores the boolean result, so a timeout still moves on
            // to reading the paper.
            printed.await(10, TimeUnit.SECONDS);
            // Each printed piece carries either text or a grid of dots, and the null test picks
            // which one is shown.
            for (Ddi.Printed piece : Ddi.paper()) {
                System.out.println("paper: " + (piece.text != null ? piece.text : piece.dots.length + " dot rows"));
                if (piece.dots != null) {
                    // every second dot row and column of the line's first 200 dots
                    for (int y = 0; y < piece.dots.length; y += 2) {
                        StringBuilder row = new StringBuilder();
                        for (int x = 0; x < 200; x += 2) {
                            // Each output character covers two adjacent dots of every second row,
                            // so 200 dots become 100 characters; x stops at 198, so x + 1 is at
                            // most 199, and each dot row needs at least 200 entries.
                            row.append(piece.dots[y][x] || piece.dots[y][x + 1] ? '#' : ' ');
                        }
                        // Rows with no set dot are skipped.
                        if (row.toString().trim().length() > 0) System.out.println("  |" + row);
                    }
                }
            }

            engine.getBeeper().beep(200);
            // Ddi records the beep durations in milliseconds, so the 200 ms beep should appear
            // there.
            System.out.println("beeps sounded (ms): " + Ddi.beeps());

            // Places a contactless card with a 4-byte UID in the field before the search starts.
            Ddi.tapRfCard(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3});
            CountDownLatch found = new CountDownLatch(1);
            // Searches the contactless slot and the first contact slot; the listener releases the
            // latch on the first card report.
            engine.getCardReader().searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.RF, CardSlotTypeEnum.ICC1)), 10,
                    new OnCardInfoListener() {
                        @Override
                        public void onCardInfo(int retCode, CardInfoEntity cardInfo) {
                            System.out.println("card search: " + retCode + (cardInfo == null ? ""
                                    : ", a " + cardInfo.getRfCardType() + " card in slot " + cardInfo.getCardExistslot()));
                            found.countDown();
                        }

                        @Override
                        public void onSwipeIncorrect() {
                        }

                        @Override
                        public void onMultipleCards() {
                        }
                    });
            // Waits up to 15 seconds, while the search's own timeout argument is 10.
            found.await(15, TimeUnit.SECONDS);
            System.out.println("card UID: " + engine.getCPUCardHandler(CardSlotTypeEnum.RF).readUid());
            // Sends a SELECT command through the contactless CPU card handler and prints the
            // response as hex.
            System.out.println("SELECT 3F00 answered: " + HexUtils.bytesToHex(engine.getCPUCardHandler(CardSlotTypeEnum.RF)
                    .exchangeAPDUCmd(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00})));
            // Clears the tapped card so the EMV step below meets only the inserted contact card.
            Ddi.removeCards();

            PinPad pinPad = engine.getPinPad();
            // Formatting first clears stored keys, so key 2 is known to be absent for the refusal
            // checks below.
            pinPad.format();
            byte[] key = HexUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
            // A 16-byte master key, from 32 hex digits, goes into slot 1.
            System.out.println("write master key 1: " + pinPad.writeMKey(1, key, key.length));
            System.out.println("key 1 found: " + pinPad.isKeyExist(1) + ", key 2 found: " + pinPad.isKeyExist(2));
            System.out.println("encrypt with key 1: " + HexUtils.bytesToHex(pinPad.encryptByMKey(1, new byte[8], 8)));
            // Both calls use the empty slot 2, and their printed results show how the PIN pad
            // answers a missing master key.
            System.out.println("encrypt with missing key 2: " + pinPad.encryptByMKey(2, new byte[8], 8)
                    + ", work key under key 2: " + pinPad.writeWKey(2, WorkKeyTypeEnum.PINKEY, new byte[16], 16));

            // Inserts a contact card, given by its bytes, into the ICC slot for the EMV process.
            Ddi.insertIccCard(new byte[]{0x3B, 0x02, 0x14, 0x50});
            EmvHandler emv = engine.getEmvHandler("com.example.pos");
            EmvTransDataEntity trans = new EmvTransDataEntity();
            // Tells the EMV process to read the contact card.
            trans.setChannelType(EmvChannelTypeEnum.FROM_ICC);
            trans.setTransAmt("1000");
            CountDownLatch finished = new CountDownLatch(1);
            emv.emvProcess(trans, new DeviceSdkTest.EmvSteps() {
                @Override
                public void onSelApp(List<String> names, List<CandidateAppInfoEntity> apps, boolean first) {
                    System.out.println("EMV applications offered: " + names + ", choosing the first");
                    // The choice is answered through the handler, here with index 0, the first
                    // name offered.
                    emv.onSetSelAppResponse(0);
                }

                @Override
                public void onFinish(int retCode, EmvProcessResultEntity result) {
                    System.out.println("EMV process finished: " + retCode);
                    finished.countDown();
                }

            });
            // Waits up to 15 seconds for onFinish; only these two steps are overridden, and the
            // rest come from DeviceSdkTest.EmvSteps.
            finished.await(15, TimeUnit.SECONDS);
        }
    }
}
