/*
 * Opens GuidedStepWizardActivity in upload-settings mode from the advanced settings screen, after
 * setting the "guidedstep_workaround" flag in AppPreferences.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class UploadSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final AdvancedSettingsFragment fragment;

    public UploadSettingsClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is written before the activity starts, so it is already stored when the wizard
        // starts. Starting through the fragment makes the fragment the caller.
        AppPreferences.init(this.fragment.getActivity()).setBoolean("guidedstep_workaround", true);
		Intent intent = new Intent(this.fragment.getActivity(), GuidedStepWizardActivity.class);
		intent.putExtra("uploadsettings", true);
		this.fragment.startActivity(intent);
		return true;
    }
}
