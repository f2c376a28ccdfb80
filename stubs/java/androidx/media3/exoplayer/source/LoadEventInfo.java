/*
 * Stand-in for androidx.media3's LoadEventInfo (media3 is not served): the bytes a load has read.
 */
package androidx.media3.exoplayer.source;

public final class LoadEventInfo {
    public final long bytesLoaded;

    public LoadEventInfo(long bytesLoaded) {
        this.bytesLoaded = bytesLoaded;
    }
}
