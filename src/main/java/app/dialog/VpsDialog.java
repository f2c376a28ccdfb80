/*
 * VPS setup dialog, opened when VPS is switched on in the timer editor (or in the old timer
 * settings). It asks the receiver whether VPS works (VpsCheckAction, answered by the VPS_CHECK
 * event, which TaskRunnable kind 13 shows in the rows of rootView), lets the VPS channels be chosen
 * in a SelectionDialog (stored as VPS_SERVICES, commas inside a name as "#31#"), and on OK stores
 * check_timer_vps (DialogClickHandler kind 16).
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import android.support.v4.media.TaskRunnable;

import app.AppUtils;
import app.action.TaskManager;
import app.action.VpsCheckAction;
import app.connection.AppPreferences;
import app.connection.DialogClickHandler;
import app.timer.edit.TimerEditFragment;
import app.transfer.SelectionDialog;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public final class VpsDialog extends BaseDialogFragment implements PropertyChangeListener {
    public TimerEditFragment timerFragment;
    public View rootView;
    public boolean valid = false;
    public boolean vpsEnabled = false;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_vps, null);
        AppUtils.getInstance(getHostActivity()).addListener(this);
        TaskManager.getInstance(getHostActivity()).addTask(new VpsCheckAction());
        return new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme())
                .setTitle(R.string.vps_failed_title)
                .setView(this.rootView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, 16))
                .setNegativeButton(R.string.cancel, new DismissClickListener(0))
                .create();
    }

    @Override
    public final void onDestroy() {
        AppUtils.getInstance(getHostActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("VPS_CHECK".equals(event.getPropertyName()) && getHostActivity() != null) {
            this.vpsEnabled = Boolean.TRUE.equals(event.getNewValue());
            getHostActivity().runOnUiThread(new TaskRunnable(this, event, 13));
        }
    }

    /**
     * Opens the choice of the VPS channels: labels and keys are the channels, selected the ones
     * stored so far.
     */
    public final void refreshLists(List labels, List keys, List selected) {
        SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.labels = new ArrayList<String>(labels);
        selectionDialog.keys = new ArrayList<String>(keys);
        selectionDialog.setSelected(new ArrayList<String>(selected));
        selectionDialog.listener = this;
        selectionDialog.showVpsDefault = true;
        selectionDialog.show(getFragmentManager(), "fragment_vps_services");
    }

    public final void onSelected(List labels, List keys) {
        StringBuilder services = new StringBuilder();
        for (Object key : keys) {
            if (services.length() > 0) {
                services.append(",");
            }
            services.append(((String) key).replace(",", "#31#"));
        }
        AppPreferences.init(getHostActivity()).setString("VPS_SERVICES", services.toString());
    }
}
