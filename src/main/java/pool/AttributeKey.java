/*
 * Bundled Glide: the key of the attribute bitmap pool strategy, a bitmap's width, height and config.
 */
package pool;

import android.graphics.Bitmap;

/**
 * AttributeKeyPool hands these keys out and takes them back, so the fields stay mutable and are
 * set anew for each lookup.
 */
public final class AttributeKey implements PooledKey {
    private final AttributeKeyPool pool;
    public int width;
    public int height;
    public Bitmap.Config config;

    AttributeKey(AttributeKeyPool pool) {
        this.pool = pool;
    }

    @Override
    public void offer() {
        pool.offer(this);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeKey)) {
            return false;
        }
        AttributeKey key = (AttributeKey) other;
        // Config is compared by reference, which suits enum constants and treats two null configs
        // as equal.
        return width == key.width && height == key.height && config == key.config;
    }

    @Override
    public int hashCode() {
        // Example: width 2, height 3 and a null config give 31 * (62 + 3) + 0 = 2015.
        return 31 * (31 * width + height) + (config != null ? config.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "[" + width + "x" + height + "], " + config;
    }
}
