/*
 * Bundled Glide: fetches a model's data (DataFetcher shape); getOrigin tells where it comes from.
 */
package fetch;

import com.bumptech.glide.load.DataSource;

public interface Fetcher {
    DataSource getOrigin();
}
