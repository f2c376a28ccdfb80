/*
 * One click listener shared by several screens. actionType picks the handler and decides what
 * target, payload and extra must be; a wrong type for the case fails with a ClassCastException on
 * click. The cases cover selecting a bouquet service, queuing a data update, auto timer selection,
 * the timer repeat dialog, and filling a text field from a program event.
 */
package app.services;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.action.DataUpdateAction;
import app.action.DataUpdateFinishedTask;
import app.action.TaskManager;
import app.autotimer.AutoTimer;
import app.timer.edit.AutoTimerAdapter;
import app.timer.edit.TimerEditFragment;
import app.timer.edit.TimerPagerFragment;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

/**
 * Generic on click listener.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Creates the listener.
     *
     * @param target   target
     * @param payload  first parameter
     * @param extra    second parameter
     * @param actionType select case
     */
    public MultiActionClickListener(Object target,
        Object payload,
        Object extra,
        int actionType)
    {
        this.actionType = actionType;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Example: case 3 needs target to be an AutoTimerAdapter, payload the AutoTimer and extra
        // the row view.
        int i = actionType;
        Object obj = target;
        Object view2 = extra;
        Object obj2 = payload;
        switch (i) {
            // Target is the BouquetDetailAdapter and extra the Service2; the clicked view is
            // passed on.
            case 0:
                ((PlayerControlViews) obj2).getClass();
                ((BouquetDetailAdapter) obj).onItemSelected(view, (Service2) view2);
                return;
            case 1:
                Activity activity = (Activity) obj2;
                // Cases 1 and 2 do the same. Payload is the Activity used to reach the TaskManager
                // and extra is the Service2 to update, and a DATA_UPDATE_FINISHED task is added
                // after the update task.
                TaskManager.getInstance(activity).addTask(
                    new DataUpdateAction("Data update",
                        4,
                        (Service2) view2,
                        false,
                        false,
                        false,
                        true,
                        true));
                TaskManager.getInstance(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                return;
            case 2:
                Activity activity2 = (Activity) obj2;
                TaskManager.getInstance(activity2).addTask(
                    new DataUpdateAction("Data update",
                        4,
                        (Service2) view2,
                        false,
                        false,
                        false,
                        true,
                        true));
                TaskManager.getInstance(activity2).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                return;
            case 3:
                AutoTimerAdapter autoTimerAdapter = (AutoTimerAdapter) obj;
                // With nothing selected, a tap clears the adapter and opens the editor for this
                // timer, if the fragment is set. With a selection active, the tap only toggles
                // this timer.
                if (autoTimerAdapter.getSelectedEvents().size() == 0) {
                    autoTimerAdapter.clear();
                    TimerPagerFragment timerPagerFragment = (TimerPagerFragment) autoTimerAdapter.fragment;
                    if (timerPagerFragment != null) {
                        timerPagerFragment.onCreateContent();
                        boolean forceReload = DreamFragment.forceReload;
                        timerPagerFragment.showAutoTimerEditor((AutoTimer) obj2, false);
                        return;
                    }
                    return;
                }
                autoTimerAdapter.toggleSelection((View) view2, (AutoTimer) obj2);
                return;
            case 4:
                TimerEditFragment timerEditFragment = (TimerEditFragment) obj;
                // Payload and extra are the two lists handed to the repeat selection dialog.
                timerEditFragment.showSelectionDialog(R.id.textViewRepeat, (List) obj2, (List) view2, 1);
                return;
            default:
                // Payload is a ProgramEvent, possibly null, whose combined name fills the EditText
                // in extra; a null event leaves the text as it is.
                ProgramEvent programEvent = (ProgramEvent) obj2;
                if (programEvent != null) {
                    EditText editText = (EditText) view2;
                    editText.setText(programEvent.getCombinedName(false));
                    return;
                }
                return;
        }
    }

}
