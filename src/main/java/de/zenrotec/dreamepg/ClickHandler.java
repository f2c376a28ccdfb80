/*
 * Decides how the admin settings entry starts the guided setup wizard. Once setup has completed,
 * it first asks for confirmation with a Yes/No dialog; otherwise it launches the wizard at once.
 * The Yes button is handled by AdminSetupYesListener, which reaches back through this object's
 * fragment to start the same intent, and No uses a listener that does nothing.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.BasePropertyListener;

import de.zenrotec.dreamepg.SettingsActivity.AdminPreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ClickHandler implements Preference.OnPreferenceClickListener {
   public final AdminPreferenceFragment fragment;

   public ClickHandler(AdminPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      boolean showWarning = false;
      AppUtils.getInstance(this.fragment.getActivity()).getClass();
      if (AppUtils.setupCompleted) {
         showWarning = true;
      }

      // The warning is shown only when AppUtils.setupCompleted is set, so a first-time setup goes
      // straight to the wizard.
      if (showWarning) {
         Activity activity = this.fragment.getActivity();
         int theme = AppUtils.getInstance(this.fragment.getActivity()).getDialogTheme();
         AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
         builder.setTitle(R.string.app_name);
         builder.setMessage(R.string.setup_warning_msg);
         builder.setPositiveButton(R.string.yes, new AdminSetupYesListener(this));
         builder.setNegativeButton(R.string.no, new NoOpAdminDialogListener());
         Dialog dialog = builder.create();

         // A failure while showing the dialog is swallowed, and the click is still reported as
         // handled.
         try {
            dialog.show();
         } catch (Exception e) {
         }
      } else {
         Activity activity = this.fragment.getActivity();
         ((SettingsActivity)this.fragment.getActivity()).getClass();
         // Keep this intent in step with AdminSetupYesListener, which builds the same one for the
         // confirmed path.
         Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
         intent.putExtra("Settings", true);
         this.fragment.startActivity(intent);
      }

      return true;
   }
}
