/*
 * Handles item clicks in the playback fragment's rows. A clicked ProgramEvent is played through
 * the fragment's video activity, and then that activity's settings are refreshed. Items of any
 * other type are ignored.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.epg.ProgramEvent;

public final class ItemClickListener implements OnItemViewClickedListener {

    public final VideoPlaybackFragment fragment;

    public ItemClickListener(VideoPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row clickedRow = row;

        if (item instanceof ProgramEvent) {
            fragment.getVideoActivity().playEvent((ProgramEvent) item);
            fragment.getVideoActivity().refreshSettings();
        }
    }

}
