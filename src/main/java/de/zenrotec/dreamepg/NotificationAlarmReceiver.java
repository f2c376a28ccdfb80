/*
 * Turns a timer alarm broadcast into a persistent recording-in-progress notification, or removes
 * one. onReceive reads the timer id from the extras and uses it as both the notification id and
 * the PendingIntent request code. It returns early for a sale alarm, for ids 2000 to 2004 and for
 * a CANCEL action; otherwise it builds the notification with show and hide actions that open
 * MainActivityTV. When an end time is given, it passes the id and the end time to
 * scheduleNotificationCancel. Every path that finishes without an exception, except the sale one,
 * calls removePendingAlarm with the id.
 */
package de.zenrotec.dreamepg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.StringUtils;
import app.AppUtils;
import app.connection.AppPreferences;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Date;

/**
 * Handle notification alarm
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context c, Intent intent) {
        // Both the AppUtils instance and the preferences are set up with this context before
        // anything else uses them.
        AppUtils.getInstance(c);
        AppUtils.log("Notification alarm starting", false, false, false);
        AppPreferences.init(c);
        try {
            // A sale alarm ends here, without a notification and without removing the pending
            // alarm.
            if ("true".equals(intent.getExtras().getString("sale")))
                return;

            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            // timerid is read as an int, so the ID: replacement leaves it unchanged and parseInt
            // gives back the same number. A missing key yields 0.
            String id = intent.getExtras().getInt("timerid") + "";
            AppUtils.log("Notification alarm timerid " + id, false, false, false);

            int uniqueId = 0;

            if (id != null) {
                id = id.replace("ID:", "");
                uniqueId = Integer.parseInt(id);

                // Ids 2000 through 2004 only clear the stored alarm and show nothing.
                if (uniqueId >= 2000 && uniqueId < 2005) {
                    AppUtils.getInstance(c).removePendingAlarm(Integer.valueOf(id));
                    return;
                }
            }


            // Cancel
            if ("CANCEL".equals(intent.getExtras().getString("action"))) {
                AppUtils.log("Notification alarm CANCEL timerid " + id, false, false, false);
                // The notification id equals the timer id, so this removes the notification posted
                // for the same timer.
                notificationManager.cancel(uniqueId);
                AppUtils.getInstance(c).removePendingAlarm(Integer.valueOf(id));

                return;
            }

            Date end = null;

            if (intent.getExtras().getString("end") != null) {
                // Without an end time there is no summary line and no scheduled cancel.
                end = Database.getTimeStampFormat().parse(intent.getExtras().getString("end"));
            }

            // "timer" is the notification channel id. On Android 8 and later the notification
            // shows only if that channel exists.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    c, "timer").setSmallIcon(R.drawable.rec2)
                    .setContentTitle(c.getString(R.string.timer_recording_progress))
                    .setContentText(intent.getExtras().getString("title"));

            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(c.getString(R.string.timer_recording_progress));
            inboxStyle.addLine(intent.getExtras().getString("title"));
            inboxStyle.addLine(intent.getExtras().getString("desc"));
            if (end != null)
                inboxStyle.setSummaryText(c.getString(R.string.timer_until) + " " + Database.getTimeFormat().format(end));
            notificationBuilder.setStyle(inboxStyle);

            Intent resultIntent = new Intent(
                    c, MainActivityTV.class);
            resultIntent.setAction("INTENT_TIMER");
            resultIntent.putExtra("INTENT_TIMER", true);
            resultIntent.putExtra("INTENTID", Database.getTimeStampFormat().format(new Date()));
            resultIntent.putExtra("timerid", intent.getExtras().getInt("timerid"));
            resultIntent.putExtra("title", intent.getExtras().getString("title"));
            resultIntent.putExtra("start", intent.getExtras().getString("start"));

            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and Android 12
            // and later also require an explicit mutability flag.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags |= PendingIntent.FLAG_IMMUTABLE;
            // The show and hide intents share this request code but have different actions, so the
            // system keeps them as separate PendingIntents.
            PendingIntent pending = PendingIntent.getActivity(c, uniqueId, resultIntent, flags);
            notificationBuilder.addAction(R.drawable.stat_notify_tv11, c.getString(R.string.sr_show), pending);
            notificationBuilder.setContentIntent(pending);

            // Tapping opens the activity without dismissing the notification.
            notificationBuilder.setAutoCancel(false);


            Intent hideIntent = new Intent(
                    c, MainActivityTV.class);
            hideIntent.setAction("INTENT_TIMER_HIDE");
            hideIntent.putExtra("INTENT_TIMER_HIDE", true);
            hideIntent.putExtra("INTENTID", Database.getTimeStampFormat().format(new Date()) + "_HIDE");
            hideIntent.putExtra("timerid", intent.getExtras().getInt("timerid"));
            hideIntent.putExtra("title", intent.getExtras().getString("title"));
            hideIntent.putExtra("start", intent.getExtras().getString("start"));

            // Request code per timer so each notification keeps its own hide extras
            PendingIntent pendingHide = PendingIntent.getActivity(c, uniqueId, hideIntent, flags);
            notificationBuilder.addAction(R.drawable.ic_visibility_off, c.getString(R.string.timer_hide), pendingHide);


            AppUtils.log("Building notification with ID " + id, false, false, false);
            // Posting with an id that is already in use replaces that notification, so repeated
            // alarms for one timer show a single entry.
            notificationManager.notify(uniqueId, notificationBuilder.build());

            if (end != null)
                AppUtils.getInstance(c).scheduleNotificationCancel(uniqueId, end);

            AppUtils.getInstance(c).removePendingAlarm(Integer.valueOf(id));
        } catch (Exception e) {
            // Any failure, such as missing extras or an end time that cannot be parsed, is logged,
            // and handling stops at that point.
            StringUtils.logException(e, new StringBuilder("Exception in NotificationAlarmReceiver: "), false, false, false);
        }
    }
}
