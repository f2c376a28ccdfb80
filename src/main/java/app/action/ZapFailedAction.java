/*
 * Reports the result of switching to a service. If not skipped and not suppressed, it shows a
 * standby prompt when the detail mentions standby and handled is false, and the zap-failed dialog
 * otherwise. If skipped, it fires ACTIVE_SERVICE_INFORMATION and may toast the programme now
 * playing.
 */
package app.action;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.WebifConnection;
import app.connection.DialogActionListener2;
import app.epg.ProgramEvent;
import app.epg.Service2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ZapFailedAction extends Action2 {
	public final Service2 mEvent;
	public final boolean mShowDetails;
	public final boolean mSuppress;
	/**
	 * This class never sets handled; while it is true, the standby prompt gives way to the
	 * ordinary error dialog.
	 */
	public boolean handled = false;

	public ZapFailedAction(final String name, final int priority, final Service2 event) {
		// The short form shows details and does not suppress.
		this(name, priority, event, true, false);
	}

	public ZapFailedAction(final String name, final int priority, final Service2 event, boolean showDetails, boolean suppress) {
		super(name, priority);
		mEvent = event;
		mShowDetails = showDetails;
		mSuppress = suppress;
	}

	public final Service2 getEvent() {
		return mEvent;
	}

	public final boolean isHandled() {
		return handled;
	}

	@Override
	public final void execute(final Activity activity) {
		if (!isSkipped()) {
			if (!mSuppress) {
				// The match ignores case, so STANDBY or Standby in the detail also brings up the
				// start-device prompt. Its OK button passes this action to DialogActionListener2
				// with code 19.
				if (detail != null && detail.toLowerCase().contains("standby") && !handled) {
					AlertDialog.Builder builderSure = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
					builderSure.setTitle(R.string.start_device);
					builderSure.setMessage(R.string.standby_msg);
					builderSure.setPositiveButton(R.string.ok, new DialogActionListener2(this, activity, 19));
					builderSure.setNegativeButton(R.string.cancel, null);

					Dialog droidDialogSure = builderSure.create();
					try {
						droidDialogSure.show();
					} catch (Exception e) {
						// Ignore
					}
				} else {
					AppUtils.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.zap_failed),
							WebifConnection.getInstance().getLastMessage(), false);
				}

				// The skipped branch fires this event too, but a suppressed action never does.
				AppUtils.getInstance(activity).fireEvent(mEvent, "ACTIVE_SERVICE_INFORMATION");
			}
		} else {
			AppUtils.getInstance(activity).fireEvent(mEvent, "ACTIVE_SERVICE_INFORMATION");

			if (mShowDetails) {
				ProgramEvent e = AppUtils.getInstance(activity).database.getNowPlayingEvent(mEvent.getServiceRef(), mEvent.name,
						activity.getString(R.string.no_details), false);

				// These are the same toast rules as in PlayerToastAction, minus the player-type
				// check; showToast with -1 gives a long toast.
				if ((e != null) && !e.linked && e.getTitle() != null && !e.getTitle().equals("*****")
						&& !AppUtils.getInstance(activity).isPlayerActive()
						&& !AppUtils.getInstance(activity).toastsDisabled) {
					String message = activity.getString(R.string.now_playing_string) + ": " + e.getTitle();
					showToast(activity, message, -1);
				}
			}
		}
	}
}
