/*
 * Stand-in for androidx.media3's PlaybackException (media3 is not served): a playback failure with
 * its error code.
 */
package androidx.media3.common;

public class PlaybackException extends Exception {
    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
