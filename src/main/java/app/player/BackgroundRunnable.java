/*
 * Runs on the UI thread for a VolumeButtonFadeThread. Action 0 puts the saved background back on
 * the volume minimum and maximum buttons, and any other action hides the volume progress bar.
 */
package app.player;

import android.view.View;

public final class BackgroundRunnable implements Runnable {
    public final int action;
    public final VolumeButtonFadeThread host;

    public BackgroundRunnable(VolumeButtonFadeThread thread, int action) {
        this.action = action;
        this.host = thread;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.host.activity.findViewById(this.host.minButtonId).setBackground(this.host.background);
                this.host.activity.findViewById(this.host.maxButtonId).setBackground(this.host.background);
                break;
            default:
                // INVISIBLE keeps the bar's layout space, unlike GONE.
                this.host.activity.findViewById(this.host.progressBarId).setVisibility(View.INVISIBLE);
                break;
        }
    }
}
