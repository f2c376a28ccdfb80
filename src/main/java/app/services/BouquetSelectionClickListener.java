/*
 * Routes a tap on a bouquet selection row, or on its text, to selectBouquet. The position is read
 * from the holder at click time, so it matches the row's current place in the adapter rather than
 * its place at bind time. Both types do the same.
 */
package app.services;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BouquetSelectionClickListener implements View.OnClickListener {
    public final int viewType;
    public final BouquetSelectionAdapter owner;
    public final RecyclerView.ViewHolder holder;

    public BouquetSelectionClickListener(BouquetSelectionAdapter bouquetSelectionAdapter,
        RecyclerView.ViewHolder holder,
        int viewType)
    {
        this.viewType = viewType;
        this.owner = bouquetSelectionAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (viewType) {
            case 0:
                owner.getClass();
                owner.selectBouquet(holder.getAdapterPosition());
                return;
            default:
                owner.getClass();
                owner.selectBouquet(holder.getAdapterPosition());
        }
    }
}
