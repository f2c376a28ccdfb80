/*
 * Timer task that, each time it fires on the Timer's thread, posts TaskRunnable job 28 to the
 * activity's UI thread. It passes itself, so that job receives the image view, view and timer the
 * task was built with.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;

import app.tasks.TaskRunnable;

import java.util.Timer;
import java.util.TimerTask;

public final class UiPostTimerTask extends TimerTask {
    public final ImageView imageView;
    public final PlayerOverlayActivity player;
    public final Timer timer;
    public final View view;

    public UiPostTimerTask(PlayerOverlayActivity player, ImageView imageView, View view, Timer timer) {
        this.player = player;
        this.imageView = imageView;
        this.view = view;
        this.timer = timer;
    }

    @Override
    public final void run() {
        this.player.runOnUiThread(new TaskRunnable(this, 28));
    }
}
