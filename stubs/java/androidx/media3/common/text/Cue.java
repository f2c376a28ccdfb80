/*
 * Stand-in for androidx.media3's Cue (media3 is not served): one piece of subtitle text.
 */
package androidx.media3.common.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
