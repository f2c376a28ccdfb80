/*
 * Presents range items as fixed 250 by 176 image cards for movie sorting or event filtering,
 * chosen by movieMode. The title is a string resource looked up by the item's maxValue, and the
 * content text shows the active profile label only on the card equal to the current sort or
 * filter. onCreateViewHolder reads theme colors into static fields and builds the card view;
 * onUnbindViewHolder drops its images.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import app.AppUtils;
import app.connection.ListingHelper;
import de.zenrotec.dreamepg.ListFragmentTVEvent;
import de.zenrotec.dreamepg.ListFragmentTVMovie;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.epg.RangeSpec;

public final class EpgCardPresenter2 extends Presenter {

    public final int cardWidth;
    public final int cardHeight;
    public final Activity activity;

    /**
     * Static theme colors, shared by all instances and refreshed on every onCreateViewHolder.
     */
    public static int selectedBackgroundColor;

    public static int outerColor;

    public static int backgroundColor;

    public final int selectedCardWidth;

    public final boolean movieMode;
    public final boolean showContentText;

    public EpgCardPresenter2(final Activity activity, boolean movieMode) {
        this.activity = activity;
        // Both branches give the same 250 by 176 card with an equal selected width.
        if (ListingHelper.getInstance().isPurchased()) {
            this.cardWidth = 250;
            this.cardHeight = 176;
            this.selectedCardWidth = 250;
        } else {
            this.cardWidth = 250;
            this.cardHeight = 176;
            this.selectedCardWidth = 250;
        }
        this.movieMode = movieMode;
        this.showContentText = true;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {

        final ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;

        cardView.setWidth(this.cardWidth);
        cardView.setWidthSelected(this.selectedCardWidth);
        cardView.setHeight(this.cardHeight);
        cardView.setMainImageDimensions(this.cardWidth, this.cardHeight);

        final RangeSpec range = ((RangeSpec) item);

        // maxValue is used as a string resource id for the title.
        cardView.setTitleText(this.activity.getString(((RangeSpec) item).maxValue));

        // Movie mode compares the item with ListFragmentTVMovie.sortState, event mode with
        // ListFragmentTVEvent.filter; only an equal item shows the profile label.
        if (!showContentText) {
            cardView.setContentText("");
        } else if (movieMode && ListFragmentTVMovie.sortState != null && range.equals(ListFragmentTVMovie.sortState)) {
            cardView.setContentText(MainFragmentTV.activeProfileLabel);
        } else if (!movieMode && ListFragmentTVEvent.filter != null && range.equals(ListFragmentTVEvent.filter)) {
            cardView.setContentText(MainFragmentTV.activeProfileLabel);
        } else {
            cardView.setContentText("");
        }

        // The main image is a movie icon in movie mode and a star icon otherwise.
        if (movieMode) {
            cardView.setMainImage(this.activity.getResources().getDrawable(R.drawable.movie_large2));
        } else {
            cardView.setMainImage(this.activity.getResources().getDrawable(R.drawable.stars_large_48dp));
        }
        cardView.setProgressVisible(false);

        cardView.setSettingCardBottomStyle(true);
    }

    @Override
    public void onUnbindViewHolder(final ViewHolder viewHolder) {

        final ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent) {

        // Colors are read before the view is built so the background calls below use the current
        // theme.
        backgroundColor = AppUtils.getInstance(this.activity).getThemeColor(R.attr.cardview_background);
        selectedBackgroundColor = AppUtils.getInstance(this.activity).getThemeColor(R.attr.cardview_selected_background);
        outerColor = AppUtils.getInstance(this.activity).getThemeColor(R.attr.cardview_outer);

        parent.getResources().getDrawable(2131231245);
        final InfoFieldRowView cardView = new InfoFieldRowView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // Two-line titles; the channel field stays hidden on these cards.
        cardView.titleView.setLines(2);
        cardView.channelFieldLayout.setVisibility(View.GONE);
        // If the info field view is missing, the exception is ignored and default colors stay.
        try {
            cardView.setBackgroundColor(EpgCardPresenter2.backgroundColor);
            cardView.findViewById(androidx.leanback.preference.R.id.info_field).setBackgroundColor(EpgCardPresenter2.outerColor);
        } catch (Exception e) {
        }

        return new ViewHolder(cardView);
    }

}
