/*
 * Implements the device engine by lazily creating one object for each device or card handler. It
 * mostly does this by loading the implementation class by name and invoking its constructor
 * through reflection, passing the stored application context. Created objects live in static
 * fields and in static maps keyed by card slot, serial mode or package. Each getter fills its
 * cache under the engine's lock and returns null if loading or construction fails, so a later call
 * tries again. The static initializer starts the native device layer before any getter runs. The
 * constructor should receive a Context, because several methods throw without one.
 */
package com.dorvovan.oaf.apiv3;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import util.HexUtils;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireHandler;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693impl.Rf15693CardImpl;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandler;
import com.dorvovan.oaf.apiv3.card.ultralightimpl.UltralightCCardImpl;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner2;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.executor.ExecutorHolder;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;
import com.dorvovan.oaf.apiv3.jni.SmartPOSJni;
import com.obmelio.ddiinterface.Ddi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DeviceEngineImpl implements DeviceEngine {

    /**
     * Static caches shared by every engine object. Each stays null until a creation succeeds.
     */
    private static Beeper beeper;
    private static LEDDriver ledDriver;
    private static Printer printer;
    private static CardReader cardReader;
    private static M1CardHandler m1CardHandler;
    private static DesfireHandler desfireHandler;
    private static UltralightCCardHandler ultralightCCardHandler;
    private static Rf15693CardHandler rf15693CardHandler;
    private static PinPad pinPad;
    private static HSMDevice hsmDevice;
    private static Scanner scanner;
    private static Scanner2 scanner2;
    /**
     * Keyed by the mode argument. A missing or null value means no driver has been created for
     * that mode yet.
     */
    private static Map<Integer, SerialPortDriver> serialPortDrivers;
    private static Map<CardSlotTypeEnum, CPUCardHandler> cpuCardHandlers;
    private static Map<CardSlotTypeEnum, MemoryCardHandler> memoryCardHandlers;
    /**
     * Keyed by application package name.
     */
    private static Map<String, EmvHandler> emvHandlers;
    /**
     * Holds the application context from the constructor. While it is null, getEmvHandler,
     * getScanner, getScanner2 and setSystemClock throw IllegalStateException, and the other
     * getters pass null to their constructors.
     */
    private static Context appContext;

    static {
        // Runs once when the class loads, so the native system layer is initialised and given a
        // timeout value of 30000 before any device object is made.
        Ddi.ddi_ddi_sys_init();
        Ddi.ddi_sys_set_timeout(30000);
        SmartPOSJni.getInstance();
        ExecutorHolder.getInstance();
        // The maps are created here rather than per instance, so the caches outlive any single
        // engine object.
        serialPortDrivers = new HashMap<>();
        cpuCardHandlers = new HashMap<>();
        memoryCardHandlers = new HashMap<>();
        emvHandlers = new HashMap<>();
    }

    /**
     * Stores the application context rather than the one passed in. A null argument leaves any
     * previously stored context unchanged.
     */
    public DeviceEngineImpl(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Install and uninstall tasks read the context through this when they run on the executor.
     */
    public static Context getAppContext() {
        return appContext;
    }

    // Creates an instance through a possibly non-public constructor; returns null on failure
    private <T> T newInstance(Class<T> cls, Class<?>[] parameterTypes, Object[] initargs) {
        T instance = null;
        Constructor<T> constructor = null;
        try {
            constructor = cls.getDeclaredConstructor(parameterTypes);
            // setAccessible lets a constructor that is not public be invoked.
            constructor.setAccessible(true);
            instance = cls.cast(constructor.newInstance(initargs));
            constructor.setAccessible(false);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException exception) {
            exception.printStackTrace();
        }
        return instance;
    }

    @Override
    public Beeper getBeeper() {
        // Every getter checks and fills its cache while holding this engine's lock. Because
        // APIProxy hands out one engine, concurrent first calls create a single object.
        synchronized (this) {
            if (beeper == null) {
                try {
                    // Class.forName yields Class<?>, so the result is an Object and
                    // Beeper.class.cast checks its type. A missing class leaves the field null,
                    // and the next call retries.
                    beeper = Beeper.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.beep.BeeperImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
            return beeper;
        }
    }

    @Override
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum cardSlotType) {
        synchronized (this) {
            // A null slot returns null before the map is touched.
            if (cardSlotType == null) {
                return null;
            }
            // There is one handler per slot type. A null result from a failed creation is stored,
            // which still reads as absent, so the next call for that slot retries.
            if (cpuCardHandlers.get(cardSlotType) == null) {
                try {
                    cpuCardHandlers.put(cardSlotType, CPUCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.handler.CardHandlerImpl"), new Class<?>[]{Context.class, CardSlotTypeEnum.class}, new Object[]{appContext, cardSlotType})));
                } catch (ClassNotFoundException exception) {
                }
            }
            return cpuCardHandlers.get(cardSlotType);
        }
    }

    @Override
    public CardReader getCardReader() {
        synchronized (this) {
            if (DeviceEngineImpl.cardReader == null) {
                try {
                    DeviceEngineImpl.cardReader = CardReader.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.reader.DdiCardReader"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return DeviceEngineImpl.cardReader;
        }
    }

    @Override
    public DesfireHandler getDesfireHandler() {
        synchronized (this) {
            if (desfireHandler == null) {
                // DesfireHandlerImpl is referenced directly, so no class lookup by name or
                // ClassNotFoundException handling is involved.
                desfireHandler = DesfireHandler.class.cast(newInstance(DesfireHandlerImpl.class, new Class<?>[]{Context.class}, new Context[]{appContext}));
            }
            return desfireHandler;
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Builds a new DeviceInfo on every call and caches nothing. The method takes no lock.
        DeviceInfo info = new DeviceInfo();

        String osVer = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String vendor = "dorvovan";
        String sdkVer = "2.1.0";

        byte[] dsnBuf = new byte[64];
        // The serial number is read into a 64-byte buffer. A nonzero status gives an empty string,
        // not null.
        String sn = Ddi.ddi_sys_read_dsn(dsnBuf) == 0 ? HexUtils.bytesToString(dsnBuf) : "";

        boolean isThk88SupportedValue;
        // GM support is inferred from whether the chip version can be read. Status 0 means
        // supported. Any other status, an exception, or a NoSuchMethodError when the native method
        // is absent at run time means not supported.
        try {
            byte[] thk88Buf = new byte[64];
            isThk88SupportedValue = Ddi.ddi_thk88_read_version(thk88Buf, thk88Buf.length) == 0;
        } catch (Exception | NoSuchMethodError ignored) {
            isThk88SupportedValue = false;
        }

        String ksn = KsnReader.readKsn();
        String firmWareVer = SystemProperties.get("ro.product.firmware");
        // Returns an empty string if the version file cannot be read or parsed.
        String kernelVer = this.readKernelVersion();

        info.sn = sn;
        info.ksn = ksn;
        info.osVer = osVer;
        info.model = model;
        info.firmWareVer = firmWareVer;
        info.kernelVer = kernelVer;
        info.sdkVer = sdkVer;
        info.vendor = vendor;
        info.isSupportGM = isThk88SupportedValue;

        return info;
    }

    @Override
    public EmvHandler getEmvHandler(String appPackage) {
        synchronized (this) {
            // This is checked before the package argument, so a missing context throws even for an
            // empty package name.
            if (appContext == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }

            if (TextUtils.isEmpty(appPackage)) {
                return null;
            }

            // There is one handler per package. A failed creation stores null, and the next call
            // for that package retries.
            if (emvHandlers.get(appPackage) == null) {
                try {
                    emvHandlers.put(appPackage, EmvHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.emv.EmvHandlerImpl"), new Class<?>[]{Context.class, String.class}, new Object[]{appContext, appPackage})));
                } catch (ClassNotFoundException exception) {
                }
            }
            return emvHandlers.get(appPackage);
        }
    }

    @Override
    public HSMDevice getHSMDevice() {
        synchronized (this) {
            if (hsmDevice == null) {
                try {
                    hsmDevice = HSMDevice.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.hsm.HSMDeviceImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return hsmDevice;
        }
    }

    @Override
    public LEDDriver getLEDDriver() {
        synchronized (this) {
            if (ledDriver == null) {
                try {
                    ledDriver = LEDDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.led.LedDriverImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return ledDriver;
        }
    }

    @Override
    public M1CardHandler getM1CardHandler() {
        synchronized (this) {
            if (m1CardHandler == null) {
                try {
                    m1CardHandler = M1CardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.mifare.M1CardHandlerImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return m1CardHandler;
        }
    }

    @Override
    public MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum cardSlotType) {
        synchronized (this) {
            if (cardSlotType == null) {
                return null;
            }
            if (memoryCardHandlers.get(cardSlotType) == null) {
                try {
                    memoryCardHandlers.put(cardSlotType, MemoryCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandlerImpl"), new Class<?>[]{Context.class, CardSlotTypeEnum.class}, new Object[]{appContext, cardSlotType})));
                } catch (ClassNotFoundException exception) {
                }
            }
            return memoryCardHandlers.get(cardSlotType);
        }
    }

    @Override
    public PinPad getPinPad() {
        synchronized (this) {
            if (pinPad == null) {
                try {
                    pinPad = PinPad.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.pinpadimpl.PinPadImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return pinPad;
        }
    }

    @Override
    public Printer getPrinter() {
        synchronized (this) {
            if (printer == null) {
                try {
                    printer = Printer.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.printer.PrinterImpl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return printer;
        }
    }

    @Override
    public Rf15693CardHandler getRf15693CardHandler() {
        synchronized (this) {
            if (rf15693CardHandler == null) {
                // Rf15693CardImpl is referenced directly, so no class lookup by name is involved.
                rf15693CardHandler = Rf15693CardHandler.class.cast(newInstance(Rf15693CardImpl.class, new Class<?>[]{Context.class}, new Context[]{appContext}));
            }
            return rf15693CardHandler;
        }
    }

    @Override
    public Scanner getScanner() {
        synchronized (this) {
            // Unlike most getters, the scanner getters refuse to proceed without a context instead
            // of passing null to the constructor.
            if (appContext == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (scanner == null) {
                try {
                    scanner = Scanner.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.barcode.CameraScanner2"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return scanner;
        }
    }

    @Override
    public Scanner2 getScanner2() {
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (scanner2 == null) {
                try {
                    scanner2 = Scanner2.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.scanner.Scanner2Impl"), new Class<?>[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException exception) {
                }
            }
            return scanner2;
        }
    }

    @Override
    public SerialPortDriver getSerialPortDriver(int mode) {
        synchronized (this) {
            // mode is boxed to Integer as the map key. The constructor is matched with int.class
            // because it takes a primitive int.
            if (serialPortDrivers.get(mode) == null) {
                try {
                    serialPortDrivers.put(mode, SerialPortDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.serial.SerialPortDriverImpl"), new Class<?>[]{Context.class, int.class}, new Object[]{appContext, mode})));
                } catch (ClassNotFoundException exception) {
                }
            }
            return serialPortDrivers.get(mode);
        }
    }

    @Override
    public UltralightCCardHandler getUltralightCCardHandler() {
        synchronized (this) {
            if (ultralightCCardHandler == null) {
                ultralightCCardHandler = UltralightCCardHandler.class.cast(newInstance(UltralightCCardImpl.class, new Class<?>[]{Context.class}, new Context[]{appContext}));
            }
            return ultralightCCardHandler;
        }
    }

    @Override
    public int installApp(final String appPath, final OnAppOperatListener listener) {
        // The listener is not called in this rejected case. Otherwise the method returns 0 as soon
        // as the task is queued, so 0 only means the work was scheduled.
        if (TextUtils.isEmpty(appPath) || listener == null) {
            return -2;
        }

        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, and the listener is called on that thread with
                // 0 on success or -1 on failure.
                boolean result = AppInstaller.install(DeviceEngineImpl.getAppContext(), appPath);
                listener.onOperatResult(result ? 0 : -1);
            }
        });
        return 0;
    }

    /**
     * Reads /proc/version in full and returns the token after "version ", or an empty string if
     * the file is missing or the text has no such token.
     */
    private String readKernelVersion() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
        String version = "";
        try {
            String temp = "";
            while (true) {
                if ((temp = reader.readLine()) == null) {
                    break;
                }
                // Lines are joined with no separator between them.
                version = version + temp;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            // Closes the reader and then the stream, whether or not reading failed.
            try {
                reader.close();
                inputStream.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // the kernel version is the token following "version "
        String kernelVersion = "";
        try {
            if (!TextUtils.isEmpty(version)) {
                // For "Linux version 4.9.0 (gcc) #1", indexOf gives 6 and beginIndex 14. The rest
                // then starts "4.9.0 (gcc)", its first space is at 5, and the result is "4.9.0".
                // If no space follows, endIndex is -1, and the substring call throws and is
                // caught, leaving "".
                int beginIndex = version.indexOf("version ") + 8;
                int endIndex = version.substring(beginIndex).indexOf(" ");
                kernelVersion = version.substring(beginIndex).substring(0, endIndex);
            }
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
        return kernelVersion;
    }

    @Override
    public void setSystemClock(String timeStr) {
        // This is checked before the time string, so a missing context throws even for input that
        // would be ignored.
        if (appContext == null) {
            throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
        }

        // Null strings and strings shorter than 14 characters are ignored without any signal.
        // Longer strings can still pass, because DateFormat.parse reads from the start and may
        // stop before the end of the text.
        if (timeStr != null && timeStr.length() >= 14) {
            try {
                DateFormat inputFormater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                inputFormater.setLenient(false);
                // Parsing only validates the value and its result is discarded. With leniency off,
                // a month of 13 or a day of 32 throws ParseException, and nothing is broadcast.
                inputFormater.parse(timeStr);
                StringBuilder dateStr = new StringBuilder(timeStr);
                // Characters 4 and 5 hold the month. For example, 03 is rewritten as 02 and 12 as
                // 11.
                int month = Integer.valueOf(timeStr.substring(4, 6));
                // the month is sent zero-based
                dateStr.replace(4, 6, String.format(Locale.ENGLISH, "%02d", (month - 1)));
                Intent intent = new Intent();
                intent.setAction("com.android.action.SYSTEMTIME");
                intent.putExtra("systemtime", dateStr.toString());
                // The broadcast carries the adjusted string in the "systemtime" extra.
                // sendBroadcast returns nothing, so the caller gets no result.
                appContext.sendBroadcast(intent);
            } catch (Exception e) {
                // Catches parse and number-format failures alike; they are only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int uninstallApp(final String appPackage, final OnAppOperatListener listener) {
        // Same contract as installApp: -2 without calling the listener for bad arguments,
        // otherwise 0 once queued and 0 or -1 to the listener later.
        if (TextUtils.isEmpty(appPackage) || listener == null) {
            return -2;
        }
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = AppInstaller.uninstall(DeviceEngineImpl.getAppContext(), appPackage);
                listener.onOperatResult(result ? 0 : -1);
            }
        });
        return 0;
    }

}
