/*
 * Runnable that looks up the scrolling child of the view held in the behaviour's v reference,
 * using findScrollingChild. It stores the result, wrapped in a new WeakReference, into the
 * behaviour's w field.
 */
package app.timer.edit;

import android.view.View;

import java.lang.ref.WeakReference;

import vpbs.ViewPagerBottomSheetBehavior;

public final class ScrollChildCapturer implements Runnable {
    public final ViewPagerBottomSheetBehavior behavior;

    public ScrollChildCapturer(ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior) {
        this.behavior = viewPagerBottomSheetBehavior;
    }

    @Override
    public final void run() {
        ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior = this.behavior;
        // v.get() may return null if the view has been collected, and that null is passed straight
        // to findScrollingChild.
        viewPagerBottomSheetBehavior.w = new WeakReference<>(viewPagerBottomSheetBehavior.findScrollingChild(viewPagerBottomSheetBehavior.v.get()));
    }
}
