/*
 * Saves the prime-time value as a long under "prime_time", broadcasts it as a
 * "TIME_DATALIST_CHANGED" event, refreshes the preference summary and always accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;

public final class PrimeTimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public PrimeTimeChangeListener(SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment) {
        this.fragment = ePGPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment = this.fragment;
        // The cast requires the preference to hand over a Long. The event name is the same one the
        // overview prime-only switch sends, so both reach the same receivers.
        AppPreferences.init(ePGPreferenceFragment.getActivity()).setLong("prime_time", (Long) obj);
        AppUtils.getInstance(ePGPreferenceFragment.getActivity()).sendEvent(obj, "TIME_DATALIST_CHANGED");
        SettingsActivity.setSummaryValue(preference, obj);
        return true;
    }
}
