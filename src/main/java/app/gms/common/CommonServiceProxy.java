/*
 * Wraps a service binder under the ICommonService interface name for CommonRequest.
 */
package app.gms.common;

import android.os.IBinder;

public final class CommonServiceProxy extends q2.a_2 {

    public CommonServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.ICommonService", 1);
    }
}
