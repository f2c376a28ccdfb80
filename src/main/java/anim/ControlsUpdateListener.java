/*
 * Update listener of the rows fade in PlaybackControlsFragment: applies the animated alpha and the
 * matching slide (currentTranslateY) to the views that the given layer listener collected, except the
 * row at grid position 0, which the controls fade handles.
 */
package anim;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import de.zenrotec.dreamepg.leanback.LayerTypeAnimatorListener;
import de.zenrotec.dreamepg.leanback.PlaybackControlsFragment;

public final class ControlsUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final PlaybackControlsFragment fragment;
	public final LayerTypeAnimatorListener layerListener;
	public final int kind;

	public ControlsUpdateListener(PlaybackControlsFragment fragment, LayerTypeAnimatorListener layerListener, int kind) {
		this.fragment = fragment;
		this.layerListener = layerListener;
		this.kind = kind;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		VerticalGridView grid = PlaybackControlsFragment.verticalGridOf(fragment);
		if (grid == null)
			return;
		float fraction = (Float) animator.getAnimatedValue();
		for (View view : layerListener.views) {
			if (grid.getChildAdapterPosition(view) >= kind) {
				view.setAlpha(fraction);
				view.setTranslationY((1.0F - fraction) * fragment.currentTranslateY);
			}
		}
	}
}
