/*
 * Runs an export or an import once a dialog has been shown, picked by the action code passed to
 * the constructor. Action 0 hands the export to SettingsMoreFragment. Any other value builds a
 * PreferencesBackup whose section flags come from AppUtils and imports from the downloads
 * location. On success it requests an activity restart; on failure it shows a not-found dialog.
 * The player callbacks are empty.
 */
package settings;

import android.app.Dialog;

import app.AppUtils;
import app.backup.PreferencesBackup;
import app.player.DialogHelper;
import app.player.PlayerCallbacks;
import de.zenrotec.dreamepg.settings.SettingsMoreFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ImportDialogCallback implements PlayerCallbacks {
    /**
     * 0 selects the export path; every other value selects the import path in onDialogShown.
     */
    public final int action;
    public final SettingsMoreFragment fragment;

    public ImportDialogCallback(SettingsMoreFragment settingsMoreFragment, int i) {
        this.action = i;
        this.fragment = settingsMoreFragment;
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        switch (this.action) {
            case 0:
                this.fragment.exportSettings();
                return;
            default:
                // Import path: the file name comes from AppUtils.getBackupFileName, and each
                // export* flag selects a section of the backup to take part.
                PreferencesBackup preferencesBackup = new PreferencesBackup(AppUtils.getBackupFileName());
                preferencesBackup.exportSettings = true;
                boolean z = true;
                // Bouquets take part when includeBouquets is set or when custom bouquets exist, so
                // custom bouquets are never skipped.
                preferencesBackup.exportBouquets = AppUtils.getInstance(this.fragment.getActivity()).includeBouquets || AppUtils.getInstance(this.fragment.getActivity()).hasCustomBouquets();
                preferencesBackup.exportDefaultServices = AppUtils.getInstance(this.fragment.getActivity()).includeServices;
                preferencesBackup.exportDownloads = AppUtils.getInstance(this.fragment.getActivity()).includeServices;
                // Locations take part only if none of includeBouquets, excludeLocations and
                // skipLocations is set; for example, includeBouquets true with the other two false
                // gives exportLocations false.
                if (AppUtils.getInstance(this.fragment.getActivity()).includeBouquets || AppUtils.getInstance(this.fragment.getActivity()).excludeLocations || AppUtils.getInstance(this.fragment.getActivity()).skipLocations) {
                    z = false;
                }
                preferencesBackup.exportLocations = z;
                // On success the restart event is posted before finish(), so the restart is
                // requested while the activity is still alive.
                if (preferencesBackup.importFromDownloads(this.fragment.getActivity())) {
                    AppUtils.getInstance(this.fragment.getActivity()).sendEvent(null, "RESTART_ACTIVITY");
                    this.fragment.getActivity().finish();
                    return;
                }
                // The %s in the message is replaced with the backup path directly followed by the
                // file name, which shows the user where the file was expected.
                DialogHelper.showWithTexts(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.import_notfound_title),
                        this.fragment.getActivity().getString(R.string.import_notfound_msg).replace("%s", AppUtils.getInstance(this.fragment.getActivity())
                                .getBackupPath() + AppUtils.getBackupFileName()),
                        this.fragment.getActivity().getString(R.string.ok), null, null, null);
                return;
        }
    }

    @Override
    public void onPlayerResumed() {
    }

    @Override
    public void onPlayerPaused() {
    }

    @Override
    public void onPlayerStopped() {
    }
}
