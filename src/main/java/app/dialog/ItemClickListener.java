/*
 * Click listener for rows of a TimeSelectionAdapter list. It fetches the ProgramEvent at the
 * holder's current adapter position and broadcasts it through AppUtils under the adapter's prefix
 * as the property name. Mode 0 and every other mode run the same steps.
 */
package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.ProgramEvent;
import app.transfer.DreamFragment;
import app.AppUtils;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final TimeSelectionAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ItemClickListener(TimeSelectionAdapter adapter, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The position is read at click time rather than bind time, so the event matches
                // the row as it now stands.
                ProgramEvent event = adapter.getItemAt(holder.getAdapterPosition(), true);
                event.getTitle();
                boolean reload = DreamFragment.forceReload;
                // Listeners registered with AppUtils receive the event as the new value under the
                // property name adapter.prefix.
                AppUtils.getInstance(null).firePropertyChange(event, adapter.prefix);
                break;

            default:
                event = adapter.getItemAt(holder.getAdapterPosition(), true);
                event.getTitle();
                reload = DreamFragment.forceReload;
                AppUtils.getInstance(null).firePropertyChange(event, adapter.prefix);
                break;
        }
    }
}
