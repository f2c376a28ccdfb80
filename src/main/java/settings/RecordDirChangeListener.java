/*
 * Validates a new recording directory. A directory that TimeshiftManager can write to is accepted
 * and followed by a space recommendation dialog. Any other directory is rejected with an error
 * dialog.
 */
package settings;

import android.app.Activity;

import androidx.preference.Preference;

import app.connection.TimeshiftManager;
import app.dialog.ConfirmListener;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Objects;

public final class RecordDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final TimeshiftSettingsFragment fragment;

    public RecordDirChangeListener(TimeshiftSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = this.fragment.getActivity();
		// The fallback to TVVideoActivity.mainActivity is used only for the TimeshiftManager
		// lookup; the dialogs use the fragment's own activity.
		if (activity == null) {
			activity = TVVideoActivity.mainActivity;
		}
		if (TimeshiftManager.getInstance(activity).canWriteTo((String) newValue)) {
			Objects.toString(newValue);
			PreferenceSettingsFragment.applySummary(preference, newValue);
			// The OK button hands control to ConfirmListener with code 6, which receives this
			// listener.
			DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.recording_space_recommended_title, R.string.recording_space_recommended_msg, R.string.ok, new ConfirmListener(this, 6));
			return true;
		} else {
			Objects.toString(newValue);
			DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.directory_not_writable_title, R.string.directory_not_writable_msg, R.string.ok, null);
			// Returning false leaves the previously stored directory in place.
			return false;
		}
    }
}
