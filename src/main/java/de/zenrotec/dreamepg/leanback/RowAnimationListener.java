/*
 * Finishes each fade animation of a PlaybackControlsFragment. Child animations stay off while the
 * fade runs. After a fade-in they are turned back on, auto-hide is rescheduled and the presenter
 * gets onFadeIn. After a fade-out the presenter gets onFadeOut.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;

import androidx.leanback.widget.BaseGridView;

import app.ui.AppLog;

public final class RowAnimationListener implements Animator.AnimatorListener {
    public final PlaybackControlsFragment owner;

    public RowAnimationListener(PlaybackControlsFragment fragment) {
        this.owner = fragment;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator value) {
        PlaybackControlsFragment fragment = this.owner;
        BaseGridView view;
        AppLog callback;
        // A positive backgroundAlpha at the end means the controls faded in; zero or less means
        // they faded out.
        if (fragment.backgroundAlpha > 0) {
            fragment.setChildAnimationsEnabled(true);
            fragment.scheduleAutoHide();
            callback = fragment.mediaPresenter;
            if (callback != null) {
                callback.onFadeIn();
            }
        } else {
            view = PlaybackControlsFragment.verticalGridOf(fragment);
            // showPrimaryActions2 is called only while the grid's first row is selected; a null
            // grid skips it.
            if (view != null && view.getSelectedPosition() == 0) {
                fragment.showPrimaryActions2(null);
            }
            callback = fragment.mediaPresenter;
            if (callback != null) {
                callback.onFadeOut();
            }
        }
        // Animator also calls onAnimationEnd after a cancel, so controlsState is reset to 0 on
        // every path.
        fragment.controlsState = 0;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator value) {
        this.owner.setChildAnimationsEnabled(false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator value) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator value) {
    }
}
