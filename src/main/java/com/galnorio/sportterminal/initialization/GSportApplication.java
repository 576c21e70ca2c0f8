/*
 * Application entry point for the terminal. ACRA crash reporting with an HTTP sender is set up in
 * attachBaseContext. onCreate then installs Conscrypt as the top security provider and runs
 * terminal start-up: logger, crash setup, first-run preferences through InitTerminal, model
 * detection, creation of the printer driver for that model, and data loading. The class also acts
 * as the WorkManager configuration provider, handing the printer objects it created to the print
 * worker factory. The two printer handles are shared state: they are created lazily under one
 * lock, read directly by the status, version and configuration methods, and cleared in
 * onTerminate.
 */
package com.galnorio.sportterminal.initialization;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.DelegatingWorkerFactory;
import androidx.work.PreferencesUtils;

import printer.ThermalPrinterController;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.print.worker.PrintWorkerFactory;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.telpo.tps550.api.TelpoException;

import app.data.TerminalSession;
import app.data.AppContext;

import app.session.AppLogger;

import database.DatabaseLoader;

import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.conscrypt.Conscrypt;

import reporting.CrashReportingSetup;

import config.BettingConfig;

import app.realm.RealmHolder;
import app.sync.InstantWinSyncManager;

public class GSportApplication extends MultiDexApplication implements Configuration.Provider {
    private static final String TAG = GSportApplication.class.getName();
    /**
     * Assigned only at the end of onCreate, after initTerminal, so getAppContext returns null
     * while start-up is still running.
     */
    private static Context appContext;
    /**
     * A single lock guards the lazy creation of both printer handles, so concurrent callers
     * receive the same instance.
     */
    private final Object mLockObj = new Object();
    /**
     * Created only when the stored model type starts with "TPS"; on other models it stays null.
     */
    private ThermalPrinterController usbThermalPrinter;
    /**
     * Created only for models listed in Consts.DORVOVAN_MODELS; otherwise it stays null, and so
     * does the printer handed to the worker factory.
     */
    private DeviceEngine dorvovanDeviceEngine;

    /**
     * Method for reaching the mac address of the terminal.
     *
     * @return The mac address as {@link String}.
     */
    private String getMacAddressId() {
        WifiManager wifiMan = (WifiManager) this.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Creates the engine through APIProxy on the first call and returns the cached instance on
     * later calls.
     */
    private DeviceEngine getDorvovanPrinter() {
        synchronized (mLockObj) {
            if (dorvovanDeviceEngine == null) {
                dorvovanDeviceEngine = APIProxy.getDeviceEngine(this);
            }
            return dorvovanDeviceEngine;
        }
    }

    private void initTerminal() {
        // The logger is initialized first so that every later step, including InitTerminal, can
        // write to it.
        AppLogger.initialize(getApplicationContext());
        AppLogger.log("--------------------------------------------------------------------------------------");
        AppLogger.log("GSport for Android is starting...");

        CrashReportingSetup.init(this.getApplicationContext());

        //Init SharedPreference, only first time.
        boolean initDone = new InitTerminal(this).init();

        // init() returns true only on the first run, when it has already stored Build.MODEL. On
        // later runs the model is written here only if no value is stored yet.
        if (!initDone && PreferencesUtils.getString(getApplicationContext(), "modelType") == null)
            PreferencesUtils.putString(getApplicationContext(), "modelType", Build.MODEL);

        getMacAddressId();
        AppContext.init(this);

        String modelType = PreferencesUtils.getString(getApplicationContext(), "modelType");
        // Chooses the printer driver from the stored model. Models starting with "TPS" get the USB
        // thermal printer, and its version string is saved. Models in Consts.DORVOVAN_MODELS get
        // the Dorvovan engine. Any other model gets neither printer.
        if (modelType.startsWith("TPS")) {
            getUsbThermalPrinter();
            // getUsbThermalPrinter must run first, because getUsbPrinterVersion uses the field
            // directly.
            PreferencesUtils.putString(getApplicationContext(), "modelPrinterVersion", getUsbPrinterVersion());
        } else if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(modelType)) {
            getDorvovanPrinter();
        }

        loadData(initDone);

        AppLogger.log(TAG + ": onCreate: Finished");
    }

    /**
     * Loading data.
     */
    private void loadData(boolean initDone) {
        AppLogger.log(TAG + ": loadData: init DB");

        //Init Database
        RealmHolder.getManager(this);
        BettingConfig.init(this);
        DatabaseLoader.init(this);

        InstantWinSyncManager.init(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so crash reporting is active during the whole start-up sequence.
        super.attachBaseContext(base);
        // These headers go with each HTTP report. The language is taken from the device locale at
        // the moment the app starts.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ChannelId", "3");
        headers.put("brandId", "1001");
        headers.put("channelKey", "YOUR_CHANNEL_KEY");
        headers.put("language", Locale.getDefault().getLanguage());

        ACRA.DEV_LOGGING = true;
        ACRA.init(this, new CoreConfigurationBuilder()
                .withBuildConfigClass(com.galnorio.sportterminal.BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withReportContent(ReportField.REPORT_ID, ReportField.APP_VERSION_NAME, ReportField.PHONE_MODEL,
                        ReportField.ANDROID_VERSION, ReportField.STACK_TRACE, ReportField.CUSTOM_DATA, ReportField.LOGCAT)
                .withPluginConfigurations(new HttpSenderConfigurationBuilder()
                        .withUri("https://reports.example/services/epapi/log/reportException")
                        .withHttpHeaders(headers).build()));

        // The same identifiers are also added as custom data, which is part of the report content,
        // so they appear inside the JSON body as well as in the headers.
        ACRA.getErrorReporter().putCustomData("brandId", "1001");
        ACRA.getErrorReporter().putCustomData("language", Locale.getDefault().getLanguage());
        ACRA.getErrorReporter().putCustomData("ChannelId", "3");
        ACRA.getErrorReporter().putCustomData("Host", "reports.example");
        ACRA.getErrorReporter().putCustomData("appVersion", "15.3.3-17");
        ACRA.getErrorReporter().putCustomData("TAG", "ERROR");
    }

    public int getDorvovanPrintStatus() {
        // A result of -1 means the engine was missing or a printer call threw.
        int printStatus = -1;
        try {
            // Throws if the Dorvovan engine was never created; the catch then leaves the status at
            // -1.
            com.dorvovan.oaf.apiv3.device.printer.Printer mPrinter = dorvovanDeviceEngine.getPrinter();
            // The printer is initialized before its status is read.
            mPrinter.initPrinter();

            printStatus = mPrinter.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printStatus;
    }

    /**
     * Method for retrieving the status of the printer.
     *
     * @return The status from the printer as {@link Integer}.
     */
    public int getUsbPrinterStatus() {
        // A result of -1 means no status could be read. If open or checkStatus throws, the status
        // is read once more without reopening, and the printer is closed in both paths.
        int status = -1;
        try {
            usbThermalPrinter.open();
            status = usbThermalPrinter.checkStatus();
            usbThermalPrinter.close();
        } catch (TelpoException e) {
            try {
                status = usbThermalPrinter.checkStatus();
            } catch (TelpoException telpoException) {
                telpoException.printStackTrace();
            }
            usbThermalPrinter.close();
            e.printStackTrace();
            return status;
        }
        return status;
    }

    /**
     * Method for retrieving the version of the printer.
     *
     * @return The version from the printer as {@link String}.
     */
    public String getUsbPrinterVersion() {
        // An empty string means no version could be read. The failure handling matches
        // getUsbPrinterStatus: one retry without reopening, then close.
        String version = "";
        try {
            usbThermalPrinter.open();
            version = usbThermalPrinter.getVersion();
            usbThermalPrinter.close();
        } catch (TelpoException e) {
            try {
                version = usbThermalPrinter.getVersion();
            } catch (TelpoException telpoException) {
                telpoException.printStackTrace();
            }
            usbThermalPrinter.close();
            e.printStackTrace();
            return version;
        }
        return version;
    }

    /**
     * Method for ensuring the singleton behaviour of the terminal usb printer.
     *
     * @return The printer as {@link ThermalPrinterController}.
     */
    public ThermalPrinterController getUsbThermalPrinter() {
        // Lazy creation under mLockObj means every caller shares one controller.
        synchronized (mLockObj) {
            if (usbThermalPrinter == null) {
                usbThermalPrinter = new ThermalPrinterController(this);
            }
            return usbThermalPrinter;
        }
    }

    /**
     * In this method are defined all workers which are not including defaults.
     *
     * @return The {@link androidx.work.Configuration}.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // The delegating factory asks the print factory first. If that factory returns no worker,
        // WorkManager falls back to its default creation by class name.
        DelegatingWorkerFactory delegatingWorkerFactory = new DelegatingWorkerFactory();
        // The printer fields are read directly rather than through the lazy getters. Any printer
        // not yet created is therefore passed as null, and the Dorvovan printer is null whenever
        // the engine is.
        PrintWorkerFactory printWorkerFactory = new PrintWorkerFactory(TerminalSession.getInstance(), GSportEventsManager.getInstance(), GSportJackpotManager.getInstance(), GSportsLottoTraditionnalManager.getInstance(), GSportsInstantWinManager.getInstance(), GSportsLotto5_90Manager.getInstance(),
                usbThermalPrinter, dorvovanDeviceEngine != null ? dorvovanDeviceEngine.getPrinter() : null);
        delegatingWorkerFactory.addFactory(printWorkerFactory);

        Configuration.Builder builder = new Configuration.Builder();
        builder.setWorkerFactory(delegatingWorkerFactory);
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Position 1 is the highest priority, so later security and TLS lookups prefer Conscrypt.
        // It is inserted before initTerminal so that components created there already see it.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        initTerminal();
        appContext = this.getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Drops both printer references; a later call to a getter would create new ones.
        usbThermalPrinter = null;
        dorvovanDeviceEngine = null;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
