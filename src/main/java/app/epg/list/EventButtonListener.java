/*
 * Click on the small buttons of an event row (EventListAdapter, EventCursorAdapter and the timer
 * list): kind 1 the recording mark opens the event's details, kinds 2 and 3 the timer mark open the
 * event's timer in the timer editor of the list's fragment.
 */
package app.epg.list;

import android.app.Activity;
import android.view.View;

import app.epg.ProgramEvent;
import app.transfer.DreamFragment;

public final class EventButtonListener implements View.OnClickListener {
    public final Object adapter;
    public final ProgramEvent event;
    public final int kind;

    public EventButtonListener(Object adapter, ProgramEvent event, int kind) {
        this.adapter = adapter;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        DreamFragment fragment;
        Activity activity;
        if (adapter instanceof EventListAdapter) {
            fragment = ((EventListAdapter) adapter).fragment;
            activity = ((EventListAdapter) adapter).activity;
        } else {
            fragment = ((EventCursorAdapter) adapter).listener;
            activity = ((EventCursorAdapter) adapter).activity;
        }
        if (fragment == null) {
            return;
        }
        if (kind == 1) {
            fragment.showDetailEPGView(activity, event, v, null);
        } else {
            fragment.showTimerEditor(activity, true, event);
        }
    }
}
