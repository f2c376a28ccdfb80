/*
 * Draws the list header and starts a timer that keeps a clock in its text. HeaderRefreshTask hands
 * each tick to HeaderClockRunnable on the UI thread.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.Timer;

public final class HeaderPresenter extends AbstractMediaListHeaderPresenter {
	public final String title;
	/**
	 * Static, so all instances share one timer. Each bind replaces it, and HeaderClockRunnable
	 * clears it.
	 */
	public static Timer clockTimer;

	public HeaderPresenter(final String title) {
		setBackgroundColor(app.AppUtils.getThemeHelper().getColor(R.attr.defaultBrandColorDark));
		this.title = title;
	}

	@Override
	public void onBindMediaListHeaderViewHolder(final ViewHolder vh, final Object item) {
		vh.getHeaderView().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		// The old timer is cancelled first so rebinding never leaves two timers writing to
		// headers.
		if (clockTimer != null)
			clockTimer.cancel();

		clockTimer = new Timer();
		final HeaderRefreshTask task = new HeaderRefreshTask(this, vh);
		// A delay of 0 draws the clock at once, then it repeats every 60,000 ms.
		clockTimer.schedule(task, 0, 60 * 1000); // 60s
	}
}
