/*
 * Finishes an attempt to stream a service to an Android TV device. If it is not skipped, it shows
 * a failure dialog. Whenever a service is present, it also fires a finished event and toasts what
 * is now playing.
 */
package app.action;

import android.app.Activity;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.Service2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AndroidTvStreamAction extends Action2 {
	public final Service2 mEvent;
	public final String mMsg;

	public AndroidTvStreamAction(final String name, final Service2 event, final String msg) {
		super(name, 2);
		mEvent = event;
		mMsg = msg;
	}

	@Override
	public final void execute(final Activity activity) {
		// An unskipped action shows the failure dialog, while a skipped one goes straight on to
		// the event.
		if (!isSkipped()) {
			AppUtils.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_androidtv_failed_title),
					activity.getString(R.string.stream_androidtv_failed_msg), true);
		}

		if (mEvent != null) {
			AppUtils.getInstance(activity).fireEvent(mEvent, "CONTROL_STREAM_ANDROIDTV_FINISHED");

			ProgramEvent event = AppUtils.getInstance(activity).database.getNowPlayingEvent(mEvent.getServiceRef(), mEvent.name,
					activity.getString(R.string.no_details), false);

			// Linked events get no toast, and in TV mode the toast names the service instead of
			// the programme title.
			if (event != null && !event.linked) {
				String message = activity.getString(R.string.now_playing_androidtv) + ": " + event.getTitle();

				if (AppUtils.getInstance(activity).isTvMode())
					message = activity.getString(R.string.now_playing_androidtv) + ": " + event.getServiceName();

				showToast(activity, message, -1);
			}
		}
	}

	public final String getMessage() {
		return mMsg;
	}

	public final Service2 getEvent() {
		return mEvent;
	}
}
