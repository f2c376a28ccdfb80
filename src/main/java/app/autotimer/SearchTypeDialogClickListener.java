/*
 * Opens a list dialog of search-type choices on click, built on the clicked view's context with
 * the dialog theme from AppUtils and the search-type title. A chosen row goes to
 * DialogActionListener2 together with this listener, the adapter and request code 4. The button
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

public final class SearchTypeDialogClickListener implements View.OnClickListener {
    public SearchTypeDialogClickListener(AutoTimerEditFragment fragment, String[] searchTypeItems, TextView valueView) {
        this.fragment = fragment;
        this.searchTypeItems = searchTypeItems;
        this.valueView = valueView;
    }

    public final AutoTimerEditFragment fragment;
    public final String[] searchTypeItems;
    public final TextView valueView;

    @Override
    public final void onClick(View view) {
        boolean flag = AutoTimerEditFragment.flag;
        final int theme = AppUtils.getInstance(null).getDialogTheme();
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), theme);
        builder.setTitle(R.string.autotimer_searchtype);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(view.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(searchTypeItems);
        // Code 4 sets this list apart from the other item dialogs here, which pass 1 to 3, 5 and
        // 6.
        builder.setAdapter(arrayAdapter, new DialogActionListener2(this, arrayAdapter, 4));
        builder.setPositiveButton(R.string.cancel, null);

        final Dialog dialog = builder.create();

        // If showing fails, the exception is caught and nothing appears.
        try {
            dialog.show();
        } catch (Exception e) {
        }

    }
}
