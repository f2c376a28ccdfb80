/*
 * Starts GuidedStepWizardActivity from the advanced settings with the "downloadsettings" extra set
 * to true, after storing the "guidedstep_workaround" flag.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepClickListener implements Preference.OnPreferenceClickListener {
    public final AdvancedSettingsFragment fragment;

    public GuidedStepClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is written before startActivity, so it is already stored by the time the new
        // activity is launched.
        AppPreferences.init(fragment.getActivity()).setBoolean("guidedstep_workaround", true);
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("downloadsettings", true);
        fragment.startActivity(intent);
        return true;
    }
}
