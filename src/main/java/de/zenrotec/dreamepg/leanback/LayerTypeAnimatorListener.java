package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;

/**
 * Animator listener that switches the animated views to
 * {@link View#LAYER_TYPE_HARDWARE} for the duration of the animation
 * and restores their previous layer types when the animation ends.
 */
public abstract class LayerTypeAnimatorListener implements Animator.AnimatorListener {

    public final ArrayList<View> views = new ArrayList<View>();
    public final ArrayList<Integer> savedLayerTypes = new ArrayList<Integer>();

    @Override
    public final void onAnimationStart(final Animator animation) {
        final OwnerIndexHolder listener = (OwnerIndexHolder) this;
        final PlaybackControlsFragment fragment = listener.owner;
        // Mode 0 animates a single view, any other mode all children of the grid
        switch (listener.index) {
            case 0: {
                final View view = fragment.getFirstRowView();
                if (view != null) {
                    views.add(view);
                }
                break;
            }
            default: {
                if (PlaybackControlsFragment.verticalGridOf(fragment) == null) {
                    break;
                }
                final int childCount = PlaybackControlsFragment.verticalGridOf(fragment).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = PlaybackControlsFragment.verticalGridOf(fragment).getChildAt(i);
                    if (child != null) {
                        views.add(child);
                    }
                }
                break;
            }
        }
        for (final View view : views) {
            savedLayerTypes.add(view.getLayerType());
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setLayerType(savedLayerTypes.get(i), null);
        }
        savedLayerTypes.clear();
        views.clear();
    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
        // do nothing - this is called in conjunction with onAnimationEnd
        // which we will process normally.
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
        // do nothing
    }
}
