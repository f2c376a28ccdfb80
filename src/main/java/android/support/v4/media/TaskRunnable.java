/*
 * Runs one small task on demand, picked by the integer kind and fed two untyped objects, target
 * and payload, which each branch of run casts to the types it needs. The branches cover several
 * jobs. Some send fixed billing results to a BillingManager or cancel a slow Future. Some run a
 * runnable at lowered thread priority, load a recorded program from a content Uri, or turn
 * channel-scan broadcasts into progress on screen. Others update status, timeline, setup-dialog
 * and playback-control views, resolve or sync live channels, or run an Action2. The two
 * constructors take the same three values in a different argument order.
 */
package android.support.v4.media;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ServiceConnection;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import app.tasks.BillingResults;
import app.tasks.BillingListener;
import app.tasks.BillingResult;
import app.tasks.DelayedAction;
import app.tasks.ServiceSession;
import app.tasks.SessionCallback;
import app.tasks.SessionListener;

import app.AppUtils;
import app.StringUtils;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.dialog.VpsDialog;

import app.epg.ProgramEvent;
import app.epg.Service2;

import app.util.DateUtils;

import app.livesession.LiveChannelSession;

import receiver.ScanReceiver;

import app.tvstore.BillingManager;

import app.action.Action2;
import app.action.TaskResultListener;

import app.connection.TimeshiftManager;

import tvinput.ScanFragment;
import tvinput.ScannedChannelAdapter;
import tvinput.SyncExtras;

import epg.RecordedProgram;

import tvutils.GenreDecoder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Future;

/**
 * Runnable that performs one of several small tasks, selected by {@link #kind}.
 */
public final class TaskRunnable implements Runnable {
   /**
    * Chooses the branch of run. Values 0 to 13 and 18 to 20 have their own branches. Every other
    * value, including 14 to 17 and any negative, goes to the default branch and is treated as an
    * Action2 task.
    */
   public final int kind;
   /**
    * The expected type depends on kind, for example a SessionCallback in kind 1, a
    * LiveChannelSession in kinds 8 and 19, or a possibly null Runnable in kind 5. If the object
    * does not match what that branch casts it to, run throws ClassCastException.
    */
   public final Object target;
   /**
    * Its type also depends on kind: a ServiceSession in the billing branches, a Future in kind 5,
    * the runnable to execute in kind 7, a Uri in kinds 8 and 19, and a PropertyChangeEvent in the
    * view-update branches.
    */
   public final Object payload;


   /**
    * Arguments come in the order target, payload, kind. The other constructor takes payload before
    * target, so check which one a call site uses before swapping arguments.
    */
   public TaskRunnable(Object target, Object payload, int kind) {
       this.kind = kind;
       this.target = target;
       this.payload = payload;
   }

   @Override
    public final void run() {
        int kind = this.kind;
        // Playback position used by kind 18 during timeshift when the video activity has no
        // player. Nothing assigns it, so that case always reports position zero.
        long defaultPosition = 0L;

        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            case 0: {
                boolean available = android.util.Log.isLoggable("MediaBrowserCompat", 3);
                if (!available) {
                    ((ServiceConnection) target).getClass();
                    throw null;
                }

                Objects.toString((ComponentName) payload);
                ((ServiceConnection) target).getClass();
                throw null;
            }
            // Reports a successful product-details query with no products. First an event built by
            // DateUtils.buildEvent from the given codes and the shared OK result goes to
            // session.logger. Then the callback, which must really be a BillingManager, gets that
            // same result.
            case 1: {
                ServiceSession session = (ServiceSession) payload;
                SessionCallback callback = (SessionCallback) target;
                m_2 task = session.logger;
                BillingResult result = BillingResults.OK;
                task.B(DateUtils.buildEvent(24, 7, result));
                // A fresh empty list, so handleProductDetails always sees OK together with zero
                // products.
                ArrayList list = new ArrayList<>();
                BillingManager manager = (BillingManager) callback;
                manager.handleProductDetails(result, list);
                return;
            }
            // Records the event, then calls the purchase-history handler with null instead of a
            // list, so that handler has to accept a null argument.
            case 2: {
                ServiceSession session = (ServiceSession) payload;
                SessionListener listener = (SessionListener) target;
                session.logger.B(DateUtils.buildEvent(24, 11, BillingResults.OK));
                BillingManager billingManager = (BillingManager) listener;
                billingManager.handlePurchaseHistory(null);
                return;
            }
            // The result passed to handleAcknowledgeResult is the same OK instance that was
            // recorded just before, so the logged and delivered results cannot differ.
            case 3: {
                ServiceSession session = (ServiceSession) payload;
                BillingListener listener = (BillingListener) target;
                m_2 task = session.logger;
                BillingResult result = BillingResults.OK;
                task.B(DateUtils.buildEvent(24, 3, result));
                BillingManager billingManager = (BillingManager) listener;
                billingManager.handleAcknowledgeResult(result);
                return;
            }
            case 4: {
                ServiceSession session = (ServiceSession) payload;
                SessionCallback fragment = (SessionCallback) target;
                session.logger.B(DateUtils.buildEvent(24, 9, BillingResults.OK));
                // The value from zzu.zzk() goes unchanged to handleRestoredPurchases after the
                // event is recorded.
                zzu purchases = zzu.zzk();
                BillingManager billingManager = (BillingManager) fragment;
                billingManager.handleRestoredPurchases(purchases);
                return;
            }
            // Acts as a time-out guard for an async billing task. It only acts when the future is
            // neither done nor cancelled. Then it cancels the future with interruption, passes a
            // message to zzb.zzj and runs the optional fallback in target. If the future already
            // finished, the fallback is not run.
            case 5: {
                Future future = (Future) payload;
                Runnable runnable = (Runnable) target;
                if (!future.isDone()) {
                    if (!future.isCancelled()) {
                        future.cancel(true);
                        zzb.zzj("BillingClient", "Async task is taking too long, cancel it!");
                        // Target may be null here, unlike in most branches, so the fallback is
                        // optional.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }

                return;
            }
            // Sends the result in target, with a null purchase list, to the listener held by the
            // session, which must be a BillingManager. With no listener set, only the message goes
            // to zzb.zzj and nothing else happens.
            case 6: {
                ServiceSession session = (ServiceSession) payload;
                BillingResult result = (BillingResult) target;
                if (session.listener != null) {
                    BillingManager billingManager =
                            (BillingManager) session.listener;
                    billingManager.handlePurchasesUpdated(result, null);
                } else {
                    zzb.zzj("BillingClient", "No valid listener is set in BroadcastManager");
                }

                return;
            }
            case 7:
                // Process.setThreadPriority(int) changes the calling thread, here to background
                // priority 10. The payload then runs on this same thread, and the lower priority
                // stays on the thread after the task returns.
                android.os.Process.setThreadPriority(10);
                ((Runnable) payload).run();
                return;
            case 8: {
                // Loads the recorded program behind the uri and hands it to the player
                LiveChannelSession videoPlayer = (LiveChannelSession) target;
                ContentResolver resolver = videoPlayer.context
                    .getContentResolver();
                // All columns come from RecordedProgram.RecordedProgramProjection, with no
                // selection and no sort order. Every column index below is a position in that
                // projection, so changing the projection means changing these indexes.
                Cursor cursor = resolver
                    .query((Uri) payload, RecordedProgram.RecordedProgramProjection, null, null, null);
                // A null cursor means the query could not be run. The player is told the video is
                // unavailable with code 0, and no finally block is entered because the try only
                // covers the non-null case.
                if (cursor == null) {
                    videoPlayer.notifyVideoUnavailable(0);
                } else try {
                    // Only the first row is used. An empty result posts nothing and sends no
                    // unavailable notice, but the finally block still closes the cursor.
                    if (cursor.moveToNext()) {
                        // The RecordedProgram held in programAction.value collects the column
                        // values read below before they are copied into a new instance.
                        DelayedAction programAction = new DelayedAction(22);
                        if (!cursor.isNull(0)) {
                            cursor.getInt(0);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        // Each column is read only when it is not SQL NULL, so a null column
                        // leaves that field at its default. Of all these columns only title (1),
                        // end time (6), input id (9), duration (15) and start time (21) are
                        // stored.
                        if (!cursor.isNull(1)) {
                            String title = cursor.getString(1);
                            ((RecordedProgram) programAction.value).title = title;
                        }

                        if (!cursor.isNull(2)) {
                            TvContract.Programs.Genres.decode(cursor.getString(2));
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(3)) {
                            TvContract.Programs.Genres.decode(cursor.getString(3));
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(4)) {
                            cursor.getInt(4);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(5)) {
                            GenreDecoder.decodeGenre(cursor.getString(5));
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(6)) {
                            long endTimeMillis = cursor.getLong(6);
                            ((RecordedProgram) programAction.value).endTimeMillis = endTimeMillis;
                        }

                        if (!cursor.isNull(7)) {
                            cursor.getString(7);
                            // Integer.parseInt throws NumberFormatException when the text is not a
                            // whole number. That exception leaves run uncaught, and the finally
                            // block still closes the cursor.
                            int parsedValue = Integer.parseInt(cursor.getString(7));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((RecordedProgram) programAction.value).getClass();
                            } else {
                                RecordedProgram program = (RecordedProgram) programAction.value;
                                String.valueOf(parsedValue);
                                program.getClass();
                            }
                        }

                        if (!cursor.isNull(8)) {
                            cursor.getString(8);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(9)) {
                            String inputId = cursor.getString(9);
                            ((RecordedProgram) programAction.value).inputId = inputId;
                        }

                        if (!cursor.isNull(10)) {
                            cursor.getBlob(10);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(11)) {
                            cursor.getString(11);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(12)) {
                            cursor.getString(12);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(13)) {
                            cursor.getLong(13);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(14)) {
                            cursor.getString(14);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(15)) {
                            long durationMillis = cursor.getLong(15);
                            ((RecordedProgram) programAction.value).durationMillis = durationMillis;
                        }

                        if (!cursor.isNull(16)) {
                            cursor.getLong(16);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(17)) {
                            cursor.getInt(17);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(18)) {
                            cursor.getString(18);
                            // Parsed the same way as column 7, so a non-numeric value here also
                            // ends the task with NumberFormatException after the cursor is closed.
                            int parsedValue = Integer.parseInt(cursor.getString(18));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((RecordedProgram) programAction.value).getClass();
                            } else {
                                RecordedProgram program = (RecordedProgram) programAction.value;
                                String.valueOf(parsedValue);
                                program.getClass();
                            }
                        }

                        if (!cursor.isNull(19)) {
                            cursor.getString(19);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(20)) {
                            cursor.getString(20);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(21)) {
                            long startTimeMillis = cursor.getLong(21);
                            ((RecordedProgram) programAction.value).startTimeMillis = startTimeMillis;
                        }

                        if (!cursor.isNull(22)) {
                            cursor.getString(22);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(23)) {
                            cursor.getString(23);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(24)) {
                            cursor.getInt(24);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(25)) {
                            cursor.getInt(25);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        if (!cursor.isNull(26)) {
                            cursor.getInt(26);
                            ((RecordedProgram) programAction.value).getClass();
                        }

                        // A fresh RecordedProgram receives the five stored fields. This instance,
                        // not the one in programAction, is validated and sent to the player.
                        RecordedProgram program = new RecordedProgram();
                        RecordedProgram source = (RecordedProgram) programAction.value;
                        if (program != source) {
                            program.title = source.title;
                            program.inputId = source.inputId;
                            program.durationMillis = source.durationMillis;
                            program.startTimeMillis = source.startTimeMillis;
                            program.endTimeMillis = source.endTimeMillis;
                        }

                        // A row without an input id stops the load with IllegalArgumentException.
                        // The finally block closes the cursor and no message is posted.
                        if (program.inputId == null) {
                            throw new IllegalArgumentException("This recorded program does not have an Input Id");
                        }

                        // A duration of -1 is replaced by end minus start when an end time exists.
                        // For example, start 1,000 and end 4,000 give 3,000. With an end time of
                        // zero or less, the duration stays -1.
                        if (program.durationMillis == -1L) {
                            long endTimeMillis = program.endTimeMillis;
                            if (endTimeMillis > 0L) {
                                program.durationMillis = endTimeMillis - program.startTimeMillis;
                            }
                        }

                        // Any 1002 message still waiting in the queue is dropped first, so the
                        // handler receives only the program loaded most recently.
                        videoPlayer.messageHandler.removeMessages(1002);
                        videoPlayer.messageHandler.obtainMessage(1002, program).sendToTarget();
                    }

                } finally {
                    // Runs on every path out of the try, including empty results and thrown
                    // exceptions, so the cursor is never left open.
                    cursor.close();
                }

                return;
            }
            // Handles one sync broadcast for the channel-scan screen. It does nothing once the
            // fragment is destroyed, or when the broadcast's input id is missing or differs from
            // the fragment's. The same receiver.fragment object is cast to both ScanFragment and
            // RichSetupFragment, so it must be an instance of both.
            case 9: {
                ScanReceiver receiver = (ScanReceiver) target;
                if (!((ScanFragment) receiver.fragment).destroyed) {
                    Intent intent = (Intent) payload;
                    String inputId = intent.getStringExtra(SyncExtras.EXTRA_INPUT_ID);

                    if (inputId != null && inputId.equals(((RichSetupFragment) receiver.fragment).inputId)) {
                        String syncStatus = intent.getStringExtra("sync_status");

                        if (syncStatus.equals("sync_started")) {
                            Log.d("ScanFragment", "Sync status: Started");
                        } else if (syncStatus.equals("sync_scanned")) {
                            int scannedIndex = intent.getIntExtra(SyncExtras.EXTRA_SCANNED_INDEX, 0);
                            int scanTotal = intent.getIntExtra(SyncExtras.EXTRA_SCAN_TOTAL, 0);
                            ScanFragment scanFragment = (ScanFragment) receiver.fragment;
                            // The broadcast index is zero-based and shown one-based. Index 4 of
                            // total 10 sets the bar to 5 of 10 and logs "Scanned 5 out of 10".
                            // When the total is missing or zero, the bar is left unchanged, but
                            // the channel is still logged and listed.
                            int scannedCount = scannedIndex + 1;
                            if (scanTotal > 0) {
                                scanFragment.progressBar.setMax(scanTotal);
                                scanFragment.progressBar.setProgress(scannedCount);
                            } else {
                                scanFragment.getClass();
                            }
                            String channelName = intent.getStringExtra(SyncExtras.EXTRA_CHANNEL_NAME);
                            String channelData = intent.getStringExtra(SyncExtras.EXTRA_CHANNEL_DATA);
                            Log.d("ScanFragment", "Sync status: Channel Scanned");
                            StringBuilder builder = new StringBuilder();
                            Log.d("ScanFragment", builder.append("Scanned ").append(scannedCount).append(" out of ").append(scanTotal).toString());
                            ((RichSetupFragment) receiver.fragment).getClass();
                            Log.d("ScanFragment", "Scanned channel data: " + channelName + ", " + channelData);
                            ScannedChannelAdapter adapter = ((ScanFragment) receiver.fragment).channelAdapter;
                            // The name and data pair is appended to the adapter's backing list.
                            // notifyDataSetChanged then redraws the list so the new row shows.
                            Pair pair = new Pair<>(channelName, channelData);
                            adapter.items.add(pair);
                            adapter.notifyDataSetChanged();
                        } else if (syncStatus.equals("sync_finished")) {
                            Log.d("ScanFragment", "Sync status: Finished");
                            ((ScanFragment) receiver.fragment).onSyncFinished();
                        } else if (syncStatus.equals("sync_error")) {
                            // A missing error extra reads as 0. inputChecked is set before the
                            // message is chosen. Code 1 shows the canceled text and codes 3 and 4
                            // the no-data text. Code 2 and all other codes, for example 7, show
                            // the generic text with the number filled into the string.
                            int error = intent.getIntExtra(SyncExtras.EXTRA_ERROR, 0);
                            Log.d("ScanFragment", "Error occurred: " + error);
                            RichSetupFragment fragment = (RichSetupFragment) receiver.fragment;
                            fragment.inputChecked = true;

                            switch (error) {
                                case 1:
                                    fragment.statusView.setText(R.string.sync_error_canceled);
                                    return;
                                case 2:
                                default:
                                    String string = fragment.getString(R.string.sync_error_other, Integer.valueOf(error));
                                    fragment.statusView.setText(string);
                                    return;
                                case 3:
                                case 4:
                                    fragment.statusView.setText(R.string.sync_error_no_data);
                                    return;
                            }
                        }
                    }

                }

                return;
            }
            // Shows the event's new value as status text and makes the bottom status layout
            // visible. Any exception in between, such as a missing view or a new value that is not
            // a String, is caught and ignored. The status then simply stays as it was.
            case 10: {
                MainActivityTV activity = (MainActivityTV) target;

                try {
                    TextView statusView = (TextView) activity.findViewById(R.id.textViewStatus);
                    PropertyChangeEvent statusChangeEvent = (PropertyChangeEvent) payload;
                    String newStatus = (String) statusChangeEvent.getNewValue();
                    statusView.setText(newStatus);
                    View statusLayout = activity.findViewById(R.id.bottomLayoutStatusText);
                    statusLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                return;
            }
            // Refreshes the timeline only when the activity has a timeline view and the event is
            // not null. The event's new value must be a Service2.
            case 11: {
                DreamTimelineTVView timelineView = ((TimelineActivity) target).timelineView;
                if (timelineView != null) {
                    PropertyChangeEvent event = (PropertyChangeEvent) payload;
                    if (event != null) {
                        timelineView.refreshIfChannelVisible((Service2) event.getNewValue());
                    }
                }

                return;
            }
            case 12: {
                // scrollTo moves the view to the top-left corner at once. smoothScrollTo then asks
                // for the same point, so the view ends at 0,0 either way.
                ScrollView scrollView = (ScrollView) payload;
                scrollView.scrollTo(0, 0);
                scrollView.smoothScrollTo(0, 0);
                return;
            }
            // Updates the setup dialog from a Boolean event value, and only while the dialog has a
            // root view. True sets valid and shows both service rows. False shows the error text
            // and clears valid, leaving the service rows as they were. Both outcomes hide the wait
            // and progress rows.
            case 13: {
                VpsDialog viewHolder = (VpsDialog) target;
                if (viewHolder.rootView != null) {
                    TextView descView = (TextView) viewHolder.rootView.findViewById(R.id.textViewDesc);
                    TableRow waitRow = (TableRow) viewHolder.rootView.findViewById(R.id.tableRowWait);
                    TableRow progressRow = (TableRow) viewHolder.rootView.findViewById(R.id.tableRowProgessbar);
                    TableRow servicesRow = (TableRow) viewHolder.rootView.findViewById(R.id.tableRowServices);
                    TableRow servicesEditRow = (TableRow) viewHolder.rootView.findViewById(R.id.tableRowServicesEdit);
                    PropertyChangeEvent event = (PropertyChangeEvent) payload;
                    if ((Boolean) event.getNewValue()) {
                        descView.setText(R.string.vps_setup_desc);
                        viewHolder.valid = true;
                        servicesRow.setVisibility(View.VISIBLE);
                        servicesEditRow.setVisibility(View.VISIBLE);
                    } else {
                        descView.setText(R.string.vps_setup_error);
                        viewHolder.valid = false;
                    }

                    waitRow.setVisibility(View.GONE);
                    progressRow.setVisibility(View.GONE);
                }

                return;
            }
            // Fills the playback controls with a duration and position in milliseconds. During
            // timeshift, the duration is the time since the timeshift started. The position is the
            // player time scaled by 1000 plus the timeshift start. For example, start 10,000, now
            // 70,000 and player time 20 give duration 60,000 and position 30,000.
            case 18: {
                VideoPlaybackFragment playbackFragment = (VideoPlaybackFragment) target;
                if (TimeshiftManager.getInstance(playbackFragment.getVideoActivity()).active) {
                    long duration = StringUtils.currentTimeMillis()
                            - TimeshiftManager.getInstance(playbackFragment.getVideoActivity()).getStartTime();
                    long position = playbackFragment.getVideoActivity().player != null
                            ? playbackFragment.getVideoActivity().player.getCurrentTime() * 1000
                                    + TimeshiftManager.getInstance(playbackFragment.getVideoActivity()).startTime
                            : defaultPosition;
                    playbackFragment.controlsRow.setDuration((int) duration);
                    playbackFragment.controlsRow.setCurrentPosition(position);
                } else {
                    ProgramEvent event = (ProgramEvent) payload;
                    // When the event has a folder path, its duration is used unless it is zero or
                    // negative while the player reports a positive duration. For example,
                    // durationSeconds 0 with player duration 5,000 gives 5,000, and 90 seconds
                    // gives 90,000.
                    if (event.hasFolderPath()) {
                        if (event.durationSeconds <= 0 && playbackFragment.getVideoActivity().player.getDuration() > 0L) {
                            playbackFragment.getVideoActivity().player.getDuration();
                            playbackFragment.controlsRow.setDuration(playbackFragment.getVideoActivity().player.getDuration());
                        } else {
                            playbackFragment.controlsRow.setDuration(event.durationSeconds * 1000);
                        }

                        playbackFragment.controlsRow.setCurrentPosition(
                                playbackFragment.getVideoActivity().player.getCurrentTime() * 1000);
                        // A player duration of 0 overrides both values just set and resets the
                        // controls to zero.
                        if (playbackFragment.getVideoActivity().player.getDuration() == 0L) {
                            playbackFragment.controlsRow.setDuration(0L);
                            playbackFragment.controlsRow.setCurrentPosition(0L);
                        }
                    } else {
                        // Without a folder path, the position is the time since the event started.
                        // A start of 1,000,000 with now at 1,600,000 gives 600,000, cast to int.
                        playbackFragment.controlsRow.setDuration(event.durationSeconds * 1000);
                        playbackFragment.controlsRow.setCurrentPosition(
                                (int) (StringUtils.currentTimeMillis() - event.getStartMillis()));
                    }
                }

                return;
            }
            // Turns a channel Uri into a channel name and queues it for the session handler. A
            // found name replaces any pending 1000 message. An unknown channel sends an
            // unavailable notice with code 1. Any exception while resolving is logged and sent
            // with code 0 instead.
            case 19: {
                LiveChannelSession session = (LiveChannelSession) target;

                try {
                    String channelName = LiveChannelSession.channelNameFromUri(session.context, (Uri) payload);
                    if (channelName != null) {
                        AppUtils.log("LIVECHANNELS: Received play channel intent: " + (Uri) payload + " - " + channelName,
                                false, false, false);
                        session.messageHandler.removeMessages(1000);
                        session.messageHandler.obtainMessage(1000, channelName).sendToTarget();
                    } else {
                        session.notifyVideoUnavailable(1);
                        AppUtils.log("LIVECHANNELS: Received play channel intent: " + (Uri) payload + " - Unknown channel ID",
                                false, false, false);
                    }
                } catch (Exception e) {
                    Log.e("LiveChannelSession", "Failed to resolve channel from uri", e);
                    session.notifyVideoUnavailable(0);
                }

                return;
            }
            // Asks RichChannelJobService for an immediate sync. Payload supplies the Context and
            // target the String. The component is built from the same context, so the request
            // names that service class within the caller's package.
            case 20: {
                AppUtils
                .log("LIVECHANNELS: starting immediate sync as requested", false, false, false);
                Context context = (Context) payload;
                RichChannelJobService.requestImmediateSync(context, (String) target, new ComponentName(context, RichChannelJobService.class));
                return;
            }
            // Runs the action on the listener's activity first. Only after that does it refresh
            // data on the fallback activity, so refreshData sees whatever execute has done.
            default: {
                Action2 action = (Action2) payload;
                TaskResultListener resultListener = (TaskResultListener) target;
                action.execute(resultListener.activity);
                action.refreshData(resultListener.fallbackActivity);
                return;
            }
        }
    }

    // Takes the payload first and the target second
    public TaskRunnable(Object payload, Object target, int kind, int variant) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

}
