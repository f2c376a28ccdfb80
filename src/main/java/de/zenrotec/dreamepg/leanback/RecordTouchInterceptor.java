/*
 * Grid touch interceptor that passes each motion event to the timer list screen's handleKey. That
 * result decides whether the grid still handles the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class RecordTouchInterceptor implements BaseGridView.OnTouchInterceptListener
{
	public final TimerListFragment screen;

	public RecordTouchInterceptor (TimerListFragment screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onInterceptTouchEvent (MotionEvent event)
	{
		return screen.handleKey (event);
	}
}
