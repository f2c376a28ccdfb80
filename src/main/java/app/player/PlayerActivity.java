/*
 * Base activity that picks a playback backend (ExoMediaPlayer or VlcPlayer) from the stream
 * settings and the last URL, then hands it URLs and drives play and pause. It also handles
 * refresh-rate switching through a lazily built DisplayModeHelper, audio focus, the media session,
 * picture-in-picture transitions and the teletext overlay. initPlayer must run before
 * startPlayback, togglePlayPause, setupTeletext and getPlaybackTimeoutMs, because they dereference
 * player. The static inPictureInPicture flag gates audio-focus handling. savedVolumeIndex and
 * savedDisplayMode carry the volume and the subtitle track across PiP transitions. Several methods
 * cast this to TVVideoActivity or PlayerOverlayActivity, so the concrete subclass must be of those
 * types when those methods are called.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import app.AppUtils;
import app.connection.AppPreferences;
import display.DisplayModeHandler;
import display.DisplayModeHelper;
import display.DisplayModeListener;
import app.epg.ProgramEvent;
import app.exo.ExoMediaPlayer;
import app.livesession.PreparePlaybackTask;
import receiver.ScanReceiver;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.player2.DisplayChangeListener;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import teletext.TeletextExtractor;
import teletext.TeletextStore;
import teletext.TeletextView;
import vlc.playback.VlcPlayer;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity for video player screens: player setup, display mode switching,
 * audio focus, media session and teletext.
 */
public abstract class PlayerActivity extends Activity
        implements LogSettings, DisplayModeListener, AudioManager.OnAudioFocusChangeListener {

    // ===== State =====
    public BasePlayer player;
    public BasePlayer pipPlayer;
    public boolean ready;
    /**
     * Set to true by cancelMonitorTask; nothing in this class sets it back to false.
     */
    public boolean monitorStopped = false;
    public boolean lastFlag;
    public String lastUrl;
    public String currentUrl;
    public int duration;
    public String lastTitle;
    public ExoMediaPlayer exoBackend;
    public boolean audioMuted;
    /**
     * Volume percent saved when focus is lost during PiP; -1 means nothing is saved. It is
     * restored and reset to -1 on focus gain or when PiP ends.
     */
    public int savedVolumeIndex = -1;
    /**
     * Holds the subtitle track id that was selected when PiP started, so it can be reselected on
     * exit; -1 means none.
     */
    public int savedDisplayMode = -1;
    public boolean teletextVisible;
    public TeletextView teletextView;
    public ScanReceiver pipReceiver;

    public PlayerViews currentStream;
    public DisplayModeHelper displayController;
    public int displayModeId;
    public MediaSessionCompat mediaSession;
    public final String defaultInfo = "";
    public PreparePlaybackTask monitorTask;
    /**
     * Equals 36,000,000 ms; updateMediaSession passes this constant as the playback position.
     */
    public final long timeoutMs = 10 * 60 * 60 * 1000; // 10 hours
    /**
     * Time from StringUtils.nowMillis when SubtitleUpdater last showed text; 0 means nothing shown
     * yet, which turns off the hide delay.
     */
    public long lastSubtitleTime = 0;

    /**
     * Static, so it is shared by all instances and outlives any one activity; onAudioFocusChange
     * acts only while it is true, and onDestroy resets it.
     */
    public static boolean inPictureInPicture = false;

    // ===== Display Mode =====

    public final DisplayModeHelper getDisplayController() {
        // Created on first use and registered with this activity as its listener; later calls
        // return the same helper and do not restore a listener that onDestroy cleared.
        if (displayController == null) {
            displayController = new DisplayModeHelper(this);
            displayController.listener = this;
        }
        return displayController;
    }

    /**
     * Adjust the display mode to the configured setting value.
     * -1 selects a 50 Hz mode, -3 a 60 Hz mode, other non-negative values are mode ids.
     *
     * @param refreshRate the configured value from preferences
     */
    public final void adjustDisplayRefresh(int refreshRate) {
        DisplayModeHelper displayController = getDisplayController();
        int modeId = -1;
        // A non-negative value that differs from the current mode id goes straight to
        // changeDisplayMode; negative values other than -1 and -3 change nothing.
        if (refreshRate != -1 && refreshRate != -3) {
            if (refreshRate >= 0 && refreshRate != displayController.getCurrentMode().modeId) {
                changeDisplayMode(refreshRate);
            }
        } else {
            // The cast truncates, so a 59.94 Hz mode becomes 59, which is neither 30 nor 60; with
            // -3 that mode therefore triggers a search for a 60 Hz mode.
            int refresh = (int) displayController.getCurrentMode().refreshRate;

            if (refreshRate == -1 && refresh != 25 && refresh != 50 ||
                    refreshRate == -3 && refresh != 30 && refresh != 60) {
                // Looks for a mode at the current width and 50 Hz for -1 or 60 Hz for -3; if none
                // is found, modeId stays -1 and is still passed on unless the current mode id is
                // -1.
                Display.Mode mode = displayController.findMode(
                        displayController.getCurrentMode().width,
                        new BigDecimal(refreshRate != -1 ? 60 : 50),
                        2, 0);
                if (mode != null) {
                    modeId = mode.modeId;
                }
                if (modeId != displayController.getCurrentMode().modeId) {
                    changeDisplayMode(modeId);
                }
            }
        }
    }

    /**
     * Switch the display to a specific mode by ID.
     *
     * @param displayModeId the target display mode ID
     */
    public final void changeDisplayMode(int displayModeId) {
        // This call also guarantees that displayController exists, since the helper is then read
        // straight from the field.
        if (displayModeId == getDisplayController().getCurrentMode().modeId) return;
        AppUtils.logInfo("Display: Changing to mode " + displayModeId + " from " +
                getDisplayController().getCurrentMode().modeId, false, false, false);
        DisplayModeHelper helper = displayController;
        Window window = getWindow();
        String model = Build.MODEL;
        DisplayModeHandler handler = helper.handler;
        // Copies the helper's listener onto the handler so that result messages reach the same
        // listener.
        handler.listener = helper.listener;
        int sdk = Build.VERSION.SDK_INT;
        boolean supported;
        // On API 21 and 22 only devices with the AFT model prefix and the matching manufacturer
        // are accepted; every other API level passes.
        if (sdk == 21 || sdk == 22) {
            supported = model.startsWith("AFT") && "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
        } else {
            supported = true;
        }
        // The early exits from here on report through a what=3 handler message and return before
        // switchInProgress is set.
        if (!supported) {
            Log.i("dreamPlayer", "Attempt to set preferred Display mode on an unsupported device: " + model);
            handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
            return;
        }
        String manufacturer = Build.MANUFACTURER;
        if (model.startsWith("AFT")) {
            "Amazon".equalsIgnoreCase(manufacturer);
        }
        AtomicBoolean switchInProgress = helper.switchInProgress;
        // Only one switch may run at a time; the flag is set further down, once the request has
        // passed every check.
        if (switchInProgress.get()) {
            Log.e("dreamPlayer",
                    "setPreferredDisplayModeId is already in progress! Cannot set another while it is in progress");
            handler.sendMessage(handler.obtainMessage(3, null));
            return;
        }
        Display.Mode mode = helper.getCurrentMode();
        // A null current mode is treated like a mode that already matches; the message carries the
        // current mode, which may be null.
        if (mode == null || mode.modeId == displayModeId) {
            Log.i("dreamPlayer", "Current mode id same as mode id requested or is Null. Aborting.");
            handler.sendMessage(handler.obtainMessage(3, 1, 1, mode));
            return;
        }
        boolean found = false;
        // Linear scan: the id must belong to one of the helper's supported modes.
        for (Display.Mode supportedMode : helper.getSupportedModes()) {
            if (supportedMode.modeId == displayModeId) {
                found = true;
                break;
            }
        }
        if (!found) {
            Log.e("dreamPlayer", "Requested mode id not among the supported Mode Id.");
            handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
            return;
        }
        // From here the switch is committed: the flag is set, the requested id is stored, and the
        // overlay receiver and display listener are registered, the listener delivering its
        // callbacks on the handler.
        switchInProgress.set(true);
        handler.requestedModeId = displayModeId;
        Reference contextRef = helper.contextRef;
        Context context = (Context) contextRef.get();
        IntentFilter filter = new IntentFilter("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED");
        context.registerReceiver(helper.overlayReceiver, filter);
        DisplayManager displayManager = helper.displayManager;
        if (displayManager != null) {
            displayManager.registerDisplayListener(helper.displayListener = new DisplayChangeListener(helper), handler);
        }
        helper.modeSwitchRequested = true;
        helper.targetWindow = window;
        helper.overlayRequired = false;
        // The preferredDisplayModeId field of the window's WindowManager.LayoutParams is looked up
        // by reflection and handed to helper.applyPreferredMode; if the lookup throws, a what=3
        // message is sent and the method returns.
        Class attributesClass = window.getAttributes().getClass();
        Field modeField;
        try {
            modeField = attributesClass.getDeclaredField("preferredDisplayModeId");
        } catch (Exception ex) {
            Log.e("dreamPlayer", ex.getLocalizedMessage());
            handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
            return;
        }
        if (helper.overlayRequired) {
            helper.overlayShown = false;
            Intent intent = new Intent("com.amazon.tv.notification.modeswitch_overlay.action.ENABLE");
            ((Context) contextRef.get()).sendBroadcast(intent);
            Log.i("dreamPlayer", "Sending the broadcast to display overlay");
            handler.sendMessageDelayed(handler.obtainMessage(5), 2000L);
            return;
        }
        helper.applyPreferredMode(displayModeId, modeField);
    }

    // ===== Audio Focus =====

    /**
     * Request audio focus for video playback.
     */
    public final void requestAudioFocus() {
        try {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
            // A request is made only on Android O and later; below that the attributes are built
            // and nothing else happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Focus changes go to onAudioFocusChange on a Handler bound to the calling
                // thread's Looper, so this must run on a thread that has one; without one the
                // Handler constructor throws and the catch logs it.
                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                                .setAudioAttributes(playbackAttributes)
                                .setOnAudioFocusChangeListener(this, new Handler())
                                .build();
                Object mFocusLock = new Object();
                // The result is only logged, and a failed request is not retried.
                int focusRequestResponse = audioManager.requestAudioFocus(focusRequest);
                synchronized (mFocusLock) {
                    if (focusRequestResponse == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        AppUtils.logInfo("Audio focus failed", false, false, false);
                    } else if (focusRequestResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        AppUtils.logInfo("Audio focus granted", false, false, false);
                    } else if (focusRequestResponse == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        AppUtils.logInfo("Audio focus delayed", false, false, false);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logError("Audio Focus error", ex);
        }
    }

    @Override
    public final void onAudioFocusChange(int focus) {
        // Outside PiP every focus change is ignored, so losing focus does not mute the full-screen
        // player.
        if (!inPictureInPicture) return;
        switch (focus) {
            case AudioManager.AUDIOFOCUS_LOSS:
                AppUtils.logInfo("Audio focus changed: Lost focus", false, false, false);
                if (player != null) {
                    // Example: at 70 percent on loss, 70 is saved and the volume set to 0; the
                    // next gain restores 70 and resets the slot to -1.
                    savedVolumeIndex = player.getVolumePercent();
                    player.setVolumeLevel(0);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                AppUtils.logInfo("Audio focus changed: Gained focus", false, false, false);
                if (player != null && savedVolumeIndex > -1) {
                    player.setVolumeLevel(savedVolumeIndex);
                }
                savedVolumeIndex = -1;
                break;
            // Transient losses and ducking requests land here and are only logged.
            default:
                AppUtils.logInfo("Audio focus changed: " + focus, false, false, false);
        }
    }

    // ===== Playback Control =====

    /**
     * Hands a media URL to the player; a 127.0.0.1 host is replaced by the configured internal host.
     */
    public final void startPlayback(String url, String title, boolean muted, int port, boolean seekable) {
        this.currentUrl = url;
        if (url != null && url.contains("127.0.0.1"))
            this.currentUrl = url.replace("127.0.0.1",
                    AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "127.0.0.1"));

        this.audioMuted = muted;
        lastTitle = title;
        lastFlag = seekable;
        duration = port;
        BasePlayer target = player;
        getCurrentStream();
        getCurrentStream();
        // Needs player set by initPlayer first, or a NullPointerException is thrown. The player
        // receives the rewritten URL together with the call's other arguments.
        target.prepareMediaUrl(this.currentUrl, muted, title, seekable, port);
    }

    /**
     * Returns whether a select/confirm key code is pressed.
     */
    public static boolean isSelectKey(int keyCode) {
        // MENU counts as a select key along with the centre, enter and gamepad A keys.
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_MENU ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    /**
     * Returns whether a back-navigation key code is pressed.
     */
    public static boolean isBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    /**
     * Subtitle font size by subtitle type and text length; divided by 1.5 on screens below 1200.
     */
    public static float subtitleTextSize(PlayerActivity activity, String text, int subtitleType, int screenHeight) {
        // 20 is the fallback for lengths no branch changes, for example type 16 with 80 to 89
        // characters or type 19 with 90 or more.
        float size = 20.0F;
        // Types 16, 19, 13 and 10 have their own length bands. Any other type gets 30 below 60
        // characters, 25 for 60 to 79, 20 for 80 to 89 and 15 from 90 on.
        if (subtitleType == 16) {
            if (text.length() >= 60) {
                if (text.length() < 80) {
                    size = 25.0F;
                } else if (text.length() >= 90) {
                    size = 15.0F;
                }
            } else {
                size = 30.0F;
            }
        } else if (subtitleType == 19) {
            if (text.length() < 90) {
                size = 25.0F;
            }
        } else if (subtitleType == 13) {
            if (text.length() < 50) {
                size = 35.0F;
            } else if (text.length() < 60) {
                size = 30.0F;
            } else if (text.length() >= 80) {
                if (text.length() >= 90) {
                    size = 15.0F;
                }
            } else {
                size = 25.0F;
            }
        } else if (subtitleType == 10) {
            if (text.length() < 40) {
                size = 40.0F;
            } else if (text.length() < 60) {
                size = 30.0F;
            } else if (text.length() >= 80) {
                if (text.length() >= 90) {
                    size = 15.0F;
                }
            } else {
                size = 25.0F;
            }
        } else if (text.length() < 60) {
            size = 30.0F;
        } else if (text.length() >= 80) {
            if (text.length() >= 90) {
                size = 15.0F;
            }
        } else {
            size = 25.0F;
        }
        // Example: type 10 with 35 characters at screen height 1080 gives 40 / 1.5 ≈ 26.7; the
        // same text at height 1200 stays 40.
        return screenHeight < 1200 ? size / 1.5F : size;
    }

    public final boolean isInPictureInPicture() {
        // isInPictureInPictureMode exists from API 24, so older versions report false without
        // calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode();
    }

    public abstract boolean supportsPipDisplay();

    public abstract boolean isTvDevice();

    public abstract boolean isSmallScreen();

    public abstract boolean isLiveStream();

    /**
     * Update and dispatch the playback state to the media session.
     *
     * @param isPlaying true to dispatch PLAYING state, false for PAUSED
     */
    public final void updateMediaSession(boolean isPlaying) {
        try {
            // Nothing is sent when no session exists; any exception is swallowed, so session
            // errors do not reach callers.
            if (mediaSession != null) {
                AppUtils.logInfo("MediaSession TV: Update", false, false, false);
                MediaSessionCompat session = mediaSession;
                ArrayList customActions = new ArrayList<>();
                // 3 and 2 are PlaybackStateCompat's STATE_PLAYING and STATE_PAUSED. Speed 1.0 and
                // the elapsedRealtime timestamp let the session extrapolate the position, and the
                // metadata is cleared on every update.
                int state = isPlaying ? 3 : 2;
                long position = timeoutMs;
                long updateTime = SystemClock.elapsedRealtime();
                PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(state, position, 1.0F, updateTime).setActions(895L).build();
                session.setPlaybackState(playbackState);
                mediaSession.setMetadata(null);
            }
        } catch (Exception ignored) {
        }
    }

    public abstract boolean isSeekable();

    public abstract boolean isPaused();

    public abstract boolean isBuffering();

    public abstract void showOverlay();

    public abstract void hideOverlay();

    public final boolean shouldUseExo(PlayerViews stream) {
        // currentUrl holds whatever startPlayback stored last, so when initPlayer calls this, the
        // previous URL decides the backend. A null URL leaves the stream's own useExoPlayer
        // choice.
        if (currentUrl != null
                && (currentUrl.startsWith("rtsp:") || currentUrl.startsWith("rtp:") ||
                currentUrl.startsWith("rtmp:") || currentUrl.startsWith("udp:"))
                && stream.useExoPlayer) {
            AppUtils.logInfo("Ignoring ExoPlayer request for RTSP url. Using VLC.", false, false, false);
            return false;
        }
        return stream.useExoPlayer;
    }

    /**
     * Toggle between play and pause state.
     *
     * @return true if now playing, false if now paused
     */
    public final boolean togglePlayPause() {
        // player must be non-null. When supportsPipDisplay is true, this is cast to
        // TVVideoActivity, so such a subclass must be one or the cast throws. Pausing locks the
        // video before pausing; resuming clears hbbtvActive and unlocks before playing.
        if (player.isPlaying()) {
            AppUtils.logInfo("Playing -> Pause", false, false, false);
            if (supportsPipDisplay()) {
                setVideoLocked(true);
                ((TVVideoActivity) this).movieResumed = false;
            }
            player.pause();
            return false;
        } else {
            AppUtils.logInfo("Pause -> Playing", false, false, false);
            if (supportsPipDisplay()) {
                TVVideoActivity activity = (TVVideoActivity) this;
                activity.movieResumed = true;
                activity.hbbtvActive = false;
                setVideoLocked(false);
            }

            player.play();
            return true;
        }
    }

    public abstract void setVideoLocked(boolean locked);

    public abstract void setSeekSteps(int seconds);

    @Override
    public abstract void error(String message);

    @Override
    public abstract void onMediaPlayerEvent(PlayerEvent event);

    // ===== Subtitle Display =====

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    // ===== Playback Time/Position =====

    public abstract long getDuration();

    // ===== Teletext =====

    public final void setupTeletext() {
        // Returns at once while teletext is showing, so a second call does not rebuild the view.
        if (teletextVisible) return;
        ProgramEvent currentChannel = TVVideoActivity.currentChannel;
        String newTimestamp = currentChannel != null ? currentChannel.getServiceRef() : null;
        String oldTimestamp = TeletextStore.startTimestamp;
        // startTimestamp holds the service ref of the channel whose pages are cached; when nothing
        // is stored or the channel differs, both page stores are emptied.
        if (oldTimestamp == null || !oldTimestamp.equals(newTimestamp)) {
            TeletextStore.completedPages.clear();
            TeletextStore.pendingPages.clear();
        }
        // Both casts require the concrete activity to be a PlayerOverlayActivity and a
        // TVVideoActivity.
        PlayerOverlayActivity overlay = (PlayerOverlayActivity) this;
        resetTeletext();
        // Any earlier view is removed from mainLayout before the new one is added, so the layout
        // holds one TeletextView.
        if (teletextView != null)
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(teletextView);
        TVVideoActivity activity = (TVVideoActivity) this;
        teletextView = new TeletextView(overlay, overlay, overlay, TVVideoActivity.currentChannel != null ? TVVideoActivity.currentChannel.getServiceName() : null, !isSmallScreen(),
                AppUtils.screenInfo(activity).getWidthPx(true, activity), AppUtils.screenInfo(activity).getHeightPx(true, activity));
        teletextView.setVisibility(View.GONE);
        if (AppPreferences.init(activity).getBoolean2("teletext_transparent", false))
            teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black_trans));
        else
            teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black));
        teletextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Large screens get a width of 40 times getCharOffset and the shorter screen side as
        // height, aligned right; on 1920x1080 the height is 1080. Small screens get the longer
        // side as width and a left border of 100.
        if (!isSmallScreen()) {
            teletextView.getLayoutParams().width = teletextView.getCharOffset() * 40;
            teletextView.getLayoutParams().height = getScreenHeight() > getScreenWidth() ? getScreenWidth() : getScreenHeight();
            ((RelativeLayout.LayoutParams) teletextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            teletextView.getLayoutParams().width = getScreenHeight() > getScreenWidth() ? getScreenHeight() : getScreenWidth();
            teletextView.setBorderLeft(100);
        }
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(teletextView);
        teletextView.setBold(AppPreferences.init(activity).getBoolean2("teletext_bold", false));
        teletextView.setTransparent(AppPreferences.init(activity).getBoolean2("teletext_transparent", false));
        teletextView.setSmall(!isSmallScreen());
        teletextVisible = true;
        setTeletextVisible(true);
        String newStartTimestamp = (TVVideoActivity.currentChannel != null) ? TVVideoActivity.currentChannel.getServiceRef() : null;
        String currentStartTimestamp = TeletextStore.startTimestamp;
        // The stored ref is updated only after this check, so the next call compares against this
        // channel.
        if (currentStartTimestamp == null || !currentStartTimestamp.equals(newStartTimestamp)) {
            TeletextStore.completedPages.clear();
            TeletextStore.pendingPages.clear();
        }
        TeletextStore.startTimestamp = newStartTimestamp;
        // Pending work for this activity is cancelled before a new TeletextExtractor thread
        // starts, and then the player is told that teletext is active; player must be non-null.
        TeletextStore.cancelAll(this);
        new Thread(new TeletextExtractor(this, 0)).start();
        player.setTeletextActive(true);
    }

    public abstract void setTeletextVisible(boolean visible);

    public abstract void resetTeletext();

    @Override
    public final void onPageAvailable(final int page) {
        // Ignored until setupTeletext has built a view.
        if (teletextView == null) return;
        Integer pageNumber = page;
        LogSettings logger = teletextView.logSettings;
        // A page the view is waiting for takes priority; otherwise the current page is redrawn
        // only when nothing is awaited and no page is selected.
        if (pageNumber.equals(teletextView.missingPage)) {
            logger.logInfo("Teletext: Loading page after waiting " + pageNumber);
            teletextView.showPage(teletextView.missingPage, false, false);
        } else if (teletextView.missingPage == null && pageNumber.equals(teletextView.currentPage) && teletextView.selectedPage == null) {
            logger.logInfo("Teletext: Loading page " + pageNumber);
            teletextView.showPage(teletextView.currentPage, false, false);
        }
        // When the view's current page equals the arriving page, an OverlayTask goes through
        // runOnUiThread, which runs it at once on the UI thread or posts it from any other thread.
        if (teletextView.getCurrentPage().equals(page)) runOnUiThread(new OverlayTask(this, 1));
    }

    // ===== Player Lifecycle =====

    public abstract PlayerViews getCurrentStream();

    /**
     * Initialize the video player with the given stream configuration.
     *
     * @param stream the player views containing the surface and layout
     */
    public final void initPlayer(PlayerViews stream) {
        this.currentStream = stream;

        // ExoMediaPlayer is chosen unless the last URL is rtsp, rtp, rtmp or udp or the stream
        // does not ask for it; otherwise VlcPlayer is used.
        if (shouldUseExo(stream)
        ) {
            player = new ExoMediaPlayer(this);
        } else {
            player = new VlcPlayer(this);
        }
        // Focus is requested here only from API 24, and requestAudioFocus itself acts only from
        // API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) requestAudioFocus();
        player.initialize(this, stream,
                this,
                false,
                false
        );
    }

    @Override
    public void onDestroy() {
        // Clearing the helper's listener and the player's logSettings drops their references to
        // this activity, so later callbacks do not reach a destroyed instance.
        cancelMonitorTask();
        if (displayController != null) displayController.listener = null;
        if (player != null) player.logSettings = null;
        if (pipReceiver != null) {
            unregisterReceiver(pipReceiver);
            pipReceiver = null;
        }
        // Reset because the static flag would otherwise carry over into the next activity
        // instance.
        inPictureInPicture = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The monitor task is stopped on every pause, and monitorStopped stays true afterwards.
        cancelMonitorTask();
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean active, Configuration configuration) {
        AppUtils.logInfo("PiP: Changed -> PiP Active: " + active, false, false, false);
        super.onPictureInPictureModeChanged(active, configuration);
        // Set before the rest of the handling, so onAudioFocusChange sees the new mode.
        inPictureInPicture = active;
        // Any existing receiver is unregistered first, so at most one ScanReceiver is registered
        // whichever way the mode changes.
        if (pipReceiver != null) {
            unregisterReceiver(pipReceiver);
            pipReceiver = null;
        }
        if (inPictureInPicture) {
            if (player != null) {
                // Entering PiP sizes the video to the PiP window in pixels, saves the selected
                // subtitle track if it is not -1, switches subtitles off with -1, and registers a
                // receiver for media_control broadcasts.
                player.setVideoSize(AppUtils.dpToPx(configuration.screenWidthDp), AppUtils.dpToPx(configuration.screenHeightDp));
                if (player.getSelectedSubtitleId() != null && player.getSelectedSubtitleId().intValue() != -1) {
                    savedDisplayMode = player.getSelectedSubtitleId();
                }
                player.selectSubtitleTrack(-1);
            }
            registerReceiver(pipReceiver = new ScanReceiver(this, 3), new IntentFilter("media_control"));
        } else {
            // Leaving PiP restores the full-screen size, then any saved volume and subtitle track;
            // the cast requires a TVVideoActivity.
            if (player != null) {
                TVVideoActivity activity = (TVVideoActivity) this;
                player.setVideoSize(AppUtils.screenInfo(activity).getWidthPx(true, activity),
                        AppUtils.screenInfo(activity).getHeightPx(true, activity));
                if (savedVolumeIndex > -1) {
                    player.setVolumeLevel(savedVolumeIndex);
                }
                if (savedDisplayMode != -1) {
                    player.selectSubtitleTrack(savedDisplayMode);
                    savedDisplayMode = -1;
                }
            }
            // Cleared even when player is null, so a stale volume is not carried into the next PiP
            // session.
            savedVolumeIndex = -1;
            resetTeletext();
        }
    }

    /**
     * Re-creates the ExoPlayer for "rt..." URLs (RTSP, RTMP, RTP) and prepares the URL again,
     * then starts the player.
     */
    public final void reconnectStream() {
        // Only an ExoMediaPlayer whose resolved URL starts with rt (rtsp, rtmp, rtp and the like)
        // is rebuilt.
        if (player != null && player.resolveUrlPlaceholders() != null && player.resolveUrlPlaceholders().startsWith("rt") &&
                player instanceof ExoMediaPlayer) {
            // The URL, seekable flag, portSuffix and programId are read from the old instance
            // before initPlayer replaces player with a new one.
            String url = player.resolveUrlPlaceholders();
            boolean flag = player.seekable;
            String port = player.portSuffix;
            int status = player.programId;
            this.initPlayer(this.getCurrentStream());
            BasePlayer target = player;
            getCurrentStream();
            getCurrentStream();
            target.prepareMediaUrl(url, false, port, flag, status);
        }
        // startStream runs whether or not the player was rebuilt.
        if (player != null) player.startStream();
    }

    /**
     * Info text: the last media URL (or last URL) followed by the default info,
     * or the player URL if that is empty.
     *
     * @return multi-line string with URL and info
     */
    public final String getInfoText() {
        String info = defaultInfo;
        // lastMediaUrl takes precedence over lastUrl. If the result is blank after trimming and a
        // player exists, the player's resolved URL with a URL: prefix is used instead; without a
        // player the text is returned as it is.
        if (player != null && player.lastMediaUrl != null)
            info = player.lastMediaUrl + "\n" + info;
        else if (lastUrl != null)
            info = lastUrl + "\n" + info;

        if (info == null || info.trim().length() == 0) {
            if (player != null) {
                info = "URL: " + player.resolveUrlPlaceholders();
            }
        }
        return info;
    }

    /**
     * The player's current time in milliseconds.
     */
    public final long getPlaybackTimeoutMs() {
        // Multiplies by 1000, so getCurrentTime is read as seconds: 90 becomes 90000. player must
        // be non-null.
        return this.player.getCurrentTime() * 1000L;
    }

    // ===== Monitor Task =====

    /**
     * Cancel the monitor task if running.
     * Setting monitorStopped to true ensures the task exits its loop.
     */
    public final void cancelMonitorTask() {
        AppUtils.logInfo("cancelMonitorMediaPlayerTask", false, false, false);
        monitorStopped = true;
        // cancel(true) is called once and the reference dropped, so repeat calls only log and set
        // the flag.
        if (monitorTask != null) {
            monitorTask.cancel(true);
            monitorTask = null;
        }
    }
}
