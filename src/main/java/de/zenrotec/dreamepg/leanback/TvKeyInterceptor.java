/*
 * Forwards key events intercepted by a leanback grid to ChannelListFragment.handleInput; returning
 * true consumes the key.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class TvKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final ChannelListFragment target;

    public TvKeyInterceptor(ChannelListFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return this.target.handleInput(event);
    }
}
