/*
 * Builds a dialog with one text field for a custom search query, prefilled with the last saved
 * query. The OK button hands the field to DialogActionListener2 under action 13, which gets the
 * field rather than a copied value. Cancel goes to DialogClickHandler action 8.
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
import app.epg.ProgramEvent;

public final class CustomSearchDialog extends BaseDialogFragment {
    public ProgramEvent service;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getHostActivity()).inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.fragment_dialog_customsearch, null);
        EditText editText = (EditText) inflate.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.editTextSearchQuery);
        AlertDialog create = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.custom_search).setView(inflate).setCancelable(true).setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, new DialogActionListener2(this, editText, 13)).setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.cancel, new DialogClickHandler(this, 8)).create();
        String stringWithDefault = AppPreferences.init(getHostActivity()).getStringWithDefault("customsearch", "");
        // Only a non-null, non-empty saved query replaces the layout's default text, so the
        // empty-string default leaves the field untouched.
        if (stringWithDefault != null && stringWithDefault.length() > 0) {
            editText.setText(stringWithDefault);
        }
        return create;
    }
}
