/*
 * Opens the guided setup wizard with flags for an existing profile, with new set to false and
 * profilemode set to true. It also turns PiconMode on and StreamMode off.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import app.connection.BasePropertyListener;

import de.zenrotec.dreamepg.SettingsActivity.PiconPreferenceFragment;

public final class PiconSettingsClickListener implements Preference.OnPreferenceClickListener {
   public final PiconPreferenceFragment fragment;

   public PiconSettingsClickListener(PiconPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      Intent intent = new Intent(this.fragment.getActivity(), GuidedStepWizardActivity.class);
      intent.putExtra("Settings", true);
      intent.putExtra("new", false);
      intent.putExtra("profilemode", true);
      intent.putExtra("StreamMode", false);
      // Unlike the profile edit path in ProfileSelectListener, no profileid extra is passed, so
      // the wizard receives only these flags.
      intent.putExtra("PiconMode", true);
      this.fragment.startActivity(intent);
      return true;
   }
}
