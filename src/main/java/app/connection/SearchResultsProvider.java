/*
 * Marker of the object that gives SearchBaseFragment its results (leanback's SearchResultProvider);
 * the fragment and its helpers reach the provider, SearchFragment, directly: its rowsAdapter, and
 * searchWithDelay for a changed or submitted query.
 */
package app.connection;

public interface SearchResultsProvider {
}
