/*
 * Callback contract: supplies an OrderResponseListener context and receives results through
 * resumeWith.
 */
package app.coroutines;

public interface Continuation {
    OrderResponseListener getContext();

    void resumeWith(Object result);
}
