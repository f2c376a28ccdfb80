/*
 * Arrows and titles of the previous and the next event under the event detail view
 * (EventDetailFragment; a horizontal swipe does the same, gesture.DetailGestureListener): the view
 * turns to the event before (kinds 2, 3, 6, 7) or after (kinds 0, 1, 4, 5) the shown one on the same
 * service, as the EPG in the database has them.
 */
package ui.detail;

import android.database.Cursor;
import android.view.View;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.format.Database;

public final class EventNavigationListener implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final ProgramEvent event;
    public final int kind;

    public EventNavigationListener(EventDetailFragment fragment, ProgramEvent event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        showAdjacentEvent(fragment, event, kind < 2 || kind == 4 || kind == 5);
    }

    public static void showAdjacentEvent(EventDetailFragment fragment, ProgramEvent event, boolean next) {
        if (event == null || event.getServiceRef() == null) {
            return;
        }
        ProgramEvent previous = null;
        ProgramEvent found = null;
        Cursor cursor = AppUtils.getInstance(fragment.getActivity()).database.getEventsCursor(event.getServiceRef(), false);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProgramEvent current = Database.cursorToEpgEvent(cursor);
                if (current.isDuplicateOf(event)) {
                    if (next) {
                        cursor.moveToNext();
                        found = cursor.isAfterLast() ? null : Database.cursorToEpgEvent(cursor);
                    } else {
                        found = previous;
                    }
                    break;
                }
                previous = current;
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        if (found != null) {
            fragment.setEvent(found);
            fragment.updateView();
        }
    }
}
