/*
 * Shows a media list header with the fixed title given at construction, on the theme's
 * defaultBrandColorDark background; the bound item is ignored.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.AppUtils;

public final class TitledHeaderPresenter extends AbstractMediaListHeaderPresenter {

	public final String title;

	public TitledHeaderPresenter(String title) {
		this.setBackgroundColor(AppUtils.getInstance().getColor2(R.attr.defaultBrandColorDark));
		this.title = title;
	}

	@Override
	public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder vh, Object item) {
		vh.getHeaderView().setText(title);
	}
}
