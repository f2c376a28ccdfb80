/*
 * Reacts to a change of the channel-switch direction setting: it passes the new value to the
 * fragment and sets a matching summary text.
 */
package settings;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ChangeChannelsListener implements Preference.OnPreferenceChangeListener {
    public final AdvancedSettingsFragment fragment;

    public ChangeChannelsListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.fragment.updateButtonVisibility(newValue);
		// Only the exact value "up" picks the up/down text; any other value, including null, picks
		// left/right. Returning true lets the new value be saved.
		this.fragment.findPreference("change_channels").setSummary("up".equals(newValue) ? R.string.change_channels_up_down : R.string.change_channels_left_right);
		return true;
    }
}
