/*
 * A single dialog click listener shared by many dialogs, where kind chooses both the action and
 * the class that target is cast to. Several kinds only cancel or dismiss the dialog, or do
 * nothing. Kind 0 requests the profile switch dialog through an event, 15 starts or queues a
 * stream, 16 stores the VPS choice, 20 queues a contact task again, 21 opens a bouquet picker, and
 * 22 and 23 clear a timer padding. Any kind not listed stores the clicked position in a
 * LocationDialog. A target of the wrong class makes the cast throw ClassCastException.
 */
package app.connection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.ContactAgainTask;
import app.action.ContactDialogListener;
import app.action.StreamFailedAction;
import app.action.TaskManager;
import app.autotimer.AutoTimerEditFragment;
import app.dialog.BuyCustomDialog;
import app.dialog.TranscodingDialog;
import app.dialog.VpsDialog;
import app.epg.ProgramEvent;
import app.epg.rows.DialogSelectAdapter;
import app.timer.edit.AfterOffsetClickListener;
import app.timer.edit.BaseTimerFragment;
import app.timer.edit.BeforeOffsetClickListener;
import app.timer.edit.LocationDialog;
import app.timer.edit.TimerEditFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int noOffset;
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // The dialog itself is not opened here. An app event asks for it, using the
                // context held by the ProfileChangeListener.
                AppUtils.forContext(((ProfileChangeListener) target).context).sendEvent(null, "SHOW_PROFILE_SWITCH_DIALOG");
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                boolean autoTimerFlag = AutoTimerEditFragment.flag;
                throw null;
            case 5:
                return;
            default:
                ((LocationDialog) target).selectedIndex = which;
                return;
            case 6:
                BuyCustomDialog buyDialog = (BuyCustomDialog) target;
                int flag = BuyCustomDialog.flagNone;
                buyDialog.getClass();
                return;
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
                // cancel runs the dialog's cancel listener before dismissing it, unlike the plain
                // dismiss in kinds 11 and 17.
                dialogInterface.cancel();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 10:
            case 12:
                return;
            case 15:
                TranscodingDialog transcoding = (TranscodingDialog) target;
                // With a pendingTitle, the request is queued as a StreamFailedAction task. Without
                // one, streaming starts at once with the dialog's mode, listener, transcoding and
                // stream flags, and callback.
                if (transcoding.pendingTitle != null) {
                    TaskManager taskManager = TaskManager.getInstance(transcoding.getHostActivity());
                    String pendingTitle = transcoding.pendingTitle;
                    String label = transcoding.label;
                    ProgramEvent callback = transcoding.callback;
                    taskManager.addTask(new StreamFailedAction("Stream file", pendingTitle, false, label, callback));
                } else {
                    AppUtils.forContext(transcoding.getHostActivity()).startStream(transcoding.getHostActivity(), transcoding.mode, transcoding.listener, false, transcoding.transcodingEnabled, transcoding.streamEnabled, null, transcoding.callback);
                }
                return;
            case 16:
                VpsDialog vpsDialog = (VpsDialog) target;
                TimerEditFragment timerEditFragment = vpsDialog.timerFragment;
                // When the timer editor opened this dialog, its VPS switch is also set to match.
                // init(null) works only once the instance and sharedPrefs already exist, because
                // without a context init binds nothing.
                if (timerEditFragment != null) {
                    AppPreferences.init(null).setBoolean("check_timer_vps", vpsDialog.vpsEnabled);
                    ((Switch) timerEditFragment.rootView.findViewById(R.id.switchVPS)).setChecked(vpsDialog.vpsEnabled);
                } else {
                    AppPreferences.init(vpsDialog.getHostActivity()).setBoolean("check_timer_vps", vpsDialog.vpsEnabled);
                }
                return;
            case 17:
                dialogInterface.dismiss();
                return;
            case 18:
            case 19:
                return;
            case 20:
                ContactDialogListener contactDialogListener = (ContactDialogListener) target;
                TaskManager contactTaskManager = TaskManager.getInstance(contactDialogListener.activity);
                ContactAgainTask contactAgainTask = contactDialogListener.request;
                // The new task copies title, path and file from the original request but takes the
                // activity from the listener.
                contactTaskManager.addTask(new ContactAgainTask(contactAgainTask.title, contactAgainTask.path, contactDialogListener.activity, contactAgainTask.file));
                return;
            case 21:
                BaseTimerFragment baseTimerFragment = (BaseTimerFragment) target;
                baseTimerFragment.getClass();
                // Builds a second dialog on the clicked dialog's context with the app's dialog
                // theme. The chosen bouquet goes to DialogActionListener2 as kind 21, together
                // with the fragment and adapter.
                AlertDialog.Builder builder = new AlertDialog.Builder(((Dialog) dialogInterface).getContext(), AppUtils.forContext(((Dialog) dialogInterface).getContext()).getDialogTheme());
                builder.setTitle(R.string.bouquets);
                DialogSelectAdapter dialogSelectAdapter = new DialogSelectAdapter(((Dialog) dialogInterface).getContext());
                builder.setAdapter(dialogSelectAdapter, new DialogActionListener2(baseTimerFragment, dialogSelectAdapter, 21));
                // The positive button, labelled cancel, has no listener, so it only closes the
                // picker.
                builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
                Dialog dialog = builder.create();
                // Failures in show are ignored, for example when the window has already gone.
                try {
                    dialog.show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 22:
                // The timer is the static TimerEditFragment.timer, so this clears the start
                // padding of the timer being edited, and the labels are then redrawn from it.
                TimerEditFragment.timer.startPadding = null;
                LocationDialog locationDialog = ((BeforeOffsetClickListener) target).fragment;
                noOffset = LocationDialog.NO_OFFSET;
                locationDialog.updateOffsetLabels();
                return;
            case 23:
                // Same as kind 22, but for the end padding.
                TimerEditFragment.timer.endPadding = null;
                LocationDialog locationDialog2 = ((AfterOffsetClickListener) target).fragment;
                noOffset = LocationDialog.NO_OFFSET;
                locationDialog2.updateOffsetLabels();
                return;
        }
    }
}
