/*
 * Stores the overview prime-time-only switch under "check_overview_onlyprime", then broadcasts the
 * new value as a "TIME_DATALIST_CHANGED" event, and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;

public final class OverviewOnlyPrimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public OverviewOnlyPrimeChangeListener(SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment) {
        this.fragment = ePGPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment = this.fragment;
        // The value must be a Boolean. Because the write comes before the event, a receiver that
        // reads this preference while handling the event already sees the new value.
        AppPreferences.init(ePGPreferenceFragment.getActivity()).setBoolean("check_overview_onlyprime", (Boolean) obj);
        AppUtils.getInstance(ePGPreferenceFragment.getActivity()).sendEvent(obj, "TIME_DATALIST_CHANGED");
        return true;
    }
}
