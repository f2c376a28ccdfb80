/*
 * Draws an image button with an optional badge: a filled circle holding the first character of a
 * string, painted over the normal button. setBubbleValue stores the string and schedules a redraw;
 * null hides the badge.
 */
package de.zenrotec.dreamplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class ImageButtonWithBubble extends AppCompatImageButton {

	public Paint bubblePaint;
	public String bubbleValue;
	public int bubbleFillColor; 
	public int bubbleTextColor;
	
	public ImageButtonWithBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final void draw(Canvas canvas) { 
    	
        super.draw(canvas);
        if(bubbleValue != null)
        {
        	// The paint and colours are set up once, on the first badge draw. The text size is 7
        	// times the system font density.
        	if(bubblePaint == null)
        	{
	           bubblePaint = new Paint(); 
	           bubbleFillColor = getResources().getColor(R.color.teletext_cyan);
	           bubbleTextColor = getResources().getColor(R.color.teletext_black);
	           bubblePaint.setAntiAlias(true);
	   	       float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
	           bubblePaint.setTextSize(7f * scaledDensity);  // Arbitrary size. Style as needed         
        	}

            // These are raw pixel coordinates, not scaled by density, so the radius-8 circle is
            // centred at (41,15) and the text baseline starts at (37,20).
            int startX = 41; // Arbitrary location. Needs to be absolute
            int startY = 15; // Needs to be absolute
            
            bubblePaint.setColor(bubbleFillColor);         
            canvas.drawCircle(startX, startY, 8f, bubblePaint);
            bubblePaint.setColor(bubbleTextColor);   
            // Only the first character is drawn, so the value needs at least one character.
            canvas.drawText(bubbleValue, 0, 1, startX - 4, startY + 5, bubblePaint);
        }       
    } 

    public void setBubbleValue(String value)
    {
        this.bubbleValue = value;                
        this.postInvalidate();
    }

}
