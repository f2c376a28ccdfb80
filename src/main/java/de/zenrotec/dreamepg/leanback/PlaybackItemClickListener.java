/*
 * Click listener for playback rows that plays a clicked ProgramEvent through the fragment's video
 * activity and then refreshes that activity's settings; clicks on other item types do nothing.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.epg.ProgramEvent;

public final class PlaybackItemClickListener
        implements
        OnItemViewClickedListener {

    public final VideoPlaybackFragment
            playbackFragment;

    public PlaybackItemClickListener(
            VideoPlaybackFragment pbf) {
        playbackFragment = pbf;
    }

    @Override
    public final void onItemClicked(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row) {
        Row r = row;

        if (item instanceof ProgramEvent) {
            ProgramEvent i = (ProgramEvent) item;
            // Playback starts before the settings refresh, and both calls go to the activity
            // returned by the fragment passed at construction.
            playbackFragment.getVideoActivity().playEvent(i);
            playbackFragment.getVideoActivity().refreshSettings();
        }
    }
}
