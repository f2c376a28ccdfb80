/*
 * Forwards key events intercepted by a leanback grid to MainBouquetsFragment.handleKeyEvent; a
 * true result consumes the event before the grid sees it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class FragmentKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final MainBouquetsFragment target;

    public FragmentKeyInterceptor(MainBouquetsFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return this.target.handleKeyEvent(event);
    }
}
