package com.dorvovan.scan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the camera scan service's result callback (a device service interface, not in the tree). */
public interface ScanCallback extends IInterface {
    void onResult(int code, String data) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not handle incoming binder transactions.
     */
    abstract class Stub extends Binder implements ScanCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
