/*
 * Opens the data update dialog with a forced update when its preference is clicked.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialog.DataUpdateDialog;

import de.zenrotec.dreamepg.SettingsActivity.DataUpdatePreferenceFragment;

public final class DataUpdateClickListener implements Preference.OnPreferenceClickListener {
   public final DataUpdatePreferenceFragment fragment;

   public DataUpdateClickListener(DataUpdatePreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      FragmentManager fragmentManager = this.fragment.getFragmentManager();
      DataUpdateDialog dialog = new DataUpdateDialog();
      // Both fields are set before show(), so the dialog has them when its fragment lifecycle
      // begins.
      dialog.activity = this.fragment.getActivity();
      dialog.forceUpdate = true;
      dialog.show(fragmentManager, "fragment_dataupdate_dialog");
      // Returns false, leaving the click unconsumed so the preference's default handling still
      // runs.
      return false;
   }
}
