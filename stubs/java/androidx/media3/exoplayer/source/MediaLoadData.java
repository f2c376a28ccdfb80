/*
 * Stand-in for androidx.media3's MediaLoadData (media3 is not served): what a load was for. Only
 * passed to listeners.
 */
package androidx.media3.exoplayer.source;

public final class MediaLoadData {
}
