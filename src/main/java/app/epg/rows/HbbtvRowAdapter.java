/*
 * Cursor-backed Leanback row of HbbTV entries, whose rows RowCursorMapper mode 2 turns into
 * EventInfo items. The adapter registers as an AppUtils listener and starts a BackgroundTask with
 * variant 0 on executor 1 when it is built. It starts another task each time an HBBTV_UPDATED
 * event arrives.
 */
package app.epg.rows;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.CursorObjectAdapter;

import app.AppUtils;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class HbbtvRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {
    public final WeakReference activityRef;

    static {
        new ArrayList();
    }

    public HbbtvRowAdapter(EpgCardPresenter epgCardPresenter, Activity activity) {
        super(epgCardPresenter);
        setMapper(new RowCursorMapper(2));
        AppUtils.getInstance(activity).addListener(this);
        this.activityRef = new WeakReference(activity);
        new BackgroundTask(this, activity, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(1), new Void[0]);
    }

    @Override
    public final void onCursorChanged() {
        // Always passes through to the base notification, unlike the download row, which can mute
        // it.
        super.onCursorChanged();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Other event names are ignored; the event's value is never read, and any update starts a
        // new task.
        if ("HBBTV_UPDATED".equals(propertyChangeEvent.getPropertyName())) {
            new BackgroundTask(this, (Context) this.activityRef.get(), 0)
                    .executeOnExecutor(AppUtils.getInstance((Context) this.activityRef.get()).getExecutor(1), new Void[0]);
        }
    }
}
