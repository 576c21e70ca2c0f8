/*
 * Sends the request as a one-way binder call: O writes the interface token and a StatusCallback
 * bound to this request, then transacts code 1.
 */
package app.gms.common;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.l_2;

public final class CommonRequest extends CommonCallBase {

    public CommonRequest(l_2 apiClient) {
        super(apiClient);
    }

    @Override
    public final void O(com.google.android.gms.common.api.d_2 client) throws RemoteException {
        q2.a_2 service = (CommonServiceProxy) ((CommonServiceClient) client).j();
        StatusCallback callback = new StatusCallback(this);
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(service.c);
        parcel.writeStrongBinder(callback);
        try {
            // Flag 1 marks the call one-way, hence the null reply parcel.
            service.b.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

}
