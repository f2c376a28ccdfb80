/*
 * Shows one fixed header string in a Leanback media list header. The background color comes from
 * the theme attribute defaultBrandColorDark, resolved through AppUtils.current().
 */
package de.zenrotec.dreamepg.leanback;

import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.AppUtils;

/**
 * Simple row header presenter that displays the header text in a TextView
 */
public final class HeaderTextPresenter extends AbstractMediaListHeaderPresenter {
	public final String headerText;

	public HeaderTextPresenter(String headerText) {
		super();
		// The color is resolved once at construction, so later theme changes do not reach an
		// existing presenter.
		setBackgroundColor(AppUtils.current().getAttrColor(R.attr.defaultBrandColorDark));
		this.headerText = headerText;
	}

	@Override
	public final void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
		// The bound item is ignored, so every header this presenter binds shows the same
		// constructor text.
		ViewHolder headerVh = vh; 
		TextView headerView = headerVh.getHeaderView();
		headerView.setText(headerText);
	}
}
