/*
 * Turns a row picked in the profile delete list into a confirm dialog that names the profile. OK
 * hands the profile id, its name and whether it is the active profile to ProfileEpgDeleteListener;
 * Cancel uses NoOpDialogListener.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

public final class ProfileDeleteSelectListener implements DialogInterface.OnClickListener {
    public final ProfileDeleteClickListener parent;

    public ProfileDeleteSelectListener(ProfileDeleteClickListener profileDeleteClickListener) {
        this.parent = profileDeleteClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProfileDeleteClickListener profileDeleteClickListener = this.parent;
        // The row index is raised by one because ProfileDeleteClickListener removed profile 0 from
        // the list, so row 0 maps to stored profile position 1.
        int profileIdAt = AppPreferences.init(profileDeleteClickListener.fragment.getActivity()).getProfileIdAt(i + 1);
        SettingsActivity.ProfilePreferenceFragment profilePreferenceFragment = profileDeleteClickListener.fragment;
        String profileNameById = AppPreferences.init(profilePreferenceFragment.getActivity()).getProfileNameById(profileIdAt);
        // This is checked before anything is deleted, so the flag tells the delete step whether
        // the profile being removed is the one in use.
        boolean z = AppPreferences.init(profilePreferenceFragment.getActivity()).activeProfileId == profileIdAt;
        AlertDialog.Builder builder = new AlertDialog.Builder(profilePreferenceFragment.getActivity(), AppUtils.getInstance(profilePreferenceFragment.getActivity()).getDialogTheme3());
        builder.setTitle(R.string.delete_profile);
        // MessageFormat fills the localized question with the profile name as argument 0.
        builder.setMessage(MessageFormat.format(profilePreferenceFragment.getString(R.string.delete_profile_question), profileNameById));
        builder.setPositiveButton(R.string.ok, new ProfileEpgDeleteListener(this, profileIdAt, profileNameById, z));
        builder.setNegativeButton(R.string.cancel, new NoOpDialogListener());
        Dialog create = builder.create();
        try {
            create.show();
        } catch (Exception unused) {
        }
    }
}
