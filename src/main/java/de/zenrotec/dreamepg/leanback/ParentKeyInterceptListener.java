/*
 * Lets the playback fragment's handleKeyEvent intercept key events from its grid. Returning true
 * consumes the event, and false leaves it for the grid to handle.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class ParentKeyInterceptListener implements BaseGridView.OnKeyInterceptListener {

    public final VideoPlaybackFragment fragment;

    public ParentKeyInterceptListener(VideoPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        if (this.fragment.handleKeyEvent(event)) {
            return true;
        }
        return false;
    }

}
