/*
 * Holds the views of one timer row: the name label, the time label and the status icon. Adapters
 * set them in onBindViewHolder without repeating findViewById. The row layout must contain these
 * ids, or the fields are null.
 */
package app.timer.edit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimerViewHolder extends RecyclerView.ViewHolder {
    public final TextView eventName;
    public final TextView eventTime;
    public final ImageButton statusButton;

    public TimerViewHolder(View view) {
        super(view);
        this.eventName = (TextView) view.findViewById(R.id.eventNameLabel);
        this.eventTime = (TextView) view.findViewById(R.id.eventTimeLabel);
        this.statusButton = (ImageButton) view.findViewById(R.id.imageButtonStatus);
        // The link button and placeholder view are looked up but not stored in any field.
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButtonTimerLink);
        view.findViewById(R.id.placeHolderView);
    }
}
