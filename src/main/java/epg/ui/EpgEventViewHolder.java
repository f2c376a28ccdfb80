/*
 * Holds the widgets of one event row, looked up once by id so that binding does not search the
 * view tree again. A layout may lack some of these ids, and findViewById then leaves that field
 * null; the adapter checks several fields for null and uses a null left table to detect the phone
 * layout.
 */
package epg.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class EpgEventViewHolder extends RecyclerView.ViewHolder
{
    public final ImageButton movieButton;
    public final ImageButton movieMiniButton;
    public final TextView detailsLabel;
    public final TextView timeLabel;
    public final ImageButton timerButton;
    public final TextView nameLabel;
    public final ImageButton streamButton;
    /**
     * Null marks the phone layout for EpgSingleAdapter.
     */
    public final TableLayout leftTable;
    public final TableRow progressRow;
    public final TextView dateLabel;
    public final View daySeparator;
    public final TextView dayLabel;
    public final ProgressBar progressBar;

    /**
     * Each cast assumes that an id, when present, belongs to a widget of the matching type in the
     * inflated layout; otherwise a ClassCastException is thrown here.
     */
    public EpgEventViewHolder(View view)
    {
        super(view);
        this.nameLabel = (TextView)view.findViewById(R.id.eventNameLabel);
        this.timeLabel = (TextView)view.findViewById(R.id.eventTimeLabel);
        this.dateLabel = (TextView)view.findViewById(R.id.eventDateLabel);
        this.detailsLabel = (TextView)view.findViewById(R.id.eventDetailsLabel);
        this.movieMiniButton = (ImageButton)view.findViewById(R.id.imageButtonMovieMini);
        this.streamButton = (ImageButton)view.findViewById(R.id.imageButtonStream);
        this.movieButton = (ImageButton)view.findViewById(R.id.imageButtonMovie);
        this.timerButton = (ImageButton)view.findViewById(R.id.imageButtonTimer);
        this.leftTable = (TableLayout)view.findViewById(R.id.tableLayoutLeft);
        this.progressBar = (ProgressBar)view.findViewById(R.id.progressBarEvent);
        this.progressRow = (TableRow)view.findViewById(R.id.tableRowProgressList);
        this.daySeparator = view.findViewById(R.id.dayseparator);
        this.dayLabel = (TextView)view.findViewById(R.id.textviewDay);
    }
}
