/*
 * Caches the six row views of the search list layout for RecyclerView binding; findViewById gives
 * null for any id the inflated layout lacks.
 */
package app.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class EventViewHolder2 extends RecyclerView.ViewHolder
{
	public final TextView nameLabel, timeLabel, afterLabel, channelLabel;
	public final ImageButton logoImage;
	public final Button logoButton;

	public EventViewHolder2(View view)
	{
		super(view);
		nameLabel = view.findViewById(R.id.eventNameLabel);
		timeLabel = view.findViewById(R.id.eventTimeLabel);
		afterLabel = view.findViewById(R.id.eventAfterlabel);
		logoImage = view.findViewById(R.id.imageButtonLogo);
		logoButton = view.findViewById(R.id.buttonLogo);
		channelLabel = view.findViewById(R.id.channelName);
	}
}
