/*
 * Stand-in for androidx.media3's Tracks (media3 is not served): the tracks of the current media. The app only passes it on.
 */
package androidx.media3.common;

public final class Tracks {
}
