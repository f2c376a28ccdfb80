/*
 * Preference listener that only updates the summary to show the new value and returns true, so the
 * framework still stores the value.
 */
package app.connection;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object value) {
        SettingsActivity.setSummaryValue(preference, value);
        return true;
    }
}
