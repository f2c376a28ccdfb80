/*
 * Broadcasts "PICON_DOWNLOADED" and then "VIEWSETTINGS_CHANGED" on click, so listeners receive
 * both events in that order. Returning false leaves the click unconsumed.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;

public final class PiconDownloadClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.PiconPreferenceFragment fragment;

	public PiconDownloadClickListener( SettingsActivity.PiconPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		AppUtils.getInstance(fragment.getActivity()).notifyListeners(null, "PICON_DOWNLOADED");
		AppUtils.getInstance(fragment.getActivity()).notifyListeners(null, "VIEWSETTINGS_CHANGED");
		return false;
	}

}
