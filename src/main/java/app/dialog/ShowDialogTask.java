/*
 * Runnable that builds a new AlertDialog from the held builder and shows it each time run is
 * called.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;

public final class ShowDialogTask implements Runnable {
    public final AlertDialog.Builder builder;

    public ShowDialogTask(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.builder.create().show();
    }
}
