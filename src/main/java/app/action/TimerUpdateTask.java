/*
 * Its refreshData reports the end of a timer update. A refreshed update broadcasts
 * TIMER_DATA_AVAILABLE only when skipped is set, plus a SHOW_SNACKBAR message if notify is set.
 * Otherwise it broadcasts DATA_UPDATE_FINISH_OTHER and REFRESH_FINISHED for TimerPagerFragment. A
 * non-null timer is always broadcast afterwards as TIMER_UPDATED.
 */
package app.action;

import android.content.Context;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.timer.edit.TimerPagerFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Timer update call finished
 */
public final class TimerUpdateTask extends Action2 {

    /**
     * Only the three-argument constructor sets refreshed and notify, and only the ProgramEvent
     * constructor sets timer.
     */
    public boolean refreshed = false;
    public ProgramEvent timer;
    public boolean notify;

    public TimerUpdateTask(int priority) {
        super("Timer Update", priority);
    }

    public TimerUpdateTask(int priority, boolean refreshed, boolean notify) {
        super("Timer Update", priority);
        this.refreshed = refreshed;
        this.notify = notify;
    }

    public TimerUpdateTask(ProgramEvent timer) {
        super("Timer Update", 4);
        this.timer = timer;
    }

    @Override
    public void refreshData(Context context) {
        // A refreshed update that is not skipped sends nothing in this branch.
        if (refreshed) {
            if (skipped) {
                // Show snackbar with update button
                AppUtils.getApp(context).sendBroadcast(null, "TIMER_DATA_AVAILABLE");

                if (notify) {
                    AppUtils.getApp(context).sendBroadcast(new SnackbarMessage(context.getString(R.string.timer_list_updated), context.getString(R.string.snackbar_action_timer), "SNACKBAR_ACTION_TIMER",
                            8), "SHOW_SNACKBAR");
                }
            }
        } else {
            AppUtils.getApp(context).sendBroadcast("Timer", "DATA_UPDATE_FINISH_OTHER");
            AppUtils.getApp(context).sendBroadcast(TimerPagerFragment.class.toString(), "REFRESH_FINISHED");
        }
        // This runs after either branch, for example for forced timers queued by AddTimerTask.
        if (timer != null) {
            AppUtils.getApp(context).sendBroadcast(timer, "TIMER_UPDATED");
        }
    }

}
