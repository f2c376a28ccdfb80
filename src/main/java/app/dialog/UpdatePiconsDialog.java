/*
 * Asks the user to confirm a picon update. OK hands this fragment and the host activity to
 * DialogActionListener2 with code 17, and cancel goes to CancelDialogListener with code 2.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.connection.CancelDialogListener;
import app.connection.DialogActionListener2;

public final class UpdatePiconsDialog extends BaseDialogFragment {
    public static final int UPDATE_MODE = 0x00;
    public ProgressDialog progressDialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is read once here so that the OK listener holds the same activity the
        // dialog was built with.
        final Activity con = this.getHostActivity();

        return new AlertDialog.Builder(this.getHostActivity(), AppUtils.obtain(getHostActivity()).getAlertDialogTheme())
                .setTitle(R.string.update_picons_title)
                .setMessage(R.string.update_picons_text)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogActionListener2(this, con, 17))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(2)).create();
    }
}
