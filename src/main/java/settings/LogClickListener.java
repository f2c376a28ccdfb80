/*
 * Opens GuidedStepWizardActivity in log mode from the advanced settings screen, after setting the
 * "guidedstep_workaround" flag in AppPreferences.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class LogClickListener implements Preference.OnPreferenceClickListener {
    public final AdvancedSettingsFragment fragment;

    public LogClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is written before the activity starts, so it is already stored when the wizard
        // starts.
        AppPreferences.init(this.fragment.getActivity()).setBoolean("guidedstep_workaround", true);
		Intent intent = new Intent(this.fragment.getActivity(), GuidedStepWizardActivity.class);
		intent.putExtra("log", true);
		this.fragment.getActivity().startActivity(intent);
		return true;
    }
}
