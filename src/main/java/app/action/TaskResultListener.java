/*
 * Singleton listener that runs completed tasks. For each TASK_COMPLETED_DO_AFTER event it calls
 * execute on the current activity's UI thread. If the current activity is null, it calls
 * refreshData with the first activity it was given instead.
 */
package app.action;

import android.app.Activity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AppUtils;

public final class TaskResultListener implements PropertyChangeListener {

    public static TaskResultListener instance;

    public final Activity fallbackActivity;

    public Activity activity;

    public TaskResultListener(Activity activity) {
        new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();

        this.activity = activity;
        this.fallbackActivity = activity;


    }

    /**
     * The first call creates the instance and fixes fallbackActivity to that activity. Later calls
     * replace only the current activity.
     */
    public static void attach(Activity activity) {

        if (instance == null) {
            instance = new TaskResultListener(activity);
        }

        instance.activity = activity;

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName())) {
            // The new value of such an event must be an Action2, or the cast throws.
            final Action2 task = (Action2) event.getNewValue();

            if (activity != null) {
                activity.runOnUiThread(() -> task.execute(activity));
            } else if (fallbackActivity != null) {
                task.refreshData(fallbackActivity);
            }
        }

    }

}
