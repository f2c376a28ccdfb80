/*
 * Caches the title text, logo image and selection line of one service row, looked up once from the
 * inflated view so binding avoids repeated findViewById calls.
 */
package app.services;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {
   public final View selectionLine;
   public final ImageView logoImage;
   public final TextView titleText;

   public ServiceViewHolder(View view) {
      super(view);
      this.titleText = (TextView)view.findViewById(R.id.serviceText);
      this.logoImage = (ImageView)view.findViewById(R.id.imageButtonLogo);
      this.selectionLine = view.findViewById(R.id.layoutSelectionLine);
   }
}
