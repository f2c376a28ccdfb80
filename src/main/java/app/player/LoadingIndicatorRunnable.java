/*
 * Shows or hides the TV loading spinner on the UI thread. Hiding uses GONE so the spinner frees
 * its space, and a missing view is ignored.
 */
package app.player;

import android.view.View;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class LoadingIndicatorRunnable implements Runnable {
    public final boolean visible;
    public final PlayerOverlayActivity player;

    public LoadingIndicatorRunnable(PlayerOverlayActivity player, boolean visible) {
        this.player = player;
        this.visible = visible;
    }

    @Override
    public final void run() {
        View progressView = this.player.findViewById(R.id.progressBarLoadingTV);
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
