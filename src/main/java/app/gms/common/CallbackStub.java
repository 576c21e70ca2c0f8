/*
 * Binder stub for the common callbacks interface. On transaction code 1 it reads an int status
 * code, wraps it in a Status with no message, hands it to the callback kept by StatusCallback, and
 * replies with no exception.
 */
package app.gms.common;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public abstract class CallbackStub extends r2.a_2
{
    public CallbackStub()
    {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }
    @Override
    public final boolean k(int code, Parcel data, Parcel reply) {
        if (code == 1) {
            int statusCode = data.readInt();
            StatusCallback self = (StatusCallback) this;
            Status status = new Status(statusCode, null);
            BasePendingResult result = (e2.b_2) self.callback;
            result.J(status);
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
