/*
 * Bundled Glide: one load of a model (ModelLoader.LoadData shape): the key of its source and the
 * fetcher that loads it.
 */
package model;

import com.bumptech.glide.load.Key;

import fetch.Fetcher;

public final class LoadRequest {
    public final Key sourceKey;
    public final Fetcher fetcher;

    public LoadRequest(Key sourceKey, Fetcher fetcher) {
        this.sourceKey = sourceKey;
        this.fetcher = fetcher;
    }
}
