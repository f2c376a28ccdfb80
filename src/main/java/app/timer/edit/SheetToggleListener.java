/*
 * Opens and closes the timer editor's bottom sheet: a click on its handle or on the centred page
 * title toggles it between collapsed and expanded.
 */
package app.timer.edit;

import android.view.View;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import vpbs.ViewPagerBottomSheetBehavior;

public final class SheetToggleListener implements View.OnClickListener, CustomTitlePageIndicator.OnCenterItemClickListener {
    public final TimerEditFragment fragment;

    public SheetToggleListener(TimerEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    @Override
    public void onCenterItemClick(int position) {
        toggle();
    }

    public void toggle() {
        ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(fragment.rootView.findViewById(R.id.bottom_sheet_timer));
        behavior.setState(behavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED ? ViewPagerBottomSheetBehavior.STATE_EXPANDED : ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
    }
}
