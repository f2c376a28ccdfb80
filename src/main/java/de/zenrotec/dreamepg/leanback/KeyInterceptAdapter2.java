/*
 * Passes each key event intercepted by a Leanback grid to ChannelEpgFragment.handleInputEvent. The
 * fragment's return value tells the grid whether the event was consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Forwards intercepted key events to the fragment.
 */
public final class KeyInterceptAdapter2 implements BaseGridView.OnKeyInterceptListener {

	public final ChannelEpgFragment target;

	public KeyInterceptAdapter2(ChannelEpgFragment main) {
		target = main;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		// Returning true stops the grid from dispatching the key further.
		return target.handleInputEvent(event);

	}

}
