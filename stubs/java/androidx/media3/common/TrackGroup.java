/*
 * Stand-in for androidx.media3's TrackGroup (media3 is not served): the formats of one group of
 * tracks that carry the same content.
 */
package androidx.media3.common;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
