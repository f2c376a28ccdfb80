/*
 * Turns any touch on the view it is attached to into a TIMELINE_ACTIVATE_MENU event sent through
 * AppUtils. It does not consume the touch.
 */
package app.connection;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import app.AppUtils;

public final class TouchMenuListener implements View.OnTouchListener {

	public final Activity activity;
	public final int mode;

	public TouchMenuListener(Activity act, int m) {
		mode = m;
		activity = act;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Mode 0 casts the activity to TVVideoActivity and any other value to TimelineActivity; a
		// mismatch throws ClassCastException.
		switch (mode) {
		case 0:
			AppUtils.getInstance((TVVideoActivity) activity).sendEvent(null, "TIMELINE_ACTIVATE_MENU");
			break;
		default:
			AppUtils.getInstance((TimelineActivity) activity).sendEvent(null, "TIMELINE_ACTIVATE_MENU");
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}
}
