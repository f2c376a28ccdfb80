/*
 * Mirrors the autotimer switch into the app preferences under "check_autotimer", then broadcasts
 * "AUTOTIMER_USE_CHANGED". The value is written before the broadcast, so listeners that read it
 * get the new setting.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;

public final class AutotimerChangeListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.TimerPreferenceFragment fragment;

	public AutotimerChangeListener( SettingsActivity.TimerPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		// The cast expects a boolean-valued preference such as a switch or checkbox.
		AppPreferences.init(fragment.getActivity()).setBoolean("check_autotimer", ((Boolean) o).booleanValue());
		AppUtils.getInstance(fragment.getActivity()).notifyListeners(null, "AUTOTIMER_USE_CHANGED");
		return true;
	}

}
