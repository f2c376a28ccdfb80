/*
 * Handles the reorder controls of a bouquet service row. Types 0 and 1 queue a ProgramTask that
 * moves the service one place up or down in the adapter's bouquet. Any other type opens a
 * PositionDialog where a target position can be chosen.
 */
package app.services;

import android.app.FragmentManager;
import android.view.View;

import app.action.ProgramTask;
import app.action.TaskManager;
import app.dialog.PositionDialog;
import app.epg.Bouquet;
import app.epg.Service2;

public final class BouquetMoveClickListener implements View.OnClickListener {
    public final int viewType;
    public final BouquetDetailAdapter adapter;
    public final Service2 item;

    public BouquetMoveClickListener(BouquetDetailAdapter adapter,
        Service2 item,
        int viewType)
    {
        this.viewType = viewType;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (viewType) {
            case 0:
                // Example: a service at index 3 is queued to move to 2. The last argument is true
                // for TV bouquets and false for radio ones.
                TaskManager.getInstance(adapter.activity).addTask(
                    new ProgramTask(
                        "Move svc " + item.getServiceRef() + " to " + (item.index - 1),
                        item,
                        adapter.bouquet,
                        item.index - 1,
                        !adapter.bouquet.radio));
                return;
            case 1:
                TaskManager.getInstance(adapter.activity).addTask(
                    new ProgramTask(
                        "Move svc " + item.getServiceRef() + " to " + (item.index + 1),
                        item,
                        adapter.bouquet,
                        item.index + 1,
                        !adapter.bouquet.radio));
                return;
            default:
                // The dialog is preset with the 1-based position, index + 1, as an absolute
                // position rather than a relative one.
                Bouquet toBq = adapter.bouquet;
                int position = item.index + 1;
                FragmentManager fm = adapter.activity.getFragmentManager();
                PositionDialog positionDialog = new PositionDialog();

                // Any exception from setting up or showing the dialog is swallowed, so the click
                // then does nothing.
                try {
                    positionDialog.position = position;
                    positionDialog.service = toBq;
                    positionDialog.relative = false;
                    positionDialog.sourceList = item;
                    positionDialog.show(fm, "fragment_pos_dialog");
                } catch (Exception unused) {
                }
        }
    }
}
