/*
 * Builds print workers for WorkManager and supplies the session, game managers and printer handles
 * that default reflection-based construction cannot provide. The constructor stores these
 * dependencies once. createWorker matches the requested class name against each supported worker
 * class and passes that worker the subset of dependencies its constructor takes. Workers built by
 * one factory share the same manager and printer instances.
 */
package com.galnorio.sportterminal.print.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import app.data.TerminalSession;

import printer.ThermalPrinterController;

import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.print.worker.printer.DorvovanPrintListenableWorker;
import com.galnorio.sportterminal.print.worker.printer.RawBtPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.SunmiPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;
import com.dorvovan.oaf.apiv3.device.printer.Printer;

public class PrintWorkerFactory extends WorkerFactory {

    /**
     * Each field is handed by reference to the workers created, so all of them see the same
     * session and manager objects.
     */
    TerminalSession usersManager;
    GSportEventsManager eventsManager;
    GSportJackpotManager jackpotManager;
    GSportsLottoTraditionnalManager lottoManager;
    GSportsInstantWinManager instantWinManager;
    GSportsLotto5_90Manager lotto5_90Manager;
    /**
     * Of the workers built here, only UsbThermalPrintWorker receives this controller.
     */
    ThermalPrinterController usbThermalPrinter;
    Printer dorvovanPrinter;

    public PrintWorkerFactory(TerminalSession usersManager, GSportEventsManager eventsManager,
                              GSportJackpotManager jackpotManager,
                              GSportsLottoTraditionnalManager lottoManager,
                              GSportsInstantWinManager instantWinManager,
                              GSportsLotto5_90Manager lotto5_90Manager,
                              ThermalPrinterController usbThermalPrinter,
                              Printer dorvovanPrinter) {
        this.usersManager = usersManager;
        this.eventsManager = eventsManager;
        this.jackpotManager = jackpotManager;
        this.lottoManager = lottoManager;
        this.instantWinManager = instantWinManager;
        this.lotto5_90Manager = lotto5_90Manager;
        this.usbThermalPrinter = usbThermalPrinter;
        this.dorvovanPrinter = dorvovanPrinter;
    }

    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        // Names are compared to Class.getName(), the fully qualified name WorkManager records for
        // each request. Renaming or moving a worker class therefore changes the name that must
        // match.
        if (workerClassName.equals(RawBtPrintWorker.class.getName())) {
            // RawBtPrintWorker and SunmiPrintWorker take only the session and the events, jackpot
            // and lotto managers.
            return new RawBtPrintWorker(appContext, workerParameters, usersManager, eventsManager, jackpotManager, lottoManager);
        } else if (workerClassName.equals(SunmiPrintWorker.class.getName())) {
            return new SunmiPrintWorker(appContext, workerParameters, usersManager, eventsManager, jackpotManager, lottoManager);
        } else if (workerClassName.equals(UsbThermalPrintWorker.class.getName())) {
            // UsbThermalPrintWorker also takes the instant win manager, the lotto 5/90 manager and
            // the USB printer controller.
            return new UsbThermalPrintWorker(appContext, workerParameters, usersManager, eventsManager, jackpotManager, lottoManager,
                    instantWinManager, lotto5_90Manager, usbThermalPrinter);
        } else if (workerClassName.equals(DorvovanPrintListenableWorker.class.getName())) {
            // Only this worker receives the Dorvovan printer handle.
            return new DorvovanPrintListenableWorker(appContext, workerParameters, usersManager, eventsManager, jackpotManager, lottoManager, dorvovanPrinter);
        }

        // Returning null for any other class name lets WorkManager fall back to its default
        // factory, which creates the worker by reflection.
        return null;
    }
}
