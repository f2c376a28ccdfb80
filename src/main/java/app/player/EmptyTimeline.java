/*
 * Describes a timeline with exactly one window and no periods. getWindow only flags that window as
 * dynamic, which in Media3 means it may still change, and period lookups return 0 or null.
 */
package app.player;

import androidx.media3.common.Timeline;

public final class EmptyTimeline extends Timeline {
    @Override
    public final int getIndexOfPeriod(Object uid) {
        return 0;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        // Reuses the caller's Window when one is given and leaves its other fields untouched; only
        // isDynamic is written.
        if (window == null) {
            window = new Window();
        }
        window.isDynamic = true;
        return window;
    }

    @Override
    public final int getWindowCount() {
        return 1;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        return null;
    }

    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        return null;
    }
}
