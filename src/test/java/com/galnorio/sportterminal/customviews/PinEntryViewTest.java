/*
 * Types keys into a PinEntryView in a bare activity and checks the PIN the listener receives.
 * Trace: 1, 2, 3 fill three fields; the first DEL, in the empty fourth field, takes back 3, the
 * second takes back 2; then 5, 6, 7 complete the PIN as "1567".
 */
package com.galnorio.sportterminal.customviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinEntryViewTest {
    @Test
    public void delInAnEmptyFieldTakesBackTheDigitBeforeIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinEntryView pinEntry = new PinEntryView(activity);
        activity.setContentView(pinEntry);
        // Runs work posted while the view was attached before focus and keys are sent.
        shadowOf(Looper.getMainLooper()).idle();
        String[] pin = new String[1];
        // Only onPinEntered records a value; an incomplete PIN leaves pin[0] null.
        pinEntry.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String value) {
                pin[0] = value;
            }

            @Override
            public void onPinNotComplete() {
            }
        });
        pinEntry.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_DEL,
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7}) {
            // Each key is sent as a down then an up event, as a keyboard would.
            pinEntry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pinEntry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("1567", pin[0]);
    }
}
