/*
 * Stand-in for androidx.media3's Format (media3 is not served): what is known of a track's content,
 * as the app reads it: id, label, language, codecs, sample MIME type, picture size and frame rate,
 * audio channel count.
 */
package androidx.media3.common;

public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final String codecs;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;

    public Format(String id, String label, String language, String codecs, String sampleMimeType,
                  int width, int height, float frameRate, int channelCount) {
        this.id = id;
        this.label = label;
        this.language = language;
        this.codecs = codecs;
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + sampleMimeType + ", " + codecs + ", [" + width + ", " + height
                + ", " + frameRate + "], [" + channelCount + "], " + language + ")";
    }
}
