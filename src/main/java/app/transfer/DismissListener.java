/*
 * Runs a follow-up when a dialog closes, chosen by mode. Mode 0 stops the swipe-refresh spinner in
 * a DreamFragment's content view, mode 1 launches a BackupRestoreDialog's target activity class,
 * and other modes do nothing. target must have the type its mode expects, or the cast throws.
 */
package app.transfer;

import android.content.DialogInterface;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int mode;

    public DismissListener(Object obj, int mode) {
        this.mode = mode;
        target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface p1) {
        Object obj = target;
        switch (mode) {
            case 0:
                // Both the content view and the refresh layout may be absent, so each is checked
                // before use.
                View v = ((DreamFragment) obj).getContentView();
				if (v != null) {
					SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
				}
                return;
            case 1:
                BackupRestoreDialog backupRestoreDialog = ((BackupRestoreDialog) obj);
				AppUtils.launchActivity(backupRestoreDialog.activity, backupRestoreDialog.targetClass);
                return;
            default:
                return;
        }
    }
}
