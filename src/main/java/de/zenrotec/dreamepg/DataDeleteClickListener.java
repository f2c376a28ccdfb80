/*
 * Opens the data deletion dialog from the admin settings. The dialog gets the activity through its
 * public field before show, and is added under the tag "fragment_datadelete_dialog" through the
 * fragment's platform FragmentManager.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialog.DataDeleteDialog;

public final class DataDeleteClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.AdminPreferenceFragment fragment;

	public DataDeleteClickListener( SettingsActivity.AdminPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		FragmentManager fm = fragment.getFragmentManager();
		DataDeleteDialog dataDeleteDialog = new DataDeleteDialog();
		dataDeleteDialog.activity = fragment.getActivity();
		dataDeleteDialog.show(fm, "fragment_datadelete_dialog");
		// Returning false reports the click as not consumed.
		return false;
	}

}
