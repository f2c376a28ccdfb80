/*
 * Choice-list settings page: a ChoiceListFragment filled from R.xml.settings_view, with the
 * initial-screen hook left to the superclass.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.ChoiceListFragment;
import settings.PreferenceSettingsFragment;

public class SettingsMultiFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        // Each call creates a new ChoiceListFragment; nothing is cached.
        return new ChoiceListFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        return R.xml.settings_view;
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        super.onPreferenceStartInitialScreen();
    }
}
