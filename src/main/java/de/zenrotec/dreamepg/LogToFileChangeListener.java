/*
 * When logging to file is switched on, shows a confirm dialog: OK runs
 * OpenLogActivityClickListener and Cancel runs LogToFileDisableClickListener. Switching it off
 * shows nothing. The change is accepted in every case.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class LogToFileChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public LogToFileChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The cast requires a Boolean value. The switch-on is accepted at once by returning true,
        // so Cancel has to reverse it afterwards by writing false to "logToFileNew".
        if (((Boolean) obj).booleanValue()) {
            SettingsActivity.AdminPreferenceFragment adminPreferenceFragment = this.fragment;
            AlertDialog.Builder builder = new AlertDialog.Builder(adminPreferenceFragment.getActivity(), AppUtils.getInstance(adminPreferenceFragment.getActivity()).getDialogTheme3());
            builder.setTitle(R.string.logtofile_title);
            builder.setMessage(R.string.logtofile_desc);
            builder.setPositiveButton(R.string.ok, new OpenLogActivityClickListener(this));
            builder.setNegativeButton(R.string.cancel, new LogToFileDisableClickListener(this));
            Dialog create = builder.create();
            // An exception from show() is caught, and the change is still accepted.
            try {
                create.show();
                return true;
            } catch (Exception unused) {
                return true;
            }
        }
        return true;
    }
}
