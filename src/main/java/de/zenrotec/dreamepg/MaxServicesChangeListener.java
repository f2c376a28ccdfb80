/*
 * Checks a change of the maximum service count and queues a "Bouquet update" task when the value
 * really differs from the stored one. If AppUtils reports the premium limit as reached, a notice
 * is shown instead and the change is rejected.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.BouquetUpdateEvent2;
import app.action.TaskManager;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MaxServicesChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public MaxServicesChangeListener(SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment) {
        this.fragment = ePGPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String stringWithDefault;
        SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment = this.fragment;
        // Returning false leaves the stored value unchanged. The notice's close button has no
        // listener and only dismisses the dialog.
        if (AppUtils.getInstance(ePGPreferenceFragment.getActivity()).isPremiumLimitReached()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ePGPreferenceFragment.getActivity(), AppUtils.getInstance(ePGPreferenceFragment.getActivity()).getDialogTheme3());
            builder.setTitle(R.string.only_premium_title);
            builder.setMessage(R.string.premium_limit_msg);
            builder.setPositiveButton(R.string.close, null);
            builder.create().show();
            return false;
        }
        try {
            // A value below 1 first writes "1000" to "max_services". A non-numeric or null value
            // makes parseInt throw; the catch then writes "1000" and queues no task.
            if (Integer.parseInt((String) obj) < 1) {
                AppPreferences.getInstance().setString("max_services", "1000");
            }
            // The listener runs before the framework stores the new value, so this reads the
            // current setting. For example, stored "500" and new "800" differ and queue the task,
            // while entering "500" again queues nothing. A new "0" also queues the task, because
            // it differs from the "1000" just written.
            stringWithDefault = AppPreferences.getInstance().getStringWithDefault("max_services", "1000");
            if (obj != null && !obj.equals(stringWithDefault)) {
                TaskManager.getInstance(ePGPreferenceFragment.getActivity()).addTask(new BouquetUpdateEvent2("Bouquet update", 2, false));
            }
        } catch (Exception unused) {
            AppPreferences.getInstance().setString("max_services", "1000");
        }
        return true;
    }
}
