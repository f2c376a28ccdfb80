/*
 * Dialog listener that starts a data update for the event of an existing DataUpdateAction. The
 * option given at construction picks which update flag is set.
 */
package app.action;

import android.app.Activity;
import android.content.DialogInterface;

public final class DataUpdateDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public final DataUpdateAction task;

    public final int option;

    public DataUpdateDialogListener(DataUpdateAction task, Activity activity, int option) {
        this.option = option;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Option 0 turns on the first boolean flag of the new DataUpdateAction, and any other
        // value turns on the second. Both branches then queue DataUpdateFinishedTask with refresh
        // false and targetId -1, so finishing changes neither the power state nor the active
        // profile.
        switch (option) {

            case 0:
                TaskManager.getInstance(activity)
                        .addTask(new DataUpdateAction("Data update", 4, task.mEvent, true, false, false, false, false));
                TaskManager.getInstance(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                break;
            default:
                TaskManager.getInstance(activity)
                        .addTask(new DataUpdateAction("Data update", 4, task.mEvent, false, true, false, false, false));
                TaskManager.getInstance(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                break;

        }

    }

}
