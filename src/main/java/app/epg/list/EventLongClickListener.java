/*
 * Long click on an event row of the event lists (EventListAdapter and EventCursorAdapter
 * families): selects the row and shows the event actions.
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class EventLongClickListener implements View.OnLongClickListener {
    public final Object adapter;
    public final ProgramEvent event;
    public final int kind;

    public EventLongClickListener(Object adapter, ProgramEvent event, int kind) {
        this.adapter = adapter;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter instanceof EventListAdapter) {
            return ((EventListAdapter) adapter).toggleSelection(v, event);
        }
        return ((EventCursorAdapter) adapter).onItemSelected(v, event);
    }
}
