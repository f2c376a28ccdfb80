/*
 * Moves focus to a dialog's positive button once the dialog is shown, so a remote or keypad lands
 * on it first. Mode 0 always focuses it; any other mode does so only when the fragment, cast to
 * DialogHelper, has a listener set.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import android.app.DialogFragment;

import app.player.DialogHelper;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DialogFragment fragment;
    public final int mode;

    public DialogShowListener(DialogFragment dialogFragment, AlertDialog alertDialog, int i) {
        this.mode = i;
        this.fragment = dialogFragment;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.mode;
        AlertDialog alertDialog = this.dialog;
        switch (i) {
            case 0:
                // -1 is DialogInterface.BUTTON_POSITIVE. Buttons exist only once the dialog is
                // shown, which is why this runs in onShow.
                alertDialog.getButton(-1).requestFocus();
                return;
            default:
                // With a non-zero mode the fragment must be a DialogHelper, otherwise the cast
                // throws ClassCastException.
                if (((DialogHelper) this.fragment).listener != null) {
                    alertDialog.getButton(-1).requestFocus();
                    return;
                }
                return;
        }
    }
}
