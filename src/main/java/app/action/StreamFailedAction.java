/*
 * Holds a failed stream's service reference, URL, tuned flag and programme info at priority 2. If
 * not skipped, execute shows the stream-failed dialog with the connection's last message. Either
 * way it then fires CONTROL_STREAM_FINISHED with a null payload.
 */
package app.action;

import android.app.Activity;

import app.AppUtils;
import app.WebifConnection;
import app.epg.ProgramEvent;

import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Reports a failed stream.
 */
public final class StreamFailedAction extends Action2 {
	public final String mServiceRef;
	public final boolean mIsTuned;
	public final String mStreamUrl;
	public final ProgramEvent mInfo;

	public StreamFailedAction(String name, String serviceRef, boolean isTuned, String streamUrl, ProgramEvent info) {
		super(name, 2);
		mServiceRef = serviceRef;
		mIsTuned = isTuned;
		mStreamUrl = streamUrl;
		mInfo = info;
	}

	@Override
	public final void execute(final Activity activity) {
		if (!isSkipped()) {
			AppUtils.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_failed),
					WebifConnection.getInstance().getLastMessage(), true);
		}

		// This event is fired for skipped actions too, so listeners always learn that the stream
		// attempt ended.
		AppUtils.getInstance(activity).fireEvent(null, "CONTROL_STREAM_FINISHED");
	}

	public final ProgramEvent getInfo() {
		return mInfo;
	}

	public final String getServiceRef() {
		return mServiceRef;
	}

	public final String getStreamUrl() {
		return mStreamUrl;
	}

	public final boolean isTuned() {
		return mIsTuned;
	}
}
