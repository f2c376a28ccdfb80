/*
 * Routes key events caught by a leanback grid to the target fragment's handleInputEvent; its
 * boolean result decides whether the grid still handles the key.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class BaseKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final PlaybackControlsFragment target;

    public BaseKeyInterceptor(PlaybackControlsFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return target.handleInputEvent(event);
    }
}
