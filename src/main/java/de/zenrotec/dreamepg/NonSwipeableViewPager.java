/*
 * A ViewPager that ignores touch input and, when disableLeftRight is set, stops D-pad left and
 * right from changing pages. executeKeyEvent finds the next focusable view in the pressed
 * direction and lets the base class move focus only when that view really lies further that way;
 * otherwise it consumes the key. Positions are compared through getChildRectInPagerCoordinates,
 * which sums offsets up to the pager and writes into the shared childRect object. Other keys, and
 * every key while the flag is off, go straight to the base class.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    /**
     * Scratch rectangle reused by executeKeyEvent; each result is copied out before the next call
     * overwrites it.
     */
    public final Rect childRect;

    public boolean disableLeftRight;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        childRect = new Rect();
        disableLeftRight = false;
    }

    public void setDisableLeftRight(boolean disable) {
        disableLeftRight = disable;
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    /**
     * Disable swipe events
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Refusing to intercept leaves touch events to the child views.
        return false;
    }

    /**
     * Disable swipe events
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final void endFakeDrag() {
        try {
            // The base class throws when no fake drag is in progress; that exception is ignored
            // here.
            super.endFakeDrag();
        } catch (Exception e) {

        }
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (disableLeftRight) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        int direction = (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ?
                                View.FOCUS_RIGHT : View.FOCUS_LEFT;
                        View currentFocused = findFocus();
                        // If the pager itself or a view outside it has focus, it counts as no
                        // current focus, and the search starts from the pager.
                        if (currentFocused == this) currentFocused = null;
                        else {
                            if (currentFocused != null) {

                                boolean isChild = false;
                                // Walks up the parents. isChild stays true only if the pager is
                                // reached before a parent that is not a ViewGroup.
                                for (ViewParent parent = currentFocused.getParent();
                                     (isChild = parent instanceof ViewGroup);
                                     parent = parent.getParent()) {
                                    if (parent == this) {
                                        break;
                                    }
                                }

                                if (!isChild) {
                                    // The focused view is not a descendant of this pager
                                    currentFocused = null;
                                }
                            }
                        }


                        View nextFocused = FocusFinder.getInstance().findNextFocus(this,
                                currentFocused, direction);

                        if (nextFocused != null && nextFocused != currentFocused) {

                            final Rect rng = childRect;
                            // left holds the next view's left edge and right holds the current
                            // view's left edge, both in pager coordinates. Both calls share one
                            // rect, so the first value is copied into an int before the second
                            // call.
                            int left = getChildRectInPagerCoordinates(rng, nextFocused).left;
                            int right = getChildRectInPagerCoordinates(rng, currentFocused).left;
                            if (direction == View.FOCUS_LEFT) {
                                // Example: moving left from a view at x 400 to a target found at x
                                // 900 means the search landed on another page, so the key is
                                // consumed. A target at x 100 is a real move, and the base class
                                // handles it.
                                handled = currentFocused != null && left >= right;
                            } else if (direction == View.FOCUS_RIGHT) {
                                handled = currentFocused != null && left <= right;
                            }
                        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {

                            // With no focus target in that direction, the key is consumed so the
                            // base class cannot turn the page instead.
                            handled = true;
                        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {

                            handled = true;
                        }
                        break;
                }
            }
        }

        if (handled)
            return true;
        else
            return super.executeKeyEvent(event);
    }

    /**
     * Helper method for getting the info of a child's bounds as shown in the coordinates of the
     * {@link ViewPager}.
     */
    public final Rect getChildRectInPagerCoordinates(Rect outRect, View child) {
        // A null outRect gets a new Rect, and a null child gives an empty rect at the origin.
        final Rect rect = outRect != null ? outRect : new Rect();
        if (child == null) {
            rect.set(0, 0, 0, 0);
            return rect;
        }
        rect.left = child.getLeft();
        rect.right = child.getRight();
        rect.top = child.getTop();
        rect.bottom = child.getBottom();

        ViewParent parent = child.getParent();
        // Each ancestor below the pager adds its own edges. The loop also stops at a parent that
        // is not a ViewGroup.
        while ((parent instanceof ViewGroup) && parent != this) {
            final ViewGroup group = (ViewGroup) parent;
            rect.left += group.getLeft();
            rect.right += group.getRight();
            rect.top += group.getTop();
            rect.bottom += group.getBottom();
            parent = group.getParent();
        }
        return rect;
    }
}
