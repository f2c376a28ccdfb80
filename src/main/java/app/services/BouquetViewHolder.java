/*
 * Holds the name text, type icon and selection background of one bouquet selection row. The views
 * are looked up once when the row is inflated, so each bind reuses them without searching the
 * layout again.
 */
package app.services;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * RecyclerView.ViewHolder for BouquetSelectionAdapter.
 */
public final class BouquetViewHolder extends RecyclerView.ViewHolder {
    public final TextView bouquetText;
    public final ImageView logo;
    public final RelativeLayout selectionLine;

    /**
     * Creates the holder instance.
     *
     * @param itemView the item view
     */
    public BouquetViewHolder(View itemView) {
        super(itemView);
        bouquetText = itemView.findViewById(R.id.bouquetText);
        logo = itemView.findViewById(R.id.imageButtonLogo);
        selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
    }
}
