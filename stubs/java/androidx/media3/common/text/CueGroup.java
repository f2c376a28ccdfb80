/*
 * Stand-in for androidx.media3's CueGroup (media3 is not served): the subtitle cues shown together.
 */
package androidx.media3.common.text;

import java.util.List;

public final class CueGroup {
    public final List<Cue> cues;

    public CueGroup(List<Cue> cues) {
        this.cues = cues;
    }
}
