/*
 * Supplies the main settings menu: a MainMenuFragment as the preference fragment, filled from
 * R.xml.settings_all, with the initial-screen hook left to the superclass.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.MainMenuFragment;
import settings.PreferenceSettingsFragment;

public class SettingsAllFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        // Each call creates a new MainMenuFragment; no instance is kept here.
        return new MainMenuFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        return R.xml.settings_all;
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        super.onPreferenceStartInitialScreen();
    }

}
