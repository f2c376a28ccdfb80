/*
 * Bundled Glide: the generator that loads a model's data from its source (SourceGenerator shape):
 * the load in progress, the key it was asked for, data waiting to be cached, and the callback
 * told when data is ready or the load failed.
 */
package engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;

import fetch.Fetcher;
import model.LoadRequest;

public final class SourceLoader {
    public final Helper helper;
    public final Callback callback;
    public LoadRequest loadingData;
    public Key originalKey;
    public Object dataToCache;

    public SourceLoader(Helper helper, Callback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public interface Callback {
        void reschedule();

        void onFetchReady(Key sourceKey, Object data, Fetcher fetcher, DataSource origin, Key attemptedKey);

        void onFetchFailed(Key attemptedKey, Exception error, Fetcher fetcher, DataSource origin);
    }

    public static final class Helper {
        public CacheStrategy cacheStrategy;
    }
}
