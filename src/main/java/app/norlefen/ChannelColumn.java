/*
 * Holds one channel's service reference, name and program events, and picks out the events that start
 * within a given hour.
 */
package app.norlefen;

import android.content.Context;

import app.epg.ProgramEvent;

import java.util.ArrayList;
import java.util.Calendar;

public final class ChannelColumn {
    public final ArrayList<ProgramEvent> events = new ArrayList<ProgramEvent>();
    public final Context context;
    public final String serviceRef;
    public final String serviceName;

    public ChannelColumn(Context context, String serviceRef, String serviceName) {
        this.context = context;
        this.serviceRef = serviceRef;
        this.serviceName = serviceName;
    }

    // Events starting within the hour beginning at the given time
    public ArrayList<ProgramEvent> getEvents(Calendar cal) {
        ArrayList<ProgramEvent> result = new ArrayList<ProgramEvent>();

        for (ProgramEvent event : events) {
            // The window is half-open: the start is included and start plus 3600000 ms is
            // excluded. For 20:00, events starting at 20:00 or 20:59 match but one at 21:00 does
            // not, so consecutive hours never share an event.
            if (event.getStartMillis() >= cal.getTimeInMillis() && event.getStartMillis() < cal.getTimeInMillis() + 3600 * 1000) {
                result.add(event);
            }
        }

        return result;
    }
}
