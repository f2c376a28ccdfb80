/*
 * Opens SettingsSleeptimerActivity from the main menu and returns false, so the click is not
 * reported as consumed.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;

public final class SleepTimerClickListener implements Preference.OnPreferenceClickListener {
    public final MainMenuFragment fragment;

    public SleepTimerClickListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsSleeptimerActivity.class));
        return false;
    }
}
