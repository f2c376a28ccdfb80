/*
 * Bundled Glide: the callbacks of a bitmap decode (Downsampler.DecodeCallbacks shape): resetLength
 * after the bounds are read, deliverBitmap when the decode is done.
 */
package decode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public interface DecodeListener {
    void resetLength();

    void deliverBitmap(Bitmap bitmap, BitmapPool pool);
}
