/*
 * Callback of the dialog that LiveChannelsFragment shows when more channel tags are checked for
 * the live channels than they take: once the dialog closes, the live channels setup goes on
 * (openGoogleTv) when the fragment asked for it.
 */
package app.tasks;

import android.app.Dialog;

import app.player.PlayerCallbacks;
import settings.LiveChannelsFragment;

public final class BouquetLimitListener implements PlayerCallbacks {
    public final LiveChannelsFragment fragment;
    public final boolean openGoogleTv;

    public BouquetLimitListener(LiveChannelsFragment fragment, boolean openGoogleTv) {
        this.fragment = fragment;
        this.openGoogleTv = openGoogleTv;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
    }

    @Override
    public final void onPlayerResumed() {
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerStopped() {
        if (this.openGoogleTv) {
            this.fragment.openGoogleTv();
        }
    }
}
