/*
 * Builds the dialog for adding a recording path: an editable default path and a checkbox for
 * keeping paths updated automatically. The path comes from the movie-directory preference,
 * normalised to end with a slash, and the checkbox mirrors a stored flag. The add button hands the
 * inflated view and the checkbox to AddLocationConfirmListener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;

public final class RecordingPathDialog extends BaseDialogFragment {
    public static String defaultDir;
    public EditText pathInput;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getHostActivity()).inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.fragment_dialog_recordingpath_additional, null);
        this.pathInput = (EditText) inflate.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.editTextDefaultPath);
        // Falls back to /hdd/movie when unset. Surrounding spaces are trimmed and one slash is
        // appended if missing, so /hdd/movie shows as /hdd/movie/ while /hdd/movie/ stays as it
        // is.
        String trim = AppPreferences.getInstance().getStringWithDefault("edittext_movie_dir", "/hdd/movie").trim();
        if (!trim.endsWith("/")) {
            trim = trim.concat("/");
        }
        this.pathInput.setText(trim);
        CheckBox checkBox = (CheckBox) inflate.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.checkBoxKeepUpdated);
        checkBox.setChecked(AppPreferences.getInstance().getBoolean2("check_autoupdatedirs", false));
        // Changes to the checkbox go to DataUpdateCheckListener with action 1.
        checkBox.setOnCheckedChangeListener(new DataUpdateCheckListener(this, 1));
        return new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.update_recording_paths).setView(inflate).setCancelable(true).setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.add_now, new AddLocationConfirmListener(this, inflate, checkBox)).setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.cancel, new DismissClickListener(0)).create();
    }
}
