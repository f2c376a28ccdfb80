/*
 * Preference change listener that stores the new value as a string under its own key, which can
 * differ from the preference's key, and optionally announces the change.
 */
package app.connection;

import android.preference.Preference;

import app.AppUtils;
import de.zenrotec.dreamepg.SettingsActivity;

public final class PreferenceValueSaver implements Preference.OnPreferenceChangeListener {
    public final String key;
    public final boolean notifyChange;

    public PreferenceValueSaver(String key, boolean notifyChange) {
        this.key = key;
        this.notifyChange = notifyChange;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object value) {
        String str = SettingsActivity.currentTitle;
        // The value is cast to String, so it must only be attached to preferences that produce
        // strings; any other type throws ClassCastException.
        AppPreferences.getInstance().setString(this.key, (String) value);
        // With notifyChange set, the summary shows the new value and a PREFERENCE_CHANGED
        // notification carries the preference's own key.
        if (this.notifyChange) {
            SettingsActivity.setSummaryValue(preference, value);
            AppUtils.getBroadcastManager().notifyChange(preference.getKey(), "PREFERENCE_CHANGED");
        }
        // Returning true lets the framework persist the value as well.
        return true;
    }
}
