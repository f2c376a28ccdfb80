/*
 * Starts deleting a profile. With exactly one profile it shows a "cannot delete" notice; otherwise
 * it offers a list of the profiles and passes the picked row to ProfileDeleteSelectListener. The
 * first profile is left out of that list. The click is always reported as handled.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class ProfileDeleteClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileDeleteClickListener(SettingsActivity.ProfilePreferenceFragment profilePreferenceFragment) {
        this.fragment = profilePreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.ProfilePreferenceFragment profilePreferenceFragment = this.fragment;
        ArrayList profileNames = AppPreferences.init(profilePreferenceFragment.getActivity()).getProfileNames();
        // A single remaining profile cannot be removed. The notice's close button has no listener,
        // and a failure of show() is swallowed.
        if (profileNames.size() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(profilePreferenceFragment.getActivity(), AppUtils.getInstance(profilePreferenceFragment.getActivity()).getDialogTheme3());
            builder.setTitle(R.string.cannot_delete_profile);
            builder.setMessage(R.string.cannot_delete_profile_msg);
            builder.setPositiveButton(R.string.close, null);
            Dialog create = builder.create();
            try {
                create.show();
            } catch (Exception unused) {
            }
        } else {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(profilePreferenceFragment.getActivity(), AppUtils.getInstance(profilePreferenceFragment.getActivity()).getDialogTheme3());
            builder2.setTitle(R.string.choose_delete_profile);
            // Dropping entry 0 shifts every row down by one, and ProfileDeleteSelectListener
            // undoes this with i + 1. For example, profiles A, B, C are listed as B, C; tapping C
            // gives row 1, which maps to profile position 2.
            profileNames.remove(0);
            builder2.setItems((CharSequence[]) profileNames.toArray(new CharSequence[0]), new ProfileDeleteSelectListener(this));
            builder2.setPositiveButton(R.string.cancel, null);
            builder2.create().show();
        }
        return true;
    }
}
