/*
 * Opens a numeric input dialog for the timer's end padding, prefilled from
 * TimerEditFragment.timer.endPadding or "0" when unset. OK hands the text field to
 * DialogActionListener2 with code 25, and the neutral remove button goes to DialogClickHandler
 * with code 23. The static timer is read directly rather than through getTimer(), so it must
 * already be set when the view is clicked.
 */
package app.timer.edit;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AfterOffsetClickListener implements View.OnClickListener {
    public final LocationDialog fragment;

    public AfterOffsetClickListener(LocationDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        boolean forceReload = DreamFragment.forceReload;
        int theme = AppUtils.getAppInstance(null).getDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), theme);
        builder.setTitle(R.string.autotimer_offset_after);
        EditText editText = new EditText(this.fragment.getActivity());
        Integer offset = TimerEditFragment.timer.endPadding;
        // A null padding is shown as 0, so the field never starts empty.
        if (offset != null) {
            editText.setText(String.valueOf(offset));
        } else {
            editText.setText("0");
        }
        editText.setPadding(AppUtils.dp(16), AppUtils.dp(16), AppUtils.dp(16), AppUtils.dp(16));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);
        builder.setPositiveButton(R.string.ok, new DialogActionListener2(this, editText, 25));
        builder.setNeutralButton(R.string.remove_entry, new DialogClickHandler(this, 23));
        Dialog dialog = builder.create();
        // Any exception from showing the dialog is swallowed, so a failed show leaves the click
        // without visible effect.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
