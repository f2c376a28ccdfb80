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
import epg.ServiceSettings;
import app.exo.ExoMediaPlayer;
import format.DateFormatter;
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

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable
{
    public static final String LOG_TAG = "TVVideoActivity";
    public static String currentServiceRef;
    public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");
    public boolean overlayShown;
    public long audioDelayMs = -1;
    public Timer clockTimer = null;
    public Timer sleepTimer = null;
    public boolean activityDestroyed;
    public HbbtvController activeOverlay;
    public Integer lastKeyDown = null;
    public Date lastInteraction = new Date();
    public boolean sleepTimerActive = false;
    public boolean isTimeshift;
    public boolean hbbtvActive = false;
    public boolean pauseRequested = false;
    public ServiceCache cuts;
    public boolean livePlayback;
    public WebView hbbtvWebView;
    public final HashMap errorCounts = new HashMap();
    public boolean timelineVisible;
    public DreamTimelineTVView timelineView;
    public boolean pendingZap;
    public final ArrayList menuButtonIds = new ArrayList();
    public String retryUrl;
    public int retryCount;
    public ProgramEvent lastMovie;
    public boolean longBuffering;
    public boolean movieResumed;
    public boolean userInteracted;
    public int channelIndex = -1;
    public boolean changeChannelsUp;
    public boolean remoteControlShown;
    public boolean pipDisabled = false;
    public boolean inputBlocked;
    public boolean errorDialogShown;
    public long keyDownTime = 0;
    public ProgramEvent pendingEvent;
    public int delayIndex = 0;
    public boolean keyHeld2 = false;
    public boolean bouquetSwitchPending;
    public boolean bouquetChanging;
    public DelayedTask primaryPlayerHelper;
    public DelayedTask blackZapTask;

    static
    {
        new Locale("de");
    }

    public static void deleteTimer(Activity activity, ProgramEvent programEvent)
    {
        TimerData timerData = AppUtils.getInstance(activity).findTimer(programEvent, false);

        if (timerData != null)
        {
            TaskManager.getInstance(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), timerData.getTimer()));
        }
    }

    public static boolean isTesting_channelswitch;
    public static boolean channelSwitchPending = false;
    public static WeakReference activityRef = null;
    public static ProgramEvent nextEvent;
    public static String pipSource;
    public static MainActivityTV mainActivity = null;
    public static boolean externalPlayerLaunched = false;
    public static boolean settingsOpened = false;
    public static ProgramEvent currentChannel;
    public static boolean channelChanging = false;
    public static boolean pendingRestart = false;
    public static boolean pendingRecreate = false;

    public static void startExternalPlayer(Context context, ProgramEvent programEvent, String playerPackage)
    {
        if (AppUtils.getInstance(context).isPackageInstalled(playerPackage))
        {
            externalPlayerLaunched = true;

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
                AppUtils.getInstance(context).showMessage(context, 1, R.color.tv_brand_blue_darker, context.getString(R.string.external_decoder));
            }
            catch (Exception e)
            {
            }
        }
        else
        {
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

    public static void startPlayback(Context context, ProgramEvent programEvent, String serviceRef, String playerPackage)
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

    public static void addTimer(Activity activity, ProgramEvent programEvent)
    {
        programEvent.startPadding = AppPreferences.init(activity).getIntValue(2, "timer_before");
        programEvent.endPadding = AppPreferences.init(activity).getIntValue(7, "timer_after");
        TaskManager.getInstance(activity).addTask(new AddTimerTask("Add timer " + UUID.randomUUID().toString(), programEvent));
    }

    public static void zapTo(Context context, ProgramEvent programEvent)
    {
        try
        {
            if (programEvent != null && !programEvent.isRecording())
            {
                Service2 service2 = AppUtils.getInstance(context).findService(null, programEvent.getServiceRef());
                int type = 2;
                if (service2 != null)
                {
                    TaskManager.getSecondaryInstance(context).addTask(new ZapFailedAction("Zap to " + service2.name, type, service2));
                }

            }

        }
        catch (Exception e)
        {
        }
    }

    public static void deleteMovie(Activity activity, ProgramEvent programEvent)
    {
        TaskManager.getInstance(activity).addTask(new MovieDeleteAction("Delete movie " + UUID.randomUUID().toString(), programEvent.movieRef, programEvent.getTitle(), false));
    }

    // Returns the external player package for the event, or null for the internal player
    public static String getPlayerForEvent(Context context, ProgramEvent programEvent)
    {
        if (programEvent != null)
        {
            ServiceSettings serviceSettings = AppUtils.getInstance(context).getServiceSettings(programEvent.getServiceRef());

            if (serviceSettings != null)
            {
                String externalPlayer = serviceSettings.externalPlayer;

                if (externalPlayer != null)
                {
                    return externalPlayer;
                }
            }

            if (serviceSettings != null && serviceSettings.externalPlayer == null && serviceSettings.playerType != -1)
            {
                return null;
            }
        }

        String globalPlayer = AppPreferences.init(context).getStringWithDefault("global_player", null);
        return !"Internal".equals(globalPlayer) ? globalPlayer : null;
    }

    public static String getDeviceName()
    {
        return WebifConnection.getInstance().boxName + " " + WebifConnection.getInstance().getModel();
    }

    public static ProgramEvent findNextRecording(Context context)
    {
        if (currentChannel == null)
        {
            return null;
        }
        else if (currentChannel.isRecording())
        {
            return null;
        }
        else
        {
            try
            {
                if (TVVideoActivity.currentServiceRef == null)
                {
                    TVVideoActivity.currentServiceRef = AppUtils.getInstance(context).getServiceByRef(currentChannel.getServiceRef(), true).rawRef;
                }

                Cursor cursor = AppUtils.getInstance(context).database.queryEvents(TVVideoActivity.currentChannel.getServiceName(), AppUtils.getInstance(context).lookupService(TVVideoActivity.currentServiceRef), false, false, false, false, false);

                try
                {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        if (TVVideoActivity.currentChannel.isSame(AppUtils.getInstance(context).database.eventFromCursor(cursor)) && !cursor.isAfterLast())
                        {
                            cursor.moveToNext();
                            ProgramEvent programEvent = AppUtils.getInstance(context).database.eventFromCursor(cursor);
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

    public static String getStreamUrl(Context context, boolean transcoding, boolean airplay)
    {
        return buildStreamUrl(context, transcoding, airplay, currentChannel);
    }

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
            dataURL = timeshiftManager.getStreamUrl(timeshiftManager.currentFile, false);
        }
        else if (programEvent != null)
        {
            if (programEvent.hasDirectUrl)
            {
                dataURL = programEvent.directUrl;
            }
            else
            {
                String baseUrl = WebifConnection.getStreamBaseUrl(context, transcoding, programEvent.isRecording());

                if (programEvent.isRecording())
                {
                    folderURL = programEvent.movieRef;
                }
                else
                {
                    sref = programEvent.getServiceRef();
                }

                if (WebifConnection.isDirectUrl(sref))
                {
                    dataURL = WebifConnection.buildDirectUrl(sref, programEvent.getName());
                }
                else
                {
                    dataURL = WebifConnection.getInstance().createStreamUrl(baseUrl, sref, folderURL, transcoding, false);
                }
            }
        }
        else
        {
            dataURL = "";
        }

        return dataURL;
    }

    public final boolean isSwitchKey(int keyCode, ProgramEvent programEvent, boolean isPressed)
    {
        boolean switchKey = false;

        boolean isallowkey = !isPressed && this.changeChannelsUp && programEvent != null && !programEvent.isRecording() && !TimeshiftManager.getInstance(this).active && !this.inputBlocked;

        boolean isbrand = keyCode == 244 && "MagentaTV".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));

        if (isallowkey && keyCode == KeyEvent.KEYCODE_DPAD_LEFT || !isallowkey && keyCode == KeyEvent.KEYCODE_DPAD_DOWN || isbrand || keyCode == 172)
        {
            return true;
        }

        return switchKey;
    }

    public static boolean handleTimelineKey(DreamTimelineTVView dreamTimelineTVView, int keyCode)
    {
        if (dreamTimelineTVView != null)
        {
            if (keyCode == 20) //down
            {
                dreamTimelineTVView.setNextEventUpAndDown(false);
                DreamTimelineTVView.keyNavigation = true;
                return true;
            }

            if (keyCode == 19) //up
            {
                DreamTimelineTVView.keyNavigation = true;
                dreamTimelineTVView.setNextEventUpAndDown(true);
                return true;
            }

            if (keyCode == 22) //right
            {
                DreamTimelineTVView.keyNavigation = true;
                Iterator rowIterator = DreamTimelineTVView.rows.iterator();

                while (rowIterator.hasNext())
                {
                    EventSearch eventSearch = (EventSearch) rowIterator.next();

                    if (eventSearch.equals(dreamTimelineTVView.selectedRow) || dreamTimelineTVView.selectedRow == null)
                    {
                        int nextProgramIndex = 0;

                        ArrayList events = eventSearch.events;
                        Iterator eventIterator = events.iterator();

                        while (eventIterator.hasNext())
                        {
                            ProgramEvent event = (ProgramEvent) eventIterator.next();

                            if (event.matches(dreamTimelineTVView.selectedEvent) && events.size() > (nextProgramIndex + 1))
                            {
                                ProgramEvent next = (ProgramEvent) events.get((nextProgramIndex + 1));

                                while (next.isSame(dreamTimelineTVView.selectedEvent) && events.size() > nextProgramIndex)
                                {
                                    next = (ProgramEvent) events.get(nextProgramIndex);
                                    nextProgramIndex++;
                                }

                                if (dreamTimelineTVView.selectedEvent == null || !next.live)
                                {
                                    next.refresh();
                                    dreamTimelineTVView.selectedEvent.refresh();
                                    dreamTimelineTVView.selectedEvent = next;
                                    next.refresh();

                                    if (!dreamTimelineTVView.scrollToEvent(dreamTimelineTVView.selectedEvent, false))
                                    {
                                        dreamTimelineTVView.invalidate();
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.live && !dreamTimelineTVView.selectedEvent.isEmpty())
                                    {
                                        dreamTimelineTVView.previousEvent = dreamTimelineTVView.getPreviousEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.live && !dreamTimelineTVView.selectedEvent.isEmpty())
                                    {
                                        dreamTimelineTVView.nextEvent = dreamTimelineTVView.getNextEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    return true;
                                }
                            }

                            nextProgramIndex++;
                        }
                    }
                }

                return true;
            }
            else if (keyCode == 21) //left
            {
                DreamTimelineTVView.keyNavigation = true;
                Iterator itr = DreamTimelineTVView.rows.iterator();

                while (itr.hasNext())
                {
                    EventSearch eventSearch = (EventSearch) itr.next();

                    if (eventSearch.equals(dreamTimelineTVView.selectedRow) || dreamTimelineTVView.selectedRow == null)
                    {
                        int programIndex = 0;

                        final ArrayList events = eventSearch.events;

                        Iterator eventIterator = events.iterator();

                        while (eventIterator.hasNext())
                        {
                            ProgramEvent programEvent = (ProgramEvent) eventIterator.next();

                            if (programEvent.matches(dreamTimelineTVView.selectedEvent) && programIndex > 0)
                            {
                                ProgramEvent previous = (ProgramEvent) events.get((programIndex - 1));

                                while (previous.isSame(dreamTimelineTVView.selectedEvent) && events.size() > 0)
                                {
                                    previous = (ProgramEvent) events.get(programIndex);
                                    programIndex--;
                                }

                                if (dreamTimelineTVView.selectedEvent == null || !previous.live)
                                {
                                    dreamTimelineTVView.selectedEvent = previous;

                                    if (!dreamTimelineTVView.scrollToEvent(previous, false))
                                    {
                                        dreamTimelineTVView.invalidate();
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.live && !dreamTimelineTVView.selectedEvent.isEmpty())
                                    {
                                        dreamTimelineTVView.previousEvent = dreamTimelineTVView.getPreviousEvent(dreamTimelineTVView.selectedEvent);
                                    }

                                    if (!dreamTimelineTVView.selectedEvent.live && !dreamTimelineTVView.selectedEvent.isEmpty())
                                    {
                                        dreamTimelineTVView.nextEvent = dreamTimelineTVView.getNextEvent(dreamTimelineTVView.selectedEvent);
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

    public final void startPip(ProgramEvent programEvent, String pipsource)
    {
        AppUtils.log("PiP: Start", false, false, false);

        this.setTeletextVisible(true);

        TVVideoActivity.nextEvent = programEvent;
        TVVideoActivity.pipSource = pipsource;

        if (player != null)
        {
            MediaPlayerBase playerBase = player;

            String url = buildStreamUrl(this, isTimeshift, false, programEvent);
            boolean islive = programEvent.live;
            String name = programEvent.getName();
            boolean isrecording = programEvent.isRecording();

            playerBase.playUrl(url, name, islive, programEvent.playPosition, isrecording);
            player.updatePosition();
        }
        else
        {
            final int pipwidth;
            final int pipheight;
            PlayerViews playerViews = getPlayerViews();

            String pipdecoder = AppPreferences.init(this).getStringWithDefault("pip_decoder", "-1");
            boolean forceinternal = "-1".equals(pipdecoder) && "Xiaomi".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));

            if (forceinternal)
            {
                playerViews.exoMode = true;
            }
            else
            {
                String brand = DeviceInfo2.getSystemProperty("ro.product.brand");
                boolean forcesoftware = "-1".equals(pipdecoder) && "Xiaomi".equalsIgnoreCase(brand) && Build.MODEL.toUpperCase().contains("MITV") || "-1".equals(pipdecoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL") || !"-1".equals(pipdecoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL");

                if (forcesoftware)
                {
                    playerViews.exoMode = false;
                    playerViews.decoderType = 2;
                }
                else if ("SOFTWARE".equals(pipdecoder))
                {
                    if (playerViews.exoMode)
                    {
                        playerViews.softwareDecoder = true;
                    }
                    else
                    {
                        playerViews.decoderType = 2;
                    }
                }
                else if ("VLC".equals(pipdecoder))
                {
                    playerViews.exoMode = false;
                }
                else if ("EXO".equals(pipdecoder))
                {
                    playerViews.exoMode = true;
                }
            }

            final int layout;
            final SurfaceView surfaceView;

            if (playerViews.exoMode)
            {
                playerViews.firstViewRef = new WeakReference(null);
                playerViews.secondSurfaceViewRef = new WeakReference(null);
                playerViews.surfaceViewRef = new WeakReference(null);
                playerViews.videoSurfaceViewRef = new WeakReference((SurfaceView) this.findViewById(R.id.player_surface_pip));
                surfaceView = (SurfaceView) this.findViewById(R.id.player_surface_pip);
                playerViews.playerViewRef = new WeakReference(surfaceView.getHolder().getSurface());

                layout = R.id.player_surface_pip;
            }
            else
            {
                layout = R.id.player_surface_vlc_pip;

                playerViews.firstViewRef = new WeakReference(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
                playerViews.secondSurfaceViewRef = new WeakReference((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip));
            }

            playerViews.aspectMode = 0;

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

            playerViews.pipWidth = pipwidth;
            playerViews.layoutWidth = pipwidth;
            playerViews.surfaceWidth = pipwidth;

            playerViews.pipHeight = pipheight;
            playerViews.surfaceHeight = pipheight;

            findViewById(layout).getLayoutParams().width = pipwidth;
            findViewById(layout).getLayoutParams().height = pipheight;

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

            int bottom = ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).bottomMargin;
            int right = ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).rightMargin;

            ((RelativeLayout.LayoutParams) findViewById(layout).getLayoutParams()).setMargins(left, top, right, bottom);

            if (this.shouldUseExo(playerViews))
            {
                player = new ExoMediaPlayer(this);
            }
            else
            {
                player = new VlcPlayer(this);
            }

            player.initialize(this, playerViews, this, true, false);

            if (this.shouldUseExo(playerViews))
            {
                this.findViewById(R.id.player_surface_pip).bringToFront();
            }

            MediaPlayerBase playerBase = player;

            String url = buildStreamUrl(this, isTimeshift, false, programEvent);
            boolean islive = programEvent.live;
            String name = programEvent.getName();
            boolean isrecording = programEvent.isRecording();

            playerBase.playUrl(url, name, islive, programEvent.playPosition, isrecording);

            player.play();
            player.pause();
        }

        ((SurfaceView) findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);

        findViewById(R.id.progressBarLayout).bringToFront();

        findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean isSeekable()
    {
        if (currentChannel != null && currentChannel.isRecording())
        {
            return true;
        }
        else if (supportsPipDisplay())
        {
            return true;
        }

        return false;
    }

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
            ((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);

            TableRow row = (TableRow) findViewById(R.id.tableRowHelp);

            findViewById(R.id.detailsLayout).setVisibility(View.GONE);
            row.setVisibility(View.GONE);

            this.showProgressBar(false, false, true);
        }

        refreshUi();
    }
}
