/*
 * A SearchTabFragment set up as a fixed auto-timer page. It sits on the timer tab with no EPG or
 * movie tab and makes no search request. All its prepare and load hooks are empty, so the base
 * class's set-up for filters, sorting, tabs and services does nothing here. The default request is
 * the event passed to the constructor. The current page is kept in the static pageIndex, shared by
 * all instances and starting at 1.
 */
package app.timer.edit;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import app.epg.ProgramEvent;
import app.epg.list.EventListAdapter;
import app.search.SearchTabFragment;
import app.transfer.DreamFragment;

import java.util.HashMap;

public final class AutoTimerFragment extends SearchTabFragment {
    public static int pageIndex;
    public static final HashMap cache = new HashMap<>();
    public ProgramEvent event;

    static {
        pageIndex = 1;
    }

    @Override
    public final ProgramEvent getDefaultRequest() {
        return event;
    }

    @Override
    public final int getEpgTabIndex() {
        return -1;
    }

    @Override
    public final int getMoviesTabIndex() {
        return -1;
    }

    @Override
    public final ProgramEvent getSearchRequest() {
        return null;
    }

    @Override
    public final int getTimerTabIndex() {
        return 0;
    }

    public AutoTimerFragment(DreamFragment dreamFragment, ProgramEvent programEvent) {
        super(dreamFragment, null);
        this.event = programEvent;
    }

    @Override
    public final void ensureServicesLoaded() {
    }

    @Override
    public final void prepareFilters() {
    }

    @Override
    public final void prepareMovies() {
    }

    @Override
    public final void prepareRecords() {
    }

    @Override
    public final void prepareSort() {
    }

    @Override
    public final void prepareCache() {
    }

    @Override
    public final void prepareTabs() {
    }

    @Override
    public final int getCurrentTab() {
        return 1;
    }

    @Override
    public final int getCurrentType() {
        return pageIndex;
    }

    /**
     * Captures the tab to keep before calling super: requestedTab if one is pending, otherwise
     * selectedTab. It writes that tab back afterwards, so any tab change made by
     * super.setCurrentType is undone. For example, with requestedTab -1 and selectedTab 2, the
     * fragment stays on tab 2 after switching to page i.
     */
    @Override
    public final void setCurrentType(int i) {
        // Keep the tab that was active before the page change
        int i2 = requestedTab;
        if (i2 == -1) {
            i2 = selectedTab;
        }
        super.setCurrentType(i);
        pageIndex = i;
        selectedTab = i2;
    }

    @Override
    public final int getTimerTitleResId() {
        return R.string.overlapping_timer;
    }

    @Override
    public final void prepareLayout() {
    }

    @Override
    public final int getEmptyViewId() {
        return R.id.textViewSearchEmpty;
    }

    /**
     * Turns off saved scroll state for the list before the base class builds the adapter. The cast
     * means the view must be a StatefulRecyclerView, or a ClassCastException is thrown.
     */
    @Override
    public final EventListAdapter createAdapter(RecyclerView recyclerView, int pageIndex) {
        ((StatefulRecyclerView) recyclerView).setSaveState(false);
        return super.createAdapter(recyclerView, pageIndex);
    }

    @Override
    public final String getQueryText() {
        return this.activity.getString(R.string.repeats);
    }
}
