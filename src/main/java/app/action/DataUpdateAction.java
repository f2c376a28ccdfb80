/*
 * Asks the user whether to run an EPG data update. The yes, background and no dialog appears only
 * if the action is not skipped, an update is needed, none is already running and the app is not in
 * TV mode. The two DataUpdateDialogListener buttons receive this action with codes 0 and 1, while
 * no goes to DialogClickHandler with code 19.
 */
package app.action;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogClickHandler;
import app.epg.Service2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Offers an EPG data update when executed.
 */
public final class DataUpdateAction extends Action2 {
	public final Service2 mEvent;
	public final boolean mIsBackground;
	public final boolean mIsRecording;
	public final boolean mShowStatus;
	public final boolean mNeedsUpdate;

	public DataUpdateAction(final String name, final int priority, final Service2 event, final boolean isBackground,
							final boolean showStatus, final boolean showSuccess, final boolean isRecording,
							final boolean needsUpdate) {
		super(name, priority);
		mEvent = event;
		mIsBackground = isBackground;
		mShowStatus = showStatus;
		mIsRecording = isRecording;
		mNeedsUpdate = needsUpdate;
	}

	@Override
	public final void execute(final Activity activity) {
		// Checking dataUpdateRunning keeps a second prompt from appearing while an update is
		// already in progress.
		if ((!isSkipped()) && mNeedsUpdate && !AppUtils.getInstance(activity).dataUpdateRunning
				&& !AppUtils.getInstance(activity).isTvMode()) {
			AlertDialog.Builder builderSure = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
			builderSure.setTitle(R.string.menu_dataupdate);
			builderSure.setMessage(R.string.epg_update_msg);
			builderSure.setPositiveButton(R.string.yes, new DataUpdateDialogListener(this, activity, 0));
			builderSure.setNeutralButton(R.string.background_tuner, new DataUpdateDialogListener(this, activity, 1));
			builderSure.setNegativeButton(R.string.no, new DialogClickHandler(this, 19));
			// If showing throws, the exception is dropped and the user simply sees no prompt.
			try {
				builderSure.create().show();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public final Service2 getEvent() {
		return mEvent;
	}

	public final boolean isRecording() {
		return mIsRecording;
	}

	public final boolean isBackground() {
		return mIsBackground;
	}

	public final boolean isShowStatus() {
		return mShowStatus;
	}
}
