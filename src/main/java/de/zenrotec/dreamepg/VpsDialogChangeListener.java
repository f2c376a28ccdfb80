/*
 * Shows a VpsDialog when its switch is turned on; turning it off shows nothing. Every path accepts
 * the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.dialog.VpsDialog;

public final class VpsDialogChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public VpsDialogChangeListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment) {
        this.fragment = timerPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a Boolean. The dialog is given the hosting activity before show(), and
        // an exception from showing it under "fragment_vps_dialog" is swallowed.
        if (((Boolean) obj).booleanValue()) {
            VpsDialog vpsDialog = new VpsDialog();
            SettingsActivity.TimerPreferenceFragment timerPreferenceFragment = this.fragment;
            vpsDialog.activity = timerPreferenceFragment.getActivity();
            try {
                vpsDialog.show(timerPreferenceFragment.getFragmentManager(), "fragment_vps_dialog");
                return true;
            } catch (Exception unused) {
                return true;
            }
        }
        return true;
    }
}
