/*
 * Stand-in for androidx.media3's TrackSelectionParameters (media3 is not served): the constraints for choosing tracks. The app only passes it on.
 */
package androidx.media3.common;

public final class TrackSelectionParameters {
}
