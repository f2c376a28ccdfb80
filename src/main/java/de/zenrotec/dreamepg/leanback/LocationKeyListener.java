/*
 * Passes key events caught by a leanback grid to LocationListFragment.handleInput. Its result
 * decides whether the grid consumes the key.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class LocationKeyListener implements BaseGridView.OnKeyInterceptListener {
	public final LocationListFragment target;

	public LocationKeyListener(final LocationListFragment target) {
		this.target = target;
	}

	@Override
	public boolean onInterceptKeyEvent(final KeyEvent keyEvent) {
		return this.target.handleInput(keyEvent);
	}
}
