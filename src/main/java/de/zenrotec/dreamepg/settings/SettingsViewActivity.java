package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import display.DisplayHelper;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class SettingsViewActivity extends Activity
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
			super.attachBaseContext(base);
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

		setContentView(R.layout.settings_view_fragment);
	}
}
