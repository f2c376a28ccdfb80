/*
 * Stops the manual sleep timer by storing an empty end time and refreshing the fragment's buttons.
 */
package settings;

import androidx.preference.Preference;

import app.connection.AppPreferences;

public final class SleepTimerDisableListener implements Preference.OnPreferenceClickListener {
    public final SleepTimerFragment fragment;

    public SleepTimerDisableListener(SleepTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppPreferences.init(this.fragment.getActivity()).setString("sleeptimer_manual", "");
        this.fragment.updateSleepTimerState();
        return false;
    }
}
