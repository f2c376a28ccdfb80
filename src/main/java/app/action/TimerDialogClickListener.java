/*
 * Dialog listener for AddTimerTask's questions. Option 0 clears the timer's favorite flag and
 * queues the same task again. Any other option stores the timer as an offline timer through
 * sendOfflineTimer.
 */
package app.action;

import android.app.Activity;
import android.content.DialogInterface;

public final class TimerDialogClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public final AddTimerTask task;

    public final int option;

    public TimerDialogClickListener(AddTimerTask task, Activity activity, int option) {
        this.option = option;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (option) {
            case 0:
                task.timer.favorite = false;
                // The same task object is re-queued, so its forced flag and detail are whatever
                // they are when it runs again.
                TaskManager.getInstance(activity).addTask(task);
                break;
            default:
                task.sendOfflineTimer(activity);
                break;
        }

    }

}
