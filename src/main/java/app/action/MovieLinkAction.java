/*
 * Carries movie-linking settings. Executing it only fires two refresh events, and only when
 * mNotifyUpdate is set.
 */
package app.action;

import android.app.Activity;

import app.AppUtils;
import app.timer.edit.TimerPagerFragment;

public final class MovieLinkAction extends Action2 {
	public final boolean mOverwrite;
	public String mOldTitle;
	public String mNewTitle;
	public final boolean mIsEnabled;
	public boolean mNotifyUpdate;

	/**
	 * Form that takes a priority: the name is fixed as Movie Link and both titles stay null.
	 */
	public MovieLinkAction(final int priority, boolean enabled, boolean overwrite, boolean notifyUpdate) {
		super("Movie Link", priority);
		mIsEnabled = enabled;
		mOverwrite = overwrite;
		mNotifyUpdate = notifyUpdate;
	}

	@Override
	public final void execute(final Activity activity) {

		if (mNotifyUpdate) {
			AppUtils.getInstance(activity).fireEvent("Timer", "DATA_UPDATE_FINISH_OTHER");
			AppUtils.getInstance(activity).fireEvent(TimerPagerFragment.class.toString(), "REFRESH_FINISHED");
		}

	}

	public final String getTitle() {
		return mOldTitle;
	}

	public final String getLinkedTitle() {
		return mNewTitle;
	}

	public final boolean isOverwrite() {
		return mOverwrite;
	}

	public final boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Form for a single movie: it is enabled at priority 4 with the old title set and the linked
	 * title null. mNotifyUpdate stays false, so execute does nothing.
	 */
	public MovieLinkAction(final String name, boolean overwrite, String title) {
		super(name, 4);
		mIsEnabled = true;
		mOverwrite = overwrite;
		mNewTitle = null;
		mOldTitle = title;
	}
}
