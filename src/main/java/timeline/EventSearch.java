/*
 * Keeps the program events of one channel in events, finds the event running at a given instant,
 * and looks up the channel's service by its reference through AppUtils. The Context is held weakly.
 */
package timeline;

import app.AppUtils;

import android.content.Context;

import app.epg.ProgramEvent;
import app.epg.Service2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the events of a channel and finds the event at a timeline position
 */
public final class EventSearch {
	public final String serviceName;
	public final String serviceRef;
	public final ArrayList<ProgramEvent> events = new ArrayList();
	/**
	 * The weak reference does not keep the Context alive, so get can return null.
	 */
	public final WeakReference<Context> contextRef;

	public EventSearch(Context context, String serviceRef, String serviceName) {
		contextRef = new WeakReference(context);
		this.serviceRef = serviceRef;
		this.serviceName = serviceName;
	}

	/**
	 * Scans entries in order and returns the first match. Both bounds are exclusive and shifted by
	 * offset milliseconds, so with offset 0 an event from 20:00 to 21:00 is not matched at exactly
	 * 20:00.
	 */
	public final ProgramEvent findEventAt(int offset, Date date) {
		for (ProgramEvent event : events) {
			Date start = event.start;
			if (start != null && start.getTime() + offset < date.getTime() && event.end != null && event.end.getTime() + offset > date.getTime()) {
				return event;
			}
		}
		return null;
	}

	public final Service2 getDataSource() {
		return AppUtils.obtain(contextRef.get()).findServiceByRef(null, serviceRef);
	}
}
