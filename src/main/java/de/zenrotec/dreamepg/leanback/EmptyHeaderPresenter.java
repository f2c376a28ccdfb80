/*
 * Header presenter that shows an empty title on the theme's dark brand color background.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.AppUtils;

public final class EmptyHeaderPresenter extends AbstractMediaListHeaderPresenter {
    @Override
    public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder holder, Object item) {
        holder.getHeaderView().setText("");
    }

    /**
     * The color is read from the theme helper once, when the presenter is built, not on each bind.
     */
    public EmptyHeaderPresenter() {
        setBackgroundColor(AppUtils.getThemeHelper().getThemeColor(R.attr.defaultBrandColorDark));
    }
}
