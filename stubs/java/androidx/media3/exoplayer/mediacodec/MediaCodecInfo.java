/*
 * Stand-in for androidx.media3's MediaCodecInfo (media3 is not served): a decoder of the platform by
 * name, with the MIME types it is asked for and takes, and whether it runs in hardware or only in
 * software.
 */
package androidx.media3.exoplayer.mediacodec;

public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final String codecMimeType;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;

    public MediaCodecInfo(String name, String mimeType, String codecMimeType, boolean hardwareAccelerated, boolean softwareOnly) {
        this.name = name;
        this.mimeType = mimeType;
        this.codecMimeType = codecMimeType;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
    }
}
