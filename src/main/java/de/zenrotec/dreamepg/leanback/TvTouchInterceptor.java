/*
 * Passes touch events intercepted by a leanback grid to ChannelListFragment.handleInput, the same
 * method that takes key events; true consumes the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TvTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final ChannelListFragment target;

    public TvTouchInterceptor(ChannelListFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return this.target.handleInput(event);
    }
}
