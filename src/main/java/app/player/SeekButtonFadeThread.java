/*
 * Background thread that waits about half a second, then posts TaskRunnable job 27 to the UI
 * thread and clears the activity's fadeThread. The thread passes itself to that job, and it
 * carries the saved background and the forward and rewind button ids.
 */
package app.player;

import android.graphics.drawable.Drawable;

import app.tasks.TaskRunnable;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SeekButtonFadeThread extends Thread {
    public final Drawable background;
    public final int forwardButtonId;
    public final PlayerOverlayActivity player;
    public final int rewindButtonId;

    public SeekButtonFadeThread(PlayerOverlayActivity player, Drawable background) {
        this.player = player;
        this.forwardButtonId = R.id.imageButtonForward;
        this.background = background;
        this.rewindButtonId = R.id.imageButtonRewind;
    }

    @Override
    public final void run() {
        PlayerOverlayActivity activity = this.player;

        try {
            int remaining = 5;
            while (remaining > 0) {
                if (this.getState() == State.TERMINATED) {
                    break;
                }
                Thread.sleep(100L);
                remaining--;
            }

            // An interrupt during the wait jumps to the catch, so neither the post nor the
            // fadeThread reset happens.
            activity.runOnUiThread(new TaskRunnable(this, 27));
            activity.fadeThread = null;
        } catch (InterruptedException e) {
        }
    }
}
