/*
 * Declares the single entry point through which callers reach each terminal device and card
 * handler, plus device information, clock setting and application install and removal. Some
 * getters take a key such as a card slot, a serial mode or an application package, and
 * implementations may return a separate handler for each key.
 */
package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandler;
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
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;

public interface DeviceEngine {

    Beeper getBeeper();

    CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType);

    CardReader getCardReader();

    DesfireHandler getDesfireHandler();

    DeviceInfo getDeviceInfo();

    /**
     * DeviceEngineImpl keeps one handler per package name and returns null for an empty name.
     */
    EmvHandler getEmvHandler(String appPackage);

    HSMDevice getHSMDevice();

    LEDDriver getLEDDriver();

    M1CardHandler getM1CardHandler();

    MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum slotType);

    PinPad getPinPad();

    Printer getPrinter();

    Rf15693CardHandler getRf15693CardHandler();

    Scanner getScanner();

    Scanner2 getScanner2();

    /**
     * DeviceEngineImpl keeps one driver per mode value.
     */
    SerialPortDriver getSerialPortDriver(int mode);

    UltralightCCardHandler getUltralightCCardHandler();

    /**
     * In DeviceEngineImpl this returns -2 for an empty path or a null listener and 0 once the work
     * is queued. The listener later receives 0 for success or -1 for failure.
     */
    int installApp(String appPath, OnAppOperatListener onAppOperatListener);

    void setSystemClock(String timeStr);

    /**
     * Same return codes and listener results as installApp.
     */
    int uninstallApp(String appPackage, OnAppOperatListener onAppOperatListener);
}
