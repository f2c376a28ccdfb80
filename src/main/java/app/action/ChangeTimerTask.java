/*
 * Reacts to the result of switching a timer between enabled and disabled. When skipped is set, it
 * writes the new disabled flag to the local timer table and reloads timers. It then broadcasts
 * TIMER_STATE_CHANGED carrying both the original and the changed event, shows a toast and
 * refreshes the UI. Otherwise it shows the conflict dialog or a generic error.
 */
package app.action;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.widget.Toast;

import app.AppUtils;
import app.dialog.TimerConflictDialog;
import app.epg.EventPair;
import app.epg.ProgramEvent;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

/** Timer changed - Switch timer state */
public final class ChangeTimerTask extends Action2 {

    public final ProgramEvent originalTimer;

    public final ProgramEvent timer;

    public ChangeTimerTask(String message, ProgramEvent timer, ProgramEvent originalTimer) {
        super(message, 3);

        this.timer = timer;
        this.originalTimer = originalTimer;
    }

    @Override
    public void execute(Activity activity) {

        // Toast
        if (skipped) {
            String msg = MessageFormat.format(activity.getString(R.string.timer_changed), timer.getTitleWithTime());
            String userMsg = "";
            // The state is read as the opposite of isActive. An active timer is reported as
            // disabled and stored with disabled set to "1"; an inactive one is reported as enabled
            // and stored with "0".
            if (timer.isActive()) {
                userMsg = MessageFormat.format(activity.getString(R.string.timer_state_disabled), timer.getTitle());
            } else {
                userMsg = MessageFormat.format(activity.getString(R.string.timer_state_enabled), timer.getTitle());
            }

            Database db = AppUtils.getApp(activity).database;
            // The update runs inside a non-exclusive transaction that is marked successful before
            // endTransaction commits it.
            db.database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();

            if (timer.isActive()) {
                values.put("disabled", "1");
            } else {
                values.put("disabled", "0");
            }

            // Rows are matched by escaped title and by start formatted with getSqlDateFormat, then
            // narrowed by getServiceFilter(false). Every matching row is updated.
            String where = "title IN(\"" + Database.escapeQuotes(timer.getTitle()) + "\") AND start IN (\"" + Database.getSqlDateFormat().format(timer.start) + "\") " + db.getServiceFilter(false);
            db.database.update("timer", values, where, null);

            db.database.setTransactionSuccessful();
            db.database.endTransaction();

            AppUtils.getApp(activity).reloadTimers();

            // Update timer icons in program guide
            AppUtils.getApp(activity).sendBroadcast(new EventPair(originalTimer, timer), "TIMER_STATE_CHANGED");

            showToast(activity, userMsg, Toast.LENGTH_LONG);
            AppUtils.getApp(activity).refreshUi(null);

        } else {

            // Show dialog if timer is in conflict
            if (detail != null && detail.toLowerCase().contains("conflicting")) {
                FragmentManager fm = activity.getFragmentManager();
                TimerConflictDialog conflictDialog = new TimerConflictDialog();
                conflictDialog.activity = activity;
                conflictDialog.timers = timer;
                conflictDialog.show(fm, "fragment_conflict_dialog");

            } else {
                AppUtils.getApp(activity).showError(activity, activity.getString(R.string.timer_couldnot_changed), detail, true);
            }
        }

    }

    public ProgramEvent getTimer() {
        return timer;
    }

    public ProgramEvent getOriginalTimer() {
        return originalTimer;
    }

}
