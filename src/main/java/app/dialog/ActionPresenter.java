/*
 * Touch on the add / remove texts of the locations dialog (LocationsDialog): kind 0 opens the
 * dialog that adds a movie location (RecordingPathDialog), kind 1 queues the check that removes
 * the locations no longer found on the receiver (MessageAction in delete mode, answered by
 * LOCATIONS_FOLDER_DELETE_FINISHED).
 */
package app.dialog;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;

import app.action.MessageAction;
import app.action.TaskManager;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ActionPresenter implements View.OnTouchListener {
    public final LocationsDialog dialog;
    public final int kind;

    public ActionPresenter(LocationsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (kind == 0) {
            RecordingPathDialog addDialog = new RecordingPathDialog();
            addDialog.setActivity(dialog.getHostActivity());
            try {
                addDialog.show(dialog.getFragmentManager(), "fragment_recordingpath_additional");
            } catch (Exception e) {
            }
        } else {
            dialog.progressDialog = ProgressDialog.show(dialog.getHostActivity(), null, dialog.getHostActivity().getString(R.string.please_wait), true);
            TaskManager.getInstance(dialog.getHostActivity()).addTask(new MessageAction("Location Delete FTP", null, false, true));
        }
        return true;
    }
}
