/*
 * Logging hook that the event sync manager uses to write text to a log file.
 */
package app.eventsync;

public interface PinEntryListener {
    void writeToLogFile(String str);
}
