package app.player;

import android.app.Dialog;

/**
 * Callback interface for player events.
 */
public interface PlayerCallbacks {

    void onPlayerPaused();

    void onPlayerResumed();

    void onPlayerStopped();

    void onDialogShown(Dialog dialog);
}
