/*
 * Passes touch events from the playback fragment's grid to the fragment's handleKeyEvent. The
 * event is consumed only when that call returns true.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class ParentTouchInterceptListener implements BaseGridView.OnTouchInterceptListener {

    public final VideoPlaybackFragment parent;

    public ParentTouchInterceptListener(VideoPlaybackFragment parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (parent.handleKeyEvent(event)) {
            return true;
        }
        return false;
    }
}
