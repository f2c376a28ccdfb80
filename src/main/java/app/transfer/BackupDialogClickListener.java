/*
 * Handles the buttons of the backup and restore dialog. Mode 0 copies the dialog's checkbox states
 * into a new ImportExporter for the dialog's file URI, shows a progress dialog and starts an
 * ExportImportTask on the shared thread pool. Any other mode does nothing. The dialog is passed to
 * the task twice and keeps the exporter and the progress dialog in its fields.
 */
package app.transfer;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.AppUtils;
import app.backup.ImportExporter;
import app.epg.rows.ExportImportTask;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class BackupDialogClickListener implements DialogInterface.OnClickListener {
    public final BackupRestoreDialog fragment;
    public final int mode;

    public BackupDialogClickListener(BackupRestoreDialog backupRestoreDialog, int i) {
        this.mode = i;
        fragment = backupRestoreDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BackupRestoreDialog dh = fragment;

                int messageId;
                // The exporter is stored on the dialog so the task and the dialog work on the same
                // instance. Checkbox 0 always controls whether settings are included.
                ImportExporter exporter = new ImportExporter(dh.fileUri);
                dh.exporter = exporter;
                exporter.includeSettings = dh.checkedItems[0];
                // Checkbox flags are read by position. With no bouquets, no favorites and search
                // requests enabled, there are three flags: for example, [true, false, true]
                // includes settings, skips search requests and includes locations.
                if (AppUtils.getInstance(dh.activity).hasBouquets()) {
                    dh.exporter.setIncludeBouquets(dh.checkedItems[1]);
                } else if (AppUtils.getInstance(dh.activity).hasFavorites) {
                    dh.exporter.setIncludeBouquets(dh.checkedItems[1]);
                } else if (AppUtils.getInstance(dh.activity).noSearchRequests) {
                    dh.exporter.setIncludeLocations(dh.checkedItems[1]);
                } else {
                    dh.exporter.setIncludeSearchRequests(dh.checkedItems[1]);
                    dh.exporter.setIncludeLocations(dh.checkedItems[2]);
                }
                if (dh.backupMode) {
                    messageId = R.string.export_started;
                } else {
                    messageId = R.string.import_started;
                }
                dh.progressDialog = AppUtils.getInstance(dh.activity).showProgress(dh.activity, messageId);
                new ExportImportTask(dh, dh, dh.exporter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                return;
            default:
                return;
        }
    }
}
