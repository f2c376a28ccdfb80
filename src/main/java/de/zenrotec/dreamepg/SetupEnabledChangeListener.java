/*
 * Runs the exact alarm permission check, with its flag set to true, whenever the preference is
 * switched on. Switching it off does nothing extra, and the new value is always accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

import de.zenrotec.dreamepg.SettingsActivity.DataUpdatePreferenceFragment;

public final class SetupEnabledChangeListener implements Preference.OnPreferenceChangeListener {
   public final DataUpdatePreferenceFragment fragment;

   public SetupEnabledChangeListener(DataUpdatePreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      // newValue must be a non-null Boolean, because it is unboxed here.
      if ((Boolean) newValue) {
         AppUtils.checkExactAlarmPermission(this.fragment.getActivity(), true);
      }

      return true;
   }
}
