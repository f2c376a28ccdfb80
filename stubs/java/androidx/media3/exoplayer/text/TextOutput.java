/*
 * Stand-in for androidx.media3's TextOutput (media3 is not served): receives the subtitle cues to
 * show.
 */
package androidx.media3.exoplayer.text;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import java.util.List;

public interface TextOutput {
    default void onCues(List<Cue> cues) {
    }

    void onCues(CueGroup cueGroup);
}
