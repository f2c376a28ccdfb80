/*
 * Validates a list choice. The value "0" is accepted only when one of two app package names is
 * installed; otherwise a dialog reports the app as missing and the change is rejected. Every other
 * value is accepted, and each accepted value is shown as the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ImdbCheckListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.AdminPreferenceFragment fragment;

	public ImdbCheckListener( SettingsActivity.AdminPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
		// A null value or any string other than "0" skips the package check. For example, "1"
		// gives admin false, so the else branch accepts it.
		boolean admin = o != null && o.toString().equals("0");
		boolean installed = admin && (AppUtils.getInstance(fragment.getActivity()).isPackageInstalled("com.imdb.mobile") || AppUtils.getInstance(fragment.getActivity()).isPackageInstalled("com.imdb.mobile.kindle"));
		if (admin && !installed)
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
				dialogBuilder.setTitle(R.string.app_not_installed_title);
				dialogBuilder.setMessage(R.string.app_not_installed_imdb);
				dialogBuilder.setPositiveButton(R.string.close, null);
				AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.show();
				// Returning false keeps the previous value stored.
				return false;
			}
		else
			{
				SettingsActivity.setSummaryValue(preference, o);
				return true;
			}
	}

}
