/*
 * Handles the cover image switch. Turning it on asks whether to fetch covers now, and the answers
 * go to CoverUpdateConfirmListener and CoverUpdateDeclineListener. Turning it off deletes all rows
 * of the cover table and broadcasts "MOVIE_DATA_AVAILABLE". The change is accepted either way; a
 * later decline unchecks the switch again.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class CoverToggleListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MoviePreferenceFragment fragment;

	public CoverToggleListener( SettingsActivity.MoviePreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		boolean use_cover = ((Boolean) o).booleanValue();
		if (use_cover)
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
				dialogBuilder.setTitle(R.string.coverupdate_title);
				dialogBuilder.setMessage(R.string.coverupdate_msg);
				// Passing this gives the confirm listener access to the fragment's activity.
				dialogBuilder.setPositiveButton(R.string.yes, new CoverUpdateConfirmListener(this));
				dialogBuilder.setNegativeButton(R.string.no, new CoverUpdateDeclineListener(preference));
				Dialog dialog = dialogBuilder.create();
				try
					{
						// If showing throws, the switch still turns on and no prompt appears.
						dialog.show();
					}
				catch( Exception e)
					{
					}
			}
		else
			{
				// A null where-clause deletes every row.
				AppUtils.getInstance(fragment.getActivity()).database.database.delete("cover", null, null);
				AppUtils.getInstance(fragment.getActivity()).notifyListeners(null, "MOVIE_DATA_AVAILABLE");
			}
		return true;
	}

}
