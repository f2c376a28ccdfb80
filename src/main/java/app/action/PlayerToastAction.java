/*
 * Finishes a play request for a service. If not skipped, it shows a stream-failed dialog with the
 * connection's last message. In every case it fires CONTROL_STREAM_FINISHED and may toast the
 * programme now playing, which comes from the constructor argument or is looked up when the action
 * is built.
 */
package app.action;

import android.app.Activity;
import android.widget.Toast;

import app.AppUtils;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.Service2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class PlayerToastAction extends Action2 {
	public final Service2 mEvent;
	public final boolean mIsForced;
	public final boolean mToastEnabled;
	public ProgramEvent mInfo;

	/**
	 * Short form that passes no info and no activity, so any lookup uses an empty string as the
	 * no-details text.
	 */
	public PlayerToastAction(final String name, final Service2 event, final boolean forced, final boolean toastEnabled) {
		this(name, event, forced, toastEnabled, null, null);
	}

	public PlayerToastAction(final String name, final Service2 event, final boolean forced, final boolean toastEnabled, ProgramEvent info, Activity activity) {
		super(name, 2);
		mEvent = event;
		mIsForced = forced;
		mToastEnabled = toastEnabled;

		// The lookup happens once, at construction, so execute uses what was current then. With
		// neither info nor a service, mInfo stays null and no toast is shown.
		if (info != null) {
			mInfo = info;
		} else if (event != null) {
			mInfo = AppUtils.getInstance(activity)
					.database
					.getNowPlayingEvent(mEvent.getServiceRef(), mEvent.name, activity != null ? activity.getString(R.string.no_details) : "", false);
		}
	}

	@Override
	public final void execute(final Activity activity) {
		if (!isSkipped()) {
			AppUtils.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_failed),
					WebifConnection.getInstance().getLastMessage(), true);
		}

		AppUtils.getInstance(activity).fireEvent(mEvent, "CONTROL_STREAM_FINISHED");

		String player = AppPreferences.init(activity).getStringWithDefault("global_player", "Internal");

		// No toast is shown for the Internal, EXO and SOFTWARE player settings, and a missing
		// setting counts as Internal.
		boolean isInternalPlayer = "Internal".equals(player) || "EXO".equals(player) || "SOFTWARE".equals(player);

		if (mToastEnabled && mInfo != null && (!mInfo.linked) && mInfo.getTitle() != null && !mInfo.getTitle().equals("*****")
				&& !AppUtils.getInstance(activity).isPlayerActive() && !isInternalPlayer
				&& !AppUtils.getInstance(activity).toastsDisabled) {
			String message = activity.getString(R.string.now_playing_string) + ": " + mInfo.getTitle();

			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);

			try {
				toast.show();
			} catch (Exception e) {
				// Ignored
			}
		}
	}

	public final ProgramEvent getInfo() {
		return mInfo;
	}

	public final Service2 getEvent() {
		return mEvent;
	}

	public final boolean isForced() {
		return mIsForced;
	}
}
