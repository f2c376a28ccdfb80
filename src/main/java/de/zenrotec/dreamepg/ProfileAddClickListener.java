/*
 * Starts creation of a new profile from the profile settings screen. If the app runs as its free
 * version, a premium-only dialog is shown instead. The other path cancels queued background tasks
 * and opens the guided setup wizard in new-profile mode, passing the id the new profile should
 * receive.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.BasePropertyListener;

import de.zenrotec.dreamepg.SettingsActivity.ProfilePreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ProfileAddClickListener implements Preference.OnPreferenceClickListener {
   public final ProfilePreferenceFragment fragment;

   public ProfileAddClickListener(ProfilePreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      if (AppUtils.getInstance(this.fragment.getActivity()).isFreeVersion()) {
         Activity activity = this.fragment.getActivity();
         int theme = AppUtils.getInstance(this.fragment.getActivity()).getDialogTheme();
         AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
         builder.setTitle(R.string.only_premium_title);
         builder.setMessage(R.string.only_premium_msg);
         builder.setPositiveButton(R.string.close, null);
         Dialog dialog = builder.create();

         // A failure while showing the dialog is ignored, and the click is still reported as
         // handled.
         try {
            dialog.show();
         } catch (Exception e) {
         }

         return true;
      } else {
         // All queued tasks are cancelled before the wizard opens; ProfileSelectListener does the
         // same before editing a profile.
         TaskManager.getInstance(this.fragment.getActivity()).cancelAll();
         Activity activity = this.fragment.getActivity();
         ((SettingsActivity)this.fragment.getActivity()).getClass();
         Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
         intent.putExtra("Settings", true);
         intent.putExtra("profilemode", true);
         intent.putExtra("new", true);
         // The new id is the current number of profile names, so with two profiles stored the
         // wizard receives profileid 2.
         intent.putExtra("profileid", AppPreferences.from(this.fragment.getActivity()).getProfileNames().size());
         this.fragment.startActivity(intent);
         return true;
      }
   }
}
