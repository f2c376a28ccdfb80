/*
 * Handles the confirm button of the add-location dialog. It saves the three checkbox choices as
 * boolean preferences and makes the typed path start with a slash, storing it in the shared
 * RecordingPathDialog.defaultDir. It then takes one of two routes. If neither symlinks nor
 * subdirectories is checked, or the ftp_disabled preference resolves true, the path is added at
 * once and LOCATIONS_FOLDER_FINISHED is fired with 1. Otherwise LOCATIONS_DATA_SEARCH_STARTED is
 * fired and a "Location Update FTP" task is queued with the path.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.action.MessageAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.DialogClickHandler;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.AppUtils;

public final class AddLocationConfirmListener implements DialogInterface.OnClickListener {
    public final RecordingPathDialog dialog;
    public final View contentView;
    /**
     * Passed in by the caller, while the symlink and subdirectory boxes are looked up from
     * contentView on each click.
     */
    public final CheckBox autoUpdateBox;

    public AddLocationConfirmListener(RecordingPathDialog dialog, View contentView, CheckBox autoUpdateBox) {
        this.dialog = dialog;
        this.contentView = contentView;
        this.autoUpdateBox = autoUpdateBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox symlinkBox = (CheckBox) contentView.findViewById(R.id.checkBoxSymlinks);
        CheckBox subDirBox = (CheckBox) contentView.findViewById(R.id.checkBoxSubdirs);

        // All three choices are saved on every confirm, whichever branch runs afterwards.
        AppPreferences.init(this.dialog.getHostActivity()).setBoolean("follow_symlinks", symlinkBox.isChecked());
        AppPreferences.init(this.dialog.getHostActivity()).setBoolean("include_subdirs", subDirBox.isChecked());
        AppPreferences.init(this.dialog.getHostActivity()).setBoolean("check_autoupdatedirs", this.autoUpdateBox.isChecked());

        // Example: an input of "media/hdd" is written back as "/media/hdd", so defaultDir and both
        // later reads of pathInput see the leading slash.
        RecordingPathDialog.defaultDir = this.dialog.pathInput.getText().toString();
        if (!RecordingPathDialog.defaultDir.startsWith("/")) {
            this.dialog.pathInput.setText("/" + RecordingPathDialog.defaultDir);
            RecordingPathDialog.defaultDir = this.dialog.pathInput.getText().toString();
        }

        // With neither option checked, the path is added directly and searching is set off; the
        // value 1 reaches LocationsDialog as the count of added locations.
        if (!symlinkBox.isChecked() && !subDirBox.isChecked()) {
            AppUtils.getInstance(this.dialog.getHostActivity()).addLocation(this.dialog.pathInput.getText().toString());
            AppUtils.getInstance(this.dialog.getHostActivity()).setSearching(false);
            AppUtils.getInstance(this.dialog.getHostActivity()).firePropertyChange(1, "LOCATIONS_FOLDER_FINISHED");
        } else {
            // The ftp_disabled preference falls back to this default when unset: true when
            // AppUtils.cancelled or darkThemeEnabled is set and use_receiver is false. When it
            // resolves true, the path is added without a search and an OK-only notice follows.
            if (AppPreferences.init(this.dialog.getActivity()).getBoolean("ftp_disabled", (AppUtils.cancelled || AppUtils.darkThemeEnabled) && !AppPreferences.init(this.dialog.getHostActivity()).getBoolean("use_receiver", false))) {
                AppUtils.getInstance(this.dialog.getHostActivity()).addLocation(this.dialog.pathInput.getText().toString());
                AppUtils.getInstance(this.dialog.getHostActivity()).setSearching(false);
                AppUtils.getInstance(this.dialog.getHostActivity()).firePropertyChange(1, "LOCATIONS_FOLDER_FINISHED");
                AlertDialog.Builder builder = new AlertDialog.Builder(this.dialog.getHostActivity(), AppUtils.getInstance(this.dialog.getHostActivity()).getDialogTheme());
                builder.setTitle(R.string.ftp_recommended);
                builder.setMessage(this.dialog.getResources().getText(R.string.folder_ftp_disabled));
                builder.setNeutralButton(R.string.ok, new DialogClickHandler(this, 11));
                // Any exception from showing the notice is ignored; the location was already added
                // above.
                try {
                    builder.create().show();
                } catch (Exception ignored) {
                }
            } else {
                // Fired before the task is queued, so listeners can open their progress display
                // first; the task carries the path as its message, with both flags false.
                AppUtils.getInstance(this.dialog.getHostActivity()).firePropertyChange(null, "LOCATIONS_DATA_SEARCH_STARTED");

                MessageAction msgRecord = new MessageAction("Location Update FTP", this.dialog.pathInput.getText().toString(), false, false);
                TaskManager.getInstance(this.dialog.getHostActivity()).addTask(msgRecord);
            }
        }
    }
}
