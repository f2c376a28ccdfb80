package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * Media item presenter that shows String items as the media item name, with a row separator.
 */
public final class MediaRowPresenter extends AbstractMediaItemPresenter {

    public TextView nameView;

    public MediaRowPresenter(int layoutResourceId) {
        super(layoutResourceId);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    /**
     * Binds a String item as the media item name and applies the leanback text appearances.
     *
     * @param vh   ViewHolder containing the media item views.
     * @param item the item to bind; only Strings are bound.
     */
    @Override
    public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
        if (item instanceof String) {

            String itemName = (String) item;
            // remember the first name view
            if (this.nameView == null) {
                this.nameView = vh.getMediaItemNameView();
            }
            vh.getMediaItemNameView().setText(itemName);

            Context context = vh.getMediaItemNumberView().getContext();
            vh.getMediaItemNumberView().setTextAppearance(context,
                    R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
            vh.getMediaItemNameView().setTextAppearance(context,
                    R.style.TextAppearance_Leanback_PlaybackMediaItemName);
            vh.getMediaItemDurationView().setTextAppearance(context,
                    R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);

            // hide the selection highlight
            View selector = vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector);
            selector.setAlpha(0.0f);
        }
    }

}
