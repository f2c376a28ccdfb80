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
		AbstractMediaItemPresenter.ViewHolder vh1 = vh;
		Object data = item;

		final int redColor = vh1.view.getContext().getResources().getColor(R.color.red);

		if (!(data instanceof MenuActions)) {
			return;
		}

		MenuActions menuActions = (MenuActions) data;

		if (mediaItemName == null)
			mediaItemName = vh1.getMediaItemNameView();

		vh1.getMediaItemNameView().setText(Database.getInstance().format(menuActions.channel.startKey) + " - " + menuActions.channel.getTitle());

		final Context context = vh1.getMediaItemNumberView().getContext();

		if (menuActions.channel.isLive()) {
			vh1.getMediaItemNumberView().setTextColor(redColor);
			vh1.getMediaItemNameView().setTextColor(redColor);
			vh1.getMediaItemDurationView().setTextColor(redColor);
		} else {
			vh1.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
			vh1.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
			vh1.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
		}
	}
}
