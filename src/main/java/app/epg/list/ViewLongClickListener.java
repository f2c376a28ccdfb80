/*
 * Long click on an event row of an EventListAdapter list (bindClickListeners): selects the row.
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class ViewLongClickListener implements View.OnLongClickListener {
    public final View view;
    public final ProgramEvent event;
    public final EventListAdapter adapter;

    public ViewLongClickListener(View view, ProgramEvent event, EventListAdapter adapter) {
        this.view = view;
        this.event = event;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return adapter.toggleSelection(view, event);
    }
}
