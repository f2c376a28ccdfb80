/*
 * Stores the chosen theme id through AppPreferences and restarts the app into MainActivityTV.
 * Returning false rejects the change at preference level, so this write is the only place the id
 * is saved.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.BaseActivity;

public final class ThemeChangeListener2 implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MiscPreferenceFragment fragment;

	public ThemeChangeListener2(SettingsActivity.MiscPreferenceFragment fragmentArg)
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		AppPreferences.getInstance().setString("theme_id", (String) o);
		AppUtils.restartApp(fragment.getActivity(), MainActivityTV.class);
		SettingsActivity.updateSummary(preference);
		return false;
	}

}
