/*
 * Click handler for a menu entry. It stores the entry's menu and item index in the activity, then
 * replays an Enter key so handleIntermediateKey acts on that selection as if it had been chosen by
 * remote.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
    public final int index;
    public final PlayerOverlayActivity player;
    public final int subIndex;

    public SelectionClickListener(PlayerOverlayActivity player, int index, int subIndex) {
        this.player = player;
        this.index = index;
        this.subIndex = subIndex;
    }

    @Override
    public final void onClick(View view) {
        this.player.menuMode = this.index;
        this.player.menuSelection = this.subIndex;
        this.player.handleIntermediateKey(KeyEvent.KEYCODE_ENTER);
    }
}
