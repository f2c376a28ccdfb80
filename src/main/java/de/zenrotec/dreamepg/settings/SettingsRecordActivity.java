package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import display.DisplayHelper;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class SettingsRecordActivity extends Activity
{

	/**
	 * Attach base Context (wrap for multi language support)
	 */
	@Override
	public final void attachBaseContext(Context base)
	{
		try
		{
			super.attachBaseContext(AppUtils.wrapContext(AppUtils.getLocaleContext(base)));
		}
		catch (Exception e)
		{
			// not successful apply custom locale
		}
	}

	/**
	 * onCreate event
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// apply custom theme
		DisplayHelper.getInstance().applyTheme(this);

		setContentView(R.layout.settings_record_fragment);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
		case 0:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Permission was granted
				AppUtils.getEvents(this).fireEvent(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
			}
			else
			{
				// Permission was denied
				AppUtils.getEvents(this).fireEvent(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
			}
		}
		}
	}
}
