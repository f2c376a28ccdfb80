/*
 * Bundled Glide: the disk cache strategy, telling whether data from an origin may be cached.
 */
package engine;

import com.bumptech.glide.load.DataSource;

public interface CacheStrategy {
    boolean isCacheable(DataSource origin);
}
