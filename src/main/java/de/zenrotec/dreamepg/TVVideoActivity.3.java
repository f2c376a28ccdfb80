package de.zenrotec.dreamepg;

import android.os.AsyncTask;
import android.os.Handler;
import androidx.media3.common.Player;
import app.connection.ActivityRunnable;
import app.connection.AppPreferences;
import app.connection.DelayedTask;
import app.connection.Refreshable;
import app.connection.TimeshiftManager;
import app.connection.TvVideoActionListener;
import app.epg.Bookmark;
import app.epg.Bouquet;
import app.epg.Download;
import app.epg.PositionMarkers;
import app.epg.ProgramEvent;
import app.exo.ExoMediaPlayer;
import app.format.Database;
import app.livesession.PreparePlaybackTask;
import app.player.DialogHelper;
import app.player.M3uEntry;
import app.player.MediaPlayerBase;
import app.player.PlaybackRunnable;
import app.player.PlayerEvent;
import app.player.PlayerOverlayActivity;
import app.player.TrackInfo;
import app.subtitles.SubtitlePlayer;
import app.tasks.ErrorDetailsListener;
import app.tasks.TaskRunnable;
import app.time.DateFormatter;
import de.zenrotec.dreamepg.leanback.PlaybackState;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.AppUtils;
import app.SubtitleRegistry;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable
{
    public static ProgramEvent currentChannel;
    public static ProgramEvent pipChannel;
    public static String pipStreamUrl;
    public static String currentBouquetName;
    public static MainActivityTV mainActivity;
    public static boolean activityStarted;
    public DelayedTask delayedTask;
    public DelayedTask blackZapTask;
    public boolean resumeRequested;
    public String retryUrl;
    public boolean bufferingWarning;
    public int bufferingCount;
    public boolean zapPending;
    public PositionMarkers positionMarkers;
    public boolean stoppedDialogShown;
    public boolean errorDialogShown;
    public ProgramEvent retriedPipChannel;
    public boolean errorsSuppressed;
    public ProgramEvent previousChannel;
    public boolean pendingRefresh;
    public boolean keyLocked;
    public boolean resetSubtitleTrack;
    public boolean transcoding;
    public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");
    public Integer lastKeyDown = null;
    public boolean hbbtvActive = false;
    public boolean pauseRequested = false;
    public final HashMap errorCounts = new HashMap<>();
    public final ArrayList menuButtonIds = new ArrayList<>();
    public int channelIndex = -1;
    public boolean pipDisabled = false;
    public long keyDownTime = 0L;
    public int delayIndex = 0;
    public boolean keyHeld2 = false;

    @Override
    public final void onMediaPlayerEvent(PlayerEvent event) {
        AppUtils.info("--------------------------" + event + "--------------------------", false, false, false);
        if (PlayerEvent.VOUT.equals(event)) {
            try {
                Player player = this.player;
                if (player != null && player.isPlaying()) {
                    AppUtils.info("VOUT change received", false, false, false);
                    new Handler().postDelayed(new PlaybackRunnable(this, 2), 1000L);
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
                setPlayingState(true);
                boolean localMedia = this.player.isLocalMedia();
                AppUtils.info("playBackStarted", false, false, false);
                showProgressBar(false);
                int autoRes = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("settings_autores", "0"));
                int autoRefresh = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("settings_autorefresh", "0"));
                MediaPlayerBase mediaPlayer = this.player;
                if (mediaPlayer != null && mediaPlayer.getFrameRate() > 0.0F) {
                    try {
                        Display.Mode mode = DisplayModeHelper.findBestMode(this.player.getVideoHeight(),
                                new BigDecimal(this.player.getFrameRate()).setScale(2, 4), autoRes, autoRefresh);
                        int modeId;
                        if (mode != null) {
                            modeId = mode.modeId;
                        } else {
                            modeId = -1;
                        }
                        if (modeId != DisplayModeHelper.getCurrentMode().modeId) {
                            changeDisplayMode(modeId);
                        }
                    } catch (Exception e) {}
                }
                if (TimeshiftManager.getInstance(this).active) {
                    if (pauseRequested) {
                        pauseRequested = false;
                        this.player.pause();
                    } else if (TimeshiftManager.getInstance(this).currentPart > 0) {
                        TimeshiftManager timeshift = TimeshiftManager.getInstance(this);
                        timeshift.setCurrentPart(timeshift.currentPart - 1);
                    } else if (TimeshiftManager.getInstance(this).currentPart == 0 && hbbtvActive) {
                        this.player.pause();
                    }
                    if (resumeRequested) {
                        Player player = this.player;
                        if (player != null && !player.isPlaying()) {
                            this.player.play();
                            resumeRequested = false;
                        }
                    }
                }
                if (localMedia) {
                    new Handler().postDelayed(new ActivityRunnable(this, 12), 3000L);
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
                                currentBouquetName = bouquet.name;
                            }
                        }
                    }
                    ProgramEvent current = TVVideoActivity.currentChannel;
                    updateEventInfo(current, true);
                    TVVideoActivity.currentChannel = current;
                }
                if (AppPreferences.init(this).getBoolean2("black_zap", false)) {
                    AsyncTask task = blackZapTask;
                    if (task != null) {
                        task.cancel(true);
                    }
                    (blackZapTask = new DelayedTask(this,
                            isLiveMode(playbackMode) ? 0 : AppPreferences.init(getApplicationContext()).getIntValue(1500, "settings_buffer") + 1500, 1))
                            .executeOnExecutor(AppUtils.getServiceCache(this).getExecutor(0), new Void[0]);
                }
                AppUtils.info("----------------------------------------------------------------------", false, false, false);
                this.player.onPlaying();
                try {
                    Bookmark bookmark;
                    int useSaved;
                    if (TVVideoActivity.currentChannel != null && (bookmark = AppUtils.getServiceCache(this).getBookmark(TVVideoActivity.currentChannel.getServiceRef())) != null
                            && bookmark.audioIndex >= 0) {
                        useSaved = 1;
                    } else {
                        useSaved = 0;
                    }
                    if (useSaved != 0) {
                        AppUtils.info("Audio track: Using default", false, false, false);
                        Bookmark saved = AppUtils.getServiceCache(this).getBookmark(TVVideoActivity.currentChannel.getServiceRef());
                        if (saved != null) {
                            int index = saved.audioIndex;
                            if (index >= 0 && this.player.getAudioTracks().size() > index) {
                                int trackId = ((TrackInfo) this.player.getAudioTracks().get(index)).id;
                                if (this.player.getAudioTrack() != trackId) {
                                    this.player.setAudioTrack(trackId);
                                }
                            }
                        }
                    } else {
                        int track = this.player.findDefaultTrack(Integer.valueOf(AppPreferences.init(this).getStringWithDefault("default_audio", "0")),
                                AppPreferences.init(this).getBoolean2("avoid_narrated", true), AppPreferences.init(this).getBoolean2("prefer_ac3", false),
                                false, AppPreferences.init(this).getBoolean2("prefer_clearvoice", false));
                        AppUtils.info("Audio track: Found default " + track, false, false, false);
                        if (track == -1 && this.player.getAudioTracks().size() > 1) {
                            track = ((TrackInfo) this.player.getAudioTracks().get(1)).id;
                        }
                        if (this.player.getAudioTrack() != track) {
                            this.player.setAudioTrack(track);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException("ERROR in activateDefaultAudiotrack", e);
                }
                try {
                    MediaPlayerBase activePlayer = this.player;
                    if (activePlayer != null && activePlayer.getAudioDelay() != getConfiguredAudioDelay()) {
                        AppUtils.info("Setting audio delay: " + getConfiguredAudioDelay(), false, false, false);
                        this.player.setAudioDelay(getConfiguredAudioDelay());
                    }
                } catch (Exception e) {
                    AppUtils.logException("ERROR in activateDefaultAudioDelay", e);
                }
                int savedTrack = this.channelIndex;
                if (savedTrack != -1) {
                    this.player.setSubtitleTrack(savedTrack);
                } else if (AppPreferences.init(this).getBoolean2("always_subtitles", false) || hasSavedSubtitleTrack() || getDefaultSubtitleLanguage() != 0) {
                    boolean preferDvb = AppPreferences.init(this).getBoolean2("prefer_dvb_subtitles", false);
                    List tracks = this.player.getSubtitleTracks();
                    int track;
                    selected: {
                        none: {
                            if (tracks != null) {
                                if (!hasSavedSubtitleTrack()) {
                                    if (getDefaultSubtitleLanguage() != 0 && this.player.findDefaultTrack(getDefaultSubtitleLanguage(), false, preferDvb, true, true) != -1) {
                                        track = this.player.findDefaultTrack(getDefaultSubtitleLanguage(), false, preferDvb, true, true);
                                        break selected;
                                    }
                                    // First usable track, a DVB one if preferred
                                    Iterator iterator = tracks.iterator();
                                    TrackInfo info;
                                    do {
                                        if (!iterator.hasNext()) {
                                            break none;
                                        }
                                        info = (TrackInfo) iterator.next();
                                        AppUtils.info(info.name, false, false, false);
                                        track = info.id;
                                    } while (track == -1 || preferDvb && !info.name.toUpperCase().contains("DVB"));
                                    break selected;
                                }
                                if (tracks.size() > getDefaultAudioIndex()) {
                                    track = ((TrackInfo) tracks.get(getDefaultAudioIndex())).id;
                                    break selected;
                                }
                            }
                        }
                        track = -1;
                    }
                    if (track != -1 && this.player.getSubtitleTrack() != track) {
                        selectSubtitleTrack(track);
                    }
                }
                activateMoviePosition(this.player);
                if (pipStartPending) {
                    MediaPlayerBase pip = pipPlayer;
                    if (pip != null) {
                        pipStartPending = false;
                        pip.startPip();
                    }
                }
                stoppedDialogShown = false;
                errorDialogShown = false;
                retryUrl = null;
                counts.clear();
                if (isSeekable()) {
                    showOverlay(false, false, true);
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar).requestFocus();
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar).clearFocus();
                    focusedViewId = de.zenrotec.dreamepg.tvh.tv.player.R.id.seekBar;
                    showButtons(false, false);
                }
                updateRecordingState(TVVideoActivity.currentChannel);
                if (resetSubtitleTrack) {
                    resetSubtitleTrack = false;
                    this.channelIndex = -1;
                }
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(8);
            } else if (PlayerEvent.PLAYING_AFTER_PAUSE.equals(event)) {
                setPlayingState(true);
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(8);
                updateProgress();
            } else if (PlayerEvent.PAUSED.equals(event)) {
                setPlayingState(false);
                if (AppPreferences.init(this).getBoolean2("show_pause_icon", true)) {
                    findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewTimeshiftPause).setVisibility(0);
                }
                if (this.subtitlePlayer != null && isSeekable()) {
                    this.subtitlePlayer.pause();
                }
            } else if (PlayerEvent.STOPPED.equals(event)) {
                setPlayingState(false);
                if (!stoppedDialogShown && !errorDialogShown && retryUrl == null && !supportsPipDisplay() && isSeekable()) {
                    stoppedDialogShown = true;
                    DialogHelper.showDialog(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.playback_stopped_title,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.playback_stopped_msg,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.close,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.details_stream_start,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.next_event_movie, new TvVideoActionListener(this, 0));
                }
            } else if (PlayerEvent.ERROR_PIP.equals(event)) {
                ProgramEvent pip = TVVideoActivity.pipChannel;
                if (pip != null && !pip.equals(retriedPipChannel)) {
                    AppUtils.info("Retrying PiP", false, false, false);
                    myStartPiP(retriedPipChannel = TVVideoActivity.pipChannel, pipStreamUrl);
                } else {
                    DialogHelper.showMessage(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.pip_error_title,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.pip_error_msg,
                            de.zenrotec.dreamepg.tvh.tv.player.R.string.close, null);
                    hidePiP();
                }
            } else if (PlayerEvent.PLAYING_PIP.equals(event)) {
                MediaPlayerBase pip = pipPlayer;
                if (pip != null && pip.isLocalMedia()) {
                    activateMoviePosition(pipPlayer);
                }
                showProgressBar(false);
            } else if (PlayerEvent.MOVIEPOSITION_SET.equals(event)) {
                updateProgress();
            } else if (PlayerEvent.TELETEXT_SUBTITLES_ENABLED.equals(event)) {
                if (AppPreferences.init(this).getBoolean2("teletext2", true)) {
                    if (SubtitleRegistry.update()) {
                        AppUtils.getServiceCache(this).notifyListeners("", "SUBTITLE_AVAILABLE");
                    }
                    new Thread(new TaskRunnable(this, 15)).start();
                }
            } else if (PlayerEvent.TELETEXT_SUBTITLES_DISABLED.equals(event)) {
                findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.layoutSubtitles).setVisibility(8);
                SubtitleRegistry.update();
            } else if (PlayerEvent.PLAYING_SUBTITLES.equals(event)) {
                SubtitlePlayer subtitles = this.subtitlePlayer;
                if (subtitles != null) {
                    int delay = this.subtitleDelay;
                    subtitles.setDelay(Math.abs(Math.abs(-100000) + delay));
                    updateProgress();
                }
            } else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
                if (restartPending) {
                    runOnUiThread(new PlaybackRunnable(this, 0));
                    restartPending = false;
                    setPlaybackMode(playbackMode);
                    String streamUrl = this.streamUrl;
                    boolean linked = this.linked;
                    String serviceName = this.serviceName;
                    boolean movie = this.movie;
                    startPlayback(streamUrl, serviceName, linked, duration, movie);
                    resumePlayback();
                }
                showProgressBar(false);
            } else if (PlayerEvent.RELEASE_COMPLETE_PIP.equals(event)) {
                showProgressBar(false);
            } else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event)) {
                MediaPlayerBase mediaPlayer = this.player;
                if (mediaPlayer != null) {
                    M3uEntry entry = mediaPlayer.m3uEntry;
                    if (entry != null) {
                        ProgramEvent channelEvent = createEvent(entry.serviceRef, entry.getName(),
                                entry.getName() + " / M3U [" + (this.player.playlist.currentIndex + 1) + "/" + this.player.playlist.entries.size() + "]");
                        setCurrentChannel(channelEvent);
                        TVVideoActivity.currentChannel = channelEvent;
                        ProgramEvent next = new ProgramEvent();
                        StringBuilder builder = new StringBuilder();
                        String title = entry.title;
                        next.setTitle(builder.append(title != null ? title : url).append(" ").append(entry.getDescription()).toString());
                        ProgramEvent current = TVVideoActivity.currentChannel;
                        current.nextEvent = next;
                        current.linked = true;
                        showProgramInfo(current);
                        showM3uEntryInfo(TVVideoActivity.currentChannel, entry);
                        showOverlay(false, true, false);
                    }
                }
            } else if (PlayerEvent.PREPARING.equals(event)) {
                AsyncTask task = this.prepareTask;
                if (task != null) {
                    task.cancel(true);
                }
                PreparePlaybackTask prepare = this.prepareTask = new PreparePlaybackTask(this, this.player, !isLiveMode(playbackMode));
                this.errorOccurred = false;
                prepare.executeOnExecutor(new ThreadPoolExecutor(1, 5, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(3, true)),
                        new Void[0]);
                ProgramEvent current = TVVideoActivity.currentChannel;
                if (current != null && current.isMovie()) {
                    PlaybackState.moviePrepared = true;
                    zapPending = false;
                }
            } else if (PlayerEvent.BUFFERING_AFTER_START.equals(event)) {
                bufferingCount++;
                if (!bufferingWarning && bufferingCount > 10) {
                    bufferingWarning = true;
                }
            } else if (PlayerEvent.END_REACHED.equals(event)) {
                if (TimeshiftManager.getInstance(this).active) {
                    TimeshiftManager timeshift = TimeshiftManager.getInstance(this);
                    // Continue with the next part if it has already been written
                    if (new File(timeshift.getPartPath(timeshift.currentPart + 1, true)).exists()) {
                        MediaPlayerBase mediaPlayer = this.player;
                        long length = mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
                        TimeshiftManager nextPart = TimeshiftManager.getInstance(this);
                        nextPart.currentPart++;
                        nextPart.elapsedTime += length;
                        String nextUrl = getStreamUrl(this, transcoding, TimeshiftManager.getInstance(this).active);
                        ProgramEvent current = TVVideoActivity.currentChannel;
                        boolean linked = current.linked;
                        String serviceName = current.getServiceName();
                        boolean movie = TVVideoActivity.currentChannel.isMovie();
                        startPlayback(nextUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, movie);
                        runOnUiThread(new ActivityRunnable(this, 9));
                        zapToService(-1);
                    } else {
                        String nextUrl = getStreamUrl(this, transcoding, TimeshiftManager.getInstance(this).active);
                        boolean linked = TVVideoActivity.currentChannel.linked;
                        String serviceName = TVVideoActivity.currentChannel.getServiceName();
                        boolean movie = TVVideoActivity.currentChannel.isMovie();
                        startPlayback(nextUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, movie);
                        zapToService(-1);
                    }
                }
            } else if (PlayerEvent.DISPLAY_SETTINGS_CHANGED.equals(event)) {
                runOnUiThread(new ActivityRunnable(this, 10));
            }
        } else if (!supportsPipDisplay()) {
            AppUtils.info("Error playing " + this.player.getUrl() + " / Details: " + getErrorDetails(), false, false, false);
            this.errorOccurred = true;
            MediaPlayerBase mediaPlayer = this.player;
            if (mediaPlayer != null) {
                url = mediaPlayer.getUrl();
            }
            if (!counts.containsKey(url)) {
                counts.put(url, 0);
            }
            counts.put(url, ((Integer) counts.get(url)).intValue() + 1);
            int retry = ((Integer) counts.get(url)).intValue() >= 10
                    && (getErrorDetails() == null || !getErrorDetails().contains("UnrecognizedInputFormatException")) ? 0 : 1;
            if (getErrorDetails() != null && getErrorDetails().contains("release timed out")) {
                retry = 0;
            }
            if (!errorsSuppressed) {
                if (retry != 0) {
                    AppUtils.info("Retrying " + this.player.getUrl(), false, false, false);
                    retryUrl = this.player.getUrl();
                    if (((Integer) counts.get(url)).intValue() > 2) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {}
                    }
                    MediaPlayerBase current = this.player;
                    if (current instanceof ExoMediaPlayer) {
                        restartPending = true;
                        current.release(true, false, false);
                    } else {
                        zapToService(0);
                    }
                } else if (!this.player.playlist.skipErrorDialog) {
                    showProgressBar(false);
                    if (!errorDialogShown) {
                        errorDialogShown = true;
                        if (transcoding) {
                            DialogHelper.showDialog(this, de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_transcode_title,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_transcode_msg,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.close,
                                    de.zenrotec.dreamepg.tvh.tv.player.R.string.details, null, new TvVideoActionListener(this, 1));
                        } else {
                            String details = getErrorDetails();
                            String string = getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_message);
                            String message = isSeekable()
                                    ? getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_message)
                                    : string;
                            DialogHelper.showTextDialog(this, getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.video_error_title),
                                    message, "OK", "Details", null, new ErrorDetailsListener(this, details));
                        }
                    }
                }
            }
        } else {
            AppUtils.info("Timeshift: Trying again " + getErrorDetails(), false, false, false);
            restartTimeshift();
        }
    }

    public final int getDefaultAudioIndex() {
        if (TimeshiftManager.getInstance(this).active) {
            int index = timeshiftSubtitleIndex;
            if (index != -1) {
                return index;
            }
        }
        if (currentChannel != null) {
            Bookmark bookmark = AppUtils.getServiceCache(this).getBookmark(currentChannel.getServiceRef());
            if (bookmark != null) {
                int index = bookmark.subtitleIndex;
                if (index >= 0) {
                    return index;
                }
            }
        }
        return 0;
    }

    public final int getDefaultSubtitleLanguage() {
        return Integer.valueOf(AppPreferences.init(this).getStringWithDefault("default_subtitles", "0"));
    }

    @Override
    public final void onStarted() {}

    public final int getBouquetIdAt(int position) {
        return (Integer) AppUtils.getServiceCache(this).getBouquetIds().get(position);
    }

    @Override
    public final int getSeekStep(int index) {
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
        event.setTitle(title == null || title.trim().length() == 0 || title.equals(serviceName)
                ? getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_details) : title);
        event.setServiceRef(serviceRef);
        event.setServiceName(serviceName);
        return event;
    }

    @Override
    public final void onMessage(String message) {}

    @Override
    public final void onProgress(float progress, int seconds) {
        ProgramEvent channel = TVVideoActivity.currentChannel;
        if (channel != null && channel.downloading) {
            Download download = AppUtils.getServiceCache(this).database.getDownload(TVVideoActivity.currentChannel.fileRef);
            if (download != null) {
                download.progress = (int) (progress * 100.0F);
                AppUtils.getServiceCache(this).database.updateDownload(download);
                AppUtils.getServiceCache(this).notifyListeners(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (channel != null && isSeekable()) {
            TVVideoActivity.currentChannel.setProgress(100.0F * progress);
            Database database = AppUtils.getServiceCache(this).database;
            ProgramEvent current = TVVideoActivity.currentChannel;
            database.updateMovieProgress(current.fileRef, current.durationSeconds, progress, seconds);
            AppUtils.getServiceCache(this).notifyListeners(seconds, "MOVIE_PROGESS_SECONDS_UPDATED");
            AppUtils.getServiceCache(this).notifyListeners(null, "MOVIE_LOCATION_CURSOR_REFRESH");
            if (AppPreferences.init(this).getBoolean2("save_movie_pos", true)) {
                int duration = TVVideoActivity.currentChannel.durationSeconds;
                PositionMarkers markers = positionMarkers;
                if (markers != null) {
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry entry : (Set<Map.Entry>) markers.markers.entrySet()) {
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
}
