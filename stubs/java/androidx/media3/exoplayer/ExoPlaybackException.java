/*
 * Stand-in for androidx.media3's ExoPlaybackException (media3 is not served): a playback failure
 * with its type (source, renderer or unexpected).
 */
package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;

public final class ExoPlaybackException extends PlaybackException {
    public final int type;

    public ExoPlaybackException(String message, Throwable cause, int errorCode, int type) {
        super(message, cause, errorCode);
        this.type = type;
    }
}
