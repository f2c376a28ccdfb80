/*
 * View holder of a movie row (listitem_movie_details) in MovieRecyclerViewAdapter: title, date
 * and size, description, seen progress, cover or picon, the group/timer icon and the stream
 * divider. locationView, progressBar, divider and timerButton may be absent from the layout.
 */
package app.movies;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MovieViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView detailView;
    public final TextView descriptionView;
    public final TextView noCoverView;
    public final TextView locationView;
    public final ProgressBar progressBar;
    public final ImageButton coverView;
    public final ImageButton timerButton;
    public final Button coverContainer;
    public final View divider;
    public final View spacer;
    public final View progressContainer;
    public final LinearLayout background;

    public MovieViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.titleView);
        detailView = view.findViewById(R.id.detailView);
        descriptionView = view.findViewById(R.id.descriptionView);
        noCoverView = view.findViewById(R.id.noCoverView);
        locationView = view.findViewById(R.id.locationView);
        progressBar = view.findViewById(R.id.progressBar);
        coverView = view.findViewById(R.id.coverView);
        timerButton = view.findViewById(R.id.timerButton);
        coverContainer = view.findViewById(R.id.coverContainer);
        divider = view.findViewById(R.id.divider);
        spacer = view.findViewById(R.id.spacer);
        progressContainer = view.findViewById(R.id.progressContainer);
        background = view.findViewById(R.id.background);
    }
}
