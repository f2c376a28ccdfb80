/*
 * Stand-in for androidx.media3's VideoSize (media3 is not served): the size of the video picture and
 * the shape of its pixels.
 */
package androidx.media3.common;

public final class VideoSize {
    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public VideoSize(int width, int height, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    @Override
    public String toString() {
        return width + "x" + height + " (" + pixelWidthHeightRatio + ")";
    }
}
