/*
 * Passes each touch event intercepted by a Leanback grid to ChannelEpgFragment.handleInputEvent.
 * The fragment's return value tells the grid whether the event was consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Forwards intercepted touch events to the fragment.
 */
public final class TouchInterceptAdapter2 implements BaseGridView.OnTouchInterceptListener {

	public final ChannelEpgFragment target;

	public TouchInterceptAdapter2(ChannelEpgFragment main) {
		target = main;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true keeps the grid from handling the touch itself.
		return target.handleInputEvent(event);

	}

}
