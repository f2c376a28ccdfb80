/*
 * Click handler for the movie list screen that writes static state on the list fragment or the
 * video activity and then opens the next screen. Range, sort-button and NimInfo clicks start a new
 * movie list activity and finish the current one, so the list is rebuilt from the updated sort,
 * range or location values. Program events open the video player when access allows it; otherwise
 * the main activity is started with a BUY action. Clicks on any other item type do nothing.
 */
package app.connection;

import android.content.Intent;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.StringUtils;
import app.epg.ProgramEvent;
import app.epg.IconItem;
import app.epg.NimInfo;
import app.epg.RangeSpec;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import de.zenrotec.dreamepg.ListActivityTVMovie;
import de.zenrotec.dreamepg.ListFragmentTVMovie;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class MovieListClickListener implements OnItemViewClickedListener {
    public final ListFragmentTVMovie fragment;

    public MovieListClickListener(ListFragmentTVMovie listFragmentTVMovie) {
        this.fragment = listFragmentTVMovie;
    }

    @Override // androidx.leanback.widget.OnItemViewClickedListener
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row row2 = row;
        boolean z = item instanceof RangeSpec;
        ListFragmentTVMovie listFragmentTVMovie = this.fragment;
        // The range is kept in a static field so it outlives this activity, which is finished
        // right after the new list starts.
        if (z) {
            ListFragmentTVMovie.sortState = (RangeSpec) item;
            Intent intent = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) ListActivityTVMovie.class);
            listFragmentTVMovie.getActivity().startActivity(intent);
            listFragmentTVMovie.getActivity().finish();
            return;
        }
        if (item instanceof ProgramEvent) {
            ProgramEvent epgEvent = (ProgramEvent) item;
            // hasFullAccess grants access outright; otherwise an event with a folder path is
            // checked by its subtitle against ChannelIdSet.ids, and one without by its service
            // reference against BouquetRowAdapter.rowAdapters.
            boolean zIsEventAvailable = StringUtils.hasFullAccess();
            if (!zIsEventAvailable) {
                if (epgEvent.hasFolderPath()) {
                    zIsEventAvailable = ChannelIdSet.ids.contains(epgEvent.subtitle);
                } else {
                    zIsEventAvailable = BouquetRowAdapter.rowAdapters.contains(epgEvent.getServiceRef());
                }
            }
            if (!zIsEventAvailable) {
                // Without access, the fragment starts the main activity with the BUY action and
                // the list activity is not finished.
                Intent intent2 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) MainActivityTV.class);
                intent2.setAction("BUY");
                listFragmentTVMovie.startActivity(intent2);
                return;
            } else {
                // The event and the clicked row's header name reach the video activity through its
                // static fields, not through intent extras.
                TVVideoActivity.currentChannel = epgEvent;
                TVVideoActivity.currentServiceRef = row2.getHeaderItem().getName();
                Intent intent3 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) TVVideoActivity.class);
                listFragmentTVMovie.getActivity().startActivity(intent3);
                return;
            }
        }
        if (item instanceof IconItem) {
            IconItem iconItem = (IconItem) item;
            String str = iconItem.label;
            // Pressing the active sort again flips the direction, while switching sorts resets it:
            // ascending for alpha and channel, descending for date. E.g. with sortMode 0 and
            // ascending true, SORT_ALPHA gives descending; from sortMode 1, SORT_ALPHA gives
            // ascending.
            if ("SORT_ALPHA".equals(str)) {
                if (ListFragmentTVMovie.sortMode == 0) {
                    ListFragmentTVMovie.ascending = !ListFragmentTVMovie.ascending;
                } else {
                    ListFragmentTVMovie.ascending = true;
                }
                ListFragmentTVMovie.sortMode = 0;
                Intent intent4 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) ListActivityTVMovie.class);
                listFragmentTVMovie.getActivity().startActivity(intent4);
                listFragmentTVMovie.getActivity().finish();
                return;
            }
            if ("SORT_DATE".equals(iconItem.label)) {
                if (ListFragmentTVMovie.sortMode == 1) {
                    ListFragmentTVMovie.ascending = !ListFragmentTVMovie.ascending;
                } else {
                    ListFragmentTVMovie.ascending = false;
                }
                ListFragmentTVMovie.sortMode = 1;
                Intent intent5 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) ListActivityTVMovie.class);
                listFragmentTVMovie.getActivity().startActivity(intent5);
                listFragmentTVMovie.getActivity().finish();
                return;
            }
            if ("SORT_CHANNEL".equals(iconItem.label)) {
                if (ListFragmentTVMovie.sortMode == 2) {
                    ListFragmentTVMovie.ascending = !ListFragmentTVMovie.ascending;
                } else {
                    ListFragmentTVMovie.ascending = true;
                }
                ListFragmentTVMovie.sortMode = 2;
                Intent intent6 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) ListActivityTVMovie.class);
                listFragmentTVMovie.getActivity().startActivity(intent6);
                listFragmentTVMovie.getActivity().finish();
                return;
            }
            // Icon items with any other label are ignored.
            return;
        }
        if (item instanceof NimInfo) {
            // The NimInfo type becomes the list's locationPath before the list is reopened.
            ListFragmentTVMovie.locationPath = ((NimInfo) item).type;
            Intent intent7 = new Intent(listFragmentTVMovie.getActivity(), (Class<?>) ListActivityTVMovie.class);
            listFragmentTVMovie.getActivity().startActivity(intent7);
            listFragmentTVMovie.getActivity().finish();
        }
    }
}
