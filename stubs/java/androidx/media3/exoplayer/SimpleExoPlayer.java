/*
 * Stand-in for androidx.media3's SimpleExoPlayer and its Builder (media3 is not served): a player
 * that takes a media source and renders nothing. It keeps the media item, playWhenReady, the
 * playback state (idle, buffering, ready, ended), the position (running with the clock while ready
 * and playing), volume and surfaces, and reports state changes to the Player.Listeners
 * (onPlayerStateChanged, onPlaybackStateChanged, onIsPlayingChanged) and AnalyticsListeners added,
 * posted on the main looper as ExoPlayer does: prepare goes to buffering and then ready. Nothing is
 * demuxed, so the duration is unknown and there are no tracks or formats.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    public final DefaultTrackSelector trackSelector;
    private MediaItem mediaItem;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private long positionMs;
    private long positionSince;
    private float volume = 1.0f;
    public Surface videoSurface;
    public SurfaceView videoSurfaceView;
    public SurfaceHolder videoSurfaceHolder;
    private boolean released;

    private SimpleExoPlayer(Builder builder) {
        trackSelector = builder.trackSelector;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == Player.STATE_READY;
    }

    /** Changes the state and playWhenReady and tells the listeners, on the main looper. */
    private void update(boolean playWhenReady, int playbackState) {
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        positionSince = SystemClock.elapsedRealtime();
        boolean stateChanged = playbackState != this.playbackState;
        boolean playWhenReadyChanged = playWhenReady != this.playWhenReady;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        boolean isPlaying = isPlaying();
        if (!stateChanged && !playWhenReadyChanged) {
            return;
        }
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), positionMs);
        mainHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                if (stateChanged) {
                    listener.onPlaybackStateChanged(playbackState);
                }
                if (playWhenReadyChanged) {
                    listener.onPlayWhenReadyChanged(playWhenReady, 1);
                }
                listener.onPlayerStateChanged(playWhenReady, playbackState);
                if (isPlaying != wasPlaying) {
                    listener.onIsPlayingChanged(isPlaying);
                }
            }
            for (AnalyticsListener listener : analyticsListeners) {
                if (stateChanged) {
                    listener.onPlaybackStateChanged(eventTime, playbackState);
                }
                if (isPlaying != wasPlaying) {
                    listener.onIsPlayingChanged(eventTime, isPlaying);
                }
            }
        });
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        positionMs = 0;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void clearMediaItems() {
        mediaItem = null;
        mediaSource = null;
        positionMs = 0;
    }

    /** Takes the source's media item and gets ready to play it. */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        mediaItem = mediaSource.getMediaItem();
        positionMs = 0;
        update(playWhenReady, Player.STATE_BUFFERING);
        update(playWhenReady, Player.STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, playbackState);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        update(playWhenReady, Player.STATE_IDLE);
    }

    public void release() {
        released = true;
        listeners.clear();
        analyticsListeners.clear();
        playbackState = Player.STATE_IDLE;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        positionSince = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        return isPlaying() ? positionMs + SystemClock.elapsedRealtime() - positionSince : positionMs;
    }

    /** Nothing is demuxed, so the duration is unknown. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoSurface(Surface surface) {
        videoSurface = surface;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoSurfaceView = surfaceView;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        videoSurfaceHolder = surfaceHolder;
    }

    /** Nothing is decoded, so there is no video format. */
    public Format getVideoFormat() {
        return null;
    }

    /** Nothing is decoded, so there is no audio format. */
    public Format getAudioFormat() {
        return null;
    }

    /** No tracks, so nothing is selected. */
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    public static final class Builder {
        private DefaultTrackSelector trackSelector;
        public DefaultLoadControl loadControl;
        public DefaultBandwidthMeter bandwidthMeter;
        public long releaseTimeoutMs;

        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        public Builder setReleaseTimeoutMs(long releaseTimeoutMs) {
            this.releaseTimeoutMs = releaseTimeoutMs;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }
}
