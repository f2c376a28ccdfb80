/*
 * Row holder for the time list: it looks up the time label, the logo image and the selection-line
 * layout once at construction, so binding code can use the fields without calling findViewById
 * again.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
    public final TextView timeText;
    public final ImageView logo;
    public final RelativeLayout selectionLine;

    public TimeViewHolder(View itemView) {
        super(itemView);

        timeText = itemView.findViewById(R.id.timeText);
        logo = itemView.findViewById(R.id.imageButtonLogo);
        selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
    }
}
