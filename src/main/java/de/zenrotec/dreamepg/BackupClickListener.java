/*
 * Opens the system document picker so the user can choose where to create a backup file,
 * suggesting a file name that depends on the app's mode. The chosen document comes back to the
 * admin fragment as an activity result with request code 1.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.provider.DocumentsContract;

import app.AppUtils;

import de.zenrotec.dreamepg.SettingsActivity.AdminPreferenceFragment;

public final class BackupClickListener implements Preference.OnPreferenceClickListener {
   public final AdminPreferenceFragment fragment;

   public BackupClickListener(AdminPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      AdminPreferenceFragment preferenceFragment = this.fragment;
      AppUtils.getInstance(this.fragment.getActivity()).getClass();
      // IPTV mode is checked first. Otherwise the busy or stopped flag picks the second name, and
      // if neither is set the third name is used.
      String fileName;
      if (AppUtils.isIptv()) {
         fileName = "dreamPlayerIPTV.bkp";
      } else {
         AppUtils.getInstance(this.fragment.getActivity()).getClass();
         if (AppUtils.busy || AppUtils.stopped) {
            fileName = "dreamPlayerBackup.bkp";
         } else {
            fileName = "dreamEPGBackup.bkp";
         }
      }

      Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
      intent.addCategory("android.intent.category.OPENABLE");
      intent.setType("application/x-backup");
      intent.putExtra("android.intent.extra.TITLE", fileName);
      // The initial folder hint is only supported from Android 8.0 (API 26), so older devices open
      // the picker at its default location.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         intent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
      }

      preferenceFragment.startActivityForResult(intent, 1);
      // Returns false, so this listener does not consume the click and the preference's own click
      // handling still runs.
      return false;
   }
}
