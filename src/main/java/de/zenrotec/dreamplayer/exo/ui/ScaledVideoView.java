/*
 * Video view whose measured size is the parent's offered size multiplied by a scale factor. It
 * falls back to normal VideoView measuring when the factor is exactly 1.
 */
package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ScaledVideoView extends VideoView {

    public double scaleFactor = 1;
    public double scaleX = 1;
    public double scaleY = 1;

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaleFactor == 1)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
        {
            int nWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int nHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            // The spec mode is ignored; with factor 1.5, a 1280x720 spec gives 1920x1080.
            setMeasuredDimension((int) (nWidth * scaleX), (int) (nHeight * scaleY));
        }
    }

    public void setScaleFactor(double scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        // setScaleFactor gives both axes the same factor.
        this.scaleX = scaleFactor;
        this.scaleY = scaleFactor;
    }
}
