/*
 * Wraps a Media3 ExoPlayer behind the BasePlayer interface used by the player activity. It
 * translates the player's tracks, formats, states and errors into DisplayModeInfo lists and
 * PlayerEvent notifications. initialize must run first: it builds the renderers factory, the
 * DefaultTrackSelector and the player, wires the surface views and registers this object as
 * listener, and many later methods use player or trackSelector without a null check. A stream then
 * starts through startStream or prepareStream, which get a MediaSource chosen by URL scheme in
 * createMediaSource. Player callbacks update playbackState, started, preparing and aspectRatio,
 * which the query methods read back.
 */
package app.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Size;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.DefaultExtractorsFactory;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamplayer.exo.ui.ScaledVideoView;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import app.player.BasePlayer;
import app.player.DisplayModeInfo;
import app.player.LogSettings;
import app.player.PlayerActivity;
import app.player.PlayerEvent;
import app.player.PlayerViews;
import app.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also receives subtitle cues as a TextOutput and forwards them to the subtitle view taken from
 * PlayerViews.
 */
public final class ExoMediaPlayer extends BasePlayer implements TextOutput {
    /**
     * Static, so shared by every instance; prepareStream and releaseMedia release and null it
     * whenever it is set.
     */
    public static SimpleCache cache;
    public SimpleExoPlayer player;
    /**
     * started turns true on the first READY callback while playback is requested and is what
     * isPrepared reports; preparing covers the time before that. volumeOverridden is set by
     * setVolumeLevel and makes volumeLevel win over the initial volume. volumeApplied stops the
     * initial volume from being reapplied on later READY callbacks. playRequested mirrors the last
     * setPlayWhenReady call.
     */
    public boolean volumeOverridden, volumeApplied, surfaceHidden, started = false, preparing = false, subtitlesEnabled, playRequested;
    /**
     * -1 means no size callback has arrived yet; getAspectRatio then computes a ratio from the
     * video format instead.
     */
    public float aspectRatio = -1;
    public Surface surface;
    public int volumeLevel;
    /**
     * Last state from onPlayerStateChanged, compared with the Player.STATE_* constants; -1 before
     * the first callback, so isEnded and isBuffering start false and isPlaying falls through to
     * playRequested.
     */
    public int playbackState = -1;
    public DefaultTrackSelector trackSelector;
    public boolean active, ended, failed, emptyDecoders;

    public ExoMediaPlayer(PlayerActivity pl) {
        super(pl);
    }

    /**
     * Builds the subtitle menu from the text renderer's groups and drops any whose label contains
     * "teletext" in any letter case. The loop runs backwards so a removal never shifts an entry
     * not yet visited. An entry with id -1 is then put first: a "disable" label when tracks
     * remain, or a "no subtitles" label when none do, so the menu always has at least one row. The
     * remaining ids are group indices, so after a removal they can skip a number, e.g. 0 and 2.
     */
    @Override
    public final ArrayList getSubtitleTracks() {
        ArrayList tracks = getTrackList(C.TRACK_TYPE_TEXT);

        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (((DisplayModeInfo)tracks.get(i)).label.toLowerCase().contains("teletext")) {
                tracks.remove(i);
            }
        }

        if (tracks.size() > 0) {
            tracks.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.disable_subtitles)));
        } else {
            tracks.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.no_subtitles_short)));
        }

        return tracks;
    }

    /**
     * Closes the session only when isActive reports true, then stops and clears the playlist so a
     * later start begins from empty. STOPPED is sent only if a player exists; otherwise the call
     * just logs.
     */
    @Override
    public final void stopMedia(boolean flag) {
        this.log("Mediaplayer: stopMedia PiP: " + this.pipMode + " Base player: " + this.player);
        if (this.player != null) {
            this.log("Mediaplayer: stopMedia");
            if (this.isActive()) {
                this.closeSession();
            }

            this.player.stop();
            this.player.clearMediaItems();
            this.log("Mediaplayer: stopMedia finished");
            this.notifyEvent(PlayerEvent.STOPPED);
        }

    }

    /**
     * The subtitle view doubles as the overlay that applyCustomAspect stretches over the whole
     * parent.
     */
    @Override
    public final View getOverlayView() {
        return views.getSubtitleView();
    }

    @Override
    public final void logDebugInfo(String info) {
        this.log(info);
    }

    /**
     * Prefixes "EXO " and writes only when log settings were passed to initialize and report
     * enabled; otherwise the message is dropped.
     */
    public final void log(String message) {
        String text = StringUtils.concat("EXO ", message);
        if (this.logSettings != null) {
            if (this.logSettings.isEnabled()) {
                this.logSettings.logInfo(text);
            }
        }
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return views.getSurfaceView() != null ? views.getSurfaceView() : null;
    }

    /**
     * Returns the index of the first track group of the given renderer that holds a selected
     * track, or -1 when no mapping exists yet or nothing there is selected. Callers pass a
     * C.TRACK_TYPE_* constant, which is used directly as the renderer index, as in getTrackList
     * and setTrackByType, so the result lines up with the menu ids. A selection counts only when
     * its TrackGroup is the same object as the mapped group and contains the track. Example: audio
     * groups 0 and 1 with the selection on group 1 return 1.
     */
    public final int findTrackIndex(int rendererIndex) {
        TrackSelectionArray selections = this.player.getCurrentTrackSelections();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererCount = mappedTrackInfo.getRendererCount();

            for (int renderer = 0; renderer < rendererCount; ++renderer) {
                if (renderer == rendererIndex) {
                    TrackGroupArray groups = mappedTrackInfo.getTrackGroups(renderer);
                    TrackSelection selection = selections.get(renderer);
                    if (groups.length > 0) {
                        for (int groupIndex = 0; groupIndex < groups.length; ++groupIndex) {
                            TrackGroup group = groups.get(groupIndex);

                            for (int track = 0; track < group.length; ++track) {
                                boolean selected = selection != null && selection.getTrackGroup() == group && selection.indexOf(track) != -1;
                                this.log(StringUtils.newBuilder("Track active: Renderer/Group ", renderer, " / ", groupIndex, "/").append(selected).toString());
                                selected = selection != null && selection.getTrackGroup() == group && selection.indexOf(track) != -1;
                                // Returns on the first selected track, so later groups of the
                                // renderer are never examined.
                                if (selected) {
                                    this.log("Track active result: " + groupIndex);
                                    return groupIndex;
                                }
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Turns the sample MIME type into a short label. The part after the slash is kept, avc, mpeg2
     * and hevc are swapped for H.264, MPEG-2 and H.265, and the result is upper-cased. Example:
     * "video/avc" becomes "avc", then "H.264". Returns an empty string when there is no player, no
     * video format, no MIME type, or a type without a slash.
     */
    @Override
    public final String getVideoCodec() {
        String codec = "";
        if (this.player != null) {
            Format format = this.player.getVideoFormat();
            if (format != null) {
                if (format.sampleMimeType != null) {
                    if (format.sampleMimeType.contains("/")) {
                        codec = format.sampleMimeType;
                        String name = codec.substring(codec.indexOf("/") + 1).replace("avc", "H.264");
                        name = name.replace("mpeg2", "MPEG-2");
                        name = name.replace("hevc", "H.265");
                        codec = name.toUpperCase();
                    }
                }
            }
        }

        return codec;
    }

    /**
     * Lists one DisplayModeInfo per track group of the renderer at index trackType, with the group
     * index as id; only the first format of each group shapes the label. The raw label is
     * "[language] (mime)" with the "audio/" and "application/" prefixes removed and mp4a-latm
     * shortened; e.g. language "deu" with "audio/mp4a-latm" gives "[deu] (LATM)", and a missing
     * language prints as "null". Each type then goes through its own base-class localizing helper.
     * Returns an empty list before any mapping exists.
     */
    public final ArrayList getTrackList(int trackType) {
        ArrayList tracks = new ArrayList();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int groupCount = mappedTrackInfo.getTrackGroups(trackType).length;

            for (int i = 0; i < groupCount; ++i) {
                Format format = mappedTrackInfo.getTrackGroups(trackType).get(i).getFormat(0);
                String label = ("[" + format.language + "] (" + format.sampleMimeType + ")").replace("audio/", "").replace("application/", "").replace("mp4a-latm", "LATM");
                if (trackType == C.TRACK_TYPE_AUDIO) {
                    // Only two-channel MPEG layer 2 audio is relabelled Stereo; other channel
                    // counts keep "mpeg-L2".
                    if (format.channelCount == 2) {
                        label = label.replace("mpeg-L2", "Stereo");
                    }

                    label = this.localizeAudioTrackName(label, mediaUrl);
                } else if (trackType == C.TRACK_TYPE_TEXT) {
                    label = this.localizeSubtitleLabel(label);
                } else if (trackType == C.TRACK_TYPE_VIDEO) {
                    label = this.localizeVideoTrack(label);
                }

                tracks.add(new DisplayModeInfo(i, label));
            }
        }

        return tracks;
    }

    /**
     * Prefers the player's current video format, e.g. 1920 by 1080 gives "1920x1080"; with no
     * known width from either path the result is empty.
     */
    @Override
    public final String getResolution() {
        if (this.player != null) {
            Format format = this.player.getVideoFormat();
            if (format != null && format.width != 0) {
                return format.width + "x" + format.height;
            }
        }

        if (this.getVideoWidth() != 0) {
            return this.getVideoWidth() + "x" + this.getVideoHeight();
        }

        return "";
    }

    /**
     * Logs and returns a user-agent string built from a fixed prefix and the Android release name.
     */
    public final String buildUserAgent() {
        String userAgent = StringUtils.finishBuilder(new StringBuilder("ExoPlayer/ (Linux;Android "), Build.VERSION.RELEASE, ")");
        this.log("User agent: " + userAgent);
        return userAgent;
    }

    /**
     * Shortens the audio MIME type. The part after the slash is upper-cased, MPEG-L2 becomes
     * STEREO, AC3 is rewritten as AC-3 and VND. is removed, then names containing DTS or AAC
     * collapse to that family. Six channels append " 5.1". Examples: "audio/ac3" with 6 channels
     * gives "AC-3 5.1", "audio/vnd.dts" gives "DTS", and "audio/eac3" gives "EAC-3". The
     * empty-string cases match getVideoCodec.
     */
    @Override
    public final String getAudioCodec() {
        String codec = "";
        if (this.player != null) {
            Format format = this.player.getAudioFormat();
            if (format != null) {
                if (format.sampleMimeType != null) {
                    if (format.sampleMimeType.contains("/")) {
                        codec = format.sampleMimeType;
                        String name = codec.substring(codec.indexOf("/") + 1).toUpperCase().replace("MPEG-L2", "STEREO");
                        name = name.replace("AC3", "AC-3").replace("VND.", "");
                        if (name.contains("AC3")) {
                            name = "AC-3";
                        }

                        if (name.contains("DTS")) {
                            name = "DTS";
                        }

                        if (name.contains("AAC")) {
                            name = "AAC";
                        }

                        codec = format.channelCount == 6 ? name.concat(" 5.1") : name;
                    }
                }
            }
        }

        return codec;
    }

    /**
     * Chooses the source by URL, checked in this order: rtsp: first, then file:, then any URL
     * containing ".m3u" in any case (so .m3u8 playlists go to HLS), and everything else as
     * progressive HTTP. The order keeps an rtsp or file URL that contains ".m3u" out of the HLS
     * branch. A null URL yields null, and both callers then skip prepare.
     */
    public final MediaSource createMediaSource() {
        String url = this.resolveUrlPlaceholders();

        MediaSource source;
        if (url != null && url.startsWith("rtsp:")) {
            this.logInfo("Using RTSP mediasource");
            // RTSP is forced to carry RTP over the TCP connection instead of UDP.
            source = (new RtspMediaSource.Factory()).setForceUseRtpTcp(true).createMediaSource(MediaItem.fromUri(url));
        } else if (url != null && url.startsWith("file:")) {
            this.logInfo("Using file mediasource");
            String path = url.replace("file://", "");
            FileDataSource.Factory dataSourceFactory = new FileDataSource.Factory();
            Uri uri = Uri.parse(path);
            source = (new ProgressiveMediaSource.Factory(dataSourceFactory)).createMediaSource(MediaItem.fromUri(uri));
        } else if (url != null && url.toLowerCase().contains(".m3u")) {
            this.logInfo("Using M3U mediasource");
            source = (new HlsMediaSource.Factory(new PlayerDataSourceFactory(this))).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        } else if (url != null) {
            Uri uri = Uri.parse(url);
            this.logInfo("Using HTTP mediasource");
            // HTTP streams use this package's own data source factory and load error policy, both
            // built with this player.
            HttpDataSourceFactory dataSourceFactory = new HttpDataSourceFactory(this, uri);
            MediaItem item = MediaItem.fromUri(uri);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(8);
            source = (new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)).setLoadErrorHandlingPolicy(new LoadErrorPolicy(this)).createMediaSource(item);
        } else {
            source = null;
        }

        return source;
    }

    @Override
    public final String getStreamInfo() {
        return "";
    }

    /**
     * Restarts playback from scratch. It resets the startup flags and the cached aspect ratio so
     * the next size and READY callbacks count as a new stream, hides subtitles, stops the player
     * and drops the shared cache before announcing PREPARING. setPlayWhenReady is set before
     * prepare so playback begins by itself once READY arrives, which onPlayerStateChanged then
     * reports as PLAYING. Unlike startStream, it clears volumeApplied so the initial volume is
     * applied again, and it passes the source to prepare without setMediaItem.
     */
    public final void prepareStream() {
        this.started = false;
        this.preparing = true;
        this.volumeApplied = false;
        this.setSubtitlesEnabled(false);
        this.aspectRatio = -1;
        this.player.stop();
        if (ExoMediaPlayer.cache != null) {
            ExoMediaPlayer.cache.release();
            ExoMediaPlayer.cache = null;
        }

        this.notifyEvent(PlayerEvent.PREPARING);
        new Date().getTime();
        this.player.setPlayWhenReady(true);
        this.playRequested = true;
        MediaSource source = this.createMediaSource();
        if (source != null) {
            this.player.prepare(source);
        }
    }

    @Override
    public final String getVersion() {
        return "1.2.0";
    }

    /**
     * Only the flag and the view change here; track selection is left to setTrackByType. Enabling
     * also resets, refreshes and raises the view above its siblings, while disabling just hides
     * it. With no subtitle view only the flag changes.
     */
    public final void setSubtitlesEnabled(boolean enabled) {
        this.log("Subtitles: setSubtitlesEnabled " + enabled);
        this.subtitlesEnabled = enabled;
        SubtitleView subtitleView = views.getSubtitleView();
        if (enabled) {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.reset();
                subtitleView.refresh();
                subtitleView.bringToFront();
            }
        } else if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }

    }

    /**
     * 0 when no video format is known; player must be non-null.
     */
    @Override
    public final int getVideoHeight() {
        return this.player.getVideoFormat() != null ? this.player.getVideoFormat().height : 0;
    }

    /**
     * Applies a track choice through the DefaultTrackSelector parameters. A negative index clears
     * the overrides and disables the renderer at index trackType, which is how the -1 "disable"
     * menu entries act; any other index enables the renderer and overrides the selection to track
     * 0 of group trackIndex. Example: index 1 for audio selects the first track of audio group 1.
     * Returns false when no mapping exists yet or when any step throws.
     */
    public final boolean setTrackByType(int trackIndex, int trackType) {
        this.log("Mediaplayer: setTrackByType: " + trackIndex + " type: " + trackType);
        boolean success = false;

        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray groups = mappedTrackInfo.getTrackGroups(trackType);
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
                if (trackIndex < 0) {
                    DefaultTrackSelector selector = this.trackSelector;
                    selector.setParameters(selector.buildUponParameters().clearOverrides().setRendererDisabled(trackType, true));
                } else {
                    DefaultTrackSelector selector = this.trackSelector;
                    selector.setParameters(selector.buildUponParameters().setRendererDisabled(trackType, false).setSelectionOverride(trackType, groups, selectionOverride));
                }

                success = true;
            }
        } catch (Exception e) {
            this.logInfo("Mediaplayer: setTrackByType failed for track " + trackIndex + " type: " + trackType);
        }

        return success;
    }

    @Override
    public final ArrayList getVideoTracks() {
        return this.getTrackList(C.TRACK_TYPE_VIDEO);
    }

    @Override
    public final int getVideoWidth() {
        return this.player.getVideoFormat() != null ? this.player.getVideoFormat().width : 0;
    }

    /**
     * Converts the 0.0 to 1.0 player volume to a percentage, e.g. 0.75 gives 75; the cast
     * truncates.
     */
    @Override
    public final int getVolumePercent() {
        return (int)(this.player.getVolume() * 100.0f);
    }

    /**
     * Based only on the last state callback, so it stays false until the player reports ENDED.
     */
    @Override
    public final boolean isEnded() {
        boolean result = false;
        if (this.playbackState == Player.STATE_ENDED) {
            result = true;
        }

        return result;
    }

    /**
     * Hides only the main surface view; does nothing when views or the surface view are missing.
     */
    @Override
    public final void hideVideoView() {
        if (this.views != null) {
            if (this.views.getSurfaceView() != null) {
                this.views.getSurfaceView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the whole player and must run before any stream or query method. The renderers
     * factory is configured first because the player builder takes it as it stands: extension
     * renderers are preferred when ffmpegAudio is set, asynchronous codec queuing can be forced on
     * API 23 and above, and one codec selector is chosen. emptyDecoders takes priority over
     * software decoding, which takes priority over the fallback selector. When tunneling is
     * requested, freshly built parameters replace the selector's defaults.
     */
    @Override
    public final void initialize(Context ctx, PlayerViews views, LogSettings logSettings, boolean pipMode, boolean emptyDecoders) {
        this.views = views;
        this.contextRef = new WeakReference<>(ctx);
        this.logSettings = logSettings;
        this.pipMode = pipMode;
        boolean loggingEnabled = false;
        this.ended = false;
        this.failed = false;
        this.emptyDecoders = emptyDecoders;
        this.log("Mediaplayer: initMediaPlayer EXO");
        DefaultRenderersFactory renderersFactory = new RendererFactory(ctx, this);
        if (views.ffmpegAudio) {
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        }

        this.trackSelector = new DefaultTrackSelector(ctx);
        if (views.tunneledPlayback) {
            this.trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().setTunnelingEnabled(true).build());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (views.asyncQueuing) {
                renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
            }
        }

        if (this.emptyDecoders) {
            renderersFactory.setMediaCodecSelector(new EmptyDecoderSelector());
        } else if (views.softwareDecoding) {
            renderersFactory.setMediaCodecSelector(new SoftwareDecoderSelector(this));
        } else if (views.ffmpegAudio) {
            renderersFactory.setEnableDecoderFallback(true);
            renderersFactory.setMediaCodecSelector(new FallbackCodecSelector(this));
        }

        SimpleExoPlayer.Builder builder = (new SimpleExoPlayer.Builder(ctx, renderersFactory)).setTrackSelector(this.trackSelector);
        // bufferSize is the minimum buffer and also the amount needed to start and to resume after
        // a rebuffer, with 50000 ms as the maximum and time thresholds winning over the size
        // target. Example: 3000 starts playback after 3 s are buffered and keeps 3 to 50 s loaded.
        // DefaultLoadControl checks that the maximum is not below the minimum, so the value must
        // stay at or below 50000.
        int bufferMs = views.bufferSize;
        DefaultLoadControl loadControl = (new DefaultLoadControl.Builder()).setPrioritizeTimeOverSizeThresholds(true).setBufferDurationsMs(bufferMs, 50000, bufferMs, bufferMs).build();
        // Releasing the player waits at most 1000 ms.
        this.player = builder.setLoadControl(loadControl).setBandwidthMeter((new DefaultBandwidthMeter.Builder(ctx)).build()).setReleaseTimeoutMs(1000L).build();
        // A volume set through setVolumeLevel before initialize wins over the configured initial
        // volume, and -1 in initialVolume means none. Levels are percentages, e.g. 40 becomes 0.4.
        if (this.volumeOverridden) {
            this.log("Setting audio volume (1) to: " + this.volumeLevel);
            this.player.setVolume((float)this.volumeLevel / 100.0F);
        } else if (views.initialVolume > -1) {
            this.log("Setting audio volume (2) to: " + views.initialVolume);
            this.player.setVolume((float)views.initialVolume / 100.0F);
        }

        // The reference from playerViewRef is set first. An explicit surface from setSurface then
        // replaces it, or else the main surface view does; in that case the second and third views
        // are hidden and the subtitle view is shown.
        this.player.setVideoSurface(views.playerViewRef != null ? (Surface) views.playerViewRef.get() : null);
        if (this.surface != null) {
            this.player.setVideoSurface(this.surface);
        } else if (views.getSurfaceView() != null) {
            if (views.getThirdSurfaceView() != null) {
                views.getThirdSurfaceView().setVisibility(View.GONE);
            }

            views.getSurfaceView().setVisibility(View.VISIBLE);
            if (views.getSecondSurfaceView() != null) {
                views.getSecondSurfaceView().setVisibility(View.GONE);
            }

            views.getSubtitleView().setVisibility(View.VISIBLE);
            this.player.setVideoSurfaceView(views.getSurfaceView());
            this.player.setVideoSurfaceHolder(views.getSurfaceView().getHolder());
        }

        // Registering this object routes the player's state, error and size callbacks to the
        // handlers below. The EventLogger is added only when logging is enabled, while the
        // PlayerAnalyticsListener built with this object is always attached.
        this.player.addListener(this);
        if (this.logSettings != null) {
            if (this.logSettings.isEnabled()) {
                loggingEnabled = true;
            }
        }

        if (loggingEnabled) {
            this.player.addAnalyticsListener(new EventLogger());
        }

        this.player.addAnalyticsListener(new PlayerAnalyticsListener(this));
        this.log("Mediaplayer: initMediaPlayer finished");
    }

    /**
     * True only after the first READY callback with playback requested, not merely after prepare.
     */
    @Override
    public final boolean isPrepared() {
        return this.started;
    }

    @Override
    public final boolean isSeekable() {
        return this.seekable;
    }

    /**
     * Based on the last state callback only.
     */
    @Override
    public final boolean isBuffering() {
        boolean result = false;
        if (this.playbackState == Player.STATE_BUFFERING) {
            result = true;
        }

        return result;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPreparing() {
        return this.preparing;
    }

    /**
     * Shows the main surface view and puts it in the media overlay layer so it draws above other
     * surface views in picture-in-picture; it requires the surface view to exist.
     */
    @Override
    public final void activatePiP() {
        this.views.getSurfaceView().setVisibility(View.VISIBLE);
        this.views.getSurfaceView().setZOrderMediaOverlay(true);
        this.views.getSurfaceView().getHolder().setFormat(-3);
    }

    @Override
    public final boolean hasTeletext() {
        return false;
    }

    /**
     * Starts the URL without the cleanup prepareStream does: the player is not stopped, the shared
     * cache is kept and volumeApplied is not reset. The media item is set from the source before
     * prepare. When createMediaSource returns null, PREPARING is still sent but nothing is
     * prepared.
     */
    @Override
    public final void startStream() {
        this.log("Mediaplayer: create and start stream: " + this.resolveUrlPlaceholders());
        this.started = false;
        this.setSubtitlesEnabled(false);
        this.preparing = true;
        this.notifyEvent(PlayerEvent.PREPARING);
        new Date().getTime();
        this.player.setPlayWhenReady(true);
        this.playRequested = true;
        MediaSource source = this.createMediaSource();
        if (source != null) {
            this.player.setMediaItem(source.getMediaItem());
            this.player.prepare(source);
            this.log("Mediaplayer: create and start stream finished");
        }

    }

    @Override
    public final boolean setTeletextActive(boolean flag) {
        return false;
    }

    /**
     * The player is released only when release is true and a player exists, but the shared cache
     * is released in every case. The player field itself stays set; releasePlayer clears it.
     */
    @Override
    public final void releaseMedia(boolean release) {
        if (this.player != null && release) {
            this.log("Mediaplayer: releaseMedia");
            this.player.release();
            this.log("Mediaplayer: releaseMedia finished");
        } else {
            this.log("Mediaplayer: releaseMedia skipped");
        }

        if (ExoMediaPlayer.cache != null) {
            ExoMediaPlayer.cache.release();
            ExoMediaPlayer.cache = null;
        }

    }

    /**
     * Returns the ratio cached by onVideoSizeChanged when there is one. Otherwise it divides width
     * by height, e.g. 1920 by 1080 gives about 1.778, while 704 by 576, which would give about
     * 1.22, returns 1.333. When either side is 0 the quotient is discarded and 0.0 returned.
     */
    @Override
    public final double getAspectRatio() {
        if (this.aspectRatio != -1.0F) {
            this.log("ASPECT: Video Aspect Ratio: " + this.aspectRatio);
            return this.aspectRatio;
        }

        double ratio = (double) this.getVideoWidth() / this.getVideoHeight();
        // PAL SD sources are treated as 4:3
        if ((this.getVideoWidth() == 720.0 || this.getVideoWidth() == 704.0) && this.getVideoHeight() == 576.0) {
            ratio = 1.3333333333333333;
        }

        if (this.getVideoWidth() != 0 && this.getVideoHeight() != 0) {
            this.log("ASPECT: " + this.getVideoWidth() + "/" + this.getVideoHeight());
            this.log("ASPECT: Aspect Ratio: " + ratio);
            return ratio;
        }

        this.log("ASPECT: Aspect Ratio Fallback: 0.0");
        return 0.0;
    }

    /**
     * Only drops the reference; the player is freed in releaseMedia, not here. Methods such as
     * pause, play and getVideoWidth use player without a null check, so they must not run
     * afterwards.
     */
    @Override
    public final void releasePlayer() {
        this.log("ExoMediaplayer: removeReferences()");
        this.player = null;
    }

    @Override
    public final long getAudioDelay() {
        return 0L;
    }

    /**
     * Same full reset as prepareStream, including stopping the player and dropping the cache.
     */
    @Override
    public final void restartStream() {
        this.prepareStream();
    }

    @Override
    public final Size getSurfaceSize() {
        return null;
    }

    /**
     * A percentage like getVolumePercent, e.g. 0.5 gives 50.0, truncated to a whole number before
     * widening.
     */
    @Override
    public final float getVolume() {
        return (int)(this.player.getVolume() * 100.0f);
    }

    /**
     * Index of the selected audio group, or -1 when none is selected.
     */
    @Override
    public final Integer getSelectedAudioId() {
        return this.findTrackIndex(C.TRACK_TYPE_AUDIO);
    }

    /**
     * Skips the base recalculation while setVideoVisible has hidden the surface;
     * setVideoVisible(true) calls this again once the surface is visible.
     */
    @Override
    public final void updateAspectRatio() {
        this.log("ASPECT: resizeSurfaceFrame Exo");
        if (!this.surfaceHidden) {
            super.updateAspectRatio();
        }
    }

    /**
     * The "disable audio" entry with id -1 always comes first. When no audio groups are mapped
     * yet, a generic first track with id 0 is added too, so the menu offers a choice before the
     * mapping arrives. Choosing it goes through setTrackByType, which returns false until a
     * mapping exists.
     */
    @Override
    public final ArrayList getAudioTracks() {
        ArrayList tracks = this.getTrackList(C.TRACK_TYPE_AUDIO);
        if (tracks.size() > 0) {
            tracks.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.disable_audio)));
        } else {
            tracks.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.disable_audio)));
            tracks.add(1, new DisplayModeInfo(0, contextRef.get().getString(R.string.audio_track) + " 1"));
        }

        return tracks;
    }

    /**
     * Resets any zoom on a ScaledVideoView to 1.0 and sends SURFACE_SIZE_CHANGED even when there
     * is no surface view.
     */
    @Override
    public final void applyVideoSize(int width, int height) {
        SurfaceView surfaceView = this.getSurfaceView();
        if (surfaceView != null) {
            if (surfaceView instanceof ScaledVideoView) {
                ((ScaledVideoView)surfaceView).setScaleFactor(1.0D);
            }
        }

        this.notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    /**
     * True only when the last state is READY (or still the initial -1) and playback was requested
     * by play, startStream or prepareStream. ENDED, BUFFERING and IDLE all give false whatever the
     * request.
     */
    @Override
    public final boolean isPlaying() {
        boolean result;
        label31: {
            if (this.playbackState != Player.STATE_ENDED) {
                if (this.playbackState != Player.STATE_BUFFERING) {
                    if (this.playbackState != Player.STATE_IDLE) {
                        result = this.playRequested;
                        break label31;
                    }
                }
            }

            result = false;
        }

        return result;
    }

    /**
     * Fits the video to the view: each scale is view size over video size. Example: a 1920 by 1080
     * view with 1280 by 720 video gives 1.5 on both axes. A video size of 0 gives an infinite
     * scale.
     */
    @Override
    public final void applyAutoSize() {
        double scaleH = (double)this.getViewWidth() * 1.0D / (double)this.getVideoWidth();
        double scaleV = (double)this.getViewHeight() * 1.0D / (double)this.getVideoHeight();
        this.applyCustomAspect(this.getVideoWidth(), this.getVideoHeight(), scaleH, scaleV);
    }

    @Override
    public final int getBufferSize() {
        return this.views.bufferSize;
    }

    /**
     * Sizes the surface view to width by height, centered in its RelativeLayout parent, and
     * stretches the overlay over the whole parent. On a ScaledVideoView the per-axis scales are
     * stored and the larger one becomes the overall factor, e.g. 1.5 and 1.2 give 1.5. No event is
     * sent when there is no surface view.
     */
    @Override
    public final void applyCustomAspect(int width, int height, double scaleH, double scaleV) {
        this.log("ASPECT: Surface Zoom Scale H: " + scaleH + " V: " + scaleV);
        View surfaceView = this.getSurfaceView();
        if (surfaceView != null) {
            if (surfaceView instanceof ScaledVideoView) {
                ScaledVideoView scaledView = (ScaledVideoView)surfaceView;
                scaledView.scaleFactor = Math.max(scaleH, scaleV);
                scaledView.scaleX = scaleH;
                scaledView.scaleY = scaleV;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);

            if (this.getOverlayView() != null) {
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.getOverlayView().setLayoutParams(containerParams);
            }

            this.notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
        }

    }

    @Override
    public final int getAudioTrackIndex() {
        return this.findTrackIndex(C.TRACK_TYPE_AUDIO);
    }

    /**
     * Matches the selected audio group index against the ids from getAudioTracks. When nothing is
     * selected, the -1 result matches the "disable audio" entry, so that entry's label is
     * returned. Returns "" only when no id matches.
     */
    @Override
    public final String getAudioTrackName() {
        for (DisplayModeInfo track : (ArrayList<DisplayModeInfo>) this.getAudioTracks()) {
            if (track.modeId == this.findTrackIndex(C.TRACK_TYPE_AUDIO)) {
                return track.label;
            }
        }

        return "";
    }

    /**
     * Seeks to an absolute position, converting seconds to milliseconds, e.g. 90 becomes 90000.
     */
    @Override
    public final void seekToSeconds(int seconds) {
        this.log("POS: Seek to " + seconds);
        this.player.seekTo((long)seconds * 1000L);
        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    /**
     * -1 while subtitles are hidden, which matches the id of the first subtitle menu entry even if
     * a text track is still selected.
     */
    @Override
    public final int getSubtitleTrackIndex() {
        return this.subtitlesEnabled ? this.findTrackIndex(C.TRACK_TYPE_TEXT) : -1;
    }

    @Override
    public final void setAudioDelay(long startTime) {
    }

    /**
     * 0 with no player or no video format; otherwise whatever frame rate the format carries.
     */
    @Override
    public final float getFrameRate() {
        return this.player != null && this.player.getVideoFormat() != null ? this.player.getVideoFormat().frameRate : 0.0F;
    }

    /**
     * Follows the rules of setTrackByType, so -1 disables the audio renderer.
     */
    @Override
    public final boolean selectAudioTrack(int trackIndex) {
        boolean success = this.setTrackByType(trackIndex, C.TRACK_TYPE_AUDIO);
        this.logInfo("Setting audio track " + trackIndex + ": " + success);
        return success;
    }

    /**
     * Both cue overloads forward to the subtitle view; this one takes a plain list.
     */
    @Override
    public final void onCues(List cues) {
        SubtitleView subtitleView = views.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(cues);
        }

    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    /**
     * After the base handler runs, the ExoPlaybackException type picks the prefix: 0 for source, 1
     * for renderer, 2 for unexpected. Other types and other exception classes add no detail. The
     * text is reported, stored in lastMediaUrl and followed by an ERROR event.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        super.onPlayerError(error);
        String detail = "";
        switch (error instanceof ExoPlaybackException ? ((ExoPlaybackException) error).type : -1) {
            default:
                break;
            case 2:
                detail = "Unexpected: " + error.getMessage();
                break;
            case 1:
                detail = "Renderer: " + error.getMessage();
                break;
            case 0:
                detail = "Source: " + error.getMessage();
        }

        this.reportError("Mediaplayer: onPlayerError: " + error + " " + detail);
        this.lastMediaUrl = error + detail;
        this.notifyEvent(PlayerEvent.ERROR);
    }

    /**
     * Each callback stores the state first, so the query methods see it even when no event is
     * sent. ENDED sends END_REACHED, then STOPPED. READY while playback is requested sends PLAYING
     * only the first time per stream, which also ends the preparing phase; READY without a request
     * sends PAUSED. IDLE sends nothing.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        this.log("Mediaplayer: onPlayerStateChanged: " + state);
        this.playbackState = state;
        if (state == Player.STATE_BUFFERING) {
            this.notifyEvent(PlayerEvent.BUFFERING);
        } else if (state == Player.STATE_ENDED) {
            this.notifyEvent(PlayerEvent.END_REACHED);
            this.notifyEvent(PlayerEvent.STOPPED);
        } else if (state == Player.STATE_READY) {
            if (this.isPlaying()) {
                if (!this.started) {
                    this.started = true;
                    this.preparing = false;
                    this.notifyEvent(PlayerEvent.PLAYING);
                }

                // An explicit volume is reapplied on every READY while playing. The initial volume
                // is applied only once per stream, guarded by volumeApplied, which prepareStream
                // clears.
                if (this.volumeOverridden) {
                    this.volumeApplied = true;
                    this.player.setVolume((float)this.volumeLevel / 100.0F);
                    this.log("Setting audio volume (4) to: " + this.volumeLevel);
                } else if (this.views.initialVolume > -1 && this.player != null && !this.volumeApplied) {
                    this.volumeApplied = true;
                    this.player.setVolume((float)this.views.initialVolume / 100.0F);
                    this.log("Setting audio volume (5) to: " + this.views.initialVolume);
                }
            } else {
                this.notifyEvent(PlayerEvent.PAUSED);
            }
        }

    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        this.log("onSurfaceSizeChanged: " + width + "/" + height);
    }

    /**
     * Caches the display aspect ratio: width times pixel ratio over height, or 1.0 when a side is
     * 0. Example: 1280 by 720 with pixel ratio 1.0 gives about 1.778. For 720 by 576, a pixel
     * ratio of 1.42 gives 16:9 and 1.07 gives 4:3. getAspectRatio returns this cached value until
     * prepareStream resets it.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        super.onVideoSizeChanged(videoSize);
        int width = videoSize.width;
        int height = videoSize.height;
        float pixelRatio = videoSize.pixelWidthHeightRatio;
        this.log(StringUtils.newBuilder("Mediaplayer: Trace: onVideoSizeChanged ", width, "/", height, "/").append(pixelRatio).toString());
        float ratio = 1.0F;
        if (height != 0 && width != 0) {
            ratio = (float)width * pixelRatio / (float)height;
        }

        // PAL SD: choose 4:3 or 16:9 from the pixel aspect ratio
        if ((width == 544 || width == 720.0) && height == 576) {
            if (pixelRatio < 1.1F) {
                ratio = 1.3333334F;
            } else {
                ratio = 1.7777778F;
            }
        }

        this.aspectRatio = ratio;
        this.notifyEvent(PlayerEvent.SIZE_CHANGED);
        this.logInfo(StringUtils.newBuilder("ASPECT: ", this.getViewWidth(), "/", this.getViewHeight(), "/").append(width).append("/").append(height).append("/").append(pixelRatio).append("/").append(ratio).toString());
    }

    /**
     * Keeps the stream prepared and only withdraws the play request, so isPlaying turns false.
     */
    @Override
    public final void pause() {
        this.player.setPlayWhenReady(false);
        this.playRequested = false;
        this.notifyEvent(PlayerEvent.PAUSED);
    }

    /**
     * Resumes the prepared stream. onPlayerStateChanged does not repeat PLAYING because started is
     * already true, so this sends its own event.
     */
    @Override
    public final void play() {
        this.player.setPlayWhenReady(true);
        this.playRequested = true;
        this.notifyEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    /**
     * Whole seconds, e.g. 125400 ms gives 125; negative values, which the player reports while the
     * duration is unknown, become 0.
     */
    @Override
    public final long getDuration() {
        return this.player.getDuration() < 0L ? 0L : this.player.getDuration() / 1000L;
    }

    /**
     * Fraction of the duration played, e.g. 30000 ms into a 120 s stream gives 0.25; 0 without a
     * player or with an unknown duration.
     */
    @Override
    public final float getPosition() {
        if (this.player != null && this.getDuration() != 0L) {
            return (float)this.player.getCurrentPosition() * 1.0F / (this.getDuration() * 1000L);
        }

        return 0.0F;
    }

    /**
     * Seeks to a fraction of the duration. A known duration replaces fallbackSeconds, which is
     * used only while the duration is unknown. Example: 0.5 with a 3600 s duration seeks to 1800
     * s; with an unknown duration and a fallback of 600, it seeks to 300 s. MOVIEPOSITION_SET is
     * sent twice, once by seekToSeconds and once here.
     */
    @Override
    public final void restorePosition(long fallbackSeconds, float fraction) {
        this.log("POS: setMovieposition: " + fraction);
        if (fraction == 0.0F) {
            this.seekToSeconds(0);
        } else {
            if (this.getDuration() > 0L) {
                fallbackSeconds = this.getDuration();
            }

            float seconds = fraction * (float)fallbackSeconds;
            this.log("POS: setMovieposition: Seconds: " + seconds);
            this.seekToSeconds((int)seconds);
        }

        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    /**
     * Whole seconds played, truncated.
     */
    @Override
    public final int getCurrentTime() {
        return (int)(this.player.getCurrentPosition() / 1000L);
    }

    @Override
    public final void setPlaybackRate(float rate) {
    }

    @Override
    public final void setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) {
    }

    @Override
    public final String getName() {
        return "ExoPlayer (Media3)";
    }

    /**
     * Subtitle visibility follows the choice only when a subtitle view exists: -1 hides it, and
     * any other index shows it even when setTrackByType returned false.
     */
    @Override
    public final boolean selectSubtitleTrack(int trackIndex) {
        boolean success = this.setTrackByType(trackIndex, C.TRACK_TYPE_TEXT);
        this.logInfo("Subtitles: Exo: Setting subtitle track " + trackIndex + ": " + success);
        if (views.getSubtitleView() != null) {
            if (trackIndex != -1) {
                this.setSubtitlesEnabled(true);
            } else {
                this.setSubtitlesEnabled(false);
            }
        }

        return success;
    }

    @Override
    public final float getPlaybackSpeed() {
        return 1.0F;
    }

    /**
     * Stored so initialize can attach it to a player built later, and applied at once when a
     * player already exists.
     */
    @Override
    public final void setSurface(Surface newSurface) {
        this.surface = newSurface;
        if (this.player != null) {
            this.player.setVideoSurface(newSurface);
        }

    }

    /**
     * The raw Player.STATE_* value behind a prefix, e.g. "EXO: 3" for READY.
     */
    @Override
    public final String getState() {
        return "EXO: " + this.player.getPlaybackState();
    }

    /**
     * Marks the volume as overridden so initialize and onPlayerStateChanged reapply it. The level
     * is a percentage, e.g. 80 becomes 0.8, and is applied now if a player exists.
     */
    @Override
    public final void setVolumeLevel(int level) {
        this.volumeOverridden = true;
        this.volumeLevel = level;
        if (this.player != null) {
            this.log("Setting audio volume (3) to: " + level);
            this.player.setVolume((float)level / 100.0F);
        }

    }

    /**
     * Counterpart of hideVideoView; does nothing without views or a surface view.
     */
    @Override
    public final void showVideoView() {
        if (this.views != null) {
            if (this.views.getSurfaceView() != null) {
                this.views.getSurfaceView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing hides the third surface view, puts the main one in the media overlay layer and
     * recomputes the aspect ratio, which updateAspectRatio skips while surfaceHidden is true.
     * Hiding only marks the surface hidden and shows the third view; the main view keeps its
     * visibility. Nothing happens without a main surface view.
     */
    @Override
    public final void setVideoVisible(boolean visible) {
        if (views.getSurfaceView() != null) {
            if (visible) {
                if (views.getThirdSurfaceView() != null) {
                    views.getThirdSurfaceView().setVisibility(View.GONE);
                }
                views.getSurfaceView().setVisibility(View.VISIBLE);
                views.getSurfaceView().setZOrderMediaOverlay(true);
                views.getSurfaceView().getHolder().setFormat(-3);
                this.surfaceHidden = false;
                this.updateAspectRatio();
            } else {
                this.surfaceHidden = true;
                if (views.getThirdSurfaceView() != null) {
                    views.getThirdSurfaceView().setVisibility(0);
                }
            }
        }

    }

    /**
     * Same value as getSubtitleTrackIndex: -1 while subtitles are hidden.
     */
    @Override
    public final Integer getSelectedSubtitleId() {
        return this.getSubtitleTrackIndex();
    }

    /**
     * Relative seek where seconds may be negative; a target before the start is clamped to 0.
     * Example: -10 s from 5000 ms targets 0 instead of -5000.
     */
    @Override
    public final void seekAt(int seconds, boolean flag, long time) {
        this.log("POS: Skip seconds " + seconds);
        long target;
        target = (long)seconds * 1000L + this.player.getCurrentPosition();
        if (target < 0L) {
            target = 0L;
        }

        this.player.seekTo(target);
        this.log("POS: Current:  " + this.player.getCurrentPosition());
        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    /**
     * Media3 delivers cues grouped; only the cue list is passed on, as in the list overload.
     */
    @Override
    public final void onCues(CueGroup cueGroup) {
        SubtitleView subtitleView = views.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(cueGroup.cues);
        }
    }
}
