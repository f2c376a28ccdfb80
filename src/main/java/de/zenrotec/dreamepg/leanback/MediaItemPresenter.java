/*
 * Media item row presenter with separators between rows. It gives the number, name and duration
 * views the leanback playback text styles on every bind.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class MediaItemPresenter extends AbstractMediaItemPresenter
{
	public TextView mediaNameView;
	public MediaItemPresenter (int numberOfLines)
	{
		super (numberOfLines);

		setHasMediaRowSeparator (true);
	}

	@Override
	public void onBindMediaDetails (ViewHolder vh, Object item)
	{
		// The name view is captured only on the first bind of this presenter instance. It alone
		// gets the current search filter as its text and is disabled; later binds, including other
		// holders, skip this step.
		if ( mediaNameView == null )
		{
			mediaNameView = vh.getMediaItemNameView();
			vh.getMediaItemNameView ().setText (ChannelListFragment2.searchFilter);
			vh.getMediaItemNameView ().setEnabled (false);
		}

		Context context = vh.getMediaItemNumberView().getContext();

		// Text appearances are reapplied on every bind, so recycled views always get the playback
		// styles back.
		vh.getMediaItemNumberView().setTextAppearance(context,
				R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
		vh.getMediaItemNameView().setTextAppearance(context,
				R.style.TextAppearance_Leanback_PlaybackMediaItemName);
		vh.getMediaItemDurationView().setTextAppearance(context,
				R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
	}

	@Override
	public RowPresenter.ViewHolder createRowViewHolder (ViewGroup parent)
	{
		return super.createRowViewHolder (parent);
	}

}
