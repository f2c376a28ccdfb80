/*
 * Animator update listener whose kind picks both the target and the effect. Kind 0 applies an
 * integer alpha to a PlaybackControlsFragment's background, kind 1 fades and slides in that
 * fragment's first row, and any other kind feeds a float to an InkPageIndicator. The animator's
 * values must match the kind, Integer for 0 and Float otherwise, or the casts fail.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;
import android.view.View;

import com.heinrichreimersoftware.materialintro.view.InkPageIndicator;

public final class MultiAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public MultiAnimatorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 0:
                PlaybackControlsFragment alphaFragment = (PlaybackControlsFragment) target;
                int alpha = ((Integer) animator.getAnimatedValue()).intValue();
                // Stored on the fragment even when rootView is null; the background itself changes
                // only when rootView exists.
                alphaFragment.backgroundAlpha = alpha;

                if (alphaFragment.rootView != null)
                    alphaFragment.rootView.getBackground().setAlpha(alpha);
                break;

            case 1:
                PlaybackControlsFragment fadeFragment = (PlaybackControlsFragment) target;

                View fadeView = fadeFragment.getFirstRowView();

                if (fadeView != null) {
                    float fraction = (Float) animator.getAnimatedValue();
                    fadeView.setAlpha(fraction);
                    // The row moves from currentTranslateY to its resting place as the fraction
                    // goes from 0 to 1; e.g. fraction 0.25 with currentTranslateY 100 gives alpha
                    // 0.25 and translationY 75.
                    fadeView.setTranslationY((1.0F - fraction) * fadeFragment.currentTranslateY);
                }

                break;

            default:
                InkPageIndicator indicator = (InkPageIndicator) target;
                // Stores the value on the indicator, hands it on, and schedules a redraw for the
                // next animation frame.
                indicator.u = (Float) animator.getAnimatedValue();
                indicator.K.a(indicator.u);
                indicator.postInvalidateOnAnimation();
        }
    }
}
