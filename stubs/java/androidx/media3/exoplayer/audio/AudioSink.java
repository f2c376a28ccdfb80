/*
 * Stand-in for androidx.media3's AudioSink (media3 is not served): where decoded audio would go;
 * only the description of its audio track is named by the app.
 */
package androidx.media3.exoplayer.audio;

public interface AudioSink {
    /** The set-up of an audio track. */
    final class AudioTrackConfig {
    }
}
