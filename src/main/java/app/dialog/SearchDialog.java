/*
 * Builds a custom search dialog with one text field, filled in advance from the customsearch
 * preference. OK passes the field to DialogActionListener2 with mode 16, and cancel goes to
 * DialogClickHandler with mode 14.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SearchDialog extends BaseDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_customsearch, null);
		EditText et = (EditText) v.findViewById(R.id.editTextSearchQuery);
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme());
		builder.setTitle(R.string.custom_search);
		builder.setView(v);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogActionListener2(this, et, 16));
		builder.setNegativeButton(R.string.cancel, new DialogClickHandler(this, 14));
		Dialog ret = builder.create();
		// The field is filled after create(), which works because the dialog shows this same
		// inflated view. A null or empty stored text leaves the field as it was inflated.
		String searchText = AppPreferences.init(getHostActivity()).getStringWithDefault("customsearch", "");
		if (searchText != null && searchText.length() > 0) {
			et.setText(searchText);
		}
		return ret;
	}
}
