/*
 * Receives event-init progress: start, finish, and the loaded count with the retry count.
 */
package app.eventsync;

public interface StatusListener {
    void startingEventInit();
    void finishingEventInit();
    void eventInitInProgress(int i, int j);
}
