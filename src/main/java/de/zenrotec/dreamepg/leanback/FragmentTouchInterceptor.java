/*
 * Passes touch events intercepted by a leanback grid to MainBouquetsFragment.handleKeyEvent, the
 * same entry point the key interceptor uses; true consumes the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class FragmentTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final MainBouquetsFragment target;

    public FragmentTouchInterceptor(MainBouquetsFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return target.handleKeyEvent(event);
    }
}
