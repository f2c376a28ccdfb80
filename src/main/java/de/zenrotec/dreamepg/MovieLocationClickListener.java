/*
 * Shows a single-choice dialog of movie locations for timers and preselects the one stored under
 * "default_movie_location". A tap on an entry goes to MovieLocationDialogListener, which stores
 * the choice right away. The positive button gets a NoOpClickListener, and cancel has no listener.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MovieLocationClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.TimerPreferenceFragment fragment;
	public final String[] locations;

	public MovieLocationClickListener( SettingsActivity.TimerPreferenceFragment fragmentArg, String[] locationsArg )
	{
		fragment = fragmentArg;
		locations = locationsArg;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// Index 0 stays selected when nothing is stored or the stored path is not in the list.
		int selected = 0;
		String defaultMovieDir = AppPreferences.getInstance().getStringWithDefault("default_movie_location", "");
		if (defaultMovieDir != null && defaultMovieDir.length() > 0)
			{
				// count rises in step with i, so it ends up equal to the index of the match. For
				// example, locations {"A","B","C"} with "C" stored gives selected 2.
				int count = 0;
				for (int i = 0; i < locations.length; i++)
					{
						if (defaultMovieDir.equals(locations[i]))
							{
								selected = count;
								break;
							}
						else
							{
								count++;
							}
					}
			}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
		dialogBuilder.setTitle(fragment.getString(R.string.default_location_timer_title));
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.setPositiveButton(R.string.ok, new NoOpClickListener());
		// The dialog listener gets this so it can read locations by the tapped index.
		dialogBuilder.setSingleChoiceItems(locations, selected, new MovieLocationDialogListener(this, preference));
		Dialog dialog = dialogBuilder.create();
		try
			{
				dialog.show();
			}
		catch( Exception e)
			{
			}
		// Returning true consumes the click, so the preference's own click handling is skipped.
		return true;
	}

}
