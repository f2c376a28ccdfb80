/*
 * Hosts several list-style settings screens and picks the layout from the "multi" intent extra.
 * "bouquet", "livechannels" and "multi_select" each get their own layout. Any other value, a
 * missing extra or a null intent falls back to settings_multi_fragment. Context wrapping and
 * DisplayHelper setup follow the same steps as the other settings activities.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import display.DisplayHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public class SettingsMultiActivity extends Activity
{

    @Override
    public final void attachBaseContext(Context newBase)
    {
        // Exceptions from either AppUtils call are swallowed, and the base context is then left
        // unattached.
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

        // Each branch repeats the null check on the intent, so a null intent reaches the final
        // else without a getStringExtra call.
        if (getIntent() != null && "bouquet".equals(getIntent().getStringExtra("multi")))
            setContentView(R.layout.settings_boquet_fragment);
        else if (getIntent() != null && "livechannels".equals(getIntent().getStringExtra("multi")))
            setContentView(R.layout.settings_livechannels_fragment);
        else if (getIntent() != null && "multi_select".equals(getIntent().getStringExtra("multi")))
            setContentView(R.layout.settings_multi_select_fragment);
        else
            setContentView(R.layout.settings_multi_fragment);
    }

    @Override
    public final void onDestroy()
    {
        // The flag is cleared in onDestroy, not onPause, so it stays set while this screen is only
        // paused behind another activity.
        TVVideoActivity.settingsOpened = false;

        super.onDestroy();
    }
}
