/*
 * Builds the dialog that shows premium purchase details together with the device identifier and
 * any saved registration code. Creating the dialog also queues a license task with the task
 * manager, so each creation queues one more request. The inflated view is stored in dialogView, a
 * public field that other code can read after creation.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.LicenseAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.DialogClickHandler;
import app.connection.ListingHelper;
import app.StringUtils;
import app.ui.ViewClickListener;

import de.zenrotec.dreamepg.MainActivityTV;

public final class BuyCustomDialog extends BaseDialogFragment {
    public static final int flagNone = 0;
    public View dialogView;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The view is inflated without a parent because the AlertDialog takes it through setView.
        // The buy image gets action 7 of the shared view click listener.
        this.dialogView = LayoutInflater.from(getHostActivity()).inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.fragment_dialog_buycustom, null);
        ((ImageView) this.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewBuy)).setOnClickListener(new ViewClickListener(this, 7));
        AlertDialog create = new AlertDialog.Builder(getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.style.Theme_ZenroTec_Leanback_AlertDialog_Player).setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.premium_available_title).setView(this.dialogView).setCancelable(true).setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, new DialogClickHandler(this, 6)).create();
        ListingHelper.getInstance().getClass();
        // The id is derived from the host activity and shown as plain text in textViewMAC.
        String macId = ListingHelper.getMacId(getHostActivity());
        ((TextView) this.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.textViewMAC)).setText(macId);
        ((EditText) this.dialogView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.editTextCode)).setText(AppPreferences.getInstance().getStringWithDefault("REG_KEY", ""));
        TaskManager taskManager = TaskManager.getInstance(getHostActivity());
        // Queues the license request with the device info, the device id and a boolean preference
        // that defaults to false when unset. Recreating the dialog queues another such request.
        taskManager.addTask(new LicenseAction("OC", 3, "C_" + MainActivityTV.DEFAULT_TIMEOUT_COPY, AppUtils.getInstance(getHostActivity()).getDeviceInfo(), StringUtils.getDeviceId(), AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
        return create;
    }
}
