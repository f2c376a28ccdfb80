/*
 * Stand-in for androidx.media3's RtspMediaSource (media3 is not served): a media item streamed over
 * RTSP, over TCP when forced; nothing is streamed here.
 */
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

public final class RtspMediaSource implements MediaSource {
    private final MediaItem mediaItem;
    public final boolean forceUseRtpTcp;

    private RtspMediaSource(MediaItem mediaItem, boolean forceUseRtpTcp) {
        this.mediaItem = mediaItem;
        this.forceUseRtpTcp = forceUseRtpTcp;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public static final class Factory {
        private boolean forceUseRtpTcp;

        public Factory setForceUseRtpTcp(boolean force) {
            forceUseRtpTcp = force;
            return this;
        }

        public RtspMediaSource createMediaSource(MediaItem mediaItem) {
            return new RtspMediaSource(mediaItem, forceUseRtpTcp);
        }
    }
}
