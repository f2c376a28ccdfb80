/*
 * Opens the profile editor, a GuidedStepWizardActivity, for a chosen profile. With exactly one
 * profile the editor starts at once for position 0. With more, a list of all profile names is
 * shown and the pick goes to ProfileDialogListener. openProfileEditor turns a list position into a
 * profile id and starts the wizard with it.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.BasePropertyListener;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class ProfileEditClickListener2 implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.DecoderPreferenceFragment fragment;

    public ProfileEditClickListener2(SettingsActivity.DecoderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.DecoderPreferenceFragment fragment = this.fragment;
        ArrayList profileNames = AppPreferences.init(fragment.getActivity()).getProfileNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
        builder.setTitle(R.string.choose_profile_edit);
        // The builder is created in both cases but only shown when there is more than one profile.
        // Unlike the delete list, this list keeps the first profile.
        if (profileNames.size() == 1) {
            openProfileEditor(0);
        } else {
            builder.setItems((CharSequence[]) profileNames.toArray(new CharSequence[0]), new ProfileDialogListener(this));
            builder.setPositiveButton(R.string.cancel, null);
            builder.create().show();
        }
        return true;
    }

    public final void openProfileEditor(int i) {
        SettingsActivity.DecoderPreferenceFragment decoderPreferenceFragment = this.fragment;
        Activity activity = decoderPreferenceFragment.getActivity();
        decoderPreferenceFragment.getActivity();
        Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
        // The wizard receives Settings, profilemode and StreamMode as true and new as false.
        // "profileid" is the id at list position i, so i must be a valid position in the profile
        // list.
        intent.putExtra("Settings", true);
        intent.putExtra("new", false);
        intent.putExtra("profilemode", true);
        intent.putExtra("StreamMode", true);
        intent.putExtra("profileid", AppPreferences.init(decoderPreferenceFragment.getActivity()).getProfileIdAt(i));
        decoderPreferenceFragment.startActivity(intent);
    }
}
