/*
 * Decides when the live-channel EPG sync should run and schedules it through JobScheduler. A
 * one-off expedited job and a persisted periodic job both target the given job service component,
 * with the input id in their extras. When a job starts, needsSync checks the LAST_EPG_SYNC
 * preference and only then hands off to the inherited SyncExtras job logic. Helpers also log or
 * delete the channel rows that the TV provider holds for an input.
 */
package de.zenrotec.dreamepg.rich;

import app.AppUtils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.BaseColumns;

import tvinput.SyncExtras;

import app.format.Database;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.livesession.LiveChannelSession;

import app.connection.AppPreferences;

public class RichChannelJobService extends SyncExtras {
    public static final int PERIODIC_JOB_ID = 0;

    /**
     * Returns true when no sync time is stored or the stored one lies more than 720 minutes back.
     * For example, 13 hours gives 780 minutes and true, while exactly 12 hours gives 720 and
     * false.
     */
    public static boolean needsSync(Context context) {
        String lastSync = AppPreferences.init(context).getStringWithDefault("LAST_EPG_SYNC", null);
        AppUtils.log("LIVECHANNELS: Last sync: " + lastSync, false, false, false);
        if (lastSync == null) {
            AppUtils.log("LIVECHANNELS: Needs sync: TRUE", false, false, false);
            return true;
        }

        long diff = 0;
        try {
            // If the stored text cannot be parsed, diff stays 0 and the result is false; a stored
            // time in the future gives a negative difference and also false.
            diff = new Date().getTime() - Database.getInstance().parseDate(lastSync).getTime();
        } catch (ParseException pe) {
        }
        long diffMinutes = diff / (60 * 1000);

        if (diffMinutes > 60 * 12) {
            AppUtils.log("LIVECHANNELS: Needs sync: " + true + " Timebetween: " + diffMinutes, false, false, false);
            return true;
        }

        AppUtils.log("LIVECHANNELS: Needs sync: " + false + " Timebetween: " + diffMinutes, false, false, false);

        return false;
    }


    /**
     * Logs the row id of every channel row registered for the input id from
     * RichSetupFragment.getInputId; a null context does nothing.
     */
    public static void logChannels(Context context) {
        if (context == null)
            return;
        Uri uri = TvContract.buildChannelsUriForInput(RichSetupFragment.getInputId(context));

        // try-with-resources closes the cursor, and a null cursor from the provider is allowed
        // there; the loop condition then skips it.
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{
                        BaseColumns._ID,
                        TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID
                },
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long rowId = cursor.getLong(0);  // BaseColumns._ID
                AppUtils.log("LIVECHANNELS: Channels URI: " + uri.toString() + " Row ID " + rowId, false, false, false);
            }
        }
    }

    /**
     * Deletes the input's channel rows one by one through each row's own channel URI. A null or
     * empty input id returns at once, and an exception from the query or a delete ends the removal
     * without reaching the caller.
     */
    public static void removeChannels(ContextWrapper contextWrapper, String inputId) {
        if (inputId == null || inputId.length() <= 0)
            return;

        Uri uri = TvContract.buildChannelsUriForInput(inputId);
        ContentResolver contentResolver = contextWrapper.getContentResolver();
        long rowId;

        AppUtils.log("LIVECHANNELS: Removing all channels URI: " + uri.toString(), false, false, false);
        try {
            try (Cursor cursor = contentResolver.query(
                    uri,
                    new String[]{
                            BaseColumns._ID,
                            TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID
                    },
                    null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    rowId = cursor.getLong(0);  // BaseColumns._ID
                    contentResolver.delete(TvContract.buildChannelUri(rowId), null, null);
                    AppUtils.log("Remove channel " + rowId, false, false, false);
                }
            }
        } catch (Exception ex) {

        }
    }

    public static void requestImmediateSync(Context context, String inputId, ComponentName jobServiceComponent) {
        AppUtils.log("LIVE CHANNELS: requestImmediateSync", false, false, false);
        PersistableBundle bundle = new PersistableBundle();
        // The manual and expedited sync flags are only added on API 22 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }
        bundle.putString(SyncExtras.BUNDLE_KEY_INPUT_ID, inputId);
        // Stores a sync period of 0 in the extras, unlike the periodic job.
        bundle.putLong("bundle_key_sync_period", 0);
        // Job id 1 differs from PERIODIC_JOB_ID 0, and JobScheduler replaces a pending job only
        // when the id matches, so this one-off job leaves the periodic one in place. The 1000 ms
        // override deadline makes it run within a second even if the network requirement is not
        // met.
        JobInfo pending = new JobInfo.Builder(1, jobServiceComponent)
                .setExtras(bundle)
                .setOverrideDeadline(1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduleJob(context, pending);
        AppUtils.log("Single job scheduled", false, false, false);
    }

    public static void scheduleJob(Context context, JobInfo jobInfo) {
        if (context != null) {
            // A null context schedules nothing. The logged value is JobScheduler's result code,
            // RESULT_SUCCESS (1) or RESULT_FAILURE (0).
            int r = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
            AppUtils.log("LIVE CHANNELS: scheduleJob Result: " + r, false, false, false);
        }
    }

    public static void schedulePeriodicJob(Context context, String inputId, ComponentName jobServiceComponent, long syncPeriodMillis, long syncStartDurationLimitMillis) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(SyncExtras.BUNDLE_KEY_INPUT_ID, inputId);
        // The extras' sync-period key receives syncStartDurationLimitMillis, while setPeriodic
        // below uses syncPeriodMillis.
        bundle.putLong("bundle_key_sync_period", syncStartDurationLimitMillis);

        JobInfo.Builder builder = new JobInfo.Builder(
                PERIODIC_JOB_ID, jobServiceComponent);
        // setPersisted keeps the job across reboots, which needs the RECEIVE_BOOT_COMPLETED
        // permission.
        builder.setExtras(bundle)
                .setPeriodic(syncPeriodMillis)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        scheduleJob(context,
                builder.build());
        // Integer division gives whole hours, so 43200000 ms logs 12 and 90 minutes logs 1.
        AppUtils.log("LIVECHANNELS: Job has been scheduled for every " + syncPeriodMillis / 1000L / 60L / 60L + " h for inputId " + inputId, false, false, false);
    }


    @Override
    public final boolean onStartJob(JobParameters params) {
        AppUtils.log("LIVECHANNELS: onStartJob", false, false, false);

        // Both paths return true, telling JobScheduler the job is still running; the inherited
        // onStartJob is called only when a sync is due.
        if (needsSync(this)) {
            AppUtils.log("LIVECHANNELS: Needs sync since " + AppPreferences.init(this).getStringWithDefault("LAST_EPG_SYNC", null), false, false, false);
            super.onStartJob(params);
            return true;
        }
        // reads the shared session counter; the value is not used
        AtomicInteger counter = LiveChannelSession.sessionCounter;
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        AppUtils.log("LIVECHANNELS: onStopJob", false, false, false);
        // reads the shared session counter; the value is not used
        AtomicInteger counter = LiveChannelSession.sessionCounter;
        // Returning false asks JobScheduler not to reschedule the stopped job.
        super.onStopJob(params);
        return false;
    }
}
