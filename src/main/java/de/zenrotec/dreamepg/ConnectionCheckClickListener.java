/*
 * Runs a connection check in the background while a progress dialog is on screen. The dialog is
 * shown first and then handed to a DirectoryCheckTask, which runs on an executor obtained from
 * AppUtils.
 */
package de.zenrotec.dreamepg;

import android.app.ProgressDialog;
import android.preference.Preference;

import app.AppUtils;
import app.connection.DirectoryCheckTask;

import de.zenrotec.dreamepg.SettingsActivity.AdminPreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ConnectionCheckClickListener implements Preference.OnPreferenceClickListener {
   public final AdminPreferenceFragment fragment;

   public ConnectionCheckClickListener(AdminPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      // The hosting activity must be a SettingsActivity, otherwise this cast throws
      // ClassCastException.
      SettingsActivity activity = (SettingsActivity)this.fragment.getActivity();
      activity.getClass();
      ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.check_connection));
      DirectoryCheckTask task = new DirectoryCheckTask(activity, progressDialog);
      // Executor index 0 is requested from AppUtils, and the task starts with no string arguments.
      task.executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0), new String[0]);
      return true;
   }
}
