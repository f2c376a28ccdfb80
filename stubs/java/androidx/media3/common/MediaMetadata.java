/*
 * Stand-in for androidx.media3's MediaMetadata (media3 is not served): the descriptive data of a media item or playlist. The app only passes it on.
 */
package androidx.media3.common;

public final class MediaMetadata {
}
