/*
 * Adapter observer for the search screen that, on any data change, reschedules the controller's
 * rows task on the controller's handler.
 */
package app.connection;

import android.os.Handler;

import androidx.leanback.widget.ObjectAdapter;

public final class ResultsObserver extends ObjectAdapter.DataObserver {
    public final SearchBaseFragment controller;

    public ResultsObserver(SearchBaseFragment searchBaseFragment) {
        super();
        this.controller = searchBaseFragment;
    }

    @Override // androidx.leanback.widget.ObjectAdapter.DataObserver
    public final void onChanged() {
        Handler handler = this.controller.handler;
        RowsUpdateTask rowsUpdateTask = this.controller.rowsTask;
        // Removing before posting collapses a burst of changes into one pending run of the rows
        // task.
        handler.removeCallbacks(rowsUpdateTask);
        this.controller.handler.post(rowsUpdateTask);
    }
}
