/*
 * Cursor-backed Leanback row of downloads, whose rows RowCursorMapper mode 0 turns into
 * StorageInfo items. The adapter registers itself as an AppUtils property listener and starts a
 * first CursorLoadTask2 with no changed download. Each later download event starts another load.
 * For most events it passes the affected StorageInfo so the task can refresh only that item.
 */
package app.epg.rows;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.CursorObjectAdapter;

import app.AppUtils;
import app.epg.StorageInfo;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {
    // Set while the cursor is swapped for a single-item update
    public boolean suppressNotify;
    public final WeakReference activityRef;

    static {
        new ArrayList();
    }

    public DownloadRowAdapter(EpgCardPresenter epgCardPresenter, Activity activity) {
        super(epgCardPresenter);
        setMapper(new RowCursorMapper(0));
        AppUtils.getInstance(activity).addListener(this);
        this.activityRef = new WeakReference(activity);
        new CursorLoadTask2(this, activity, null).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(1), new Void[0]);
    }

    /**
     * While suppressNotify is set, the base class's full-change notification is skipped;
     * CursorLoadTask2 sends a single-item range change instead.
     */
    @Override
    public final void onCursorChanged() {
        if (!this.suppressNotify) {
            super.onCursorChanged();
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("DOWNLOAD_STATUS_CHANGED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_DELETED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_UPDATED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_ADDED".equals(propertyChangeEvent.getPropertyName())) {
            // DOWNLOAD_ADDED and events with no payload pass null, which makes the task do a full
            // refresh. A deleted download's uid is no longer in the new cursor, so position stays
            // -1 and it also gets a full refresh.
            StorageInfo storageInfo = (propertyChangeEvent.getNewValue() == null || "DOWNLOAD_ADDED".equals(propertyChangeEvent.getPropertyName())) ? null : (StorageInfo) propertyChangeEvent.getNewValue();
            new CursorLoadTask2(this, (Context) this.activityRef.get(), storageInfo)
                    .executeOnExecutor(AppUtils.getInstance((Context) this.activityRef.get()).getExecutor(1), new Void[0]);
        }
    }
}
