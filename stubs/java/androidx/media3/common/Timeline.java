/*
 * Stand-in for androidx.media3's Timeline (media3 is not served): the windows and periods of what a
 * player plays, as a subclass lays them out.
 */
package androidx.media3.common;

public abstract class Timeline {
    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs);

    public abstract int getPeriodCount();

    public abstract Period getPeriod(int periodIndex, Period period, boolean setIds);

    public abstract int getIndexOfPeriod(Object uid);

    public abstract Object getUidOfPeriod(int periodIndex);

    /** A window of the timeline; dynamic when it can still change (live). */
    public static final class Window {
        public boolean isDynamic;
    }

    /** A period of the timeline. */
    public static final class Period {
    }
}
