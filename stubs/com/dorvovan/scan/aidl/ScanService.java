package com.dorvovan.scan.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the terminal's camera scan service interface (a device service, not in the tree):
 * the calls CameraScanner2 makes on the bound service. No such service runs here, so nothing binds.
 */
public interface ScanService extends IInterface {
    void setConfig(Bundle config) throws RemoteException;

    int scan(int timeout, ScanCallback callback) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub {
        /** The service behind the binder, when it runs in this process. */
        public static ScanService asInterface(IBinder binder) {
            // A binder from another process gives null here, where an AIDL-generated Stub wraps it
            // in a proxy.
            return binder == null ? null : (ScanService) binder.queryLocalInterface("com.dorvovan.scan.aidl.ScanService");
        }
    }
}
