/*
 * Buttons of the locations dialog (LocationsDialog): kind 3 (OK) stores which locations are
 * enabled and queues the locations change, kind 2 (cancel) closes it; kinds 0 and 1 close the
 * notes shown after adding or removing locations.
 */
package app.dialog;

import android.content.DialogInterface;

import app.action.LocationsChangedAction;
import app.action.TaskManager;

public final class ChannelLetterFragment implements DialogInterface.OnClickListener {
    public final LocationsDialog dialog;
    public final int kind;

    public ChannelLetterFragment(LocationsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 3:
                dialog.getSelectedPaths();
                TaskManager.getInstance(dialog.getHostActivity()).addTask(new LocationsChangedAction());
                return;
            case 2:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.dismiss();
        }
    }
}
