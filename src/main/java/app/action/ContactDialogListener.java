/*
 * Handles the confirm button of a contact dialog. With an empty or blank entry it shows a warning
 * dialog; otherwise it passes the typed text, the stored request and the activity to
 * TaskManager.sendSupportMail.
 */
package app.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogClickHandler;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ContactDialogListener implements DialogInterface.OnClickListener {
	
	public final EditText mInput;
	public final Activity activity;
	public final ContactAgainTask request;

	public ContactDialogListener(final EditText input, final Activity activity, final ContactAgainTask request) {
		mInput = input;
		this.activity = activity;
		this.request = request;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimming first means an entry of only spaces counts as missing.
		if (mInput.getText().toString().trim().length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
			builder.setTitle(R.string.contact_support_title_dialog);
			builder.setMessage(R.string.contact_support_missing);
			builder.setPositiveButton(R.string.ok, new DialogClickHandler(this, 20));
			Dialog dialog2 = builder.create();
			try {
				dialog2.show();
			} catch (Exception e) {
				// ignored
			}
		} else {
			String email = mInput.getText().toString();
			// The untrimmed text is passed on, so leading or trailing spaces reach the mail call.
			TaskManager.sendSupportMail(request, activity, email);
		}
	}

}
