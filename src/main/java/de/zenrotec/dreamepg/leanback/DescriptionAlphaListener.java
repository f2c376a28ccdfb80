/*
 * Fades the description of the first playback controls row as a value animator runs, by copying
 * each animated value into that description view's alpha. It looks up the row on every frame. If
 * the grid, the row's view holder or the description holder is missing, it does nothing.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public final class DescriptionAlphaListener implements ValueAnimator.AnimatorUpdateListener {
	public final PlaybackControlsFragment owner;

	public DescriptionAlphaListener(final PlaybackControlsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		final PlaybackControlsFragment fragment = owner;
		// The grid can be null, for example before the fragment's view exists, so frames arriving
		// then are dropped.
		if (PlaybackControlsFragment.verticalGridOf(fragment) == null) {
			return;
		}
		final ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) PlaybackControlsFragment.verticalGridOf(fragment).findViewHolderForPosition(0);
		if (vh != null && vh.getViewHolder() instanceof PlaybackControlsRowPresenter.ViewHolder) {
			final Presenter.ViewHolder descriptionViewHolder = ((PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder()).mDescriptionViewHolder;
			if (descriptionViewHolder != null) {
				// The cast unboxes a Float, so the animator must produce float values, as
				// ValueAnimator.ofFloat does. Integer values would throw ClassCastException.
				descriptionViewHolder.view.setAlpha((float) animation.getAnimatedValue());
			}
		}
	}
}
