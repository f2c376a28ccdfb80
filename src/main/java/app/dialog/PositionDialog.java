/*
 * Builds a dialog with one text field for changing a service's position, prefilled with the
 * current position. The OK button hands the field to DialogActionListener2 under action 12, and
 * cancel goes to DialogClickHandler action 7. service and position must be set before the dialog
 * is created, since onCreateDialog reads them.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;
import app.epg.Bouquet;
import app.epg.Service2;

public final class PositionDialog extends BaseDialogFragment {
    public Bouquet service;
    public Service2 sourceList;
    public boolean relative;
    public int position;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getHostActivity()).inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.fragment_dialog_position, null);
        EditText editText = (EditText) inflate.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.editTextPosition);
        AlertDialog create = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.svc_change_pos).setView(inflate).setCancelable(true).setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, new DialogActionListener2(this, editText, 12)).setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.cancel, new DialogClickHandler(this, 7)).create();
        Bouquet bouquet = this.service;
        if (bouquet != null && bouquet.radio) {
            // Both branches show the position unchanged; for example, 5 shows as "5". A null
            // service takes the else branch.
            editText.setText("" + (this.position + 0));
        } else {
            editText.setText("" + this.position);
        }
        return create;
    }
}
