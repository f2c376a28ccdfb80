/*
 * Base for settings screens that can hold a reset button: if a preference keyed buttonResetDefault
 * exists, clicking it opens a confirmation dialog, and each subclass supplies resetDefaults.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

public abstract class BaseSettingsFragment extends LeanbackPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        Preference pref = this.findPreference("buttonResetDefault");
        // Subclasses must load their preference resources before calling this, as
        // ResetDefaultsFragment does; otherwise the lookup returns null and no reset listener is
        // attached.
        if (pref == null) {
            return;
        }
        pref.setOnPreferenceClickListener(new ResetDefaultsClickListener(this));
    }
    public abstract void resetDefaults();
}
