/*
 * Binds EventHolder items into leanback media rows for an event list. Each row shows the summary
 * or label as its name, and either the start date and time or a "now" marker with a progress bar.
 * Rows for the event running now get yellow text. Margins, paddings and picon views are set to
 * fixed values on every bind, so a reused row takes none of the previous item's layout. When
 * ChannelEpgFragment.mFragment.showDetails is true, a detail line and the progress row are also
 * shown.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import app.StringUtils;
import app.epg.EventHolder;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Date;

public final class MediaItemPresenter3 extends AbstractMediaItemPresenter {

    /**
     * The name view of the first row bound with index 1. Once set, later binds do not replace it.
     */
    public TextView mediaItemNameView;

    public MediaItemPresenter3(int layoutResourceId) {
        super(layoutResourceId);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder viewHolder, Object item) {

        int color = viewHolder.view.getContext().getResources().getColor(R.color.yellow);
        viewHolder.view.getContext().getResources().getColor(R.color.red);

        EventHolder eventHolder = (EventHolder) item;

        if (eventHolder.index == 1 && mediaItemNameView == null) {
            mediaItemNameView = viewHolder.getMediaItemNameView();
        }

        String name = eventHolder.label;
        String summary = eventHolder.summary;
        // A non-empty summary replaces the label unless it is exactly "*****". For example, label
        // "News" with summary "*****" shows "News".
        if (summary != null && summary.length() > 0 && !eventHolder.summary.equals("*****")) {
            name = eventHolder.summary;
        }

        viewHolder.getMediaItemNameView().setText(name);

        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) ((FrameLayout) viewHolder.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams();
        backgroundParams.setMarginStart(0);

        LinearLayout.LayoutParams progressBarParams = (LinearLayout.LayoutParams) ((LinearLayout) viewHolder.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams();
        progressBarParams.setMarginStart(0);
        viewHolder.view.findViewById(R.id.mediaItemRowProgress).setPadding(0, 0, 0, 0);

        viewHolder.view.findViewById(androidx.leanback.preference.R.id.mediaItemDetails).setPadding(0, 0, 0, 0);
        viewHolder.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(10, 0, 0, 0);

        ((ImageView) viewHolder.view.findViewById(R.id.imagePicon)).setImageBitmap(null);
        // The picon area always shows its text view, never an image: the bitmap is cleared and the
        // image view is hidden.
        viewHolder.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
        viewHolder.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) ((TextView) viewHolder.view.findViewById(R.id.piconText)).getLayoutParams();
        // The picon text width is fixed at 220 pixels.
        listParams.width = 220;

        // The row selector is made fully transparent.
        viewHolder.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0.0f);

        long eventDuration = 0;
        long eventElapsed = 0;

        // Duration and elapsed time, in milliseconds, are computed only when endTime is set and
        // the item is not expanded. startTime must then be non-null. For example, with a start at
        // 20:00, an end at 21:30 and the time now 20:45, the duration is 5,400,000 and the elapsed
        // time is 2,700,000, so the bar is half full.
        if (eventHolder.endTime != null && !eventHolder.expanded) {
            eventDuration = eventHolder.endTime.getTime() - eventHolder.startTime.getTime();
            eventElapsed = StringUtils.currentTime() - eventHolder.startTime.getTime();
        }

        Date curDate = AppUtils.now();
        // An event is running only when its start is strictly before AppUtils.now() and its end is
        // strictly after it. A null time counts as not running.
        boolean isRunning = (eventHolder.startTime != null && eventHolder.startTime.getTime() < curDate.getTime() && eventHolder.endTime != null && eventHolder.endTime.getTime() > curDate.getTime());

        // The int casts hold for events shorter than about 24.8 days, since 2^31 ms is about 24.8
        // days.
        if (eventDuration != 0 && isRunning) {

            ((ProgressBar) viewHolder.view.findViewById(R.id.progressBarEventSmall)).setMax((int) eventDuration);
            ((ProgressBar) viewHolder.view.findViewById(R.id.progressBarEventSmall)).setProgress((int) eventElapsed);

            viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.view.findViewById(R.id.piconText)).setText(viewHolder.view.getContext().getString(R.string.now));
        } else {
            // Rows that are not running show the formatted start date and time in the picon text.
            viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
            ((TextView) viewHolder.view.findViewById(R.id.piconText)).setText(AppUtils.getInstance(viewHolder.view.getContext()).formatDate(eventHolder.startTime, true, false, true, false, false, true) + " " + Database.getInstance().formatTime(eventHolder.startTime));
        }

        viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(eventDuration != 0 && isRunning ? View.VISIBLE : View.GONE);

        // Running rows get yellow number, name and duration text. Other rows get the leanback
        // media item text appearances again.
        if (isRunning) {
            viewHolder.getMediaItemNumberView().setTextColor(color);
            viewHolder.getMediaItemNameView().setTextColor(color);
            viewHolder.getMediaItemDurationView().setTextColor(color);
        } else {
            Context context = viewHolder.getMediaItemNumberView().getContext();
            viewHolder.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
            viewHolder.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
            viewHolder.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        }
        // Details mode sets the background height to 32dp and fills the detail line from
        // getDisplayText. When that text is empty, detailsPlaceholder is used instead, so
        // getDisplayText must not return null.
        if (ChannelEpgFragment.mFragment.showDetails) {
            backgroundParams.height = AppUtils.dpToPx(32);

            String details = eventHolder.getDisplayText();

            if (details.length() == 0) {
                details = ChannelEpgFragment.mFragment.detailsPlaceholder;
            }

            ((TextView) viewHolder.view.findViewById(R.id.mediaItemNameDetails)).setText(details);
            LinearLayout.LayoutParams mediaItemNameParams = (LinearLayout.LayoutParams) viewHolder.view.findViewById(R.id.mediaItemNameDetails).getLayoutParams();
            mediaItemNameParams.setMarginStart(0);
            viewHolder.view.findViewById(R.id.mediaItemNameDetails).setPadding(10, 0, 30, 10);
            viewHolder.view.findViewById(R.id.mediaItemNameDetails).setVisibility(View.VISIBLE);

            // In details mode the big progress bar and the view after the name are hidden, while
            // the progress row itself is shown.
            viewHolder.view.findViewById(R.id.progressBarEvent).setVisibility(View.GONE);

            LinearLayout.LayoutParams progressBarParamsBig = (LinearLayout.LayoutParams) ((LinearLayout) viewHolder.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams();
            progressBarParamsBig.setMarginStart(0);
            viewHolder.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);
            viewHolder.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);
        }

        viewHolder.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }

}
