/*
 * Stores the movie location tapped in the timer location dialog as the default and copies it into
 * the preference summary.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.Preference;

import app.connection.AppPreferences;

public final class MovieLocationDialogListener implements DialogInterface.OnClickListener
{
	public final MovieLocationClickListener owner;
	public final Preference preference;

	public MovieLocationDialogListener( MovieLocationClickListener ownerArg, Preference preferenceArg )
	{
		owner = ownerArg;
		preference = preferenceArg;
	}

	@Override
	public final void onClick( DialogInterface di, int which )
	{
		Preference pref = preference;
		// The first entry clears the default location
		if (which == 0)
			{
				AppPreferences.getInstance().setString("default_movie_location", "");
				SettingsActivity.setSummaryValue(pref, "");
			}
		else
			{
				// which indexes the same array that was given to setSingleChoiceItems, so it stays
				// within its bounds.
				AppPreferences.getInstance().setString("default_movie_location", owner.locations[which]);
				SettingsActivity.setSummaryValue(pref, owner.locations[which]);
			}
	}

}
