/*
 * Timer task that runs on the timer's background thread and hands its work to the main activity's
 * UI thread as a TaskRunnable built with this task and mode 6.
 */
package app.connection;

import app.tasks.TaskRunnable;
import de.zenrotec.dreamepg.MainActivityTV;

import java.util.TimerTask;

public final class UiThreadTimerTask extends TimerTask {
    public final MainActivityTV activity;
    public final boolean notifyUser;

    public UiThreadTimerTask(MainActivityTV mainActivityTV, boolean z) {
        this.activity = mainActivityTV;
        this.notifyUser = z;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.activity.runOnUiThread(new TaskRunnable(this, 6));
    }
}
