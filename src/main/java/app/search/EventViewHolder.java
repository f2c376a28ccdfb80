/*
 * Holds the views of one search-result row, so SearchEpgAdapter can bind an event without looking
 * the views up again. If the inflated layout lacks one of these ids, findViewById returns null for
 * that field.
 */
package app.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public
final class EventViewHolder extends RecyclerView.ViewHolder
{
    public final TextView afterLabel;
    public final TextView channelNameLabel;
    /**
     * Both the logo image and the logo button are hidden for reminder rows. Otherwise they are
     * passed to bindItemViews together with the channel-logo setting.
     */
    public final ImageButton logoImage;
    public final Button logoButton;
    public final ImageButton movieMiniButton;
    public final TextView nameLabel;
    /**
     * The adapter checks this field for null before hiding it. It does not check the other views.
     */
    public final TextView dateLabel;
    public final TextView timeLabel;
    public final ImageButton timerButton;
    public final LinearLayout leftLayout;
    /**
     * The adapter makes this spacer visible only when the event shows no timer icon.
     */
    public final View placeHolder;
    
    public EventViewHolder(final View view) {
        super(view);
        // look up the item views once when the holder is created
        this.nameLabel = (TextView)view.findViewById(R.id.eventNameLabel);
        this.timeLabel = (TextView)view.findViewById(R.id.eventTimeLabel);
        this.afterLabel = (TextView)view.findViewById(R.id.eventAfterlabel);
        this.dateLabel = (TextView)view.findViewById(R.id.eventDateLabel);
        this.movieMiniButton = (ImageButton)view.findViewById(R.id.imageButtonMovieMini);
        this.logoImage = (ImageButton)view.findViewById(R.id.imageButtonLogo);
        this.logoButton = (Button)view.findViewById(R.id.buttonLogo);
        this.timerButton = (ImageButton)view.findViewById(R.id.imageButtonTimer);
        this.leftLayout = (LinearLayout)view.findViewById(R.id.layoutLeft);
        this.placeHolder = view.findViewById(R.id.placeHolderView);
        this.channelNameLabel = (TextView)view.findViewById(R.id.channelName);
    }
}
