/*
 * Binds MenuActions items into Leanback media item rows. Each row shows the item's channel start
 * key, formatted by the Database singleton, followed by the channel title. Number, name and
 * duration are all tinted red when the channel reports itself live; otherwise they are reset to
 * the Leanback default text styles.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.epg.MenuActions;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ColoredMediaItemPresenter extends AbstractMediaItemPresenter {
	/**
	 * Assigned only on the first bind of a MenuActions item, so it keeps that first row's name
	 * view even after other rows are bound.
	 */
	public TextView mediaItemName;

	public ColoredMediaItemPresenter(int depth) {
		super(depth);
		this.setHasMediaRowSeparator(true);
	}

	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
		final int redColor = vh.view.getContext().getResources().getColor(R.color.red);

		// Items of any other type return here with the row's views untouched, so a recycled row
		// keeps the text and colors of whatever it showed before.
		if (!(item instanceof MenuActions)) {
			return;
		}

		MenuActions menuActions = (MenuActions) item;

		if (mediaItemName == null)
			mediaItemName = vh.getMediaItemNameView();

		vh.getMediaItemNameView().setText(Database.getInstance().format(menuActions.channel.startKey) + " - " + menuActions.channel.getTitle());

		final Context context = vh.getMediaItemNumberView().getContext();

		// Both branches are needed because row views are recycled. Without the text appearance
		// reset in the else branch, a row that once showed a live item would stay red for a later
		// non-live one.
		if (menuActions.channel.isLive()) {
			vh.getMediaItemNumberView().setTextColor(redColor);
			vh.getMediaItemNameView().setTextColor(redColor);
			vh.getMediaItemDurationView().setTextColor(redColor);
		} else {
			vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
			vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
			vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
		}
	}
}
