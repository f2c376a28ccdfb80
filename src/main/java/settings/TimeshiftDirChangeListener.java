/*
 * Validates a new timeshift directory. A writable directory is accepted; when it lacks the free
 * space TimeshiftManager expects, a recommendation dialog is shown and a flag records that it was
 * shown. An accepted directory also sets "timeshift_dir_set", and an unwritable one is rejected
 * with an error dialog.
 */
package settings;

import android.app.Activity;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import app.connection.TimeshiftManager;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Objects;

public final class TimeshiftDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final TimeshiftSettingsFragment fragment;

    public TimeshiftDirChangeListener(TimeshiftSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = this.fragment.getActivity();
		// Each TimeshiftManager and AppPreferences lookup uses TVVideoActivity.mainActivity as a
		// fallback when the fragment is detached; the dialogs and the final flag write use the
		// fragment's activity directly.
		if (activity == null) {
			activity = TVVideoActivity.mainActivity;
		}
		if (TimeshiftManager.getInstance(activity).canWriteTo((String) newValue)) {
			Objects.toString(newValue);
			PreferenceSettingsFragment.applySummary(preference, newValue);
			Activity activity2 = this.fragment.getActivity();
			if (activity2 == null) {
				activity2 = TVVideoActivity.mainActivity;
			}
			// A writable directory is accepted even without enough free space; the shortfall only
			// adds a warning.
			if (!TimeshiftManager.getInstance(activity2).hasFreeSpace((String) newValue)) {
				Activity activity3 = this.fragment.getActivity();
				if (activity3 == null) {
					activity3 = TVVideoActivity.mainActivity;
				}
				// Stored before the dialog opens, so the flag is set even if the user never closes
				// the dialog.
				AppPreferences.init(activity3).setBoolean("timeshift_recommended_space_shown",  true);
				DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
			}
			// Written for every accepted directory, with or without the space warning.
			AppPreferences.init(this.fragment.getActivity()).setBoolean("timeshift_dir_set", true);
			return true;
		} else {
			Objects.toString(newValue);
			DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.directory_not_writable_title, R.string.directory_not_writable_msg, R.string.ok, null);
			// Returning false leaves the previously stored directory in place.
			return false;
		}
    }
}
