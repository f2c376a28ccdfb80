package app.connection;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.Service2;

public final class PlaybackEventTask implements Runnable {
	public final int action;
	public final TVVideoActivity activity;
	public final PropertyChangeEvent event;

	public PlaybackEventTask(TVVideoActivity activity, PropertyChangeEvent propertyChangeEvent, int action) {
		this.action = action;
		this.activity = activity;
		this.event = propertyChangeEvent;
	}

	/**
	 * Applies the event's new value depending on the action type.
	 *
	 * Action types:
	 *  0 – Zap to the event carried by the PropertyChangeEvent.
	 *  1 – Make the new event the current one and refresh the activity.
	 *  2 – Refresh the timeline view for the service in the PropertyChangeEvent.
	 *  3 – Show a "timeshift cancelled" status message followed by the new value.
	 *  other – Same as 2.
	 */
	@Override
	public final void run() {
		int action = this.action;
		TVVideoActivity activity = this.activity;
		PropertyChangeEvent propertyChangeEvent = this.event;
		switch (action) {
			case 0:
				activity.zapToEvent((ProgramEvent) propertyChangeEvent.getNewValue(), true);
				return;
			case 1:
				ProgramEvent newEvent = (ProgramEvent) propertyChangeEvent.getNewValue();
				ProgramEvent previousEvent = TVVideoActivity.currentChannel;
				TVVideoActivity.setCurrentChannel(newEvent);
				TVVideoActivity.currentChannel = newEvent;
				activity.startStream();
				return;
			case 2: {
				DreamTimelineTVView timelineView = activity.timelineView;
				if (timelineView != null) {
					timelineView.refreshIfChannelVisible((Service2) propertyChangeEvent.getNewValue());
				}
				return;
			}
			case 3:
				AppUtils.getInstance(activity).showStatusMessage(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_cancelled) + "\n" + propertyChangeEvent.getNewValue());
				return;
			default: {
				DreamTimelineTVView timelineView = activity.timelineView;
				if (timelineView != null) {
					timelineView.refreshIfChannelVisible((Service2) propertyChangeEvent.getNewValue());
				}
				return;
			}
		}
	}
}
