/*
 * Broadcasts "INVALIDATE_OPTIONS_MENU" when a Chromecast settings entry is clicked, so registered
 * listeners can rebuild their options menus. Returning true marks the click as handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

public final class InvalidateMenuClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.ChromecastPreferenceFragment fragment;

	public InvalidateMenuClickListener( SettingsActivity.ChromecastPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		AppUtils.getInstance(fragment.getActivity()).notifyListeners(null, "INVALIDATE_OPTIONS_MENU");
		return true;
	}

}
