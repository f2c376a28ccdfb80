/*
 * Forwards each change of its preference as an "ALARM_CHANGED_CHECK" event through the AppUtils
 * instance of the fragment's activity. It passes the new value unchanged and always accepts the
 * change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

public final class AlarmCheckChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AlarmCheckChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppUtils.getInstance(this.fragment.getActivity()).sendEvent(obj, "ALARM_CHANGED_CHECK");
        return true;
    }
}
