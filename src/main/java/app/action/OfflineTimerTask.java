/*
 * Reacts to the result of sending a timer that was stored offline. On success it shows a toast,
 * then sets the matching local row's state to 0, replacing the "-100" written by
 * AddTimerTask.sendOfflineTimer. It then reloads timers, broadcasts TIMER_STATE_CHANGED and queues
 * TimerUpdateTask(5). On failure it shows the error as a toast, then deletes the timer locally,
 * reloads timers and broadcasts the same event.
 */
package app.action;

import android.app.Activity;
import android.content.ContentValues;

import app.AppUtils;
import app.epg.EventPair;
import app.format.Database;
import app.timer.edit.TimerData;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

/** Added Timer */
public final class OfflineTimerTask extends Action2 {

    public final TimerData item;

    public OfflineTimerTask(TimerData item) {
        super("Offline timer", 2);
        this.item = item;
    }

    @Override
    public void execute(Activity activity) {

        // Toast
        if (skipped) {
            showToast(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), item.toTimer().getTitleWithTime()), -1);

            // Set state to 0, as this is a correct and plannded timer
            Database db = AppUtils.getApp(activity).database;
            db.database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("state", 0);
            // The row is matched by escaped name and servicename, and by begin formatted with
            // getTimeStampFormat rather than the getSqlDateFormat used in ChangeTimerTask. Every
            // matching row is updated.
            String where = "title IN(\"" + Database.escapeQuotes(item.name) + "\") AND start IN (\"" + Database.getTimeStampFormat().format(item.begin) + "\") AND servicename = \"" + Database
                    .escapeQuotes(item.serviceName) + "\"";
            db.database.update("timer", values, where, null);
            db.database.setTransactionSuccessful();
            db.database.endTransaction();


            AppUtils.getApp(activity).reloadTimers();

            // Update timer icons in others program guides
            AppUtils.getApp(activity).sendBroadcast(new EventPair(null, item.toTimer()), "TIMER_STATE_CHANGED");

            // This follow-up update is queued only on success.
            TaskManager.getInstance(activity).addTask(new TimerUpdateTask(5));
        } else {
            // Show Toast
            showToast(activity, MessageFormat.format(activity.getString(R.string.timer_add_msg), item.name, AppUtils.describeError(activity, detail)), -1);

            // Remove timer from database
            AppUtils.getApp(activity).database.deleteTimer(item.toTimer());
            // Reloading after the delete lets the broadcast below reflect a timer list without
            // this entry.
            AppUtils.getApp(activity).reloadTimers();

            // Update timer icons in others program guides
            AppUtils.getApp(activity).sendBroadcast(new EventPair(null, item.toTimer()), "TIMER_STATE_CHANGED");
        }

    }

    public TimerData getItem() {
        return item;
    }

}
