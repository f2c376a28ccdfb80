/*
 * Search screen base: a copy of leanback 1.0.0's SearchFragment (search bar over a RowsFragment
 * of results) whose parts are split out as SearchBarCallback (search bar listener), ResultsObserver
 * (adapter changes), RowsUpdateTask (0: results changed, 1: start speech recognition),
 * SearchResultsSync (takes the provider's adapter) and SearchSelectionListener. focusFlags holds
 * leanback's status bits (1 results changed, 2 query complete); pendingDelay is its
 * auto-start-recognition flag, off here (SearchFragment hides the speech button).
 */
package app.connection;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.R;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.VerticalGridView;

import de.zenrotec.dreamepg.SearchFragment;

/**
 * Builds the search screen from leanback's search layout: a SearchBar on top and a child
 * RowsFragment listing the result rows. Query changes reach the provider through retrieveResults,
 * and work on the rows is posted on handler as the runnables below. The shared fields adapter,
 * focusFlags and rowsFragment decide whether focus and the bar go to the results or stay on the
 * bar.
 */
public class SearchBaseFragment extends Fragment {

    public final Handler handler = new Handler();
    public final ResultsObserver resultsObserver = new ResultsObserver(this);
    public final RowsUpdateTask rowsTask = new RowsUpdateTask(this, 0);
    public final SearchResultsSync resultsSync = new SearchResultsSync(this);
    public final RowsUpdateTask focusTask = new RowsUpdateTask(this, 1);
    public RowsFragment rowsFragment;
    public SearchBar searchBar;
    public SearchResultsProvider resultsProvider;
    public String pendingQuery = null;
    public OnItemViewClickedListener itemClickListener;
    public ObjectAdapter adapter;
    public int focusFlags;
    public boolean pendingDelay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lb_search_fragment, container, false);
        FrameLayout searchFrame = (FrameLayout) root.findViewById(R.id.lb_search_frame);
        searchBar = (SearchBar) searchFrame.findViewById(R.id.lb_search_bar);
        searchBar.setSearchBarListener(new SearchBarCallback(this));

        // After recreation the child fragment manager already holds the RowsFragment, so it is
        // reused rather than added twice; listeners are set in both cases because the view is new.
        if (getChildFragmentManager().findFragmentById(R.id.lb_results_frame) == null) {
            rowsFragment = new RowsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.lb_results_frame, rowsFragment).commit();
        } else {
            rowsFragment = (RowsFragment) getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        }
        rowsFragment.setOnItemViewSelectedListener(new SearchSelectionListener(this));
        rowsFragment.setOnItemViewClickedListener(itemClickListener);
        rowsFragment.setExpand(true);
        if (resultsProvider != null) {
            handler.removeCallbacks(resultsSync);
            handler.post(resultsSync);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        VerticalGridView list = rowsFragment.getVerticalGridView();
        int alignTop = getResources().getDimensionPixelSize(R.dimen.lb_search_browse_rows_align_top);
        list.setItemAlignmentOffset(0);
        list.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        list.setWindowAlignmentOffset(alignTop);
        list.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        list.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        list.setFocusable(false);
        list.setFocusableInTouchMode(false);
    }

    @Override
    public void onDestroy() {
        // Unregistering drops the adapter's hold on this fragment's observer; adapter becomes null
        // so the update methods treat the screen as having no results.
        if (adapter != null) {
            adapter.unregisterObserver(resultsObserver);
            adapter = null;
        }
        super.onDestroy();
    }

    // The provider's answer to a changed query: search it after a short pause in typing
    public void retrieveResults(String query) {
        ((SearchFragment) resultsProvider).searchWithDelay(query, 300L);
        // A new query is pending, so the query-complete bit (2) is cleared; the 300 ms delay lets
        // further typing replace the search before it runs.
        focusFlags &= ~2;
    }

    public void updateSearchBarVisibility() {
        int position = rowsFragment != null ? rowsFragment.getSelectedPosition() : -1;
        // Example: selected row 0, or no results, shows the bar; selected row 3 of 5 hides it.
        // With no rowsFragment the position is -1 and the bar stays visible.
        searchBar.setVisibility(position <= 0 || adapter == null || adapter.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void updateSearchBarNextFocusId() {
        if (searchBar == null || adapter == null) {
            return;
        }
        // With no results, or before the grid exists, the id is 0 rather than the grid's id, so
        // down-focus from the bar no longer targets the results.
        int viewId = (adapter.size() == 0 || rowsFragment == null || rowsFragment.getVerticalGridView() == null)
                ? 0 : rowsFragment.getVerticalGridView().getId();
        searchBar.setNextFocusDownId(viewId);
    }

    public void updateFocus() {
        // The identity check makes sure the rows fragment shows this adapter and not an older one
        // before focus leaves the bar.
        if (adapter != null && adapter.size() > 0 && rowsFragment != null && rowsFragment.getAdapter() == adapter) {
            focusOnResults();
        } else {
            searchBar.requestFocus();
        }
    }

    public void focusOnResults() {
        // Callers must pass a non-null adapter here, since its size is read without a check;
        // updateFocus ensures that.
        if (rowsFragment == null || rowsFragment.getVerticalGridView() == null || adapter.size() == 0) {
            return;
        }
        if (rowsFragment.getVerticalGridView().requestFocus()) {
            // Bit 1 (results changed) is cleared only when the grid actually accepts focus, so a
            // refused request leaves it set.
            focusFlags &= ~1;
        }
    }
}
