/*
 * Background task for PlayerOverlayActivity with two modes fixed by the constructor. Mode 0 shuts
 * down the picture-in-picture player and its surface. Mode 1 polls the main player every half
 * second and posts UI updates while a countdown held in the activity's static cachedPosition runs
 * down. The activity is held through a WeakReference and read again before each use, so the task
 * ends quietly once the activity is gone.
 */
package app.player;

import android.os.AsyncTask;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.WeakReference;

import vlc.playback.VlcPlayer;

public final class PlaybackMonitorTask extends AsyncTask {
    public int mode;
    public final WeakReference playerRef;

    public PlaybackMonitorTask(PlayerOverlayActivity player, int position, int unused) {
        this(player, position);
    }

    public PlaybackMonitorTask(PlayerOverlayActivity player, Object unused) {
        this(player);
    }

    /**
     * Polling mode. cachedPosition is static, so a newer task resets the countdown that an older
     * task is still reading.
     */
    public PlaybackMonitorTask(PlayerOverlayActivity player, int position) {
        super();
        this.mode = 1;
        this.playerRef = new WeakReference(player);
        PlayerOverlayActivity.cachedPosition = position;
    }

    public PlaybackMonitorTask(PlayerOverlayActivity player) {
        super();
        this.mode = 0;
        this.playerRef = new WeakReference(player);
    }

    public final void monitorPlayback() {
        switch (this.mode) {
            case 0: {
                // close the picture-in-picture player
                int surfaceId;
                PlayerOverlayActivity activity = (PlayerOverlayActivity) this.playerRef.get();
                if (activity == null) {
                    return;
                }
                // A VLC pip player is stopped and cleared here. Any other pip player is stopped on
                // the UI thread by HideLayoutsRunnable action 1, which leaves pipPlayer set.
                if (activity.pipPlayer instanceof VlcPlayer) {
                    activity.pipPlayer.stopMedia(true, true, true);
                    activity.pipPlayer = null;
                    surfaceId = R.id.player_surface_vlc_pip;
                } else {
                    activity.runOnUiThread(new HideLayoutsRunnable(activity, 1));
                    surfaceId = R.id.player_surface_pip;
                }
                activity.runOnUiThread(new PipSurfaceRunnable(surfaceId, 1, this));
                // pipStopping is cleared right after the surface runnable is posted, without
                // waiting for that runnable to run.
                activity.pipStopping = false;
                return;
            }
            default:
                // poll every 500 ms until the countdown runs out (-1 means no limit) or the task is cancelled
                try {
                    PlayerOverlayActivity current = (PlayerOverlayActivity) this.playerRef.get();
                    if (current == null) {
                        return;
                    }
                    boolean wasPlaying = current.player != null && current.player.isPlaying();
                    while (true) {
                        int remaining = PlayerOverlayActivity.cachedPosition;
                        // Any value at or below zero other than -1 ends the loop, and it is
                        // checked before each pass. Example: 3000 allows six passes (3000, 2500
                        // ... 500) of about 500 ms each; the next check reads 0 and returns.
                        if (remaining <= 0 && remaining != -1 || this.isCancelled()) {
                            return;
                        }

                        current = (PlayerOverlayActivity) this.playerRef.get();
                        if (current == null) {
                            return;
                        }
                        boolean stateChanged = wasPlaying != (current.player != null && current.player.isPlaying());
                        // The strong reference is dropped before sleeping, so the activity can be
                        // collected while the task waits.
                        current = null;
                        // Five 100 ms sleeps instead of one 500 ms sleep let a cancel end the wait
                        // within about 100 ms.
                        for (int waitTime = 5; !this.isCancelled() && waitTime > 0; waitTime--) {
                            Thread.sleep(100L);
                        }

                        if (PlayerOverlayActivity.cachedPosition != -1) {
                            PlayerOverlayActivity.cachedPosition -= 500;
                        }

                        if (this.isCancelled()) {
                            return;
                        }

                        current = (PlayerOverlayActivity) this.playerRef.get();
                        if (current == null) {
                            return;
                        }

                        // Live streams get a progress refresh on every pass and skip the seek-bar
                        // branch below.
                        if (current.isLiveStream()) {
                            current.runOnUiThread(new PlayerUpdateRunnable(this, 0));
                            continue;
                        }

                        // For other streams the menu is shown only when the play state changed
                        // while the seek bar is active. The baseline is then refreshed, so one
                        // change triggers one update.
                        if (stateChanged && current.seekBarActive) {
                            current.runOnUiThread(new PlayerUpdateRunnable(this, 1));
                            wasPlaying = current.player != null && current.player.isPlaying();
                        }
                    }
                } catch (InterruptedException e) {
                }
                return;
        }
    }

    /**
     * Runs on the UI thread once polling ends. It clears progressTask, and it resets teletext
     * unless the countdown was unlimited. If the activity has been collected, this throws a
     * NullPointerException, which the catch swallows.
     */
    public final void finishPlayback() {
        switch (this.mode) {
            case 0:
                return;
            default:
                PlayerOverlayActivity player = (PlayerOverlayActivity) this.playerRef.get();
                int remaining = PlayerOverlayActivity.cachedPosition;
                try {
                    player.progressTask = null;
                    if (remaining != -1) {
                        player.resetTeletext();
                    }
                } catch (Exception e) {
                }
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                monitorPlayback();
                return null;
            default:
                this.monitorPlayback();
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                this.finishPlayback();
                return;
            default:
                this.finishPlayback();
        }
    }

    @Override
    public final void onPreExecute() {
    }
}
