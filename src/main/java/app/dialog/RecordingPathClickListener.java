/*
 * Handles button clicks of the recording-path manager dialog, choosing by the action passed at
 * construction. Action 0 enables every listed location and shows a new manager dialog. Action 1
 * announces a location change and closes the dialog. Any other action saves the current selection.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import app.AppUtils;

public final class RecordingPathClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RecordingPathManagerDialog owner;

    public RecordingPathClickListener(RecordingPathManagerDialog recordingPathManagerDialog, int i) {
        this.action = i;
        this.owner = recordingPathManagerDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.action;
        RecordingPathManagerDialog recordingPathManagerDialog = this.owner;
        switch (i) {
            case 0:
                // Every key of the checkbox map is enabled, whether or not its box is checked.
                ArrayList arrayList = new ArrayList();
                Iterator it = recordingPathManagerDialog.checkBoxes.keySet().iterator();
                while (it.hasNext()) {
                    arrayList.add((String) it.next());
                }
                AppUtils.getInstance(recordingPathManagerDialog.getHostActivity()).database.setLocationsEnabled(arrayList, true);
                // A fresh manager dialog is shown with the same activity. Any exception from show
                // is swallowed, so the click handler never throws.
                RecordingPathManagerDialog recordingPathManagerDialog2 = new RecordingPathManagerDialog();
                recordingPathManagerDialog2.activity = recordingPathManagerDialog.getActivity();
                try {
                    recordingPathManagerDialog2.show(recordingPathManagerDialog.getFragmentManager(), "fragment_recordingpath_dialog");
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                // The event carries a null payload and is sent before the dialog is cancelled.
                AppUtils.getInstance(recordingPathManagerDialog.getHostActivity()).sendEvent(null, "LOCATIONS_CHANGED");
                dialog.cancel();
                return;
            default:
                recordingPathManagerDialog.saveSelection();
                return;
        }
    }
}
