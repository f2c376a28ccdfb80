/*
 * Binds ChannelActions items into Leanback media item rows. On every bind it writes
 * getDisplayTitle into the name view, makes the row selector fully transparent and reapplies the
 * default Leanback text styles to number, name and duration.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.epg.ChannelActions;

public final class MediaItemPresenter2 extends AbstractMediaItemPresenter {
	/**
	 * Set only on the first ChannelActions bind, so it keeps that first row's name view.
	 */
	public TextView mediaItemName;

	public MediaItemPresenter2(int depth) {
		super(depth);
		this.setHasMediaRowSeparator(true);
	}

	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
		// Other item types return before any view is touched, leaving a recycled row as previously
		// bound.
		if (!(item instanceof ChannelActions)) {
			return;
		}

		ChannelActions program = (ChannelActions) item;

		if (mediaItemName == null)
			mediaItemName = vh.getMediaItemNameView();
		
		vh.getMediaItemNameView().setText(program.getDisplayTitle());
		View row = vh.view;
		// Alpha 0 hides the selector without changing its visibility or layout. It is set on every
		// bind because rows are recycled.
		row.findViewById(R.id.mediaRowSelector).setAlpha(0);

		final Context context = vh.getMediaItemNumberView().getContext();
		// The default styles are reapplied each time so a recycled row carries no earlier text
		// styling.
		vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);

		vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);

		vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
	}
}
