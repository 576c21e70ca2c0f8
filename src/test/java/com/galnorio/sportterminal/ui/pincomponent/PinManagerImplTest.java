/*
 * Exercises PinManagerImpl on Robolectric with an in-memory keystore. A PIN is saved and matched,
 * and a POS code is matched against the device id that AppLogger produces under the same AES key.
 */
package com.galnorio.sportterminal.ui.pincomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.spec.SecretKeySpec;

import app.session.AppLogger;
import launcher.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PinManagerImplTest {
    @BeforeClass
    public static void platformKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void savedPinMatchesAndAWrongOneIsRefused() {
        PinManagerImpl pinManager = PinManagerImpl.getInstance(ApplicationProvider.getApplicationContext(), null);
        // A fresh Robolectric app has no stored PIN, so noPinSetup is true until saveOrUpdatePin
        // runs.
        assertTrue(pinManager.noPinSetup());
        pinManager.saveOrUpdatePin("4711");
        assertFalse(pinManager.noPinSetup());
        assertEquals(PinManagerImpl.PinSetup.PIN_MATCHED, pinManager.doPinMatch("4711"));
        assertEquals(PinManagerImpl.PinSetup.PIN_NOT_MATCHED, pinManager.doPinMatch("1234"));
    }

    @Test
    public void posCodeIsTheDeviceIdThatAppLoggerStored() {
        Context context = ApplicationProvider.getApplicationContext();
        AppLogger.initialize(context);
        // A fixed 16-byte AES key replaces the logger's key before the device id is read, and the
        // same key object is handed to PinManagerImpl, so both sides work under one key.
        AppLogger.instance.key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        String deviceId = AppLogger.instance.getDeviceId(null);

        PinManagerImpl pinManager = PinManagerImpl.getInstance(context, AppLogger.instance.key);
        // A different code, here 0000, is refused.
        assertEquals(PinManagerImpl.PinSetup.PIN_MATCHED, pinManager.doPosCodeMatch(deviceId));
        assertEquals(PinManagerImpl.PinSetup.PIN_NOT_MATCHED, pinManager.doPosCodeMatch("0000"));
    }
}
