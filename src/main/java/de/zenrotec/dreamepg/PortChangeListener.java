/*
 * Keeps the internal port in line with an on/off switch. Turning it on moves port 80 to 443,
 * turning it off moves 443 back to 80, and each move recreates the activity.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.connection.AppPreferences;

import de.zenrotec.dreamepg.SettingsActivity.AdminPreferenceFragment;

public final class PortChangeListener implements Preference.OnPreferenceChangeListener {
   public final AdminPreferenceFragment fragment;

   public PortChangeListener(AdminPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      // newValue must be non-null. A Boolean true enables the switch, and any other value counts
      // as off.
      boolean enabled = newValue.equals(true);
      if (enabled) {
         // An unset port counts as 80 in this branch and as 443 in the other. A custom port such
         // as 8080 is left unchanged, and no recreate happens.
         if ("80".equals(AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "80"))) {
            AppPreferences.getInstance().setString("edittext_port_internal", "443");
            this.fragment.getActivity().recreate();
         }
      } else if ("443".equals(AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "443"))) {
         AppPreferences.getInstance().setString("edittext_port_internal", "80");
         this.fragment.getActivity().recreate();
      }

      return true;
   }
}
