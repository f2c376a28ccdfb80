/*
 * Runs one of twelve numbered player-screen updates on a TVVideoActivity, chosen by the integer
 * action fixed at construction, so a single Runnable type can be posted for many UI jobs. Actions
 * 0 and 1 ask the database for the event now airing on the current channel. When that event has
 * changed, they replace the static TVVideoActivity.currentChannel and refresh the program info,
 * info bar and channel list flag. The other actions refresh or show the timeline, show dialogs or
 * status messages, restart the stream or rearm the clock timer.
 */
package app.connection;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Timer;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.format.Database;
import app.player.DialogHelper;
import app.tasks.DelayedAction;
import app.tasks.TaskRunnable;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;

public final class PlayerUpdateTask implements Runnable {
	public final int action;
	public final TVVideoActivity activity;

	public PlayerUpdateTask(TVVideoActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/**
	 * Performs the update selected by the action type.
	 */
	@Override
	public final void run() {
		int action = this.action;
		TVVideoActivity activity = this.activity;
		switch (action) {
			case 0:
				// The lookup runs only for a current channel that has both a service reference and
				// a name and has no folder path; otherwise this case does nothing.
				ProgramEvent programEvent = TVVideoActivity.currentChannel;
				if (programEvent != null && programEvent.getServiceRef() != null && TVVideoActivity.currentChannel.getServiceName() != null && !TVVideoActivity.currentChannel.hasFolderPath()) {
					Database database = AppUtils.getInstance(activity).database;
					String serviceRef = TVVideoActivity.currentChannel.getServiceRef();
					String serviceName = TVVideoActivity.currentChannel.getServiceName();
					String string = activity.getString(R.string.no_details);
					AppUtils.getInstance(activity).getClass();
					// The no_details text is passed to the lookup along with the service keys, and
					// the same text is compared with the title below.
					ProgramEvent foundEvent = database.getNowPlayingEvent(serviceRef, serviceName, string, AppUtils.eventLookupMode);
					if (foundEvent != null) {
						// Only an event that does not match the current one under
						// matchesWithParent replaces it, so repeated notices for the same airing
						// cause no redraw.
						if (!foundEvent.matchesWithParent(TVVideoActivity.currentChannel)) {
							TVVideoActivity.setCurrentChannel(foundEvent);
							TVVideoActivity.currentChannel = foundEvent;
							activity.showProgramInfo(foundEvent);
							// The info bar is skipped when the new event's title equals the
							// no_details text.
							if (TVVideoActivity.currentChannel != null && !activity.getString(R.string.no_details).equals(TVVideoActivity.currentChannel.getTitle())) {
								activity.showInfoBar(false, true, false);
							}
							ChannelListFragment.needsUpdate = true;
						}
					} else {
						AppUtils.log("Did not find a service event for " + TVVideoActivity.currentChannel.getServiceRef() + "/" + TVVideoActivity.currentChannel.getServiceName(), false, false, false);
					}
				}
				return;
			case 1:
				AppUtils.log("Property change received: EVENTLIST_NOW_NEXT", false, false, false);
				// Unlike case 0, this refresh is skipped entirely while timeshift is active, so
				// the current event is left unchanged.
				if (!TimeshiftManager.getInstance(activity).active) {
					ProgramEvent channelEvent = TVVideoActivity.currentChannel;
					if (channelEvent != null && channelEvent.getServiceRef() != null && TVVideoActivity.currentChannel.getServiceName() != null && !TVVideoActivity.currentChannel.hasFolderPath()) {
						ProgramEvent foundEvent;
						AppUtils.log("Property change received: EVENTLIST_NOW_NEXT Getting current event", false, false, false);
						Database database = AppUtils.getInstance(activity).database;
						String serviceRef = TVVideoActivity.currentChannel.getServiceRef();
						String serviceName = TVVideoActivity.currentChannel.getServiceName();
						String string = activity.getString(R.string.no_details);
						AppUtils.getInstance(activity).getClass();
						foundEvent = database.getNowPlayingEvent(serviceRef,serviceName, string, AppUtils.eventLookupMode);
						if (foundEvent != null) {
							if (!foundEvent.matchesWithParent(TVVideoActivity.currentChannel)) {
								TVVideoActivity.setCurrentChannel(foundEvent);
								TVVideoActivity.currentChannel = foundEvent;
								AppUtils.log("Refresh", false, false, false);
								activity.showProgramInfo(TVVideoActivity.currentChannel);
								// The info bar is also held back while a channel change is in
								// progress, which case 0 does not check.
								if (TVVideoActivity.currentChannel != null && !activity.getString(R.string.no_details).equals(TVVideoActivity.currentChannel.getTitle()) && !TVVideoActivity.channelChanging) {
									activity.showInfoBar(false, true, false);
								}
								ChannelListFragment.needsUpdate = true;
							}
						} else {
							AppUtils.log("Did not find a service event for " + TVVideoActivity.currentChannel.getServiceRef() + "/" + TVVideoActivity.currentChannel.getServiceName(), false, false, false);
						}
					}
				}
				return;
			case 2:
				DreamTimelineTVView dreamTimelineTVView = activity.timelineView;
				if (dreamTimelineTVView != null) {
					// The flag is set before invalidate so that the redraw it triggers sees
					// forceReload already true.
					dreamTimelineTVView.forceReload = true;
					dreamTimelineTVView.invalidate();
				}
				return;
			case 3:
				if (activity.timelineView != null) {
					activity.showTimeline();
				}
				return;
			case 4:
				DialogHelper.showWithResIds(activity, R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
				return;
			case 5:
				AppUtils.getInstance(activity).showStatusMessage(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_cancelled));
				return;
			case 6:
				AppUtils.getInstance(activity).showStatusMessage(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_preparing));
				return;
			case 7:
				ProgramEvent previousEvent = TVVideoActivity.currentChannel;
				activity.setVideoLocked(true);
				// The URL depends on both the activity's isTimeshift flag and whether the
				// TimeshiftManager is active; video is locked before playback restarts.
				String streamUrl = TVVideoActivity.getStreamUrl(activity, activity.isTimeshift, TimeshiftManager.getInstance(activity).active);
				ProgramEvent current = TVVideoActivity.currentChannel;
				boolean linked = current.linked;
				String serviceName = current.getServiceName();
				boolean hasFolderPath = TVVideoActivity.currentChannel.hasFolderPath();
				// Playback restarts with the current event's service name, linked flag, duration
				// in seconds and folder-path flag. The stream then reconnects, and a TaskRunnable
				// with code 9 is posted to the UI thread.
				activity.startPlayback(streamUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, hasFolderPath);
				activity.reconnectStream();
				TaskRunnable taskRunnable = new TaskRunnable(this, 9);
				activity.runOnUiThread(taskRunnable);
				return;
			case 8:
				AppUtils.getInstance(activity).showStatusMessage(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_next_file));
				return;
			case 9:
				AppUtils.getInstance(activity).showStatusMessage(activity, 0, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_switching_file));
				return;
			case 10:
				AppUtils.getInstance(activity).showStatusMessage(activity, 1, R.color.tv_brand_blue_darker, activity.getDisplayController().getCurrentMode().toLongString());
				return;
			case 11:
				// Cancel on the sleep-timer dialog is wired to a DelayedAction built with code 29.
				DialogHelper.showWithResIds(activity, R.string.sleeptimer_title, R.string.sleeptimer_msg, R.string.cancel, new DelayedAction(this, 29));
				try {
					Timer timer = activity.clockTimer;
					// Any earlier clock timer is cancelled first, so only the new schedule keeps
					// firing.
					if (timer != null) {
						timer.cancel();
					}
					activity.clockTimer = new Timer();
					UiUpdateTask uiUpdateTask = new UiUpdateTask(this, 1);
					// The first run comes after 30000 ms, then it repeats every 30000 ms, i.e.
					// every half minute.
					activity.clockTimer.schedule(uiUpdateTask, 30000L, 30000L);
					return;
				} catch (Exception unused) {
					return;
				}
			default:
				// Unknown action codes post a TaskRunnable with code 12 to the UI thread instead
				// of acting here.
				TaskRunnable uiTask = new TaskRunnable(this, 12);
				activity.runOnUiThread(uiTask);
				return;
		}
	}
}
