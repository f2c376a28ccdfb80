/*
 * Bundled Glide: how the LRU bitmap pool files and finds bitmaps (LruPoolStrategy shape).
 */
package pool;

import android.graphics.Bitmap;

public interface PoolStrategy {
    void onImageReady(Bitmap bitmap);

    Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    Bitmap takeBitmap();

    String getBitmapDescription(Bitmap bitmap);

    String describeBitmapParams(int width, int height, Bitmap.Config config);

    int getBitmapSize(Bitmap bitmap);
}
