/*
 * Broadcast receiver for device boot and app-update events. On boot it starts WebService when that
 * is enabled and not already running, and can also open the TV main activity. Both events then
 * resume the listing update check and reschedule recommendation jobs. WebService is started in the
 * foreground from Android O onward, because background service starts are restricted there.
 */
package de.zenrotec.dreamepg;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.tvstore.TvRecommendations;

/**
 *
 * Listener for intent to perform after boot
 *
 */
public class StartReceiver extends BroadcastReceiver {

    /**
     * Looks for a running service whose class name matches. Any exception, such as a missing
     * system service, counts as not running.
     */
    public static boolean isServiceRunning(Context context, String service) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo serviceX : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.equals(serviceX.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Systemstart nach Boot?
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // The result is discarded. The call is made to obtain the shared instance with this
            // context before the logging and helpers below use it.
            AppUtils.getInstance(context);
            // The "webservice_enabled" preference defaults to true, so the service starts unless
            // the user turned it off.
            if (!isServiceRunning(context, WebService.class.getName()) && AppPreferences.init(context).getBoolean2("webservice_enabled", true)) {
                AppUtils.log("Starting service after boot", false, false, false);
                // From O onward, a service started with startForegroundService must call
                // startForeground soon after. WebService does this in its onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent iWebService = new Intent(context, WebService.class);
                    context.startForegroundService(iWebService);
                } else {
                    Intent iWebService = new Intent(context, WebService.class);
                    context.startService(iWebService);
                }
            }
            AppUtils.log("Startreceiver: Boot completed", false, false, false);

            // "autostart_boot" defaults to false. FLAG_ACTIVITY_NEW_TASK is required because a
            // receiver context has no task to start an activity in.
            if (AppPreferences.init(context).getBoolean2("autostart_boot", false)) {
                try {
                    AppUtils.log("Starting leanback", false, false, false);
                    Intent i = new Intent(context, MainActivityTV.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    StringUtils.logException(e, new StringBuilder("Failed starting activity: "), false, false, false);
                }

            }

            ListingHelper.getInstance().checkResumeUpdate(context);
            TvRecommendations.scheduleJobsAfterBoot2(context);
        }
        // This is a separate if rather than an else-if, but the two actions differ, so only one
        // branch runs per broadcast.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            AppUtils.getInstance(context);
            AppUtils.log("Startreceiver: Package replaced", false, false, false);
            ListingHelper.getInstance().checkResumeUpdate(context);
            TvRecommendations.scheduleJobsAfterBoot2(context);
        }

    }
}
