/*
 * Stand-in for androidx.media3's Metadata (media3 is not served): timed metadata found in a stream. The app only passes it on.
 */
package androidx.media3.common;

public final class Metadata {
}
