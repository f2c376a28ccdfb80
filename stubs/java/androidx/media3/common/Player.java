/*
 * Stand-in for androidx.media3's Player interface (media3 is not served): the calls of a player that
 * the app's own player facade (app.player.BasePlayer) answers, its playback states, and the Listener
 * told of a player's changes, whose callbacks all do nothing unless overridden.
 */
package androidx.media3.common;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Size;

import java.util.List;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    Looper getApplicationLooper();
    void addListener(Listener listener);
    void removeListener(Listener listener);
    void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition);
    void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs);
    void setMediaItem(MediaItem mediaItem);
    void setMediaItem(MediaItem mediaItem, boolean resetPosition);
    void setMediaItem(MediaItem mediaItem, long startPositionMs);
    void addMediaItem(MediaItem mediaItem);
    void addMediaItems(List<MediaItem> mediaItems);
    void addMediaItem(int index, MediaItem mediaItem);
    void addMediaItems(int index, List<MediaItem> mediaItems);
    void moveMediaItem(int currentIndex, int newIndex);
    void moveMediaItems(int fromIndex, int toIndex, int newIndex);
    void removeMediaItem(int index);
    void removeMediaItems(int fromIndex, int toIndex);
    void replaceMediaItem(int index, MediaItem mediaItem);
    void replaceMediaItems(int fromIndex, int toIndex, List<MediaItem> mediaItems);
    void clearMediaItems();
    boolean isCommandAvailable(int command);
    /**
     * Commands has no members in this stub, unlike media3, whose Commands offers contains, size
     * and get.
     */
    Commands getAvailableCommands();
    void prepare();
    void play();
    void pause();
    boolean isPlaying();
    boolean isLoading();
    int getPlaybackState();
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    int getRepeatMode();
    void setRepeatMode(int repeatMode);
    boolean getShuffleModeEnabled();
    void setShuffleModeEnabled(boolean shuffleModeEnabled);
    void seekToDefaultPosition();
    void seekToDefaultPosition(int mediaItemIndex);
    void seekTo(long positionMs);
    void seekTo(int mediaItemIndex, long positionMs);
    long getSeekBackIncrement();
    void seekBack();
    long getSeekForwardIncrement();
    void seekForward();
    boolean hasPrevious();
    boolean hasPreviousWindow();
    boolean hasPreviousMediaItem();
    void previous();
    void seekToPreviousWindow();
    void seekToPreviousMediaItem();
    long getMaxSeekToPreviousPosition();
    void seekToPrevious();
    boolean hasNext();
    boolean hasNextWindow();
    boolean hasNextMediaItem();
    void next();
    void seekToNextWindow();
    void seekToNextMediaItem();
    void seekToNext();
    void setPlaybackParameters(PlaybackParameters playbackParameters);
    void setPlaybackSpeed(float speed);
    PlaybackParameters getPlaybackParameters();
    void stop();
    void release();
    CueGroup getCurrentCues();
    DeviceInfo getDeviceInfo();
    int getDeviceVolume();
    boolean isDeviceMuted();
    void setDeviceVolume(int volume);
    void setDeviceVolume(int volume, int flags);
    void increaseDeviceVolume();
    void increaseDeviceVolume(int flags);
    void decreaseDeviceVolume();
    void decreaseDeviceVolume(int flags);
    void setDeviceMuted(boolean muted);
    void setDeviceMuted(boolean muted, int flags);
    boolean isPlayingAd();
    int getCurrentAdGroupIndex();
    int getCurrentAdIndexInAdGroup();
    long getContentDuration();
    long getContentPosition();
    long getContentBufferedPosition();
    boolean canAdvertiseSession();
    AudioAttributes getAudioAttributes();
    void setVolume(float volume);
    float getVolume();
    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);
    void setVideoSurfaceView(SurfaceView surfaceView);
    void setVideoTextureView(TextureView textureView);
    void setVideoSurface(Surface surface);
    void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder);
    void clearVideoSurfaceView(SurfaceView surfaceView);
    void clearVideoTextureView(TextureView textureView);
    void clearVideoSurface();
    void clearVideoSurface(Surface surface);
    VideoSize getVideoSize();
    Size getSurfaceSize();
    Timeline getCurrentTimeline();
    Object getCurrentManifest();
    int getCurrentPeriodIndex();
    int getCurrentWindowIndex();
    int getNextWindowIndex();
    int getPreviousWindowIndex();
    int getCurrentMediaItemIndex();
    int getNextMediaItemIndex();
    int getPreviousMediaItemIndex();
    MediaItem getCurrentMediaItem();
    int getMediaItemCount();
    MediaItem getMediaItemAt(int index);
    long getDuration();
    long getCurrentPosition();
    long getBufferedPosition();
    long getTotalBufferedDuration();
    boolean isCurrentWindowDynamic();
    boolean isCurrentMediaItemDynamic();
    boolean isCurrentWindowLive();
    boolean isCurrentMediaItemLive();
    long getCurrentLiveOffset();
    boolean isCurrentWindowSeekable();
    boolean isCurrentMediaItemSeekable();
    int getBufferedPercentage();
    PlaybackException getPlayerError();
    TrackSelectionParameters getTrackSelectionParameters();
    void setTrackSelectionParameters(TrackSelectionParameters trackSelectionParameters);
    MediaMetadata getMediaMetadata();
    MediaMetadata getPlaylistMetadata();
    void setPlaylistMetadata(MediaMetadata mediaMetadata);
    Tracks getCurrentTracks();

    /** The commands a player can carry out now. */
    final class Commands {
    }

    /** The kinds of change (event numbers) that happened together. */
    final class Events {
        private final int[] events;

        /**
         * Takes the event numbers directly, unlike media3, where Events is built from a FlagSet
         * and also offers contains and containsAny, which this stub lacks.
         */
        public Events(int... events) {
            this.events = events;
        }

        public int size() {
            return events.length;
        }

        public int get(int index) {
            return events[index];
        }
    }

    /** Where playback was or is. */
    final class PositionInfo {
        public final long positionMs;

        /**
         * Holds only the position, unlike media3's PositionInfo, whose constructor also takes the
         * window and period uids, the media item index, the content position and the ad indices.
         */
        public PositionInfo(long positionMs) {
            this.positionMs = positionMs;
        }
    }

    interface Listener {
        default void onAvailableCommandsChanged(Commands availableCommands) {
        }

        default void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        default void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        default void onEvents(Player player, Events events) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPlayerErrorChanged(PlaybackException error) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        }

        default void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        default void onTracksChanged(Tracks tracks) {
        }

        default void onCues(List<Cue> cues) {
        }

        default void onCues(CueGroup cueGroup) {
        }

        default void onVolumeChanged(float volume) {
        }

        default void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        }

        default void onSurfaceSizeChanged(int width, int height) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onAudioSessionIdChanged(int audioSessionId) {
        }

        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        }

        default void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        }

        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        default void onMetadata(Metadata metadata) {
        }
    }
}
