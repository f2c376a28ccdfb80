/*
 * Cursor-backed Leanback row for one bouquet, whose rows RowCursorMapper mode 1 turns into program
 * events. The constructor registers the adapter as a named AppUtils listener and at once starts a
 * CursorLoadTask on executor 1. Later EVENTLIST_NOW_NEXT events for the same bouquet name cancel
 * the running task and start a new one, unless updates are deferred. close() undoes the setup: it
 * cancels the task, closes the cursor and unregisters the listener.
 */
package app.epg.rows;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.leanback.widget.CursorObjectAdapter;

import app.AppUtils;
import app.StringUtils;
import app.epg.Bouquet;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BouquetRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {
    /**
     * Static, so one list is shared by every instance; CopyOnWriteArrayList lets readers iterate
     * while other threads add or remove entries.
     */
    public static final CopyOnWriteArrayList rowAdapters = new CopyOnWriteArrayList();
    public final Bouquet bouquet;
    /**
     * Weak so the adapter does not keep the activity alive; get() can return null once the
     * activity is gone.
     */
    public final WeakReference contextRef;
    // While updates are deferred, an incoming refresh is only remembered as pending
    public boolean deferUpdates = true;
    public final boolean enabled;
    public AsyncTask loadTask;
    public boolean hasPendingUpdate = false;
    public final boolean withIcons;
    public final boolean withNext;

    public BouquetRowAdapter(EpgCardPresenter epgCardPresenter, Bouquet bouquet, Activity activity, boolean withNext, boolean withIcons) {
        super(epgCardPresenter);
        this.enabled = StringUtils.isEnabled();
        AppUtils.getInstance(activity).addNamedListener(this, "BQRowAdapter: " + bouquet.bouquetName);
        setMapper(new RowCursorMapper(1));
        this.bouquet = bouquet;
        this.withNext = withNext;
        this.withIcons = withIcons;
        this.contextRef = new WeakReference(activity);
        // deferUpdates is passed by value, so the task keeps the flag as it was when the task was
        // created, not any later change.
        this.loadTask = new CursorLoadTask(this, activity, bouquet, withNext, withIcons, this.deferUpdates);
        this.loadTask.executeOnExecutor(AppUtils.getInstance(activity).getExecutor(1), new Void[0]);
    }

    @Override
    public final void close() {
        // cancel(true) interrupts the worker and, by AsyncTask rules, makes it run onCancelled
        // instead of onPostExecute, so a late result is not delivered to a closed adapter.
        AsyncTask runningTask = this.loadTask;
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        super.close();
        try {
            // Closes the cursor only if it is still open. Any failure here, including one caused
            // by a cleared context reference, is swallowed so it does not escape close().
            if (getCursor() != null && !getCursor().isClosed()) {
                getCursor().close();
            }
            AppUtils.getInstance((Context) this.contextRef.get()).removeListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        Bouquet currentBouquet = this.bouquet;
        // Other event names are ignored. The new value must be a Bouquet; a different bouquet name
        // returns with no work.
        if ("EVENTLIST_NOW_NEXT".equals(propertyChangeEvent.getPropertyName())) {
            try {
                if (!((Bouquet) propertyChangeEvent.getNewValue()).bouquetName.equals(currentBouquet.bouquetName)) {
                    return;
                }
                if (this.deferUpdates) {
                    this.hasPendingUpdate = true;
                    return;
                }
                // The adapter keeps at most one load task: the old one is cancelled before a
                // replacement is assigned.
                AsyncTask asyncTask = this.loadTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                AppUtils.log("Updating row adapter: " + currentBouquet.bouquetName, false, false, false);
            } catch (Exception ignored) {
                // A null or non-Bouquet payload, or any other failure above, ends the refresh
                // without starting a task.
                return;
            }
            try {
                // Rebuilt with the same bouquet and options as in the constructor, so a refresh
                // repeats the first load with current data.
                this.loadTask = new CursorLoadTask(this, (Context) this.contextRef.get(), this.bouquet, this.withNext, this.withIcons, this.deferUpdates);
                this.loadTask.executeOnExecutor(AppUtils.getInstance((Context) this.contextRef.get()).getExecutor(1), new Void[0]);
            } catch (Exception ignored) {
            }
        }
    }
}
