/*
 * Forwards each change of its preference unchanged as a "TIMELINE_SETTINGS_CHANGED" event through
 * AppUtils and always accepts it. Unlike the font and height listeners, it neither parses the
 * value nor updates the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

public final class TimelineSettingsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineSettingsChangeListener(SettingsActivity.TimelinePreferenceFragment timelinePreferenceFragment) {
        this.fragment = timelinePreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppUtils.getInstance(this.fragment.getActivity()).sendEvent(obj, "TIMELINE_SETTINGS_CHANGED");
        return true;
    }
}
