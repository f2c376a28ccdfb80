/*
 * Click handler whose mode chooses between tag handling and recording-path selection. Mode 0
 * gathers the titles of the tags that AppUtils loads. Any other mode opens
 * RecordingPathSelectDialog preset to the fragment's current recording path, with the fragment set
 * as its tree adapter.
 */
package app.autotimer;

import android.app.FragmentManager;
import android.view.View;

import app.AppUtils;
import app.dialog.RecordingPathSelectDialog;
import app.epg.TitleHolder;

import java.util.ArrayList;

public final class RecordingPathClickListener implements View.OnClickListener {
    public final int mode;
    public final AutoTimerEditFragment fragment;

    public RecordingPathClickListener(AutoTimerEditFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                final ArrayList<String> list = new ArrayList<>();
                final ArrayList<String> test = new ArrayList<>();
                // Only each holder's title is kept, in load order.
                for (TitleHolder holder : AppUtils.getInstance(null).loadTags())
                    list.add(holder.title);
                boolean flag = AutoTimerEditFragment.flag;
                throw null;
            default:
                final FragmentManager fragmentManager = fragment.getFragmentManager();
                final RecordingPathSelectDialog recordingPathSelectDialog = new RecordingPathSelectDialog();

                recordingPathSelectDialog.setActivity(null);

                recordingPathSelectDialog.treeAdapter = fragment;
                // The current path is read from the fragment when the dialog opens, so the dialog
                // starts from the value stored at that moment.
                recordingPathSelectDialog.selectedPath = fragment.getRecordingPath();
                // The dialog is shown under a fixed tag; if showing fails, the exception is caught
                // and the click does nothing.
                try {
                    recordingPathSelectDialog.show(fragmentManager, "fragment_recordingpath_dialog");
                } catch (final Exception e) {
                }
        }

    }
}
