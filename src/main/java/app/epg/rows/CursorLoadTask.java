/*
 * Loads one bouquet's channel cursor on a worker thread and hands it to its BouquetRowAdapter on
 * the main thread. doInBackground picks the query with or without hidden channels, then optionally
 * wraps the cursor through the channel-list filter and then the timeline filter, in that order.
 * onPostExecute may record a few service references, installs the cursor or closes it, then lifts
 * deferUpdates. onCancelled closes whatever cursor was built.
 */
package app.epg.rows;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;

import app.AppUtils;
import app.connection.ListingHelper;
import app.epg.Bouquet;
import app.format.Database;
import app.tasks.TaskRunnable;

public final class CursorLoadTask extends AsyncTask {
    public final Bouquet channel;
    public final boolean includeHidden;
    public final boolean applyFilterSecondary;
    public final boolean applyFilterPrimary;
    /**
     * Only a weak reference to the Context is kept; get() is called at each query.
     */
    public final WeakReference contextRef;
    public final BouquetRowAdapter owner;
    public Cursor cursor;

    public CursorLoadTask(BouquetRowAdapter owner, Context context, Bouquet channel, boolean filterPrimary, boolean filterSecondary, boolean includeHidden) {
        WeakReference reference = new WeakReference(context);

        this.contextRef = reference;   this.owner = owner; this.channel = channel; this.applyFilterPrimary = filterPrimary; this.applyFilterSecondary = filterSecondary; this.includeHidden = includeHidden;
    }

    @Override
    public final void onPreExecute() { }

    @Override
    public final Object doInBackground(Object[] params) {
        // With no bouquet, cursor stays null and onPostExecute installs nothing.
        if (channel != null) {
            try {
                if (includeHidden)
                    cursor = AppUtils.getController(((Context)contextRef.get())).database.getEpgChannels(channel.bouquetName, true);
                else
                    cursor = AppUtils.getController(((Context)contextRef.get())).database.getEpgChannels(channel.bouquetName, false);
                if (applyFilterSecondary)
                    cursor = ListingHelper.getInstance().channelListCursor(cursor, Database.stripBouquetSuffix(channel.bouquetName));

                if (applyFilterPrimary) {
                    cursor = ListingHelper.getInstance().timelineCursor(cursor, Database.stripBouquetSuffix(channel.bouquetName));
                }
            } catch (Exception ex) {
                // After a failure, cursor keeps whatever was last assigned, possibly an unfiltered
                // one.
                AppUtils.logError("Error in bqrowadapter", ex);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        Cursor c = cursor;

        try {
            // Remember the service references of the first rows
            if (!owner.enabled && c != null) {
                // Up to five non-null service references are collected while owner.enabled is
                // false, then the cursor is rewound so the adapter reads it from the start.
                c.moveToFirst();
                int servPos = c.getColumnIndex("serviceref");
                int cnt = 0;
                while (!c.isAfterLast() && cnt < 5) {
                    if (c.getString(servPos) != null) {
                        BouquetRowAdapter.rowAdapters.add(c.getString(servPos));
                        cnt++;
                    }
                    c.moveToNext();
                }
                c.moveToFirst();
            }

            owner.loadTask = null;

            // A cursor is kept only with more rows than the extra columns in use; with icons and
            // next both on, at least three rows are needed, and otherwise it is closed.
            int numColumns = 0;
            if (owner.withIcons)
                numColumns++;
            if (owner.withNext)
                numColumns++;
            if (c != null && c.getCount() > numColumns)
                owner.changeCursor(c);
            else if (c != null)
                c.close();
        } catch (Exception ex) {
            AppUtils.logError("Cursor: Exception closing", ex);
        }

        // delayed initial update
        owner.deferUpdates = false;
        if (owner.hasPendingUpdate) {
            owner.hasPendingUpdate = false;
            new Handler().postDelayed(new TaskRunnable(owner, 14), 1000);
        }
	}

    @Override
    public final void onCancelled() {
        super.onCancelled();
        try {
            // Closing here releases a cursor that onPostExecute will never receive.
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) { }
    }
}
