/*
 * Moves the fragment's timeline to a target time when a floating button is tapped, then calls
 * a(true) on the fab menu. Action 0 centres the view on the current time. Actions 1 and 2 use the
 * dates of entries 1 and 2 from getOverviewEntries(2, false, true, true); TimelineFragment wires
 * these to the prime-time and prime-tomorrow buttons.
 */
package timeline;

import app.AppUtils;

import android.view.View;

import app.epg.DatedText;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Calendar;

/**
 * Click handler for the floating action buttons that move the timeline to now or prime time
 */
public final class FabClickListener implements View.OnClickListener {
	public final int action;
	public final TimelineFragment fragment;

	public FabClickListener(TimelineFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override public final void onClick(View v) {
		// The calendar starts at the current time in the app's time zone.
		Calendar calendar = Calendar.getInstance(AppUtils.getTimeZone());
		switch (action) {
			case 0:
				// The start is moved back by half the visible span, which places now in the
				// middle. With 180 visible minutes, the timeline starts 90 minutes before now.
				calendar.add(Calendar.MINUTE, -fragment.timelineView.getVisibleMinutes() / 2);
				fragment.timelineView.setCurrentDate(calendar);
				((FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu)).close(true);
				break;
			case 1:
				// The cases that read the overview entries need at least two entries, and the last
				// case needs at least three.
				calendar.setTime(AppUtils.obtain(null).getOverviewEntries(2, false, true, true).get(1).date);
				fragment.timelineView.setCurrentDate(calendar);
				((FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu)).close(true);
				break;
			default:
				calendar.setTime(AppUtils.obtain(null).getOverviewEntries(2, false, true, true).get(2).date);
				fragment.timelineView.setCurrentDate(calendar);
				((FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu)).close(true);
				break;
		}
	}
}
