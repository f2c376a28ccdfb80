/*
 * Picons settings fragment that pairs a MainSettingsFragment with R.xml.settings_picons and,
 * before the first screen opens, stores an explicit use_receiver value.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.MainSettingsFragment;
import settings.PreferenceSettingsFragment;

import app.connection.AppPreferences;

public class SettingsPiconsFragment extends PreferenceSettingsFragment
{
	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new MainSettingsFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_picons;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// Keeps a stored use_receiver; if there is none, stores the inverse of ftp_disabled, whose
		// own default is true, so with neither key set use_receiver is written as false.
		AppPreferences.init(getActivity()).setBoolean("use_receiver", AppPreferences.init(getActivity()).getBoolean("use_receiver", !AppPreferences.init(getActivity()).getBoolean("ftp_disabled", true)));
		super.onPreferenceStartInitialScreen();
	}
}
