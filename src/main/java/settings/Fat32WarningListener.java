package settings;

import android.app.Fragment;

import androidx.preference.Preference;

import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class Fat32WarningListener implements Preference.OnPreferenceChangeListener
{

    public final TimeshiftSettingsFragment owner;

    public Fat32WarningListener(TimeshiftSettingsFragment owner)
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
            Fragment owner = this.owner;
            DialogHelper.showWithResIds(owner.getActivity(), R.string.fat32_hint_title, R.string.fat32_hint_msg, R.string.ok, null);
        }
        return true;
    }
}
