/*
 * Presents the title row of a location list. On the first bind it shows the bouquet menu label
 * followed by the current location as disabled name text. On every bind it hides the row's
 * progress and picon views, indents the background and progress row, and applies leanback's media
 * item text styles.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TitledMediaItemPresenter extends AbstractMediaItemPresenter {

    /**
     * Built once in the constructor as the menubq string plus ": ", so a language change takes
     * effect only with a new presenter.
     */
    public final String titlePrefix;
    public TextView nameView;

    public TitledMediaItemPresenter(final Activity activity, final int themeId) {
        super(themeId);
        setHasMediaRowSeparator(true);
        // The activity is used here only to read the string, and no reference to it is kept.
        titlePrefix = activity.getString(R.string.menubq) + ": ";
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public void onBindMediaDetails(final ViewHolder vh, final Object item) {

        // The title is set only on the first bind, while nameView is null. Later binds do not
        // refresh it, so a new currentLocation shows only through a new presenter.
        if (nameView == null) {
            nameView = vh.getMediaItemNameView();
            final String prefix = titlePrefix;
            vh.getMediaItemNameView().setText(prefix + ChannelListFragment.currentLocation);
            // Disabling the name view marks the title as not a selectable entry.
            vh.getMediaItemNameView().setEnabled(false);
        }

        // The row layout must contain all four ids. A missing view makes findViewById return null
        // and the call throw.
        vh.view.findViewById(R.id.progressBarEvent).setVisibility(View.GONE);
        vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);

        // Indent the background and the progress row at the start
        ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(AppUtils.scaleDp(132));
        ((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(AppUtils.scaleDp(132));


        // Text styles are applied on every bind, even though the title text is set only once.
        final Context context = vh.getMediaItemNumberView().getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
    }
}
