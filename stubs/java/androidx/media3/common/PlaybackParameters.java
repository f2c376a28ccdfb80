/*
 * Stand-in for androidx.media3's PlaybackParameters (media3 is not served): the playback speed.
 */
package androidx.media3.common;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
