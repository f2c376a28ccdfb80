/*
 * Adapts the app's own player to the media3 Player and Player.Listener interfaces, so that
 * Player-based controllers can drive it. Only two paths do real work. setPlayWhenReady turns a
 * play or pause request into ACTION_PLAY or ACTION_PAUSE, and seekTo(int, long) turns a seek to
 * window index 2 or 0 into ACTION_NEXT or ACTION_PREV, both through the inherited
 * notifyPlayerEvent. The window-index getters report a fixed layout (previous 0, current 1, next
 * 2) that matches those seeks. Everything else keeps no state and returns fixed values or null,
 * and every Listener callback defers to the interface default.
 */
package app.player;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import java.util.List;

/**
 * Player facade: play/pause and next/previous requests are forwarded as PlayerEvents,
 * most other Player calls are ignored or return fixed values.
 */
public abstract class BasePlayer extends MediaPlayerBase implements Player.Listener 
{
	/**
	 * Holds the last value passed to setPlayWhenReady, and getPlayWhenReady reports it. It starts
	 * true, so before any call the player says it wants to play. Because the field is public, a
	 * write from outside changes the reported value without sending any event.
	 */
	public boolean playWhenReady = true;
	
    public BasePlayer(PlayerActivity p)
    {
        // Hands the activity to MediaPlayerBase; no Player-side state is set up here.
        super(p);
    }

    /**
     * Always null, so this facade names no thread on which its calls are expected.
     */
    @Override
    public Looper getApplicationLooper() 
    {
      return null;
    }

    /**
     * Listeners are not kept, so nothing registered through the Player interface is ever called
     * back. State leaves this class only through notifyPlayerEvent.
     */
    @Override
    public void addListener(Listener listener) 
    {
      // No-op
    }

    @Override
    public void removeListener(Listener listener) 
    {
      // No-op
    }

    /**
     * All playlist edits from here down to clearMediaItems are ignored, so getMediaItemCount stays
     * 0 whatever is passed.
     */
    @Override
    public void setMediaItems(List<MediaItem> list, boolean b) 
    {
      // No-op
    }

    @Override
    public void setMediaItems(List<MediaItem> list, int i, long l) 
    {
      // No-op
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) 
    {
      // No-op
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, boolean b) 
    {
      // No-op
    } 
    
    /**
     * Declared final, so a subclass cannot give this overload behaviour, although it can override
     * the other setMediaItem overloads.
     */
    @Override
    public final void setMediaItem(MediaItem mediaItem, long startPositionMs) 
    {
      // No-op
    }

    @Override
    public void addMediaItem(MediaItem mediaItem) 
    {
      // No-op
    }

    @Override
    public void addMediaItems(List<MediaItem> list) 
    {
      // No-op
    }

    @Override
    public void addMediaItem(int index, MediaItem mediaItem) 
    {
      // No-op
    }

    @Override
    public void addMediaItems(int index, List<MediaItem> mediaItems) 
    {
      // No-op
    }

    @Override
    public void moveMediaItem(int currentIndex, int newIndex) 
    {
      // No-op
    }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) 
    {
      // No-op
    }

    @Override
    public void removeMediaItem(int index) 
    {
      // No-op
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) 
    {
      // No-op
    }

    @Override
    public void replaceMediaItem(int index, MediaItem mediaItem) 
    {
      // No-op
    }

    @Override
    public void replaceMediaItems(int fromIndex, int toIndex, List<MediaItem> mediaItems) 
    {
      // No-op
    }

    @Override
    public void clearMediaItems() 
    {
      // No-op
    }

    /**
     * Every command is reported as unavailable, and getAvailableCommands returns null rather than
     * an empty set.
     */
    @Override
    public boolean isCommandAvailable(int command) 
    {
      return false;
    }

    @Override
    public Commands getAvailableCommands() 
    {
      return null;
    }

    /**
     * Nothing is prepared: getPlaybackState below always answers STATE_READY, so a caller never
     * sees an idle, buffering or ended state from this class.
     */
    @Override
    public void prepare() 
    {
      // No-op
    }

    @Override
    public int getPlaybackState() 
    {
      return Player.STATE_READY;
    }

    /**
     * Stores the flag first, then reports the request: true sends ACTION_PLAY and false sends
     * ACTION_PAUSE. An event is sent on every call, even when the value does not change, so two
     * calls with false send two ACTION_PAUSE events.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) 
    {
      this.playWhenReady = playWhenReady;
      
      if (playWhenReady)
        notifyPlayerEvent(PlayerEvent.ACTION_PLAY);
      else
        notifyPlayerEvent(PlayerEvent.ACTION_PAUSE);
    }

    @Override
    public boolean getPlayWhenReady() 
    {
      return playWhenReady;
    }

    /**
     * 0 is Player.REPEAT_MODE_OFF, and setRepeatMode below never changes it.
     */
    @Override
    public int getRepeatMode() 
    {
      return 0;
    }

    @Override
    public void setRepeatMode(int repeatMode) 
    {
      // No-op
    }

    @Override
    public boolean getShuffleModeEnabled() 
    {
      return false;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) 
    {
      // No-op
    }

    @Override
    public void seekToDefaultPosition() 
    {
      // No-op
    }

    /**
     * Unlike the no-argument overload, this one logs the index, but it still sends no event.
     */
    @Override
    public void seekToDefaultPosition(int mediaItemIndex) 
    {
      logInfo("seekToDefaultPosition: " + mediaItemIndex);
    }

    /**
     * Only logs; a position-only seek never produces a PlayerEvent.
     */
    @Override
    public void seekTo(long positionMs) 
    {
      logInfo("seekTo: do not use " + positionMs);
    }

    /**
     * Turns a window seek into a step, using the fixed indices from getPreviousWindowIndex (0) and
     * getNextWindowIndex (2). For example, seekTo(2, 0) sends ACTION_NEXT and seekTo(0, 0) sends
     * ACTION_PREV. Index 1, the current window, or any other index only logs. The position
     * argument appears in the log and is otherwise ignored.
     */
    @Override
    public void seekTo(int mediaItemIndex, long positionMs)
    {
      logInfo("seekTo: " + mediaItemIndex + " / " + positionMs);
      
      if (mediaItemIndex == 2)
      {
        notifyPlayerEvent(PlayerEvent.ACTION_NEXT);
      }
      else if (mediaItemIndex == 0)
      {
        notifyPlayerEvent(PlayerEvent.ACTION_PREV);
      }
    }

    /**
     * Both seek increments are 0, and seekBack and seekForward do nothing.
     */
    @Override
    public long getSeekBackIncrement() 
    {
      return 0;
    }

    @Override
    public void seekBack() 
    {
      // No-op
    }

    @Override
    public long getSeekForwardIncrement() 
    {
      return 0;
    }

    @Override
    public void seekForward() 
    {
      // No-op
    }

    /**
     * The plain hasPrevious and hasNext answer true, while their window and media-item variants
     * answer false. Whether a caller sees a direction as open therefore depends on which of these
     * it asks.
     */
    @Override
    public boolean hasPrevious() 
    {
      return true;
    }

    @Override
    public boolean hasPreviousWindow() 
    {
      return false;
    }

    @Override
    public boolean hasPreviousMediaItem() 
    {
      return false;
    }

    /**
     * None of the previous and next commands from here to seekToNext act. Stepping happens only
     * through seekTo(int, long).
     */
    @Override
    public void previous() 
    {
      // No-op
    }

    @Override
    public void seekToPreviousWindow() 
    {
      // No-op
    }

    @Override
    public void seekToPreviousMediaItem() 
    {
      // No-op
    }

    @Override
    public long getMaxSeekToPreviousPosition() 
    {
      return 0;
    }

    @Override
    public void seekToPrevious() 
    {
      // No-op
    }

    @Override
    public boolean hasNext() 
    {
      return true;
    }

    @Override
    public boolean hasNextWindow() 
    {
      return false;
    }

    @Override
    public boolean hasNextMediaItem() 
    {
      return false;
    }

    @Override
    public void next() 
    {
      // No-op
    }

    @Override
    public void seekToNextWindow() 
    {
      // No-op
    }

    @Override
    public void seekToNextMediaItem() 
    {
      // No-op
    }

    @Override
    public void seekToNext() 
    {
      // No-op
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters pbp) 
    {
      // No-op
    }

    @Override
    public void setPlaybackSpeed(float f) 
    {
      // No-op
    }

    /**
     * Returns null rather than a PlaybackParameters object, so a caller reading speed or pitch
     * gets no object to read from. setPlaybackParameters and setPlaybackSpeed above store nothing.
     */
    @Override
    public PlaybackParameters getPlaybackParameters() 
    {
      return null;
    }

    /**
     * stop and release do nothing at this level. Anything the concrete player owns is not freed
     * through these two calls unless a subclass overrides them.
     */
    @Override
    public void stop() 
    {
      // No-op
    }

    @Override
    public void release() 
    {
      // No-op
    }

    @Override
    public CueGroup getCurrentCues() 
    {
      return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() 
    {
      return null;
    }

    /**
     * Device volume always reads 0 and unmuted, and none of the device volume or mute setters
     * below change that.
     */
    @Override
    public int getDeviceVolume() 
    {
      return 0;
    }

    @Override
    public boolean isDeviceMuted() 
    {
      return false;
    }

    @Override
    public void setDeviceVolume(int volume) 
    {
      // No-op
    }

    @Override
    public void setDeviceVolume(int volume, int flags) 
    {
      // No-op
    }

    @Override
    public void increaseDeviceVolume() 
    {
      // No-op
    }

    @Override
    public void increaseDeviceVolume(int flags) 
    {
      // No-op
    }

    @Override
    public void decreaseDeviceVolume() 
    {
      // No-op
    }

    @Override
    public void decreaseDeviceVolume(int flags) 
    {
      // No-op
    }

    @Override
    public void setDeviceMuted(boolean b) 
    {
      // No-op
    }

    @Override
    public void setDeviceMuted(boolean b, int i) 
    {
      // No-op
    }

    /**
     * Never reports an ad: not playing one, with group and index both 0.
     */
    @Override
    public boolean isPlayingAd() 
    {
      return false;
    }

    @Override
    public int getCurrentAdGroupIndex() 
    {
      return 0;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() 
    {
      return 0;
    }

    /**
     * Content duration and position are always -1, the same values getDuration and
     * getCurrentPosition return, while the buffered figures are 0.
     */
    @Override
    public long getContentDuration() 
    {
      return -1;
    }

    @Override
    public long getContentPosition() 
    {
      return -1;
    }

    @Override
    public long getContentBufferedPosition() 
    {
      return 0;
    }

    @Override
    public boolean canAdvertiseSession()
    {
      return false;
    }

    @Override
    public AudioAttributes getAudioAttributes() 
    {
      return null;
    }

    @Override
    public void setVolume(float v) 
    {
      // No-op
    }

    /**
     * Always 0, whatever setVolume was given.
     */
    @Override
    public float getVolume() 
    {
      return 0;
    }

    /**
     * Video output cannot be attached or detached through any of these surface calls; they all
     * ignore their argument.
     */
    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) 
    {
      // No-op
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) 
    {
      // No-op
    }

    @Override
    public void setVideoTextureView(TextureView textureView) 
    {
      // No-op
    }

    @Override
    public void setVideoSurface(Surface surface) 
    {
      // No-op
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) 
    {
      // No-op
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) 
    {
      // No-op
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) 
    {
      // No-op
    }

    @Override
    public void clearVideoSurface() 
    {
      // No-op
    }

    @Override
    public void clearVideoSurface(Surface surface) 
    {
      // No-op
    }

    @Override
    public VideoSize getVideoSize() 
    {
      return null;
    }

    /**
     * Builds a new PlayerTimeline on every call, so two calls never return the same instance.
     */
    @Override
    public Timeline getCurrentTimeline() 
    {
      return new EmptyTimeline();
    }

    @Override
    public Object getCurrentManifest() 
    {
      return null;
    }

    @Override
    public int getCurrentPeriodIndex() 
    {
      return 0;
    }

    /**
     * Fixed window layout: the current window is always 1, with previous 0 and next 2 returned
     * below. These are the indices seekTo(int, long) recognises, so a seek to getNextWindowIndex()
     * sends ACTION_NEXT and a seek to getPreviousWindowIndex() sends ACTION_PREV.
     */
    @Override
    public int getCurrentWindowIndex() 
    {
      return 1;
    }

    @Override
    public int getNextWindowIndex() 
    {
      return 2;
    }

    @Override
    public int getPreviousWindowIndex() 
    {
      return 0;
    }

    /**
     * The media-item index getters all return 0 and do not follow the 0/1/2 window layout above.
     */
    @Override
    public int getCurrentMediaItemIndex() 
    {
      return 0;
    }

    @Override
    public int getNextMediaItemIndex() 
    {
      return 0;
    }

    @Override
    public int getPreviousMediaItemIndex() 
    {
      return 0;
    }

    @Override
    public MediaItem getCurrentMediaItem() 
    {
      return null;
    }

    @Override
    public int getMediaItemCount() 
    {
      return 0;
    }

    @Override
    public MediaItem getMediaItemAt(int index) 
    {
      return null;
    }

    /**
     * Always -1, the same as getContentDuration; getCurrentPosition below also returns -1.
     */
    @Override
    public long getDuration() 
    {
      return -1;
    }

    @Override
    public long getCurrentPosition() 
    {
      return -1;
    }
    
    @Override
    public long getBufferedPosition() 
    {
      return 0;
    }
    
    @Override
    public long getTotalBufferedDuration() 
    {
      return 0;
    }

    /**
     * The window is reported as dynamic but not live or seekable, while the media-item variants
     * report it as not dynamic.
     */
    @Override
    public boolean isCurrentWindowDynamic() 
    {
      return true;
    }

    @Override
    public boolean isCurrentMediaItemDynamic() 
    {
      return false;
    }

    @Override
    public boolean isCurrentWindowLive() 
    {
      return false;
    }

    @Override
    public boolean isCurrentMediaItemLive() 
    {
      return false;
    }

    @Override
    public long getCurrentLiveOffset() 
    {
      return 0;
    }

    @Override
    public boolean isCurrentWindowSeekable() 
    {
      return false;
    }

    @Override
    public boolean isCurrentMediaItemSeekable() 
    {
      return false;
    }

    @Override
    public int getBufferedPercentage() 
    {
      return 0;
    }

    /**
     * Always null; no PlaybackException is ever exposed through this getter.
     */
    @Override
    public PlaybackException getPlayerError() 
    {
      return null;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() 
    {
      return null;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters trackSelectionParameters) 
    {
      // No-op
    }

    @Override
    public MediaMetadata getMediaMetadata() 
    {
      return null;
    }

    @Override
    public MediaMetadata getPlaylistMetadata() 
    {
      return null;
    }

    @Override
    public void setPlaylistMetadata(MediaMetadata mediaMetadata) 
    {
      // No-op
    }

    @Override
    public Tracks getCurrentTracks() 
    {
      return null;
    }
    
    // overriden from Player.Listener

    @Override
    public void onAvailableCommandsChanged(Commands availableCommands) 
    {
      // Each callback from here to the end passes straight to the Player.Listener default method,
      // which does nothing, and changes no state here. A subclass reacts to a player change only
      // by overriding the callback it needs.
      Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) 
    {
      Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) 
    {
      Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Events events) 
    {
      // onEvents also uses the default, so nothing at this level gathers the individual callbacks
      // into one update.
      Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) 
    {
      Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) 
    {
      Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) 
    {
      Player.Listener.super.onLoadingChanged(isLoading);
    }
    
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) 
    {
      Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) 
    {
      Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) 
    {
      Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) 
    {
      Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) 
    {
      Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) 
    {
      Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) 
    {
      Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) 
    {
      Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }
    
    @Override
    public void onPositionDiscontinuity(int reason) 
    {
      Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) 
    {
      Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() 
    {
      Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) 
    {
      Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) 
    {
      Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) 
    {
      Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) 
    {
      Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) 
    {
      Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) 
    {
      Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) 
    {
      Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) 
    {
      Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onCues(List<Cue> cues) 
    {
      Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cueGroup) 
    {
      Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onVolumeChanged(float volume) 
    {
      Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) 
    {
      Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height)
    {
      Player.Listener.super.onSurfaceSizeChanged(width, height);
    }
    
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) 
    {
      Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId)
    {
      Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }
    
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) 
    {
      Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    /**
     * The new maximum is passed on unchanged and not kept, so getMaxSeekToPreviousPosition still
     * returns 0.
     */
    @Override
    public void onMaxSeekToPreviousPositionChanged(long p1)
    {
      Player.Listener.super.onMaxSeekToPreviousPositionChanged(p1);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata p1)
    {
      Player.Listener.super.onMediaMetadataChanged(p1);
    }

    @Override
    public void onMetadata(Metadata p1)
    {
      Player.Listener.super.onMetadata(p1);
    }
}
