/*
 * Handles the update alarm: prepares the preferences and app state, optionally requires a Wi-Fi
 * connection, then starts BackgroundService with the auto-update flag. Without a purchase the
 * active profile is forced to 0. The profile IDs are recorded as extras before and after the
 * second reset.
 */
package de.zenrotec.dreamepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ListingHelper;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, Intent intent) {
        Intent background;
        AppUtils.getInstance(context);

        AppUtils.log("Alarm: Alarmreceiver starting", false, false, false);
        AppPreferences.init(context);

        // Without a purchase, profile 0 is set before AppUtils.setup runs, so setup works with
        // that profile.
        if (!ListingHelper.isPurchased())
            AppPreferences.init(context).setActiveProfileId(0);

        AppPreferences.init(context).active = false;
        AppUtils.getInstance(context).setup(context, true);


        boolean canExecute = true;

        // When Wi-Fi only is set, the update runs only if the active network is Wi-Fi. No network
        // or an exception while checking counts as not connected, and the receiver returns without
        // starting anything.
        boolean onlyWifi = AppPreferences.init(context).getBoolean2("check_only_wifi", false);
        if (onlyWifi) {
            canExecute = false;

            try {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    canExecute = true;
            } catch (Exception e) {
                AppUtils.logError("Error in isWifiConnected", e);
            }

            if (!canExecute) {
                AppUtils.log("Ignoring update because WiFI is not connected.", false, false, false);
                return;
            }
        }

        try {
            AppUtils.log("Starting service BackgroundService from AlarmReceiver", false, false, false);
            background = new Intent(context, BackgroundService.class);
            background.putExtra("AUTO_UPDATE", "true");
            // PROFILE_BEFORE is read after setup. The same reset is repeated before PROFILE_USED
            // is read, so both extras show what happens between these two points.
            background.putExtra("PROFILE_BEFORE", "" + AppPreferences.init(context).activeProfileId);

            if (!ListingHelper.isPurchased())
                AppPreferences.init(context).setActiveProfileId(0);

            AppPreferences.init(context).active = false;
            AppUtils.log("Active profile used: " + AppPreferences.init(context).activeProfileId, false, false, false);
            background.putExtra("PROFILE_USED", "" + AppPreferences.init(context).activeProfileId);

            // Any running instance of the service is stopped before the new start is issued
            // through startServiceCompat.
            context.stopService(new Intent(context, BackgroundService.class));
            AppUtils.getInstance(context).startServiceCompat(context, background);
        } catch (Exception e) {
            StringUtils.logWithException(e, new StringBuilder("Alarm: ERROR: Alarmreceiver "), false, false, false);
        }

    }
}
