/*
 * Copies a new password into the "edittext_password_external" and "edittext_password_ftp"
 * preferences wherever they are still empty, and recreates the activity if anything was copied.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.connection.AppPreferences;

public final class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public PasswordChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.AdminPreferenceFragment adminPreferenceFragment = this.fragment;
        // There are four cases. If both are empty, both are written and the activity recreated. If
        // only ftp is empty, ftp is written and it recreates. If only external is empty, external
        // is written and it recreates. If both are set, nothing is written and there is no
        // recreate. The change is accepted either way.
        boolean z = true;
        if (AppPreferences.getInstance().getStringWithDefault("edittext_password_external", "").length() == 0) {
            AppPreferences.getInstance().setString("edittext_password_external", (String) obj);
        } else {
            z = false;
        }
        if (AppPreferences.getInstance().getStringWithDefault("edittext_password_ftp", "").length() == 0) {
            AppPreferences.getInstance().setString("edittext_password_ftp", (String) obj);
            z = true;
        }
        if (z) {
            adminPreferenceFragment.getActivity().recreate();
        }
        return true;
    }
}
