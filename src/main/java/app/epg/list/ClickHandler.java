/*
 * Click on an event row of an EventListAdapter list (bindClickListeners): with nothing selected it
 * opens the event, otherwise (or when the row only selects) it adds or removes the row from the
 * selection, like the autotimer list's rows (MultiActionClickListener kind 3).
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class ClickHandler implements View.OnClickListener {
    public final EventListAdapter adapter;
    public final boolean selectOnly;
    public final View view;
    public final ProgramEvent event;

    public ClickHandler(EventListAdapter adapter, boolean selectOnly, View view, ProgramEvent event) {
        this.adapter = adapter;
        this.selectOnly = selectOnly;
        this.view = view;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        if (!selectOnly && adapter.getSelectedEvents().size() == 0) {
            adapter.clear();
            adapter.openEvent(event);
        } else {
            adapter.toggleSelection(view, event);
        }
    }
}
