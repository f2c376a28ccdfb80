/*
 * Adapts player callbacks into closing an HbbtvController, and the int kind picks the reaction. A
 * shown dialog closes the controller for every kind. A stopped player closes it only for kind 1;
 * for any other kind it just sets closeAskShown back to false. Pause and resume do nothing.
 */
package app.connection;

import android.app.Dialog;

import app.player.PlayerCallbacks;

public final class ActionDialogCallback implements PlayerCallbacks {
    public final int kind;
    public final HbbtvController target;

    public ActionDialogCallback(HbbtvController controller, int kind) {
        this.kind = kind;
        this.target = controller;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        int kind = this.kind;
        HbbtvController controller = this.target;
        // Both branches call close, so kind makes no difference when a dialog is shown.
        switch (kind) {
            case 1:
                controller.close();
                return;
            default:
                controller.close();
                return;
        }
    }

    @Override
    public final void onPlayerStopped() {
        int kind = this.kind;
        HbbtvController controller = this.target;
        // Only this callback reads kind in a way that changes the outcome.
        switch (kind) {
            case 1:
                controller.close();
                return;
            default:
                controller.closeAskShown = false;
                return;
        }
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerResumed() {
    }
}
