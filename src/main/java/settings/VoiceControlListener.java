package settings;

import androidx.preference.Preference;

import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class VoiceControlListener implements Preference.OnPreferenceChangeListener
{

    public final AdvancedSettingsFragment owner;

    public VoiceControlListener(AdvancedSettingsFragment owner)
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
        DialogHelper.showWithOptionalButtons(owner.getActivity(), R.string.voice_control, R.string.voice_control_msg, R.string.ok, null, null, null);
        return true;
    }
}
