/*
 * Publishes Android TV Watch Next entries and schedules background channel sync work. addWatchNext
 * builds one WatchNextProgram from a ProgramEvent, deletes existing Watch Next rows of the same
 * program type, and then publishes the new entry. scheduleJobsAfterBoot2 and updateRecommendations
 * do nothing unless recommendations are enabled. The first posts a delayed task and schedules a
 * periodic job when none is pending; the second runs a ChannelSyncTask on an app executor.
 */
package app.tvstore;

import app.AppUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.TaskRunnable;

import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import app.epg.ProgramEvent;

import app.livesession.ChannelSyncTask;
import app.livesession.TvChannelHelper;

import app.connection.AppPreferences;

import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Date;
import java.util.List;

public abstract class TvRecommendations {

    /**
     * An event with a folder path is published as type 0 and checked against the watchnext_movie
     * preference; any other event is published as type 6 and checked against watchnext_service.
     * Both preferences default to on, and every failure is caught and logged.
     */
    public static void addWatchNext(Context context, ProgramEvent event) {
        try {
            String pref = "watchnext_service";

            if (event.hasFolderPath())
                pref = "watchnext_movie";

            if (AppPreferences.init(context).getBoolean2(pref, true)) {
                // Program type: 0 = movie, 6 = channel
                Integer type = 0;

                if (!event.hasFolderPath())
                    type = 6;

                AppUtils.log("WatchNext: Adding watch next " + event.getServiceName() + "/" + event.getServiceRef(), false, false, false);

                Uri intentUri = Uri.parse("playertv://" + AppUtils.getHelper(context).getServerName() + "/play/" + event.getServiceRef().replace("/", ";") + "/" + (event.hasFolderPath() ? "1" : "0") + "/" + (event.hasFolderPath() ? event.subtitle.replace("/", ";") : "") + "/" + (event.hasFolderPath() ? event.score.floatValue() : 0.0f));

                // Entries with a folder path use the event title and primaryName and are not live;
                // other entries use the service name and app name and are live. Poster art points
                // at a picon URL on the local HTTP port.
                WatchNextProgram.Builder builder = new WatchNextProgram.Builder()
                        .setType(type)
                        .setWatchNextType(0)
                        .setLastEngagementTimeUtcMillis(new Date().getTime())
                        .setTitle(event.hasFolderPath() ? event.getTitle() : event.getServiceName())
                        .setDescription(event.hasFolderPath() ? event.primaryName : context.getString(R.string.app_name))
                        .setLive(!event.hasFolderPath())
                        .setPosterArtUri(Uri.parse("http://127.0.0.1:" + AppUtils.getHelper(context).getHttpPort(context) + "/picon?sref=" + event.getServiceRef()))
                        .setIntentUri(intentUri)
                        .setInternalProviderId(event.hasFolderPath() ? event.subtitle : event.getServiceName());

                // Score is treated as a percentage of the duration: 3600 seconds with score 25
                // gives a duration of 3600000 ms and a position of 900000 ms.
                if (event.hasFolderPath()) {
                    builder
                            .setDurationMillis(event.durationSeconds * 1000)
                            .setLastPlaybackPositionMillis((int) (event.score / 100 * (event.durationSeconds * 1000)));

                    event.score.floatValue();
                }

                // Trying to add
                WatchNextProgram previewProgram = builder.build();

                // Deleting existing programs of the same type
                try (Cursor cursor = context.getContentResolver().query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextProgram.PROJECTION, null, null, null)) {
                    // Every existing row of the same type is deleted before publishing, so a new
                    // movie entry replaces earlier movie entries and a channel entry replaces
                    // earlier channel entries. A failure here is logged and publishing still goes
                    // ahead.
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            WatchNextProgram pv = WatchNextProgram.fromCursor(cursor);
                            if (type.intValue() == pv.getType()) {
                                AppUtils.log("WatchNext: Deleting watch next type " + type + " - " + pv.getId(), false, false, false);
                                context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(pv.getId()),
                                        null,
                                        null);
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logError("WatchNext: Exception in addWatchNext delete", e);
                }

                // Now adding new one
                PreviewChannelHelper helper = new PreviewChannelHelper(context);
                // The id returned for the published program is only logged.
                long programId = helper.publishWatchNextProgram(previewProgram);
                AppUtils.log("WatchNext: Added " + programId, false, false, false);
            }
        } catch (
                Exception e) {
            AppUtils.logError("WatchNext: Exception in addWatchNext", e);
        }
    }

    public static void scheduleJobsAfterBoot2(Context context) {
        if (AppUtils.getHelper(context).isRecommendationsEnabled()) {
            // Schedule periodic jobs if we have an input ID; the channel update
            // is posted to a handler with a 5 minute offset.
            int service = RichChannelJobService.PERIODIC_JOB_ID;

            AppUtils.log("LIVECHANNELS: scheduleJobsAfterBoot()", false, false, false);

            // Sync defaults to on; turning it off skips both the delayed task and job scheduling.
            if (!AppPreferences.init(context).getBoolean2("livechannel_sync", true))
                return;

            String inputId = RichSetupFragment.getInputId(context);

            if (inputId != null) {
                // new Handler() binds to the calling thread, so that thread needs a Looper for the
                // delayed task to run.
                Handler handler = new Handler();
                handler.postDelayed(new TaskRunnable(context, inputId, 20, 0), 300000);
            }

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
            // The periodic job is scheduled only when the app has no pending jobs at all and an
            // input id exists, with a 12-hour interval and a one-day second argument.
            if (jobs.isEmpty()) {
                AppUtils.log("LIVECHANNELS: scheduleJobsAfterBoot(): Scheduling job because empty.", false, false, false);

                if (inputId != null) {
                    ComponentName componentName = new ComponentName(context, RichChannelJobService.class);
                    RichChannelJobService.schedulePeriodicJob(context, inputId, componentName,
                            AlarmManager.INTERVAL_HOUR * 12,
                            AlarmManager.INTERVAL_DAY);
                }
            } else {
                AppUtils.log("LIVECHANNELS: scheduleJobsAfterBoot(): Pending job available", false, false, false);

                // Only re-schedule job if it's API 22 or earlier.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Only persisted jobs are handed back to schedule(); others are left as they
                    // are.
                    for (JobInfo jobInfo : jobs) {
                        if (jobInfo.isPersisted()) {
                            jobScheduler.schedule(jobInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * When recommendations are enabled, hands channel sync to a ChannelSyncTask on the helper's
     * executor 0 instead of doing the work on the caller's thread.
     */
    public static void updateRecommendations(Activity activity) {
        if (AppUtils.getHelper(activity).isRecommendationsEnabled()) {
            AppUtils.log("Updating recommendations", false, false, false);

            TvChannelHelper tvChannelHelper = new TvChannelHelper(activity);

            ChannelSyncTask channelSyncTask = new ChannelSyncTask(tvChannelHelper, activity);
            channelSyncTask.executeOnExecutor(AppUtils.getHelper(activity).getExecutor(0));
        }
    }
}
