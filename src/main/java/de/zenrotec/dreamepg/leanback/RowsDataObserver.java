/*
 * Calls showBottomSpace2(null) on the fragment each time the observed adapter reports a change, so
 * the bottom space is updated whatever row changed.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ObjectAdapter;

public class RowsDataObserver extends ObjectAdapter.DataObserver {
    public final PlaybackControlsFragment rowsFragment;
    public RowsDataObserver(PlaybackControlsFragment rf) {
        rowsFragment = rf;
    }
    @Override
    public void onChanged() {
        rowsFragment.showBottomSpace2(null);
    }
}
