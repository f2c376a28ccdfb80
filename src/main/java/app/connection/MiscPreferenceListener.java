/*
 * Change listener for miscellaneous settings that stores theme colour choices itself and then
 * rebuilds the UI.
 */
package app.connection;

import android.preference.Preference;

import app.AppUtils;
import de.zenrotec.dreamepg.SettingsActivity;

public final class MiscPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscPreferenceListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object value) {
        SettingsActivity.MiscPreferenceFragment miscPreferenceFragment = this.fragment;
        int i = SettingsActivity.MiscPreferenceFragment.defaultIndex;
        miscPreferenceFragment.getClass();
        // Only Integer values for the two theme colour keys are stored and passed to
        // onThemeColorChanged with "light" or "dark"; any other change still runs the refresh
        // below.
        if (value instanceof Integer) {
            if ("theme_color_light".equals(preference.getKey())) {
                AppPreferences.init(miscPreferenceFragment.getActivity()).setInt((Integer) value, "theme_color_light");
                miscPreferenceFragment.onThemeColorChanged(value, "light");
            } else if ("theme_color_dark".equals(preference.getKey())) {
                AppPreferences.init(miscPreferenceFragment.getActivity()).setInt((Integer) value, "theme_color_dark");
                miscPreferenceFragment.onThemeColorChanged(value, "dark");
            }
        }
        // Settings are refreshed before the activity is recreated, and a RECREATE_ACTIVITY
        // notification is then sent through the app state.
        AppUtils.getAppState(miscPreferenceFragment.getActivity()).refreshSettings();
        miscPreferenceFragment.getActivity().recreate();
        AppUtils.getAppState(miscPreferenceFragment.getActivity()).notifyChange(null, "RECREATE_ACTIVITY");
        // Returning false stops the preference framework from persisting the value itself; the
        // colour is stored above.
        return false;
    }
}
