/*
 * Header presenter that shows the same fixed text, given at construction, on every bound header,
 * over the theme's dark brand color read when the presenter is created.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.AppUtils;

public final class TextHeaderPresenter extends AbstractMediaListHeaderPresenter {
    public final String text;

    public TextHeaderPresenter(String text) {
        setBackgroundColor(AppUtils.getThemeHelper().getThemeColor(R.attr.defaultBrandColorDark));
        this.text = text;
    }

    @Override
    public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder holder, Object item) {
        holder.getHeaderView().setText(text);
    }
}
