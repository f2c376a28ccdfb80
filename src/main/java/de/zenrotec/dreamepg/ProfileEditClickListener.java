/*
 * Lets the user pick a stored profile to edit. The profile names become the items of a list
 * dialog, and a tap on one is handled by ProfileSelectListener, which opens the wizard for that
 * profile.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.SettingsActivity.ProfilePreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class ProfileEditClickListener implements Preference.OnPreferenceClickListener {
   public final ProfilePreferenceFragment fragment;

   public ProfileEditClickListener(ProfilePreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      ArrayList profileNames = AppPreferences.from(this.fragment.getActivity()).getProfileNames();
      Activity activity = this.fragment.getActivity();
      int theme = AppUtils.getInstance(this.fragment.getActivity()).getDialogTheme();
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
      builder.setTitle(R.string.choose_profile_edit);

      // Any exception while building or showing the list is swallowed, and the click still counts
      // as handled.
      try {
         // Item positions follow the order of getProfileNames, and ProfileSelectListener maps them
         // back to ids through getProfileIdAt. With no profiles, the dialog shows only the cancel
         // button.
         CharSequence[] items = (CharSequence[])profileNames.toArray(new CharSequence[0]);
         builder.setItems(items, new ProfileSelectListener(this));
         builder.setPositiveButton(R.string.cancel, null);
         builder.create().show();
      } catch (Exception e) {
      }

      return true;
   }
}
