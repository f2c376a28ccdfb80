/*
 * Draws a pill-shaped highlight that fills the view, in leanback's playback media row highlight
 * color, with a corner radius of half the view height.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.preference.R;

class CustomMediaRowFocusView extends View {
    public final Paint paint;
    /**
     * Reused on every draw, so onDraw allocates no new rectangle.
     */
    public final RectF rect = new RectF();
    public int cornerRadius;

    public CustomMediaRowFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint pt = new Paint();
        pt.setColor(context.getResources().getColor(R.color.lb_playback_media_row_highlight_color));
        this.paint = pt;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cornerRadius = getHeight() / 2;
        // 2 * (h / 2) - h is 0 for even heights and -1 for odd ones, and integer division then
        // makes heightDiff 0 either way; e.g. height 41 gives radius 20, factor -1, heightDiff 0,
        // so the rect spans exactly 0 to the height.
        int factor = cornerRadius * 2 - getHeight();

        int heightDiff = factor / 2;

        RectF rectF = this.rect;
        rectF.set(0.0f, -heightDiff, getWidth(), getHeight() + heightDiff);
        int radiusX = this.cornerRadius;
        int radiusY = this.cornerRadius;
        Paint paint = this.paint;

        canvas.drawRoundRect(rectF, (float)radiusX, (float)radiusY, paint);
    }
}
