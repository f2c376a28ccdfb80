/*
 * AsyncTask with two jobs, chosen by the constructor. Mode 0 loads the location tree in the
 * background, stores the folder and location lists in a FolderRepository and broadcasts
 * LOCATIONS_TREE_DATA_AVAILABLE. Mode 1 runs an ImportExporter export or import, then shows the
 * outcome on the UI thread. The untyped fields source, target and result hold different objects in
 * each mode, and each helper casts them to the types its mode stored.
 */
package app.epg.rows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.backup.ImportExporter;
import app.connection.AppPreferences;
import app.transfer.BackupRestoreDialog;
import app.transfer.DismissListener;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

// Mode 0 loads the location tree, mode 1 runs a settings export or import
public final class ExportImportTask extends AsyncTask {
    /**
     * Mode 0: the array returned by loadLocationTree. Mode 1: the dialog that receives the result
     * messages.
     */
    public Object result;
    public final Object source;
    public final Object target;
    /**
     * In mode 0 this is the flag passed to loadLocationTree. In mode 1 it starts false and then
     * holds what the export or import returned.
     */
    public boolean success;
    public int mode;

    /**
     * The extra variant argument is not stored; the task behaves exactly like the three-argument
     * form.
     */
    public ExportImportTask(FolderRepository folderRepository, Context context, boolean flag, int variant) {
        this(folderRepository, context, flag);
    }

    public ExportImportTask(FolderRepository folderRepository, Context context, boolean flag) {
        this.mode = 0;
        this.source = folderRepository;
        this.target = context;
        this.success = flag;
    }

    /**
     * The first dialog supplies backupMode and the activity for the work. The second has its
     * progress dialog dismissed and shows the outcome.
     */
    public ExportImportTask(BackupRestoreDialog dialog, BackupRestoreDialog resultDialog, ImportExporter importExporter) {
        this.mode = 1;
        this.target = dialog;
        this.success = false;
        this.result = resultDialog;
        this.source = importExporter;
    }

    private void loadLocations() {
        this.result = AppUtils.getInstance((Context) this.target).loadLocationTree(this.success);
    }

    private void runBackup() {
        BackupRestoreDialog dialog = (BackupRestoreDialog) this.target;
        boolean isExport = dialog.backupMode;
        ImportExporter importExporter = (ImportExporter) this.source;
        // A true backupMode means export, false means import.
        if (isExport) {
            this.success = importExporter.exportSettings(dialog.activity);
        } else {
            this.success = importExporter.importSettings(dialog.activity);
        }
    }

    private void publishLocations() {
        FolderRepository folderRepository = (FolderRepository) this.source;
        // Index 0 holds the folders and index 1 the locations. Both are assigned before the
        // broadcast, so listeners see the new lists when they read the repository.
        Object[] lists = (Object[]) this.result;
        folderRepository.folders = (List) lists[0];
        folderRepository.locations = (List) lists[1];
        AppUtils.getInstance(folderRepository.activity).notifyListeners(null, "LOCATIONS_TREE_DATA_AVAILABLE");
    }

    private void showBackupResult() {
        BackupRestoreDialog dialog = (BackupRestoreDialog) this.result;
        boolean succeeded = this.success;
        Dialog progressDialog = dialog.progressDialog;
        // The progress dialog is closed first, and a failed dismiss is ignored so the result is
        // still shown.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        if (dialog.backupMode) {
            if (succeeded) {
                String title = dialog.activity.getString(R.string.export_success_title);
                // The %s placeholder is replaced with an empty string, so it does not appear in
                // the shown text.
                String message = dialog.activity.getString(R.string.export_success_msg).replace("%s", "");
                Activity activity = dialog.activity;
                int theme = AppUtils.getInstance(activity).getDialogTheme();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                Dialog alert = builder.create();
                // show() can fail if the activity is no longer in a usable state; the error is
                // swallowed.
                try {
                    alert.show();
                } catch (Exception ignored) {
                }
            } else {
                Activity activity = dialog.activity;
                int theme = AppUtils.getInstance(activity).getDialogTheme();
                AppUtils.showMessageDialog(R.string.export_failed_title, R.string.export_failed_msg, theme, activity);
            }
        } else if (succeeded) {
            // During guided setup, a successful import sets setup_complete in the normal
            // preferences and, if present, in the no-backup preferences, then launches the
            // dialog's target class.
            if (AppUtils.guidedStepActive) {
                AppPreferences.getInstance(dialog.activity).putBoolean("setup_complete", true);
                if (AppPreferences.noBackupPrefs != null) {
                    SharedPreferences.Editor editor = AppPreferences.noBackupPrefs.edit();
                    editor.putBoolean("setup_complete", true);
                    editor.apply();
                }
                AppUtils.launchActivity(dialog.activity, dialog.targetClass);
            }
            // enabled chooses between two success messages; only this one attaches
            // DismissListener(dialog, 1) to run when the alert closes.
            if (dialog.enabled) {
                Activity activity = dialog.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
                builder.setTitle(R.string.import_success_title);
                builder.setMessage(R.string.import_success_msg);
                builder.setPositiveButton(R.string.ok, null);
                builder.setOnDismissListener(new DismissListener(dialog, 1));
                Dialog alert = builder.create();
                try {
                    alert.show();
                } catch (Exception ignored) {
                }
            } else {
                Activity activity = dialog.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
                builder.setTitle(R.string.import_success_title);
                builder.setMessage(R.string.import_success_msg_no);
                builder.setPositiveButton(R.string.ok, null);
                Dialog alert = builder.create();
                try {
                    alert.show();
                } catch (Exception ignored) {
                }
            }
        } else {
            Activity activity = dialog.activity;
            int theme = AppUtils.getInstance(dialog.getActivity()).getDialogTheme();
            AppUtils.showMessageDialog(R.string.import_failed_title, R.string.import_failed_msg, theme, activity);
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Every mode other than 0 takes the backup path.
        switch (this.mode) {
            case 0:
                loadLocations();
                return null;
            default:
                runBackup();
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                publishLocations();
                return;
            default:
                showBackupResult();
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        // Only the backup mode calls the base onPreExecute, which AsyncTask leaves empty.
        switch (this.mode) {
            case 0:
                break;
            default:
                super.onPreExecute();
                break;
        }
    }
}
