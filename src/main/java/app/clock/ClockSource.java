package app.clock;

import android.os.SystemClock;

/**
 * A {@link Clock} backed by either the elapsed-realtime clock or the wall clock.
 */
public final class ClockSource implements Clock {

    // types of clock
    public static final int ELAPSED_TIME = 0;

    // current type for this instance
    public final int mClockType;

    /**
     * Creates the clock.
     *
     * @param clockType the type of the clock
     */
    public ClockSource(int clockType) {
        mClockType = clockType;
    }

    public final long now() {
        switch (mClockType) {
            case ELAPSED_TIME:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}
