/*
 * Opens a list dialog of search-case choices on click, built on the clicked view's context with
 * the dialog theme from AppUtils and the search-case title. A chosen row goes to
 * DialogActionListener2 together with this listener, the adapter and request code 3. The button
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

public final class SearchCaseDialogClickListener implements View.OnClickListener {
    public SearchCaseDialogClickListener(AutoTimerEditFragment fragment, String[] searchCaseItems, TextView valueView) {
        this.fragment = fragment;
        this.searchCaseItems = searchCaseItems;
        this.valueView = valueView;
    }

    public final AutoTimerEditFragment fragment;
    public final String[] searchCaseItems;
    public final TextView valueView;

    @Override
    public final void onClick(View view) {
        boolean flag = AutoTimerEditFragment.flag;
        final int theme = AppUtils.getInstance(null).getDialogTheme();
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), theme);
        builder.setTitle(R.string.autotimer_searchcase);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(view.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(searchCaseItems);
        // Code 3 sets this list apart from the other item dialogs here, which pass 1, 2 and 4 to
        // 6.
        builder.setAdapter(arrayAdapter, new DialogActionListener2(this, arrayAdapter, 3));
        builder.setPositiveButton(R.string.cancel, null);

        final Dialog dialog = builder.create();

        // If showing fails, the exception is caught and nothing appears.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
