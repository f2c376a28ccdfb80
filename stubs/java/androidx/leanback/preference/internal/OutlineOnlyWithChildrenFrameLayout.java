/*
 * Stand-in for androidx.leanback:leanback-preference's internal OutlineOnlyWithChildrenFrameLayout
 * (the library is not served): the frame that holds the settings pane; a plain FrameLayout.
 */
package androidx.leanback.preference.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OutlineOnlyWithChildrenFrameLayout extends FrameLayout {
    public OutlineOnlyWithChildrenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
