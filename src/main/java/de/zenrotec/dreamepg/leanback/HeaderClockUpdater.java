/*
 * When run while FragmentNavigator.channelEpgActive is true, it sets the header text to the
 * presenter title, a dash and the current time; otherwise it cancels and clears the shared
 * ClockHolder.refreshTimer.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;
import java.util.Timer;

import app.connection.FragmentNavigator;
import app.format.Database;

public final class HeaderClockUpdater implements Runnable {

    public final HeaderRefreshTask2 header;

    public HeaderClockUpdater(HeaderRefreshTask2 header) {
        this.header = header;
    }

    @Override
    public final void run() {
        if (FragmentNavigator.channelEpgActive) {
            header.viewHolder.getHeaderView().setText(header.presenter.title + " - " + Database.getTimeFormat().format(new Date()) + "   ");

        } else {
            Timer timer = ClockHolder.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
            ClockHolder.refreshTimer = null;
        }
    }
}
