/*
 * Guards switching an FTP-related preference on: while the stored "ftp_disabled" flag is set, it
 * shows an explanatory dialog and rejects the new value, otherwise it accepts the change.
 */
package settings;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class FtpChangeListener implements Preference.OnPreferenceChangeListener
{
    public final MainSettingsFragment fragment;

    public FtpChangeListener(MainSettingsFragment mainSettingsFragment)
    {
        fragment = mainSettingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Only a change to true is checked; switching the option off falls through to the final
        // return true.
        if ((Boolean) newValue)
        {
            // Returning false below makes the preference framework discard the new value, so the
            // checkbox stays unchecked while the dialog is shown.
            if (AppPreferences.init(fragment.getActivity()).getBoolean2("ftp_disabled", false))
            {
                DialogHelper.showWithResIds(fragment.getActivity(), R.string.ftp_recommended, R.string.picons_ftp_disabled, R.string.ok, null);
                return false;
            }
            else
            {
                return true;
            }
        }

        return true;
    }
}
