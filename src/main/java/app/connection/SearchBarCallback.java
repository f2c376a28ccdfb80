/*
 * Forwards search bar events to the search controller, recording in focusFlags that the keyboard
 * is done and routing queries to the results provider once one is attached.
 */
package app.connection;

import androidx.leanback.widget.SearchBar;

import app.AppUtils;
import de.zenrotec.dreamepg.SearchFragment;

public final class SearchBarCallback implements SearchBar.SearchBarListener {
    public final SearchBaseFragment controller;

    public SearchBarCallback(SearchBaseFragment searchBaseFragment) {
        this.controller = searchBaseFragment;
    }

    @Override // androidx.leanback.widget.SearchBar.SearchBarListener
    public final void onKeyboardDismiss(String query) {
        SearchBaseFragment searchBaseFragment = this.controller;
        // Bit 2 marks that the user has left the keyboard, so the rows task may move focus to the
        // results once they are ready.
        searchBaseFragment.focusFlags |= 2;
        this.controller.focusOnResults();
    }

    @Override // androidx.leanback.widget.SearchBar.SearchBarListener
    public final void onSearchQueryChange(String query) {
        // Before a provider is attached, the query is stored in pendingQuery and replayed when
        // results are synced; each change overwrites it, so only the latest query is kept.
        if (this.controller.resultsProvider != null) {
            this.controller.retrieveResults(query);
        } else {
            this.controller.pendingQuery = query;
        }
    }

    @Override // androidx.leanback.widget.SearchBar.SearchBarListener
    public final void onSearchQuerySubmit(String query) {
        SearchBaseFragment searchBaseFragment = this.controller;
        searchBaseFragment.focusFlags |= 2;
        this.controller.focusOnResults();
        SearchResultsProvider searchResultsProvider = this.controller.resultsProvider;
        if (searchResultsProvider != null) {
            // The provider is cast to SearchFragment, so any other provider type throws here; a
            // submit marks a query as pending and searches with zero delay.
            SearchFragment searchFragment = (SearchFragment) searchResultsProvider;
            AppUtils.logMessage(String.format("Search Query Text Submit %s", query), false, false, false);
            searchFragment.queryPending = true;
            searchFragment.searchWithDelay(query, 0L);
        }
    }
}
