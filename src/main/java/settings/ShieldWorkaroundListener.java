package settings;

import androidx.preference.Preference;

import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

public final class ShieldWorkaroundListener implements Preference.OnPreferenceChangeListener
{

    public final DecoderSettingsFragment owner;

    public ShieldWorkaroundListener(DecoderSettingsFragment owner)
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
        DialogHelper.showWithTexts(owner.getActivity(), owner.getActivity().getString(R.string.shield_workaround), MessageFormat.format(owner.getActivity().getString(R.string.shield_workaround_msg), newValue), owner.getActivity().getString(R.string.close), null, null, null);
        return true;
    }
}
