/*
 * Title strip of a ViewPager (event details, timer editor, timer and EPG pagers): shows the
 * adapter's page titles with the current one centred in the selected colour and its neighbours at
 * the sides. A tap on a side title turns to that page, a tap on the centre title calls the
 * OnCenterItemClickListener (the detail sheets toggle on it). setAdditionalHeight adds to the
 * strip's height, detail mode draws the titles in bold, tablets get larger titles. SavedState keeps
 * the current page.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws up to three titles of the attached ViewPager's adapter and turns taps into page changes or
 * a centre-click callback. The currentPage field is the shared state: setViewPager,
 * setCurrentItem, onPageSelected and state restore write it, and onDraw and onTouchEvent read it.
 * setViewPager has to be called before anything shows, because getTitle finds no titles without a
 * pager.
 */
public class CustomTitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnCenterItemClickListener {
        void onCenterItemClick(int position);
    }

    public ViewPager viewPager;
    public int currentPage;
    public int additionalHeight;
    public boolean detailMode;
    public boolean tablet;
    public boolean dragging;
    public boolean active;
    public int selectedColor = 0xFFFFFFFF;
    public int textColor = 0xAAFFFFFF;
    public OnCenterItemClickListener centerItemClickListener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 15sp to pixels for this display; centre alignment makes the x passed to
        // drawText the middle of each title.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdditionalHeight(int additionalHeight) {
        this.additionalHeight = additionalHeight;
        requestLayout();
    }

    // Tablets (7 inches and more) get larger titles
    public void setTablet(boolean tablet) {
        this.tablet = tablet;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tablet ? 18 : 15, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        paint.setTypeface(detailMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        invalidate();
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.centerItemClickListener = listener;
    }

    public void setCustomSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer move this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Also set here so the strip still moves when no pager is attached.
        currentPage = item;
        invalidate();
    }

    /**
     * Returns null only when there is no page at that position and "" for a page without a title,
     * so drawing and tapping skip missing neighbours but keep untitled ones.
     */
    public CharSequence getTitle(int position) {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        CharSequence title = adapter.getPageTitle(position);
        return title != null ? title : "";
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height is one line of text plus padding plus the extra height, for example 20 + 8 + 8 +
        // 10 = 46 px, and resolveSize may shrink it to fit the parent's limit.
        int height = (int) (metrics.bottom - metrics.top) + getPaddingTop() + getPaddingBottom() + additionalHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Centres the text line vertically; ascent is negative, so for a height of 60, descent 5
        // and ascent -20 the baseline is (60 - 5 + 20) / 2 = 37.5.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        for (int offset = -1; offset <= 1; offset++) {
            CharSequence title = getTitle(currentPage + offset);
            if (title != null) {
                paint.setColor(offset == 0 ? selectedColor : textColor);
                // Places titles at the midpoints of the left, centre and right thirds, for example
                // at 150, 450 and 750 on a 900 px strip.
                canvas.drawText(title.toString(), width / 2f + offset * width / 3f, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On a 900 px strip, taps left of 300 go back and taps right of 600 go forward. A side
            // tap where there is no neighbour falls through to the centre listener.
            float third = getWidth() / 3f;
            if (event.getX() < third && getTitle(currentPage - 1) != null) {
                setCurrentItem(currentPage - 1);
            } else if (event.getX() > 2 * third && getTitle(currentPage + 1) != null) {
                setCurrentItem(currentPage + 1);
            } else if (centerItemClickListener != null) {
                centerItemClickListener.onCenterItemClick(currentPage);
            }
        }
        // Consumes every event, including ACTION_DOWN, so the ACTION_UP that acts on a tap is
        // delivered to this view.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True only while the user is dragging the pager.
        dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPage = saved.currentPage;
        requestLayout();
    }

    public static class SavedState extends View.BaseSavedState {
        /**
         * The parcel framework uses this to rebuild SavedState objects.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        public int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel writes: the superclass state first, then the page.
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
