/*
 * Stand-in for androidx.media3's DecoderReuseEvaluation (media3 is not served): whether a decoder could be kept for a new format. Only passed to listeners.
 */
package androidx.media3.exoplayer;

public final class DecoderReuseEvaluation {
}
