/*
 * Grid key interceptor that hands each key event to the channel list screen. Whatever handleKey
 * returns decides whether the grid still processes the key.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptor implements BaseGridView.OnKeyInterceptListener
{
	public final ChannelListFragment2 screen;

	public KeyInterceptor (ChannelListFragment2 screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onInterceptKeyEvent (KeyEvent event)
	{
		return screen.handleKey (event);
	}
}
