/*
 * Stand-in for the ViewPagerBottomSheet library's BottomSheetUtils (not served, see
 * vpbs.ViewPagerBottomSheetBehavior): setup ties a ViewPager inside a bottom sheet to the sheet's
 * behaviour, so that after each page change the sheet looks up the new page's scrolling child.
 */
package viewpager;

import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import vpbs.ViewPagerBottomSheetBehavior;

public final class ViewPagerUtils {

    public static void setup(final ViewPager viewPager) {
        View sheet = findBottomSheetParent(viewPager);
        if (sheet != null) {
            final ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(sheet);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewPager.post(behavior::invalidateScrollingChild);
                }
            });
        }
    }

    // The nearest parent that is a sheet, else the pager's own parent
    public static View findBottomSheetParent(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (ViewPagerBottomSheetBehavior.sheets.containsKey(parent)) {
                return (View) parent;
            }
        }
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }
}
