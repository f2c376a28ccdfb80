/*
 * Writes the new value to "edittext_port_streaming_movie" and recreates the activity, but only
 * while that stored port is "80" and "check_https_internal" is false.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.connection.AppPreferences;

public final class StreamingPortChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public StreamingPortChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.AdminPreferenceFragment adminPreferenceFragment = this.fragment;
        // For example, a stored "80" with https off takes the new value and recreates the
        // activity; a stored "8001", or https on, changes nothing here. The change is accepted in
        // all cases.
        if ("80".equals(AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_movie", ""))) {
            if (!AppPreferences.getInstance().getBoolean2("check_https_internal", false)) {
                AppPreferences.getInstance().setString("edittext_port_streaming_movie", (String) obj);
                adminPreferenceFragment.getActivity().recreate();
            }
        }
        return true;
    }
}
