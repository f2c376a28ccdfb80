/*
 * Stand-in for androidx.media3's TrackSelection (media3 is not served): the tracks chosen from one
 * track group.
 */
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;

public interface TrackSelection {
    TrackGroup getTrackGroup();

    /** @return the place of the group's track among the chosen ones, or -1 if it is not chosen */
    int indexOf(int indexInTrackGroup);
}
