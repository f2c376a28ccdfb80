/*
 * Broadcasts a new data update time as an ALARM_CHANGED_TIME property change and shows the value
 * in the preference summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.time.DateFormatter;

import de.zenrotec.dreamepg.SettingsActivity.DataUpdatePreferenceFragment;

public final class DataUpdateTimeChangeListener implements Preference.OnPreferenceChangeListener {
   public final DataUpdatePreferenceFragment fragment;

   public DataUpdateTimeChangeListener(DataUpdatePreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      DateFormatter dateFormatter = AppUtils.dateFormatter;
      AppUtils.getInstance(this.fragment.getActivity()).firePropertyChange(newValue, "ALARM_CHANGED_TIME");
      SettingsActivity.setSummaryValue(preference, newValue);
      // The value is not yet saved when listeners are notified, so they receive it as the event
      // payload; returning true lets the framework store it.
      return true;
   }
}
