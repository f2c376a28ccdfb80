/*
 * Handles clicks in the search results, reacting only to ProgramEvent items. The access rule is
 * the same as in the event list: full access, an allowed folder subtitle, or a listed service
 * reference. Without access, the main activity opens with the BUY action. With access, the event
 * becomes the current channel and playback starts through the resolved player.
 */
package app.connection;

import android.content.Intent;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.epg.ProgramEvent;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.StringUtils;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class SearchItemClickListener implements OnItemViewClickedListener {

	public final SearchFragment fragment;

	public SearchItemClickListener(final SearchFragment mainFragment) {
		fragment = mainFragment;
	}

	@Override
	public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder,
			final Row row) {
		final Row selectedRow = row;

		if (item instanceof ProgramEvent) {
			ProgramEvent event = (ProgramEvent) item;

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
				Intent buyIntent = new Intent(fragment.getHostActivity(), MainActivityTV.class);
				buyIntent.setAction("BUY");
				fragment.startActivity(buyIntent);
			}
			else {
				// Player source
				final String playerId = TVVideoActivity.resolvePlayer(fragment.getHostActivity(), event);

				// Channel selected; initialize video activity with this channel now
				TVVideoActivity.currentChannel = event;
				TVVideoActivity.currentServiceRef = selectedRow.getHeaderItem().getName();

				// Unlike the event list, playback goes through playWithDecoder instead of starting
				// TVVideoActivity directly. The row header name is again required as the service
				// reference.
				TVVideoActivity.playWithDecoder(fragment.getHostActivity(), event, selectedRow.getHeaderItem().getName(), playerId);
			}
		}
	}

}
