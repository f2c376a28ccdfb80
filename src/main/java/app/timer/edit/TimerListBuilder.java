/*
 * Builds the tabbed timer list pages. The tab layout depends on whether the auto timer preference
 * is on; it creates or reuses one adapter per tab and queues refresh tasks. Adapters live in the
 * static adapterCache keyed by tab type and are registered in presenters, so bindPage reuses them
 * across rebuilds until removeCachedAdapter drops them. The selected tab is kept in the static
 * selectedType, which every instance shares.
 */
package app.timer.edit;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import app.action.AutoTimerEvent;
import app.action.MovieLinkAction;
import app.action.TaskManager;
import app.action.TimerUpdateTask;
import app.connection.AppPreferences;
import app.transfer.DreamFragment;
import app.epg.ProgramEvent;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListCallbacks;
import app.epg.list.PlainViewHolder;
import app.AppUtils;

public final class TimerListBuilder extends PlainViewHolder implements PropertyChangeListener {
    public int countAutoTimers;
    public int countTimers;
    public int countFinished;

    public int countDisabled;

    /* Selected tab, negative until one has been chosen */
    public static int selectedType = -1;
    /**
     * Raw map from an Integer tab type to its adapter. It is static, so it outlives each builder,
     * and only removeCachedAdapter removes entries.
     */
    public static final HashMap adapterCache = new HashMap();

    public TimerListBuilder(final TimerPagerFragment host) {
        // Before any tab has been chosen, the builder starts on page 2 with the auto timer
        // preference on and page 1 with it off. setCurrentType then copies currentPage into
        // selectedType.
        super(host, selectedType < 0 ? (AppPreferences.getInstance().getBoolean2("check_autotimer", true) ? 2 : 1) : selectedType);
        setCurrentType(this.currentPage);
    }

    /**
     * Creates a new adapter for the timer list.
     */
    public static TimerListAdapter createAdapter(final RecyclerView view, final int pageType, final int rowLayoutId, final boolean showCategories, final Activity activity, final DreamFragment dreamFragment, final String searchdesc, final String recordedStates, final boolean switchFullDesc, final EpgAdapterHost presenter, final ProgramEvent selectedItem, final ProgramEvent searchFilter) {
        final TimerDiffCallback diffCallback = new TimerDiffCallback();
        return new TimerListAdapter(activity, rowLayoutId, activity, dreamFragment, view, searchdesc, selectedItem, recordedStates, diffCallback, showCategories, switchFullDesc, presenter, pageType, searchFilter);
    }

    public static int toTabType(final int numericType) {
        // Maps a logical list kind to a tab index that shifts with the auto timer preference. With
        // it on, 1 gives 3, 2 gives 2 and 3 gives 1. With it off, 1 gives 2 while 2 and 3 both
        // give 1. Kinds 0, 4 and any other value give 0.
        int tabType = 0;
        switch (numericType) {
            case 0:
                tabType = 0;
                break;
            case 1:
            case 2:
            case 3:
                final int inc = numericType - 1;
                switch (inc) {
                    case 0:
                        tabType = AppPreferences.getInstance().getBoolean2("check_autotimer", true) ? 3 : 2;
                        break;
                    case 1:
                        tabType = AppPreferences.getInstance().getBoolean2("check_autotimer", true) ? 2 : 1;
                        break;
                    case 2:
                        tabType = 1;
                        break;
                }
                break;
            case 4:
                tabType = 0;
        }
        return tabType;
    }

    @Override
    public void removeCachedAdapter(final Integer mode) {
        // A null mode clears every cached adapter; otherwise only that tab's entry is removed,
        // after the superclass handling.
        super.removeCachedAdapter(mode);
        if (mode != null) {
            adapterCache.remove(mode);
        } else {
            adapterCache.clear();
        }
    }

    @Override
    public int getCurrentType() {
        // Returns the static selection, so every instance reports the same tab.
        return selectedType;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.textViewTimerEmpty;
    }

    @Override
    public CharSequence getPageTitle(final int tabIndex) {
        // Tests the finished, timer list, auto timer and disabled tabs in that order, and the
        // first match wins. With the preference on, tab 0 is finished, 1 auto timer, 2 timer list
        // and 3 disabled, each followed by its count in parentheses. With it off, tab 1 matches
        // the timer list first. An unmatched index gets an empty title.
        final int finishedTabIndex = toTabType(4);
        if (tabIndex == finishedTabIndex) {
            return this.activity.getString(R.string.finished) + " (" + this.countFinished + ")";
        } else if (tabIndex == toTabType(2)) {
            return this.activity.getString(R.string.timerlist) + " (" + this.countTimers + ")";
        } else if (tabIndex == toTabType(3)) {
            return this.activity.getString(R.string.autotimer) + " (" + this.countAutoTimers + ")";
        } else if (tabIndex == toTabType(1)) {
            return this.activity.getString(R.string.disabled_list) + " (" + this.countDisabled + ")";
        } else {
            return "";
        }
    }

    @Override
    public int getListViewId() {
        return R.id.ListViewTimer;
    }

    @Override
    public void onDataRefresh() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timer_view;
    }

    @Override
    public void onTabSelected(final int tab) {
        AppUtils.getApp(this.activity).sendEvent(tab, "TIMER_TAB_CHANGED");
    }

    /**
     * Queues the tasks that reload the timers of the current tab.
     */
    @Override
    public void reloadEvents() {
        // The auto timer tab queues one AutoTimerEvent. Any other tab, or every tab when the
        // preference is off, queues a timer update followed by a MovieLinkAction.
        if (AppPreferences.getInstance().getBoolean2("check_autotimer", true) && selectedType == toTabType(3)) {
            TaskManager.getInstance(this.activity).addTask(new AutoTimerEvent(true));
        } else {
            TaskManager.getInstance(this.activity).addTask(new TimerUpdateTask(4));
            TaskManager.getInstance(this.activity).addTask(new MovieLinkAction(4, true, false, true));
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
    }

    @Override
    public void updateTabCount() {
        final int newSize;
        // Four tabs with the auto timer preference on, three with it off; the tabType field holds
        // this count, and notifyDataSetChanged runs only when it changes.
        if (AppPreferences.getInstance().getBoolean2("check_autotimer", true) == true) {
            newSize = 4;
        } else {
            newSize = 3;
        }

        if (newSize != this.tabType) {
            this.tabType = newSize;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public void bindPage(final View page, final boolean allDaysStacked, final int tabType, final boolean showCategories) {
        // The counts shown in the tab titles are read afresh from preferences on every bind.
        this.countDisabled = AppPreferences.init(this.activity).getIntValue(0, "last_count_disabled");
        this.countTimers = AppPreferences.init(this.activity).getIntValue(0, "last_count_timer");
        this.countAutoTimers = AppPreferences.init(this.activity).getIntValue(0, "last_count_autotimer");
        this.countFinished = AppPreferences.init(this.activity).getIntValue(0, "last_count_finished");
        final boolean isAutoTimerTab;
        final int pageLayoutId;
        // Only the auto timer tab with the preference on uses the auto timer row layout and
        // adapter; every other case uses a timer list adapter.
        if (tabType == toTabType(3)) {
            if (AppPreferences.getInstance().getBoolean2("check_autotimer", true)) {
                isAutoTimerTab = true;
                pageLayoutId = R.layout.listitem_autotimer;
            } else {
                isAutoTimerTab = false;
                pageLayoutId = R.layout.listitem_timer;
            }
        } else {
            isAutoTimerTab = false;
            pageLayoutId = R.layout.listitem_timer;
        }

        final RecyclerView pageContent = (RecyclerView) page;

        RecyclerView.Adapter adapter = pageContent.getAdapter();

        // A page without an adapter reuses the cached one for its tab, unless allDaysStacked
        // forces a rebuild, and hides that page's info label.
        if (adapter == null && adapterCache.containsKey(Integer.valueOf(tabType)) && !allDaysStacked) {
            adapter = (RecyclerView.Adapter) adapterCache.get(tabType);
            //Set info label to invisible
            if (this.getPageView(tabType) != null) {
                this.getPageView(tabType).setVisibility(View.GONE);
            }
        }

        // On a rebuild, the cursors of the page's adapter and of any different cached adapter for
        // this tab are closed before the new adapter takes the cache slot.
        if (adapter == null || allDaysStacked) {
            closeAdapterCursor(adapter);
            final Object previousCached = adapterCache.get(Integer.valueOf(tabType));
            if (previousCached != adapter) {
                closeAdapterCursor(previousCached);
            }
            if (isAutoTimerTab) {
                final AutoTimerDiffCallback diffCallback = new AutoTimerDiffCallback();
                adapter = new AutoTimerAdapter(this.activity, pageLayoutId, this.activity, null, pageContent, diffCallback, this, tabType);


            } else {
                // Passes "Timer" as recordedStates, with no fragment, search text, selection or
                // filter.
                adapter = createAdapter(pageContent, tabType, pageLayoutId, showCategories, this.activity, null, null, "Timer", false, this, null, null);
            }
            adapterCache.put(Integer.valueOf(tabType), adapter);
        } else {
            ((StatefulRecyclerView) pageContent).onSaveInstanceState();

            // A kept adapter stays the same instance: after the list state is saved just above,
            // its cursor is closed and it is refreshed with null arguments.
            if (adapter instanceof AutoTimerAdapter) {
                final AutoTimerAdapter cachedAdapter = (AutoTimerAdapter) adapter;
                cachedAdapter.closeCursor();
                cachedAdapter.refresh(null, null, showCategories);
            } else if (adapter instanceof TimerListAdapter) {
                final TimerListAdapter cachedAdapter = (TimerListAdapter) adapter;
                cachedAdapter.closeCursor();
                cachedAdapter.refresh(null, null, showCategories);
            }
        }

        // The cast fails unless the adapter implements EventListCallbacks. Each bind also sets a
        // new StatefulLayoutManager and turns off item animations.
        presenters.put(tabType, (EventListCallbacks) adapter);
        pageContent.setLayoutManager(new StatefulLayoutManager(this.activity));
        pageContent.setAdapter(adapter);
        pageContent.setHasFixedSize(false);
        pageContent.setItemAnimator(null);
        androidx.mediarouter.media.c_2.m(this.activity);
    }

    @Override
    public void setCurrentType(final int currentType) {
        // Writes the static field, so the choice carries over to later builders and decides their
        // starting page.
        selectedType = currentType;
    }

    /**
     * Accepts any object, including null, and ignores anything that is neither adapter type.
     */
    private static void closeAdapterCursor(final Object adapter) {
        if (adapter instanceof AutoTimerAdapter) {
            ((AutoTimerAdapter) adapter).closeCursor();
        } else if (adapter instanceof TimerListAdapter) {
            ((TimerListAdapter) adapter).closeCursor();
        }
    }
}
