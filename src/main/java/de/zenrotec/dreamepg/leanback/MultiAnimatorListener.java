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
                BaseRowsFragment alphaFragment = (BaseRowsFragment) target;
                int alpha = ((Integer) animator.getAnimatedValue()).intValue();
                alphaFragment.backgroundAlpha = alpha;

                if (alphaFragment.backgroundView != null)
                    alphaFragment.backgroundView.getBackground().setAlpha(alpha);
                break;

            case 1:
                BaseRowsFragment fadeFragment = (BaseRowsFragment) target;

                View fadeView = fadeFragment.getFadeView();

                if (fadeView != null) {
                    float fraction = (Float) animator.getAnimatedValue();
                    fadeView.setAlpha(fraction);
                    fadeView.setTranslationY((1.0F - fraction) * fadeFragment.slideDistance);
                }

                break;

            default:
                InkPageIndicator indicator = (InkPageIndicator) target;
                indicator.u = (Float) animator.getAnimatedValue();
                indicator.K.a(indicator.u);
                indicator.postInvalidateOnAnimation();
        }
    }
}
