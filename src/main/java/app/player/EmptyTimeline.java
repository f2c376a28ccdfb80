package app.player;

import androidx.media3.common.Timeline;

public final class EmptyTimeline extends Timeline {
    @Override
    public final int getIndexOfPeriod(Object obj) {
        return 0;
    }

    @Override
    public final Window getWindow(int i, Window window, long j) {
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
    public final Period getPeriod(int i, Period period, boolean z) {
        return null;
    }

    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final Object getUidOfPeriod(int i) {
        return null;
    }
}
