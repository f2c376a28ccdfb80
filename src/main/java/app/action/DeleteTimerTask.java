/*
 * Reacts to the result of deleting a timer. On success it removes the timer from the local
 * database, reloads timers, broadcasts TIMER_REMOVED, shows a toast and refreshes the UI.
 * Otherwise it shows an error using detail.
 */
package app.action;

import android.app.Activity;
import android.widget.Toast;

import app.AppUtils;
import app.epg.ProgramEvent;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

/** Delete timer */
public final class DeleteTimerTask extends Action2 {

    public final ProgramEvent timer;

    public DeleteTimerTask(String message, ProgramEvent timer) {
        super(message, 3);

        this.timer = timer;
    }

    @Override
    public void execute(Activity activity) {

        if (skipped) {
            // The message is built from the event before the database delete, and the event object
            // itself is used afterwards.
            String msg = MessageFormat.format(activity.getString(R.string.timer_deleted), timer.getTitleWithTime());
            AppUtils.getApp(activity).database.deleteTimer(timer);
            AppUtils.getApp(activity).reloadTimers();

            // Update timer icons in program guide
            AppUtils.getApp(activity).sendBroadcast(timer, "TIMER_REMOVED");

            showToast(activity, msg, Toast.LENGTH_LONG);
            AppUtils.getApp(activity).refreshUi(null);

        } else {
            AppUtils.getApp(activity).showError(activity, activity.getString(R.string.timer_couldnot_deleted), detail, true);
        }

    }

    public ProgramEvent getTimer() {
        return timer;
    }

}
