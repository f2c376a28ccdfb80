/*
 * Tab pages under the event detail view (EventDetailFragment): the event's repeats in the EPG,
 * the timers and the recordings found for it, as a SearchTabFragment whose search request is the
 * event. Like AutoTimerFragment it keeps its own adapter cache and its own page (startPage), so
 * the tabbed search keeps its selected tab.
 */
package ui.detail;

import app.epg.ProgramEvent;
import app.search.SearchTabFragment;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.HashMap;

public final class DetailTabFragment extends SearchTabFragment {
    public static int startPage = 1;
    public static final HashMap cache = new HashMap();
    public final ProgramEvent event;

    public DetailTabFragment(DreamFragment fragment, String title, ProgramEvent event) {
        super(fragment, title);
        this.event = event;
    }

    @Override
    public final ProgramEvent getSearchRequest() {
        return event;
    }

    @Override
    public final int getEpgTabIndex() {
        return 0;
    }

    @Override
    public final int getTimerTabIndex() {
        return 1;
    }

    @Override
    public final int getMoviesTabIndex() {
        return 2;
    }

    // Three pages: repeats, timers, recordings
    @Override
    public final int getCurrentTab() {
        return 3;
    }

    @Override
    public final int getCurrentType() {
        return startPage;
    }

    @Override
    public final void setCurrentType(int i) {
        int tab = requestedTab == -1 ? selectedTab : requestedTab;
        super.setCurrentType(i);
        startPage = i;
        selectedTab = tab;
    }

    @Override
    public final String getQueryText() {
        return this.activity.getString(R.string.repeats);
    }

    @Override
    public final int getEmptyViewId() {
        return R.id.textViewSearchEmpty;
    }

    @Override
    public final void ensureServicesLoaded() {
    }

    @Override
    public final void prepareCache() {
    }

    @Override
    public final void prepareFilters() {
    }

    @Override
    public final void prepareLayout() {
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
    public final void prepareTabs() {
    }
}
