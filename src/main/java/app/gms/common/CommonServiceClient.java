/*
 * Connection client for the common service. k and l return the interface name and a start action
 * string, and g turns a bound IBinder into a CommonServiceProxy. The constructor passes 39 and its
 * own arguments on to the superclass.
 */
package app.gms.common;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.j_2;

import f2.k_2;
import f2.n_2;

public final class CommonServiceClient extends n_2 {
    @Override
    public final IInterface g(IBinder iBinder) {
        IInterface iInterface;
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface finds an in-process object registered under this name. It is reused
        // when it is already a CommonServiceProxy; otherwise the binder is wrapped in a new proxy.
        IInterface iInterface2 = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        if (iInterface2 instanceof CommonServiceProxy) {
            iInterface = (CommonServiceProxy)iInterface2;
        } else {
            iInterface = new CommonServiceProxy(iBinder);
        }
        return iInterface;
    }
    @Override
    public final String k() {
        return "com.google.android.gms.common.internal.service.ICommonService";
    }
    @Override
    public final String l() {
        return "com.google.android.gms.common.service.START";
    }

    public CommonServiceClient(Context context, Looper iLooper, k_2 settings, j_2 callbacks, com.google.android.gms.common.api.k_2 listener) {
        super(context, iLooper, 39, settings, callbacks, listener);
    }
}
