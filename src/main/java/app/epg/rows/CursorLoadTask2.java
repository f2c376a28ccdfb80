/*
 * Background loader for the download row. doInBackground queries all downloads and, when a changed
 * StorageInfo was given, finds that download's index by matching its uuid against the uid column.
 * onPostExecute then hands the cursor to the owning DownloadRowAdapter. With a known index it
 * swaps the cursor while the owner's suppressNotify is set and announces a one-item change;
 * otherwise it does a plain swap with a full notification. The cursor and position fields carry
 * the results from the worker thread to the main thread.
 */
package app.epg.rows;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.StorageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CursorLoadTask2 extends AsyncTask {
    public final WeakReference contextRef;
    public Cursor cursor;
    public final StorageInfo download;
    public final DownloadRowAdapter owner;
    /**
     * -1 means there is no single item to refresh; each run resets it before searching.
     */
    public int position = -1;

    public CursorLoadTask2(DownloadRowAdapter downloadRowAdapter, Context context, StorageInfo storageInfo) {
        this.contextRef = new WeakReference(context);
        this.owner = downloadRowAdapter;
        this.download = storageInfo;
    }

    private Void loadDownloads(Void... params) {
        this.cursor = AppUtils.getInstance((Context) this.contextRef.get()).database.getDownloads(null);
        this.position = -1;
        StorageInfo storageInfo = this.download;
        if (storageInfo != null) {
            // Find the row of the changed download so only that item is refreshed
            this.cursor.moveToFirst();
            // Example: if the uuid matches the third row, the loop stops with index 2 and position
            // becomes 2. With no match the cursor runs past the last row and position stays -1.
            int columnIndex = this.cursor.getColumnIndex("uid");
            int index = 0;
            while (true) {
                if (this.cursor.isAfterLast()) {
                    break;
                } else if (storageInfo.uuid.equals(this.cursor.getString(columnIndex))) {
                    this.position = index;
                    break;
                } else {
                    this.cursor.moveToNext();
                    index++;
                }
            }
            // Rewinds so the adapter starts reading the cursor from the first row.
            this.cursor.moveToFirst();
        }
        // Gated by check_usepicons, which counts as true when unset; the cursor is rewound again
        // afterwards.
        if (AppPreferences.getInstance((Context) this.contextRef.get()).getBoolean("check_usepicons", true)) {
            // Collects the service references of all downloads
            ArrayList serviceRefs = new ArrayList();
            this.cursor.moveToFirst();
            int serviceRefIndex = this.cursor.getColumnIndex("serviceref");
            while (!this.cursor.isAfterLast()) {
                serviceRefs.add(this.cursor.getString(serviceRefIndex));
                this.cursor.moveToNext();
            }
            this.cursor.moveToFirst();
        }
        return null;
    }

    private void updateAdapter(Void result) {
        Cursor loadedCursor = this.cursor;
        int changedPosition = this.position;
        DownloadRowAdapter downloadRowAdapter = this.owner;
        try {
            // Single-row update: changeCursor would normally notify a full change, so
            // suppressNotify mutes it in DownloadRowAdapter.onCursorChanged. The finally restores
            // the flag even if the swap throws, and the range change then refreshes only the card
            // at changedPosition.
            if (changedPosition > -1) {
                if (loadedCursor != null) {
                    downloadRowAdapter.suppressNotify = true;
                    try {
                        downloadRowAdapter.changeCursor(loadedCursor);
                    } finally {
                        downloadRowAdapter.suppressNotify = false;
                    }
                }
                downloadRowAdapter.notifyItemRangeChanged(changedPosition, 1);
            } else if (loadedCursor != null) {
                downloadRowAdapter.changeCursor(loadedCursor);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return loadDownloads((Void[]) params);
    }

    @Override
    public final void onPostExecute(Object result) {
        updateAdapter((Void) result);
    }

    @Override
    public final void onPreExecute() {
    }
}
