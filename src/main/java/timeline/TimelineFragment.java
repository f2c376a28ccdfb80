/*
 * Hosts the shared DreamTimelineView held by AppUtils, together with its toolbar. onCreateView
 * inflates the layout and registers this fragment as a listener. It then builds the twenty day
 * buttons through updateDayButtons, wires the floating buttons and can start a one-minute refresh
 * timer. onResume switches channel when the current bouquet has changed, then either refreshes the
 * view or resets it to now. onDestroyView unregisters the fragment and cancels the view's load
 * task and the timer.
 */
package timeline;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.BaseBroadcastReceiver;
import app.connection.UiUpdateTask;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.norlefen.DayClickListener;
import app.format.Database;
import app.transfer.DreamFragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import epg.ui.EpgController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Fragment showing the EPG timeline
 */
public final class TimelineFragment extends DreamFragment implements PropertyChangeListener {
	/**
	 * Holds the bouquet seen at the last onResume; its id is compared with the current bouquet to
	 * detect a channel switch.
	 */
	public Bouquet lastEvent;
	public View rootView;
	/**
	 * onCreateView replaces this timer and onDestroyView cancels it.
	 */
	public Timer refreshTimer;
	/**
	 * updateDayButtons clears and refills this list; each position is the number of days from
	 * today.
	 */
	public final ArrayList<Button> dayButtons = new ArrayList();
	public DreamTimelineView timelineView;
	/**
	 * updateDayButtons zeroes its time fields in place, and refresh replaces it with a new
	 * instance.
	 */
	public Calendar today = Calendar.getInstance(AppUtils.getTimeZone());
	/**
	 * Stays false until onResume first takes the reset path.
	 */
	public boolean initialized = false;

	/**
	 * Sets the static bouquet and resets the vertical scroll to 0, then rebuilds the view from its
	 * current timeline start, so the new channel list begins at the top. Does nothing before
	 * timelineView is assigned.
	 */
	public final void applyChannel(Bouquet selBouquet) {
		DreamTimelineView view = timelineView;
		if (view != null) {
			DreamTimelineView.selectedBouquet = selBouquet;
			DreamTimelineView.shiftY = 0.0f;
			view.initializeView(view.timelineStart.getTime(), selBouquet);
		}
	}

	/**
	 * Works in two phases: while the view exists it builds, labels and sizes the buttons, and then
	 * it highlights the button for the shown day. The label list must have at least twenty
	 * entries.
	 */
	public final void updateDayButtons() {
		DreamTimelineView view = timelineView;
		ArrayList<Button> lab = dayButtons;
		if (view != null) {
			rootView.findViewById(R.id.imageButtonBqs).setOnClickListener(new ToolbarClickListener(this, 0));
			rootView.findViewById(R.id.imageButtonCalendar).setOnClickListener(new ToolbarClickListener(this, 1));
			// The labels begin with today's weekday.
			List dayLabels = Database.getWeekDayLabels(today.get(Calendar.DAY_OF_WEEK));
			Button buttonDay1 = (Button) rootView.findViewById(R.id.buttonDay1);
			Button buttonDay2 = (Button) rootView.findViewById(R.id.buttonDay2);
			Button buttonDay3 = (Button) rootView.findViewById(R.id.buttonDay3);
			Button buttonDay4 = (Button) rootView.findViewById(R.id.buttonDay4);
			Button buttonDay5 = (Button) rootView.findViewById(R.id.buttonDay5);
			Button buttonDay6 = (Button) rootView.findViewById(R.id.buttonDay6);
			Button buttonDay7 = (Button) rootView.findViewById(R.id.buttonDay7);
			Button buttonDay8 = (Button) rootView.findViewById(R.id.buttonDay8);
			Button buttonDay9 = (Button) rootView.findViewById(R.id.buttonDay9);
			Button buttonDay10 = (Button) rootView.findViewById(R.id.buttonDay10);
			Button buttonDay11 = (Button) rootView.findViewById(R.id.buttonDay11);
			Button buttonDay12 = (Button) rootView.findViewById(R.id.buttonDay12);
			Button buttonDay13 = (Button) rootView.findViewById(R.id.buttonDay13);
			Button buttonDay14 = (Button) rootView.findViewById(R.id.buttonDay14);
			Button buttonDay15 = (Button) rootView.findViewById(R.id.buttonDay15);
			Button buttonDay16 = (Button) rootView.findViewById(R.id.buttonDay16);
			Button buttonDay17 = (Button) rootView.findViewById(R.id.buttonDay17);
			Button buttonDay18 = (Button) rootView.findViewById(R.id.buttonDay18);
			Button buttonDay19 = (Button) rootView.findViewById(R.id.buttonDay19);
			Button buttonDay20 = (Button) rootView.findViewById(R.id.buttonDay20);
			lab.clear();
			lab.add(buttonDay1);
			lab.add(buttonDay2);
			lab.add(buttonDay3);
			lab.add(buttonDay4);
			lab.add(buttonDay5);
			lab.add(buttonDay6);
			lab.add(buttonDay7);
			lab.add(buttonDay8);
			lab.add(buttonDay9);
			lab.add(buttonDay10);
			lab.add(buttonDay11);
			lab.add(buttonDay12);
			lab.add(buttonDay13);
			lab.add(buttonDay14);
			lab.add(buttonDay15);
			lab.add(buttonDay16);
			lab.add(buttonDay17);
			lab.add(buttonDay18);
			lab.add(buttonDay19);
			lab.add(buttonDay20);
			int index = 0;
			for (Button button : lab) {
				button.setText((CharSequence) dayLabels.get(index));
				// Each DayClickListener receives the button's day offset from today.
				button.setOnClickListener(new DayClickListener(index, 1, this));
				index++;
			}
			int windowWidth = AppUtils.obtain(null).getWindowWidth();
			// stretch the day buttons when the window is wide enough
			if (AppUtils.toPixels(48) * 22 < windowWidth) {
				// For example, if toPixels(48) is 72, then 72*22=1584 is less than a 1920-pixel
				// window, and each button becomes 1920/22=87 pixels wide.
				int buttonWidth = windowWidth / 22;
				for (Button button : lab) {
					button.getLayoutParams().width = buttonWidth;
				}
			}
		}
		if (timelineView != null) {
			Calendar currentDate = timelineView.getCurrentDate();
			AppUtils.log("Update selected button: " + currentDate.getTime(), false, false, false);
			Calendar todayDate = today;
			// Both calendars are set to midnight so that their difference is a count of whole
			// days.
			todayDate.set(Calendar.HOUR_OF_DAY, 0);
			todayDate.set(Calendar.MINUTE, 0);
			todayDate.set(Calendar.SECOND, 0);
			todayDate.set(Calendar.MILLISECOND, 0);
			currentDate.set(Calendar.HOUR_OF_DAY, 0);
			currentDate.set(Calendar.MINUTE, 0);
			currentDate.set(Calendar.SECOND, 0);
			currentDate.set(Calendar.MILLISECOND, 0);
			AppUtils.log("todayDate " + todayDate.getTime() + " currentDate " + currentDate.getTime(), false, false, false);
			// index of the shown day, counted from today
			int dayNow = (int) ((currentDate.getTimeInMillis() + 3600000L - todayDate.getTimeInMillis()) / 86400000L);
			// The extra hour still counts a 23-hour gap as one day: 82,800,000+3,600,000 equals
			// 86,400,000, which divides to 1. A later date less than 23 hours ahead yields 0, and
			// this check moves it to 1.
			if (dayNow == 0 && currentDate.getTimeInMillis() - todayDate.getTimeInMillis() > 0L) {
				dayNow = 1;
			}
			int index = 0;
			for (Button button : dayButtons) {
				// Only the button at dayNow gets the active colour. A negative or too-large dayNow
				// leaves every button inactive.
				if (index == dayNow) {
					button.setTextColor(AppUtils.obtain(null).getColor2(R.attr.colorTimelineMenuActive));
				} else {
					button.setTextColor(AppUtils.obtain(null).getColor2(R.attr.colorTimelineMenu));
				}
				index++;
			}
		}
	}

	@Override public final void onCreateContent() {
		DreamTimelineView view = timelineView;
		if (view != null) {
			view.clearSelection();
		}
	}

	@Override public final View getContentView() {
		return rootView;
	}

	@Override public final ProgramEvent getTimerEvent() {
		// Reads from the view held by AppUtils, which is the same view onCreateView assigns to
		// timelineView.
		return AppUtils.obtain(null).timelineView.getSelectedEvent();
	}

	@Override public final boolean onContextItemSelected(MenuItem item) {
		// Returns false while a timeline view is present; the superclass is consulted only without
		// one.
		if (timelineView != null) {
			return false;
		}
		return super.onContextItemSelected(item);
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.obtain(null).addListenerUnique(this);
		// The static bouquet is set before inflating, so the shared view already has a channel
		// when the layout is built.
		DreamTimelineView.selectedBouquet = getCurrentBouquet();
		rootView = inflater.inflate(R.layout.fragment_epg_timeline, container, false);
		timelineView = AppUtils.obtain(null).timelineView;
		// Must run after rootView and timelineView are assigned, because updateDayButtons reads
		// both.
		updateDayButtons();
		// the title row with the channel tag and calendar buttons is shown when the layout has one
		if ((TableRow) rootView.findViewById(R.id.tableRowTitle) != null) {
			rootView.findViewById(R.id.tableRowTitle).setVisibility(View.VISIBLE);
		}
		if (AppPreferences.getInstance().getBoolean2("timeline_autorefresh", false)) {
			try {
				// Any earlier timer is cancelled first so that only one refresh task runs. The new
				// task, with code 3, fires every 60 seconds after an initial 60-second delay.
				Timer timer = refreshTimer;
				if (timer != null) {
					timer.cancel();
				}
				refreshTimer = new Timer();
				UiUpdateTask task = new UiUpdateTask(this, 3);
				refreshTimer.schedule(task, 60000L, 60000L);
			} catch (Exception e) {
				StringUtils.logException(e, new StringBuilder("Timer exception: "), false, false, false);
			}
		}
		rootView.findViewById(R.id.fab_cal_now).setOnClickListener(new FabClickListener(this, 0));
		rootView.findViewById(R.id.fab_cal_prime).setOnClickListener(new FabClickListener(this, 1));
		rootView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new FabClickListener(this, 2));
		// The floating menu is shown unless the preference turns it off; it is shown by default.
		if (AppPreferences.getInstance().getBoolean2("check_show_fab", true)) {
			rootView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override public final void onDestroyView() {
		// Unregisters first, so no more events reach a fragment whose view is being torn down.
		AppUtils.obtain(null).removeListener(this);
		DreamTimelineView view = timelineView;
		if (view != null) {
			try {
				AsyncTask task = view.loadTask;
				// A running load task is cancelled with interruption. Exceptions are swallowed so
				// that super.onDestroyView always runs.
				if (task != null && !task.isCancelled()) {
					view.getClass().toString();
					view.loadTask.cancel(true);
				}
			} catch (Exception e) {
			}
		}
		try {
			Timer timer = refreshTimer;
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override public final void onResume() {
		super.onResume();
		if (timelineView != null) {
			Bouquet current = getCurrentBouquet();
			// lastEvent is null on the first resume, so the channel is always applied then.
			if (lastEvent == null || !lastEvent.bouquetId.equals(current.bouquetId)) {
				applyChannel(getCurrentBouquet());
			}
			lastEvent = getCurrentBouquet();
			int code = BaseBroadcastReceiver.DEFAULT_CODE;
			// The view is only refreshed when the fragment is already initialized and the view's
			// now date is at most 60 seconds old. Otherwise the buttons are rebuilt and the view
			// is reset to now; for example, a now date 90 seconds old forces a reset.
			if (!(timelineView.getNowDate() != null && StringUtils.currentTimeMillis() - timelineView.getNowDate().getTimeInMillis() > 60000L) && initialized) {
				timelineView.refreshNow();
			} else {
				initialized = true;
				updateDayButtons();
				timelineView.scrollToNow();
			}
		}
	}

	@Override public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override public final void refresh() {
		// A fresh calendar is needed because updateDayButtons zeroes the old one in place.
		today = Calendar.getInstance(AppUtils.getTimeZone());
		DreamTimelineView view = timelineView;
		if (view != null) {
			view.refreshNow();
		}
		// Posts the finished message, tagged with the EpgController class name.
		AppUtils.obtain(null).postToHandler(EpgController.class.toString(), "REFRESH_FINISHED");
	}

	@Override public final void propertyChange(PropertyChangeEvent evt) {
	}

	@Override public final void restoreListPosition() {
	}

	@Override public final void showDetailEPGView(Activity activity, ProgramEvent detailInfo, View view, String tag) {
		super.showDetailEPGView(activity, detailInfo, view, tag);
		// Acts only when the activity shows a detail pane.
		if (activity.findViewById(R.id.fragmentDetail) != null) {
			DreamTimelineView timeline = timelineView;
			if (detailInfo != null) {
				timeline.selectedEvent = detailInfo;
				Date start = detailInfo.start;
				if (start != null && timeline.timelineStart != null) {
					// The offset is the number of minutes between the event start and the timeline
					// start, at 12 pixels per minute and negated. An event starting 30 minutes
					// after the timeline start gives a scrollX of -360.
					timeline.shiftX = Math.round((start.getTime() - timeline.timelineStart.getTimeInMillis()) / 1000.0F / 60.0F) * -1 * 12;
					timeline.invalidate();
				}
			}
		}
	}
}
