/*
 * Stand-in for androidx.media3's AudioAttributes (media3 is not served): the attributes of the played audio. The app only passes it on.
 */
package androidx.media3.common;

public final class AudioAttributes {
}
