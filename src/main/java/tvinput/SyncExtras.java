/*
 * The job that syncs the app's live channels into the Android TV provider (EpgSyncJobService
 * shape; RichChannelJobService runs it): the services of the bouquets chosen in live_bouquets
 * become channels of the TV input, with their EPG events as programmes. When REMOVE_CHANNELS is
 * set it removes the input's channels instead. It tells the setup screen how far it got through
 * the broadcast ACTION_SYNC_STATUS_CHANGED (sync_status: sync_started, sync_scanned,
 * sync_finished, sync_error).
 */
package tvinput;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.Service2;
import app.format.Database;

import de.zenrotec.dreamepg.rich.RichChannelJobService;

/**
 * RichChannelJobService supplies the concrete job; the sync runs on its own thread because
 * onStartJob is called on the main thread.
 */
public abstract class SyncExtras extends JobService {
    public static final String ACTION_SYNC_STATUS_CHANGED = "de.zenrotec.dreamepg.ACTION_SYNC_STATUS_CHANGED";
    public static final String BUNDLE_KEY_INPUT_ID = "bundle_key_input_id";
    /**
     * The same key string as BUNDLE_KEY_INPUT_ID, so a status broadcast carries the input id under
     * the key the job was started with.
     */
    public static final String EXTRA_INPUT_ID = "bundle_key_input_id";
    public static final String EXTRA_SCANNED_INDEX = "bundle_key_channels_scanned";
    public static final String EXTRA_SCAN_TOTAL = "bundle_key_channel_count";
    public static final String EXTRA_CHANNEL_NAME = "bundle_key_scanned_channel_display_name";
    public static final String EXTRA_CHANNEL_DATA = "bundle_key_scanned_channel_display_number";
    public static final String EXTRA_ERROR = "bundle_key_error_reason";

    /**
     * The running sync, kept so that onStopJob can interrupt it.
     */
    public Thread syncThread;

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String inputId = params.getExtras().getString(BUNDLE_KEY_INPUT_ID);
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // sync returns false only after an exception, and jobFinished then asks for a
                // reschedule; true, including the null-input and removal cases, ends the job.
                boolean done = sync(inputId);
                jobFinished(params, !done);
            }
        });
        syncThread.start();
        // True tells the scheduler that the work goes on in the thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (syncThread != null) {
            syncThread.interrupt();
        }
        // False asks the scheduler not to reschedule a job that it stopped itself.
        return false;
    }

    public final void sendStatus(String inputId, String status, Intent extras) {
        // A caller's intent brings the status-specific extras and is reused; action, package,
        // input id and status are set on top of them.
        Intent intent = extras != null ? extras : new Intent();
        intent.setAction(ACTION_SYNC_STATUS_CHANGED);
        // Setting the package keeps the broadcast inside this app, matching the receiver that
        // ScanFragment registers as not exported.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_INPUT_ID, inputId);
        intent.putExtra("sync_status", status);
        sendBroadcast(intent);
    }

    /** Puts the services of the live bouquets and their events into the TV provider. */
    public final boolean sync(String inputId) {
        if (inputId == null) {
            // Without an input id there is nothing to sync; true ends the job without a retry.
            return true;
        }
        // Removal replaces the sync for one run: the flag is cleared afterwards, so the next run
        // syncs again.
        if (AppPreferences.init(this).getBoolean("REMOVE_CHANNELS", false)) {
            RichChannelJobService.removeChannels(this, inputId);
            AppPreferences.init(this).setBoolean("REMOVE_CHANNELS", false);
            return true;
        }
        sendStatus(inputId, "sync_started", null);
        try {
            // Only bouquets whose id is in this set contribute services.
            Set<String> liveBouquets = AppPreferences.init(this).getStringSet2("live_bouquets", new HashSet<>());
            ArrayList<Service2> services = new ArrayList<>();
            for (Object item : AppUtils.getInstance(this).getBouquets()) {
                Bouquet bouquet = (Bouquet) item;
                if (!liveBouquets.contains(bouquet.bouquetId)) {
                    continue;
                }
                bouquet.getServices();
                for (Object service : bouquet.selectableServices) {
                    // A service that appears in several live bouquets is added once, at its first
                    // position, so channel numbers follow its first appearance.
                    if (!services.contains(service)) {
                        services.add((Service2) service);
                    }
                }
            }

            ContentResolver resolver = getContentResolver();
            Uri channelsUri = TvContract.buildChannelsUriForInput(inputId);
            // Maps display name to row id for the channels the provider already holds for this
            // input; a name seen twice keeps the id of the last row read.
            HashMap<String, Long> existing = new HashMap<>();
            try (Cursor cursor = resolver.query(channelsUri, new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    existing.put(cursor.getString(1), cursor.getLong(0));
                }
            }

            Database database = AppUtils.getInstance(this).database;
            // Events up to seven days ahead: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms past now.
            Date until = new Date(System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000);
            for (int i = 0; i < services.size(); i++) {
                Service2 service = services.get(i);
                String name = service.getServiceName();
                // Numbers are 1-based positions in the merged list; the same value also fills the
                // network id and service id columns.
                String number = String.valueOf(i + 1);
                ContentValues channel = new ContentValues();
                channel.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
                channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name);
                channel.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, number);
                channel.put(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, i + 1);
                channel.put(TvContract.Channels.COLUMN_SERVICE_ID, i + 1);
                // Channels are matched by display name: a known name updates its row and leaves
                // existing, and an unknown name inserts a new channel whose id comes from the
                // returned URI.
                Long channelId = existing.remove(name);
                if (channelId != null) {
                    resolver.update(TvContract.buildChannelUri(channelId), channel, null, null);
                } else {
                    channelId = ContentUris.parseId(resolver.insert(TvContract.Channels.CONTENT_URI, channel));
                }

                // The channel's programmes are replaced outright: the old rows are deleted before
                // this run's events are inserted, so stale events do not remain.
                resolver.delete(TvContract.buildProgramsUriForChannel(channelId), null, null);
                List<ContentValues> programs = readPrograms(database, service, channelId, until);
                for (ContentValues program : programs) {
                    resolver.insert(TvContract.Programs.CONTENT_URI, program);
                }

                Intent scanned = new Intent();
                // Example: the third of ten services sends index 2 and total 10, with its name and
                // display number "3".
                scanned.putExtra(EXTRA_SCANNED_INDEX, i);
                scanned.putExtra(EXTRA_SCAN_TOTAL, services.size());
                scanned.putExtra(EXTRA_CHANNEL_NAME, name);
                scanned.putExtra(EXTRA_CHANNEL_DATA, number);
                sendStatus(inputId, "sync_scanned", scanned);
            }

            // channels of services no longer in the live bouquets
            for (Long channelId : existing.values()) {
                // Whatever is still in existing matched no synced service, so those channels are
                // deleted.
                resolver.delete(TvContract.buildChannelUri(channelId), null, null);
            }

            // The finish time is stored only after every channel was written; a failure jumps to
            // the catch and leaves the earlier value in place.
            AppPreferences.init(this).setString("LAST_EPG_SYNC", Database.getInstance().formatDate(new Date()));
            sendStatus(inputId, "sync_finished", null);
            return true;
        } catch (Exception e) {
            // Any exception stops the remaining channels; channels already written stay as they
            // are, and the setup screen hears sync_error.
            AppUtils.logError("LIVECHANNELS: sync failed", e);
            Intent error = new Intent();
            error.putExtra(EXTRA_ERROR, 2);
            sendStatus(inputId, "sync_error", error);
            // False makes the job thread ask for a reschedule.
            return false;
        }
    }

    /** The service's events from now on, as programmes of the channel. */
    public static List<ContentValues> readPrograms(Database database, Service2 service, long channelId, Date until) throws Exception {
        ArrayList<ContentValues> programs = new ArrayList<>();
        // With no database the list is empty, so the channel is left with no programmes, since
        // sync has already deleted its old ones.
        if (database == null) {
            return programs;
        }
        // Events are read for the service reference up to until, with the profile id from
        // AppPreferences; try-with-resources closes the cursor.
        try (Cursor cursor = database.getServiceEventsCursor(service.getServiceRef(), AppPreferences.init(database.context).getProfileIdIfOther(), until)) {
            while (cursor != null && cursor.moveToNext()) {
                // start, end and title are required columns: getColumnIndexOrThrow throws when one
                // is absent, and that exception reaches sync's catch. description is optional.
                Date start = Database.getInstance().parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start")));
                Date end = Database.getInstance().parseDate(cursor.getString(cursor.getColumnIndexOrThrow("end")));
                ContentValues program = new ContentValues();
                program.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelId);
                program.put(TvContract.Programs.COLUMN_TITLE, cursor.getString(cursor.getColumnIndexOrThrow("title")));
                int description = cursor.getColumnIndex("description");
                if (description >= 0) {
                    program.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, cursor.getString(description));
                }
                // The provider takes times as epoch milliseconds in UTC, which is what
                // Date.getTime returns.
                program.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, start.getTime());
                program.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, end.getTime());
                programs.add(program);
            }
        }
        return programs;
    }
}
