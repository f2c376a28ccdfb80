/*
 * A header presenter for a media list that right-aligns its header text. On each bind it replaces
 * one static Timer with a new one that runs HeaderRefreshTask2 immediately and then every 60,000
 * ms. Because the timer is shared, only the most recently bound header keeps refreshing.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.AppUtils;

import java.util.Timer;

public final class ClockHolder extends AbstractMediaListHeaderPresenter {
    public static Timer refreshTimer;
    public final String title;

    public ClockHolder(String title) {
        setBackgroundColor(AppUtils.getDefault().getThemeColor(R.attr.defaultBrandColorDark));
        this.title = title;
    }

    @Override
    public final void onBindMediaListHeaderViewHolder(
            androidx.leanback.widget.AbstractMediaListHeaderPresenter.ViewHolder vh, Object item) {

        vh.getHeaderView().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // Cancelling the previous timer keeps at most one refresh task running across rebinds and
        // across instances.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        // Refresh the header every minute
        refreshTimer = new Timer();
        HeaderRefreshTask2 task = new HeaderRefreshTask2(this, vh);

        refreshTimer.schedule(task, 0, 60000);

    }
}
