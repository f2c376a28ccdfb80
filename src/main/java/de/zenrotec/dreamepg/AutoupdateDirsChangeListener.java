/*
 * Shows a notice dialog when automatic directory updates are switched on; switching off adds
 * nothing beyond the normal save. The dialog's single button closes it through
 * DismissClickListener, and the dialog is created and shown on the UI thread through
 * ShowDialogRunnable.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AutoupdateDirsChangeListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MoviePreferenceFragment fragment;

	public AutoupdateDirsChangeListener( SettingsActivity.MoviePreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		boolean newVal = ((Boolean) o).booleanValue();
		if (newVal)
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getAlternateDialogTheme());
				builder.setTitle(R.string.autoupdate_dirs);
				builder.setMessage(R.string.autoupdate_dirs_msg);
				builder.setPositiveButton(R.string.ok, new DismissClickListener());
				try
					{
						// The builder is handed over whole, so create and show both happen on the
						// UI thread; an exception while posting is only logged.
						fragment.getActivity().runOnUiThread(new ShowDialogRunnable(builder));
					}
				catch( Exception e)
					{
						AppUtils.logException("Exception", e);
					}
			}
		// The change is accepted in both cases, so the preference stores the new value.
		return true;
	}

}
