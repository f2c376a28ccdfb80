/*
 * Grid key interceptor that hands each key event to the timer list screen. Its handleKey result
 * decides whether the grid still processes the key.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class RecordKeyInterceptor implements BaseGridView.OnKeyInterceptListener
{
	public final TimerListFragment screen;

	public RecordKeyInterceptor (TimerListFragment screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onInterceptKeyEvent (KeyEvent event)
	{
		return screen.handleKey (event);
	}
}
