/*
 * Shows a VpsDialog, with the hosting activity set on it, under the tag "fragment_vps_dialog" on
 * each click of its preference. It does this the same way the VPS switch listener does when
 * switched on.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.dialog.VpsDialog;

public final class VpsDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public VpsDialogClickListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment) {
        this.fragment = timerPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        VpsDialog vpsDialog = new VpsDialog();
        SettingsActivity.TimerPreferenceFragment timerPreferenceFragment = this.fragment;
        vpsDialog.activity = timerPreferenceFragment.getActivity();
        // A failing show() is swallowed, and the click is still reported as handled.
        try {
            vpsDialog.show(timerPreferenceFragment.getFragmentManager(), "fragment_vps_dialog");
            return true;
        } catch (Exception unused) {
            return true;
        }
    }
}
