/*
 * Loads a cursor for a list adapter on a background thread and then installs it on the UI thread.
 * doInBackground calls loadCursor, which stores the result in the cursor field. onPostExecute
 * calls applyCursor, which swaps that cursor into the adapter, restores the saved scroll position
 * and handles an empty result. type selects the bouquet detail path (0) or the EPG cursor path
 * (any other value); both constructors set it to 0.
 */
package app.services;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.action.DataUpdateAction;
import app.action.TaskManager;
import app.epg.list.EventCursorAdapter;
import app.transfer.DreamFragment;
import epg.ui.EpgCursorBase;
import app.AppUtils;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class CursorLoadTask extends AsyncTask {
    public final EventCursorAdapter owner;
    /**
     * Written by loadCursor on the worker thread and read by applyCursor on the UI thread;
     * AsyncTask makes the background result visible to onPostExecute.
     */
    public Cursor cursor;
    public int type;

    public CursorLoadTask(BouquetDetailAdapter adapter, int type) {
        this(adapter);
        this.type = 0;
    }

    public final void loadCursor() {
        int i = this.type;
        EventCursorAdapter eventCursorAdapter = this.owner;
        switch (i) {
            case 0:
                // The query runs here, off the UI thread, so a slow database does not block
                // drawing.
                cursor = ((BouquetDetailAdapter) eventCursorAdapter).loadServices();
                return;
            default:
                cursor = ((EpgCursorBase) eventCursorAdapter).getCursor2();
                return;
        }
    }

    public final void applyCursor() {
        int i = this.type;
        EventCursorAdapter eventCursorAdapter = this.owner;
        switch (i) {
            case 0:
                BouquetDetailAdapter bouquetDetailAdapter = (BouquetDetailAdapter) eventCursorAdapter;
                Cursor cursor = this.cursor;
                // loadTask is cleared first, even when no cursor came back.
                bouquetDetailAdapter.loadTask = null;
                if (cursor != null) {
                    // changeCursor closes the previous cursor, if any, once the new one is in
                    // place.
                    bouquetDetailAdapter.changeCursor(cursor);
                    ListView listView = (ListView) bouquetDetailAdapter.listView;
                    int id = listView.getId();
                    String str = bouquetDetailAdapter.searchText;
                    bouquetDetailAdapter.listener.getClass();
                    int savedPosition = DreamFragment.getSavedPosition(id, str);
                    // A negative saved position means none was stored, so the list keeps its
                    // current scroll.
                    if (savedPosition >= 0) {
                        listView.setSelectionFromTop(savedPosition, 0);
                    }
                    TextView textView = bouquetDetailAdapter.emptyView;
                    // With no empty view, or with rows, the list is shown. Only an empty cursor
                    // together with an empty view replaces the list with a message.
                    if (textView == null || cursor.getCount() != 0) {
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        return;
                    }
                    Context context = bouquetDetailAdapter.activity;
                    // Premium-locked users see the premium message instead of the no-services
                    // text.
                    if (AppUtils.getInstance(context).isPremiumLocked()) {
                        textView.setText(context.getString(R.string.only_premium_title));
                        textView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        return;
                    }
                    textView.setText(context.getString(R.string.bq_noservices));
                    textView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                EventCursorAdapter eventCursorAdapter2 = (EpgCursorBase) eventCursorAdapter;
                Cursor cursor2 = this.cursor;
                eventCursorAdapter2.loadTask = null;
                if (cursor2 != null) {
                    eventCursorAdapter2.changeCursor(cursor2);
                    ListView listView2 = (ListView) eventCursorAdapter2.listView;
                    int id2 = listView2.getId();
                    String str2 = eventCursorAdapter2.searchText;
                    eventCursorAdapter2.listener.getClass();
                    int savedPosition2 = DreamFragment.getSavedPosition(id2, str2);
                    if (savedPosition2 >= 0) {
                        listView2.setSelectionFromTop(savedPosition2, 0);
                    }
                    AppUtils.getInstance(null).getClass();
                    // On this path an empty result queues a data update for the listener's current
                    // service, when handleEmptyLists is set.
                    if (AppUtils.handleEmptyLists && cursor2.getCount() == 0) {
                        TaskManager.getInstance((Context) null).addTask(new DataUpdateAction("Data update", 4, eventCursorAdapter2.listener.getCurrentService(), false, false, false, true, true));
                    }
                }
        }
    }

    /**
     * Runs on the worker thread. The params are not used, and the result travels in the cursor
     * field, not in the return value.
     */
    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (type) {
            case 0:
                Void[] voids = (Void[]) params;
                loadCursor();
                return null;
            default:
                Void[] voids2 = (Void[]) params;
                loadCursor();
                return null;
        }
    }

    /**
     * Runs on the UI thread after doInBackground; every branch ends in applyCursor.
     */
    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        int i = type;
        switch (i) {
            case 0:
                switch (i) {
                    case 0:
                        applyCursor();
                        return;
                    default:
                        applyCursor();
                        return;
                }
            default:
                switch (i) {
                    case 0:
                        applyCursor();
                        return;
                    default:
                        applyCursor();
                        return;
                }
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
    }

    public CursorLoadTask(BouquetDetailAdapter bouquetDetailAdapter) {
        super();
        type = 0;
        this.owner = bouquetDetailAdapter;
    }
}
