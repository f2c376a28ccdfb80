/*
 * Binds one channel row of an EPG list from an EventHolder, building the title text, optional
 * progress bars, a detail line and a next-event line, a picon or a text fallback, and the text
 * colours. Every display option is read from the shared ChannelListFragment.instance, which must
 * be set before any bind. Each branch sets visibility, padding and margins for both outcomes,
 * because row views are reused and keep whatever an earlier bind left on them.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.graphics.Bitmap;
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
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.epg.EventHolder;
import app.format.Database;

public final class ProgramItemPresenter extends AbstractMediaItemPresenter {
	public TextView titleView;

	public ProgramItemPresenter(int layoutId) {
		super(layoutId);
		// Draws a separator line between media rows.
		this.setHasMediaRowSeparator(true);
	}

	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {

		int col = vh.view.getContext().getResources().getColor(R.color.yellow);
		int selcol = vh.view.getContext().getResources().getColor(R.color.gray_viewpager_light);
		EventHolder mediaItem = (EventHolder) item;

		// Keeps the name view of the first item whose index is 1; later binds never replace it.
		if (mediaItem.index == 1 && titleView == null) {
			titleView = vh.getMediaItemNameView();
		}
		String text = mediaItem.label;
		// A summary of "*****" counts as none. With showChannelName on, label "Ch1" and summary
		// "News" give "Ch1 - News"; with it off they give "News". With no summary, off gives
		// noDetailsLabel and on keeps the label alone.
		if (mediaItem.summary != null && mediaItem.summary.length() > 0 && !mediaItem.summary.equals("*****")) {
			if (ChannelListFragment.instance.showChannelName) {
				text = StringUtils.concatBuilder(text, " - ").append(mediaItem.summary).toString();
			} else
				text = mediaItem.summary;
		} else {
			if (!ChannelListFragment.instance.showChannelName) {
				text = ChannelListFragment.instance.noDetailsLabel;
			}
		}

		// Channel numbers are prefixed with two spaces, e.g. index 5 gives "5  Ch1 - News".
		if (ChannelListFragment.instance.showNumbers)
			text = mediaItem.index + "  " + text;
		vh.getMediaItemNameView().setText(text);

		vh.getMediaItemDurationView().setText(mediaItem.detail);

		// The leanback selector highlight is made fully transparent.
		vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0);

		if (!ChannelListFragment.instance.hideProgress) {
			vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);

			long total = 0;
			long elapsed = 0;
			int remaining = 0;

			// Progress needs an end time and a non-expanded item, otherwise total stays 0 and no
			// bar gets values. Example: start 20:00, end 21:00 and now 20:15 give total 3,600,000
			// ms, elapsed 900,000 ms and remaining 45 minutes. After the end, remaining is clamped
			// to 0.
			if (mediaItem.endTime != null && !mediaItem.expanded) {
				total = mediaItem.endTime.getTime() - mediaItem.startTime.getTime();
				elapsed = StringUtils.currentTimeMillis() - mediaItem.startTime.getTime();
				remaining = (int) ((total - elapsed) / 1000 / 60);
				if (remaining < 0)
					remaining = 0;
			}

			// The small bar is used only in compact mode, with neither a detail line nor a
			// next-event line; the millisecond values are cast to int.
			if (ChannelListFragment.instance.showProgress && !ChannelListFragment.instance.showDetails
					&& !ChannelListFragment.instance.showNext && total != 0) {
				((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setMax((int) total);
				((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setProgress((int) elapsed);
				vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.VISIBLE);
			} else {
				// Otherwise the large bar gets the values, and whether it shows is decided further
				// down.
				if (total != 0) {
					((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setMax((int) total);
					((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setProgress((int) elapsed);
				}
				vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
			}

			// Extra lines shrink the background to 32 dp and show the progress row. Without them,
			// the row is hidden and the background is 48 dp.
			if (ChannelListFragment.instance.showDetails || ChannelListFragment.instance.showNext) {
				((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background))
						.getLayoutParams()).height = AppUtils.dpToPx(32);
				if (ChannelListFragment.instance.showDetails) {
					String lbl = mediaItem.getDisplayText();
					// Empty display text falls back to noDetailsLabel.
					if (lbl.length() == 0)
						lbl = ChannelListFragment.instance.noDetailsLabel;
					((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setText(lbl);
					((LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameDetails).getLayoutParams())
							.setMarginStart(0);
					// Right padding is 90 with largeRightPadding and 30 otherwise. Bottom padding
					// is 0 when a bar or the next-event line follows, else 15.
					vh.view.findViewById(R.id.mediaItemNameDetails).setPadding(10, 0,
							ChannelListFragment.instance.showEpgToggle ? 90 : 30,
							ChannelListFragment.instance.showProgress && total != 0
									|| ChannelListFragment.instance.showNext
									? 0
									: 15);
					vh.view.findViewById(R.id.mediaItemNameDetails).setVisibility(View.VISIBLE);
				} else
					vh.view.findViewById(R.id.mediaItemNameDetails).setVisibility(View.GONE);

				if (ChannelListFragment.instance.showNext) {
					// Built from nextLabel, then, for a timed item, the end time in Database's
					// day-month format and the minutes left (remaining 45 gives "(+45): "), then
					// the status or noDetailsLabel.
					String lbl = ChannelListFragment.instance.afterLabel + " ";
					if (mediaItem.endTime != null && !mediaItem.expanded)
						lbl = lbl + Database.getDayMonthFormat().format(mediaItem.endTime) + " (+" + remaining
								+ "): ";
					lbl = lbl + (mediaItem.status == null ? ChannelListFragment.instance.noDetailsLabel
							: mediaItem.status);

					((TextView) vh.view.findViewById(R.id.mediaItemNameAfter)).setText(lbl);
					((LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameAfter).getLayoutParams())
							.setMarginStart(0);
					vh.view.findViewById(R.id.mediaItemNameAfter).setPadding(10, 0,
							ChannelListFragment.instance.showEpgToggle ? 90 : 30,
							ChannelListFragment.instance.showProgress && total != 0 ? 0 : 15);
					vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.VISIBLE);
				} else
					vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);

				if (ChannelListFragment.instance.showProgress && total != 0) {
					((LinearLayout.LayoutParams) vh.view.findViewById(R.id.progressBarEvent).getLayoutParams())
							.setMarginStart(0);
					vh.view.findViewById(R.id.progressBarEvent).setPadding(10, 0,
							ChannelListFragment.instance.showEpgToggle ? 90 : 30, 0);
				}

				((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress))
						.getLayoutParams()).setMarginStart(0);

				// The large bar shows only when showProgressBar is set and the duration is known.
				vh.view.findViewById(R.id.progressBarEvent).setVisibility(
						ChannelListFragment.instance.showProgress && total != 0 ? View.VISIBLE : View.GONE);
				vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);
			} else {
				vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
				((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background))
						.getLayoutParams()).height = AppUtils.dpToPx(48);
			}
		} else {
			// With progress hidden, both progress areas are gone whatever the other flags say.
			vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
			vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
		}

		// Picons are looked up by the item's subtitle; if none loads, the channel label is shown
		// as text in the same slot.
		if (ChannelListFragment.instance.showPicons) {
			((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background))
					.getLayoutParams()).setMarginStart(0);
			((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress))
					.getLayoutParams()).setMarginStart(0);
			vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(0, 0, 0, 0);
			vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemDetails).setPadding(0, 0, 0, 0);
			vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(10, 0, 0, 0);

			Bitmap piconCache = AppUtils.obtain(ChannelListFragment.instance.getHostActivity()).loadPicon(mediaItem.subtitle, false, false);

			if (piconCache != null) {
				((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(piconCache);
				vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
				vh.view.findViewById(R.id.imagePicon).setVisibility(View.VISIBLE);
				vh.view.findViewById(R.id.piconText).setVisibility(View.GONE);
			} else {
				((TextView) vh.view.findViewById(R.id.piconText)).setText(mediaItem.label);
				((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(null);
				vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
				vh.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);
				vh.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);
			}
		} else {
			// Without picons, the background and progress row are pushed in by 132 dp.
			vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
			vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(0, 0, 0, 0);
			vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(AppUtils.dpToPx(32) - 10, 0, 0, 0);
			((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background))
					.getLayoutParams()).setMarginStart(AppUtils.dpToPx(132));
			((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress))
					.getLayoutParams()).setMarginStart(AppUtils.dpToPx(132));
		}

		// Selected items turn yellow unless epgOnly is set. Other items turn gray, except pending
		// items, which instead get the leanback default text appearances for number, name and
		// duration.
		if ((mediaItem.selected) && !ChannelListFragment.epgOnly) {
			vh.getMediaItemNumberView().setTextColor(col);
			vh.getMediaItemNameView().setTextColor(col);
			vh.getMediaItemDurationView().setTextColor(col);
		} else {
			if (!mediaItem.pending) {

				vh.getMediaItemNumberView().setTextColor(selcol);
				vh.getMediaItemNameView().setTextColor(selcol);
				vh.getMediaItemDurationView().setTextColor(selcol);
			} else {
				Context localContext = vh.getMediaItemNumberView().getContext();
				vh.getMediaItemNumberView().setTextAppearance(
						localContext, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
				vh.getMediaItemNameView().setTextAppearance(localContext,
						androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
				vh.getMediaItemDurationView().setTextAppearance(
						localContext, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
			}
		}
	}
}
