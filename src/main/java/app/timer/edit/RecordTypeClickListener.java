/*
 * Opens a themed list dialog of record-type choices when the field is clicked. The adapter is
 * rebuilt from the items array on each click. A tapped row is passed to DialogActionListener2 with
 * this listener, the adapter and code 23, which makes the public items and target fields reachable
 * from there. The cancel button has no listener and only closes the dialog.
 */
package app.timer.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class RecordTypeClickListener implements View.OnClickListener {
    public final String[] items;
    public final TextView target;
    public final TimerEditFragment owner;

    public RecordTypeClickListener(TimerEditFragment timerEditFragment, String[] strArr, TextView textView) {
        this.owner = timerEditFragment;
        this.items = strArr;
        this.target = textView;
    }

    @Override
    public final void onClick(View view) {
        boolean reload = DreamFragment.forceReload;
        int theme = AppUtils.getInstance((Context) null).getDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity(), theme);
        builder.setTitle(R.string.record_type);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.owner.getActivity(), R.layout.dialog_select_item);
        arrayAdapter.addAll(this.items);
        builder.setAdapter(arrayAdapter, new DialogActionListener2(this, arrayAdapter, 23));
        builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        AlertDialog create = builder.create();
        // If showing the dialog throws, the exception is swallowed and the click has no effect.
        try {
            create.show();
        } catch (Exception unused) {
        }
    }
}
