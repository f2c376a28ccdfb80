/*
 * Password settings fragment that pairs a PasswordProtectionFragment with the
 * R.xml.settings_password resource. It hands the initial-screen hook straight to
 * PreferenceSettingsFragment and adds no state or event handling of its own.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.PasswordProtectionFragment;
import settings.PreferenceSettingsFragment;

public class SettingsPasswordFragment extends PreferenceSettingsFragment
{

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new PasswordProtectionFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_password;
	}
	
	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
