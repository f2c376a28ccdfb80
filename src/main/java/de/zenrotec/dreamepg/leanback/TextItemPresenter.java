/*
 * Binds a String item as the name text of a media row and applies leanback's number, name and
 * duration text styles. Other items leave the view untouched.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class TextItemPresenter extends AbstractMediaItemPresenter {
	/**
	 * Set from the first String bind only. Later binds and recycled views do not replace it.
	 */
	public TextView nameView;

	public TextItemPresenter(final int reorderThemeId) {
		super(reorderThemeId);
		setHasMediaRowSeparator(true);
	}

	@Override
	public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	public void onBindMediaDetails(final ViewHolder vh, final Object item) {
		// Non-String items are ignored entirely, so a recycled row keeps whatever text it showed
		// before.
		if (item instanceof String) {
			final String str = (String) item;

			if (nameView == null) {
				nameView = vh.getMediaItemNameView(); // Gibt die View für den Text zurück
			}
			vh.getMediaItemNameView().setText(str);

			// Styles are applied again on each bind, which overrides any appearance left on a
			// recycled view.
			final Context context = vh.getMediaItemNumberView().getContext();
			vh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
			vh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
			vh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
		}
	}
}
