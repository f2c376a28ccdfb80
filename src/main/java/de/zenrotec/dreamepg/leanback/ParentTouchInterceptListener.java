package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class ParentTouchInterceptListener implements BaseGridView.OnTouchInterceptListener {

    public final PlaybackFragment parent;

    public ParentTouchInterceptListener(PlaybackFragment parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (parent.handleTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
