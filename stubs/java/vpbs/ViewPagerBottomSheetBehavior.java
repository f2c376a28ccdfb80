/*
 * Stand-in for the ViewPagerBottomSheet library's ViewPagerBottomSheetBehavior (not served): the
 * bottom sheet under the event details (EventDetailFragment) and the timer editor (TimerEditFragment).
 * The layouts hold the sheet in a plain LinearLayout, so the behaviour keeps the sheet's state
 * itself, one behaviour per sheet view: collapsed shows only the handle and the title strip,
 * expanded also the sheet's ViewPager. v is the sheet, w the scrolling child of the current page
 * (looked up again after a page change, see viewpager.ViewPagerUtils).
 */
package vpbs;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ViewPagerBottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public static final WeakHashMap<View, ViewPagerBottomSheetBehavior> sheets = new WeakHashMap<>();

    public WeakReference<View> v;
    public WeakReference<View> w;
    public int state = STATE_COLLAPSED;

    public static ViewPagerBottomSheetBehavior from(View view) {
        ViewPagerBottomSheetBehavior behavior = sheets.get(view);
        if (behavior == null) {
            behavior = new ViewPagerBottomSheetBehavior();
            behavior.v = new WeakReference<>(view);
            sheets.put(view, behavior);
        }
        return behavior;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
        View sheet = v.get();
        if (sheet instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) sheet;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ViewPager) {
                    group.getChildAt(i).setVisibility(state == STATE_EXPANDED ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public final void invalidateScrollingChild() {
        w = new WeakReference<>(findScrollingChild(v.get()));
    }

    public View findScrollingChild(View view) {
        if (view == null) {
            return null;
        }
        if (view.isNestedScrollingEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // of a ViewPager only the page in view
                if (view instanceof ViewPager && child.getLeft() != view.getScrollX()) {
                    continue;
                }
                View scrollingChild = findScrollingChild(child);
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }
}
