/*
 * Uses a newly entered host to fill whichever of the external, FTP and streaming host settings are
 * still empty, leaving any that are already set untouched. If at least one of them was filled, the
 * activity is recreated so the screen shows the copied values.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.connection.AppPreferences;

import de.zenrotec.dreamepg.SettingsActivity.AdminPreferenceFragment;

public final class HostChangeListener implements Preference.OnPreferenceChangeListener {
   public final AdminPreferenceFragment fragment;

   public HostChangeListener(AdminPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean changed = false;
      String key;
      String host;
      if (AppPreferences.getInstance().getStringWithDefault("edittext_host_external", "").length() == 0) {
         key = "edittext_host_external";
         changed = true;
         if (newValue == null) {
            host = null;
         } else {
            host = ((String)newValue).replace("http://", "").replace("https://", "");
         }

         AppPreferences.getInstance().setString(key, host);
      }

      if (AppPreferences.getInstance().getStringWithDefault("edittext_host_ftp", "").length() == 0) {
         // Unlike the other two settings, the FTP host keeps newValue exactly as typed, scheme
         // included.
         AppPreferences.getInstance().setString("edittext_host_ftp", (String)newValue);
         changed = true;
      }

      if (AppPreferences.getInstance().getStringWithDefault("edittext_host_streaming", "").length() == 0) {
         key = "edittext_host_streaming";
         changed = true;
         if (newValue == null) {
            host = null;
         } else {
            host = ((String)newValue).replace("http://", "").replace("https://", "");
         }

         AppPreferences.getInstance().setString(key, host);
      }

      if (changed) {
         this.fragment.getActivity().recreate();
      }

      // The change is always accepted, so the framework saves the edited host itself as well.
      return true;
   }
}
