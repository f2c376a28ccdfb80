/*
 * Player-callback implementation bound to the main TV activity and a mode number, where each mode
 * reacts in its own way to a dialog being shown, to playback pausing and to stopping. When a
 * dialog is shown, modes 1 and 2 leave it alone, mode 3 launches the purchase flow and finishes
 * the activity, and every other mode dismisses the dialog and finishes. onPlayerResumed does
 * nothing in any mode.
 */
package app.connection;

import android.app.Dialog;

import app.player.PlayerCallbacks;
import de.zenrotec.dreamepg.MainActivityTV;

public final class MainActivityDialogCallback implements PlayerCallbacks {
    public final MainActivityTV activity;
    public final int mode;

    public MainActivityDialogCallback(MainActivityTV mainActivityTV, int i) {
        this.mode = i;
        this.activity = mainActivityTV;
    }

    @Override // app.player.PlayerCallbacks
    public final void onDialogShown(Dialog dialog) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                this.activity.finish();
                break;
            case 1:
            case 2:
                break;
            case 3:
                MainActivityTV.launchPurchase(this.activity);
                this.activity.finish();
                break;
            case 4:
                dialog.dismiss();
                this.activity.finish();
                break;
            case 5:
                dialog.dismiss();
                this.activity.finish();
                break;
            default:
                dialog.dismiss();
                this.activity.finish();
                break;
        }
    }

    @Override // app.player.PlayerCallbacks
    public final void onPlayerPaused() {
        switch (this.mode) {
            case 4:
                // Only mode 4 reacts to a pause, storing notv_ignore as true in preferences; every
                // other mode does nothing here.
                AppPreferences.init(this.activity).setBoolean("notv_ignore", true);
                break;
        }
    }

    @Override // app.player.PlayerCallbacks
    public final void onPlayerResumed() {
    }

    @Override // app.player.PlayerCallbacks
    public final void onPlayerStopped() {
        // On stop, modes 0 and 1 keep the activity open; every other mode, including any unlisted
        // value, finishes it.
        switch (this.mode) {
            case 0:
            case 1:
                break;
            case 2:
                this.activity.finish();
                break;
            case 3:
                this.activity.finish();
                break;
            case 4:
                this.activity.finish();
                break;
            case 5:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
