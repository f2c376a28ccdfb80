/*
 * Background thread that times the fade-out of the volume controls. After about half a second it
 * posts BackgroundRunnable action 0 to restore the min and max button backgrounds. About 1.5
 * seconds later it posts action 1 to hide the volume bar. The activity, drawable and view ids are
 * fixed at construction for those runnables to read.
 */
package app.player;

import android.graphics.drawable.Drawable;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class VolumeButtonFadeThread extends Thread {
    public final PlayerOverlayActivity activity;
    public final Drawable background;
    public final int maxButtonId;
    public final int minButtonId;
    public final int progressBarId;

    public VolumeButtonFadeThread(PlayerOverlayActivity activity, Drawable background) {
        this.activity = activity;
        this.minButtonId = R.id.imageButtonIntermediateButtonVolMin;
        this.background = background;
        this.maxButtonId = R.id.imageButtonIntermediateButtonVolMax;
        this.progressBarId = R.id.progressBarVolume;
    }

    @Override
    public final void run() {
        PlayerOverlayActivity activity = this.activity;
        try {
            int remaining = 5;
            while (remaining > 0) {
                if (this.getState() == State.TERMINATED) {
                    break;
                }
                Thread.sleep(100L);
                remaining--;
            }

            activity.runOnUiThread(new BackgroundRunnable(this, 0));
            remaining = 15;
            while (remaining > 0) {
                if (this.getState() == State.TERMINATED) {
                    break;
                }
                Thread.sleep(100L);
                remaining--;
            }

            // An interrupt in either wait skips the remaining posts, so one during the second wait
            // leaves the bar visible.
            activity.runOnUiThread(new BackgroundRunnable(this, 1));
        } catch (InterruptedException e) {
        }
    }
}
