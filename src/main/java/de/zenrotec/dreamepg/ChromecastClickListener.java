/*
 * Launches SettingsAllActivity with the Settings extra set to true when its preference in
 * ChromecastPreferenceFragment is clicked.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsAllActivity;

import de.zenrotec.dreamepg.SettingsActivity.ChromecastPreferenceFragment;

public final class ChromecastClickListener implements Preference.OnPreferenceClickListener {
   public final ChromecastPreferenceFragment fragment;

   public ChromecastClickListener(ChromecastPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      Intent intent = new Intent(this.fragment.getActivity(), SettingsAllActivity.class);
      intent.putExtra("Settings", true);
      this.fragment.startActivity(intent);
      // Returning true marks the click as consumed, so no default preference handling follows.
      return true;
   }
}
