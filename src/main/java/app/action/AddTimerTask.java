/*
 * Reacts to the result of adding a timer. When skipped is set, it shows the "timer added" toast
 * and then chooses a follow-up. Forced timers, and events whose subtype parses to a positive
 * number, only queue a TimerUpdateTask. Any other timer is saved to the local database, timers are
 * reloaded, a MovieLinkAction is queued and TIMER_STATE_CHANGED is broadcast. Otherwise the detail
 * text selects a conflict dialog, a VPS retry question, offline-timer handling or a generic error
 * dialog. TimerDialogClickListener calls back into this task, either re-queueing it or calling
 * sendOfflineTimer.
 */
package app.action;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import app.dialog.TimerConflictDialog;
import app.epg.EventPair;
import app.epg.ProgramEvent;
import app.timer.edit.TimerData;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/** Added timer */
public final class AddTimerTask extends Action2 {

    /**
     * Only the two-argument constructor sets this. It skips the conflict, VPS and offline
     * branches, and on success it routes to TimerUpdateTask(timer) instead of a local save.
     */
    public boolean forced;

    public final ProgramEvent timer;

    /**
     * This constructor leaves forced false, so all failure dialogs stay possible.
     */
    public AddTimerTask(ProgramEvent timer) {
        super("Add timer", 2);

        this.timer = timer;
    }

    @Override
    public void execute(Activity activity) {

        // Toast
        if (skipped) {
            showToast(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), timer.getTitleWithTime()), Toast.LENGTH_LONG);

            if (forced) {
                TaskManager.getInstance(activity).addTask(new TimerUpdateTask(timer));

            } else {
                // A null, non-numeric or non-positive subtype leaves this at 0 and leads to the
                // local save. For example, subtype "3" parses to 3, which is greater than 0, so
                // only TimerUpdateTask(4) is queued and nothing is written locally.
                int epgSearchType = 0;
                if (timer.subtype != null) {
                    try {
                        epgSearchType = Integer.parseInt(timer.subtype);
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                if (epgSearchType > 0) {
                    TaskManager.getInstance(activity).addTask(new TimerUpdateTask(4));
                } else {

                    List<TimerData> list = new ArrayList<>();
                    list.add(new TimerData(timer));
                    // The timer is saved as a one-element list under the id from
                    // getProfileIdIfOther, and reloadTimers runs after the save.
                    AppUtils.getApp(activity).database.saveTimers(AppPreferences.init(activity).getProfileIdIfOther(), list, true, false);
                    AppUtils.getApp(activity).reloadTimers();
                    TaskManager.getInstance(activity).addTask(new MovieLinkAction("Movie Link", false, null));


                    // Update timer icons in others program guides
                    AppUtils.getApp(activity).sendBroadcast(new EventPair(null, timer), "TIMER_STATE_CHANGED");

                }
            }
            AppUtils.getApp(activity).refreshUi(null);

        } else {
            // Show dialog if timer is in conflict - except for forced
            if (detail != null && (detail.toLowerCase().contains("conflicting") || detail.toLowerCase().contains("konflikt")) && !forced) {
                // The returned object is discarded; only the static updating flag is read next.
                AppUtils.getApp(activity);
                if (!AppUtils.updating) {
                    FragmentManager fm = activity.getFragmentManager();
                    try {
                        TimerConflictDialog conflictDialog = new TimerConflictDialog();
                        conflictDialog.activity = activity;
                        conflictDialog.timers = timer;
                        conflictDialog.show(fm, "fragment_conflict_dialog");
                        // Both the success path and the exception path return here, so a conflict
                        // never shows a second dialog.
                        return;

                    } catch (Exception e) {
                        // Ignore
                        return;
                    }
                }
            }

            // Check if timer is aborted because of VPS
            if (detail != null && detail.toLowerCase().contains("vps") && !forced) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getApp(activity).getDialogTheme());
                builder.setTitle(R.string.vps_failed_title);
                builder.setMessage(activity.getString(R.string.vps_failed_msg));
                // Option 0 makes the listener clear timer.favorite and queue this same task again.
                builder.setPositiveButton(activity.getString(R.string.yes), new TimerDialogClickListener(this, activity, 0));
                builder.setNegativeButton(activity.getString(R.string.no), null);

                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    // Ignore
                }

            } else if ("OFFLINE".equals(detail) && !forced) {

                // If the preference is true (it defaults to false), the timer is stored offline
                // without asking.
                if (AppPreferences.init(activity).getBoolean2("check_offlinetimer_auto", false)) {
                    sendOfflineTimer(activity);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getApp(activity).getDialogTheme());
                    builder.setTitle(R.string.question_offline_timer_title);
                    builder.setMessage(activity.getString(R.string.question_offline_timer));
                    // Option 1 makes the listener call sendOfflineTimer.
                    builder.setPositiveButton(activity.getString(R.string.yes), new TimerDialogClickListener(this, activity, 1));
                    builder.setNegativeButton(activity.getString(R.string.no), null);

                    try {
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } catch (Exception e) {
                        // Ignore
                    }
                }

            } else {
                // All other errors
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getApp(activity).getDialogTheme());
                builder.setTitle(R.string.timer_add_failed);

                // The message is filled with the timer title and the describeError text for
                // detail; detail may be null on this path.
                builder.setMessage(MessageFormat.format(activity.getString(R.string.timer_add_msg), timer.getTitle(), AppUtils.describeError(activity, detail)));
                builder.setPositiveButton(activity.getString(R.string.close), null);

                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }


    }

    /**
     * Stores the timer locally with state "-100", reloads timers, broadcasts the change and sets
     * offline_timer_available. OfflineTimerTask later sets the state of the matching row to 0 on
     * success, or deletes the row on failure.
     */
    public void sendOfflineTimer(Activity activity) {

        // Update timer list in background
        List<TimerData> list = new ArrayList<>();
        TimerData e = new TimerData(timer);
        e.setState("-100");
        list.add(e);
        AppUtils.getApp(activity).database.saveTimers(AppPreferences.init(activity).getProfileIdIfOther(), list, true, false);

        AppUtils.getApp(activity).reloadTimers();

        // Update timer icons in others program guides
        AppUtils.getApp(activity).sendBroadcast(new EventPair(null, timer), "TIMER_STATE_CHANGED");

        AppPreferences.init(activity).setBoolean("offline_timer_available", true);
    }

    public ProgramEvent getTimer() {
        return timer;
    }

    /** Added forced timer */
    public AddTimerTask(String taskName, ProgramEvent timer) {
        // This constructor takes a caller-chosen task name and always sets forced, so it gets the
        // success-only handling described on the forced field.
        super(taskName, 3);

        this.timer = timer;
        this.forced = true;
    }

}
