/*
 * Click on an event row of the event lists (EventListAdapter and EventCursorAdapter families): with
 * nothing selected it opens the event's details, otherwise it adds or removes the row from the
 * selection (the autotimer list's rows behave the same, MultiActionClickListener kind 3).
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class EventClickListener implements View.OnClickListener {
    public final Object adapter;
    public final ProgramEvent event;
    public final int kind;

    public EventClickListener(Object adapter, ProgramEvent event, int kind) {
        this.adapter = adapter;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (adapter instanceof EventListAdapter) {
            EventListAdapter list = (EventListAdapter) adapter;
            if (list.getSelectedEvents().size() == 0) {
                list.clear();
                list.openEvent(event);
            } else {
                list.toggleSelection(v, event);
            }
        } else {
            EventCursorAdapter list = (EventCursorAdapter) adapter;
            if (list.getSelectedEvents().size() == 0) {
                list.clear();
                if (list.listener != null) {
                    list.listener.showDetailEPGView(list.activity, event, list.getListView(), list.getBouquetName());
                }
            } else {
                list.onItemSelected(v, event);
            }
        }
    }
}
