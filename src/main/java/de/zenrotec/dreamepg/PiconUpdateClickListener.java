/*
 * Starts a picon refresh whose route depends on the app's mode and settings. In IPTV mode it
 * reloads the bouquets and queues one download task per bouquet. Otherwise it either explains that
 * picons cannot be fetched, when FTP is off and downloads are disabled, or opens the picon update
 * dialog. Both non-IPTV routes then fire VIEWSETTINGS_CHANGED.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.PiconDownloadRequest;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.dialog.UpdatePiconsDialog;
import app.epg.Bouquet;

import de.zenrotec.dreamepg.SettingsActivity.PiconPreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Iterator;

public final class PiconUpdateClickListener implements Preference.OnPreferenceClickListener {
   public final PiconPreferenceFragment fragment;

   public PiconUpdateClickListener(PiconPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      // Picon use is switched on first, so every route below runs with check_usepicons set to
      // true.
      if (!AppPreferences.from(this.fragment.getActivity()).getBoolean("check_usepicons", false)) {
         AppPreferences.from(this.fragment.getActivity()).setBoolean("check_usepicons", true);
      }

      AppUtils.getInstance(this.fragment.getActivity()).getClass();
      if (AppUtils.isIptv()) {
         AppUtils.getInstance(this.fragment.getActivity()).refreshBouquets();
         // Bouquets are refreshed before iterating so that tasks are built from the current list;
         // an empty list queues nothing.
         Iterator iterator = AppUtils.getInstance(this.fragment.getActivity()).getBouquets().iterator();

         while(iterator.hasNext()) {
            Bouquet bouquet = (Bouquet)iterator.next();
            // Each task name includes the bouquet name; a bouquet named Movies gives the name
            // Picon Download bouquet Movies.
            TaskManager.getInstance(this.fragment.getActivity()).addTask(new PiconDownloadRequest("Picon Download bouquet " + bouquet.bouquetName, bouquet));
         }

         // This early return skips the VIEWSETTINGS_CHANGED event that is fired at the end of the
         // other routes.
         return false;
      } else if (AppPreferences.from(this.fragment.getActivity()).getBoolean("ftp_disabled", false) && !AppPreferences.from(this.fragment.getActivity()).getBoolean("download_picons", true)) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), AppUtils.getInstance(this.fragment.getActivity()).getDialogTheme());
         builder.setMessage(this.fragment.getResources().getText(R.string.picons_ftp_disabled));
         builder.setNeutralButton(R.string.ok, new DismissDialogClickListener());
         builder.show();
      } else {
         FragmentManager fragmentManager = this.fragment.getFragmentManager();
         UpdatePiconsDialog dialog = new UpdatePiconsDialog();
         dialog.activity = this.fragment.getActivity();

         try {
            dialog.show(fragmentManager, "fragment_piconupdate_dialog");
         } catch (Exception e) {
         }
      }

      AppUtils.getInstance(this.fragment.getActivity()).firePropertyChange(null, "VIEWSETTINGS_CHANGED");
      // Returns false on every path, leaving the click unconsumed.
      return false;
   }
}
