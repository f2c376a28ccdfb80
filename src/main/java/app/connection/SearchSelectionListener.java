/*
 * Selection listener for search results that asks the controller to recompute search bar
 * visibility whenever any item is selected, whichever item or row it is.
 */
package app.connection;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class SearchSelectionListener implements OnItemViewSelectedListener {
    public final SearchBaseFragment controller;

    public SearchSelectionListener(SearchBaseFragment searchBaseFragment) {
        this.controller = searchBaseFragment;
    }

    @Override // androidx.leanback.widget.OnItemViewSelectedListener
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row row2 = row;
        this.controller.updateSearchBarVisibility();
    }
}
