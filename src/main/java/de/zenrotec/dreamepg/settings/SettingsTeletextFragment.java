/*
 * Teletext settings fragment over ResourcePreferenceFragment and R.xml.settings_teletext. It tells
 * listeners through the AppUtils events object when the screen's view goes away.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.ResourcePreferenceFragment;
import settings.PreferenceSettingsFragment;

public class SettingsTeletextFragment extends PreferenceSettingsFragment
{

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new ResourcePreferenceFragment(2);
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_teletext;
	}
	
	@Override
	public final void onDestroyView()
	{
		// Fired with a null value on every view teardown, whether or not any teletext preference
		// changed, and before super.onDestroyView runs.
		AppUtils.getEvents(getActivity()).fireEvent(null, "TELETEXT_SETTINGS_CHANGED");
		super.onDestroyView();
	}
	
	
	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
