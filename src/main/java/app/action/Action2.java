/*
 * Base type for queued actions: each carries a name and priority fixed at construction, plus a
 * skipped flag and a detail string that callers set before running it. Subclasses override
 * execute, which runs with an Activity, and refreshData, which runs with a Context; both do
 * nothing here.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.AppUtils;

public abstract class Action2 {
	public final String name;
	public boolean skipped = false;
	public final int priority;
	public String detail = "";

	public void execute(final Activity activity) {
		// nothing to do by default
	}

	public static void showToast(Activity activity, String text, int duration) {
		// Callers pass -1 to ask for Toast.LENGTH_LONG; any other value goes to the toast
		// unchanged.
		if (duration == -1)
			duration = Toast.LENGTH_LONG;

		AppUtils utils = AppUtils.getInstance(activity);
		// Any exception while showing is swallowed, so a failed toast never interrupts the calling
		// action.
		try {
			Integer toastLayout = utils.customToastLayout;
			if (toastLayout != null) {
				utils.showCustomToast(activity, duration, toastLayout, text);
			} else {
				Toast.makeText(utils.getAppContext(false), text, duration).show();
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public void refreshData(final Context ctx) {
		// nothing to do by default
	}

	public Action2(String name, int priority) {
		this.name = name;
		this.priority = priority;
	}

	public final String getName() {
		return name;
	}

	public final boolean isSkipped() {
		return skipped;
	}

	public final void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public final void setDetail(String detail) {
		this.detail = detail;
	}
}
