/*
 * Runs on the UI thread after PlaybackMonitorTask has stopped the picture-in-picture player:
 * kind 1 hides that player's surface and drops the player, so the PiP buttons show no PiP again.
 */
package app.player;

import android.view.View;

public final class PipSurfaceRunnable implements Runnable {
    public final int surfaceId;
    public final int kind;
    public final PlaybackMonitorTask task;

    public PipSurfaceRunnable(int surfaceId, int kind, PlaybackMonitorTask task) {
        this.surfaceId = surfaceId;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        PlayerOverlayActivity activity = (PlayerOverlayActivity) this.task.playerRef.get();
        if (activity != null && this.kind == 1) {
            activity.findViewById(this.surfaceId).setVisibility(View.GONE);
            activity.pipPlayer = null;
        }
    }
}
