/*
 * A timer task that holds a ClockHolder and its header view holder. On each tick it posts a
 * HeaderClockUpdater to the UI thread of ChannelEpgFragment.mFragment's host activity, because
 * Timer ticks run off the main thread.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

public final class HeaderRefreshTask2 extends TimerTask {

    public final ClockHolder presenter;

    public final AbstractMediaListHeaderPresenter.ViewHolder viewHolder;

    public HeaderRefreshTask2(ClockHolder clockHolder, AbstractMediaListHeaderPresenter.ViewHolder holder) {
        presenter = clockHolder;
        viewHolder = holder;
    }

    @Override
    public final void run() {

        ChannelEpgFragment.mFragment.getHostActivity().runOnUiThread(new HeaderClockUpdater(this));
    }
}
