/*
 * Grid touch interceptor that passes each motion event to the channel list screen. Its handleKey
 * result decides whether the grid still handles the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptor implements BaseGridView.OnTouchInterceptListener
{
	public final ChannelListFragment2 screen;

	public TouchInterceptor (ChannelListFragment2 screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onInterceptTouchEvent (MotionEvent event)
	{
		return screen.handleKey (event);
	}
}
