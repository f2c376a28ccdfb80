/*
 * Channel list settings page: a ResourcePreferenceFragment created with argument 1 is filled from
 * R.xml.settings_channellist, and tearing down the view sends CHANNEL_DATA_AVAILABLE to registered
 * AppUtils listeners.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.ResourcePreferenceFragment;
import settings.PreferenceSettingsFragment;

public class SettingsChannellistFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        return new ResourcePreferenceFragment(1);
    }

    @Override
    public final int getPreferenceResource()
    {
        return R.xml.settings_channellist;
    }

    @Override
    public final void onDestroyView()
    {
        // The event carries a null value and fires on every teardown, even when nothing changed;
        // the channel EPG page sends the same event.
        AppUtils.getInstance(this.getActivity()).notifyListeners(null, "CHANNEL_DATA_AVAILABLE");

        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        super.onPreferenceStartInitialScreen();
    }
}
