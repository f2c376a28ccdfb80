/*
 * Drives the contextual action bar for the timeline view. It inflates the timeline menu, hands
 * item taps to the hosting activity's options handling, and on close releases the view's action
 * mode and selection.
 */
package timeline;

import app.AppUtils;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Action mode callback for the timeline view
 */
public final class TimelineActionCallback implements ActionMode.Callback {
	public final DreamTimelineView timelineView;

	public TimelineActionCallback(DreamTimelineView timelineView) {
		this.timelineView = timelineView;
	}

	@Override public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		DreamTimelineView view = timelineView;
		// Returning false for the web-search item leaves that item unhandled by this callback, and
		// the selection is kept.
		if (item != null && item.getItemId() == R.id.menu_searchweb) {
			return false;
		}
		// All other items are passed to the activity's onOptionsItemSelected. The selection is
		// cleared only after the activity has handled the item.
		boolean handled = AppUtils.obtain(view.context).getActivity().onOptionsItemSelected(item);
		view.clearSelection();
		return handled;
	}

	@Override public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		AppUtils.log("DEBUG: onCreateActionMode", false, false, false);
		mode.getMenuInflater().inflate(R.menu.menu_actionbar_timeline, menu);
		return true;
	}

	@Override public final void onDestroyActionMode(ActionMode mode) {
		AppUtils.log("DEBUG: onDestroyActionMode", false, false, false);
		DreamTimelineView view = timelineView;
		// The action-mode reference is cleared and the static selected view is deactivated before
		// invalidate, so the next redraw shows no selection.
		view.actionMode = null;
		DreamTimelineView.contextualView.setActivated(false);
		view.clearSelection();
		view.invalidate();
	}

	@Override public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that the menu was not changed.
		return false;
	}
}
