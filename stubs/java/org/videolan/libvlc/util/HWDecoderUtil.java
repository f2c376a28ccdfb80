/*
 * Stand-in for libVLC's HWDecoderUtil (the served libVLC holds only Android-native code that cannot
 * load on this JVM): the hardware decoders and audio outputs there are; the device's audio output
 * is AudioTrack.
 */
package org.videolan.libvlc.util;

public final class HWDecoderUtil {
    public enum Decoder { UNKNOWN, NONE, OMX, MEDIACODEC, ALL }

    public enum AudioOutput { OPENSLES, AUDIOTRACK, ALL }

    private HWDecoderUtil() {
    }

    public static AudioOutput getAudioOutputFromDevice() {
        return AudioOutput.AUDIOTRACK;
    }
}
