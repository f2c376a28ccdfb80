/*
 * Holds the views of one timer list row, looked up once by id when the holder is created, so
 * binding code can reuse them without searching the layout again.
 */
package app.timer.edit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimerViewHolder2 extends RecyclerView.ViewHolder {
    public final ImageButton logoButton;
    public final ImageButton timerButton;
    public final ImageButton movieButton;

    public final Button logoTextButton;

    public final TextView channelLabel;
    public final TextView dayLabel;
    public final LinearLayout leftLayout;
    /* Main elements for each list item */
    public final TextView titleLabel;
    public final TextView timeLabel;
    public final TextView afterLabel;
    public final ProgressBar progressBar;
    public final View placeHolder;

    public TimerViewHolder2(final View view) {
        // Each lookup is cast to the expected widget type, so a view with that id of another type
        // throws ClassCastException here, while a missing id leaves the field null.
        super(view);
        this.titleLabel = (TextView) view.findViewById(R.id.eventNameLabel);
        this.timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);
        this.afterLabel = (TextView) view.findViewById(R.id.eventAfterlabel);

        this.logoButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
        this.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
        // The logo has both an image button and a text button field, and each is looked up
        // independently.
        this.logoTextButton = (Button) view.findViewById(R.id.buttonLogo);
        this.movieButton = (ImageButton) view.findViewById(R.id.imageButtonMovieMini);

        this.leftLayout = (LinearLayout) view.findViewById(R.id.layoutLeft);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarEvent);

        // placeHolder is kept as a plain View, so its layout may use any view type.
        this.placeHolder = view.findViewById(R.id.placeHolderView);

        this.dayLabel = (TextView) view.findViewById(R.id.dayseparator);
        this.channelLabel = (TextView) view.findViewById(R.id.channelName);
    }
}
