/*
 * Runs on the UI thread for each clock tick. It rewrites the header as title, " - " and the
 * current date, or stops the shared timer once the channel list is no longer active.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;

import app.connection.FragmentNavigator;

public final class HeaderClockRunnable implements Runnable {
	public final HeaderRefreshTask task;

	public HeaderClockRunnable(final HeaderRefreshTask headerRefreshTask) {
		this.task = headerRefreshTask;
	}

	@Override
	public void run() {
		if (FragmentNavigator.channelListActive)
			this.task.viewHolder.getHeaderView().setText(this.task.presenter.title + " - " + app.format.Database.getDateFormat().format(new Date()) + "   ");
		else {
			// Cancelling and nulling the static timer ends all further ticks, and the next header
			// bind starts a new one.
			if (HeaderPresenter.clockTimer != null)
				HeaderPresenter.clockTimer.cancel();
			HeaderPresenter.clockTimer = null;
		}
	}
}
