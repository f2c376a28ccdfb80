/*
 * Handles a click on a movie settings preference by opening one of three dialogs, chosen by the
 * action index given at construction.
 */
package app.connection;

import android.app.Fragment;
import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.dialog.LocationsDialog;
import app.dialog.TagEditorDialog;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Holds the fragment whose activity and fragment manager host the dialogs.
 */
public final class IndexedClickListener implements Preference.OnPreferenceClickListener {

    public final int action;
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public IndexedClickListener(SettingsActivity.MoviePreferenceFragment moviePreferenceFragment, int action) {
        this.action = action;
        this.fragment = moviePreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int action = this.action;
        Fragment fragment = this.fragment;
        // 0 opens the tag editor, 1 shows an information dialog about movie updates with only an
        // OK button, and any other value opens the locations dialog. Each branch returns false, so
        // the click is reported as not handled.
        switch (action) {
            case 0:
                TagEditorDialog tagEditorDialog = new TagEditorDialog();
                tagEditorDialog.activity = fragment.getActivity();
                tagEditorDialog.show(fragment.getFragmentManager(), "fragment_tag_editor");
                return false;
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
                builder.setTitle(R.string.movie_update_title);
                builder.setMessage(R.string.movie_update_hint);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return false;
            default:
                FragmentManager fragmentManager = fragment.getFragmentManager();
                LocationsDialog locationsDialog = new LocationsDialog();
                locationsDialog.activity = fragment.getActivity();
                locationsDialog.show(fragmentManager, "fragment_recordingpath_dialog");
                return false;
        }
    }
}
