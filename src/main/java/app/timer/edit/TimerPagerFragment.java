/*
 * Hosts the timer lists in a ViewPager with a title indicator. TimerListBuilder acts as both the
 * pager adapter and its page-change listener. onCreateView builds the pager and the adapter. Until
 * it runs, pagerAdapter is null, so onCreateContent, getTimerEvent and refresh must not be called
 * before the view exists. The selected page is read from the static TimerListBuilder.selectedType,
 * so it is shared across instances.
 */
package app.timer.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.epg.ProgramEvent;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

public final class TimerPagerFragment extends DreamFragment {
    public static final int DEFAULT_PAGE;
    public View rootView;
    public TimerListBuilder pagerAdapter = null;

    static {
        DEFAULT_PAGE = 0;
    }

    @Override
    public final void onCreateContent() {
        // Clears the adapter's cached list adapter. Passing null appears to target no specific
        // page.
        this.pagerAdapter.removeCachedAdapter(null);
    }

    @Override
    public final View getContentView() {
        return this.rootView;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The pager and indicator must be wired in this order: adapter, page listener, indicator,
        // and only then the starting page. Setting the current item before the adapter is attached
        // would have no page to select.
        View inflate = layoutInflater.inflate(R.layout.fragment_timer, viewGroup, false);
        this.rootView = inflate;
        setTitlePageIndicator((CustomTitlePageIndicator) inflate.findViewById(R.id.titles_timer));
        ViewPager viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager_timer);
        this.pagerAdapter = new TimerListBuilder(this);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.addOnPageChangeListener(this.pagerAdapter.getPageListener());
        this.titlePageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(this.pagerAdapter.getCurrentPage());
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When a list helper exists but has no presenters, a full refresh rebuilds everything.
        // Otherwise the existing pager adapter only reloads, with false. A null pagerAdapter skips
        // the reload.
        if (this.listHelper != null ? this.listHelper.presenters.isEmpty() : false) {
            refresh();
            return;
        }
        TimerListBuilder timerListBuilder = this.pagerAdapter;
        if (timerListBuilder != null) {
            timerListBuilder.reload(false);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Clears any drag state left on the indicator when the fragment becomes visible again.
        if (this.titlePageIndicator != null) {
            this.titlePageIndicator.dragging = false;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        CustomTitlePageIndicator customTitlePageIndicator = this.titlePageIndicator;
        if (customTitlePageIndicator != null) {
            customTitlePageIndicator.dragging = false;
            // Moves the indicator back to the type selected before the state was restored.
            int i = TimerListBuilder.selectedType;
            this.titlePageIndicator.setCurrentItem(i);
        }
    }

    @Override
    public final ProgramEvent getTimerEvent() {
        return this.pagerAdapter.getCurrentEvent();
    }

    @Override
    public final void refresh() {
        this.pagerAdapter.refresh();
    }
}
