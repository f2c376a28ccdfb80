/*
 * Queues a "Service Bouquet Update" task on the TaskManager whenever its preference changes,
 * whatever the new value is.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.action.BouquetUpdateEvent2;
import app.action.TaskManager;

public final class BouquetUpdateChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public BouquetUpdateChangeListener(SettingsActivity.EPGPreferenceFragment ePGPreferenceFragment) {
        this.fragment = ePGPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The new value is not inspected: the task always gets the fixed arguments 5 and false.
        // Returning true lets the preference store the value.
        TaskManager.getInstance(this.fragment.getActivity()).addTask(new BouquetUpdateEvent2("Service Bouquet Update", 5, false));
        return true;
    }
}
