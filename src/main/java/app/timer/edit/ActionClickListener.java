/*
 * Handles a click on the timer edit screen, with the behaviour fixed by the action code passed to
 * the constructor. Code 0 opens a tag selection dialog. Code 1 opens the bouquet dialog for the
 * current bouquet. Any other code opens a recording path picker. Each branch hands its result
 * handling to the owning TimerEditFragment.
 */
package app.timer.edit;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import app.AppUtils;
import app.dialog.RecordingPathSelectDialog;
import app.epg.TitleHolder;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final TimerEditFragment owner;

    public ActionClickListener(TimerEditFragment timerEditFragment, int i) {
        this.action = i;
        this.owner = timerEditFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The first list holds every known tag title to choose from. The second holds the
                // tags already set, taken by splitting the timer's info on single spaces. For
                // example, "News Sport" gives ["News", "Sport"], while an empty info gives one
                // empty string, [""].
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                for (TitleHolder titleHolder : (ArrayList<TitleHolder>) AppUtils.getInstance((Context) null).getTagList()) {
                    arrayList.add(titleHolder.title);
                }
                Collections.addAll(arrayList2, TimerEditFragment.getTimer().getInfo().split(" "));
                this.owner.showSelectionDialog(R.id.textViewTags, arrayList, arrayList2, 0);
                return;
            case 1:
                this.owner.showBouquetDialog(AppUtils.getInstance((Context) null).currentBouquet);
                return;
            default:
                FragmentManager fragmentManager = this.owner.getFragmentManager();
                RecordingPathSelectDialog recordingPathSelectDialog = new RecordingPathSelectDialog();
                recordingPathSelectDialog.activity = null;
                // The owner is passed in as the dialog's tree adapter, and its current location
                // becomes the preselected path.
                recordingPathSelectDialog.treeAdapter = this.owner;
                recordingPathSelectDialog.selectedPath = this.owner.getLocation();
                try {
                    recordingPathSelectDialog.show(fragmentManager, "fragment_recordingpath_dialog");
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
