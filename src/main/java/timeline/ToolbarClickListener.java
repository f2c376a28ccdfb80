/*
 * Posts a handler message when a timeline toolbar button is tapped. Action 0 posts the bouquet
 * message and any other value posts the calendar message; updateDayButtons wires 0 to the bouquet
 * button and 1 to the calendar button.
 */
package timeline;

import app.AppUtils;

import android.view.View;

/**
 * Click handler for the bouquet and calendar toolbar buttons
 */
public final class ToolbarClickListener implements View.OnClickListener {
	public final int action;
	public final TimelineFragment fragment;

	public ToolbarClickListener(TimelineFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override public final void onClick(View v) {
		switch (action) {
			case 0:
				AppUtils.obtain(null).postToHandler((String) null, "TIMELINE_BQS_CLICKED");
				break;
			default:
				AppUtils.obtain(null).postToHandler((String) null, "TIMELINE_CAL_CLICKED");
				break;
		}
	}
}
