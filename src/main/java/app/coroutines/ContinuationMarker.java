/*
 * An OrderResponseListener subtype whose START constant comes from start(), which returns 0.
 */
package app.coroutines;

public interface ContinuationMarker extends OrderResponseListener {
    int START = start();

    static int start() {
        return 0;
    }
}
