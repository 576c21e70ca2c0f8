package app.work;

import androidx.work.s_2;

import app.timing.Clock;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
        s_2.e("DelayedWorkTracker");
    }

    public final WorkScheduler delegate;
    public final Clock clock;
    /**
     * Raw map, created empty and not synchronized. Guard it if it is shared across threads.
     */
    public final HashMap pendingWork;

    public DelayedWorkTracker(WorkScheduler delegate, Clock clock) {
        this.delegate = delegate;
        this.clock = clock;
        this.pendingWork = new HashMap<>();
    }
}
