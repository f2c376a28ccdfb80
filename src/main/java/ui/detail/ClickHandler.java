/*
 * Clicks in the event detail view (EventDetailFragment). Kind 0: the bottom sheet's handle and its
 * centred page title open and close the sheet. Kind 1: the event's icon (click or long click) opens
 * the recording's stream when the event is a recording, else the event's timer in the timer editor.
 */
package ui.detail;

import android.view.View;

import app.action.StreamFailedAction;
import app.action.TaskManager;
import app.epg.ProgramEvent;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import vpbs.ViewPagerBottomSheetBehavior;

public final class ClickHandler implements View.OnClickListener, View.OnLongClickListener, CustomTitlePageIndicator.OnCenterItemClickListener {
    public final EventDetailFragment fragment;
    public final int kind;

    public ClickHandler(EventDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(fragment.view.findViewById(R.id.bottom_sheet));
            behavior.setState(behavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED ? ViewPagerBottomSheetBehavior.STATE_EXPANDED : ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        ProgramEvent event = fragment.getTimerEvent();
        if (event == null) {
            return;
        }
        if (event.isMovie()) {
            TaskManager.getInstance(fragment.getActivity()).addTask(new StreamFailedAction("Stream file", event.folderPath, false, event.getTitle(), event));
        } else {
            fragment.showTimerEditor(fragment.getActivity(), true, event);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        onClick(view);
        return true;
    }

    @Override
    public void onCenterItemClick(int position) {
        onClick(null);
    }
}
