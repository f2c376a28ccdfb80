/*
 * Settings screen fragment that supplies a ChannelSelectFragment as its preference fragment and
 * reports 0 as its preference resource instead of an R.xml id. Its initial-screen hook only defers
 * to PreferenceSettingsFragment.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import settings.ChannelSelectFragment;
import settings.PreferenceSettingsFragment;

public class SettingsMultiSelectFragment extends PreferenceSettingsFragment
{

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new ChannelSelectFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return 0;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
