/*
 * Leanback search screen that supplies its own results and item clicks to the search base class.
 * Typed queries go through searchWithDelay, which debounces them: each call cancels the pending
 * queryRunnable and reposts it after the delay. onCreate and onActivityCreated register this
 * fragment as results provider and install a fresh click listener. onDestroyView cancels the
 * pending runnable and any running searchTask before the view goes away.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SearchEditText;

import app.AppUtils;
import app.connection.SearchBaseFragment;
import app.connection.SearchItemClickListener;
import app.connection.SearchResultsProvider;
import app.connection.SearchRunnable;
import app.connection.SearchTask;

/**
 * Leanback fragment for in-app search
 */
public class SearchFragment extends SearchBaseFragment implements SearchResultsProvider {

    /**
     * Built with no looper argument, so it posts to the thread that created the fragment, normally
     * the main thread. It is separate from the base class's handler, which carries resultsSync.
     */
    public final Handler handler = new Handler();
    public ArrayObjectAdapter rowsAdapter;
    public String query;
    public SearchTask searchTask;
    /**
     * One shared instance, so removeCallbacks in searchWithDelay and onDestroyView can withdraw
     * whatever search is still waiting.
     */
    public final SearchRunnable queryRunnable = new SearchRunnable(this, 0);
    public boolean queryPending = false;

    /**
     * Falls back to the app-wide current activity when the fragment is detached, so callers get an
     * Activity even after a detach.
     */
    public Activity getHostActivity() {
        if (getActivity() == null)
            return AppUtils.getInstance().getCurrentActivity();
        else
            return getActivity();
    }

    /**
     * Removal comes first, so every call cancels the earlier pending search, including calls with
     * an empty or "nil" query. Those calls post nothing and leave query unchanged. Typing "ab" and
     * then "abc" within the delay runs only the "abc" search.
     */
    public void searchWithDelay(String newQuery, long delay) {
        AppUtils.log(String.format("Load query with delay %s", newQuery), false, false, false);
        handler.removeCallbacks(queryRunnable);
        if (!TextUtils.isEmpty(newQuery) && !newQuery.equals("nil")) {
            query = newQuery;
            handler.postDelayed(queryRunnable, delay);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new listener never equals the current one, so it always replaces it. It is also passed
        // to rowsFragment when the rows already exist.
        SearchItemClickListener myItemListener = null;
        try {
            myItemListener = new SearchItemClickListener(this);
            if (myItemListener != itemClickListener) {
                itemClickListener = myItemListener;
                if (rowsFragment != null)
                    rowsFragment.setOnItemViewClickedListener(itemClickListener);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        SearchItemClickListener myItemListener = null;
        // Runs only the first time. Removing resultsSync before posting it leaves exactly one sync
        // queued on the base class's handler.
        if (resultsProvider != this) {
            resultsProvider = this;
            super.handler.removeCallbacks(resultsSync);
            super.handler.post(resultsSync);
        }
        myItemListener = new SearchItemClickListener(this);
        if (myItemListener != itemClickListener) {
            itemClickListener = myItemListener;
            if (rowsFragment != null)
                rowsFragment.setOnItemViewClickedListener(itemClickListener);
        }

    }

    @Override
    public void onDestroyView() {
        // The pending runnable and the task are stopped before super.onDestroyView, so no search
        // completes against a destroyed view.
        handler.removeCallbacks(queryRunnable);
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the voice-search orb and sets the hint. Any failure, such as a view missing from
        // the layout, is ignored.
        try {
            (view.findViewById(R.id.lb_search_bar_speech_orb)).setVisibility(View.GONE);
            ((SearchEditText) view.findViewById(R.id.lb_search_text_editor)).setHint(de.zenrotec.dreamepg.tvh.tv.player.R.string.search_tv_hint);
        } catch (Exception ignored) {
        }
    }
}
