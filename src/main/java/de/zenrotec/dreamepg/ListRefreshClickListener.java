/*
 * Refills the timezone list preference on every click through the admin fragment's static
 * populateTimezones. Returning false lets the platform still open the list dialog, now with the
 * fresh entries.
 */
package de.zenrotec.dreamepg;

import android.preference.ListPreference;
import android.preference.Preference;

public final class ListRefreshClickListener implements Preference.OnPreferenceClickListener
{
	public final ListPreference preference;

	public ListRefreshClickListener( ListPreference preferenceArg )
	{
		preference = preferenceArg;
	}

	@Override
	public final boolean onPreferenceClick(Preference p)
	{
        SettingsActivity.AdminPreferenceFragment.populateTimezones( preference );
		return false;
	}

}
