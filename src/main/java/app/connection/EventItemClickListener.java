/*
 * Handles clicks on leanback rows in the event list, choosing the action by the clicked item's
 * runtime type. A RangeSpec becomes the shared static filter and the list activity is relaunched.
 * A ProgramEvent either plays or, without access, opens the main activity with the BUY action.
 * Icon items with a known sort label and NimInfo items relaunch the list with the current filter.
 * Each relaunch starts ListActivityTVEvent and then finishes the current activity.
 */
package app.connection;

import android.content.Intent;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.epg.IconItem;
import app.epg.NimInfo;
import app.epg.ProgramEvent;
import app.epg.RangeSpec;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.StringUtils;

import de.zenrotec.dreamepg.ListActivityTVEvent;
import de.zenrotec.dreamepg.ListFragmentTVEvent;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class EventItemClickListener implements OnItemViewClickedListener {
	public final ListFragmentTVEvent fragment;

	public EventItemClickListener(final ListFragmentTVEvent fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder,
			final Row row) {

		final Row selectedRow = row;

		if (item instanceof RangeSpec) {
			// The filter is static, so it is shared by every ListFragmentTVEvent and must be set
			// before the new activity is started.
			ListFragmentTVEvent.filter = (RangeSpec) item;
			Intent videoIntent = new Intent(fragment.getActivity(), ListActivityTVEvent.class);
			fragment.getActivity().startActivity(videoIntent);
			// Finishing the old activity leaves only the newly started list, so Back does not
			// return to the previous one.
			fragment.getActivity().finish();
		}
		else if (item instanceof ProgramEvent) {
			ProgramEvent event = (ProgramEvent) item;

			// Access rule: full access from StringUtils.hasAccess wins. Otherwise an event with a
			// folder path is allowed when its subtitle is in ChannelIdSet.ids, and any other event
			// when its service reference is in BouquetRowAdapter.rowAdapters.
			boolean fullAccess = StringUtils.hasAccess();

			if (!fullAccess) {
				if (event.hasFolderPath()) {
					// Check for allowed folder
					fullAccess = ChannelIdSet.ids.contains(event.subtitle);
				}
				else
					fullAccess = BouquetRowAdapter.rowAdapters.contains(event.getServiceRef());
			}

			if (!fullAccess) {
				Intent buyIntent = new Intent(fragment.getActivity(), MainActivityTV.class);
				buyIntent.setAction("BUY");
				// Started from the fragment, and the list activity is not finished, so it stays
				// open behind the purchase screen.
				fragment.startActivity(buyIntent);
			}
			else {
				// Channel selected; initialize video activity with this channel now
				TVVideoActivity.currentChannel = event;
				// The row header's name is taken as the service reference, so the clicked row must
				// carry a HeaderItem or this line throws.
				TVVideoActivity.currentServiceRef = selectedRow.getHeaderItem().getName();

				Intent videoIntent = new Intent(fragment.getActivity(), TVVideoActivity.class);
				fragment.getActivity().startActivity(videoIntent);
			}
		}
		else if (item instanceof IconItem) {
			IconItem iconItem = (IconItem) item;
			// Each of the three recognised labels relaunches the list with the filter left as it
			// was; any other label does nothing.
			if ("SORT_ALPHA".equals(iconItem.label)) {
				RangeSpec filterOrig = ListFragmentTVEvent.filter;
				ListFragmentTVEvent.filter = filterOrig;

				Intent videoIntent = new Intent(fragment.getActivity(), ListActivityTVEvent.class);
				fragment.getActivity().startActivity(videoIntent);
				fragment.getActivity().finish();
			}
			else if ("SORT_DATE".equals(iconItem.label)) {
				RangeSpec filterOrig = ListFragmentTVEvent.filter;
				ListFragmentTVEvent.filter = filterOrig;

				Intent videoIntent = new Intent(fragment.getActivity(), ListActivityTVEvent.class);
				fragment.getActivity().startActivity(videoIntent);
				fragment.getActivity().finish();
			}
			else if ("SORT_CHANNEL".equals(iconItem.label)) {
				RangeSpec filterOrig = ListFragmentTVEvent.filter;
				ListFragmentTVEvent.filter = filterOrig;

				Intent videoIntent = new Intent(fragment.getActivity(), ListActivityTVEvent.class);
				fragment.getActivity().startActivity(videoIntent);
				fragment.getActivity().finish();
			}
		}
        else if (item instanceof NimInfo) {
			// The NimInfo value itself is not read; the click only reloads the list.
			NimInfo ni = (NimInfo) item;
			// No action
			// Reload list
            RangeSpec filterOrig = ListFragmentTVEvent.filter;
            ListFragmentTVEvent.filter = filterOrig;

            Intent videoIntent = new Intent(fragment.getActivity(), ListActivityTVEvent.class);
            fragment.getActivity().startActivity(videoIntent);
            fragment.getActivity().finish();
		}
	}
}
