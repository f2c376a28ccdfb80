/*
 * Runs full-screen playback of live channels, recordings, IPTV streams and M3U playlists from a
 * receiver, along with timeshift, HbbTV pages, an EPG timeline overlay and two kinds of
 * picture-in-picture. The static currentChannel event and the currentServiceRef bouquet reference
 * are read by almost every method. buildStreamUrl turns them into a URL, and startPlayback and
 * reconnectStream from the base class play it. onMediaPlayerEvent reacts to the player by choosing
 * the display mode, the audio and subtitle tracks and the resume position, and by retrying on
 * errors. onKeyDown and onKeyUp turn remote keys into short or long presses that
 * dispatchMenuAction carries out, while propertyChange reacts to app-wide events. Per-channel
 * choices are stored as Bookmark objects, and timeshift state lives in the TimeshiftManager
 * singleton.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import app.AppUtils;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.connection.DelayedTask;
import app.connection.FragmentNavigator;
import app.connection.HbbtvController;
import app.connection.Refreshable;
import app.connection.TimeshiftManager;
import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.ServiceCache;
import app.exo.ExoMediaPlayer;
import app.time.DateFormatter;
import app.player.MediaPlayerBase;
import app.player.PlayerOverlayActivity;
import app.player.PlayerViews;
import app.action.AddTimerTask;
import app.action.DeleteTimerTask;
import app.action.MovieDeleteAction;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import timeline.EventSearch;
import app.timer.edit.TimerData;
import vlc.playback.DeviceInfo2;
import vlc.playback.VlcPlayer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import app.action.DownloadTimeshiftTask;
import app.connection.BackgroundTask;
import app.connection.DialogActionListener2;
import app.connection.FocusChangeHandler;
import app.connection.TvVideoActionListener;
import app.connection.VideoKeyHandler;
import app.format.Database;
import app.epg.Bookmark;
import app.epg.EventInfo;
import app.player.DialogHelper;
import app.player.DisplayModeInfo;
import app.player.ProgramInfo;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.media3.common.Player;
import app.epg.Bouquet;
import app.epg.StorageInfo;
import app.livesession.PreparePlaybackTask;
import app.player.OverlayTask;
import app.player.PlayerEvent;
import app.tasks.TaskRunnable;
import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.SubtitleRegistry;
import android.app.PendingIntent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import app.player.LoadingIndicatorRunnable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import android.app.RemoteAction;
import app.connection.TimelineClickListener;
import app.connection.UiUpdateTask;
import app.dialog.PasswordDialog;
import display.DisplayHelper;
import app.livesession.PermissionUtils;
import app.player.PlayerActivity;
import app.player.UiPostTimerTask;
import java.text.ParseException;
import java.util.Objects;
import java.util.TimerTask;
import app.StringUtils;
import app.TvheadendProvider;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import app.tvstore.TvRecommendations;
import android.util.Log;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import app.connection.PlaybackEventTask;
import app.connection.PlayerUpdateTask;
import app.epg.ParamSet;
import app.player.SubtitleUpdater;
import android.app.PictureInPictureParams;
import android.graphics.Point;
import android.util.Rational;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;
import app.connection.DownloadUtil;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable
{
    public static final String LOG_TAG = "TVVideoActivity";
    /**
     * Bouquet reference that the current channel is browsed in, not the channel itself;
     * getBouquet, getServicesForBouquet and getEpgChannels are keyed by it, and it is filled from
     * a service's rawRef in onCreate and findNextRecording.
     */
    public static String currentServiceRef;
    public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");
    public boolean overlayShown;
    /**
     * Last audio delay computed by getAudioDelay or chosen in the delay panel; -1 until either
     * runs. It holds the value handed to the player, which is the stored millisecond figure times
     * 1000.
     */
    public long audioDelayMs = -1;
    public Timer clockTimer = null;
    /* Used for sleep timer */
    public Timer sleepTimer = null;
    public boolean activityDestroyed;
    /**
     * Non-null while an HbbTV page runs; dispatchKeyEvent offers every key to it first, and
     * onKeyDown and onKeyUp then defer to the default handling. refresh sets it back to null.
     */
    public HbbtvController activeOverlay;
    /**
     * Key code of the key currently held down; onKeyUp resets it to null.
     */
    public Integer lastKeyDown = null;
    /**
     * Time of the last key release, updated only while the sleep timer is active.
     */
    public Date lastInteraction = new Date();
    public boolean sleepTimerActive = false;
    /**
     * Filled in onCreate from the "transcoding_enabled" preference and passed as the transcoding
     * argument of getStreamUrl and buildStreamUrl, so it selects transcoded streams rather than
     * timeshift.
     */
    public boolean isTimeshift;
    /**
     * Set when pausing a live channel starts timeshift (isTvDevice); on PLAYING of timeshift file
     * 0 it makes the player pause, so the picture stays paused until the user resumes.
     */
    public boolean hbbtvActive = false;
    /**
     * Set by TIMESHIFT_FORCE_NEXT_FILE when the player was not playing; the next PLAYING event
     * pauses again and clears it, so reloading a file keeps the pause.
     */
    public boolean pauseRequested = false;
    /**
     * Marker lists of the current recording, delivered by MOVIE_INFO_AVAILABLE; entries map a
     * marker type to positions, and type 3 is read as the resume point in units of 1/90000 s.
     */
    public ServiceCache cuts;
    /**
     * Set to true when TIMESHIFT_STOPPED arrives.
     */
    public boolean livePlayback;
    public WebView hbbtvWebView;
    /**
     * Error count per resolved stream URL, used to stop retrying after ten failures; PLAYING
     * clears it.
     */
    public final HashMap errorCounts = new HashMap();
    public boolean timelineVisible;
    /**
     * The EPG timeline overlay while it is shown, otherwise null; many key and property branches
     * only act when it is set.
     */
    public DreamTimelineTVView timelineView;
    /**
     * True while the timeline menu is open; onKeyDown then only lets down or back close it.
     */
    public boolean pendingZap;
    /**
     * View ids of the timeline menu buttons; updateMenuButtons recolours them and
     * TIMELINE_ACTIVATE_MENU makes them focusable.
     */
    public final ArrayList<Integer> menuButtonIds = new ArrayList<Integer>();
    /**
     * URL being retried after a playback error, null otherwise; while set, the "playback stopped"
     * dialog is not shown.
     */
    public String retryUrl;
    public int retryCount;
    /**
     * Event that menu action 3 plays when there is no PiP player and it belongs to a different
     * service than the current channel.
     */
    public ProgramEvent lastMovie;
    public boolean longBuffering;
    /**
     * Set by prepareMovieSeek when a stored position is restored; resetPlaybackState clears it.
     */
    public boolean movieResumed;
    public boolean userInteracted;
    /**
     * Subtitle track id to restore after a restart, -1 for none; startTimeshift saves the selected
     * track here, PLAYING re-selects it, and during timeshift getDefaultAudioIndex returns it.
     */
    public int channelIndex = -1;
    /**
     * True when the "change_channels" preference is "up": up/down then switch channels and
     * left/right open menus, otherwise the roles are swapped (see isPrevKey, isNextKey,
     * isNavigationKey, isSwitchKey).
     */
    public boolean changeChannelsUp;
    /**
     * Guards the one-time use of the "default_vol" preference in getCurrentStream; onCreate and
     * startTimeshift clear it so the default volume is applied again.
     */
    public boolean remoteControlShown;
    public boolean pipDisabled = false;
    /**
     * Treated like an active timeshift by the key and zap checks: zapping asks to stop timeshift
     * first, and onDestroy skips stopping it.
     */
    public boolean inputBlocked;
    public boolean errorDialogShown;
    /**
     * Time in ms of the first key-down of the current press, 0 when no press is pending; the 0.8 s
     * long-press threshold is measured from it.
     */
    public long keyDownTime = 0;
    public ProgramEvent pendingEvent;
    /**
     * Pending press kind: 0 none, 1 navigation key (onDirectionKeyDown), 2 switch key
     * (performButtonAction); onKeyUp resolves and resets it.
     */
    public int delayIndex = 0;
    public boolean keyHeld2 = false;
    /**
     * Alternates with each touch that reaches onTouchEvent; the back key clears it when it hides
     * the progress bar.
     */
    public boolean bouquetSwitchPending;
    /**
     * While true, onKeyDown swallows every key by returning false; BOUQUET_SELECTED clears it.
     */
    public boolean bouquetChanging;
    public DelayedTask primaryPlayerHelper;
    /**
     * Delayed task started on each PLAYING event when "black_zap" is on; an older one is cancelled
     * first, so only the latest runs.
     */
    public DelayedTask blackZapTask;

    static
    {
        new Locale("de");
    }

    /**
     * Queues a delete for the timer that records the event, if one exists; without a match nothing
     * happens. The random UUID gives every queued task a distinct name.
     */
    public static void deleteTimer(Activity activity, ProgramEvent programEvent)
    {
        TimerData timerData = AppUtils.getInstance(activity).findTimer(programEvent, false);

        if (timerData != null)
        {
            TaskManager.getInstance(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), timerData.toTimer()));
        }
    }

    public static boolean isTesting_channelswitch;
    /**
     * When true, the next activateMoviePosition only clears it and skips restoring a position
     * once.
     */
    public static boolean channelSwitchPending = false;
    /**
     * Weak reference to the VideoPlaybackFragment showing the playback controls, null when none;
     * refreshSettings removes that fragment and showPlaybackControls adds one only when this is
     * empty.
     */
    public static WeakReference activityRef = null;
    /**
     * Event playing in the in-app PiP player; ERROR_PIP retries it once.
     */
    public static ProgramEvent nextEvent;
    public static String pipSource;
    public static MainActivityTV mainActivity = null;
    /**
     * Set when an external player was launched; onResume then shows the playback controls and
     * clears it.
     */
    public static boolean externalPlayerLaunched = false;
    /**
     * True while a settings activity opened from here is on top; keys then go to the default
     * handling and onPause keeps the UI.
     */
    public static boolean settingsOpened = false;
    /**
     * The event being played, shared statically so other screens and the next instance of this
     * activity can read it; for recordings it carries a folder path.
     */
    public static ProgramEvent currentChannel;
    /**
     * True while the EPG timeline overlay is shown; onKeyDown then routes keys to the timeline
     * branch.
     */
    public static boolean channelChanging = false;
    public static boolean pendingRestart = false;
    public static boolean pendingRecreate = false;

    /**
     * The URL comes from getStreamUrl and thus from currentChannel, while programEvent only
     * supplies the title, so currentChannel must be set first (playWithDecoder does this).
     * Failures to start the player or show the dialog are ignored.
     */
    public static void startExternalPlayer(Context context, ProgramEvent programEvent, String playerPackage)
    {
        if (AppUtils.getInstance(context).isPackageInstalled(playerPackage))
        {
            externalPlayerLaunched = true;

            // With "check_always_zap" the receiver is first told to tune the channel, so the
            // stream the external player opens carries it.
            if (AppPreferences.init(context).getBoolean("check_always_zap", false))
            {
                zapTo(context, currentChannel);
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage(playerPackage);
            intent.putExtra("title", programEvent.getTitle());
            intent.setDataAndType(Uri.parse(getStreamUrl(context, AppPreferences.init(context).getBoolean("transcoding_enabled", false), false)), "video/*");

            try
            {
                context.startActivity(intent);
                AppUtils.getInstance(context).showMessage(context, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, context.getString(R.string.external_decoder));
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // The package is not installed: a dialog names it, then this activity is started so
            // playback falls back to the internal player.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
            builder.setTitle(R.string.app_notinstalled_title);
            builder.setMessage(MessageFormat.format(context.getString(R.string.app_not_installed_msg), playerPackage));
            builder.setPositiveButton(R.string.close, null);
            Dialog dialog = builder.create();

            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
            }

            context.startActivity(new Intent(context, TVVideoActivity.class));
        }
    }

    /**
     * Stores the event and bouquet reference statically before anything starts, because the new
     * activity reads them in onCreate and startStream. A null package, "EXO" or "SOFTWARE" means
     * the internal player.
     */
    public static void playWithDecoder(Context context, ProgramEvent programEvent, String serviceRef, String playerPackage)
    {
        TVVideoActivity.currentChannel = programEvent;
        TVVideoActivity.currentServiceRef = serviceRef;

        if (playerPackage != null && !"EXO".equals(playerPackage) && !"SOFTWARE".equals(playerPackage))
        {
            startExternalPlayer(context, programEvent, playerPackage);
        }
        else
        {
            Intent intent = new Intent(context, TVVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void setCurrentChannel(ProgramEvent programEvent)
    {
        currentChannel = programEvent;
    }

    /**
     * Posted to the UI thread so player callbacks on other threads can call it.
     */
    public final void showProgressBar(boolean visible)
    {
        runOnUiThread(new LoadingIndicatorRunnable(this, visible));
    }

    /**
     * Writes the "timer_before" and "timer_after" paddings (defaults 2 and 7) into the event
     * itself before queueing the add task, so the caller's event is changed.
     */
    public static void addTimer(Activity activity, ProgramEvent programEvent)
    {
        programEvent.startPadding = AppPreferences.init(activity).getIntValue(2, "timer_before");
        programEvent.endPadding = AppPreferences.init(activity).getIntValue(7, "timer_after");
        TaskManager.getInstance(activity).addTask(new AddTimerTask("Add timer " + UUID.randomUUID().toString(), programEvent));
    }

    /**
     * Queues a task that tunes the receiver to the event's service; recordings (folder path), null
     * events and services not found are skipped, and any exception is ignored.
     */
    public static void zapTo(Context context, ProgramEvent programEvent)
    {
        try
        {
            if (programEvent != null && !programEvent.hasFolderPath())
            {
                Service2 service2 = AppUtils.getInstance(context).findService(null, programEvent.getServiceRef());
                int type = 2;
                if (service2 != null)
                {
                    TaskManager.getInstance(context).addTask(new ZapFailedAction("Zap to " + service2.name, type, service2));
                }

            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Queued with the recording's folder path and title; the trailing false is passed through to
     * MovieDeleteAction.
     */
    public static void deleteMovie(Activity activity, ProgramEvent programEvent)
    {
        TaskManager.getInstance(activity).addTask(new MovieDeleteAction("Delete movie " + UUID.randomUUID().toString(), programEvent.folderPath, programEvent.getTitle(), false));
    }

    // Returns the external player package for the event, or null for the internal player
    public static String resolvePlayer(Context context, ProgramEvent programEvent)
    {
        // Order of precedence: a channel bookmark with a player wins; a bookmark with no player
        // but a hardware mode (hw != -1) forces the internal player even if a global player is
        // set; otherwise the "global_player" preference decides. For example a bookmark {player
        // null, hw 1} with global "EXO" gives null.
        if (programEvent != null)
        {
            Bookmark serviceSettings = AppUtils.getInstance(context).getBookmark(programEvent.getServiceRef());

            if (serviceSettings != null)
            {
                String externalPlayer = serviceSettings.player;

                if (externalPlayer != null)
                {
                    return externalPlayer;
                }
            }

            if (serviceSettings != null && serviceSettings.player == null && serviceSettings.hw != -1)
            {
                return null;
            }
        }

        String globalPlayer = AppPreferences.init(context).getStringWithDefault("global_player", null);
        // "Internal" or a missing preference both map to null, the internal player.
        return !"Internal".equals(globalPlayer) ? globalPlayer : null;
    }

    public static String getDeviceName()
    {
        // Box name and model from the shared connection, separated by a space.
        return WebifConnection.getInstance().boxName + " " + WebifConnection.getInstance().getModel();
    }

    /**
     * Despite its name, returns the EPG event that follows currentChannel on its live service, or
     * null for no channel, a recording, or no match. The rows are walked until one duplicates the
     * current event, and the next row is returned.
     */
    public static ProgramEvent findNextRecording(Context context)
    {
        if (currentChannel == null)
        {
            return null;
        }
        else if (currentChannel.hasFolderPath())
        {
            return null;
        }
        else
        {
            try
            {
                // The bouquet reference is filled lazily from the service's raw reference, because
                // getBouquet below is keyed by it.
                if (TVVideoActivity.currentServiceRef == null)
                {
                    TVVideoActivity.currentServiceRef = AppUtils.getInstance(context).getServiceByRef(currentChannel.getServiceRef(), true).rawRef;
                }

                Cursor cursor = AppUtils.getInstance(context).database.getEpgCursor(AppUtils.getInstance(context).findService(null, TVVideoActivity.currentChannel.getServiceRef()), AppUtils.getInstance(context).getBouquet(TVVideoActivity.currentServiceRef), false, false, false, false, false);

                try
                {
                    cursor.moveToFirst();

                    // Any failure inside the walk, such as a service not found, ends in the empty
                    // catch and gives null.
                    while (!cursor.isAfterLast())
                    {
                        if (TVVideoActivity.currentChannel.isDuplicateOf(AppUtils.getInstance(context).database.cursorToEpgEvent(cursor)) && !cursor.isAfterLast())
                        {
                            cursor.moveToNext();
                            ProgramEvent programEvent = AppUtils.getInstance(context).database.cursorToEpgEvent(cursor);
                            return programEvent;
                        }

                        cursor.moveToNext();
                    }
                }
                finally
                {
                    cursor.close();
                }

            }
            catch (Exception e)
            {
            }

            return null;
        }
    }

    /**
     * The second flag is passed on as buildStreamUrl's isTimeshift, so true selects the timeshift
     * file whenever timeshift is active.
     */
    public static String getStreamUrl(Context context, boolean transcoding, boolean airplay)
    {
        return buildStreamUrl(context, transcoding, airplay, currentChannel);
    }

    /**
     * Picks the URL in order: demo mode's sample video, the current timeshift file when
     * isTimeshift is set and timeshift is active, then the event's stream, or "" for a null event.
     */
    public static String buildStreamUrl(Context context, boolean transcoding, boolean isTimeshift, ProgramEvent programEvent)
    {
        String dataURL = null;
        String folderURL = null;
        String sref = null;

        if (AppUtils.getInstance(context).isDemoMode())
        {
            // Demo mode plays a public sample video
            dataURL = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4";
        }
        else if (isTimeshift && TimeshiftManager.getInstance(context).active)
        {
            TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(context);
            // The file index comes from channelId, the timeshift file now being played;
            // END_REACHED and TIMESHIFT_FILE_SWITCHED move it forward.
            dataURL = timeshiftManager.getTimeshiftPath(timeshiftManager.channelId, false);
        }
        else if (programEvent != null)
        {
            {
                String baseUrl = WebifConnection.getAuthString(context, transcoding, programEvent.hasFolderPath());

                // Recordings are addressed by folder path and keep sref null; live services use
                // their service reference and keep folderURL null.
                if (programEvent.hasFolderPath())
                {
                    folderURL = programEvent.folderPath;
                }
                else
                {
                    sref = programEvent.getServiceRef();
                }

                // IPTV references carry their own URL, which is taken from the reference;
                // everything else goes through the receiver's stream URL builder.
                if (WebifConnection.isIptvReference(sref))
                {
                    dataURL = WebifConnection.getIptvUrl(sref, programEvent.getServiceName());
                }
                else
                {
                    dataURL = WebifConnection.getInstance().buildStreamUrl(baseUrl, sref, folderURL, transcoding, false);
                }
            }
        }
        else
        {
            dataURL = "";
        }

        return dataURL;
    }

    /**
     * Returns true for the key that opens the secondary menu actions (performButtonAction); it
     * mirrors isNavigationKey.
     */
    public final boolean isSwitchKey(int keyCode, ProgramEvent programEvent, boolean isPressed)
    {
        boolean switchKey = false;

        // The left key is only a switch key when channels change with up/down, a live
        // non-timeshift channel plays, input is not blocked and no panel is open (isPressed
        // false).
        boolean isallowkey = !isPressed && this.changeChannelsUp && programEvent != null && !programEvent.hasFolderPath() && !TimeshiftManager.getInstance(this).active && !this.inputBlocked;

        boolean isbrand = keyCode == 244 && "MagentaTV".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));

        // With && binding tighter than ||, this reads: LEFT in that case, DOWN otherwise, key 244
        // on one device brand, or GUIDE always. Example: changeChannelsUp false makes isallowkey
        // false, so DOWN is the switch key.
        if (isallowkey && keyCode == KeyEvent.KEYCODE_DPAD_LEFT || !isallowkey && keyCode == KeyEvent.KEYCODE_DPAD_DOWN || isbrand || keyCode == KeyEvent.KEYCODE_GUIDE)
        {
            return true;
        }

        return switchKey;
    }

    /**
     * Moves the timeline selection: up/down are delegated to the view, right/left step to the next
     * or previous event in the selected channel row. All four arrows return true even when nothing
     * moved; other keys or a null view return false.
     */
    public static boolean handleTimelineKey(DreamTimelineTVView dreamTimelineTVView, int keyCode)
    {
        if (dreamTimelineTVView != null)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) //down
            {
                dreamTimelineTVView.setNextEventUpAndDown(false);
                DreamTimelineTVView.touchUsed = true;
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) //up
            {
                DreamTimelineTVView.touchUsed = true;
                dreamTimelineTVView.setNextEventUpAndDown(true);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) //right
            {
                DreamTimelineTVView.touchUsed = true;
                // A null selectedChannel matches every row, so the first row containing the
                // selected event is used.
                Iterator rowIterator = DreamTimelineTVView.channels.iterator();

                while (rowIterator.hasNext())
                {
                    EventSearch eventSearch = (EventSearch) rowIterator.next();

                    if (eventSearch.equals(dreamTimelineTVView.selectedChannel) || dreamTimelineTVView.selectedChannel == null)
                    {
                        int nextProgramIndex = 0;

                        ArrayList events = eventSearch.events;
                        Iterator eventIterator = events.iterator();

                        while (eventIterator.hasNext())
                        {
                            ProgramEvent event = (ProgramEvent) eventIterator.next();

                            // The size check ensures there is a following entry to step to.
                            if (event.matchesEvent(dreamTimelineTVView.selectedEvent) && events.size() > (nextProgramIndex + 1))
                            {
                                ProgramEvent next = (ProgramEvent) events.get((nextProgramIndex + 1));

                                // Entries that duplicate the selected event are passed over by
                                // re-reading from the advancing index, which the size check
                                // bounds.
                                while (next.isDuplicateOf(dreamTimelineTVView.selectedEvent) && events.size() > nextProgramIndex)
                                {
                                    next = (ProgramEvent) events.get(nextProgramIndex);
                                    nextProgramIndex++;
                                }

                                // Linked events are never selected; the search goes on with the
                                // next entry instead.
                                if (dreamTimelineTVView.selectedEvent == null || !next.linked)
                                {
                                    next.loadDetails();
                                    dreamTimelineTVView.selectedEvent.loadDetails();
                                    dreamTimelineTVView.selectedEvent = next;
                                    next.loadDetails();

                                    // When centerOnEvent reports false, the view is invalidated so
                                    // the new highlight is still drawn.
                                    if (!dreamTimelineTVView.centerOnEvent(dreamTimelineTVView.selectedEvent, false))
                                    {
                                        dreamTimelineTVView.invalidate();
                                    }

                                    // The running and prime-time flags are only recomputed for
                                    // plain events; for linked or excluded ones they keep their
                                    // previous values.
                                    if (!dreamTimelineTVView.selectedEvent.linked && !dreamTimelineTVView.selectedEvent.isExcluded())
                                    {
                                        dreamTimelineTVView.runningSelected = dreamTimelineTVView.isRunningEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.linked && !dreamTimelineTVView.selectedEvent.isExcluded())
                                    {
                                        dreamTimelineTVView.primeTimeSelected = dreamTimelineTVView.isPrimeTimeEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    return true;
                                }
                            }

                            nextProgramIndex++;
                        }
                    }
                }

                // Right is consumed even if no later event was found, so it never falls through to
                // channel switching.
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) //left
            {
                DreamTimelineTVView.touchUsed = true;
                Iterator itr = DreamTimelineTVView.channels.iterator();

                while (itr.hasNext())
                {
                    EventSearch eventSearch = (EventSearch) itr.next();

                    if (eventSearch.equals(dreamTimelineTVView.selectedChannel) || dreamTimelineTVView.selectedChannel == null)
                    {
                        int programIndex = 0;

                        final ArrayList events = eventSearch.events;

                        Iterator eventIterator = events.iterator();

                        while (eventIterator.hasNext())
                        {
                            ProgramEvent programEvent = (ProgramEvent) eventIterator.next();

                            // programIndex > 0 ensures there is a previous entry to step back to.
                            if (programEvent.matchesEvent(dreamTimelineTVView.selectedEvent) && programIndex > 0)
                            {
                                ProgramEvent previous = (ProgramEvent) events.get((programIndex - 1));

                                // Duplicates of the selected event are passed over by walking the
                                // index down; the programIndex >= 0 check bounds it.
                                while (previous.isDuplicateOf(dreamTimelineTVView.selectedEvent) && programIndex >= 0)
                                {
                                    previous = (ProgramEvent) events.get(programIndex);
                                    programIndex--;
                                }

                                if (dreamTimelineTVView.selectedEvent == null || !previous.linked)
                                {
                                    dreamTimelineTVView.selectedEvent = previous;

                                    if (!dreamTimelineTVView.centerOnEvent(previous, false))
                                    {
                                        dreamTimelineTVView.invalidate();
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.linked && !dreamTimelineTVView.selectedEvent.isExcluded())
                                    {
                                        dreamTimelineTVView.runningSelected = dreamTimelineTVView.isRunningEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.linked && !dreamTimelineTVView.selectedEvent.isExcluded())
                                    {
                                        dreamTimelineTVView.primeTimeSelected = dreamTimelineTVView.isPrimeTimeEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    return true;
                                }
                            }

                            programIndex++;
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Starts the in-app second player in a small box over the video; it differs from the system
     * PiP that startPip() enters. An existing PiP player is reused with the new URL; otherwise the
     * decoder, surfaces, box size and position are set up first. nextEvent and pipSource are kept
     * so ERROR_PIP can retry.
     */
    public final void startPip(ProgramEvent programEvent, String pipsource)
    {
        AppUtils.log("PiP: Start", false, false, false);

        this.setTeletextVisible(true);

        TVVideoActivity.nextEvent = programEvent;
        TVVideoActivity.pipSource = pipsource;

        if (pipPlayer != null)
        {
            MediaPlayerBase playerBase = pipPlayer;

            // The PiP stream never plays a timeshift file (last flag false); isTimeshift is the
            // transcoding choice.
            String url = buildStreamUrl(this, isTimeshift, false, programEvent);
            boolean islive = programEvent.linked;
            String name = programEvent.getServiceName();
            boolean isrecording = programEvent.hasFolderPath();

            playerBase.playUrl(url, name, islive, programEvent.durationSeconds, isrecording);
            pipPlayer.startStream();
        }
        else
        {
            final int pipwidth;
            final int pipheight;
            PlayerViews playerViews = getCurrentStream();

            // "-1" means automatic, where device brand and model rules decide; "SOFTWARE", "VLC"
            // and "EXO" are explicit choices.
            String pipdecoder = AppPreferences.init(this).getStringWithDefault("pip_decoder", "-1");
            boolean forceinternal = "-1".equals(pipdecoder) && "Xiaomi".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));

            if (forceinternal)
            {
                playerViews.useExoPlayer = true;
            }
            else
            {
                String brand = DeviceInfo2.getSystemProperty("ro.product.brand");
                // Three ORed clauses: the first two apply only in automatic mode, but the third
                // also overrides an explicit choice on those device models, forcing the VLC path
                // with hardware mode 2.
                boolean forcesoftware = "-1".equals(pipdecoder) && "Xiaomi".equalsIgnoreCase(brand) && Build.MODEL.toUpperCase().contains("MITV") || "-1".equals(pipdecoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL") || !"-1".equals(pipdecoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL");

                if (forcesoftware)
                {
                    playerViews.useExoPlayer = false;
                    playerViews.hardwareMode = 2;
                }
                else if ("SOFTWARE".equals(pipdecoder))
                {
                    // Software decoding is a flag on the Exo path and hardware mode 2 on the VLC
                    // path.
                    if (playerViews.useExoPlayer)
                    {
                        playerViews.softwareDecoding = true;
                    }
                    else
                    {
                        playerViews.hardwareMode = 2;
                    }
                }
                else if ("VLC".equals(pipdecoder))
                {
                    playerViews.useExoPlayer = false;
                }
                else if ("EXO".equals(pipdecoder))
                {
                    playerViews.useExoPlayer = true;
                }
            }

            final int layout;
            final SurfaceView surfaceView;

            if (playerViews.useExoPlayer)
            {
                // The Exo path draws on the PiP SurfaceView and clears the VLC surface references;
                // the Exo player gets the surface through playerViewRef.
                playerViews.surfaceRef = new WeakReference(null);
                playerViews.secondSurfaceViewRef = new WeakReference(null);
                playerViews.surfaceViewRef = new WeakReference(null);
                playerViews.surfaceViewRef = new WeakReference((SurfaceView) this.findViewById(R.id.player_surface_pip));
                surfaceView = (SurfaceView) this.findViewById(R.id.player_surface_pip);
                playerViews.playerViewRef = new WeakReference(surfaceView.getHolder().getSurface());

                layout = R.id.player_surface_pip;
            }
            else
            {
                // The VLC path draws on its own PiP surface view.
                layout = R.id.player_surface_vlc_pip;

                playerViews.surfaceRef = new WeakReference(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
                playerViews.secondSurfaceViewRef = new WeakReference((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip));
            }

            playerViews.aspectMode = 0;

            // "pip_size" maps 0 to 320x180, 1 (default) to 640x360 and 2 to 960x540, all 16:9; any
            // other value gives 0x0.
            int pipsize = AppPreferences.init(this).getIntValue(1, "pip_size");

            if (pipsize == 0)
            {
                pipwidth = 320;
                pipheight = 180;
            }
            else if (pipsize == 1)
            {
                pipwidth = 640;
                pipheight = 360;
            }
            else if (pipsize == 2)
            {
                pipwidth = 960;
                pipheight = 540;
            }
            else
            {
                pipwidth = 0;
                pipheight = 0;
            }

            // The PiP size is also written as screen and window size so the player scales video to
            // the box, not to the display.
            playerViews.overrideWidth = pipwidth;
            playerViews.screenWidth = pipwidth;
            playerViews.windowWidth = pipwidth;

            playerViews.screenHeight = pipheight;
            playerViews.windowHeight = pipheight;

            findViewById(layout).getLayoutParams().width = pipwidth;
            findViewById(layout).getLayoutParams().height = pipheight;

            // "pip_pos" picks a corner 0 top-left, 1 top-right, 2 bottom-right (default), 3
            // bottom-left, inset by "pip_border" pixels; other values give 0,0. Example: 1920x1080
            // screen, 640x360 box, position 2, border 50 gives left 1230, top 670.
            int pipposition = AppPreferences.init(this).getIntValue(2, "pip_pos");
            int pipborder = AppPreferences.init(this).getIntValue(50, "pip_border");

            int top;
            int left;

            if (pipposition == 0)
            {
                left = pipborder;
                top = pipborder;
            }
            else if (pipposition == 1)
            {
                left = getScreenWidth() - pipwidth - pipborder;
                top = pipborder;
            }
            else if (pipposition == 2)
            {
                left = getScreenWidth() - pipwidth - pipborder;
                top = getScreenHeight() - pipheight - pipborder;
            }
            else if (pipposition == 3)
            {
                left = pipborder;
                top = getScreenHeight() - pipheight - pipborder;
            }
            else
            {
                left = 0;
                top = 0;
            }

            // The existing right and bottom margins are kept; only left and top are replaced.
            int bottom = ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).bottomMargin;
            int right = ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).rightMargin;

            ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).setMargins(left, top, right, bottom);

            // The same shouldUseExo decision picks the player class here and the surface raised to
            // the front below, so both agree.
            if (this.shouldUseExo(playerViews))
            {
                pipPlayer = new ExoMediaPlayer(this);
            }
            else
            {
                pipPlayer = new VlcPlayer(this);
            }

            pipPlayer.initialize(this, playerViews, this, true, false);

            if (this.shouldUseExo(playerViews))
            {
                this.findViewById(R.id.player_surface_pip).bringToFront();
            }

            MediaPlayerBase playerBase = pipPlayer;

            String url = buildStreamUrl(this, isTimeshift, false, programEvent);
            boolean islive = programEvent.linked;
            String name = programEvent.getServiceName();
            boolean isrecording = programEvent.hasFolderPath();

            playerBase.playUrl(url, name, islive, programEvent.durationSeconds, isrecording);

            pipPlayer.startStream();
        }

        ((SurfaceView) findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);

        // The loading indicator is raised above the PiP surface, and the pipWorkaround view is
        // shown.
        findViewById(R.id.progressBarLayout).bringToFront();

        findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);
    }

    /**
     * Recordings (folder path) are seekable, and so is anything while timeshift is active
     * (supportsPipDisplay); a live channel without timeshift is not.
     */
    @Override
    public final boolean isSeekable()
    {
        if (currentChannel != null && currentChannel.hasFolderPath())
        {
            return true;
        }
        else if (supportsPipDisplay())
        {
            return true;
        }

        return false;
    }

    /**
     * Despite the name, removes the playback controls: the VideoPlaybackFragment held by
     * activityRef and its rows fragment, cancelling its transport helper first. Safe to call with
     * no fragment, and errors are ignored. Afterwards activityRef, the main-screen flag and the
     * clock are cleared in any case.
     */
    @Override
    public final void refreshSettings()
    {
        try
        {
            if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null)
            {
                ((VideoPlaybackFragment) TVVideoActivity.activityRef.get()).initialized = true;

                if (((VideoPlaybackFragment) TVVideoActivity.activityRef.get()).transportHelper != null)
                {
                    ((VideoPlaybackFragment) TVVideoActivity.activityRef.get()).transportHelper.cancel(true);
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(((VideoPlaybackFragment) TVVideoActivity.activityRef.get()).getRowsFragment());
                ft.remove((Fragment) TVVideoActivity.activityRef.get());
                ft.commit();
            }
        }
        catch (Exception e)
        {
        }

        TVVideoActivity.activityRef = null;
        FragmentNavigator.mainScreenActive = false;
        findViewById(R.id.layoutTime).setVisibility(View.GONE);
    }

    /**
     * Removes the controls, applies the channel's aspect ratio, then lays out either the seek bar
     * (seekable content) or the info bar (live, outside PiP), and finally reconnects the stream.
     */
    public final void resetLayout()
    {
        refreshSettings();
        displayController.aspectRatio = getAspectRatio();

        if (isSeekable())
        {
            this.focusedButtonId = R.id.seekBar;
            this.refreshButtonStates(false, false);
        }
        else if (!isInPictureInPicture())
        {
            findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);

            TableRow row = (TableRow) findViewById(R.id.tableRowHelp);

            findViewById(R.id.detailsLayout).setVisibility(View.GONE);
            row.setVisibility(View.GONE);

            this.showInfoBar(false, false, true);
        }

        reconnectStream();
    }

	public static String currentBouquet;
	public static boolean activityCreated;

	public ProgramEvent previousEvent;

	public boolean ignoreMoviePosition;

	public boolean activityCreatedHook = false;

	/**
	 * Returns the "ui_delay_quick" preference (default 8000), not a media position.
	 */
	@Override
	public final int getPlaybackPosition()
	{
		return AppPreferences.init(this).getValue(8000, "ui_delay_quick");
	}

	/**
	 * The channel bookmark's delay wins when set (isShowEventInfoLeft). Otherwise the global delay
	 * is used, or the AC3 delay when the selected track's label contains "AC3". Stored values are
	 * milliseconds (the panel shows them with "ms"), and the result is that times 1000: for
	 * example 120 gives 120000. Any exception gives 0.
	 */
	public final long getAudioDelay()
	{
		try
		{
			if (isShowEventInfoLeft())
			{
				Bookmark b = AppUtils.getAppState(this).getBookmark(currentChannel.getServiceRef());
				if (b != null && b.delay != -1)
				{
					audioDelayMs = b.delay * 1000;
					return audioDelayMs;
				}
			}

			audioDelayMs = AppPreferences.init(this).getValue(MainActivityTV.getModelOffset(), "audio_delay_global") * 1000;

			// check if AC3
			boolean ac3 = false;
			// The selected track is the entry whose modeId equals the player's current audio track
			// index.
			for (Object track: player.getAudioTracks())
			{
				DisplayModeInfo vm = (DisplayModeInfo)track;
				if (vm.modeId == player.getAudioTrackIndex())
				{
					if (vm.label != null && vm.label.contains("AC3"))
					{
						ac3 = true;
						break;
					}
				}
			}

			if (ac3)
				audioDelayMs = AppPreferences.init(this).getValue(MainActivityTV.getModelOffset(), "audio_delay_ac3") * 1000;

			return audioDelayMs;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public final void logInfo(String msg)
	{
		AppUtils.log(msg, false, false, false);
	}

	/**
	 * A channel bookmark aspect of 0 or more overrides the "aspect_ratio" preference (default 0);
	 * -1 in the bookmark means not set.
	 */
	public final int getAspectRatio()
	{
		if (currentChannel != null)
		{
			Bookmark b = AppUtils.getAppState(this).getBookmark(currentChannel.getServiceRef());
			if (b != null && b.aspect >= 0)
				return b.aspect;
		}
		return AppPreferences.init(this).getValue(0, "aspect_ratio");
	}

	@Override
	public final void error(String msg)
	{
		AppUtils.log(msg, true, true, false);
	}



	/**
	 * Closes the HbbTV page. activeOverlay is cleared first so keys return to normal handling,
	 * then the web view is removed, the volume restored and, if the video was hidden for HbbTV,
	 * playback restarted. A missing web view ends in the empty catch.
	 */
	@Override
	public final void refresh()
	{
		activeOverlay = null;

		try
		{
			// Undoes the 1.2 font scale that showHbbtvPage applies when the font is scaled.
			if (AppUtils.isFontScaled(this))
				AppUtils.applyLanguage(this);

			hbbtvWebView.setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.mainLayout)).removeView(hbbtvWebView);
			setMediaVolume(volumeLevel);

			if (AppPreferences.init(this).getBoolean2("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi()) == true)
			{
				player.showVideoView();
				player.startStream();
			}

			hbbtvWebView.destroy();
			hbbtvWebView = null;
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Opens the HbbTV application of the event's service: a single entry starts straight away,
	 * several offer a chooser. With no entries nothing is shown, though the web view stays null
	 * and teletext is still reset.
	 */
	public final void showHbbtvPage(ProgramEvent event)
	{
		if (event == null)
			return;

		if (AppUtils.isFontScaled(this))
			AppUtils.applyFontScale(this, 1.2f);

		resetTeletext();

		ArrayList urls = AppUtils.getAppState(this).database.loadHbbtvChannelsByName(event.getServiceName());
		if (urls.size() > 0)
		{
			// The web view is added hidden; HbbtvController decides when it becomes visible.
			hbbtvWebView = new WebView(this);
			hbbtvWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			((RelativeLayout)findViewById(R.id.mainLayout)).addView(hbbtvWebView);
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(AppUtils.getAppState(this).getThemeColor(this, com.unnamed.b.atv.R.attr.colorPrimary));
			if (urls.size() == 1)
			{
				activeOverlay = new HbbtvController();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();

				activeOverlay.start(this, (EventInfo)urls.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				hbbtvWebView.requestFocus();
				// With "hbbtv_hide_video" (default depends on the device), the main video is
				// hidden and stopped while the page runs; refresh restarts it.
				if (AppPreferences.init(this).getBoolean2("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi()) == true)
				{
					player.hideVideoView();
					player.stopMedia(false, false, false);
				}
			}
			else
			{
				ArrayList names = new ArrayList();
				Iterator it = urls.iterator();
				while (it.hasNext())
				{
					EventInfo ui = (EventInfo)it.next();
					names.add(ui.name);
				}

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);

				dialogBuilder.setTitle(R.string.hbbtv_choose_url);
				dialogBuilder.setItems((CharSequence[])names.toArray(new CharSequence[names.size()]), new DialogActionListener2(this, urls, 0));
				dialogBuilder.setPositiveButton(R.string.cancel, null);

				AlertDialog inputDialog = dialogBuilder.create();
				inputDialog.show();
			}
		}
	}

	@Override
	public final boolean isPipAvailable()
	{
		return AppUtils.getAppState(this).isPipEnabled(this);
	}


	/**
	 * Starts playing currentChannel and is the normal entry from onCreate and from PIN_SUCCESS
	 * code 5. A channel with no name gets it from the service list, and for live channels the
	 * current EPG event replaces the bare event. The URL's second flag makes timeshift files play
	 * while timeshift is active. resetLayout at the end also reconnects the stream.
	 */
	public final void startStream()
	{
		AppUtils.log("Start startStream", false, false, false);
		resetPlaybackState();

		String sref = null;

		if (currentChannel != null)
		{
			showProgramInfo(currentChannel);

			// Holds the service name despite the variable name; it is passed to startPlayback as
			// the title.
			sref = currentChannel.getServiceName();

			if (sref == null || sref.length() == 0)
			{
				Service2 s = AppUtils.getAppState(this).findService(null, currentChannel.getServiceRef());
				if (s != null)
				{
					sref = s.name;
					currentChannel.setServiceName(sref);
					// Refresh event
					if (currentChannel.hasFolderPath() == false)
					{
						ProgramEvent pe = AppUtils.getAppState(this).database.getNowPlayingEvent(currentChannel.getServiceRef(), currentChannel.getServiceName(), getString(R.string.no_details), AppUtils.getAppState(this).defaultSource);
						if (pe != null)
						{
							setCurrentChannel(pe);
							currentChannel = pe;
							showProgramInfo(pe);
						}
					}
				}
			}
		}

		String url;
		url = getStreamUrl(this, isTimeshift, TimeshiftManager.getInstance(this).active);
		AppUtils.log("Start startStream URL: " + url, false, false, false);

		startPlayback(url, sref, false, currentChannel != null ? currentChannel.durationSeconds : 0, (currentChannel != null && currentChannel.hasFolderPath()));

		boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
		if (check == true)
			zapTo(this, currentChannel);

		AppUtils.log("Start playMedia", false, false, false);
		resetTeletext();

		setTeletextVisible(isSeekable());

		resetLayout();
	}

	/**
	 * Starts recording the live channel into timeshift files, or first asks for a directory when
	 * "timeshift_dir_set" is false (default true below Android 10). The selected subtitle track is
	 * saved in channelIndex so PLAYING re-selects it on the timeshift file.
	 */
	public final void startTimeshift()
	{
		if (AppPreferences.init(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))
		{
			remoteControlShown = false;

			if (player != null)
			{
				player.getSelectedAudioId();
				channelIndex = player.getSelectedSubtitleId().intValue();
			}

			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			String serviceRef = currentChannel.getServiceRef();
			AppUtils appState = AppUtils.getAppState(timeshiftManager.context);
			// Listeners receive TIMESHIFT_STARTED with FALSE before the manager state is reset.
			Boolean notStarted = Boolean.FALSE;
			appState.notifyChange(notStarted, "TIMESHIFT_STARTED");
			timeshiftManager.active = true;
			timeshiftManager.paused = false;
			timeshiftManager.startTime = 0L;
			timeshiftManager.defaultStartTime = StringUtils.nowMillis();
			AppUtils.timeshiftPaused = false;
			// Playback begins at file 0, and old files are deleted before the download task starts
			// writing new ones.
			timeshiftManager.channelId = 0;
			String path = timeshiftManager.getTimeshiftDirectory();
			timeshiftManager.deleteAllFiles();
			// Low free space only triggers a warning (TIMESHIFT_RECOMMENDED_SPACE); the download
			// is queued anyway.
			if (!TimeshiftManager.hasFreeSpace(path))
				AppUtils.getAppState(timeshiftManager.context).notifyChange(notStarted, "TIMESHIFT_RECOMMENDED_SPACE");
			TaskManager.getInstance(timeshiftManager.context).addTask(new DownloadTimeshiftTask(path, serviceRef, timeshiftManager.mainActivityClass, timeshiftManager.timeshiftServiceClass));
		}
		else
		{
			DialogHelper.showWithOptionalButtons(this, R.string.timeshift_dir_setup_title, R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel, new TvVideoActionListener(this, 4));
		}
	}

	/**
	 * Restores the watched position after PLAYING. Order: a type-3 cut marker, else the percent
	 * watched (score), else the minute count held in priority. With cuts present but no type-3
	 * marker, nothing is restored, because the other sources are only checked when cuts is null.
	 */
	public final void activateMoviePosition(MediaPlayerBase player)
	{
		try
		{
			if (channelSwitchPending == true)
			{
				channelSwitchPending = false;
				return;
			}

			if (player != null)
			{
				if (this.cuts != null)
				{
					Long mp = null;
					if (cuts.entries.containsKey(3))
						mp = (Long)((List)cuts.entries.get(3)).get(0);
					// Marker positions are divided by 90000 to get seconds, so 270000000 becomes
					// 3000 s.
					if (mp != null)
						mp = mp / 90000;

					AppUtils.log("Setting movieposition based on cuts " + mp, false, false, false);

					if (mp != null)
					{
						prepareMovieSeek();
						player.seekToSeconds(mp.intValue());
					}
				}
				else
				{
					if (currentChannel != null && currentChannel.score != null && currentChannel.score > 0)
					{
						AppUtils.log("Setting movieposition based on progress", false, false, false);
						prepareMovieSeek();
						float perc = currentChannel.score / 100f;
						// The fraction is lowered by 0.001, so a score of 42.5 gives 0.424 and
						// playback starts just before the stored point.
						perc -= 0.001f;
						player.restorePosition(currentChannel.durationSeconds, perc);
					}
					else if (((currentChannel != null && currentChannel.prioritySet) ? currentChannel.priority : 0) != 0)
					{
						AppUtils.log("Setting movieposition based on progress from event", false, false, false);
						prepareMovieSeek();
						// Priority counts minutes here: 15 seeks to 900 s.
						player.seekToSeconds(60 * ((currentChannel != null && currentChannel.prioritySet) ? currentChannel.priority : 0));
					}
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("ERROR in activateMoviePosition", e);
		}
	}

	/**
	 * The focus handler is attached only once, so repeated calls do not stack listeners.
	 */
	public final void setMenuButtonColor(Button b, boolean highlight)
	{
		if (highlight == true)
			b.setTextColor(getResources().getColor(R.color.yellow));
		else
			b.setTextColor(getResources().getColor(R.color.white));

		if (b.getOnFocusChangeListener() == null)
			b.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
	}

	/**
	 * Zaps to a 1-based channel number in the current bouquet: 3 selects index 2. Zero, negative
	 * or too-large numbers are ignored. The EPG now-event is preferred, falling back to a bare
	 * event with an empty title; the purchase check applies.
	 */
	@Override
	public final void setBookmarkIndex(int i)
	{
		ArrayList servicesList = AppUtils.getAppState(this).getServicesForBouquet(currentServiceRef);

		if (servicesList.size() > i - 1 && i > 0)
		{
			ProgramEvent fevent = new ProgramEvent();
			fevent.setServiceRef(((Service2)servicesList.get(i - 1)).getServiceRef());
			fevent.setServiceName(((Service2)servicesList.get(i - 1)).name);
			fevent.setTitle("");

			ProgramEvent nextEvent = AppUtils.getAppState(this).database.getNowPlayingEvent(fevent.getServiceRef(), fevent.serviceName, this.getString(R.string.no_details), AppUtils.getAppState(this).defaultSource);
			if (nextEvent != null)
				zapToEvent(nextEvent, false);
			else
				zapToEvent(fevent, false);
		}
	}

	/**
	 * true resets every timeline menu button to white; false colours only the focused one yellow.
	 * A missing view or other failure is logged.
	 */
	public final void updateMenuButtons(boolean initial)
	{
		try
		{
			if (initial == true)
			{
				Iterator it = this.menuButtonIds.iterator();
				while (it.hasNext())
					setMenuButtonColor((Button)findViewById(((Integer)it.next()).intValue()), false);
			}
			else
			{
				Iterator it = this.menuButtonIds.iterator();
				while (it.hasNext())
				{
					int nId = ((Integer)it.next()).intValue();
					Button b = (Button)findViewById(nId);
					setMenuButtonColor(b, b.isFocused());
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("Error in updateMenuButtonState", e);
		}
	}

	/**
	 * The action code and the original key are handed to VideoKeyHandler so the interrupted action
	 * can be carried out once the user agrees: 3 zap, 4 play event, -1 key press. The title
	 * resource doubles as the message.
	 */
	public final void showStopTimeshiftDialog(int keyCode, KeyEvent event, ProgramEvent pe, int action)
	{
		DialogHelper.showWithOptionalButtons(this, R.string.stop_timeshift_title, R.string.stop_timeshift_title, R.string.yes, null, R.string.no, new VideoKeyHandler(this, event, keyCode, action, pe));
	}


	/**
	 * Adds the following EPG event as parent, which showProgramInfo displays as "next". Events
	 * that already have a parent are left alone; the lookup uses currentChannel, not the passed
	 * event.
	 */
	public final void attachNextEvent(ProgramEvent event, boolean showProgramInfo)
	{
		if (event == null)
			return;

		if (event.parent != null)
			return;

		ProgramEvent nextEvent = findNextRecording(this);
		if (nextEvent != null)
		{
			androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Updated next event "), nextEvent.title, false, false, false);
			event.parent = nextEvent;
			if (showProgramInfo)
				showProgramInfo(event);
		}
	}

	/**
	 * Premium always passes. Otherwise a recording passes when its subtitle field, which holds the
	 * file name, is in ChannelIdSet.ids, and a live event passes when its service is in
	 * BouquetRowAdapter.rowAdapters. A failure opens the buy screen and finishes this activity; a
	 * null event fails.
	 */
	public final boolean checkPurchased(ProgramEvent pe)
	{
		boolean purchased = StringUtils.isPremium();
		// Check for folder path
		if (purchased == false)
		{
			if (pe != null && pe.hasFolderPath())
				purchased = ChannelIdSet.ids.contains(pe.subtitle);
			else if (pe != null && BouquetRowAdapter.rowAdapters.contains(pe.getServiceRef()))
				purchased = true;
			else
				purchased = false;
		}

		if (purchased == false)
		{
			Intent intent = new Intent(this, MainActivityTV.class);
			intent.setAction("BUY");
			startActivity(intent);
			finish();
		}

		return purchased;
	}

	/**
	 * forceSwitch skips the purchase check. During timeshift or blocked input, the user is asked
	 * to stop timeshift (action 3) and nothing switches yet. The aspect ratio is set from the new
	 * channel's bookmark before playback starts.
	 */
	public final void zapToEvent(ProgramEvent pe, boolean forceSwitch)
	{
		if (forceSwitch == false && checkPurchased(pe) == false)
			return;

		if (TimeshiftManager.getInstance(this).active || inputBlocked == true)
		{
			showStopTimeshiftDialog(0, null, pe, 3);
			return;
		}

		setCurrentChannel(pe);
		currentChannel = pe;

		player.aspectMode = getAspectRatio();

		boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
		if (check == true)
			zapTo(this, currentChannel);

		if (currentChannel != null)
		{
			String url;

			url = getStreamUrl(this, isTimeshift, false);

			startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds,
					(currentChannel != null && currentChannel.hasFolderPath()));
			showProgramInfo(currentChannel);
			showInfoBar(false, false, true);
		}

		reconnectStream();
	}

	/**
	 * Like zapToEvent, but an event without a parent is replaced by the matching row of the
	 * channel list (getServiceEvent with neither flag), and the purchase check runs on that
	 * replacement. IPTV services are never tuned on the receiver.
	 */
	public final void playEvent(ProgramEvent pe)
	{
		if (pe == null)
			return;

		resetPlaybackState();

		setCurrentChannel(pe);
		currentChannel = pe;

		if (pe.parent == null) // No parent?
		{
			ProgramEvent parent = getServiceEvent(false, false);
			if (parent != null)
			{
				setCurrentChannel(parent);
				currentChannel = parent;
			}
		}

		if (checkPurchased(currentChannel) == false)
			return;

		if (TimeshiftManager.getInstance(this).active || inputBlocked == true)
		{
			showStopTimeshiftDialog(0, null, pe, 4);
			return;
		}

		if (currentChannel != null)
		{
			boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
			if (check == true && WebifConnection.isIptvReference(currentChannel.getServiceRef()) == false)
				zapTo(this, currentChannel);

			String url;

			url = getStreamUrl(this, isTimeshift, false);

			startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, (currentChannel != null && currentChannel.hasFolderPath()));
			showProgramInfo(currentChannel);
			showInfoBar(false, false, true);
		}
		reconnectStream();
	}

	/**
	 * The formatter is built once from the 12-hour pattern and the current locale and then shared
	 * through Database.
	 */
	@Override
	public final String formatTime(Date date)
	{
		if (Database.dateFormatter == null)
			Database.dateFormatter = DateFormatter.create(Database.getTimePattern(12), Database.currentLocale());
		return Database.dateFormatter.format(date);
	}

	@Override
	public final void onVideoEnded()
	{
	}
	/**
	 * Replaces any previous timeline view and sets channelChanging, so onKeyDown routes keys to
	 * it. For recordings the bouquet is cleared and a reload requested with no selection; for live
	 * channels the current channel is selected.
	 */
	public final void showTimeline()
	{
		if (timelineView != null)
			((RelativeLayout)findViewById(R.id.mainLayout)).removeView(timelineView);
		timelineView = new DreamTimelineTVView(this, null);
		timelineView.setBackgroundColor(AppUtils.getAppState(this).getAttrColor(R.attr.colorTimelineBackgroundTransparent));
		((RelativeLayout)findViewById(R.id.mainLayout)).addView(timelineView);
		timelineView.bringToFront();
		channelChanging = true;
		if (currentChannel != null && currentChannel.hasFolderPath())
		{
			DreamTimelineTVView.selectedBouquet = null;
			DreamTimelineTVView.reloadPending = true;
			timelineView.setSelectedEvent(null);
		}
		else
			timelineView.setSelectedEvent(currentChannel);
		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTimelineHelp).bringToFront();
		findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutTimelineMenu).bringToFront();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)findViewById(R.id.layoutTimelineHelp).getLayoutParams();
		// The help bar sits 3 px down when "timeline_border_tv" is 0 and 15 px otherwise; only the
		// borderless case gets a background.
		p.topMargin = AppPreferences.getInstance().getValue(50, "timeline_border_tv") == 0 ? 3 : 15;
		findViewById(R.id.layoutTimelineHelp).setLayoutParams(p);
		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		if (AppPreferences.getInstance().getValue(50, "timeline_border_tv") == 0)
			findViewById(R.id.layoutTimelineHelp).setBackground(AppUtils.getAppState(this).getThemeDrawable(R.attr.color_timeline_background_picon_default));
		else
			findViewById(R.id.layoutTimelineHelp).setBackground(null);
	}

	/**
	 * Every marker of every type, the resume marker included, flattened into one sorted list; null
	 * without cuts or when the video is not wider than 1800.
	 */
	@Override
	public final ArrayList getBookmarks()
	{
		if (cuts != null && getVideoWidth() > 1800)
		{
			ArrayList list = new ArrayList();
			for (Map.Entry entry : (Set<Map.Entry>)cuts.entries.entrySet())
				list.addAll((Collection)entry.getValue());
			Collections.sort(list);
			return list;
		}
		else
			return null;
	}

	@Override
	public final boolean isEnabled()
	{
		return AppUtils.getAppState(this).enabled;
	}


	@Override
	public final void showTeletextUnavailable()
	{
		AppUtils.getAppState(this).showMessage(this, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getString(R.string.teletext_page_na));
	}

	/**
	 * With picons enabled, the poster is first set to a transparent pixel so showProgramInfo does
	 * not fall back to the channel picon. When the entry's originalTitle is an http URL, a
	 * background task loads the image from it.
	 */
	public final void loadPicon(ProgramEvent currentEvent, ProgramInfo info)
	{
		if (AppPreferences.init(this).getBoolean2("check_usepicons", true) == true)
		{
			currentEvent.poster = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);
			if (info.originalTitle != null && info.originalTitle.startsWith("http"))
			{
				BackgroundTask task = new BackgroundTask(this, info.originalTitle, currentEvent.getServiceName());
				Executor executor = AppUtils.getAppState(this).getExecutor(0);
				task.executeOnExecutor(executor, new Void[0]);
			}
		}
	}

	@Override
	public final void attachBaseContext(Context base)
	{
		try
		{
			// The base context is wrapped with the app's language; if that fails, the exception is
			// swallowed.
			super.attachBaseContext(AppUtils.applyLanguage(AppUtils.wrapLanguage(base)));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		// Keys the HbbTV controller consumes never reach onKeyDown.
		if (activeOverlay != null)
			if (activeOverlay.onKey(event))
				return true;

		return super.dispatchKeyEvent(event);
	}

    /**
     * Bouquet name checked and, if unknown, refreshed on PLAYING when the event details are stale.
     */
    public static String currentBouquetName;
    public static boolean activityStarted;
    public DelayedTask delayedTask;
    public boolean resumeRequested;
    /**
     * Set after more than ten BUFFERING_AFTER_START events (the 11th).
     */
    public boolean bufferingWarning;
    public int bufferingCount;
    public boolean zapPending;
    public boolean stoppedDialogShown;
    /**
     * Channel already retried after a PiP error; a second failure on the same channel gives up.
     */
    public ProgramEvent retriedPipChannel;
    /**
     * When true, playback errors neither retry nor show a dialog.
     */
    public boolean errorsSuppressed;
    public ProgramEvent previousChannel;
    public boolean pendingRefresh;
    public boolean keyLocked;
    public boolean resetSubtitleTrack;
    public boolean transcoding;
    /**
     * Set when the Exo player is stopped for a retry; RELEASE_COMPLETE then rebuilds the player
     * and replays the last URL.
     */
    public boolean restartPending;
    public boolean eventCheckRunning;
    /**
     * When true, the next PLAYING event activates the PiP player once.
     */
    public boolean pipStartPending;

    /**
     * Errors and timeouts fall to the last two branches; every other event is handled by type.
     * PLAYING does the most work: display mode, timeshift cleanup, next-event info, audio track
     * and delay, subtitles, resume position, and resetting the error state.
     */
    @Override
    public final void onMediaPlayerEvent(PlayerEvent event) {
        AppUtils.info("--------------------------" + event + "--------------------------", false, false, false);
        if (PlayerEvent.VOUT.equals(event)) {
            try {
                Player player = this.player;
                if (player != null && player.isPlaying()) {
                    AppUtils.info("VOUT change received", false, false, false);
                    // A video output change while playing schedules OverlayTask 2 one second
                    // later.
                    new Handler().postDelayed(new OverlayTask(this, 2), 1000L);
                }
            } catch (Exception e) {
                AppUtils.logException("Error in onMediaPlayerEvent", e);
            }
        }
        boolean isError = PlayerEvent.ERROR.equals(event);
        HashMap counts = errorCounts;
        String url = "";
        if (!isError && !PlayerEvent.TIMEOUT.equals(event)) {
            if (PlayerEvent.PLAYING.equals(event)) {
                updateMediaSession(true);
                // The multipart flag picks between a PlayerUpdateTask after 3 s and the bouquet
                // and next-event refresh below.
                boolean localMedia = this.player.isMultipart();
                AppUtils.info("playBackStarted", false, false, false);
                showProgressBar(false);
                int autoRes = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("settings_autores", "0"));
                int autoRefresh = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("settings_autorefresh", "0"));
                MediaPlayerBase mediaPlayer = this.player;
                // The display mode is matched to video height and frame rate rounded half-up to
                // two decimals (59.94006 becomes 59.94). With no match, -1 is requested whenever
                // the current mode differs; failures are ignored.
                if (mediaPlayer != null && mediaPlayer.getFrameRate() > 0.0F) {
                    try {
                        de.zenrotec.dreamplayer.uhdhelper.Display.Mode mode = getDisplayController().findMode(this.player.getVideoHeight(),
                                new BigDecimal(this.player.getFrameRate()).setScale(2, 4), autoRes, autoRefresh);
                        int modeId;
                        if (mode != null) {
                            modeId = mode.modeId;
                        } else {
                            modeId = -1;
                        }
                        if (modeId != getDisplayController().getCurrentMode().modeId) {
                            changeDisplayMode(modeId);
                        }
                    } catch (Exception e) {}
                }
                // In timeshift: a pending pause is honoured; otherwise, once a later file plays,
                // files up to channelId - 1 are deleted (playing 3 removes up to 2); file 0 after
                // pause-to-timeshift is paused.
                if (TimeshiftManager.getInstance(this).active) {
                    if (pauseRequested) {
                        pauseRequested = false;
                        this.player.pause();
                    } else if (TimeshiftManager.getInstance(this).channelId > 0) {
                        TimeshiftManager timeshift = TimeshiftManager.getInstance(this);
                        timeshift.deleteFilesUpTo(timeshift.channelId - 1);
                    } else if (TimeshiftManager.getInstance(this).channelId == 0 && hbbtvActive) {
                        this.player.pause();
                    }
                    // A requested resume plays only if the player is not already playing, then the
                    // request is cleared.
                    if (resumeRequested) {
                        Player player = this.player;
                        if (player != null && !player.isPlaying()) {
                            this.player.play();
                            resumeRequested = false;
                        }
                    }
                }
                if (localMedia) {
                    new Handler().postDelayed(new PlayerUpdateTask(this, 12), 3000L);
                }
                if (!localMedia) {
                    ProgramEvent channel = TVVideoActivity.currentChannel;
                    Date end;
                    // Event details are missing or outdated: make sure the bouquet is known
                    if (channel == null || (end = channel.end) == null || end.before(new Date())
                            || getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_details)
                            .equals(TVVideoActivity.currentChannel.getTitle())) {
                        AppUtils.info("Need update for bq: " + currentBouquetName, false, false, false);
                        if (AppUtils.getServiceCache(this).getBouquet(currentBouquetName) == null) {
                            Bouquet bouquet;
                            if (TVVideoActivity.currentChannel != null) {
                                bouquet = AppUtils.getServiceCache(this).findBouquetForService(TVVideoActivity.currentChannel.getServiceRef(), true);
                            } else {
                                bouquet = AppUtils.getServiceCache(this).findBouquetForService(null, true);
                            }
                            if (bouquet != null) {
                                currentBouquetName = bouquet.bouquetName;
                            }
                        }
                    }
                    ProgramEvent current = TVVideoActivity.currentChannel;
                    attachNextEvent(current, true);
                    TVVideoActivity.currentChannel = current;
                }
                // The Exo player gets no delay, others wait the buffer plus 1500 ms: a 1500 ms
                // buffer gives 3000 ms.
                if (AppPreferences.init(this).getBoolean2("black_zap", false)) {
                    AsyncTask task = blackZapTask;
                    if (task != null) {
                        task.cancel(true);
                    }
                    (blackZapTask = new DelayedTask(this,
                            shouldUseExo(currentStream) ? 0 : AppPreferences.init(getApplicationContext()).getIntValue(1500, "settings_buffer") + 1500, 1))
                            .executeOnExecutor(AppUtils.getServiceCache(this).getExecutor(0), new Void[0]);
                }
                AppUtils.info("----------------------------------------------------------------------", false, false, false);
                this.player.showVideoView();
                try {
                    Bookmark bookmark;
                    int useSaved;
                    // A channel bookmark with an audio index of 0 or more means a saved track
                    // position in the list; it is used only when that index exists.
                    if (TVVideoActivity.currentChannel != null && (bookmark = AppUtils.getServiceCache(this).getBookmark(TVVideoActivity.currentChannel.getServiceRef())) != null
                            && bookmark.audio >= 0) {
                        useSaved = 1;
                    } else {
                        useSaved = 0;
                    }
                    if (useSaved != 0) {
                        AppUtils.info("Audio track: Using default", false, false, false);
                        Bookmark saved = AppUtils.getServiceCache(this).getBookmark(TVVideoActivity.currentChannel.getServiceRef());
                        if (saved != null) {
                            int index = saved.audio;
                            if (index >= 0 && this.player.getAudioTracks().size() > index) {
                                int trackId = this.player.getAudioTracks().get(index).modeId;
                                if (this.player.getSelectedAudioId() != trackId) {
                                    this.player.selectAudioTrack(trackId);
                                }
                            }
                        }
                    } else {
                        // Otherwise the preferred track by language and flags is chosen; if none
                        // matches and there are several tracks, the second one (index 1) is taken.
                        // The player is only told to switch when the id differs.
                        int track = this.player.findPreferredTrackId(Integer.valueOf(AppPreferences.init(this).getStringWithDefault("default_audio", "0")),
                                AppPreferences.init(this).getBoolean2("avoid_narrated", true), AppPreferences.init(this).getBoolean2("prefer_ac3", false),
                                false, AppPreferences.init(this).getBoolean2("prefer_clearvoice", false));
                        AppUtils.info("Audio track: Found default " + track, false, false, false);
                        if (track == -1 && this.player.getAudioTracks().size() > 1) {
                            track = this.player.getAudioTracks().get(1).modeId;
                        }
                        if (this.player.getSelectedAudioId() != track) {
                            this.player.selectAudioTrack(track);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException("ERROR in activateDefaultAudiotrack", e);
                }
                try {
                    MediaPlayerBase activePlayer = this.player;
                    // The delay is applied only when it differs from the player's current one.
                    if (activePlayer != null && activePlayer.getAudioDelay() != getAudioDelay()) {
                        AppUtils.info("Setting audio delay: " + getAudioDelay(), false, false, false);
                        this.player.setAudioDelay(getAudioDelay());
                    }
                } catch (Exception e) {
                    AppUtils.logException("ERROR in activateDefaultAudioDelay", e);
                }
                // A saved track id (channelIndex) wins. Otherwise subtitles are only chosen when
                // "always_subtitles" is on, the channel has a saved subtitle index, or a default
                // language is set.
                int savedTrack = this.channelIndex;
                if (savedTrack != -1) {
                    this.player.selectSubtitleTrack(savedTrack);
                } else if (AppPreferences.init(this).getBoolean2("always_subtitles", false) || isShowEventInfoRight() || getDefaultSubtitleLanguage() != 0) {
                    boolean preferDvb = AppPreferences.init(this).getBoolean2("prefer_dvb_subtitles", false);
                    List tracks = this.player.getSubtitleTracks();
                    int track;
                    selected: {
                        none: {
                            if (tracks != null) {
                                // Without a saved channel index: the preferred-language track if
                                // found, else the first track whose id is not -1 and, when DVB is
                                // preferred, whose label contains "DVB". Example:
                                // [(-1,"Off"),(5,"DVB deu")] with DVB preferred gives 5.
                                if (!isShowEventInfoRight()) {
                                    if (getDefaultSubtitleLanguage() != 0 && this.player.findPreferredTrackId(getDefaultSubtitleLanguage(), false, preferDvb, true, true) != -1) {
                                        track = this.player.findPreferredTrackId(getDefaultSubtitleLanguage(), false, preferDvb, true, true);
                                        break selected;
                                    }
                                    // First usable track, a DVB one if preferred
                                    Iterator iterator = tracks.iterator();
                                    DisplayModeInfo info;
                                    do {
                                        if (!iterator.hasNext()) {
                                            break none;
                                        }
                                        info = (DisplayModeInfo) iterator.next();
                                        AppUtils.info(info.label, false, false, false);
                                        track = info.modeId;
                                    } while (track == -1 || preferDvb && !info.label.toUpperCase().contains("DVB"));
                                    break selected;
                                }
                                // With a saved channel index, the track at that position is used
                                // if it exists, otherwise none (-1).
                                if (tracks.size() > getDefaultAudioIndex()) {
                                    track = ((DisplayModeInfo) tracks.get(getDefaultAudioIndex())).modeId;
                                    break selected;
                                }
                            }
                        }
                        track = -1;
                    }
                    if (track != -1 && this.player.getSelectedSubtitleId() != track) {
                        setSubtitleTrack(track);
                    }
                }
                activateMoviePosition(this.player);
                if (pipStartPending) {
                    MediaPlayerBase pip = pipPlayer;
                    if (pip != null) {
                        pipStartPending = false;
                        pip.activatePiP();
                    }
                }
                // A successful start clears the dialog flags, the retry URL and all error counts,
                // so a later failure starts counting from zero.
                stoppedDialogShown = false;
                errorDialogShown = false;
                retryUrl = null;
                counts.clear();
                if (isSeekable()) {
                    showInfoBar(false, false, true);
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar).requestFocus();
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar).clearFocus();
                    focusedButtonId = de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar;
                    refreshButtonStates(false, false);
                }
                // Refreshes the flag that marks a timer recording this event.
                updateRecordingState(TVVideoActivity.currentChannel);
                // A one-shot reset: the saved subtitle id is used for this start only.
                if (resetSubtitleTrack) {
                    resetSubtitleTrack = false;
                    this.channelIndex = -1;
                }
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
            } else if (PlayerEvent.PLAYING_AFTER_PAUSE.equals(event)) {
                updateMediaSession(true);
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
                syncSecondaryPlayer();
            } else if (PlayerEvent.PAUSED.equals(event)) {
                updateMediaSession(false);
                if (AppPreferences.init(this).getBoolean2("show_pause_icon", true)) {
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(View.VISIBLE);
                }
                if (this.exoBackend != null && isSeekable()) {
                    this.exoBackend.pause();
                }
            } else if (PlayerEvent.STOPPED.equals(event)) {
                updateMediaSession(false);
                // Shown once, and not during a retry, after an error dialog, or in timeshift;
                // since isSeekable then only holds for folder paths, this means recordings.
                if (!stoppedDialogShown && !errorDialogShown && retryUrl == null && !supportsPipDisplay() && isSeekable()) {
                    stoppedDialogShown = true;
                    DialogHelper.showWithOptionalButtons(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.playback_stopped_title,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.playback_stopped_msg,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.close,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.details_stream_start,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.next_event_movie, new TvVideoActionListener(this, 0));
                }
            } else if (PlayerEvent.ERROR_PIP.equals(event)) {
                ProgramEvent pip = TVVideoActivity.nextEvent;
                // Each channel is retried once; a second failure of the same channel shows the PiP
                // error and stops PiP.
                if (pip != null && !pip.equals(retriedPipChannel)) {
                    AppUtils.info("Retrying PiP", false, false, false);
                    startPip(retriedPipChannel = TVVideoActivity.nextEvent, pipSource);
                } else {
                    DialogHelper.showWithResIds(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.pip_error_title,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.pip_error_msg,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.close, null);
                    stopPip();
                }
            } else if (PlayerEvent.PLAYING_PIP.equals(event)) {
                MediaPlayerBase pip = pipPlayer;
                // Multipart PiP streams restore their position like the main player.
                if (pip != null && pip.isMultipart()) {
                    activateMoviePosition(pipPlayer);
                }
                showProgressBar(false);
            } else if (PlayerEvent.MOVIEPOSITION_SET.equals(event)) {
                syncSecondaryPlayer();
            } else if (PlayerEvent.TELETEXT_SUBTITLES_ENABLED.equals(event)) {
                // With "teletext2", a pending subtitle move notifies SUBTITLE_AVAILABLE with an
                // empty string, and TaskRunnable 15 runs on a new thread.
                if (AppPreferences.init(this).getBoolean2("teletext2", true)) {
                    if (SubtitleRegistry.movePending()) {
                        AppUtils.getServiceCache(this).notifyListeners("", "SUBTITLE_AVAILABLE");
                    }
                    new Thread(new TaskRunnable(this, 15)).start();
                }
            } else if (PlayerEvent.TELETEXT_SUBTITLES_DISABLED.equals(event)) {
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.layoutSubtitles).setVisibility(View.GONE);
                SubtitleRegistry.movePending();
            } else if (PlayerEvent.PLAYING_SUBTITLES.equals(event)) {
                ExoMediaPlayer subtitles = this.exoBackend;
                if (subtitles != null) {
                    int delay = this.pendingSubtitleTrack;
                    // The track number is offset by 100000: a pending track 3 selects 100003.
                    subtitles.selectSubtitleTrack(Math.abs(Math.abs(-100000) + delay));
                    syncSecondaryPlayer();
                }
            } else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
                // Second half of the Exo retry: after the stop requested in the error branch, the
                // player is rebuilt from currentStream and the stored URL, title and flags are
                // replayed.
                if (restartPending) {
                    runOnUiThread(new OverlayTask(this, 0));
                    restartPending = false;
                    initPlayer(currentStream);
                    String streamUrl = this.currentUrl;
                    boolean linked = this.audioMuted;
                    String serviceName = this.lastTitle;
                    boolean movie = this.lastFlag;
                    startPlayback(streamUrl, serviceName, linked, duration, movie);
                    reconnectStream();
                }
                showProgressBar(false);
            } else if (PlayerEvent.RELEASE_COMPLETE_PIP.equals(event)) {
                showProgressBar(false);
            } else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event)) {
                MediaPlayerBase mediaPlayer = this.player;
                if (mediaPlayer != null) {
                    ProgramInfo entry = player.channelInfo;
                    if (entry != null) {
                        // The playlist entry becomes the channel: its genre is the service
                        // reference and the title gets a 1-based position, so entry 0 of 12 reads
                        // "Name / M3U [1/12]".
                        ProgramEvent channelEvent = createEvent(entry.genre, entry.getDisplayName(),
                                entry.getDisplayName() + " / M3U [" + (this.player.buffer.index + 1) + "/" + this.player.buffer.entries.size() + "]");
                        setCurrentChannel(channelEvent);
                        TVVideoActivity.currentChannel = channelEvent;
                        ProgramEvent next = new ProgramEvent();
                        StringBuilder builder = new StringBuilder();
                        String title = entry.title;
                        // A missing entry title falls back to url, which is the empty string here.
                        next.setTitle(builder.append(title != null ? title : url).append(" ").append(entry.getDescription()).toString());
                        ProgramEvent current = TVVideoActivity.currentChannel;
                        current.parent = next;
                        current.linked = true;
                        showProgramInfo(current);
                        loadPicon(TVVideoActivity.currentChannel, entry);
                        showInfoBar(false, true, false);
                    }
                }
            } else if (PlayerEvent.PREPARING.equals(event)) {
                AsyncTask task = this.monitorTask;
                if (task != null) {
                    task.cancel(true);
                }
                // A fresh monitor task replaces any running one on its own pool (1–5 threads,
                // queue of 3); shutdown right after lets the pool end once the task finishes. The
                // flag is true for VLC.
                PreparePlaybackTask prepare = this.monitorTask = new PreparePlaybackTask(this, this.player, !shouldUseExo(currentStream));
                this.monitorStopped = false;
                ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 5, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(3, true));
                prepare.executeOnExecutor(pool, new Void[0]);
                pool.shutdown();
                ProgramEvent current = TVVideoActivity.currentChannel;
                // For recordings the controls treat playback as running, and zapPending is
                // cleared.
                if (current != null && current.hasFolderPath()) {
                    VideoPlaybackFragment.wasPlaying = true;
                    zapPending = false;
                }
            } else if (PlayerEvent.BUFFERING_AFTER_START.equals(event)) {
                bufferingCount++;
                if (!bufferingWarning && bufferingCount > 10) {
                    bufferingWarning = true;
                }
            } else if (PlayerEvent.END_REACHED.equals(event)) {
                // Only timeshift handles the end. If the next file already exists, channelId
                // advances and the finished file's length is added to startTime so positions stay
                // continuous: startTime 600 plus a length of 600 gives 1200. Otherwise the same,
                // still growing, file is replayed.
                if (TimeshiftManager.getInstance(this).active) {
                    TimeshiftManager timeshift = TimeshiftManager.getInstance(this);
                    // Continue with the next part if it has already been written
                    if (new File(timeshift.getTimeshiftPath(timeshift.channelId + 1, true)).exists()) {
                        MediaPlayerBase mediaPlayer = this.player;
                        long length = mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
                        TimeshiftManager nextPart = TimeshiftManager.getInstance(this);
                        nextPart.channelId++;
                        nextPart.startTime += length;
                        String nextUrl = getStreamUrl(this, transcoding, TimeshiftManager.getInstance(this).active);
                        ProgramEvent current = TVVideoActivity.currentChannel;
                        boolean linked = current.linked;
                        String serviceName = current.getServiceName();
                        boolean movie = TVVideoActivity.currentChannel.hasFolderPath();
                        startPlayback(nextUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, movie);
                        runOnUiThread(new PlayerUpdateTask(this, 9));
                        reconnectStream();
                    } else {
                        String nextUrl = getStreamUrl(this, transcoding, TimeshiftManager.getInstance(this).active);
                        boolean linked = TVVideoActivity.currentChannel.linked;
                        String serviceName = TVVideoActivity.currentChannel.getServiceName();
                        boolean movie = TVVideoActivity.currentChannel.hasFolderPath();
                        startPlayback(nextUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, movie);
                        reconnectStream();
                    }
                }
            } else if (PlayerEvent.DISPLAY_SETTINGS_CHANGED.equals(event)) {
                runOnUiThread(new PlayerUpdateTask(this, 10));
            }
        } else if (!supportsPipDisplay()) {
            AppUtils.info("Error playing " + this.player.resolveUrlPlaceholders() + " / Details: " + getInfoText(), false, false, false);
            this.monitorStopped = true;
            MediaPlayerBase mediaPlayer = this.player;
            if (mediaPlayer != null) {
                url = mediaPlayer.resolveUrlPlaceholders();
            }
            if (!counts.containsKey(url)) {
                counts.put(url, 0);
            }
            counts.put(url, ((Integer) counts.get(url)).intValue() + 1);
            int retry = ((Integer) counts.get(url)).intValue() >= 10
                    && (getInfoText() == null || !getInfoText().contains("UnrecognizedInputFormatException")) ? 0 : 1;
            if (getInfoText() != null && getInfoText().contains("release timed out")) {
                retry = 0;
            }
            if (!errorsSuppressed) {
                if (retry != 0) {
                    AppUtils.info("Retrying " + this.player.resolveUrlPlaceholders(), false, false, false);
                    retryUrl = this.player.resolveUrlPlaceholders();
                    // From the third failure of a URL, the retry waits one second.
                    if (((Integer) counts.get(url)).intValue() > 2) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {}
                    }
                    MediaPlayerBase current = this.player;
                    // The Exo player is stopped with restartPending, so RELEASE_COMPLETE replays;
                    // other players reconnect directly.
                    if (current instanceof ExoMediaPlayer) {
                        restartPending = true;
                        current.stopMedia(true, false, false);
                    } else {
                        reconnectStream();
                    }
                } else if (!this.player.buffer.skipErrorDialog) {
                    showProgressBar(false);
                    if (!errorDialogShown) {
                        errorDialogShown = true;
                        if (transcoding) {
                            DialogHelper.showWithOptionalButtons(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_transcode_title,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_transcode_msg,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.close,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.details, null, new TvVideoActionListener(this, 1));
                        } else {
                            String details = getInfoText();
                            String string = getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_message);
                            String message = isSeekable()
                                    ? getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_message)
                                    : string;
                            DialogHelper.showWithTexts(this, getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_title),
                                    message, "OK", "Details", null, new TvVideoActionListener(this, 1));
                        }
                    }
                }
            }
        } else {
            // During timeshift, an error restarts the timeshift download instead.
            AppUtils.info("Timeshift: Trying again " + getInfoText(), false, false, false);
            startTimeshift();
        }
    }

    /**
     * Index of the subtitle track to use, despite the name: during timeshift the saved
     * channelIndex, else the channel bookmark's subtitle index, else 0.
     */
    public final int getDefaultAudioIndex() {
        if (TimeshiftManager.getInstance(this).active) {
            int index = channelIndex;
            if (index != -1) {
                return index;
            }
        }
        if (currentChannel != null) {
            Bookmark bookmark = AppUtils.getServiceCache(this).getBookmark(currentChannel.getServiceRef());
            if (bookmark != null) {
                int index = bookmark.subtitle;
                if (index >= 0) {
                    return index;
                }
            }
        }
        return 0;
    }

    /**
     * Parsed from "default_subtitles"; 0 means no default language, and a non-numeric value throws
     * NumberFormatException.
     */
    public final int getDefaultSubtitleLanguage() {
        return Integer.valueOf(AppPreferences.init(this).getStringWithDefault("default_subtitles", "0"));
    }

    @Override
    public final void onStarted() {}

    /**
     * Returns the audio delay value at that position of the AppUtils delay list, not a bouquet id.
     */
    public final int getBouquetIdAt(int position) {
        return (Integer) AppUtils.getDelays().get(position);
    }

    @Override
    public final int getSeekStep(int index) {
        // Timeshift always jumps 10 s; otherwise step sizes 0–3 come from preferences (defaults
        // 30, 30, 60, 300 s), and other indices give 10.
        if (supportsPipDisplay()) {
            return 10;
        }
        if (index == 0) {
            return AppPreferences.init(this).getIntValue(30, "record_jump");
        }
        if (index == 1) {
            return AppPreferences.init(this).getIntValue(30, "record_jump_1_3");
        }
        if (index == 2) {
            return AppPreferences.init(this).getIntValue(60, "record_jump_4_6");
        }
        if (index == 3) {
            return AppPreferences.init(this).getIntValue(300, "record_jump_7_9");
        }
        return 10;
    }

    public final ProgramEvent createEvent(String serviceRef, String serviceName, String title) {
        ProgramEvent event = new ProgramEvent();
        // A blank title, or one equal to the service name, becomes the "no details" text: title
        // "Ch1" on service "Ch1" shows no_details.
        event.setTitle(title == null || title.trim().length() == 0 || title.equals(serviceName)
                ? getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_details) : title);
        event.setServiceRef(serviceRef);
        event.setServiceName(serviceName);
        return event;
    }

    @Override
    public final void onProgress(float progress, int seconds) {
        ProgramEvent channel = TVVideoActivity.currentChannel;
        // Hidden events are downloads: progress 0.375 is stored as 37 percent and listeners are
        // told.
        if (channel != null && channel.hidden) {
            StorageInfo download = AppUtils.getServiceCache(this).database.getDownloadByLocation(TVVideoActivity.currentChannel.folderPath);
            if (download != null) {
                download.available = (int) (progress * 100.0F);
                AppUtils.getServiceCache(this).database.updateDownload(download);
                AppUtils.getServiceCache(this).notifyListeners(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (channel != null && isSeekable()) {
            TVVideoActivity.currentChannel.setScore(100.0F * progress);
            Database database = AppUtils.getServiceCache(this).database;
            ProgramEvent current = TVVideoActivity.currentChannel;
            database.saveMovieProgress(current.folderPath, current.durationSeconds, progress, seconds);
            AppUtils.getServiceCache(this).notifyListeners(seconds, "MOVIE_PROGESS_SECONDS_UPDATED");
            AppUtils.getServiceCache(this).notifyListeners(null, "MOVIE_LOCATION_CURSOR_REFRESH");
            if (AppPreferences.init(this).getBoolean2("save_movie_pos", true)) {
                int duration = TVVideoActivity.currentChannel.durationSeconds;
                ServiceCache markers = cuts;
                if (markers != null) {
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry entry : (Set<Map.Entry>) markers.entries.entrySet()) {
                        if (((Integer) entry.getKey()).intValue() != 3) {
                            for (Long position : (List<Long>) entry.getValue()) {
                                if (builder.length() > 0) {
                                    builder.append(",");
                                }
                                builder.append(entry.getKey());
                                builder.append(":");
                                builder.append(position);
                            }
                        }
                    }
                    String s = builder.toString();
                    if (s != null) {
                        s.trim();
                    }
                }
            }
        }
    }


	/**
	 * When set, onCreate ends by entering system PiP once and clears it.
	 */
	public static boolean pipRecordingChecked = false;
	public boolean controlsVisible;

	/**
	 * Picture-in-picture window buttons: seekable content gets previous, play/pause and forward
	 * (codes 4, 1, 5); live gets previous and next event (2, 3).
	 */
	public final ArrayList buildMediaActions() {

		 ArrayList actions = new ArrayList<>();

		if (isSeekable()) {

			actions.add(new RemoteAction(PermissionUtils.createThirdIcon(this), getString(R.string.rc_prev), getString(R.string.rc_prev),
					createMediaPendingIntent(4)));
			actions.add(new RemoteAction(PermissionUtils.createFourthIcon(this), getString(R.string.rc_play)+"/"+getString(R.string.rc_pause), getString(R.string.rc_play)+"/"+getString(R.string.rc_pause),
					createMediaPendingIntent(1)));
			actions.add(new RemoteAction(PermissionUtils.createSecondIcon(this), getString(R.string.rc_forward), getString(R.string.rc_forward),
					createMediaPendingIntent(5)));
		} else
		{
			actions.add(new RemoteAction(PermissionUtils.createResourceIcon(this), getString(R.string.prev_event), getString(R.string.prev_event),
					createMediaPendingIntent(2)));
			actions.add(new RemoteAction(PermissionUtils.createFirstIcon(this), getString(R.string.next_event), getString(R.string.next_event),
					createMediaPendingIntent(3)));
		}

		return actions;

   	}

	public final PendingIntent createMediaPendingIntent(int nr) {
		Intent i = new Intent("media_control").putExtra("control_type", nr);

		// The code doubles as request code; PendingIntents that differ only in extras count as
		// equal, so sharing one code would let FLAG_UPDATE_CURRENT overwrite every button's
		// "control_type". FLAG_IMMUTABLE is required from Android 12.
		return PendingIntent.getBroadcast(this, nr, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The provider instance is set up before the base class's onCreate runs.
		TvheadendProvider.initInstance(this);
		super.onCreate(savedInstanceState);

		AppUtils.getInstance(this);
		DisplayHelper.getInstance();
		AppUtils.log("TVVideoActivity start",false, false, false);
		settingsOpened = false;
		AppUtils.hideSystemUi(this);
		activityCreated = true;
		remoteControlShown = false;
		// Registers this activity for property changes, which propertyChange handles until
		// onDestroy unregisters it.
		AppUtils.getInstance(this).addListener(this);
		DisplayHelper.getInstance().attach(this);
		changeChannelsUp = AppPreferences.init(this).getStringWithDefault("change_channels", "right").equals("up");

		try
		{
			// A non-numeric "defaultDisplayMode" ends in the empty catch and leaves the display
			// mode unchanged.
			int displayMode = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("defaultDisplayMode", "-1"));
			adjustDisplayRefresh(displayMode);
		}
		catch (Exception e)
		{
		}

		boolean pinRequired = false;
		if (getIntent() != null && getIntent().getData() != null) {
			List par = getIntent().getData().getPathSegments();

			String s;
			if (par.size() >= 2 && TextUtils.equals((CharSequence) par.get(0), "play")) {
				s = ((String) par.get(1)).replace(";", "/");
				boolean recording = false;
				// A recording needs at least five segments and "1" as the third.
				if (par.size() >= 5 && "1".equals(par.get(2))) {
					recording = true;
				}

				ProgramEvent newChannel = new ProgramEvent();
				setCurrentChannel(newChannel);
				currentChannel = newChannel;

				Service2 svc = AppUtils.getInstance(this).getServiceByRef(null, s);
				if (svc != null) {
					AppUtils.log("Svc to play: " + svc.name, false, false, false);

					currentChannel.setTitle("");
					currentChannel.setServiceRef(s);
					currentChannel.setServiceName(svc.name);
				}

				currentServiceRef = AppUtils.getInstance(this).resolveService(s, true).rawRef;

				if (recording) {
					String file = ((String) par.get(3)).replace(";", "/");
					String genre = (String) par.get(4);
					AppUtils.log("WatchNext/Recommendations: Movie to play: " + s + "/" + file + "/" + genre, false, false, false);

					currentChannel.subtitle = file;
					currentChannel.recording = true;
					// The file name is quote-escaped before being placed in the double-quoted
					// filter.
					Cursor cursor = AppUtils.getInstance(this).database.database.query("movies", (String[]) null, "file = \"" + Database.escapeQuotes(file) + "\"", (String[]) null, (String) null, (String) null, (String) null, (String) null);

					try {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {

							ProgramEvent event = new ProgramEvent();
							event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
							event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
							event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
							event.setPrimaryName(cursor.getString(cursor.getColumnIndexOrThrow("description")));
							event.setSecondaryName(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
							event.subtitle = (cursor.getString(cursor.getColumnIndexOrThrow("file")));
							event.eventId = (cursor.getLong(cursor.getColumnIndexOrThrow("size")));
							event.folderPath = (cursor.getString(cursor.getColumnIndexOrThrow("servicereffile")));
							event.durationSeconds = (cursor.getInt(cursor.getColumnIndexOrThrow("length")));
							event.updateEndTime();
							event.setFolder(cursor.getString(cursor.getColumnIndexOrThrow("location")));

							try {
								event.setStart(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
							} catch (ParseException e) {
							}

							Integer prio = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
							if (prio != null) {
								event.setPriority(prio);
							}

							Float score = cursor.getFloat(cursor.getColumnIndexOrThrow("seenpercent"));
							if (score != null) {
								event.setScore(score);
							}

							// The database row replaces the bare event; with no row,
							// currentChannel becomes null and onCreate returns without starting
							// playback.
							currentChannel = event;
						} else {
							currentChannel = null;
						}
					} finally {
						cursor.close();
					}

					if (currentChannel == null) {
						return;
					}
				} else {
					AppUtils.log("WatchNext/Recommendations: Svc to play: " + s, false, false, false);
					String tag = "";
					// Live link: a bouquet in "protected_bqs" that is not in "unlocked_bqs" asks
					// for the PIN. PIN_SUCCESS with code 5 (pinPosition) then starts the stream
					// and unlocks the bouquet.
					Set whitelist = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_bqs");
					Set unlocked = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "unlocked_bqs");
					if (AppUtils.getInstance(this).getBouquetForService(currentServiceRef) != null) {
						tag = AppUtils.getInstance(this).getBouquetForService(currentServiceRef).bouquetId;
					}

					if (whitelist.contains(tag)) {
						if (!unlocked.contains(tag)) {
							PasswordDialog tmpDialog = new PasswordDialog();
							tmpDialog.mode = 2;
							tmpDialog.pinPosition = 5;
							tmpDialog.activity = this;

							try {
								tmpDialog.show(getFragmentManager(), "fragment_change_pin_dialog");
							} catch (Exception e) {
							}

							pinRequired = true;
						}
					}
				}

				String extPlayer = resolvePlayer(this, currentChannel);
				// A PIN prompt or the internal player continues here; an external player takes
				// over and onCreate returns.
				if (pinRequired || extPlayer == null || "EXO".equals(extPlayer) || "SOFTWARE".equals(extPlayer)) {
				} else {
					startExternalPlayer(this, currentChannel, extPlayer);
					return;
				}
			}
		}
		isTimeshift = AppPreferences.init(this).getBoolean("transcoding_enabled", false);
		int transcodingBehaviour = AppPreferences.init(this).getIntValue(0, "transcoding_behaviour");
		// With transcoding on and behaviour 1, the user picks stream or transcode in a dialog that
		// starts playback; with a PIN pending nothing starts until PIN_SUCCESS.
		if (!pinRequired && isTimeshift && transcodingBehaviour == 1)
		{
			DialogHelper.showWithOptionalButtons(this, R.string.stream_or_transcode, R.string.stream_or_transcode_msg, R.string.stream_or_transcode_stream,
					null, R.string.stream_or_transcode_transcode, new TvVideoActionListener(this, 5));
		} else if (!pinRequired)
		{
			startStream();
		}

		String sleepDuration = AppPreferences.init(this).getStringWithDefault("sleeptimer", "");
		String sleepDurationManual = AppPreferences.init(this).getStringWithDefault("sleeptimer_manual", "");
		// Active when "sleeptimer" is set to anything but "0", or a manual duration is set.
		sleepTimerActive = (sleepDuration.length() > 0 && !("0".equals(sleepDuration))) || sleepDurationManual.length() > 0;

		// start timer
		try
		{
			if (sleepTimer != null)
			{
				sleepTimer.cancel();
			}
			sleepTimer = new Timer();
			TimerTask task = new UiUpdateTask(this, 0);

			Date currentTime = new Date();
			// Aligns the minute task to the next minute boundary plus one second: at second 45 the
			// first run is in 16000 ms. A leap second value of 61 gives 0, replaced by 60000.
			int initialDelay = (60 - currentTime.getSeconds() + 1) * 1000;
			if (initialDelay <= 0)
			{
				initialDelay = 60 * 1000;
			}
			sleepTimer.schedule(task, initialDelay, 60 * 1000);
		}
		catch (Exception e)
		{
			StringUtils.logException(e, new StringBuilder("Timer exception: "), false, false, false);
		}

		// The help overlay appears once; the flag is stored before it is shown.
		if (!AppPreferences.init(this).getBoolean("help_osd_v9", false))
		{
			AppPreferences.init(this).setBoolean("help_osd_v9", true);

			boolean changeChannelsUpPriv = changeChannelsUp;

			int helpString;
			int up = AppPreferences.init(this).getIntValue(0, "button_up");
			int longUp = AppPreferences.init(this).getIntValue(2, "button_long_up");
			int down = AppPreferences.init(this).getIntValue(1, "button_down");
			int longDown = AppPreferences.init(this).getIntValue(3, "button_long_down");
			int right = AppPreferences.init(this).getIntValue(0, "button_right");
			int longRight = AppPreferences.init(this).getIntValue(2, "button_long_right");
			int left = AppPreferences.init(this).getIntValue(1, "button_left");
			int longLeft = AppPreferences.init(this).getIntValue(3, "button_long_left");

			ImageView helpView = findViewById(R.id.imageViewHelp);
			View layoutHelp = findViewById(R.id.layoutHelp);

			helpView.setVisibility(View.VISIBLE);
			helpView.bringToFront();
			layoutHelp.setVisibility(View.VISIBLE);
			layoutHelp.bringToFront();

			helpView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osd_help, this.getTheme()));

			// When channels change with up/down, top and bottom label channel next and previous
			// and left/right carry the configurable actions with long-press labels; otherwise the
			// roles swap.
			if (changeChannelsUpPriv) {
				findViewById(R.id.textViewHelpTopLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpBottomLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpLeftLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpRightLong).setVisibility(View.VISIBLE);

				helpString = R.string.help_channel_prev;
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(helpString);

				helpString = R.string.help_channel_next;
				((TextView)findViewById(R.id.textViewHelpTop)).setText(helpString);

				helpString = helpStringResId(right);
				((TextView)findViewById(R.id.textViewHelpRight)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longRight)));

				helpString = helpStringResId(left);
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longLeft)));
			} else {
				findViewById(R.id.textViewHelpTopLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpBottomLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpLeftLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpRightLong).setVisibility(View.GONE);

				helpString = R.string.help_channel_prev;
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(helpString);

				helpString = R.string.help_channel_next;
				((TextView)findViewById(R.id.textViewHelpRight)).setText(helpString);

				helpString = helpStringResId(up);
				((TextView)findViewById(R.id.textViewHelpTop)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpTopLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longUp)));

				helpString = helpStringResId(down);
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longDown)));
			}

			// start timer
			Timer helpTimer = new Timer();
			// The help hides via UiPostTimerTask, first after 7 s, then every 5 s.
			TimerTask helpTask = new UiPostTimerTask(this, helpView, layoutHelp, helpTimer);
			helpTimer.schedule(helpTask, 7000, 5000);
		}

		findViewById(R.id.imageButtonServicePrev).setOnClickListener(new TimelineClickListener(this, 0));
		findViewById(R.id.imageButtonServiceNext).setOnClickListener(new TimelineClickListener(this, 1));

		if (currentChannel != null && !currentChannel.hasFolderPath())
		{
			FragmentNavigator.getInstance().getCachedSource(this, currentServiceRef);
		}

		AppUtils.getInstance(this).acquireWakeLocks(getApplicationContext(), false, true);

		// The media session is created when voice control is enabled or system PiP is available.
		if (AppPreferences.init(this).getBoolean("use_voice", true) || isPaused())
		{
			AppUtils.log("MediaSession TV: Create",false, false, false);
			mediaSession = new MediaSessionCompat(this, PlayerActivity.class.getSimpleName(), null, null);
			mediaSession.setCallback(new android.support.v4.media.session.MediaSessionCallback(this, 2), null);
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			updateMediaSession(true);
			mediaSession.setActive(true);
		}

		setCurrentChannel(currentChannel);

		if (pipRecordingChecked)
		{
			pipRecordingChecked = false;
			startPip();
		}
	}

	/**
	 * Find position of delay item
	 * The delay items are a ArrayList of Integers
	 */
	public final int findDelayPosition(int searchNumber, int offset)
	{
		// Returns the delay's list position plus offset, e.g. [-100, 0, 100] with search 0 and
		// offset 1 gives 2. An unknown value gives the middle index size/2; the caller checks
		// bounds.
		ArrayList<Integer> delays = AppUtils.getInstance(this).getDelays();

		int tmpCount = 0;
		for (Integer tmp : delays)
		{
			if (tmp.equals(searchNumber))
			{
				return tmpCount + offset;
			}
			tmpCount++;
		}

		AppUtils.log("Delay not found: " + searchNumber + "/" + offset,false, false, false);
		return delays.size() / 2;
	}

	// prev selects the previous entry, next the following one, neither the current one
	public final ProgramEvent getServiceEvent(boolean prev, boolean next)
	{
		// In M3U mode (buffer.finished) the playlist index moves, passing over null entries.
		// Running off either end clears finished, points currentChannel at the playlist URL,
		// clears the playlist and falls back to the channel list. There, prev wraps to the last
		// row and next to the first.
		ProgramEvent resultEvent				= null;
		ProgramInfo resultMovie					= null;

		boolean playlist				 = false;
		try
		{
			if (player.buffer.finished)
			{
				playlist						 = true;
				if (prev)
				{
					// At index 0, previous ends playlist mode instead of wrapping.
					if (player.buffer.index > 0)
					{
						player.buffer.index--;
						resultMovie				 = player.buffer.getCurrentEntry();
						while (resultMovie == null)
						{
							if (player.buffer.index <= 0)
							{
								break;
							}

							player.buffer.index--;
							resultMovie = player.buffer.getCurrentEntry();
						}
					} else
					{
						player.buffer.finished		  = false;
					}
					player.channelInfo    = resultMovie;
				} else
				{
					if (player.buffer.entries.size() > player.buffer.index + 1)
					{
						player.buffer.index++;
						resultMovie				 = player.buffer.getCurrentEntry();
						while (resultMovie == null)
						{
							if (player.buffer.entries.size() <= player.buffer.index + 1)
							{
								break;
							}

							player.buffer.index++;
							resultMovie = player.buffer.getCurrentEntry();
						}
					} else
					{
						player.buffer.finished		  = false;
					}
					player.channelInfo    = resultMovie;
				}
				// The title shows the 1-based position and the parent holds summary plus
				// description as the "next" line.
				if (resultMovie != null)
				{
					AppUtils.log("getServiceEvent M3U: " + resultMovie.genre,false, false, false);
					ProgramEvent tmpEvent = createEvent(resultMovie.genre, resultMovie.getDisplayName(), resultMovie.getDisplayName() + " / M3U [" + (player.buffer.index + 1) + "/" + player.buffer.entries.size() + "]");
					tmpEvent.setPrimaryName(resultMovie.genre);
					tmpEvent.parent = new ProgramEvent();
					tmpEvent.parent.setTitle((resultMovie.summary == null ? "" : resultMovie.summary) + " " + resultMovie.getDescription());
					tmpEvent.linked = true;
					loadPicon(tmpEvent, resultMovie);

					return tmpEvent;
				} else
				{
					/* No more entries, play the servicerefurl of the last position */
					if (player.playlistUrl != null)
					{
						ProgramEvent tmp						= currentChannel;
						if (tmp != null)
						{
							tmp.setServiceRef(player.playlistUrl);
						}
					}
					player.buffer.entries.clear();
					player.buffer.finished = false;
				}
			}

			Cursor servicesCursor				   = AppUtils.getInstance(this).database.getEpgChannels(currentServiceRef, false);
			try
			{
				servicesCursor.moveToFirst();
				while (!servicesCursor.isAfterLast())
				{
					int serviceRefIndex			 = servicesCursor.getColumnIndexOrThrow("serviceref");
					String serviceRef			   = servicesCursor.getString(serviceRefIndex);
					boolean matchesBuffer		   = false;
					// In playlist mode an IPTV row whose URL starts with the playlist URL also
					// counts as the current channel.
					if (playlist)
					{
						if (WebifConnection.isIptvReference(serviceRef) && player.playlistUrl != null)
						{
							String cleanRef	 = WebifConnection.getIptvUrl(serviceRef, null);
							matchesBuffer	   = cleanRef.startsWith(player.playlistUrl);
						}
					}

					if (currentChannel.getServiceRef().equals(serviceRef) || matchesBuffer)
					{
						if (prev)
						{
							if (!servicesCursor.isFirst())
							{
								servicesCursor.moveToPrevious();
							} else
							{
								servicesCursor.moveToLast();
							}

							resultEvent		 = AppUtils.getInstance(this).database.cursorToEpgEvent(servicesCursor);

							return resultEvent;
						} else if (next)
						{
							if (!servicesCursor.isAfterLast())
							{
								servicesCursor.moveToNext();

								// Past the last row, next wraps to the first: with three channels
								// and the third playing, next returns the first.
								if (servicesCursor.isAfterLast())
								{
									servicesCursor.moveToFirst();
								}
							} else
							{
								servicesCursor.moveToFirst();
							}

							resultEvent		 = AppUtils.getInstance(this).database.cursorToEpgEvent(servicesCursor);
							return resultEvent;
						} else
						{
							resultEvent		 = AppUtils.getInstance(this).database.cursorToEpgEvent(servicesCursor);
							return resultEvent;
						}
					}

					servicesCursor.moveToNext();
				}
			}
			finally
			{
				servicesCursor.close();
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("Error in getServiceEvent",e);
		}

		// No match or any failure gives null, which callers treat as "stay".
		return null;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Objects.toString(newConfig);

		// In PiP the player is resized to the new window size, converted from dp to pixels.
		if (PlayerActivity.inPictureInPicture)
		{
			if (player != null)
			{
				player.setVideoSize(AppUtils.dpToPx(newConfig.screenWidthDp), AppUtils.dpToPx(newConfig.screenHeightDp));
			}
		}
	}


    /**
     * Set by STOP_PIP with a value; onDestroy then keeps timeshift running and the
     * TimeshiftManager instance alive, and resets this flag.
     */
    public static boolean pipStopRequested;

    /**
     * True when a long press was already acted on; onKeyUp then does not fire the short action.
     */
    public boolean longPressHandled = false;

    @Override
    public final void onDestroy() {
        activityCreated = false;
        // Unpauses timeshift before teardown.
        setVideoLocked(false);

        AppUtils.getEpgStore(this).unregisterListener(this);
        channelChanging = false;
        activityDestroyed = true;
        FragmentNavigator.detailsOverlayActive = false;
        FragmentNavigator.getInstance().cachedSource = null;
        activityRef = null;
        FragmentNavigator.getInstance().removeChannelList(this);

        try {
            // A manual sleep time lasts only for this activity.
            AppPreferences.init(this).setString("sleeptimer_manual", "");
            if (sleepTimer != null)
                sleepTimer.cancel();

            if (clockTimer != null)
                clockTimer.cancel();
        } catch (Exception e) {
        }
        // Timeshift stops unless input is blocked or PiP is being stopped.
        if (!inputBlocked && !pipStopRequested)
            TimeshiftManager.getInstance(this).stop();

        if (currentChannel != null)
            AppPreferences.init(this).setString("last_channel", currentChannel.getServiceRef());

        activityCreated = false;
        AppUtils.getEpgStore(this).releaseWakeLocks();

        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        if (pipStopRequested)
            pipStopRequested = false;
        else {
            // Outside the PiP stop path, the manager's context is released and the singleton
            // dropped.
            TimeshiftManager timeshiftManager = TimeshiftManager.instance;
            if (timeshiftManager != null) {
                timeshiftManager.context = null;
                TimeshiftManager.instance = null;
            }
        }

        SubtitleRegistry.movePending();

        super.onDestroy();
    }

    /**
     * Dispatches keys by screen state, in order: HbbTV page, bouquet change, settings activity,
     * seek bar, the delay or speed panel, normal playback, the timeline. Afterwards play/pause,
     * seek, colour, select, info and back keys are handled. Anything not returned earlier goes to
     * the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (activeOverlay != null)
                return super.onKeyDown(keyCode, event);

            // Returning false swallows every key while a bouquet change is pending.
            if (bouquetChanging)
                return false;

            AppUtils.logDebug("KeyDown: " + keyCode, false, false, false);
            userInteracted = true;

            if (settingsOpened) {
                AppUtils.logDebug("KeyDown: settingsOpened" + keyCode, false, false, false);
                return super.onKeyDown(keyCode, event);
            }

            // While the seek bar is active, or live content is seekable, keys are consumed here.
            if (seekBarActive || (isLiveStream() && isSeekable())) {
                AppUtils.logDebug("KeyDown: Skipped " + seekBarActive, false, false, false);
                return true;
            }

            if (lastKeyDown == null || lastKeyDown != keyCode) {
                lastKeyDown = keyCode;
                AppUtils.logDebug("Key: lastKeyDown" + lastKeyDown, false, false, false);
            }
            LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
            LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

            TableRow tableRowHelp = (TableRow) findViewById(R.id.tableRowHelp);
            boolean detailsVisible = detailsLayout.getVisibility() == View.VISIBLE;

            // settingsVisible is the audio delay panel and settingsAlternate the playback speed
            // panel.
            if (isSettingsVisible() && player != null) {
                AppUtils.logDebug("KeyDown: SettingsLayoutVisible", false, false, false);

                if (settingsVisible) {
                    // With isPressed true, navigation and switch keys stay unhandled for default
                    // handling.
                    if (isNavigationKey(keyCode, currentChannel, true))
                        return false;
                    else if (isSwitchKey(keyCode, currentChannel, true))
                        return false;
                    else if (isSelectKey(keyCode)) {
                        CheckBox checkboxDefault = (CheckBox) this.findViewById(R.id.checkboxDefault);
                        if (checkboxDefault.hasFocus())
                            checkboxDefault.setChecked(!checkboxDefault.isChecked());
                        CheckBox checkboxChannel = (CheckBox) this.findViewById(R.id.checkboxDefaultChannel);
                        if (checkboxChannel.hasFocus())
                            checkboxChannel.setChecked(!checkboxChannel.isChecked());
                        return false;
                    } else if (isBackKey(keyCode)) {

                        // Closing the panel saves the delay as global default and/or for this
                        // channel, in ms (player value / 1000); an unchecked channel box clears
                        // the channel delay with -1.
                        CheckBox checkboxDefault = (CheckBox) this.findViewById(R.id.checkboxDefault);
                        if (checkboxDefault.isChecked()) {
                            int delay = (int) (player.getAudioDelay() / 1000);
                            AppPreferences.init(this).setInt(delay, "audio_delay_global");
                            checkboxDefault.setChecked(false);
                        }

                        CheckBox checkboxChannel = (CheckBox) this.findViewById(R.id.checkboxDefaultChannel);
                        if (checkboxChannel.isChecked()) {
                            int delay = (int) (player.getAudioDelay() / 1000);
                            saveAudioDelay(delay);
                            checkboxChannel.setChecked(false);
                        } else
                            saveAudioDelay(-1);

                        this.hideSettings();
                        this.showInfoBar(true, false, false);
                        return false;
                    } else {
                        // Right and left step through the delay list from the current value; any
                        // other key resolves to index 0, the first delay in the list. The player
                        // gets the value times 1000 and the panel shows it in ms.
                        int index;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            index = findDelayPosition((int) (player.getAudioDelay() / 1000), 1);
                        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                            index = findDelayPosition((int) (player.getAudioDelay() / 1000), -1);
                        else
                            index = 0;
                        if (index < 0 || index >= AppUtils.getDelays().size()) ;
                        else {
                            int newId = getBouquetIdAt(index);
                            player.setAudioDelay(newId * 1000);
                            audioDelayMs = newId * 1000;
                            TextView valueText = (TextView) findViewById(R.id.textViewSettingValue);
                            valueText.setText(newId + " ms");
                        }
                    }
                } else if (settingsAlternate) {
                    float speed = player.getPlaybackSpeed();

                    if (isBackKey(keyCode) || isSelectKey(keyCode)) {
                        this.hideSettings();
                        this.showInfoBar(true, false, false);
                        return false;
                    } else {
                        // Speed moves in 0.25 steps below 1.5 and in 0.5 steps above: 1.5 right
                        // gives 2.0, 2.0 left gives 1.5, 1.5 left gives 1.25. Values outside (0,
                        // 5] are not applied.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (speed < 1.5f)
                                speed += 0.25;
                            else
                                speed += 0.5;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                            if (speed <= 1.5f)
                                speed -= 0.25;
                            else
                                speed -= 0.5;
                        }

                        if (speed > 0 && speed <= 5.0f) {
                            player.setPlaybackRate(speed);

                            TextView valueText = (TextView) findViewById(R.id.textViewSettingValue);
                            valueText.setText(speed + "x");
                        }
                    }
                }
            } else if (!detailsVisible && !channelChanging) {
                // Select with a typed channel number zaps to that position in the bouquet.
                if (isSelectKey(keyCode) && channelNumberVisible) {

                    int channelNumber = getChannelNumber();

                    setBookmarkIndex(channelNumber);

                    hideChannelNumber();

                    return true;
                }

                // Digit keys build a channel number only for live channels.
                if (isDigitKey(keyCode) && currentChannel != null && !currentChannel.hasFolderPath()) {
                    handleChannelDigit(keyCode);
                    return true;
                }

                if (isNavigationKey(keyCode, currentChannel, false) && !FragmentNavigator.isAnyListShown()) {

                    // The first key-down stores the time. Repeats held past 0.8 s fire the long
                    // action at once, and onDirectionKeyDown resets delayIndex so the key-up does
                    // nothing more. A shorter press is resolved in onKeyUp.
                    if (delayIndex == 0) {
                        keyDownTime = new Date().getTime();
                        delayIndex = 1;
                    } else if (((new Date().getTime() - keyDownTime) / 1000.0) > 0.8) {
                        this.onDirectionKeyDown(true);
                    }
                    return false;
                } else if (isSwitchKey(keyCode, currentChannel, false) && !FragmentNavigator.isAnyListShown()) {
                    if (delayIndex == 0) {
                        keyDownTime = new Date().getTime();
                        delayIndex = 2;
                    } else if (((new Date().getTime() - keyDownTime) / 1000.0) > 0.8) {
                        this.performButtonAction(true);
                    }
                    return false;
                }

                // Recordings: right, fast forward and L1 seek forward by step 0, left, rewind and
                // L2 seek back. With a list shown, only the media keys and shoulder buttons seek.
                if (currentChannel == null || currentChannel.hasFolderPath()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                        if (FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                && keyCode != KeyEvent.KEYCODE_BUTTON_L1)
                            return false;

                        setSeekSteps(getSeekStep(0));

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                        if (FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                                && keyCode != KeyEvent.KEYCODE_BUTTON_L2)
                            return false;

                        setSeekSteps(getSeekStep(0) * -1);

                        return true;
                    }
                } else {

                    hideChannelNumber();
                    if (isPrevKey(keyCode)
                            || isNextKey(keyCode)
                            || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                            || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L1
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {

                        // Live outside timeshift: next keys zap to the following channel
                        // (showOverlay), previous keys to the preceding one (hideOverlay). L1/L2
                        // never zap, and with a list shown only fast forward and rewind do.
                        if ((!TimeshiftManager.getInstance(this).active && !inputBlocked)
                                || FragmentNavigator.isAnyListShown()) {
                            if (isNextKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                                if ((FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                                        || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
                                    return false;

                                showOverlay();

                                return true;
                            } else if (isPrevKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                                if ((FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND)
                                        || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
                                    return false;

                                hideOverlay();

                                return true;
                            }
                        } else {
                            // During timeshift the same keys seek by step 0 instead of zapping.
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                    || isNextKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
                                setSeekSteps(getSeekStep(0));
                            else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                    || isPrevKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
                                setSeekSteps(getSeekStep(0) * -1);
                            else {
                                showStopTimeshiftDialog(keyCode, event, null, -1);
                            }
                        }
                    }
                }
            } else if (channelChanging && !FragmentNavigator.detailsOverlayActive && timelineView != null) {
                // With the timeline menu open, only down or back act, closing the menu.
                if (pendingZap) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || isBackKey(keyCode)) {
                        hideTimelineMenu();
                        return true;
                    }

                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    hideTimelineMenu();

                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
                    AppUtils.getEpgStore(this).notifyListeners(null, "TIMELINE_ACTIVATE_MENU");
                    return true;
                } else {
                    hideChannelNumber();
                    // The selected timeline event becomes currentVideo, which the details overlay
                    // and PIN_SUCCESS codes 10, 11 and 14 act on.
                    VideoDetailsFragment.currentVideo = timelineView.getSelectedEvent();
                    if (handleTimelineKey(timelineView, keyCode))
                        return true;
                    else if (isSelectKey(keyCode)) {
                        DreamTimelineTVView.touchUsed = true;
                        FragmentNavigator.getInstance()
                                .showDetailsOverlayFull(
                                        this,
                                        R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, false, null, false, false);

                        return true;
                    } else if (isBackKey(keyCode)) {
                        hideTimelineHelp();
                        return true;
                    }
                }
            } else {
                AppUtils.logDebug("Ignoring because detailsvisible " + channelChanging + "/" + FragmentNavigator.detailsOverlayActive + "/" + detailsVisible, false, false, false);
            }

            // isTvDevice toggles play/pause and may start timeshift; the controls fragment's icon
            // is then updated.
            boolean isPlayPause = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_BUTTON_Y;
            if (isPlayPause) {
                hideChannelNumber();
                final boolean isTabletOrTv = this.isTvDevice();

                if (activityRef != null && activityRef.get() != null) {
                    VideoPlaybackFragment inst = (VideoPlaybackFragment) activityRef.get();
                    inst.updatePlayPauseIcon(isTabletOrTv);
                }

                return true;
            } else {
                if (handleSeekKey(keyCode)) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
                    dispatchMenuAction(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_blue", "2")));
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
                    dispatchMenuAction(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_red", "5")));
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
                    dispatchMenuAction(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_yellow", "6")));
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
                    dispatchMenuAction(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_green", "3")));
                    return true;
                } else if ((isSelectKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO) && currentChannel != null) {
                    hideChannelNumber();
                    if (FragmentNavigator.detailsOverlayActive)
                        return false;
                    else if (settingsVisible || settingsAlternate)
                        resetTeletext();
                    else if (FragmentNavigator.isAnyListShown())
                        return false;
                    else {
                        TimeshiftManager st = TimeshiftManager.getInstance(
                                this);
                        // Select or info normally shows the bottom bar; during a paused timeshift
                        // that is not playing, it resumes instead.
                        if ((!(st.active && st.paused) && !inputBlocked) || player.isPlaying()) {
                            if (!pipStopping)
                                showBottomBar();
                        } else
                            togglePlayPause();

                    }

                    return true;

                } else if (isBackKey(keyCode)) {

                    // Back closes the first thing open, in this order: controls, channel number,
                    // details overlay, settings panel, details, progress bar. Then it stops
                    // timeshift (with a prompt) or PiP, or asks before closing. Otherwise it falls
                    // through to the default back handling.
                    if (FragmentNavigator.mainScreenActive) {
                        this.refreshSettings();
                        return true;
                    } else if (channelNumberVisible) {
                        hideChannelNumber();
                        return true;
                    } else if (FragmentNavigator.detailsOverlayActive) {
                        FragmentNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
                        if (FragmentNavigator.channelListActive) {
                            try {
                                Thread.sleep(500);
                                return true;
                            } catch (InterruptedException e) {
                            }
                        }
                        return true;
                    } else if (settingsVisible || settingsAlternate) {
                        resetTeletext();
                        return true;
                    } else if (detailsLayout.getVisibility() == View.VISIBLE) {
                        detailsLayout.setVisibility(View.GONE);
                        tableRowHelp.setVisibility(View.GONE);

                        return true;
                    } else if (progressBarLayout.getVisibility() == View.VISIBLE) {
                        detailsLayout.setVisibility(View.GONE);

                        View bBar = findViewById(R.id.buttonBarLayoutServices);
                        bBar.setVisibility(View.GONE);
                        bouquetSwitchPending = false;
                        progressBarLayout.setVisibility(View.GONE);
                        tableRowHelp.setVisibility(View.GONE);
                        return true;
                    } else {
                        if (TimeshiftManager.getInstance(this).active || inputBlocked) {
                            this.showStopTimeshiftDialog(keyCode, event, null, -1);
                            return true;
                        } else if (pipPlayer != null) {
                            stopPip();
                            return true;
                        } else {
                            if (AppPreferences.init(this).getBoolean("ask_close_video", false)) {
                                DialogHelper.showWithOptionalButtons(this, R.string.close,
                                        R.string.ask_close_video_question, R.string.ok,
                                        R.string.cancel, null, new TvVideoActionListener(this, 6));

                            } else if (pipPlayer != null)
                                stopPip();
                        }
                    }

                } else {
                    AppUtils.logDebug("Unknown key pressed: " + keyCode, false, false, false);
                }

            }

            AppUtils.logDebug("Key pressed: " + keyCode, false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Exception: onKeyDown ", e);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves a pending short or long press: held more than 0.8 s counts as long, and a
     * keyDownTime of 0 counts as short. The press state is reset in every case.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (activeOverlay != null)
            return super.onKeyUp(keyCode, event);

        if (settingsOpened) {
            AppUtils.logDebug("KeyUp: settingsOpened" + keyCode, false, false, false);
            return super.onKeyUp(keyCode, event);
        }

        if (delayIndex == 1 && !longPressHandled) {
            double keyHeldDuration = keyDownTime != 0 ? (StringUtils.nowMillis() - keyDownTime) / 1000.0 : 0;
            this.onDirectionKeyDown(keyHeldDuration > 0.8);
        } else if (delayIndex == 2 && !longPressHandled) {
            double keyHeldDuration = keyDownTime != 0 ? (StringUtils.nowMillis() - keyDownTime) / 1000.0 : 0;
            this.performButtonAction(keyHeldDuration > 0.8);
        }
        longPressHandled = false;
        delayIndex = 0;
        keyDownTime = 0;
        lastKeyDown = null;

        if (sleepTimerActive)
            lastInteraction = new Date();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // In PiP the activity stays as it is.
        if (isInPictureInPicture()) {
            AppUtils.logDebug("Ignoring onPause() as in PiP mode", false, false, false);
            return;
        }

        activityCreated = false;

        // With a settings activity on top, the controls and lists are kept.
        if (settingsOpened)
            return;

        AppUtils.logDebug("Removing playback controls", false, false, false);

        this.refreshSettings();

        FragmentNavigator.getInstance().removeChannelList(this);
        FragmentNavigator.getInstance().cachedSource = null;

        hideTimelineHelp();

        if (mediaSession != null)
            mediaSession.setActive(false);

        // Adds the event to Watch Next, except with password protection on and
        // "watchnext_ignore_protected" set, where protected folders and bouquets are left out.
        if (currentChannel != null) {
            boolean ignoreProtected = AppPreferences.init(this).getBoolean("watchnext_ignore_protected", true);
            if (currentChannel.hasFolderPath()) {
                if (AppPreferences.init(this).getBoolean("check_password_protection", false) && ignoreProtected
                            && androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_dirs").contains(currentChannel.getServiceRef()))
                        AppUtils.logDebug("Watchnext: Ignoring protected dir", false, false, false);
                else
                    TvRecommendations.addWatchNext(this, currentChannel);
            } else {
                Bouquet bouquet = AppUtils.getEpgStore(this).getBouquet(currentServiceRef);
                if (AppPreferences.init(this).getBoolean("check_password_protection", false) && bouquet != null && ignoreProtected
                        && androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_bqs").contains(bouquet.bouquetId))
                    AppUtils.logDebug("Watchnext: Ignoring protected bq", false, false, false);
                else
                    TvRecommendations.addWatchNext(this, currentChannel);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The result is broadcast as PERMISSION_WRITE_RESULT; propertyChange starts
                // timeshift when it was granted.
                AppUtils.getEpgStore(this).notifyListeners(true, "PERMISSION_WRITE_RESULT");
            } else {
                AppUtils.getEpgStore(this).notifyListeners(false, "PERMISSION_WRITE_RESULT");

            }
        }
    }

    @Override
    public final void onResume() {

        pipDisabled = false;
        super.onResume();

        AppUtils.getEpgStore(this);

        // Returning from an external player shows the playback controls.
        if (externalPlayerLaunched) {
            VideoPlaybackFragment.wasPlaying = false;
            showPlaybackControls();
            externalPlayerLaunched = false;
        }

        if (mediaSession != null)
            mediaSession.setActive(true);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only touch-down is handled. With the details overlay up or keys locked it passes on; on
        // the timeline it is consumed without effect. Otherwise it alternately shows the bottom
        // bar or the info bar (plus the service buttons for non-live content).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (FragmentNavigator.detailsOverlayActive || keyLocked) {
                return super.onTouchEvent(event);
            }
            if (channelChanging) {
                if (event.getAction() != MotionEvent.ACTION_DOWN || timelineView == null)
                    event.getAction();
            } else if (bouquetSwitchPending) {
                showBottomBar();
                bouquetSwitchPending = !bouquetSwitchPending;
            } else if (isLiveStream()) {
                showInfoBar(true, false, false);
                bouquetSwitchPending = !bouquetSwitchPending;
            } else {
                findViewById(
                        R.id.buttonBarLayoutServices).setVisibility(
                        View.VISIBLE);
                showInfoBar(true, false, false);
                bouquetSwitchPending = !bouquetSwitchPending;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only a one-time hint about automatic PiP is shown here, and only when PiP is possible
        // and something plays.
        if (AppPreferences.init(this).getBoolean("auto_pip", true)
            && isPaused() && !settingsOpened
            && player != null && player.isPlaying()) {
            if (!AppPreferences.init(this).getBoolean("system_pip_hint_shown", false)) {
                AppPreferences.init(this).setBoolean("system_pip_hint_shown", true);
                AppUtils.getEpgStore(this).showNotification(this, 1,
                        R.color.tv_brand_blue_darker, getString(R.string.auto_pip_hint));
            }
        }
    }

    /**
     * True when the channel has its own audio delay (bookmark delay not -1); getAudioDelay uses
     * this to prefer it.
     */
    @Override
    public final boolean isShowEventInfoLeft() {
        Bookmark bookmark1 = null;
        if (currentChannel != null) {
            bookmark1 = AppUtils.getEpgStore(this).findBookmark(currentChannel.getServiceRef());
            if (bookmark1 == null || bookmark1.delay == -1)
                return false;
            else
                return true;
        } else
            return false;
    }

	public boolean timeshiftDownloadStarted = false;

	/**
	 * Handles app-wide events by name; most UI work is posted with runOnUiThread.
	 */
	@Override public final void propertyChange(final PropertyChangeEvent event) {
		// A non-null value marks a PiP stop, so onDestroy keeps timeshift running.
		if ("STOP_PIP".equals(event.getPropertyName())) {
			PlayerActivity.inPictureInPicture = false;
			if (event.getNewValue() != null) {
				pipStopRequested = true;
			}
			finish();
			return;
		}
		if ("SUBTITLE_AVAILABLE".equals(event.getPropertyName())) {
			String s = (String) event.getNewValue();
			int subtitleSize = AppPreferences.init(this).getIntValue(16, "subtitle_size");
			boolean background = AppPreferences.init(this).getBoolean2("subtitle_background", true);
			boolean bold = AppPreferences.init(this).getBoolean2("subtitle_bold", false);
			boolean oneLine = AppPreferences.init(this).getBoolean2("subtitle_oneline", false);
			this.runOnUiThread(new SubtitleUpdater(this, s, oneLine, subtitleSize, background, bold));
		}

		else if ("TELETEXT_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			if (!isBuffering()) {
				hideTeletext();
			} else {
				hideTeletext();
				setupTeletext();
			}
		}
		else if ("PLAY_MOVIE_PAUSE".equals(event.getPropertyName())) {
			if (player!= null)
			{
				if ((Boolean) event.getNewValue())
				{
					player.pause();
				}
				else
				{
					player.play();
				}
			}
		}
		else if ("PLAY_MOVIE_ACTION".equals(event.getPropertyName())) {
			if (isSeekable()) {
				// Short skips use step 0 and long ones step 2: 30 and 60 s by default.
				if (((String) event.getNewValue()).equals("SKIP_FWD_SHORT")) {
					setSeekSteps(getSeekStep(0) * 1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_FWD_LONG")) {
					setSeekSteps(getSeekStep(2) * 1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_PREV_SHORT")) {
					setSeekSteps(getSeekStep(0) * -1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_PREV_LONG")) {
					setSeekSteps(getSeekStep(2) * -1);
				}
			}
		}
		else if ("PLAY_MOVIE_POSITION".equals(event.getPropertyName())) {
			if (isSeekable() && this.player != null && currentChannel != null) {
				int pos = (Integer) event.getNewValue();
				this.player.seekToSeconds(pos);
			}
		}
		else if ("HBBTV_MUTE".equals(event.getPropertyName())) {
			setMediaVolume(0);
		}
		else if ("EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			// On the timeline the channel row is refreshed; for the current service the info bar
			// is also updated.
			if (timelineView != null && channelChanging) {
				this.runOnUiThread(new PlaybackEventTask(this, event, 4));
			}

			if (currentChannel != null && event.getNewValue() != null && ((Service2) event.getNewValue()).getServiceRef().equals(currentChannel.getServiceRef())) {
				AppUtils.log("Property change received: EPG_SINGLE_DATA_AVAILABLE for this service", false, false, false);
				this.runOnUiThread(new PlayerUpdateTask(this, 0));
			}

		}
		else if ("PLAY_SERVICE_DIRECT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 0));
		}
		else if ("MOVIE_INFO_AVAILABLE".equals(event.getPropertyName())) {
			// New markers replace cuts, which activateMoviePosition, getBookmarks and onProgress
			// read.
			cuts = (ServiceCache) event.getNewValue();
		}
		else if ("PLAY_MOVIE_DIRECT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 1));
		}
		else if ("EVENTLIST_NOW_NEXT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 1));
		}
		else if (timelineView != null && channelChanging && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED"
																																																							 .equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
			this.runOnUiThread(new PlayerUpdateTask(this, 2));
		}
		else if (timelineView != null && channelChanging && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 2));
		}
		else if (timelineView != null && channelChanging && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 3));
		}
		else if ("DECODER_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			if (currentChannel != null) {
				String url = getStreamUrl(this, isTimeshift, false);
				startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, currentChannel.hasFolderPath());
				showProgramInfo(currentChannel);
				showInfoBar(false, true, false);
			}
			reconnectStream();
		}
		else if ("HIDE_UI".equals(event.getPropertyName())) {
            try {
                findViewById(R.id.layoutTime).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(event.getPropertyName())) {
			// The space warning is shown once, remembered in preferences.
			if (!AppPreferences.init(this).getBoolean2("timeshift_recommended_space_shown", false)) {
				AppPreferences.init(this).setBoolean("timeshift_recommended_space_shown", true);
				this.runOnUiThread(new PlayerUpdateTask(this, 4));
			}
		}
		else if ("TIMESHIFT_FILE_SWITCHED".equals(event.getPropertyName())) {
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			// The value is the file now being written, stored as segmentLimit. If playback lags
			// more than one file behind, it jumps to the last finished file: writing 5 while
			// playing 2 moves to 4, reloads, then deletes files up to 3.
			Integer newFileIndex = (Integer) event.getNewValue();
			int fileIndex = timeshiftManager.segmentLimit = newFileIndex;
			int playbackIndex = timeshiftManager.channelId;
			int lastCompleteIndex = fileIndex - 1;
			// Playback lags behind the download: jump to the last completed file
			if (playbackIndex < lastCompleteIndex) {
				timeshiftManager.channelId = lastCompleteIndex;
				AppUtils.getInstance(timeshiftManager.context).notifyPropertyChange(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				timeshiftManager.deleteFilesUpTo(timeshiftManager.channelId - 1);
			}
		}
		else if ("TIMESHIFT_FAILED".equals(event.getPropertyName())) {
			// Stops timeshift and informs the user on the UI thread.
			TimeshiftManager.getInstance(this).stop();
			this.runOnUiThread(new PlaybackEventTask(this, event, 3));
		}
		else if ("TIMESHIFT_FILE_CANCELLED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 5));
		}
		else if ("PERMISSION_WRITE_RESULT".equals(event.getPropertyName())) {
			// The permission prompt counted as settings; a grant starts timeshift for the current
			// channel.
			settingsOpened = false;
			if ((Boolean) event.getNewValue()) {
				if (currentChannel != null) {
					startTimeshift();
				}
			}
		}
		else if ("TIMESHIFT_STARTED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 6));
		}
		else if ("TIMESHIFT_STOPPED".equals(event.getPropertyName())) {
			livePlayback = true;
		}
		else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(event.getPropertyName())) {
			// Timeshift starts paused once the download runs.
			TimeshiftManager.getInstance(this).paused = true;
			timeshiftDownloadStarted = true;
			AppUtils.log("Timeshift started event", false, false, false);
			this.runOnUiThread(new PlayerUpdateTask(this, 7));
		}
		else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(event.getPropertyName())) {
			// Reloads the current timeshift file, whose index TIMESHIFT_FILE_SWITCHED already
			// advanced, and keeps a pause via pauseRequested.
			pauseRequested = !(player != null && player.isPlaying());
			String url = getStreamUrl(this, isTimeshift, TimeshiftManager.getInstance(this).active);
			startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, currentChannel.hasFolderPath());
			reconnectStream();
			this.runOnUiThread(new PlayerUpdateTask(this, 8));
		}
		else if ("PIN_SUCCESS".equals(event.getPropertyName())) {
			// PIN codes: 5 starts the stream and unlocks the bouquet permanently; 6 and 9 open
			// settings; 7 the movie list; 8 the timer list; 10, 11 and 14 add a timer, delete a
			// timer or delete a recording for the selected event; 15 and 16 add or delete a timer
			// for the current channel.
			if (((int) (Integer) event.getNewValue()) == 5) {
				startStream();
				Set<String> existing = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(this), "unlocked_bqs");
				existing.add(AppUtils.getInstance(this).getBouquetForService(currentServiceRef).bouquetId);
				AppPreferences.init(this).setStringSet("unlocked_bqs", existing);
			}
			else if (((int) (Integer) event.getNewValue()) == 6) {
				settingsOpened = true;
				startActivity(new Intent(this, SettingsAllActivity.class));
			}
			else if (((int) (Integer) event.getNewValue()) == 7) {
				FragmentNavigator.getInstance().showMovieList(this, R.id.mainLayout);
				updateProgressDisplay();
			}
			else if (((int) (Integer) event.getNewValue()) == 8) {
				FragmentNavigator.getInstance().showTimerList(R.id.mainLayout, this, 0);
				updateProgressDisplay();
			}
			else if (((int) (Integer) event.getNewValue()) == 9) {
				settingsOpened = true;
				startActivity(new Intent(this, SettingsTimelineActivity.class));
			}
			else if (((int) (Integer) event.getNewValue()) == 10) {
				addTimer(this, VideoDetailsFragment.currentVideo);
			}
			else if (((int) (Integer) event.getNewValue()) == 11) {
				deleteTimer(this, VideoDetailsFragment.currentVideo);
			}
			else if (((int) (Integer) event.getNewValue()) == 12 || ((int) (Integer) event.getNewValue()) == 13) {
				// nothing to do for these codes
			}
			else if (((int) (Integer) event.getNewValue()) == 14) {
				deleteMovie(this, VideoDetailsFragment.currentVideo);
			}
			else if (((int) (Integer) event.getNewValue()) == 15) {
				addTimer(this, currentChannel);
			}
			else if (((int) (Integer) event.getNewValue()) == 16) {
				deleteTimer(this, currentChannel);

			}
		}
		else if ("MULTISELECT_SELECTED".equals(event.getPropertyName())) {
			ParamSet paramSet = (ParamSet) event.getNewValue();
			// Mode 0 aspect: flags indexes the aspect arrays. Enabled saves it for the channel,
			// otherwise the channel value is cleared with -1; it applies at once either way.
			if (paramSet.mode == 0) {
				List<String> pairAspect = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
				List<String> pairAspectIds = Arrays.asList(getResources().getStringArray(R.array.aspect_values_id));
				int ratio = Integer.valueOf(pairAspectIds.get(paramSet.flags));
				if (paramSet.enabled) {
					saveAspectRatio(ratio);
				} else {
					saveAspectRatio(-1);
				}
				AppUtils.log("ASPECT: Setting aspect ratio: " + ratio + " (" + pairAspect.get(paramSet.flags) + ")", false, false, false);
				this.player.aspectMode = ratio;
				this.player.updateAspectRatio();
				refreshSettings();
			} else if (paramSet.mode == 1) {
				// Modes 1 and 2 save the list position (flags) per channel, or clear it with -1,
				// but select the track id values[flags].
				if (paramSet.enabled) {
					saveAudioTrack(paramSet.flags);
				} else {
					saveAudioTrack(-1);
				}
				selectedAudioTrack = paramSet.values[paramSet.flags];
				boolean success = this.player.selectAudioTrack(selectedAudioTrack);
				Log.i(LOG_TAG, "Setting audio track: " + this.player.getAudioTrackName() + " Result: " + success);
				refreshSettings();
			} else if (paramSet.mode == 2) {
				if (paramSet.enabled) {
					saveSubtitleTrack(paramSet.flags);
				} else {
					saveSubtitleTrack(-1);
				}
				selectedSubtitleTrack = paramSet.values[paramSet.flags];
				setSubtitleTrack(selectedSubtitleTrack);
				updateProgressDisplay();
				refreshSettings();
			} else if (paramSet.mode == 3) {
				// Mode 3 player: codes below 6 are internal hardware modes, 6 is Exo, 3 maps to
				// "SOFTWARE", and 7–14 are external packages. "enabled" saves the choice for the
				// channel and "visible" also as global default; external packages are only saved
				// if installed.
				int playerMode = paramSet.flags;
				int workingMode = -1;

				String packageName = null;
				if (playerMode == 6) {
					packageName = "EXO";
				} else if (playerMode == 3) {
					packageName = "SOFTWARE";
				} else if (playerMode == 7) {
					packageName = "com.mxtech.videoplayer.ad";
				} else if (playerMode == 8) {
					packageName = "com.mxtech.videoplayer.pro";
				} else if (playerMode == 9) {
					packageName = "org.videolan.vlc";
				} else if (playerMode == 10) {
					packageName = "org.videolan.vlc.debug";
				} else if (playerMode == 11) {
					packageName = "com.archos.mediacenter.videofree";
				} else if (playerMode == 12) {
					packageName = "com.archos.mediacenter.video";
				} else if (playerMode == 13) {
					packageName = "com.bsplayer.bspandroid.free";
				} else if (playerMode == 14) {
					packageName = "com.bsplayer.bspandroid.full";
				}

				if (playerMode < 6) {

					workingMode = playerMode;
				}
				if (paramSet.enabled && (playerMode < 7 || AppUtils.getInstance(this).isPackageInstalled(packageName))) {
					savePlayerChoice(workingMode, packageName, false);
				} else if (!paramSet.enabled) {
					savePlayerChoice(-1, null, false);
				}
				if (paramSet.visible && (playerMode < 7 || AppUtils.getInstance(this).isPackageInstalled(packageName))) {
					savePlayerChoice(workingMode, packageName, true);
				}

				Log.i(LOG_TAG, "Setting player to: " + packageName + " / " + workingMode);
				workaroundApplied = false;
				// Internal choices switch the decoder and stop the player; external ones stop it
				// and hand the stream over, or report the app as missing.
				if (playerMode < 7) {
					if (playerMode == 6) {
						currentStream.useExoPlayer = true;
					} else {
						currentStream.useExoPlayer = false;
						currentStream.hardwareMode = workingMode;
					}
					workaroundActive = true;
					player.stopMedia(true, false, false);
				} else {
					if (AppUtils.getInstance(this).isPackageInstalled(packageName)) {
						this.player.stopMedia(true);

						startExternalPlayer(this, currentChannel, packageName);
					} else {
						DialogHelper.showWithTexts(this,
										getString(R.string.app_notinstalled_title),
										MessageFormat.format(getString(R.string.app_not_installed_msg), paramSet.labels[playerMode]),
										getString(R.string.close),
										null, null, null);
					}
				}
				refreshSettings();
			}
		}
		else if (timelineView != null && "TIMELINE_MENU_HELP".equals(event.getPropertyName())) {
			findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		}
		else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(event.getPropertyName())) {
			findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
		}
		else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(event.getPropertyName())) {
			// Opens the timeline menu: pendingZap routes keys to it, its buttons become focusable
			// and focus moves from the timeline to the bouquet button.
			pendingZap = true;
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			for (Integer buttonId : menuButtonIds) {
				findViewById(buttonId).setFocusable(true);
			}
			findViewById(R.id.buttonBq).requestFocus();
			timelineView.setFocusable(false);
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTimelineMenu).bringToFront();
		}
		else if (timelineView != null && "BOUQUET_SELECTED".equals(event.getPropertyName())) {
			// A chosen bouquet reloads the timeline at the current time and selection;
			// bouquetChanging is cleared so keys work again.
			FragmentNavigator.detailsOverlayActive = false;
			pendingZap = false;
			if (event.getNewValue() != null) {
				String sRef = (String) event.getNewValue();
				DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(this).getBouquet(sRef);
				if (DreamTimelineTVView.selectedBouquet != null) {
					((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.bouquetName);
				}
				timelineView.refreshData(true);
				timelineView.setInitWithNowDate(true);
				timelineView.selectCurrentEvent();
			}
			bouquetChanging = false;
		}
	}

	/**
	 * True when the channel has a saved subtitle track index (0 or more).
	 */
	@Override public final boolean isShowEventInfoRight() {
		if (currentChannel != null) {
			Bookmark b = AppUtils.getInstance(this).getBookmark(currentChannel.getServiceRef());
			if (b != null && b.subtitle >= 0)
				return true;
		}
		return false;
	}

    /**
     * HbbTV is offered only for live content outside timeshift, with the "hbbtv" preference on and
     * HbbTV data for the service name.
     */
    @Override public final boolean isHbbTvAvailable() {
        return !isSeekable() &&
               AppPreferences.init(this).getBoolean2("hbbtv", true) &&
               AppUtils.getInstance(this).hasHbbTv(currentChannel != null ? currentChannel.getServiceName() : null);
    }

	/**
	 * Runs the action of the navigation key: the right-key preferences when channels change with
	 * up/down, else the up-key ones. Defaults are 0 (channel list) for short and 2 (channel EPG)
	 * for long; the press state is reset so onKeyUp does not fire again.
	 */
	public final void onDirectionKeyDown(boolean longPress)
	{
		delayIndex = 0;
		keyDownTime = 0L;
		keyHeld2 = true;

		if (longPress)
		{
			dispatchMenuAction(AppPreferences.init(this).getIntValue(2, changeChannelsUp ? "button_long_right" : "button_long_up"));
		}
		else
		{
			dispatchMenuAction(AppPreferences.init(this).getIntValue(0, changeChannelsUp ? "button_right" : "button_up"));
		}
	}

    public static String lastServiceRef = null;

    /**
     * Builds a fresh player configuration on each call from preferences, the channel bookmark and
     * the screen.
     */
    @Override
    public final PlayerViews getCurrentStream() {
        Bookmark b = null;
        if (currentChannel != null)
            b = AppUtils.getInstance(this).getBookmark(currentChannel.getServiceRef());

        PlayerViews views = new PlayerViews();
        views.bufferSize = AppPreferences.init(this).getIntValue(1500, "settings_buffer");
        views.deblocking = AppPreferences.init(this).getIntValue(0, "settings_deblocking");
        AppPreferences.init(this).getIntValue(2, "settings_chroma");
        views.frameSkip = AppPreferences.init(this).getBoolean2("frame_skip", true);
        views.audioStretch = AppPreferences.init(this).getBoolean2("audio_stretch", false);
        views.resampler = AppPreferences.init(this).getIntValue(-1, "resampler");
        views.deinterlacing = AppPreferences.init(this).getBoolean2("deinterlacing_tv", false);
        views.openGl = AppPreferences.init(this).getIntValue(-1, "opengl_tv");
        views.movie = false;
        views.softwareDecoding = "SOFTWARE".equals(resolvePlayer(this, currentChannel)) || workaroundActive;
        views.subtitleColor = AppPreferences.init(this).getStringWithDefault("subtitle_color", "16777215");
        views.subtitleSize = AppPreferences.init(this).getStringWithDefault("subtitle_size", "16");
        views.subtitleBold = AppPreferences.init(this).getBoolean2("subtitle_bold", false);
        views.subtitleBackground = AppPreferences.init(this).getBoolean2("subtitle_background", true);
        views.deviceProfile = Build.MODEL;
        views.deinterlacingMode = AppPreferences.init(this).getStringWithDefault("deinterlacing_mode", "x");
        views.newHardwareDecoder = AppPreferences.init(this).getIntegerValue(0, "m2hwnew") == 1;
        views.recording = false;
        views.audioOnly = false;
        views.streamType = 2;
        views.extraOptions = "";
        views.debugLogging = AppUtils.getInstance(this).debugLogging;
        views.ffmpegAudio = AppPreferences.init(this).getBoolean2("ffmpeg_audio", true);
        views.tunneledPlayback = AppPreferences.init(this).getBoolean2("tunneled_playback", false);
        views.playerViewRef = new WeakReference<>(((SurfaceView) findViewById(R.id.player_surface)).getHolder().getSurface());
        views.surfaceRef = new WeakReference<>(((SurfaceView) findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        views.surfaceViewRef = new WeakReference<>((SurfaceView) findViewById(R.id.player_surface));
        views.secondSurfaceViewRef = new WeakReference<>((SurfaceView) findViewById(R.id.player_surface_vlc));
        views.subtitleViewRef = new WeakReference<>((SubtitleView) findViewById(R.id.exo_subtitles));
        views.thirdSurfaceViewRef = new WeakReference<>((SurfaceView) findViewById(R.id.subtitles_surface));
        views.screenWidth = getScreenWidth();
        getScreenHeight();

        // Prefer the real display height (including system bars), fall back to the usable size
        int realHeight;
        // The real display height (with system bars) is read through reflection; if that fails,
        // the usable height is used, and 1080 on any other failure.
        try {
            WindowManager w = getWindowManager();
            Point size = new Point();
            try {
                Display.class.getMethod("getRealSize", Point.class).invoke(w.getDefaultDisplay(), size);
                realHeight = size.y;
            } catch (Exception e) {
                Point fallbackSize = new Point();
                w.getDefaultDisplay().getSize(fallbackSize);
                realHeight = fallbackSize.y;
            }
        } catch (Exception e) {
            realHeight = 1080;
        }
        views.screenHeight = realHeight;
        views.audioPassthrough = AppPreferences.init(this).getBoolean2("audio_passthrough", false);
        views.audioDevice = Integer.valueOf(AppPreferences.init(this).getStringWithDefault("audio_device", "0"));
        // Width and height take the two sizes in swapped order between portrait and landscape.
        views.windowWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppUtils.getInstance(this).getPortraitSize(true, this) : AppUtils.getInstance(this).getLandscapeSize(true, this);
        views.windowHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppUtils.getInstance(this).getLandscapeSize(true, this) : AppUtils.getInstance(this).getPortraitSize(true, this);
        views.magentaTv = "MagentaTV".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));
        views.hiddenChannel = currentChannel != null && currentChannel.hidden;

        int defaultVol = AppPreferences.init(this).getIntValue(-1, "default_vol");
        // The default volume applies once until remoteControlShown is cleared.
        if (defaultVol != -1 && !remoteControlShown) {
            views.initialVolume = defaultVol;
            volumeLevel = defaultVol;
            remoteControlShown = true;
        }

        if (b != null && b.hw != -1) {
            views.hardwareMode = b.hw;
        } else {
            views.hardwareMode = AppPreferences.init(this).getIntValue(0, "settings_hardware");
        }

        // A bookmark naming Exo uses Exo, a bookmark with its own hardware mode but another player
        // uses VLC, and otherwise the global player decides. Hidden download events never use Exo.
        if (b != null && "EXO".equalsIgnoreCase(b.player)) {
            views.useExoPlayer = true;
        } else if (b != null && !"EXO".equalsIgnoreCase(b.player) && b.hw != -1) {
            views.useExoPlayer = false;
        } else {
            views.useExoPlayer = "EXO".equals(AppPreferences.init(this).getStringWithDefault("global_player", "Internal"));
        }

        if (currentChannel != null && currentChannel.hidden)
            views.useExoPlayer = false;

        views.liveTv = true;
        views.teletext = AppPreferences.init(this).getBoolean2("teletext2", true);
        views.channelZapping = true;
        views.asyncQueuing = AppPreferences.init(this).getBoolean2("async_queuing", true);

        return views;
    }

    // Runs the action configured for a remote button
    public final void dispatchMenuAction(int menuId) {
        // Action codes: 0 channel list, or the movie list for recordings unless in single-folder
        // mode; 1 timeline, or controls for recordings; 2 channel EPG; 3 swap PiP or play
        // lastMovie; 4 details; 5 teletext; 6 HbbTV; 7 audio; 8 subtitles; 9 mute. Other values do
        // nothing.
        if (menuId == 0) {
            refreshSettings();
            resetTeletext();
            // In folder playback, go back to the folder view; otherwise open channel list
            ProgramEvent folderEvent = currentChannel;
            if (folderEvent != null && folderEvent.hasFolderPath()) {
                if (!AppUtils.getInstance(this).singleFolderMode)
                    FragmentNavigator.getInstance().showMovieList(this, R.id.mainLayout);
            } else {
                ChannelListFragment.savedPosition = null;
                FragmentNavigator.getInstance().showChannelList(this, R.id.mainLayout, false, currentServiceRef, false, false, false, false, currentChannel);
            }
        } else if (menuId == 1) {
            resetTeletext();
            // In folder playback, show file pulldown instead of EPG
            ProgramEvent folderEvent = currentChannel;
            if (folderEvent != null && folderEvent.hasFolderPath()) {
                VideoPlaybackFragment.wasPlaying = false;
                showPlaybackControls();
            } else {
                showTimeline();
                refreshSettings();
            }
        } else if (menuId == 2) {
            refreshSettings();
            FragmentNavigator.getInstance().showChannelEpg(this, R.id.mainLayout, false, AppUtils.getInstance(this).getBouquet(currentServiceRef),
                    currentChannel != null ? currentChannel.toService() : null, true);
        } else if (menuId == 3) {
            if (pipPlayer != null) {
                swapPipVideos();
            } else if (lastMovie != null && currentChannel != null
                    && !lastMovie.getServiceRef().equals(currentChannel.getServiceRef())) {
                playEvent(lastMovie);
            }
        } else if (menuId == 4) {
            if (currentChannel != null)
                FragmentNavigator.getInstance().showDetailsOverlayFull(this, R.id.mainLayout, currentChannel, true, false, false, false, false, null, true, true);
        } else if (menuId == 5) {
            if (isBuffering())
                setupTeletext();
        } else if (menuId == 6) {
            if (isHbbTvAvailable())
                showHbbtvPage(currentChannel);
        } else if (menuId == 7) {
            showAudioTrackDialog();
        } else if (menuId == 8) {
            showSubtitleDialog();
        } else if (menuId == 9) {
            toggleMute();
        }
    }

    /**
     * Usable display height, also stored as "screen_height"; 1080 on failure.
     */
    @Override
    public final int getScreenHeight() {
        int screenHeight;

        WindowManager w = getWindowManager();
        try {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
            AppPreferences.init(this).setInt(screenHeight, "screen_height");
        } catch (Exception ex) {
            screenHeight = 1080;
        }
        return screenHeight;
    }

    /**
     * Usable display width, also stored as "screen_width"; 1920 on failure.
     */
    @Override
    public final int getScreenWidth() {
        int screenWidth;

        WindowManager w = getWindowManager();
        try {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            AppPreferences.init(this).setInt(screenWidth, "screen_width");
        } catch (Exception ex) {
            screenWidth = 1920;
        }
        return screenWidth;
    }

    @Override
    public final boolean isTimeshiftPlayback() {
        // Whether timeshift is enabled as a feature, unlike supportsPipDisplay, which reports
        // whether it is running.
        return TimeshiftManager.getInstance(this).isEnabled();
    }

    /**
     * Switch-key counterpart of onDirectionKeyDown, using the left or down preferences; defaults
     * are 1 (timeline) short and 3 (swap PiP or last movie) long.
     */
    public final void performButtonAction(boolean longPress) {
        delayIndex = 0;
        keyDownTime = 0;
        keyHeld2 = true;
        if (longPress)
            dispatchMenuAction(AppPreferences.init(this).getIntValue(3, changeChannelsUp ? "button_long_left" : "button_long_down"));
        else
            dispatchMenuAction(AppPreferences.init(this).getIntValue(1, changeChannelsUp ? "button_left" : "button_down"));
    }

    /**
     * Despite the name, returns the start time in epoch ms of the current timeshift file from
     * DownloadUtil.startTimes, or 0 when unknown; setSeekSteps passes it to seekAt.
     */
    @Override
    public final long getDuration() {
        long shiftedTime = 0;

        int channelId = TimeshiftManager.getInstance(this).channelId;
        HashMap m = DownloadUtil.startTimes;

        if (m != null && m.containsKey(channelId)) {
            Date d = (Date) m.get(channelId);

            shiftedTime = d.getTime();
        }

        return shiftedTime;
    }

    public final void hideTimelineHelp() {
        // The timeline view is hidden and dropped only in timeline mode; the menu and help bar are
        // hidden in every case.
        if (channelChanging) {
            if (timelineView != null) {
                timelineView.setVisibility(View.GONE);
                timelineView = null;
                channelChanging = false;
            }
        }
        hideTimelineMenu();
        findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
    }

    public final void hideTimelineMenu() {
        // Acts only when the menu is visible: it resets button colours, clears pendingZap and
        // gives focus back to the timeline.
        if (findViewById(R.id.layoutTimelineMenu) != null
                && findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            updateMenuButtons(true);
            pendingZap = false;
            if (timelineView != null)
                timelineView.requestFocus();
        }
    }

    @Override
    public final void openChannelList() {
        // wasPlaying false before showing the controls, as for external player returns.
        VideoPlaybackFragment.wasPlaying = false;
        showPlaybackControls();
    }

    public final boolean isPrevKey(int keyCode) {
        // Previous channel is DOWN in up/down mode, LEFT otherwise, and CHANNEL_DOWN always.
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ||
                (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
    }

    @Override
    public final boolean startPip() {
        // Needs system PiP support; HbbTV, overlays, teletext, settings and the timeline menu are
        // closed first so the window shows only the video.
        if (!isPaused())
            return false;

        if (hbbtvWebView != null)
            refresh();
        // Close overlays before entering PiP
        if (FragmentNavigator.detailsOverlayActive)
            FragmentNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
        hideTimelineHelp();
        resetTeletext();
        hideSettings();
        hideTimelineMenu();

        SubtitleRegistry.movePending();
        hideTeletext();

        boolean entered = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 8 the window is 16:9 with the media buttons, and from Android 12
                // without seamless resize. The static flag is read by onConfigurationChanged; any
                // failure returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Rational aspectRatio = new Rational(16, 9);
                    PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                    pipBuilder.setActions(buildMediaActions());
                    pipBuilder.setAspectRatio(aspectRatio);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pipBuilder.setSeamlessResizeEnabled(false);
                    }
                    enterPictureInPictureMode(pipBuilder.build());
                } else {
                    enterPictureInPictureMode();
                }
                refreshSettings();
                entered = true;
                PlayerActivity.inPictureInPicture = true;
            }
        } catch (Exception e) {
            AppUtils.logError("Could not enter PiP mode", e);
        }
        return entered;
    }

    public final boolean isNextKey(int keyCode) {
        // Next channel is UP in up/down mode, RIGHT otherwise, and CHANNEL_UP always.
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) ||
                (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_UP;
    }

    public final boolean isNavigationKey(int keyCode, ProgramEvent currentChanneltmp, boolean overlayVisible) {
        // Mirrors isSwitchKey: RIGHT in up/down mode for live, non-timeshift, unblocked playback
        // with no panel open, otherwise UP. Example: in the delay panel (overlayVisible true) UP
        // is the navigation key.
        boolean navContext = !overlayVisible && changeChannelsUp && currentChanneltmp != null && !currentChanneltmp.hasFolderPath() && !TimeshiftManager.getInstance(this).active
                && !inputBlocked;
        return (navContext && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                (!navContext && keyCode == KeyEvent.KEYCODE_DPAD_UP);
    }

    public final void resetPlaybackState() {
        // Called before each new stream; -1 means no track chosen yet.
        movieResumed = false;
        longBuffering = false;
        retryCount = 0;
        selectedAudioTrack = -1;
        selectedSubtitleTrack = -1;
    }

    // Fills the info bar with the event: its title, the next event, the times and the channel picon
    public final void showProgramInfo(ProgramEvent event) {
        if (event == null)
            return;
        // A poster set on the event (M3U picons from loadPicon) wins over the channel picon; the
        // "next" line comes from the parent that attachNextEvent fills.
        Bitmap picon = event.poster != null ? event.poster : AppUtils.getInstance(this).getPicon(event.getServiceRef(), false);
        updateEventInfo(event.getTitle(), event.parent != null ? event.parent.getTitle() : null, event.start, event.end, picon, !event.hasFolderPath(), event.durationSeconds);
    }

    // The movie is played on from its stored position
    public final void prepareMovieSeek() {
        movieResumed = true;
    }

    // Marks whether a timer records the event
    public final void updateRecordingState(ProgramEvent event) {
        if (event != null)
            event.flagged = AppUtils.getInstance(this).hasMatch(event);
    }

    // The current channel's stored settings, or new ones with nothing set (-1)
    public final Bookmark getChannelBookmark() {
        Bookmark bookmark = AppUtils.getInstance(this).getBookmark(currentChannel.getServiceRef());
        // Needs a non-null currentChannel; the save methods below all go through here.
        return bookmark != null ? bookmark : new Bookmark(currentChannel.getServiceRef(), -1, -1, -1, null, -1, -1);
    }

    public final void saveAspectRatio(int aspect) {
        Bookmark bookmark = getChannelBookmark();
        // -1 clears the channel value so getAspectRatio falls back to the global preference.
        bookmark.aspect = aspect;
        AppUtils.getInstance(this).updateDefaultService(bookmark);
    }

    public final void saveAudioTrack(int index) {
        Bookmark bookmark = getChannelBookmark();
        bookmark.audio = index;
        AppUtils.getInstance(this).updateDefaultService(bookmark);
    }

    public final void saveSubtitleTrack(int index) {
        Bookmark bookmark = getChannelBookmark();
        bookmark.subtitle = index;
        AppUtils.getInstance(this).updateDefaultService(bookmark);
    }

    public final void saveAudioDelay(int delay) {
        Bookmark bookmark = getChannelBookmark();
        // Millisecond value; -1 lets getAudioDelay use the global delay.
        bookmark.delay = delay;
        AppUtils.getInstance(this).updateDefaultService(bookmark);
    }

    // Stores the player (package, "EXO", "SOFTWARE" or null for the internal one) for the channel, or as the default
    public final void savePlayerChoice(int hardwareMode, String playerPackage, boolean global) {
        if (global) {
            // null is stored as "Internal"; a hardware mode is only stored when 0 or more.
            AppPreferences.init(this).setString("global_player", playerPackage != null ? playerPackage : "Internal");
            if (hardwareMode >= 0)
                AppPreferences.init(this).setInt(hardwareMode, "settings_hardware");
        } else {
            Bookmark bookmark = getChannelBookmark();
            bookmark.player = playerPackage;
            bookmark.hw = hardwareMode;
            AppUtils.getInstance(this).updateDefaultService(bookmark);
        }
    }

    // Shows the playback controls over the video; refreshSettings removes them
    public final void showPlaybackControls() {
        if (activityRef == null || activityRef.get() == null) {
            // A fragment is added only if none is held, so repeated calls do not stack controls.
            FragmentNavigator.mainScreenActive = true;
            getFragmentManager().beginTransaction().add(R.id.mainLayout, new VideoPlaybackFragment(), "PlaybackControls").commit();
        }
        findViewById(R.id.layoutTime).setVisibility(View.VISIBLE);
    }

    // Timeshift is running: its files are played
    @Override
    public final boolean supportsPipDisplay() {
        return TimeshiftManager.getInstance(this).active;
    }

    // Play/pause; true when playing now. Pausing a live channel starts timeshift, whose playback
    // stays paused (hbbtvActive) until resumed
    @Override
    public final boolean isTvDevice() {
        // Pausing a playing live channel with timeshift enabled first starts the timeshift
        // download.
        if (player != null && player.isPlaying() && !isSeekable() && isTimeshiftPlayback()) {
            startTimeshift();
            hbbtvActive = true;
        }
        return togglePlayPause();
    }

    @Override
    public final boolean isSmallScreen() {
        return !AppUtils.isLargeScreen(this);
    }

    // The system picture-in-picture mode is available
    @Override
    public final boolean isPaused() {
        // Requires Android 8 and the system picture-in-picture feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    // The stream has teletext
    @Override
    public final boolean isBuffering() {
        return player != null && player.hasTeletext();
    }

    // Next channel
    @Override
    public final void showOverlay() {
        ProgramEvent next = getServiceEvent(false, true);
        if (next != null)
            zapToEvent(next, false);
    }

    // Previous channel
    @Override
    public final void hideOverlay() {
        ProgramEvent previous = getServiceEvent(true, false);
        if (previous != null)
            zapToEvent(previous, false);
    }

    // Pauses (locks) or releases the timeshift playback
    @Override
    public final void setVideoLocked(boolean locked) {
        TimeshiftManager.getInstance(this).paused = locked;
    }

    // Seeks by the given seconds, backwards when negative
    @Override
    public final void setSeekSteps(int seconds) {
        if (player != null)
            player.seekAt(seconds, isTimeshiftPlayback(), getDuration());
    }

    // Channel list to choose the picture-in-picture channel
    @Override
    public final void openPipChannelList() {
        FragmentNavigator.getInstance().showChannelList(this, R.id.mainLayout, false, currentServiceRef, false, true, false, false, currentChannel);
    }

    @Override
    public final boolean arePlaybackControlsShown() {
        return controlsVisible;
    }
}
