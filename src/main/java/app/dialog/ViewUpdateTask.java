/*
 * Runnable that updates the recording-path manager's view, choosing by the action passed at
 * construction. Action 0 rebuilds the location rows from the database and hides the loading bar;
 * any other action shows the loading bar. Both change views, which Android allows only on the UI
 * thread.
 */
package app.dialog;

import android.view.View;

import app.AppUtils;
import app.connection.AppPreferences;

public final class ViewUpdateTask implements Runnable {
    public final int action;
    public final RecordingPathManagerDialog owner;

    public ViewUpdateTask(RecordingPathManagerDialog recordingPathManagerDialog, int i) {
        this.action = i;
        this.owner = recordingPathManagerDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        RecordingPathManagerDialog recordingPathManagerDialog = this.owner;
        switch (i) {
            case 0:
                // Old rows are removed first, so repopulating does not append duplicates.
                recordingPathManagerDialog.dirsLayout.removeAllViews();
                // Locations are read for the profile id returned by getProfileIdIfOther.
                recordingPathManagerDialog.populateLocations(AppUtils.getInstance(recordingPathManagerDialog.getHostActivity()).database.getLocations(AppPreferences.init(recordingPathManagerDialog.getHostActivity()).getProfileIdIfOther(), false), false);
                // The bar is touched only when dialogView is set and contains it; otherwise the
                // task does nothing further.
                if (recordingPathManagerDialog.dialogView != null && recordingPathManagerDialog.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.progressBarLoadingTV) != null) {
                    recordingPathManagerDialog.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.progressBarLoadingTV).setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                if (recordingPathManagerDialog.dialogView != null && recordingPathManagerDialog.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.progressBarLoadingTV) != null) {
                    recordingPathManagerDialog.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
