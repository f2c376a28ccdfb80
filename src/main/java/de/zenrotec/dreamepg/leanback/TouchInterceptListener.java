/*
 * Passes touch events from the details fragment's grid to the fragment's handleKeyEvent. The event
 * is consumed only when that call returns true.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptListener implements BaseGridView.OnTouchInterceptListener {

    public final VideoDetailsFragment fragment;

    public TouchInterceptListener(VideoDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.fragment.handleKeyEvent(event)) {
            return true;
        }
        return false;
    }
}
