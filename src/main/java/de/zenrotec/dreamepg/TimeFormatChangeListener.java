/*
 * Broadcasts "TIME_FORMAT_CHANGED" with the new value, then offers to restart the app: "yes" goes
 * to RestartConfirmListener and "no" just closes the dialog. The summary is updated and the change
 * accepted whether or not the dialog shows or the user restarts.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimeFormatChangeListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.AdminPreferenceFragment fragment;

	public TimeFormatChangeListener( SettingsActivity.AdminPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		// Listeners get the value before it is saved, because the preference persists it only
		// after this method returns true.
		AppUtils.getInstance(fragment.getActivity()).notifyListeners(o, "TIME_FORMAT_CHANGED");
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
		dialogBuilder.setTitle(R.string.app_restart_title);
		dialogBuilder.setMessage(R.string.app_restart_msg);
		dialogBuilder.setPositiveButton(R.string.yes, new RestartConfirmListener(this));
		dialogBuilder.setNegativeButton(R.string.no, new EmptyClickListener());
		Dialog dialog = dialogBuilder.create();
		try
			{
				dialog.show();
			}
		catch( Exception e)
			{
			}
		SettingsActivity.setSummaryValue(preference, o);
		return true;
	}

}
