/*
 * Forwards key events intercepted by a leanback grid to AlphabetFragment.handleInputEvent; only
 * back-type keys come back true and are consumed there.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class PrimaryKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final AlphabetFragment target;

    public PrimaryKeyInterceptor(AlphabetFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return this.target.handleInputEvent(event);
    }
}
