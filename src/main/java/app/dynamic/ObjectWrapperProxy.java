/*
 * Client-side binder proxy for the object wrapper, passing the binder, its interface descriptor
 * and a fixed integer to the shared proxy base.
 */
package app.dynamic;

import android.os.IBinder;

import app.ipc.BaseBinderProxy;

public final class ObjectWrapperProxy extends BaseBinderProxy implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper", 2);
    }
}
