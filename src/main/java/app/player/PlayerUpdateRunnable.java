/*
 * UI-thread work posted by PlaybackMonitorTask. Action 0 refreshes the progress display only when
 * the main player cannot seek, and any other action shows the intermediate menu.
 */
package app.player;

public final class PlayerUpdateRunnable implements Runnable {
    public final int action;
    public final PlaybackMonitorTask task;

    public PlayerUpdateRunnable(PlaybackMonitorTask task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                if (!((PlayerOverlayActivity) this.task.playerRef.get()).player.isSeekable()) {
                    ((PlayerOverlayActivity) this.task.playerRef.get()).updateProgressDisplay();
                    return;
                }
                return;
            default:
                PlayerOverlayActivity player = (PlayerOverlayActivity) this.task.playerRef.get();
                int remaining = PlayerOverlayActivity.cachedPosition;
                // Posted on each play-state change that the monitor detects while the seek bar is
                // active.
                player.showIntermediateMenu();
        }
    }
}
