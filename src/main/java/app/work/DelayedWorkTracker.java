/*
 * Holds a scheduler to delegate to, a clock and an empty map of pending work. Construction only
 * stores these, and class loading builds a logger tag.
 */
package app.work;

import androidx.work.Clock;
import androidx.work.Logger;
import androidx.work.impl.Scheduler;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
        Logger.tagWithPrefix("DelayedWorkTracker");
    }

    public final Scheduler delegate;
    public final Clock clock;
    public final HashMap pendingWork;

    public DelayedWorkTracker(Scheduler delegate, Clock clock) {
        this.delegate = delegate;
        this.clock = clock;
        this.pendingWork = new HashMap<>();
    }
}
