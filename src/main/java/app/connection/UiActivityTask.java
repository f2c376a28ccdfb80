/*
 * Runnable that moves work onto the UI thread by posting a TaskRunnable built from itself with
 * code 7.
 */
package app.connection;

import app.dialog.PiconProgressDialog;
import app.tasks.TaskRunnable;

public final class UiActivityTask implements Runnable {

	public final ItemClickListener owner;

	public final PiconProgressDialog listener;

	public UiActivityTask(ItemClickListener owner, PiconProgressDialog listener) {
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * Needs the owner's fragment to be attached, since it reaches the UI thread through
	 * getActivity.
	 */
	public final void run() {
		owner.fragment.getActivity().runOnUiThread(new TaskRunnable(this, 7));
	}
}
