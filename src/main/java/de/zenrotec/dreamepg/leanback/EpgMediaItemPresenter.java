/*
 * Presents the media rows of a leanback playback list for the channel held in
 * ChannelEpgFragment.currentChannel. Each bind hides the event progress bars and the picon area,
 * moves the background and progress row 132 dp from the start edge, reapplies the stock leanback
 * text appearances and shows the placeholder view. The name text is set only on the first bind,
 * and the view that received it is kept in nameView.
 */
package de.zenrotec.dreamepg.leanback;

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

public final class EpgMediaItemPresenter extends AbstractMediaItemPresenter {

    /**
     * Always empty here; it is put in front of the channel name.
     */
    public final String prefix;

    /**
     * Null until the first bind; once set, later binds of any view holder skip setting the name
     * text.
     */
    public TextView nameView;

    public EpgMediaItemPresenter(final int layoutResourceId) {
        super(layoutResourceId);
        // Turns on the separator drawn between media rows.
        setHasMediaRowSeparator(true);
        this.prefix = "";
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(final ViewHolder vh, final Object item) {
        if (this.nameView == null) {
            this.nameView = vh.getMediaItemNameView();
            // Reads ChannelEpgFragment.currentChannel at bind time, so that static field must be
            // set before the first row is bound.
            vh.getMediaItemNameView().setText(this.prefix + ChannelEpgFragment.currentChannel.name);
            vh.getMediaItemNameView().setEnabled(false);
        }

        // Hidden on every bind rather than once, so each holder passed in ends up in the same
        // layout state.
        vh.view.findViewById(R.id.progressBarEvent).setVisibility(View.GONE);
        vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(AppUtils.dpToPx(132));
        ((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(AppUtils.dpToPx(132));

        // The number, name and duration views get the standard leanback styles on each bind, using
        // the number view's context.
        Context context = vh.getMediaItemNumberView().getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }
}
