/*
 * Shows the manual sleep timer screen: preset duration buttons while no timer is set, and a single
 * disable button plus the end time while one is running. The stored sleeptimer_manual string is
 * the only state that decides which view appears. The preset listeners write it and the disable
 * listener clears it, and each of them then calls updateSleepTimerState.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SleepTimerFragment extends LeanbackPreferenceFragment {
    public static final int defaultValue = 0;

    public final void addTimerButton(Preference button, int minutes) {
        button.setOnPreferenceClickListener(new SleepTimerClickListener2(this, minutes));
    }

    /**
     * The two branches are exact opposites. With an empty end time all eight presets are shown and
     * disable is hidden; otherwise disable alone is shown, and the category title becomes the
     * enabled string followed by the stored end-time label.
     */
    public final void updateSleepTimerState() {
        if (AppPreferences.init(getActivity()).getStringWithDefault("sleeptimer_manual", "").length() == 0) {
            findPreference("button_disable").setVisible(false);
            findPreference("button_30").setVisible(true);
            findPreference("button_45").setVisible(true);
            findPreference("button_60").setVisible(true);
            findPreference("button_90").setVisible(true);
            findPreference("button_120").setVisible(true);
            findPreference("button_180").setVisible(true);
            findPreference("button_240").setVisible(true);
            findPreference("button_300").setVisible(true);
            findPreference("sleeptimer_category").setTitle(R.string.sleeptimer_manual);
            return;
        }
        findPreference("button_disable").setVisible(true);
        findPreference("button_30").setVisible(false);
        findPreference("button_45").setVisible(false);
        findPreference("button_60").setVisible(false);
        findPreference("button_90").setVisible(false);
        findPreference("button_120").setVisible(false);
        findPreference("button_180").setVisible(false);
        findPreference("button_240").setVisible(false);
        findPreference("button_300").setVisible(false);
        findPreference("sleeptimer_category").setTitle(getString(R.string.sleeptimer_enabled) + ": " + AppPreferences.init(getActivity()).getStringWithDefault("sleeptimer_manual_text", ""));
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A missing "root" argument adds the whole resource; a root key shows only that subtree.
        String key = getArguments().getString("root", null);
        int preferenceResId = getArguments().getInt("preferenceResource");
        if (key == null) {
            addPreferencesFromResource(preferenceResId);
        } else {
            setPreferencesFromResource(preferenceResId, key);
        }
        // The state is read from stored preferences, so an already running timer is shown as
        // running as soon as the screen opens.
        updateSleepTimerState();
        // Each button's minutes match the number in its key, from 30 up to 300, so the key and the
        // duration must be changed together.
        addTimerButton(findPreference("button_30"), 30);
        addTimerButton(findPreference("button_45"), 45);
        addTimerButton(findPreference("button_60"), 60);
        addTimerButton(findPreference("button_90"), 90);
        addTimerButton(findPreference("button_120"), 120);
        addTimerButton(findPreference("button_180"), 180);
        addTimerButton(findPreference("button_240"), 240);
        addTimerButton(findPreference("button_300"), 300);
        findPreference("button_disable").setOnPreferenceClickListener(new SleepTimerDisableListener(this));
    }
}
