/*
 * Hosts the advanced settings screen and relays storage permission results. A granted request 670
 * is forwarded as PERMISSION_WRITE_RESULT_EXPORT and a granted 680 as
 * PERMISSION_WRITE_RESULT_IMPORT through AppUtils listeners, which SettingsMoreFragment handles in
 * propertyChange. Context wrapping and DisplayHelper setup follow the same steps as the other
 * settings activities.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import display.DisplayHelper;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class SettingsMoreActivity extends Activity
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

        setContentView(R.layout.settings_more_fragment);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty array, as on a cancelled request, or a
        // denial sends no event, so the fragment never goes on to export or import.
        if (requestCode == 670 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Permission granted, call export
            AppUtils.getInstance(this).notifyListeners(true, "PERMISSION_WRITE_RESULT_EXPORT");
        }
        else if (requestCode == 680 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Permission granted, call import
            AppUtils.getInstance(this).notifyListeners(true, "PERMISSION_WRITE_RESULT_IMPORT");
        }
    }
}
