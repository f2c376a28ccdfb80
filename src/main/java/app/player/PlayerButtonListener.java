/*
 * Click handler for the player overlay buttons, where the action number fixed at construction
 * picks the activity method to call. Action 1 and any unknown value both toggle play and pause.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;

public final class PlayerButtonListener implements View.OnClickListener {
    public final int action;
    public final PlayerOverlayActivity player;

    public PlayerButtonListener(PlayerOverlayActivity player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.player.setupTeletext();
                return;
            case 1:
                this.player.togglePlayPause();
                return;
            case 2:
                // this button has no action
                return;
            case 3:
                // menuMode is set to 1 first, so the simulated Enter key acts on that menu entry.
                this.player.menuMode = 1;
                this.player.handleIntermediateKey(KeyEvent.KEYCODE_ENTER);
                return;
            case 4:
                // Teletext is reset first, then the button toggles: a running pip player is
                // stopped, otherwise the pip channel list opens.
                this.player.resetTeletext();
                if (this.player.pipPlayer != null) {
                    this.player.stopPip();
                    return;
                } else {
                    this.player.openPipChannelList();
                    return;
                }
            case 5:
                this.player.toggleMute();
                return;
            default:
                this.player.togglePlayPause();
                return;
        }
    }
}
