/*
 * Player callback adapter in which only the dialog-shown event does anything: it queues a
 * PowerChangeTask with argument 2 on the TaskManager of the activity hosting the listener's
 * fragment. The pause, resume and stop callbacks are empty.
 */
package app.connection;

import android.app.Dialog;

import app.action.PowerChangeTask;
import app.action.TaskManager;
import app.player.PlayerCallbacks;

public final class DialogActionListener implements PlayerCallbacks {
    public final ItemClickListener listener;

    public DialogActionListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        TaskManager.getInstance(this.listener.fragment.getActivity()).addTask(new PowerChangeTask(2));
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerResumed() {
    }

    @Override
    public final void onPlayerStopped() {
    }
}
