/*
 * Live channels settings page that hands its content to LiveChannelsFragment and reports 0 rather
 * than an R.xml resource id.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import settings.LiveChannelsFragment;
import settings.PreferenceSettingsFragment;

public class SettingsLiveChannelsFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        return new LiveChannelsFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        // 0 is not a valid Android resource id, so no preference XML is named here.
        return 0;
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        super.onPreferenceStartInitialScreen();
    }
}
