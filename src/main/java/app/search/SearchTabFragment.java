/*
 * Base for tabbed search pages. Each tab page is a RecyclerView whose adapter depends on the tab
 * index: EPG events, services at -1, timers or movies. Subclasses supply the indexes, the query
 * text and the preparation hooks. Adapters are cached in static maps keyed by tab index, with
 * separate maps for DetailTabFragment and AutoTimerFragment, and bindPage reuses or rebuilds them.
 * The selected and requested tab and the per-tab hit counts are static, so all instances share
 * them, and the tab titles show these counts.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.StringUtils;
import app.epg.ProgramEvent;
import app.epg.list.EventListAdapter;
import app.epg.list.EventListCallbacks;
import app.epg.list.PlainViewHolder;
import app.movies.MovieDiffCallback;
import app.movies.MovieRecyclerViewAdapter;
import app.timer.edit.AutoTimerFragment;
import app.timer.edit.TimerListBuilder;
import app.transfer.DreamFragment;
import ui.detail.DetailTabFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public abstract class SearchTabFragment extends PlainViewHolder implements PropertyChangeListener
{
    /**
     * Adapter cache for plain search pages, keyed by tab index. DetailTabFragment and
     * AutoTimerFragment use their own caches.
     */
    public static final HashMap adapterCache;
    /**
     * Hit counts shown in parentheses in the tab titles.
     */
    public static int epgCount;
    public static int moviesCount;
    /**
     * -1 means no tab is requested, and the constructor then opens selectedTab, which starts at 1.
     */
    public static int requestedTab;
    public static int selectedTab;
    public static int servicesCount;
    public static int timerCount;
    
    static {
        SearchTabFragment.selectedTab = 1;
        SearchTabFragment.requestedTab = -1;
        adapterCache = new HashMap();
    }
    
    public SearchTabFragment(DreamFragment activity, String logTag) {
        // A pending requestedTab takes precedence over the last selected tab.
        super(activity, SearchTabFragment.requestedTab == -1 ? SearchTabFragment.selectedTab : SearchTabFragment.requestedTab);
    }
    
    public abstract void ensureServicesLoaded();
    
    public ProgramEvent getDefaultRequest() {
        return null;
    }
    
    public int getTimerTitleResId() {
        return R.string.tab_timer;
    }
    
    public abstract void prepareCache();
    
    public abstract void prepareFilters();
    
    public abstract void prepareLayout();
    
    public abstract void prepareMovies();
    
    public abstract void prepareRecords();
    
    public abstract void prepareSort();
    
    public abstract void prepareTabs();
    
    @Override
    public final void updateTabCount() {
        final int tab = this.getCurrentTab();
        // notifyDataSetChanged runs only when the tab type actually changes.
        if (tab != this.tabType) {
            this.tabType = tab;
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public final void onDataRefresh() {
    }
    
    @Override
    public final void onTabSelected(final int n) {
    }
    
    @Override
    public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
    }
    
    @Override
    public final void removeCachedAdapter(final Integer n) {
        // Chooses the cache that matches this fragment's subclass. A tab index removes only that
        // entry; null empties the whole cache.
        super.removeCachedAdapter(n);
        Object o;
        if (this instanceof DetailTabFragment) {
            o = DetailTabFragment.cache;
        }
        else if (this instanceof AutoTimerFragment) {
            o = AutoTimerFragment.cache;
        }
        else {
            o = SearchTabFragment.adapterCache;
        }
        if (n != null) {
            ((Map)o).remove(n);
            return;
        }
        ((Map)o).clear();
    }
    
    @Override
    public final CharSequence getPageTitle(int n) {
        this.prepareTabs();
        if (n == this.getEpgTabIndex()) {
            // The EPG tab title is the query text, a space and an opening parenthesis, followed by
            // epgCount and a closing parenthesis through appendSuffix.
            return StringUtils.appendSuffix(new StringBuilder().append(this.getQueryText()).append(" ").append("("), SearchTabFragment.epgCount, ")");
        }
        // The EPG title is returned before services are loaded. Index -1 is the services tab.
        this.ensureServicesLoaded();
        final Context context = this.activity;
        if (n == -1) {
            return StringUtils.appendSuffix(new StringBuilder().append(context.getString(R.string.tab_services)).append(" ").append("("), SearchTabFragment.servicesCount, ")");
        }
        if (n == this.getTimerTabIndex()) {
            return StringUtils.appendSuffix(new StringBuilder().append(context.getString(this.getTimerTitleResId())).append(" ").append("("), SearchTabFragment.timerCount, ")");
        }
        if (n == this.getMoviesTabIndex()) {
            return StringUtils.appendSuffix(new StringBuilder().append(context.getString(R.string.tab_movies)).append(" ").append("("), SearchTabFragment.moviesCount, ")");
        }
        // Any other index gets an empty title.
        return "";
    }
    
    /**
     * Each branch runs its own subset of the prepare hooks before it builds the adapter. The EPG
     * branch runs all six including prepareCache, the services branch runs five, and the timer and
     * movie branches run prepareFilters and prepareTabs, with prepareMovies added for movies.
     * Returns null for any other index.
     */
    public EventListAdapter createAdapter(final RecyclerView recyclerView, final int n) {
        if (n == this.getEpgTabIndex()) {
            final EventDiffCallback eventDiffCallback = new EventDiffCallback();
            final ProgramEvent searchRequest = this.getSearchRequest();
            this.prepareLayout();
            this.prepareRecords();
            this.prepareSort();
            this.prepareTabs();
            this.prepareFilters();
            this.prepareCache();
            // The EPG adapter starts with a null query and is flagged as a repeat search, so it
            // does not queue saving the query and shows the no_repeats message. Because its
            // fragment is null, its scrollTo does not save the list position.
            return new SearchEpgAdapter(this.activity, this.activity, null, recyclerView, null, searchRequest, false, true, true, true, "SearchEPGDetailPager", eventDiffCallback, this, n, true);
        }
        this.ensureServicesLoaded();
        if (n == -1) {
            final ServiceDiffCallback serviceDiffCallback = new ServiceDiffCallback();
            this.getSearchRequest();
            this.prepareLayout();
            this.prepareRecords();
            this.prepareSort();
            this.prepareTabs();
            this.prepareFilters();
            return new ServiceSearchAdapter(this.activity, this.activity, null, recyclerView, null, true, "ServicesDetailPager", serviceDiffCallback, this, n);
        }
        if (n == this.getTimerTabIndex()) {
            this.prepareFilters();
            this.prepareTabs();
            this.getSearchRequest();
            // Timers reuse the event search row layout and pass getDefaultRequest, which is null
            // unless a subclass overrides it.
            return TimerListBuilder.createAdapter(recyclerView, n, R.layout.listitem_event_search, false, this.activity, null, null, "SearchTimerDetailPager", true, this, null, this.getDefaultRequest());
        }
        if (n == this.getMoviesTabIndex()) {
            this.prepareMovies();
            this.prepareFilters();
            this.prepareTabs();
            final ProgramEvent searchRequest2 = this.getSearchRequest();
            final int movieCount = MovieRecyclerViewAdapter.movieSortOrder;
            final MovieDiffCallback movieDiffCallback = new MovieDiffCallback();
            return new MovieRecyclerViewAdapter(this.activity, R.layout.listitem_movie_details, this.activity, null, recyclerView, null, searchRequest2, "SearchMoviesDetailPager", movieDiffCallback, true, this, n);
        }
        return null;
    }
    
    /**
     * Takes the adapter already on the view, a cached one or a new one, then installs it again
     * with a new layout manager.
     */
    @Override
    public final void bindPage(final View view, boolean forceNew, final int position, final boolean refresh) {
        final RecyclerView recyclerView = (RecyclerView)view;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Detail and auto-timer pages clear their whole cache and set forceNew on every bind, so
        // for them the branches below always create a new adapter.
        if (this instanceof DetailTabFragment || this instanceof AutoTimerFragment) {
            removeCachedAdapter(null);
            forceNew = true;
        }
        if (this instanceof DetailTabFragment) {
            if (adapter == null) {
                final HashMap cache = DetailTabFragment.cache;
                if (cache.containsKey(position) && !forceNew) {
                    adapter = (RecyclerView.Adapter)cache.get(position);
                    getPageView(position);
                }
            }
            if (adapter != null && !forceNew) {
                ((StatefulRecyclerView)recyclerView).onSaveInstanceState();
                final EventListCallbacks callbacks = (EventListCallbacks)adapter;
                callbacks.closeCursor();
                callbacks.reload(refresh);
            }
            else {
                adapter = createAdapter(recyclerView, position);
                DetailTabFragment.cache.put(position, adapter);
            }
        }
        else if (this instanceof AutoTimerFragment) {
            if (adapter == null) {
                final HashMap cache = AutoTimerFragment.cache;
                if (cache.containsKey(position) && !forceNew) {
                    adapter = (RecyclerView.Adapter)cache.get(position);
                    getPageView(position);
                }
            }
            if (adapter != null && !forceNew) {
                ((StatefulRecyclerView)recyclerView).onSaveInstanceState();
                final EventListCallbacks callbacks = (EventListCallbacks)adapter;
                callbacks.closeCursor();
                callbacks.reload(refresh);
            }
            else {
                adapter = createAdapter(recyclerView, position);
                AutoTimerFragment.cache.put(position, adapter);
            }
        }
        else {
            final HashMap cache = SearchTabFragment.adapterCache;
            // A cached adapter is used only when the view has none and forceNew is false.
            if (adapter == null && cache.containsKey(position) && !forceNew) {
                adapter = (RecyclerView.Adapter)cache.get(position);
                if (getPageView(position) != null) {
                    // Hides the loading view once cached data is shown.
                    getPageView(position).setVisibility(View.GONE);
                }
            }
            // A reused adapter saves the list state and reloads in place. Unlike the detail
            // branches, its cursor is not closed first.
            if (adapter != null && !forceNew) {
                ((StatefulRecyclerView)recyclerView).onSaveInstanceState();
                ((EventListCallbacks)adapter).reload(refresh);
            }
            else {
                adapter = createAdapter(recyclerView, position);
                // A new adapter replaces any cached one at this position.
                cache.put(position, adapter);
            }
        }
        final EventListCallbacks callbacks = (EventListCallbacks)adapter;
        // The search text is reset to null on every bind.
        callbacks.setSearchText(null);
        presenters.put(position, callbacks);
        final Activity activity = this.activity;
        // Every bind sets a new StatefulLayoutManager and turns item animations off.
        recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        androidx.mediarouter.media.c_2.m(activity);
    }
    
    /**
     * Records the tab as selected and announces DETAIL_CLICKED, then stops if the tab is already
     * the current page. Otherwise tab 0, the EPG tab and tab 2 each post SEARCH_COMPLETED with 0,
     * and any other index posts nothing further.
     */
    public void selectTab(final int i) {
        SearchTabFragment.selectedTab = i;
        final Activity h = this.activity;
        AppUtils.getInstance(h).notifyChange(i, "DETAIL_CLICKED");
        if (this.getCurrentPage() == i) {
            return;
        }
        if (i == 0) {
            final int timerCount = SearchTabFragment.timerCount;
            AppUtils.getInstance(h).notifyChange(0, "SEARCH_COMPLETED");
            return;
        }
        if (i == this.getEpgTabIndex()) {
            final int epgCount = SearchTabFragment.epgCount;
            AppUtils.getInstance(h).notifyChange(0, "SEARCH_COMPLETED");
            return;
        }
        if (i == 2) {
            final int moviesCount = SearchTabFragment.moviesCount;
            AppUtils.getInstance(h).notifyChange(0, "SEARCH_COMPLETED");
        }
    }
    
    @Override
    public int getCurrentType() {
        // Reads the static selectedTab, so every instance reports the same type.
        return SearchTabFragment.selectedTab;
    }

    @Override
    public void setCurrentType(final int i) {
        SearchTabFragment.selectedTab = i;
    }

    public abstract int getCurrentTab();
    
    public abstract int getEpgTabIndex();
    
    public abstract String getQueryText();
    
    public abstract ProgramEvent getSearchRequest();
    
    public abstract int getTimerTabIndex();
    
    public abstract int getMoviesTabIndex();

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_search_view;
    }
    
    @Override
    public final int getListViewId() {
        return R.id.ListViewSearch;
    }
}
