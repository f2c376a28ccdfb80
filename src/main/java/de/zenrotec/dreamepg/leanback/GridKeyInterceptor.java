/*
 * Passes each key event the grid intercepts to AlphabetFragmentTV.handleInputEvent; a true result
 * consumes it before the grid acts.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public class GridKeyInterceptor implements BaseGridView.OnKeyInterceptListener {

    public final AlphabetFragmentTV rowsFragment;

    public GridKeyInterceptor(AlphabetFragmentTV row) {

        this.rowsFragment = row;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {
        return rowsFragment.handleInputEvent(event);
    }
}
