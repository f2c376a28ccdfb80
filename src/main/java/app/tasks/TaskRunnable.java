/*
 * Dispatches one of many small UI and background jobs from a single Runnable: the constructor
 * stores a target object and an integer type, and run() switches on the type, casts the target to
 * the class that case expects, and works on that object's fields and on static state of the
 * player, timeline and subtitle classes. Several cases repost this same instance so it runs again
 * every 10 ms during fling scrolling, while others hand work to executors, the TaskManager or
 * listener broadcasts through AppUtils. The type and the target's class must match, because in
 * most cases a mismatch throws ClassCastException out of run().
 */
package app.tasks;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.action.DataUpdateAction;
import app.action.TaskManager;

import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.CursorLoadTask;
import app.epg.rows.FolderRepository;

import app.AppUtils;
import app.StringUtils;
import app.SubtitleRegistry;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.connection.AppPreferences;
import app.connection.PlayerUpdateTask;
import app.connection.ProfileChangeListener;
import app.connection.ProfileCheckTask;
import app.connection.UiActivityTask;
import app.connection.UiThreadTimerTask;
import app.connection.UiUpdateTask;

import app.format.Database;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.dialog.RecordingPathSelectDialog;
import app.dialog.TagEditorDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.epg.FolderNode;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.TitleHolder;

import app.player.DialogHelper;
import app.player.SeekButtonFadeThread;
import app.player.SubtitleState;
import app.player.SubtitleUpdater;
import app.player.UiPostTimerTask;

import settings.SleepTimerClickListener2;
import settings.SleepTimerFragment;

import util.AppLog;

// Shared Runnable; the type selects which task runs on the target object.
public final class TaskRunnable implements Runnable
{
    /**
     * Selects the branch in run(); any value with no case of its own falls to the default branch,
     * which treats the target as a UiPostTimerTask.
     */
    public final int type;
    /**
     * The object the chosen branch works on; its runtime class must match what that branch casts
     * it to.
     */
    public final Object target;

    /**
     * Stores the pair unchanged with no check, so a wrong target only shows up when run()
     * executes.
     */
    public TaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 3:
                // Runs the wrapped Runnable and logs any Exception instead of letting it leave
                // run(); Errors are not caught here.
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e) {
                    AppLog.warn("Executor", "Background execution failure.", e);
                }
                break;
            case 4:
                DreamTimelineTVView timelineTVView = (DreamTimelineTVView) this.target;
                // computeScrollOffset() advances the scroller and returns true while a fling is
                // still animating; once it returns false nothing is reposted and the loop ends.
                if (timelineTVView.scroller.computeScrollOffset()) {
                    if (timelineTVView.lastScrollDirection == 0) {
                        // The shift is the negated scroller position, so a scroller at x = 240
                        // gives shiftX = -240; direction 0 is horizontal, 1 is vertical, and any
                        // other value changes neither shift but still redraws.
                        timelineTVView.shiftX = timelineTVView.scroller.getCurrX() * -1;
                    } else if (timelineTVView.lastScrollDirection == 1) {
                        // shiftY is static, so the vertical offset is shared by every instance of
                        // the view.
                        DreamTimelineTVView.shiftY = timelineTVView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(timelineTVView);
                    // Reposting this same instance every 10 ms drives the fling frame by frame
                    // until the scroller reports it has finished.
                    timelineTVView.postDelayed(this, 10L);
                    break;
                }
                break;
            case 5:
                // A failure while starting the data update is logged and not rethrown.
                try {
                    ((GuidedStepWizardActivity) this.target).startDataUpdate();
                } catch (Exception e2) {
                    AppUtils.logError("Error starting data update", e2);
                }
                break;
            case 6:
                UiThreadTimerTask refreshTask = (UiThreadTimerTask) this.target;
                // The clock update is broadcast only when notifyUser is set, while the EPG row
                // refresh below is sent on every run.
                if (refreshTask.notifyUser) {
                    AppUtils.getInstance(refreshTask.activity).notifyListeners(null, "UPDATE_CLOCK");
                }
                AppUtils.getInstance(refreshTask.activity).notifyListeners(null, "REFRESH_EPG_ROWS");
                break;
            case 7:
                UiActivityTask premiumTask = (UiActivityTask) this.target;
                Dialog dialog = premiumTask.listener;
                // The dialog is hidden rather than dismissed before the premium check, and a null
                // listener is skipped.
                if (dialog != null) {
                    dialog.hide();
                }
                // Only non-premium users get the unavailable message; for premium users this case
                // does nothing further.
                if (!StringUtils.isPremium()) {
                    DialogHelper.showWithResIds(premiumTask.owner.fragment.getActivity(), R.string.premium_not_available, R.string.premium_not_available_msg, R.string.ok, null);
                    break;
                }
                break;
            case 8:
                ProfileChangeListener profileChangeListener = (ProfileChangeListener) this.target;
                try {
                    Context profileContext = profileChangeListener.context;
                    // Auto switching is enabled only when no background update is running and the
                    // check_autoprofileswitch preference, defaulting to true, is set; when it is
                    // off the check still runs, just with autoSwitch false.
                    boolean autoSwitch = !BackgroundService.updateRunning && AppPreferences.init(profileContext).getBoolean2("check_autoprofileswitch", true);
                    // A new check starts only if no dialog is open, no profile check is already
                    // running and AppUtils reports no update, load, busy state or sync; otherwise
                    // nothing is started.
                    if (!AppUtils.dialogOpen && !ProfileChangeListener.profileCheckRunning) {
                        if (!AppUtils.getInstance(profileContext).updateInProgress && !AppUtils.getInstance(profileContext).loadInProgress) {
                            if (!AppUtils.getInstance(profileContext).isBusy()) {
                                if (!AppUtils.getInstance(profileContext).syncInProgress) {
                                    AppUtils.log("checkAndAutoSwitchProfile AutoSwitch: " + autoSwitch, false, false, false);
                                    // The static flag is set before the task is launched so
                                    // another post of this case cannot start a parallel check;
                                    // nothing in this method clears it again.
                                    ProfileChangeListener.profileCheckRunning = true;
                                    profileChangeListener.profileCheckTask = new ProfileCheckTask(profileChangeListener, profileChangeListener.context, profileChangeListener, false, autoSwitch, null);
                                    // The check gets its own executor with one thread and a fair
                                    // one-slot queue; allowing core timeout lets that thread end
                                    // after one idle minute instead of staying alive.
                                    ThreadPoolExecutor profileExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
                                    profileExecutor.allowCoreThreadTimeOut(true);
                                    profileChangeListener.profileCheckTask.executeOnExecutor(profileExecutor, null);
                                    break;
                                }
                            }
                        }
                    }
                    // Reached only when one of the guards blocked the check; only the open-dialog
                    // reason is logged, the others exit silently.
                    if (AppUtils.dialogOpen) {
                        AppUtils.log("Skipping check because dialogOpen", false, false, false);
                        break;
                    }
                } catch (Exception e3) {
                    // Exceptions and OutOfMemoryError are both logged and swallowed, so a failed
                    // check never leaves run().
                    StringUtils.logException(e3, new StringBuilder("ERROR: Exception in checkAndAutoSwitchProfile "), false, false, false);
                    break;
                } catch (OutOfMemoryError e4) {
                    AppUtils.log("ERROR: OutOfMemory checkAndAutoSwitchProfile", false, false, false);
                    break;
                }
                break;
            case 9:
                PlayerUpdateTask playerUpdateTask = (PlayerUpdateTask) this.target;
                AppUtils appUtils = AppUtils.getInstance(playerUpdateTask.activity);
                TVVideoActivity tvActivity = playerUpdateTask.activity;
                // Shows the timeshift_active text through AppUtils.showMessage with
                // Toast.LENGTH_LONG and the darker brand blue.
                appUtils.showMessage(tvActivity, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, tvActivity.getString(R.string.timeshift_active));
                break;
            case 10:
                UiUpdateTask uiUpdateTask = (UiUpdateTask) this.target;
                TVVideoActivity activity = (TVVideoActivity) uiUpdateTask.target;
                ProgramEvent currentEvent = TVVideoActivity.currentChannel;
                // The event freshness check runs only for a current channel whose event has not
                // ended; the sleep timer check further down runs in every case.
                if (TVVideoActivity.currentChannel != null && !TVVideoActivity.currentChannel.isEnded()) {
                    // An event date already in the past marks the channel stale straight away and
                    // skips the database scan; an eventDate one minute before now is enough.
                    boolean needsUpdate = TVVideoActivity.currentChannel != null && TVVideoActivity.currentChannel.eventDate != null && TVVideoActivity.currentChannel.eventDate.before(new Date());
                    if (!needsUpdate) {
                        Cursor cursor = null;
                        try {
                            // eventCheckRunning keeps overlapping ticks from scanning at once, and
                            // an empty or null service reference skips the scan, leaving
                            // needsUpdate false.
                            if (!activity.eventCheckRunning && TVVideoActivity.currentServiceRef != null && TVVideoActivity.currentServiceRef.length() > 0) {
                                activity.eventCheckRunning = true;
                                cursor = AppUtils.getInstance(activity).database.getEventsCursor(TVVideoActivity.currentServiceRef, false);
                                try {
                                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("end");
                                    Date now = new Date();
                                    cursor.moveToFirst();
                                    // Walks the service's event rows and stops at the first whose
                                    // end timestamp lies before now; null or unparsable end values
                                    // are skipped.
                                    while (!cursor.isAfterLast()) {
                                        String string = cursor.getString(columnIndexOrThrow);
                                        if (string != null) {
                                            try {
                                                if (Database.getTimeStampFormat().parse(string).before(now)) {
                                                    AppUtils.log("Event out of date found: " + string, false, false, false);
                                                    needsUpdate = true;
                                                    break;
                                                }
                                            } catch (ParseException unused2) {
                                            }
                                        }
                                        cursor.moveToNext();
                                    }
                                } finally {
                                    // The flag is reset and the cursor closed in finally, so a
                                    // scan that throws still lets the next tick scan again.
                                    activity.eventCheckRunning = false;
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        } catch (Exception e5) {
                            AppUtils.logError("Error in existsEventOutOfDate", e5);
                            // Any failure during the scan counts as up to date, so an error never
                            // triggers a data update by itself.
                            needsUpdate = false;
                        }
                        if (needsUpdate) {
                            AppUtils.log("Update needed event needs update", false, false, false);
                        }
                    } else {
                        AppUtils.log("Update needed because event is too old.", false, false, false);
                    }
                    // A channel whose parent is missing or has a null or empty title is treated as
                    // stale even when all its events are current.
                    if (!needsUpdate && (TVVideoActivity.currentChannel == null || TVVideoActivity.currentChannel.parent == null || TVVideoActivity.currentChannel.parent.getTitle() == null || TVVideoActivity.currentChannel.parent.getTitle().length() == 0)) {
                        needsUpdate = true;
                    }
                    if (needsUpdate && TVVideoActivity.currentChannel != null) {
                        // Before a remote update is requested, the locally stored now-playing
                        // event is looked up, with the no_details text as placeholder title and
                        // the app's event filter.
                        ProgramEvent event = AppUtils.getInstance(activity).database.getNowPlayingEvent(TVVideoActivity.currentChannel.getServiceRef(), TVVideoActivity.currentChannel.getServiceName(), activity.getString(R.string.no_details), AppUtils.getInstance(activity).eventFilter);
                        // The local event replaces the current one only if it has a real title and
                        // does not match the current event; the program info is then shown and no
                        // remote update is queued.
                        if (event != null && !activity.getString(R.string.no_details).equals(event.getTitle()) && !event.matchesEvent(TVVideoActivity.currentChannel)) {
                            TVVideoActivity.currentChannel = event;
                            activity.showProgramInfo(event);
                            if (TVVideoActivity.currentChannel != null && !activity.getString(R.string.no_details).equals(TVVideoActivity.currentChannel.getTitle())) {
                                activity.showInfoBar(false, true, false);
                            }
                            needsUpdate = false;
                        }
                    }
                    if (needsUpdate) {
                        AppUtils.log("Need update for service 2: " + TVVideoActivity.currentChannel.getServiceName() + "/" + TVVideoActivity.currentChannel.getServiceRef(), false, false, false);
                        Service2 service = AppUtils.getDefault().findService(null, TVVideoActivity.currentChannel.getServiceRef());
                        TaskManager taskManager = TaskManager.getInstance(activity);
                        // The update is queued on TaskManager as a DataUpdateAction for the one
                        // service found by reference, rather than run here.
                        taskManager.addTask(new DataUpdateAction("Data update", 3, service, false, false, false, true, false));
                    }
                }
                TVVideoActivity sleepActivity = (TVVideoActivity) uiUpdateTask.target;
                // Sleep timer handling applies only while the activity's sleepTimerActive flag is
                // set.
                if (sleepActivity.sleepTimerActive) {
                    String sleepTimer = AppPreferences.init(sleepActivity).getStringWithDefault("sleeptimer", "");
                    String sleepTimerManual = AppPreferences.init(sleepActivity).getStringWithDefault("sleeptimer_manual", "");
                    // The manual sleep time is a timestamp string in the database format; once it
                    // lies in the past, the type 11 shutdown task is posted to the UI thread, and
                    // a value that cannot be parsed is ignored.
                    if (sleepTimerManual.length() > 0) {
                        try {
                            if (Database.getTimeStampFormat().parse(sleepTimerManual).before(new Date())) {
                                sleepActivity.runOnUiThread(new PlayerUpdateTask(sleepActivity, 11));
                            }
                        } catch (ParseException e6) {
                        }
                    }
                    // The inactivity timer is a count of minutes: with sleeptimer "30" and the
                    // last interaction 31 minutes ago, 31 >= 30 and shutdown is posted; an empty
                    // value or "0" turns this check off.
                    if (sleepTimer.length() > 0 && !"0".equals(sleepTimer) && sleepActivity.lastInteraction != null && ((StringUtils.currentTimeMillis() - sleepActivity.lastInteraction.getTime()) / 1000L / 60L) >= Integer.valueOf(sleepTimer).intValue()) {
                        sleepActivity.runOnUiThread(new PlayerUpdateTask(sleepActivity, 11));
                    }
                }
                break;
            case 11:
                try {
                    // The manual sleep time is cleared first so a past timestamp cannot trigger
                    // shutdown again, then both activities are finished and the process exits with
                    // status 2; any exception is swallowed.
                    AppPreferences.init(((PlayerUpdateTask) ((UiUpdateTask) this.target).target).activity).setString("sleeptimer_manual", "");
                    TVVideoActivity.mainActivity.finish();
                    ((PlayerUpdateTask) ((UiUpdateTask) this.target).target).activity.finish();
                    System.exit(2);
                } catch (Exception e7) {
                }
                break;
            case 12:
                TVVideoActivity videoActivity = ((PlayerUpdateTask) this.target).activity;
                // Settings are reloaded only while userInteracted is false.
                if (!videoActivity.userInteracted) {
                    videoActivity.refreshSettings();
                }
                break;
            case 13:
                // A touch since the last tick suppresses one autorefresh and resets the flag, so
                // the grid jumps back to now only on a tick with no touch before it.
                if (!DreamTimelineTVView.touchUsed) {
                    AppUtils.log("Timeline Autorefresh triggered", false, false, false);
                    DreamTimelineTVView timelineView = ((TimelineActivity) ((UiUpdateTask) this.target).target).timelineView;
                    if (timelineView != null) {
                        timelineView.nowDate = Calendar.getInstance();
                        // The pixel width right of the channel column is halved and divided by 10
                        // to give minutes: a 1920 px screen with a 320 px column gives 1600 / 2 /
                        // 10 = 80, so the shown start moves 80 minutes before now (field 12 is
                        // Calendar.MINUTE).
                        int minutes = (AppUtils.getInstance(timelineView.contextRef.get()).getScreenWidth() - DreamTimelineTVView.channelColumnWidth) / 2 / 10;
                        timelineView.nowDate.add(12, -minutes);
                        timelineView.setCurrentDate(timelineView.nowDate);
                    }
                } else {
                    DreamTimelineTVView.touchUsed = false;
                }
                break;
            case 14:
                BouquetRowAdapter bouquetRowAdapter = (BouquetRowAdapter) this.target;
                // A load task is created only when none is stored, so repeated posts while one
                // exists start no second load.
                if (bouquetRowAdapter.loadTask == null) {
                    bouquetRowAdapter.loadTask = new CursorLoadTask(bouquetRowAdapter, (Context) bouquetRowAdapter.contextRef.get(), bouquetRowAdapter.bouquet, bouquetRowAdapter.withNext, bouquetRowAdapter.withIcons, bouquetRowAdapter.deferUpdates);
                    // The load runs through executeOnExecutor on the executor AppUtils returns for
                    // 1, not inline here.
                    bouquetRowAdapter.loadTask.executeOnExecutor(AppUtils.getInstance((Context) bouquetRowAdapter.contextRef.get()).getExecutor(1), new Void[0]);
                    break;
                }
                break;
            case 15:
                // The current time in milliseconds serves as this session's id; it is registered
                // in pendingIds, and the loop ends once the same id appears in processedIds.
                long sessionId = StringUtils.currentTimeMillis();
                SubtitleRegistry.pendingIds.add(Long.valueOf(sessionId));
                Context context = (Context) this.target;
                CopyOnWriteArrayList cancelled = SubtitleRegistry.processedIds;
                // Distinct teletext page numbers seen in this session, in the order they first
                // appeared.
                CopyOnWriteArrayList pages = new CopyOnWriteArrayList();
                BufferedReader reader = null;
                Process process = null;
                try {
                    AppUtils.log("Start LogCat [Teletext Subtitles]", false, false, false);
                    try {
                        // The existing log buffer is cleared first so older subtitle lines are not
                        // read again; a failed clear is ignored and reading still starts.
                        Process clearProcess = new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
                        try {
                            clearProcess.waitFor();
                        } finally {
                            clearProcess.destroy();
                        }
                    } catch (Exception unused) {
                    }
                    // Starts a logcat process with a TLX filter argument list; its output is read
                    // line by line below.
                    process = Runtime.getRuntime().exec("logcat d TLX:V *:S");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = reader.readLine();
                    // Reads until this session is cancelled
                    while (!cancelled.contains(sessionId)) {
                        // Only lines containing the "telx: [" marker are parsed, and everything
                        // from the marker on is kept.
                        if (line != null && line.contains("telx: [")) {
                            String text = line.substring(line.indexOf("telx: ["));
                            int page;
                            // A trailing '#' is dropped so the split below gives no empty last
                            // part.
                            if (text.endsWith("#")) {
                                text = text.substring(0, text.length() - 1);
                            }
                            // '#' separates text rows: the first non-blank part is kept as is and
                            // all later non-blank parts are joined with spaces. For "telx:
                            // [153|x]Hello#World", first is "telx: [153|x]Hello" and rest is
                            // "World", giving a two-line text.
                            if (text.contains("#")) {
                                String[] parts = text.split("#");
                                int length = parts.length;
                                String first = "";
                                String rest = first;
                                for (int index = 0; index < length; index++) {
                                    String part = parts[index];
                                    if (part.trim().length() > 0) {
                                        if (first.length() == 0) {
                                            first = part;
                                        } else if (rest.length() == 0) {
                                            rest = part;
                                        } else {
                                            rest = rest + " " + part;
                                        }
                                    }
                                }
                                // A first part of one character or less is dropped, but a rest
                                // longer than one character still rebuilds the text with first as
                                // its first line.
                                text = first.length() > 1 ? first : "";
                                if (rest.length() > 1) {
                                    text = first + "\n" + rest;
                                }
                            }
                            // The page is the number between the first '[' and ']', cut at any
                            // '|', so "[153|x]" gives 153; only the text after ']' is kept. Text
                            // lacking ']' or '[' gets page -1.
                            if (text.contains("]")) {
                                if (text.contains("[")) {
                                    String pageText = text.substring(text.indexOf("[") + 1, text.indexOf("]"));
                                    page = pageText.contains("|") ? Integer.parseInt(pageText.substring(0, pageText.indexOf("|"))) : Integer.parseInt(pageText);
                                } else {
                                    page = -1;
                                }
                                text = text.substring(text.indexOf("]") + 1);
                            } else {
                                page = -1;
                            }
                            // Each page number is recorded once in pages.
                            if (page != -1 && !pages.contains(Integer.valueOf(page))) {
                                pages.add(Integer.valueOf(page));
                            }
                            // Text with no page, or while only one page has been seen, is always
                            // broadcast. With several pages, text is sent only if 153 is among
                            // them and the line is not from page 153: after pages 100 then 153, a
                            // 153 line is dropped and later 100 lines are sent; two pages without
                            // 153 send nothing.
                            if (page != -1 && pages.size() != 1) {
                                if (pages.contains(153) && page != 153 && !cancelled.contains(sessionId)) {
                                    AppUtils.getInstance(context).notifyListeners(text, "SUBTITLE_AVAILABLE");
                                }
                            } else {
                                AppUtils.getInstance(context).notifyListeners(text, "SUBTITLE_AVAILABLE");
                            }
                        }
                        // ready() keeps readLine from blocking, so the cancellation check runs
                        // even when logcat produces no output; a null line is simply skipped on
                        // the next pass.
                        line = reader.ready() ? reader.readLine() : null;
                    }
                } catch (Exception e8) {
                    AppUtils.logError("Subtitle: Exception in extractTeletextSubtitlesFromLogCat", e8);
                } finally {
                    // Closing the reader and destroying the process in finally ends the logcat
                    // child even when parsing threw.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (process != null) {
                            process.destroy();
                        }
                    } catch (Exception e9) {
                        AppUtils.logError("Subtitle: Exception in extractTeletextSubtitlesFromLogCat close", e9);
                    }
                }
                // The session id is removed from processedIds once the loop has ended, so the list
                // does not keep finished ids.
                SubtitleRegistry.processedIds.remove(Long.valueOf(sessionId));
                break;
            // The target is a map entry whose value is the CheckBox that receives focus.
            case 16:
                ((CheckBox) ((Map.Entry) this.target).getValue()).requestFocus();
                break;
            case 17:
                RecordingPathSelectDialog recordingPathSelectDialog = (RecordingPathSelectDialog) this.target;
                try {
                    View view = recordingPathSelectDialog.contentView;
                    // Without a content view no tree is built.
                    if (view != null) {
                        View treeContainer = view.findViewById(R.id.treecontainer);
                        TreeNode root = TreeNode.root();
                        String recordingLocation = AppUtils.getInstance(recordingPathSelectDialog.getHostActivity()).getRecordingLocation(true);
                        String defaultLocation = recordingPathSelectDialog.getHostActivity().getString(R.string.location_default);
                        FolderRepository folderRepository = recordingPathSelectDialog.treeView;
                        // selectedId is the depth of the folder matching selectedPath, or 0 when
                        // none matches, and is passed to addNode along with each top-level folder.
                        FolderNode selectedFolder = FolderRepository.findFolder(recordingPathSelectDialog.selectedPath, folderRepository.folders);
                        int selectedId = selectedFolder != null ? selectedFolder.depth : 0;
                        for (FolderNode folder : (List<FolderNode>) recordingPathSelectDialog.treeView.folders) {
                            recordingPathSelectDialog.addNode(folder, root, treeContainer, recordingLocation, defaultLocation, true, selectedId);
                        }
                        // The tree view is built over the filled root without animation, using the
                        // dialog's item holder and click listener, with auto-toggle on.
                        AndroidTreeView androidTreeView = new AndroidTreeView(recordingPathSelectDialog.getHostActivity(), root);
                        androidTreeView.setDefaultAnimation(false);
                        androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                        androidTreeView.setDefaultViewHolder(IconTreeItemHolderDialog.class);
                        androidTreeView.setDefaultNodeClickListener(recordingPathSelectDialog.clickListener);
                        androidTreeView.setUseAutoToggle(true);
                        ((RelativeLayout) recordingPathSelectDialog.contentView.findViewById(R.id.treecontainer)).addView(androidTreeView.getView());
                        // When a selected node is set after the nodes were added, the tree is
                        // expanded down to it.
                        TreeNode treeNode = recordingPathSelectDialog.selectedNode;
                        if (treeNode != null) {
                            FolderRepository.expandToNode(androidTreeView, treeNode);
                        }
                    }
                } catch (Exception e10) {
                    // Any failure while building the tree is logged, not rethrown.
                    AppUtils.logError("Error building recording path tree", e10);
                }
                break;
            case 18:
                TagEditorDialog tagEditorDialog = (TagEditorDialog) this.target;
                // One editor row per tag from AppUtils is created and kept in tagRows, in the
                // order getTags returns them.
                for (TitleHolder tag : (ArrayList<TitleHolder>) AppUtils.getInstance(tagEditorDialog.getHostActivity()).getTags()) {
                    tagEditorDialog.tagRows.add(TagEditorDialog.addTagRow(tagEditorDialog, tag.title));
                }
                break;
            case 19:
                DreamMagazineView dreamMagazineView = (DreamMagazineView) this.target;
                // The same 10 ms fling loop as the TV timeline, with the axis chosen by
                // lastTouchAxis.
                if (dreamMagazineView.scroller.computeScrollOffset()) {
                    if (dreamMagazineView.lastTouchAxis == 0) {
                        DreamMagazineView.shiftX = dreamMagazineView.scroller.getCurrX() * -1;
                        // The horizontal shift is clamped so it never becomes positive; the
                        // vertical shift is not clamped.
                        if (DreamMagazineView.shiftX > 0.0f) {
                            DreamMagazineView.shiftX = 0.0f;
                        }
                    } else if (dreamMagazineView.lastTouchAxis == 1) {
                        DreamMagazineView.shiftY = dreamMagazineView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(dreamMagazineView);
                    dreamMagazineView.postDelayed(this, 10L);
                    break;
                }
                break;
            case 20:
                DreamTimelineView dreamTimelineView = (DreamTimelineView) this.target;
                // The same fling loop for DreamTimelineView; shiftX belongs to the instance while
                // shiftY is static.
                if (dreamTimelineView.scroller.computeScrollOffset()) {
                    if (dreamTimelineView.lastScrollDirection == 0) {
                        dreamTimelineView.shiftX = dreamTimelineView.scroller.getCurrX() * -1;
                    } else if (dreamTimelineView.lastScrollDirection == 1) {
                        DreamTimelineView.shiftY = dreamTimelineView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(dreamTimelineView);
                    dreamTimelineView.postDelayed(this, 10L);
                    break;
                }
                break;
            // Starts the details fragment's entrance transition.
            case 23:
                ((VideoDetailsFragment) this.target).startEntranceTransition();
                break;
            case 24:
                SleepTimerClickListener2 sleepTimerClickListener2 = (SleepTimerClickListener2) this.target;
                SleepTimerFragment sleepTimerFragment = sleepTimerClickListener2.parent;
                int defaultValue = SleepTimerFragment.defaultValue;
                // Refreshes the sleep timer state of the fragment reached through the listener's
                // parent.
                sleepTimerFragment.updateSleepTimerState();
                break;
            case 26:
                long currentTime = StringUtils.currentTimeMillis();
                SubtitleState subtitleState = (SubtitleState) this.target;
                // viewId acts as a timeout in milliseconds: with lastSubtitleTime 10000, now 14000
                // and viewId 3000, 4000 >= 3000 hides the subtitle layout, while a newer subtitle
                // keeps it visible.
                if (currentTime - ((SubtitleUpdater) subtitleState.target).activity.lastSubtitleTime >= subtitleState.viewId) {
                    ((SubtitleUpdater) subtitleState.target).activity.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
                }
                break;
            case 27:
                SeekButtonFadeThread seekButtonFadeThread = (SeekButtonFadeThread) this.target;
                // Both seek buttons get the stored background back.
                seekButtonFadeThread.player.findViewById(seekButtonFadeThread.forwardButtonId).setBackground(seekButtonFadeThread.background);
                seekButtonFadeThread.player.findViewById(seekButtonFadeThread.rewindButtonId).setBackground(seekButtonFadeThread.background);
                break;
            default:
                // Handles every type without its own case, such as 21, 22 and 25, as a
                // UiPostTimerTask: both views are hidden and the timer is cancelled so it
                // schedules nothing more.
                UiPostTimerTask uiPostTimerTask = (UiPostTimerTask) this.target;
                uiPostTimerTask.imageView.setVisibility(View.GONE);
                uiPostTimerTask.view.setVisibility(View.GONE);
                uiPostTimerTask.timer.cancel();
                break;
        }
    }
}
