/*
 * Leanback row adapter over an in-memory item list. Its constructor keeps the activity as its
 * context and starts a BackgroundTask on AppUtils executor 1, passing the adapter itself and the
 * activity.
 */
package app.epg.rows;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;

import app.AppUtils;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.connection.ListingHelper;

public final class ArrayRowAdapter extends ArrayObjectAdapter {
    public final Context context;
    public List items;

    static {
        new CopyOnWriteArrayList();
    }

    public ArrayRowAdapter(EpgCardPresenter2 epgCardPresenter2, Activity activity) {
        super(epgCardPresenter2);
        new ArrayList();
        ListingHelper.getInstance();
        ListingHelper.isPurchased();
        this.context = activity;
        // The task runs off the main thread, so the adapter is still empty when the constructor
        // returns and is filled later, if at all.
        new BackgroundTask(this, activity).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(1), new Void[0]);
    }
}
