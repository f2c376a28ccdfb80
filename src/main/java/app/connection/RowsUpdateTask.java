/*
 * Runnable with two jobs for the search controller: mode 0 syncs the rows fragment with the
 * results adapter and updates focus, and any other mode starts speech recognition.
 */
package app.connection;

public final class RowsUpdateTask implements Runnable {
    public final SearchBaseFragment controller;
    public final int mode;

    public RowsUpdateTask(SearchBaseFragment searchBaseFragment, int i) {
        this.mode = i;
        this.controller = searchBaseFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The adapter is installed only when it differs from the current one and is not an
                // empty first adapter; installing it moves the selection to the first row.
                if (this.controller.rowsFragment != null && this.controller.rowsFragment.getAdapter() != this.controller.adapter && !(this.controller.rowsFragment.getAdapter() == null && this.controller.adapter.size() == 0)) {
                    this.controller.rowsFragment.setAdapter(this.controller.adapter);
                    this.controller.rowsFragment.setSelectedPosition(0);
                }
                this.controller.updateSearchBarVisibility();
                SearchBaseFragment searchBaseFragment = this.controller;
                // Bit 1 marks results as ready; focus moves only when bit 2, set on keyboard
                // dismiss or query submit, is also present.
                searchBaseFragment.focusFlags |= 1;
                if ((this.controller.focusFlags & 2) != 0) {
                    this.controller.updateFocus();
                }
                this.controller.updateSearchBarNextFocusId();
                break;
            default:
                // Clearing pendingDelay first makes later syncs call updateFocus directly instead
                // of posting this task again after a delay.
                this.controller.pendingDelay = false;
                this.controller.searchBar.startRecognition();
                break;
        }
    }
}
