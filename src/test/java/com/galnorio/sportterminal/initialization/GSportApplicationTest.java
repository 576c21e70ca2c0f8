/*
 * Checks that the application made from the manifest is GSportApplication and that its start-up
 * stored the terminal defaults in preferences. It then builds a UsbThermalPrintWorker through the
 * worker factory of WorkManager's configuration.
 */
package com.galnorio.sportterminal.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.PreferencesUtils;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestWorkerBuilder;

import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application named in the manifest starts, and its start-up chain completes. */
@RunWith(RobolectricTestRunner.class)
public class GSportApplicationTest {

    @Test
    public void startsFromTheManifestWithTheTerminalDefaultsAndThePrintWorkers() {
        // The cast fails with ClassCastException unless the manifest names GSportApplication.
        GSportApplication app = ApplicationProvider.getApplicationContext();

        // "init" true shows start-up ran; the following values are the defaults it stored.
        assertTrue(PreferencesUtils.getBoolean(app, "init"));
        assertEquals(Build.MODEL, PreferencesUtils.getString(app, "modelType"));
        assertEquals(20, PreferencesUtils.getInt(app, "default_Take"));
        assertEquals(60, PreferencesUtils.getInt(app, "service_sleep_prematch"));
        assertEquals(8, PreferencesUtils.getInt(app, "service_sleep_authorization"));

        // WorkManager starts on demand from the application's configuration, whose factory
        // builds the print workers with the session, managers and printer.
        WorkManager.getInstance(app);
        // Uses the factory WorkManagerImpl holds after the call above; the instanceof check shows
        // that factory made the requested worker class.
        ListenableWorker worker = TestWorkerBuilder.from(app, UsbThermalPrintWorker.class, Executors.newSingleThreadExecutor())
                .setWorkerFactory(WorkManagerImpl.getInstance(app).getConfiguration().getWorkerFactory())
                .build();
        assertTrue(worker instanceof UsbThermalPrintWorker);
    }
}
