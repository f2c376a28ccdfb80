/*
 * Opens a list dialog of after-event choices on click, built on the fragment's activity with the
 * dialog theme from AppUtils and the after-event title. A chosen row is handled by
 * DialogActionListener2, which receives this listener, the adapter and request code 1. The button
 * labelled cancel has no listener of its own, so it only closes the dialog.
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

public final class AfterEventDialogClickListener implements View.OnClickListener {
    public AfterEventDialogClickListener(AutoTimerEditFragment fragment, String[] afterEventItems, TextView valueView) {
        this.fragment = fragment;
        this.afterEventItems = afterEventItems;
        this.valueView = valueView;
    }

    public final AutoTimerEditFragment fragment;
    public final String[] afterEventItems;
    public final TextView valueView;

    @Override
    public final void onClick(View view) {
        boolean flag = AutoTimerEditFragment.flag;
        final int theme = AppUtils.getInstance(fragment.getActivity()).getDialogTheme();
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), theme);
        builder.setTitle(R.string.autotimer_afterevent);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(fragment.getActivity(), R.layout.dialog_select_item);
        arrayAdapter.addAll(afterEventItems);
        // Code 1 sets this list apart from the package's other item dialogs, which pass 2 to 6.
        builder.setAdapter(arrayAdapter, new DialogActionListener2(this, arrayAdapter, 1));
        builder.setPositiveButton(R.string.cancel, null);

        final Dialog dialog = builder.create();

        // If showing fails, the exception is caught and the click has no visible effect.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
