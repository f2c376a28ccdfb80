/*
 * Turns the chosen timeline height value into an Integer, broadcasts it as a
 * "TIMELINE_HEIGHT_CHANGED" event, refreshes the summary and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

public final class TimelineHeightChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineHeightChangeListener(SettingsActivity.TimelinePreferenceFragment timelinePreferenceFragment) {
        this.fragment = timelinePreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a decimal string such as "60", since parseInt is called with no guard
        // here.
        AppUtils.getInstance(this.fragment.getActivity()).sendEvent(Integer.valueOf(Integer.parseInt((String) obj)), "TIMELINE_HEIGHT_CHANGED");
        SettingsActivity.setSummaryValue(preference, obj);
        return true;
    }
}
