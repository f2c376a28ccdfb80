/*
 * Stand-in for material-intro's InkPageIndicator (not served): a page indicator whose selected dot
 * is drawn at the position u (in pages), which an animation moves; each step of it goes to K.
 */
package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class InkPageIndicator extends View {
    /** Receives each position of the selected dot while it moves. */
    public interface PositionListener {
        void a(float position);
    }

    public float u;
    public PositionListener K = position -> invalidate();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        canvas.drawCircle(radius + u * radius * 3, getHeight() / 2f, radius, paint);
    }
}
