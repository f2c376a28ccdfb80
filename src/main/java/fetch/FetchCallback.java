/*
 * Bundled Glide: told when a fetcher has loaded its data or failed (DataFetcher.DataCallback shape).
 */
package fetch;

public interface FetchCallback {
    void onDataLoaded(Object data);

    void onLoadFailed(Exception error);
}
