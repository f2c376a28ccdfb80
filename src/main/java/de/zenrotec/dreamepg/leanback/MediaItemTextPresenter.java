/*
 * Binds String items into a leanback media item row. The string is shown as the item name, and the
 * number, name and duration views are restyled with leanback text appearances on every bind.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class MediaItemTextPresenter extends AbstractMediaItemPresenter {
    public TextView nameView;

    public MediaItemTextPresenter(int themeResId) {
        // The int is passed to AbstractMediaItemPresenter as its theme resource id; a separator is
        // drawn between media rows.
        super(themeResId);
        this.setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
        // Items that are not Strings leave the holder's views showing whatever they held before.
        if (item instanceof String) {
            String name = (String) item;

            // Only the first bound holder's name view is kept; later binds never replace it.
            if (nameView == null)
                nameView = vh.getMediaItemNameView();

            vh.getMediaItemNameView().setText(name);

            final Context context = vh.getMediaItemNumberView().getContext();
            vh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
            vh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
            vh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        }
    }
}
