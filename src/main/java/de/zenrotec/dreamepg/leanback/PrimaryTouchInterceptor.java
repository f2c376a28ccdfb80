/*
 * Passes touch events intercepted by a leanback grid to PlaybackControlsFragment.handleInputEvent;
 * a true result stops the grid from handling the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class PrimaryTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final PlaybackControlsFragment target;

    public PrimaryTouchInterceptor(PlaybackControlsFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return target.handleInputEvent(event);
    }
}
