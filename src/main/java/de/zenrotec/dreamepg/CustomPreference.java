/*
 * A preference whose title text is colored at each bind with one of two colors, chosen by
 * useHighlightColor. It keeps a reference to the title view of the last bind.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class CustomPreference extends Preference {

    /**
     * Both colors stay 0, which is transparent, when the attrs constructor is used and they are
     * not set afterwards.
     */
    public int highlightColor;
    public int normalColor;
    /**
     * A change to this flag shows only after the preference is bound again.
     */
    public boolean useHighlightColor = false;

    public TextView titleView;


    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, int highlightColor, int normalColor) {
        super(context);
        this.highlightColor = highlightColor;
        this.normalColor = normalColor;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The title view may be absent from the layout; then no color is applied and titleView
        // stays null.
        titleView = (TextView) holder.findViewById(android.R.id.title);

        if (titleView != null) {
            if (useHighlightColor)
                titleView.setTextColor(highlightColor);
            else
                titleView.setTextColor(normalColor);
        }
    }


}
