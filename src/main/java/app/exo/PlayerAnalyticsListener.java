/*
 * Logs ExoPlayer analytics callbacks through the owning ExoMediaPlayer, each line prefixed with
 * "Mediaplayer: Analytics: ". Codec, sink, player and load errors, audio underruns and dropped
 * frames go through logError, which always reaches reportError. Every other logged callback goes
 * through logDebug, which drops the line unless the player's log settings exist and are enabled.
 * Dropped frames also raise a DROPPED_FRAMES player event. Bandwidth estimates also act as a
 * trigger: when the player's resolved URL differs from lastSource, a delayed AdapterCallbacks task
 * is posted, and a timeline change clears lastSource so the next estimate can post again.
 */
package app.exo;

import android.os.Handler;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import app.player.LogSettings;
import app.player.PlayerEvent;

import java.io.IOException;
import java.util.List;

public final class PlayerAnalyticsListener implements AnalyticsListener {
   /**
    * Owner of both log paths, the player-event sink and the resolved URL that onBandwidthEstimate
    * compares.
    */
   public final ExoMediaPlayer player;
   /**
    * Last resolved URL for which AdapterCallbacks was scheduled. It is null at start and after
    * each timeline change. Example: estimates arriving while the URL is A, A, then B post twice
    * (A, then B); after a timeline change, A posts again.
    */
   public String lastSource;

   public PlayerAnalyticsListener(ExoMediaPlayer player) {
      this.player = player;
   }

   /**
    * Goes straight to reportError with no check of the log settings, so error lines are passed on
    * even when debug logging is off.
    */
   public final void logError(String msg) {
      this.player.reportError("Mediaplayer: Analytics: " + msg);
   }

   /**
    * Reads logSettings on every call, so turning logging on or off takes effect at the next
    * callback; with null settings nothing is logged.
    */
   public final void logDebug(String msg) {
      LogSettings settings = this.player.logSettings;
      if (settings != null && settings.isEnabled()) {
         this.player.log("Mediaplayer: Analytics: " + msg);
      }

   }

   /**
    * Runs once per batch of events delivered together and writes one debug line for each event
    * code in the batch, after the interface default has run.
    */
   public void onEvents(Player player, Events events) {
      AnalyticsListener.super.onEvents(player, events);
      for(int i = 0; i < events.size(); ++i) {
         // Bandwidth estimate, cue and metadata codes (1006, 27, 28) are filtered out before
         // naming, so they never produce an onEvents line.
         if (events.get(i) != 1006 && events.get(i) != 27 && events.get(i) != 28) {
            String name;
            // Maps the code to a readable name; a batch holding 4 and 7 logs "onEvents Playback
            // state changed (4)" and "onEvents Playing changed (7)".
            switch(events.get(i)) {
            case 0:
               name = "Timeline changed";
               break;
            case 1:
               name = "Media item transition";
               break;
            case 2:
               name = "Tracks changed";
               break;
            case 3:
               name = "Loading changed";
               break;
            case 4:
               name = "Playback state changed";
               break;
            case 5:
               name = "Play when ready changed";
               break;
            case 7:
               name = "Playing changed";
               break;
            case 10:
               name = "Player error";
               break;
            case 13:
               name = "Available commands changed";
               break;
            case 24:
               name = "Surface size changed";
               break;
            case 25:
               name = "Video size changed";
               break;
            case 26:
               name = "Rendered first frame";
               break;
            case 27:
               name = "Cues";
               break;
            case 28:
               name = "Metadata";
               break;
            case 1000:
               name = "Load started";
               break;
            case 1001:
               name = "Load completed";
               break;
            case 1002:
               name = "Load cancelled";
               break;
            case 1003:
               name = "Load error";
               break;
            case 1004:
               name = "Downstream format changed";
               break;
            case 1005:
               name = "Upstream discarded";
               break;
            case 1006:
               name = "Bandwidth estimate";
               break;
            case 1007:
               name = "Audio enabled";
               break;
            case 1008:
               name = "Audio decoder initialized";
               break;
            case 1009:
               name = "Audio input format changed";
               break;
            case 1010:
               name = "Audio position advancing";
               break;
            case 1015:
               name = "Video enabled";
               break;
            case 1016:
               name = "Video decoder initialized";
               break;
            case 1017:
               name = "Video input format changed";
               break;
            case 1019:
               name = "Video decoder released";
               break;
            case 1020:
               name = "Video disabled";
               break;
            case 1030:
               name = "Codec error";
               break;
            // A code without a name falls back to its number, so code 6 logs "onEvents 6 (6)".
            default:
               name = String.valueOf(events.get(i));
            }

            this.logDebug("onEvents " + name + " (" + events.get(i) + ")");
         }
      }

   }

   public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
      this.logDebug("onAudioAttributesChanged " + audioAttributes);
   }

   public void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {
      AnalyticsListener.super.onAudioCodecError(eventTime, audioCodecError);
      this.logError("onAudioCodecError " + audioCodecError);
   }

   /**
    * Only forwards to the interface default; the four-argument overload below is the one that logs
    * the decoder name.
    */
   public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs) {
      AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs);
   }

   public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
      AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
      this.logDebug("onAudioDecoderInitialized " + decoderName);
   }

   public void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
      this.logDebug("onAudioDecoderReleased: " + decoderName);
   }

   public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
      this.logDebug("onAudioDisabled");
   }

   public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
      AnalyticsListener.super.onAudioEnabled(eventTime, decoderCounters);
      this.logDebug("onAudioEnabled " + decoderCounters);
   }

   /**
    * The format may be null, and then only the bare event name is logged; otherwise id, label and
    * codecs are joined by "/", and any null field prints as "null".
    */
   public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
      if (format != null) {
         this.logDebug("onAudioInputFormatChanged: " + format.id + "/" + format.label + "/" + format.codecs);
      } else {
         this.logDebug("onAudioInputFormatChanged");
      }

   }

   public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
      AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format);
   }

   /**
    * The logged value is a system time in milliseconds at which playout started, not a media
    * position.
    */
   public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
      AnalyticsListener.super.onAudioPositionAdvancing(eventTime, playoutStartSystemTimeMs);
      this.logDebug("onAudioInputFormatChanged: Time " + playoutStartSystemTimeMs);
   }

   public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
      AnalyticsListener.super.onAudioSessionIdChanged(eventTime, audioSessionId);
   }

   /**
    * Skips the interface default and reports the sink error straight through logError.
    */
   public void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
      this.logError("onAudioSinkError " + audioSinkError);
   }

   public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
      AnalyticsListener.super.onAudioTrackInitialized(eventTime, audioTrackConfig);
   }

   public void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
      AnalyticsListener.super.onAudioTrackReleased(eventTime, audioTrackConfig);
   }

   /**
    * Only the buffer size in bytes is logged, and always through the error path, whatever the log
    * settings.
    */
   public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
      this.logError("onAudioUnderrun " + bufferSize);
   }

   public void onAvailableCommandsChanged(EventTime eventTime, Player.Commands availableCommands) {
      AnalyticsListener.super.onAvailableCommandsChanged(eventTime, availableCommands);
      this.logDebug("onAvailableCommandsChanged: " + availableCommands);
   }

   /**
    * Logs total load time in ms, bytes loaded and the bitrate estimate joined by "/", then decides
    * whether to schedule AdapterCallbacks.
    */
   public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
      this.logDebug("onBandwidthEstimate " + totalLoadTimeMs + "/" + totalBytesLoaded + "/" + bitrateEstimate);
      // A Handler built with no looper argument binds to the calling thread's looper, so the
      // delayed task runs on the thread that delivered this callback; a thread without a looper
      // makes this constructor throw.
      Handler h = new Handler();
      // A null resolved URL, or one equal to lastSource, posts nothing and leaves lastSource
      // unchanged; only a new URL is recorded and scheduled.
      if (this.player != null && this.player.resolveUrlPlaceholders() != null && !this.player.resolveUrlPlaceholders().equals(this.lastSource)) {
         this.lastSource = this.player.resolveUrlPlaceholders();
         // Runs AdapterCallbacks, built around this listener, 2000 ms later on the handler's
         // looper.
         h.postDelayed(new AdapterCallbacks(this), 2000L);
      }

   }

   /**
    * Cues are not logged; both overloads only run the interface default.
    */
   public void onCues(EventTime eventTime, List cues) {
      AnalyticsListener.super.onCues(eventTime, cues);
   }

   public void onCues(EventTime eventTime, CueGroup cueGroup) {
      AnalyticsListener.super.onCues(eventTime, cueGroup);
   }

   public void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {
      AnalyticsListener.super.onDeviceInfoChanged(eventTime, deviceInfo);
      this.logDebug("onDeviceInfoChanged " + deviceInfo);
   }

   /**
    * Only the volume level is logged; the muted flag does not reach the log.
    */
   public void onDeviceVolumeChanged(EventTime eventTime, int volume, boolean muted) {
      AnalyticsListener.super.onDeviceVolumeChanged(eventTime, volume, muted);
      this.logDebug("onDeviceVolumeChanged " + volume);
   }

   public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
      AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
      this.logDebug("onDownstreamFormatChanged: " + mediaLoadData);
   }

   public void onDrmKeysLoaded(EventTime eventTime) {
      this.logDebug("onDrmKeysLoaded");
   }

   public void onDrmKeysRemoved(EventTime eventTime) {
      this.logDebug("onDrmKeysRemoved");
   }

   public void onDrmKeysRestored(EventTime eventTime) {
      this.logDebug("onDrmKeysRestored");
   }

   public void onDrmSessionAcquired(EventTime eventTime) {
      this.logDebug("onDrmSessionAcquired " + eventTime);
   }

   /**
    * The state is logged as the raw DRM session state integer.
    */
   public void onDrmSessionAcquired(EventTime eventTime, int state) {
      AnalyticsListener.super.onDrmSessionAcquired(eventTime, state);
      this.logDebug("onDrmSessionAcquired " + state);
   }

   /**
    * Unlike codec and sink errors, DRM session manager errors go through logDebug, so they are
    * dropped whenever debug logging is off.
    */
   public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
      this.logDebug("onDrmSessionManagerError " + error);
   }

   public void onDrmSessionReleased(EventTime eventTime) {
      this.logDebug("onDrmSessionReleased");
   }

   /**
    * Dropped frame count and the elapsed ms over which they were counted are logged as an error,
    * and DROPPED_FRAMES is sent to the player whatever the log settings.
    */
   public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
      this.logError("onDroppedVideoFrames " + droppedFrames + "/" + elapsedMs);
      this.player.notifyPlayerEvent(PlayerEvent.DROPPED_FRAMES);
   }

   public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
      AnalyticsListener.super.onIsLoadingChanged(eventTime, isLoading);
      this.logDebug("onIsLoadingChanged: " + isLoading);
   }

   public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
      AnalyticsListener.super.onIsPlayingChanged(eventTime, isPlaying);
      this.logDebug("onIsPlayingChanged: " + isPlaying);
   }

   /**
    * Load start, completion and cancel each log only bytesLoaded from the LoadEventInfo, which is
    * read without a null check.
    */
   public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      this.logDebug("onLoadCanceled: " + loadEventInfo.bytesLoaded);
   }

   public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      this.logDebug("onLoadCompleted: " + loadEventInfo.bytesLoaded);
   }

   /**
    * Logged as an error whether or not wasCanceled is set; only the exception's text is printed,
    * not the load info.
    */
   public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
      this.logError("onLoadError: " + error);
   }

   public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      this.logDebug("onLoadStarted: " + loadEventInfo.bytesLoaded);
   }

   public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
      AnalyticsListener.super.onLoadingChanged(eventTime, isLoading);
   }

   public void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long maxSeekToPreviousPositionMs) {
      AnalyticsListener.super.onMaxSeekToPreviousPositionChanged(eventTime, maxSeekToPreviousPositionMs);
      this.logDebug("onMaxSeekToPreviousPositionChanged: " + maxSeekToPreviousPositionMs);
   }

   public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
      AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, reason);
      this.logDebug("onMediaItemTransition: " + reason);
   }

   public void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
      AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
      this.logDebug("onMediaMetadataChanged: " + mediaMetadata);
   }

   /**
    * Metadata events are ignored entirely: no log line and no interface default call.
    */
   public void onMetadata(EventTime eventTime, Metadata metadata) {
   }

   public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
      AnalyticsListener.super.onPlayWhenReadyChanged(eventTime, playWhenReady, reason);
      this.logDebug("onPlayWhenReadyChanged: " + playWhenReady);
   }

   public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
      this.logDebug("onPlaybackParametersChanged: " + playbackParameters);
   }

   /**
    * The state is the raw Player.STATE_* integer, so a ready player logs "onPlaybackStateChanged:
    * 3".
    */
   public void onPlaybackStateChanged(EventTime eventTime, int state) {
      AnalyticsListener.super.onPlaybackStateChanged(eventTime, state);
      this.logDebug("onPlaybackStateChanged: " + state);
   }

   public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
      AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, playbackSuppressionReason);
      this.logDebug("onPlaybackSuppressionReasonChanged: " + playbackSuppressionReason);
   }

   public void onPlayerError(EventTime eventTime, PlaybackException error) {
      AnalyticsListener.super.onPlayerError(eventTime, error);
      this.logError("onPlayerError: " + error);
   }

   /**
    * This callback also fires when the error clears, and then it logs "onPlayerErrorChanged:
    * null".
    */
   public void onPlayerErrorChanged(EventTime eventTime, PlaybackException error) {
      AnalyticsListener.super.onPlayerErrorChanged(eventTime, error);
      this.logError("onPlayerErrorChanged: " + error);
   }

   public void onPlayerReleased(EventTime eventTime) {
      AnalyticsListener.super.onPlayerReleased(eventTime);
      this.logDebug("onPlayerReleased");
   }

   /**
    * Only forwards; play-when-ready and playback state are logged by their own callbacks above.
    */
   public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
      AnalyticsListener.super.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
   }

   public void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata playlistMetadata) {
      AnalyticsListener.super.onPlaylistMetadataChanged(eventTime, playlistMetadata);
      this.logDebug("onPlaylistMetadataChanged: " + playlistMetadata);
   }

   /**
    * Only the discontinuity reason is logged, as a raw integer; the old and new positions are not
    * printed.
    */
   public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      AnalyticsListener.super.onPositionDiscontinuity(eventTime, oldPosition, newPosition, reason);
      this.logDebug("onPositionDiscontinuity: " + reason);
   }

   public void onPositionDiscontinuity(EventTime eventTime, int reason) {
      AnalyticsListener.super.onPositionDiscontinuity(eventTime, reason);
   }

   public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
      AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
      this.logDebug("onRenderedFirstFrame " + renderTimeMs);
   }

   public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
      this.logDebug("onRepeatModeChanged: " + repeatMode);
   }

   public void onSeekBackIncrementChanged(EventTime eventTime, long seekBackIncrementMs) {
      AnalyticsListener.super.onSeekBackIncrementChanged(eventTime, seekBackIncrementMs);
      this.logDebug("onSeekBackIncrementChanged: " + seekBackIncrementMs);
   }

   public void onSeekForwardIncrementChanged(EventTime eventTime, long seekForwardIncrementMs) {
      AnalyticsListener.super.onSeekForwardIncrementChanged(eventTime, seekForwardIncrementMs);
      this.logDebug("onSeekForwardIncrementChanged: " + seekForwardIncrementMs);
   }

   /**
    * Seek starts are not logged; only the interface default runs.
    */
   public void onSeekStarted(EventTime eventTime) {
      AnalyticsListener.super.onSeekStarted(eventTime);
   }

   public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
      this.logDebug("onShuffleModeChanged: " + shuffleModeEnabled);
   }

   public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
      AnalyticsListener.super.onSkipSilenceEnabledChanged(eventTime, skipSilenceEnabled);
   }

   /**
    * Width and height are logged as width/height, such as "1920/1080".
    */
   public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
      this.logDebug("onSurfaceSizeChanged " + width + "/" + height);
   }

   /**
    * Clearing lastSource lets the next bandwidth estimate schedule AdapterCallbacks again, even if
    * the resolved URL is unchanged.
    */
   public void onTimelineChanged(EventTime eventTime, int reason) {
      this.logDebug("onTimelineChanged: " + reason);
      this.lastSource = null;
   }

   public void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters parameters) {
      AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, parameters);
      this.logDebug("onTrackSelectionParametersChanged: " + parameters);
   }

   public void onTracksChanged(EventTime eventTime, Tracks tracks) {
      AnalyticsListener.super.onTracksChanged(eventTime, tracks);
      this.logDebug("onTracksChanged: " + tracks);
   }

   public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
      AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
      this.logDebug("onUpstreamDiscarded: " + mediaLoadData);
   }

   public void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {
      AnalyticsListener.super.onVideoCodecError(eventTime, videoCodecError);
      this.logError("onVideoCodecError " + videoCodecError);
   }

   /**
    * The three-argument overload logs the decoder name without the interface default; the
    * four-argument one below does both.
    */
   public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs) {
      this.logDebug("onVideoDecoderInitialized " + decoderName);
   }

   public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
      AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
      this.logDebug("onVideoDecoderInitialized " + decoderName);
   }

   public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
      this.logDebug("onVideoDecoderReleased " + decoderName);
   }

   public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
      this.logDebug("onVideoDisabled");
   }

   public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
      this.logDebug("onVideoEnabled");
   }

   /**
    * Only the summed offset in microseconds is logged; frameCount is not, so a per-frame average
    * cannot be read from the log.
    */
   public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
      AnalyticsListener.super.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount);
      this.logDebug("onVideoFrameProcessingOffset: " + totalProcessingOffsetUs);
   }

   /**
    * Prints the whole Format through its toString; the decoder reuse evaluation is not logged.
    */
   public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      this.logDebug("onVideoInputFormatChanged " + format);
   }

   public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
      AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format);
      this.logDebug("onVideoInputFormatChanged " + format);
   }

   public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
      AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
      this.logDebug("onVideoSizeChanged " + videoSize);
   }

   /**
    * Only forwards; size changes are logged by the VideoSize overload above.
    */
   public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      AnalyticsListener.super.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
   }

   /**
    * The player volume is logged as the raw float it arrives with.
    */
   public void onVolumeChanged(EventTime eventTime, float volume) {
      this.logDebug("onVolumeChanged " + volume);
   }
}
