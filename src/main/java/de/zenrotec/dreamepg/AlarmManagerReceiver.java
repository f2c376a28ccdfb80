/*
 * Schedules the data-update alarm that fires AlarmReceiver, plus a daily widget-refresh alarm,
 * from stored preferences. rescheduleFromPreferences builds the target time from the
 * "update_time_tv" hour and goes through scheduleAlarm to setupAlarm with request code 123.
 * setupAlarm stores the chosen time as "next_autoupdate". On boot, onReceive compares that value
 * with "last_autoupdate" and the failure flag. When an update was missed, is too old or failed, it
 * schedules a retry one minute ahead under request code 124; otherwise it reschedules normally.
 * Time and timezone changes always reschedule.
 */
package de.zenrotec.dreamepg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ProfileChangeListener;
import app.format.Database;
import app.widget.WidgetProviderBase;
import util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerReceiver extends BroadcastReceiver {

    /**
     * The hour comes from a stored string (default "22") and the minute is set to 0. A non-numeric
     * value throws NumberFormatException to the caller.
     */
    public static void rescheduleFromPreferences(Context context) {
        Calendar updateTimeTv = Calendar.getInstance();
        updateTimeTv.set(Calendar.HOUR_OF_DAY, Integer.parseInt(AppPreferences.init(context).getStringWithDefault("update_time_tv", "22")));
        updateTimeTv.set(Calendar.MINUTE, 0);
        scheduleAlarm(context, AppPreferences.init(context).getBoolean2("check_dataupdate", false), AppPreferences.init(context).getStringWithDefault("update_interval", "0"), updateTimeTv.getTimeInMillis(), false);

    }

    public static void scheduleAlarm(final Context context, boolean enabled, String interval, long time, boolean resume) {
        // Regular updates always use request code 123, so each call replaces the previous regular
        // alarm.
        setupAlarm(context, enabled, interval, time, resume, 123);

    }

    /**
     * Only the hour and minute of time are used; the date is rebuilt from now. The broadcast is
     * identified by requestCode, so any earlier alarm for that code is cancelled first. A disabled
     * setting or an empty interval therefore leaves no alarm for that code, while alarms under
     * other codes stay as they are.
     */
    public static void setupAlarm(final Context context, boolean enabled, String interval, long time, boolean resume, int requestCode) {

        AppUtils.log(StringUtils.appendToString(new StringBuilder("Alarm: setupAlarm: Time: ").append(time).append(" Enabled: ").append(enabled), " Interval: ", interval), false, false, false);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only there.
        int immutable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | immutable);

        try {
            alarmMgr.cancel(alarmIntent);
        } catch (Exception e) {
            // Ignore
        }

        if (enabled) {
            Calendar updateTime = Calendar.getInstance();
            updateTime.setTimeInMillis(time);

            if (interval.length() > 0) {

                Calendar calendarNow = Calendar.getInstance();
                // The stored interval counts the days skipped between updates, so "0" means every
                // day and "2" means every third day.
                int days = 1 + Integer.parseInt(interval);

                Calendar calendarLast = Calendar.getInstance();

                // The target is today at the chosen hour and minute with seconds zeroed;
                // milliseconds keep the current value.
                Calendar calendarByUser = Calendar.getInstance();
                calendarByUser.set(Calendar.HOUR_OF_DAY, updateTime.get(Calendar.HOUR_OF_DAY));
                calendarByUser.set(Calendar.MINUTE, updateTime.get(Calendar.MINUTE));
                calendarByUser.set(Calendar.SECOND, 0);

                String lastUpdate = AppPreferences.init(context).getStringWithDefault("last_autoupdate", "");

                // The resume shift applies only when a last update is stored and parses with the
                // timestamp pattern. A parse failure skips the shift silently.
                if (lastUpdate != null && lastUpdate.length() > 0) {
                    try {
                        calendarLast.setTime(DateUtils.parseDate(lastUpdate, Database.getTimeStampFormat().formatter.pattern));

                        if (resume) {
                            calendarByUser.add(Calendar.DAY_OF_YEAR, days);
                        }
                    } catch (ParseException e) {
                        // Ignore
                    }
                }

                // A target that is not after now moves forward by the interval. For example, at
                // 23:00 with time 22:00 and interval "0", the alarm is set for 22:00 tomorrow.
                if (!calendarByUser.after(calendarNow)) {
                    calendarByUser.add(Calendar.DAY_OF_YEAR, days);
                }

                int immutable2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0;
                PendingIntent intentForAlarm = PendingIntent.getBroadcast(context, requestCode, new Intent(context,
                        AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | immutable2);

                AppUtils.log("Alarm: Setting up data update alarm to: " + Database.getTimeStampFormat().format(calendarByUser.getTime()) + ": Receiver: " + AlarmReceiver.class, false, false, false);
                AppUtils.setExactAlarm(alarmMgr, calendarByUser.getTime(), intentForAlarm);

                // This stored time is what the boot handler later compares against the last
                // update.
                AppPreferences.init(context).setString("next_autoupdate", Database.getTimeStampFormat().format(calendarByUser.getTime()));
            }
        }

        // The widget refresh uses its own broadcast with request code 0. It is registered again on
        // every call, whether or not updates are enabled, and replaces the earlier alarm for the
        // same intent.
        Intent iWidget = new Intent(context, WidgetProviderBase.class);
        iWidget.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, iWidget, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        Calendar calNext = Calendar.getInstance();
        calNext.add(Calendar.DAY_OF_YEAR, 1);
        calNext.set(Calendar.HOUR_OF_DAY, 0);
        calNext.set(Calendar.MINUTE, 10);

        // It first fires tomorrow at 00:10 and then repeats every 86400000 ms, which is 24 hours.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), 86400000L, intent);
        AppUtils.getInstance(context).logTimestamp(time, "SET_ALARM");
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            AppUtils.log("Alarm: AlarmManagerReceiver: Received boot complete event", false, false, false);
            // The profile listener is created only if no instance exists yet.
            if (ProfileChangeListener.instance == null) {
                ProfileChangeListener.instance = new ProfileChangeListener(context);
            }

            boolean reschedule = true;
            // With check_resumeupdate off (default on), boot goes straight to a normal reschedule.
            if (AppPreferences.init(context).getBoolean2("check_resumeupdate", true)) {
                reschedule = false;

                // Check if update has failed
                boolean lastFailed = AppPreferences.init(context).getBoolean2("lastUpdateFailed", false);
                // The failure flag is cleared as soon as it is read, so a stored failure leads to
                // at most one boot retry.
                AppPreferences.init(context).setBoolean("lastUpdateFailed", false);

                String lastUpdate = AppPreferences.init(context).getStringWithDefault("last_autoupdate", null);
                String nextUpdate = AppPreferences.init(context).getStringWithDefault("next_autoupdate", null);

                AppUtils.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);

                if (!lastFailed) {
                    if (nextUpdate != null && nextUpdate.length() > 0 && lastUpdate != null && lastUpdate.length() > 0) {
                        try {
                            Date parsedDate = Database.getTimeStampFormat().parse(nextUpdate);
                            Date parsedLast = Database.getTimeStampFormat().parse(lastUpdate);
                            Date now = new Date();

                            // A stored next time between the last update and now means that alarm
                            // passed without a newer update. For example, last update at 22:00 on
                            // day 1, next at 22:00 on day 2, and booting on day 3 triggers a
                            // retry.
                            if (parsedLast.before(parsedDate) && parsedDate.before(now)) {
                                AppUtils.log("Skipped update. Retrying.", false, false, false);
                                lastFailed = true;
                            }

                            // The cutoff is the next time moved back by the interval days and set
                            // to midnight. With interval "0" and next at 22:00 on day 5, the
                            // cutoff is 00:00 on day 4, so an earlier last update counts as too
                            // old.
                            Calendar compareCal = Calendar.getInstance();
                            int days = 1 + Integer.parseInt(AppPreferences.init(context).getStringWithDefault("update_interval", "0"));
                            compareCal.setTime(parsedDate);
                            compareCal.add(Calendar.DAY_OF_YEAR, days * -1);
                            compareCal.set(Calendar.MILLISECOND, 0);
                            compareCal.set(Calendar.HOUR_OF_DAY, 0);
                            compareCal.set(Calendar.MINUTE, 0);

                            if (parsedLast.getTime() < compareCal.getTimeInMillis()) {
                                AppUtils.log("Last update too old. Retrying.", false, false, false);
                                lastFailed = true;
                            }
                        } catch (ParseException e) {
                            // Ignore
                        }
                    }
                }

                if (lastFailed) {
                    AppUtils.log("Last update failed. Trying again", false, false, false);

                    // The retry goes through setupAlarm, which keeps only the hour and minute. A
                    // time one minute ahead with seconds zeroed still falls after now; near
                    // midnight the roll-over code moves it to the next day.
                    Calendar retryTime = Calendar.getInstance();
                    retryTime.add(Calendar.MINUTE, 1);
                    AppPreferences.init(context).setBoolean("resumedUpdate", true);

                    // Request code 124 keeps the retry separate from the regular alarm, which is
                    // not rescheduled on this path.
                    setupAlarm(context, AppPreferences.init(context).getBoolean2("check_dataupdate", false), AppPreferences.init(context).getStringWithDefault("update_interval", "0"), retryTime.getTimeInMillis(), false, 124);
                } else {
                    reschedule = true;
                }
            }

            if (reschedule)
                rescheduleFromPreferences(context);

            AppUtils.getInstance(context).reschedule(null);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            AppUtils.log("Alarm: AlarmManagerReceiver: Received time change event", false, false, false);
            rescheduleFromPreferences(context);
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AppUtils.log("AlarmManagerReceiver: Received timezone change event", false, false, false);
            rescheduleFromPreferences(context);
        }
    }
}
