package settings;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AutoplayChannelListener implements Preference.OnPreferenceChangeListener
{

    public final AdvancedSettingsFragment owner;

    public AutoplayChannelListener(AdvancedSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Called when a Preference has been changed by the user. This is
     * called before the state of the Preference is about to be updated and
     * before the state is persisted.
     *
     * @param preference The changed Preference.
     * @param newValue   The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (!((Boolean) newValue).booleanValue())
        {
            AdvancedSettingsFragment owner = this.owner;
            AppPreferences.init(owner.getActivity()).removeKey("button_autoplay_channel");
            AppPreferences.init(owner.getActivity()).removeKey("autoplay_channel_name");
            owner.findPreference("button_autoplay_channel").setTitle(R.string.autostart_channel);
        }
        return true;
    }
}
