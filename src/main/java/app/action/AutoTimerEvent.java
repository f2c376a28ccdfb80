/*
 * Task that reloads the autotimers from the server; with notify the timer list is told that its
 * refresh finished.
 */
package app.action;

import android.content.Context;

import app.AppUtils;
import app.timer.edit.TimerPagerFragment;

public final class AutoTimerEvent extends Action2 {
	public final boolean notify;

	public AutoTimerEvent(boolean notify) {
		super("AutoTimer Update", 4);
		this.notify = notify;
	}

	@Override
	public void refreshData(Context context) {
		AppUtils.getInstance(context).postEvent(null, "AUTOTIMER_DATA_AVAILABLE");
		if (notify)
			AppUtils.getInstance(context).postEvent(TimerPagerFragment.class.toString(), "REFRESH_FINISHED");
	}
}
