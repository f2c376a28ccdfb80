package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;

import androidx.leanback.widget.BaseGridView;

import core.AppLog;

public final class RowAnimationListener implements Animator.AnimatorListener {
    public final BaseRowsFragment owner;

    public RowAnimationListener(BaseRowsFragment fragment) {
        this.owner = fragment;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator value) {
        BaseRowsFragment fragment = this.owner;
        BaseGridView view;
        AppLog callback;
        if (fragment.expandState > 0) {
            fragment.setRowsEnabled(true);
            fragment.onRowsExpanded();
            callback = fragment.callback;
            if (callback != null) {
                callback.onShowAnimationEnd();
            }
        } else {
            view = BaseRowsFragment.getGridView(fragment);
            if (view != null && view.getSelectedPosition() == 0) {
                fragment.setSelectedItem(null);
            }
            callback = fragment.callback;
            if (callback != null) {
                callback.onHideAnimationEnd();
            }
        }
        fragment.animationState = 0;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator value) {
        this.owner.setRowsEnabled(false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator value) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator value) {
    }
}
