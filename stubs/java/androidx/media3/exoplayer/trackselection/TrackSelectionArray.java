/*
 * Stand-in for androidx.media3's TrackSelectionArray (media3 is not served): the track selection of
 * each renderer, null where a renderer has none.
 */
package androidx.media3.exoplayer.trackselection;

public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        this.length = selections.length;
    }

    public TrackSelection get(int index) {
        return index >= 0 && index < length ? selections[index] : null;
    }
}
