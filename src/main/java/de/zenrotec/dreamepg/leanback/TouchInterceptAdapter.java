/*
 * Passes touch events caught by a leanback grid to LocationListFragment.handleInput. Its result
 * decides whether the grid consumes the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptAdapter implements BaseGridView.OnTouchInterceptListener {
	public final LocationListFragment target;

	public TouchInterceptAdapter(final LocationListFragment target) {
		this.target = target;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		return this.target.handleInput(motionEvent);
	}
}
