/*
 * TimerTask fired on the Timer's background thread. Each run posts a HeaderClockRunnable carrying
 * this presenter and view holder to the UI thread.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

public final class HeaderRefreshTask extends TimerTask {
	public final HeaderPresenter presenter;
	public final AbstractMediaListHeaderPresenter.ViewHolder viewHolder;

	public HeaderRefreshTask(final HeaderPresenter presenter, final AbstractMediaListHeaderPresenter.ViewHolder viewHolder) {
		this.presenter = presenter;
		this.viewHolder = viewHolder;
	}

	@Override
	public void run() {
		final HeaderClockRunnable r = new HeaderClockRunnable(this);
		// Views may only be touched on the UI thread, so the update is posted rather than done on
		// the timer thread.
		ChannelListFragment.instance.getHostActivity().runOnUiThread(r);
	}
}
