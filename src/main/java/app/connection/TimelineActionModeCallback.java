/*
 * Drives the contextual action bar of the timeline view. It inflates the timeline menu and
 * forwards item clicks to the hosting activity's options handling. On teardown it clears the
 * view's stored action mode and deactivates the shared active view.
 */
package app.connection;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.timer.edit.BaseTimerFragment;

public final class TimelineActionModeCallback implements ActionMode.Callback {
	public final DreamTimelineTVView view;

	public TimelineActionModeCallback(DreamTimelineTVView dreamTimelineTVView) {
		this.view = dreamTimelineTVView;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		DreamTimelineTVView dreamTimelineTVView = this.view;
		// The web-search item returns false without reaching the activity or closing the mode; any
		// other item, including a null one, is forwarded.
		if (menuItem != null) {
			dreamTimelineTVView.getClass();
			if (menuItem.getItemId() == R.id.menu_searchweb) {
				return false;
			}
		}
		boolean onOptionsItemSelected = dreamTimelineTVView.getActivitySafe().onOptionsItemSelected(menuItem);
		ActionMode currentMode = dreamTimelineTVView.actionMode;
		// After forwarding, the mode is finished so the bar closes, and the activity's result is
		// returned.
		if (currentMode != null) {
			currentMode.finish();
		}
		BaseTimerFragment timerFragment = BaseActivity.currentService;
		return onOptionsItemSelected;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		AppUtils.log("DEBUG: onCreateActionMode", false, false, false);
		MenuInflater menuInflater = actionMode.getMenuInflater();
		menuInflater.inflate(R.menu.menu_actionbar_timeline, menu);
		// Returning true lets the action mode start with the inflated menu.
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode actionMode) {
		AppUtils.log("DEBUG: onDestroyActionMode", false, false, false);
		DreamTimelineTVView dreamTimelineTVView = this.view;
		// Clears the stored mode so the view no longer holds an open action bar. It then
		// deactivates the static activeView, which must be non-null here, and redraws.
		dreamTimelineTVView.actionMode = null;
		DreamTimelineTVView.activeView.setActivated(false);
		ActionMode currentMode = dreamTimelineTVView.actionMode;
		if (currentMode != null) {
			currentMode.finish();
		}
		BaseTimerFragment timerFragment = BaseActivity.currentService;
		dreamTimelineTVView.invalidate();
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// False tells the framework that the menu was not changed during preparation.
		return false;
	}
}
