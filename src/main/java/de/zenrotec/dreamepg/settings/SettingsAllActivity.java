/*
 * Hosts the top-level settings screen. attachBaseContext wraps the incoming context through
 * AppUtils before attaching it, onCreate applies DisplayHelper settings and inflates
 * settings_all_fragment, and onPause clears the shared TVVideoActivity.settingsOpened flag.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import display.DisplayHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public class SettingsAllActivity extends Activity
{

    @Override
    public final void attachBaseContext(Context newBase)
    {
        // Any exception from either AppUtils call is swallowed, and super.attachBaseContext is
        // then not reached.
        try
        {
            Context configCtx = AppUtils.createLocalizedContext(newBase);
            super.attachBaseContext(AppUtils.wrapLocale(configCtx));
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayHelper.getInstance().applyDisplay(this);

        setContentView(R.layout.settings_all_fragment);
    }

    @Override
    public final void onPause()
    {
        // The flag is reset on every pause, not only on finish, so it drops as soon as this screen
        // leaves the foreground.
        TVVideoActivity.settingsOpened = false;

        super.onPause();
    }
}
