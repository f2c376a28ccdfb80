/*
 * Paging host of the phone-style list screens (single-channel EPG, tabbed search, timer list): a
 * PagerAdapter whose pages are inflated from getLayoutId(), each holding a list (getListViewId())
 * and an empty/loading text (getEmptyViewId()). bindPage puts an adapter on a page's list and
 * keeps it in presenters by page position; tabType is the number of pages.
 */
package app.epg.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.epg.ProgramEvent;
import app.transfer.DreamFragment;

import java.util.HashMap;

/**
 * Adapts a ViewPager of list pages to a subclass that decides the layout, the ids and how a page's
 * list is bound. instantiateItem inflates a page, records it in pages and calls bindPage; reload
 * runs bindPage again over the pages currently held. pages holds only the views the pager keeps
 * alive, while presenters keeps each page's adapter until removeCachedAdapter or destroy drops it.
 * currentPage follows the pager through pageListener and selects the adapter and event the getters
 * return.
 */
public abstract class EpgAdapterHost extends PagerAdapter {
    public final Activity activity;
    public final DreamFragment fragment;
    public final HashMap<Integer, EventListCallbacks> presenters = new HashMap<>();
    public final HashMap<Integer, View> pages = new HashMap<>();
    public int tabType;
    public int currentPage;
    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // currentPage is set first so that setCurrentType and onTabSelected already see the
            // new page through getCurrentAdapter.
            currentPage = position;
            setCurrentType(position);
            onTabSelected(position);
        }
    };

    public EpgAdapterHost(DreamFragment fragment, int page) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.currentPage = page;
        // updateTabCount is abstract and runs before the subclass constructor body and its field
        // initializers, so it can only rely on state set by this point; it must set tabType for
        // getCount.
        fragment.listHelper = this;
        updateTabCount();
    }

    public abstract int getLayoutId();

    public abstract int getListViewId();

    public abstract int getEmptyViewId();

    public abstract void bindPage(View listView, boolean forceNew, int position, boolean refresh);

    public abstract int getCurrentType();

    public abstract void setCurrentType(int position);

    public abstract void updateTabCount();

    public abstract void onDataRefresh();

    public abstract void onTabSelected(int position);

    // A null position drops every page's adapter
    public void removeCachedAdapter(Integer position) {
        if (position != null) {
            presenters.remove(position);
        } else {
            presenters.clear();
        }
    }

    public void reloadEvents() {
    }

    public boolean hasHeader() {
        return true;
    }

    public void notifyDataUpdateFinished() {
    }

    public void refresh() {
        reloadEvents();
    }

    public final void reload(boolean refresh) {
        reload(refresh, false);
    }

    // Binds every shown page again; forceNew builds new adapters instead of reusing the cached ones
    public final void reload(boolean refresh, boolean forceNew) {
        onDataRefresh();
        // bindPage must not add or remove pages while this loop runs, since it iterates the live
        // key set.
        for (Integer position : pages.keySet()) {
            View listView = pages.get(position).findViewById(getListViewId());
            if (listView != null) {
                bindPage(listView, forceNew, position, refresh);
            }
        }
    }

    public final TextView getPageView(int position) {
        View page = pages.get(position);
        // Null when the page at position is not currently held in pages.
        return page != null ? (TextView) page.findViewById(getEmptyViewId()) : null;
    }

    public final TextView findTextView(int position) {
        return getPageView(position);
    }

    public final View getView() {
        View page = pages.get(currentPage);
        return page != null ? page.findViewById(getListViewId()) : null;
    }

    public final EventListCallbacks getCallbacks(int position) {
        return presenters.get(position);
    }

    public final EventListCallbacks getCurrentAdapter() {
        return presenters.get(currentPage);
    }

    public final ProgramEvent getCurrentEvent() {
        return getCurrentAdapter() != null ? getCurrentAdapter().getSelectedEvent() : null;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final ViewPager.OnPageChangeListener getPageListener() {
        return pageListener;
    }

    public final void destroy() {
        for (EventListCallbacks callbacks : presenters.values()) {
            // Every cached adapter is told to stop loading and close its cursor before both maps
            // are emptied.
            callbacks.cancelLoad();
            callbacks.closeCursor();
        }
        presenters.clear();
        pages.clear();
    }

    @Override
    public int getCount() {
        return tabType;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(getLayoutId(), container, false);
        container.addView(page);
        // The page is recorded before bindPage runs so that getPageView and getView can already
        // find it from within bindPage.
        pages.put(position, page);
        bindPage(page.findViewById(getListViewId()), false, position, false);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only the view is forgotten; the page's adapter stays cached in presenters.
        pages.remove(position);
    }
}
