/*
 * Stand-in for androidx.media3's DecoderCounters (media3 is not served): the counts of a decoder's work. Only passed to listeners.
 */
package androidx.media3.exoplayer;

public final class DecoderCounters {
}
