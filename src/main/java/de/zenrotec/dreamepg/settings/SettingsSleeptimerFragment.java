/*
 * Sleep-timer settings fragment over SleepTimerFragment and R.xml.settings_sleeptimer. Before the
 * first screen opens it normalises two stored values: an empty sleeptimer becomes "0", and a
 * manual end timestamp that has already passed is cleared.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Date;

import settings.PreferenceSettingsFragment;
import settings.SleepTimerFragment;

import app.connection.AppPreferences;

public class SettingsSleeptimerFragment extends PreferenceSettingsFragment
{

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new SleepTimerFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_sleeptimer;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// An unset key reads as the empty default, so both missing and empty values are stored as
		// "0".
		if (AppPreferences.init(getActivity()).getStringWithDefault("sleeptimer", "").length() == 0)
			AppPreferences.init(getActivity()).setString("sleeptimer", "0");
		if (AppPreferences.init(getActivity()).getStringWithDefault("sleeptimer_manual", "").length() > 0)
		{
			try
			{
				// The stored text is parsed with Database.getTimeStampFormat(); a value it cannot
				// parse throws, the exception is ignored, and the value stays stored as it is.
				Date realEndDate = Database.getTimeStampFormat().parse(AppPreferences.init(getActivity()).getStringWithDefault("sleeptimer_manual", ""));
				// Example: an end time one minute in the past is before new Date(), so
				// sleeptimer_manual is reset to an empty string; a future time is kept.
				if (realEndDate.before(new Date()))
					AppPreferences.init(getActivity()).setString("sleeptimer_manual", "");
			}
			catch (Exception e)
			{
				// ignore
			}
		}

		super.onPreferenceStartInitialScreen();
	}
}
