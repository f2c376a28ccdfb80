/*
 * Undoes the cover switch when the user declines the prompt. It stores false under
 * "check_use_cover_hq" and unchecks the widget if it is one of the two checkable types.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import app.connection.AppPreferences;

public final class CoverUpdateDeclineListener implements DialogInterface.OnClickListener
{
	public final Preference preference;

	public CoverUpdateDeclineListener( Preference preferenceArg )
	{
		preference = preferenceArg;
	}

	@Override
	public final void onClick( DialogInterface di, int which )
	{
		// Writing through AppPreferences as well as unchecking keeps the stored flag and the
		// widget in step.
		AppPreferences.getInstance().setBoolean("check_use_cover_hq", false);
		Preference pref = preference;
		// Other preference types keep their state; only the stored flag changes for them.
		if (pref instanceof SwitchPreference)
			{
				((SwitchPreference) pref).setChecked(false);
			}
		else if (pref instanceof CheckBoxPreference)
			{
				((CheckBoxPreference) pref).setChecked(false);
			}
	}
}
