/*
 * An AsyncTask that waits on a background thread and then runs an action chosen by mode against
 * its target. Mode 0 waits in 50 ms steps, checking for cancellation between steps, then clears
 * the activity's primaryPlayerHelper and releases its player. Mode 1 waits in 100 ms steps, then
 * sets the player volume to 0. Other modes sleep once and then do nothing. For every mode,
 * doInBackground, onPostExecute and finishTask just call waitInBackground or runFinishAction.
 */
package app.connection;

import android.os.AsyncTask;

import app.AppUtils;
import app.epg.ProgramEvent;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class DelayedTask extends AsyncTask<Void, Void, Void> {
    /**
     * Mode picks both the waiting style and the finish action. runFinishAction casts the target,
     * so it must be a TVVideoActivity for modes 0 and 1 and a MainFragmentTV for any other mode.
     */
    public int mode;
    public final Object target;
    /**
     * Mode 0 counts this down in place, so after a full wait it holds 0 or less.
     */
    public int delayMillis;

    public final void waitInBackground() {
        switch (mode) {
            case 0:
                try {
                    // The wait is rounded up to a multiple of 50 ms. For example, 120 counts down
                    // 120, 70, 20, which takes three sleeps and 150 ms in all.
                    while (!isCancelled()) {
                        int remaining = delayMillis;
                        if (remaining <= 0) {
                            break;
                        }
                        Thread.sleep(50L);
                        delayMillis -= 50;
                    }
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            case 1:
                try {
                    // Integer division drops the remainder, so 250 ms gives 2 steps and waits 200
                    // ms, and anything under 100 ms gives no wait at all.
                    int steps = delayMillis / 100;
                    while (!isCancelled() && steps > 0) {
                        Thread.sleep(100L);
                        steps--;
                    }
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            default:
                try {
                    Thread.sleep(delayMillis);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
        }
    }

    public final void runFinishAction() {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                TVVideoActivity activity = (TVVideoActivity) target;
                activity.getClass();
                try {
                    // primaryPlayerHelper is cleared before the player is touched, so it is
                    // cleared even if release throws.
                    activity.primaryPlayerHelper = null;
                    if (activity.player != null) {
                        AppUtils.log("Replacing media: " + activity.player.resolveUrlPlaceholders(), false, false, false);
                        activity.player.release();
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                TVVideoActivity activity2 = (TVVideoActivity) target;
                ProgramEvent channel = TVVideoActivity.currentChannel;
                activity2.player.setVolumeLevel(0);
                return;
            default:
                MainFragmentTV mainFragment = (MainFragmentTV) target;
                mainFragment.getClass();
                try {
                    // The TV main fragment of this version keeps no PIN dialog to drop; nothing starts this mode.
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }

    public final void finishTask() {
        switch (mode) {
            case 0:
                runFinishAction();
                return;
            case 1:
                runFinishAction();
                return;
            default:
                runFinishAction();
                return;
        }
    }

    @Override
    public Void doInBackground(Void[] params) {
        switch (mode) {
            case 0:
                waitInBackground();
                return null;
            case 1:
                waitInBackground();
                return null;
            default:
                waitInBackground();
                return null;
        }
    }

    public DelayedTask(int delayMillis, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.delayMillis = delayMillis;
    }

    /**
     * Any mode other than 1 becomes 0, so this constructor can only produce the two player
     * actions.
     */
    public DelayedTask(TVVideoActivity activity, int delayMillis, int mode) {
        this(delayMillis, mode == 1 ? 1 : 0, activity);
    }

    /**
     * Mode 2 with a fixed wait of 5000 ms.
     */
    public DelayedTask(MainFragmentTV mainFragmentTV) {
        this(5000, 2, mainFragmentTV);
    }

    @Override
    public void onPostExecute(Void result) {
        switch (mode) {
            case 0:
                finishTask();
                return;
            case 1:
                finishTask();
                return;
            default:
                finishTask();
                return;
        }
    }

    @Override
    public void onPreExecute() {
    }
}
