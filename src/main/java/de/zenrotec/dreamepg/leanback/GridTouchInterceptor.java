/*
 * Passes each touch event the grid intercepts to AlphabetFragmentTV.handleInputEvent; a true
 * result consumes it before the grid acts.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public class GridTouchInterceptor implements BaseGridView.OnTouchInterceptListener {

    public final AlphabetFragmentTV rowsFragment;

    public GridTouchInterceptor(AlphabetFragmentTV fragment) {

        this.rowsFragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return rowsFragment.handleInputEvent(event);
    }
}
