/*
 * Layout listener on the description title view. After each layout it re-registers a pre-draw
 * listener for the holder.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import ui.PreDrawListener;

public final class LayoutChangeListener implements View.OnLayoutChangeListener
{
	public final DescriptionViewHolder holder;

	public LayoutChangeListener (DescriptionViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onLayoutChange (View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		DescriptionViewHolder holder = this.holder;
		// Only when none is registered, so detach and layout changes never stack listeners.
		// onViewDetachedFromWindow removes the listener and clears the field.
		if (holder.preDrawListener == null)
		{
			holder.preDrawListener = new PreDrawListener (holder);
			holder.view.getViewTreeObserver ().addOnPreDrawListener (holder.preDrawListener);
		}
	}
}
