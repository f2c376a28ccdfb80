/*
 * Dialog click listener whose behaviour depends on a mode fixed at construction: mode 0 does
 * nothing on a click, and every other mode cancels the dialog.
 */
package app.connection;

import android.content.DialogInterface;

import app.dialog.TimerConflictDialog;
import app.dialog.UpdatePiconsDialog;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public CancelDialogListener(int mode) {
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                int conflictMode = TimerConflictDialog.DEFAULT_MODE;
                // Cancelling, rather than dismissing, also fires any cancel listener set on the
                // dialog before it closes.
                dialogInterface.cancel();
                break;
            default:
                int piconsMode = UpdatePiconsDialog.UPDATE_MODE;
                dialogInterface.cancel();
                break;
        }
    }
}
