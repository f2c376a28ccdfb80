package app.action;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.AppUtils;

public abstract class Action2 {
	public final String mName;
	public boolean mSkipped = false;
	public final int mPriority;
	public String mDetail = "";

	public void execute(final Activity activity) {
		// nothing to do by default
	}

	public static void showToast(Activity activity, String text, int duration) {
		if (duration == -1)
			duration = Toast.LENGTH_LONG;

		AppUtils utils = AppUtils.getInstance(activity);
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
		mName = name;
		mPriority = priority;
	}

	public final String getName() {
		return mName;
	}

	public final boolean isSkipped() {
		return mSkipped;
	}

	public final void setSkipped(boolean skipped) {
		mSkipped = skipped;
	}

	public final void setDetail(String detail) {
		mDetail = detail;
	}
}
