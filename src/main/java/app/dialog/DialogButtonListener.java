/*
 * Handles dialog button clicks for two kinds of owner, selected by mode. Mode 0 expects a
 * TimerConflictDialog and queues an AddTimerTask with its timers. Any other mode expects a
 * LanguageChangeListener and restarts the activity of its fragment. The target must match the
 * mode, or the cast throws.
 */
package app.dialog;

import android.content.DialogInterface;

import app.AppUtils;
import app.action.AddTimerTask;
import app.action.TaskManager;

import de.zenrotec.dreamepg.LanguageChangeListener;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final Object target;

	public DialogButtonListener(Object target, int i) {
		this.mode = i;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.mode) {
			case 0:
				TaskManager.getInstance(((TimerConflictDialog)this.target).getHostActivity()).addTask(new AddTimerTask(((TimerConflictDialog)this.target).timers));
				androidx.mediarouter.media.c_2.m(((TimerConflictDialog)this.target).getHostActivity());
				return;
			default:
				AppUtils.restartActivity(((LanguageChangeListener)this.target).fragment.getActivity());
				return;
		}
	}

}
