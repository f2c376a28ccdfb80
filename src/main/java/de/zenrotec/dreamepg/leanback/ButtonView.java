/*
 * Abstract focusable frame that inflates the button_view layout into itself and keeps a handle to
 * its title text.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public abstract class ButtonView extends FrameLayout {

    public TextView titleView;

    public ButtonView (Context context) {
        super (context, null, 0);
        setFocusable (true);
        setFocusableInTouchMode (true);
        final LayoutInflater inflater = LayoutInflater.from (getContext ());
        inflater.inflate (R.layout.button_view, this);
        // If the layout has no view with this id, titleView stays null, which getTitleText guards
        // against by returning null. Returning false from hasOverlappingRendering lets Android
        // apply alpha without an offscreen layer.
        titleView = (TextView) findViewById (androidx.media.R.id.title);
    }

    public CharSequence getTitleText() {
        return titleView == null ? null : titleView.getText();
    }

    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }
}
