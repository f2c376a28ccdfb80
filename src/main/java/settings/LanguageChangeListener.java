package settings;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.MainActivityTV;

public final class LanguageChangeListener implements Preference.OnPreferenceChangeListener
{

    public final AdvancedSettingsFragment owner;

    public LanguageChangeListener(AdvancedSettingsFragment owner)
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
        AdvancedSettingsFragment owner = this.owner;
        if (!AppPreferences.init(owner.getActivity()).getStringWithDefault("language_id", "").equals(newValue))
        {
            AppPreferences.init(owner.getActivity()).setString("language_id", (String) newValue);

            if ("en".equals(newValue))
            {
                AppPreferences.init(owner.getActivity()).setString("time_format", "1");
            } else
            {
                AppPreferences.init(owner.getActivity()).setString("time_format", "0");
            }

            AppUtils.applyLocale(owner.getActivity());
            AppUtils.restartActivity(owner.getActivity(), MainActivityTV.class);
        }
        return true;
    }
}
