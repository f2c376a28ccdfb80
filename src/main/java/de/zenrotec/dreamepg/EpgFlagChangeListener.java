/*
 * Copies a boolean preference into the ignoreCertificates flag of the CertificateSettings that
 * AppUtils holds as channelStore, and always accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.ssl.CertificateSettings;

public final class EpgFlagChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public EpgFlagChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppUtils instance = AppUtils.getInstance(this.fragment.getActivity());
        // The cast requires the preference to deliver a Boolean. When channelStore is null the
        // flag is not written, but the change is still accepted, since both paths return true.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        CertificateSettings certificateSettings = instance.channelStore;
        if (certificateSettings != null) {
            certificateSettings.ignoreCertificates = booleanValue;
            return true;
        }
        return true;
    }
}
