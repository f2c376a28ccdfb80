/*
 * Hands each touch event that a leanback BaseGridView offers for interception to
 * AlphabetFragment.handleInputEvent and returns that method's boolean unchanged, so the fragment
 * alone decides whether the grid intercepts the event.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

// forwards intercepted touch events to the fragment
public final class TouchInterceptor2 implements BaseGridView.OnTouchInterceptListener {
    public final AlphabetFragment target;

    public TouchInterceptor2(AlphabetFragment alphabetFragment) {
        this.target = alphabetFragment;
    }

    @Override // androidx.leanback.widget.BaseGridView.OnTouchInterceptListener
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.target.handleInputEvent(motionEvent);
    }
}
