/*
 * Shows a passthrough notice whenever the audio passthrough option is switched on. It always
 * accepts the change, so the dialog informs but never blocks.
 */
package settings;

import androidx.preference.Preference;

import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class PassthroughChangeListener implements Preference.OnPreferenceChangeListener
{
    public final AudioSettingsFragment fragment;

    public PassthroughChangeListener(AudioSettingsFragment audioSettingsFragment)
    {
        fragment = audioSettingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if ((Boolean) newValue)
        {
            DialogHelper.showWithResIds(fragment.getActivity(), R.string.passthrough_title, R.string.passthrough_msg, R.string.ok, null);
        }

        return true;
    }
}
