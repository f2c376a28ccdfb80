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
		AbstractMediaItemPresenter.ViewHolder vh1 = vh;
		Object data = item;

		if (!(data instanceof ChannelActions)) {
			return;
		}

		ChannelActions program = (ChannelActions) data;

		if (mediaItemName == null)
			mediaItemName = vh1.getMediaItemNameView();
		
		vh1.getMediaItemNameView().setText(program.getDisplayTitle());
		View row = vh1.view;
		row.findViewById(R.id.mediaRowSelector).setAlpha(0);

		final Context context = vh1.getMediaItemNumberView().getContext();
		vh1.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);

		vh1.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);

		vh1.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
	}
}
