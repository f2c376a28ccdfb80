/*
 * Runnable that binds the results provider's rows adapter to the search controller, replays a
 * waiting query, and then settles focus either at once or after a short delay.
 */
package app.connection;

import android.os.Handler;

import androidx.leanback.widget.ArrayObjectAdapter;

import de.zenrotec.dreamepg.SearchFragment;

public final class SearchResultsSync implements Runnable {
    public final SearchBaseFragment controller;

    public SearchResultsSync(SearchBaseFragment searchBaseFragment) {
        this.controller = searchBaseFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing happens until the rows fragment exists.
        if (this.controller.rowsFragment == null) {
            return;
        }
        ArrayObjectAdapter arrayObjectAdapter = ((SearchFragment) this.controller.resultsProvider).rowsAdapter;
        // When the adapter has changed, the observer moves from the old adapter to the new one, so
        // only the current adapter triggers row updates.
        if (arrayObjectAdapter != this.controller.adapter) {
            boolean z = this.controller.adapter == null;
            if (this.controller.adapter != null) {
                this.controller.adapter.unregisterObserver(this.controller.resultsObserver);
                this.controller.adapter = null;
            }
            SearchBaseFragment searchBaseFragment = this.controller;
            searchBaseFragment.adapter = arrayObjectAdapter;
            if (arrayObjectAdapter != null) {
                arrayObjectAdapter.registerObserver(this.controller.resultsObserver);
            }
            // On first attachment an empty adapter is not installed; a replacing adapter is always
            // installed, even when it is null.
            if (z) {
                if (this.controller.adapter != null && this.controller.adapter.size() != 0) {
                    this.controller.rowsFragment.setAdapter(this.controller.adapter);
                }
            } else {
                this.controller.rowsFragment.setAdapter(this.controller.adapter);
            }
            // A query stored before the provider was ready is replayed once and cleared, and only
            // if an adapter now exists.
            if (this.controller.pendingQuery != null && this.controller.adapter != null) {
                String str = this.controller.pendingQuery;
                this.controller.pendingQuery = null;
                this.controller.retrieveResults(str);
            }
        }
        this.controller.updateSearchBarNextFocusId();
        // While pendingDelay is set, focus handling goes to the controller's focus task 300 ms
        // later; removing the task first cancels any earlier scheduled run.
        if (this.controller.pendingDelay) {
            Handler handler = this.controller.handler;
            RowsUpdateTask rowsUpdateTask = this.controller.focusTask;
            handler.removeCallbacks(rowsUpdateTask);
            handler.postDelayed(rowsUpdateTask, 300L);
            return;
        }
        this.controller.updateFocus();
    }
}
