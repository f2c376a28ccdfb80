/*
 * Keeps the teletext view's once-a-second refresh running only while the view is attached to the
 * player's window.
 */
package teletext;

import android.view.View;

import app.player.LogSettings;

public final class TeletextAttachListener implements View.OnAttachStateChangeListener {
    public final TeletextView view;
    public final LogSettings listener;

    public TeletextAttachListener(TeletextView view, LogSettings listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (view.refreshTimer == null) {
            view.startRefreshTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (view.refreshTimer != null) {
            view.refreshTimer.cancel();
            view.refreshTimer = null;
        }
    }
}
