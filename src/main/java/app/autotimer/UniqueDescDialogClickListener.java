/*
 * Opens a list dialog of unique-description choices on click, built on the clicked view's context
 * with the dialog theme from AppUtils and the matching title. A chosen row goes to
 * DialogActionListener2 together with this listener, the adapter and request code 6. The button
 * labelled cancel only closes the dialog.
 */
package app.autotimer;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class UniqueDescDialogClickListener implements View.OnClickListener {
    public UniqueDescDialogClickListener(AutoTimerEditFragment fragment, String[] uniqueDescItems, TextView valueView) {
        this.fragment = fragment;
        this.uniqueDescItems = uniqueDescItems;
        this.valueView = valueView;
    }

    public final AutoTimerEditFragment fragment;
    public final String[] uniqueDescItems;
    public final TextView valueView;

    @Override
    public final void onClick(View v) {
        boolean flag = AutoTimerEditFragment.flag;
        final int theme = AppUtils.getInstance(null).getDialogTheme();
        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), theme);
        builder.setTitle(R.string.autotimer_unique_desc);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(v.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(uniqueDescItems);
        // Code 6 sets this list apart from the other item dialogs here, which pass 1 to 5.
        builder.setAdapter(arrayAdapter, new DialogActionListener2(this, arrayAdapter, 6));
        builder.setPositiveButton(R.string.cancel, null);

        final Dialog dialog = builder.create();

        // If showing fails, the exception is caught and nothing appears.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
