/*
 * Saves an edited movie directory under "edittext_movie_dir", queues a "Location Update"
 * MessageAction with the TaskManager and shows the new path as the summary. Returning true also
 * lets the preference persist the value itself.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.action.MessageAction;
import app.action.TaskManager;
import app.connection.AppPreferences;

public final class MovieDirChangeListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MoviePreferenceFragment fragment;

	public MovieDirChangeListener( SettingsActivity.MoviePreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		// The value is stored before the task is queued, so the task can read the new directory.
		AppPreferences.getInstance().setString("edittext_movie_dir", (String) o);
		MessageAction msgMoviePattern = new MessageAction("Location Update", null, false, false);
		TaskManager.getInstance(fragment.getActivity()).addTask(msgMoviePattern);
		SettingsActivity.setSummaryValue(preference, o);
		return true;
	}

}
