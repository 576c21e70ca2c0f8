package com.galnorio.sportterminal.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.d0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application named in the manifest starts, and its start-up chain completes. */
@RunWith(RobolectricTestRunner.class)
public class GSportApplicationTest {

    @Test
    public void startsFromTheManifestWithTheTerminalDefaults() {
        GSportApplication app = ApplicationProvider.getApplicationContext();

        assertTrue(d0_2.b(app, "init"));
        assertEquals(Build.MODEL, d0_2.g(app, "modelType"));
        assertEquals(20, d0_2.e(app, "default_Take"));
        assertEquals(60, d0_2.e(app, "service_sleep_prematch"));
        assertEquals(8, d0_2.e(app, "service_sleep_authorization"));
    }
}
