package de.zenrotec.dreamepg;
import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Rational;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import app.AppUtils;
import app.SubtitleRegistry;
import app.connection.AppPreferences;
import app.connection.DelayedTask;
import app.connection.FragmentNavigator;
import app.connection.Refreshable;
import app.connection.TimeshiftHistory;
import app.connection.TimeshiftManager;
import app.epg.Bookmark;
import app.epg.ProgramEvent;
import app.player.PlayerActivity;
import app.player.PlayerOverlayActivity;
import app.player.PlayerViews;
import app.util.DateFormatter;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import vlc.playback.DeviceInfo2;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable {

    public static ProgramEvent currentChannel;

    public static final String LOG_TAG;

    public static boolean activityCreated = false;
    public boolean movieResumed = false;
    public boolean inputBlocked = false;
    public boolean changeChannelsUp = false;
    public WebView hbbtvWebView;
    public DreamTimelineTVView timelineView;
    public boolean userInteracted = false;
    public static String lastServiceRef = null;
    public static String currentServiceRef = null;
    public ProgramEvent lastMovie;
    public long audioDelayMs = -1L;

    public Integer lastKeyDown = null;
    public long keyDownTime = 0;
    public int delayIndex = 0;
    public boolean keyHeld2 = false;
    public static boolean channelChanging = false;
    public boolean pendingZap = false;
    public DelayedTask blackZapTask;
    public boolean remoteControlShown;

    public final DateFormatter timeFormat = DateFormatter.getInstance("HH:mm");
    public boolean livePlayback = false;

    @Override
    public final PlayerViews buildPlayerViews() {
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
        views.softwareDecoding = "SOFTWARE".equals(resolvePlayer(this, currentChannel)) || forceSoftwareDecoding;
        views.subtitleColor = AppPreferences.init(this).getStringWithDefault("subtitle_color", "16777215");
        views.subtitleSize = AppPreferences.init(this).getStringWithDefault("subtitle_size", "16");
        views.subtitleBold = AppPreferences.init(this).getBoolean2("subtitle_bold", false);
        views.subtitleBackground = AppPreferences.init(this).getBoolean2("subtitle_background", true);
        views.deviceProfile = AppUtils.getDeviceProfile();
        views.deinterlacingMode = AppPreferences.init(this).getStringWithDefault("deinterlacing_mode", "x");
        views.newHardwareDecoder = AppPreferences.init(this).getIntegerValue(0, "m2hwnew") == 1;
        views.recording = false;
        views.audioOnly = false;
        views.streamType = 2;
        views.extraOptions = "";
        views.debugLogging = AppUtils.getInstance(this).debugLogging;
        views.ffmpegAudio = AppPreferences.init(this).getBoolean2("ffmpeg_audio", true);
        views.tunneledPlayback = AppPreferences.init(this).getBoolean2("tunneled_playback", false);
        views.surface = new WeakReference<>(((SurfaceView) findViewById(R.id.player_surface)).getHolder().getSurface());
        views.vlcSurface = new WeakReference<>(((SurfaceView) findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        views.surfaceView = new WeakReference<>((SurfaceView) findViewById(R.id.player_surface));
        views.vlcSurfaceView = new WeakReference<>((SurfaceView) findViewById(R.id.player_surface_vlc));
        views.subtitleView = new WeakReference<>((SubtitleView) findViewById(R.id.exo_subtitles));
        views.subtitleSurfaceView = new WeakReference<>((SurfaceView) findViewById(R.id.subtitles_surface));
        views.screenWidth = getScreenWidth();
        getScreenHeight();

        // Prefer the real display height (including system bars), fall back to the usable size
        int realHeight;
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
        views.primarySize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppUtils.getInstance(this).getPortraitSize(true, this) : AppUtils.getInstance(this).getLandscapeSize(true, this);
        views.secondarySize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppUtils.getInstance(this).getLandscapeSize(true, this) : AppUtils.getInstance(this).getPortraitSize(true, this);
        views.magentaTv = "MagentaTV".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"));
        views.hiddenChannel = currentChannel != null && currentChannel.hidden;

        int defaultVol = AppPreferences.init(this).getIntValue(-1, "default_vol");
        if (defaultVol != -1 && !remoteControlShown) {
            views.defaultVolume = defaultVol;
            volume = defaultVol;
            remoteControlShown = true;
        }

        if (b != null && b.hardwareMode != -1) {
            views.hardwareMode = b.hardwareMode;
        } else {
            views.hardwareMode = AppPreferences.init(this).getIntValue(0, "settings_hardware");
        }

        if (b != null && "EXO".equalsIgnoreCase(b.playerType)) {
            views.useExoPlayer = true;
        } else if (b != null && !"EXO".equalsIgnoreCase(b.playerType) && b.hardwareMode != -1) {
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
        if (menuId == 0) {
            hideControls();
            hideInfoBar();
            // In folder playback, go back to the folder view; otherwise open channel list
            ProgramEvent folderEvent = currentChannel;
            if (folderEvent != null && folderEvent.hasFolderPath()) {
                if (!AppUtils.getInstance(this).singleFolderMode)
                    FragmentNavigator.getInstance().showFolderList(this, R.id.mainLayout);
            } else {
                ChannelListFragment.lastSelection = null;
                FragmentNavigator.getInstance().showChannelList(this, R.id.mainLayout, false, currentServiceRef, false, false, false, false, currentChannel);
            }
        } else if (menuId == 1) {
            hideInfoBar();
            // In folder playback, show file pulldown instead of EPG
            ProgramEvent folderEvent = currentChannel;
            if (folderEvent != null && folderEvent.hasFolderPath()) {
                VideoPlaybackFragment.wasPlaying = false;
                showPlaybackControls();
            } else {
                showInfo();
                hideControls();
            }
        } else if (menuId == 2) {
            hideControls();
            FragmentNavigator.getInstance().showBouquetList(this, R.id.mainLayout, false, AppUtils.getInstance(this).getBouquet(currentServiceRef),
                    currentChannel != null ? currentChannel.toService() : null, true);
        } else if (menuId == 3) {
            if (moviePlayer != null) {
                showMovie();
            } else if (lastMovie != null && currentChannel != null
                    && !lastMovie.getServiceRef().equals(currentChannel.getServiceRef())) {
                playEvent(lastMovie);
            }
        } else if (menuId == 4) {
            if (currentChannel != null)
                FragmentNavigator.getInstance().showEpg(this, R.id.mainLayout, currentChannel, true, false, false, false, false, null, true, true);
        } else if (menuId == 5) {
            if (hasSubtitles())
                showSubtitleSelection();
        } else if (menuId == 6) {
            if (isHbbTvAvailable())
                showHbbtvPage(currentChannel);
        } else if (menuId == 7) {
            showAudioSelection();
        } else if (menuId == 8) {
            showMenu();
        } else if (menuId == 9) {
            showSummary();
        }
    }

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
    public final boolean isTimeshiftEnabled() {
        return TimeshiftManager.getInstance(this).isEnabled();
    }

    public final void performButtonAction(boolean longPress) {
        delayIndex = 0;
        keyDownTime = 0;
        keyHeld2 = true;
        if (longPress)
            dispatchMenuAction(AppPreferences.init(this).getIntValue(3, changeChannelsUp ? "button_long_left" : "button_long_down"));
        else
            dispatchMenuAction(AppPreferences.init(this).getIntValue(1, changeChannelsUp ? "button_left" : "button_down"));
    }

    @Override
    public final long getTimeshiftPosition() {
        long shiftedTime = 0;

        int channelId = TimeshiftManager.getInstance(this).channelId;
        HashMap m = TimeshiftHistory.startTimes;

        if (m != null && m.containsKey(channelId)) {
            Date d = (Date) m.get(channelId);

            shiftedTime = d.getTime();
        }

        return shiftedTime;
    }

    public final void hideTimelineHelp() {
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
    public final void onPlaybackControlsRequested() {
        VideoPlaybackFragment.wasPlaying = false;
        showPlaybackControls();
    }

    public final boolean isPrevKey(int keyCode) {
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ||
                (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
    }

    @Override
    public final boolean tryEnterPip() {
        if (!isPaused())
            return false;

        if (hbbtvWebView != null)
            closeHbbtv();
        // Close overlays before entering PiP
        if (overlayOpen)
            closeOverlay();
        hideTimelineHelp();
        hideInfoBar();
        hidePopups();
        hideTimelineMenu();

        SubtitleRegistry.clear();
        prepareForPip();

        boolean entered = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Rational aspectRatio = new Rational(16, 9);
                    com.google.android.material.navigation.a_2.i();
                    PictureInPictureParams.Builder pipBuilder = com.google.android.material.navigation.a_2.a();
                    com.google.android.material.navigation.a_2.n(pipBuilder, buildMediaActions());
                    com.google.android.material.navigation.a_2.m(pipBuilder, aspectRatio);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        com.google.android.material.bottomsheet.a_2.d(pipBuilder);
                    }
                    com.google.android.material.navigation.a_2.t(this, pipBuilder.build());
                } else {
                    enterPictureInPictureMode();
                }
                onPipModeEntered();
                hideControls();
                entered = true;
                PlayerActivity.inPictureInPicture = true;
            }
        } catch (Exception e) {
            AppUtils.logError("Could not enter PiP mode", e);
        }
        return entered;
    }

    public final boolean isNextKey(int keyCode) {
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) ||
                (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_UP;
    }

    public final boolean isNavigationKey(int keyCode, ProgramEvent currentChanneltmp, boolean overlayVisible) {
        boolean navContext = !overlayVisible && changeChannelsUp && currentChanneltmp != null && !currentChanneltmp.hasFolderPath() && !TimeshiftManager.getInstance(this).active
                && !inputBlocked;
        return (navContext && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                (!navContext && keyCode == KeyEvent.KEYCODE_DPAD_UP);
    }
}
