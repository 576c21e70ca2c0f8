/*
 * Binder callback holding the pending call that CallbackStub passes the status to.
 */
package app.gms.common;

public final class StatusCallback extends CallbackStub{

    public final e2.c_2 callback;

    public StatusCallback(e2.c_2 callback) {
        this.callback = callback;
    }
}
