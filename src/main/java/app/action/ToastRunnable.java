/*
 * Shows a long toast with a message on the UI thread (TaskManager posts it after a download).
 */
package app.action;

import android.app.Activity;

public final class ToastRunnable implements Runnable {
	public final Activity activity;
	public final String message;

	public ToastRunnable(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Action2.showToast(activity, message, -1);
	}
}
