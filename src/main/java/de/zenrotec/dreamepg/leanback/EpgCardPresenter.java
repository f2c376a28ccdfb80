/*
 * Turns program events, storage or download entries and HbbTV event infos into leanback cards.
 * onCreateViewHolder reads three theme colours into static fields and builds a focusable card.
 * Those fields are shared by every instance and by applyBackground, so they hold whatever the
 * latest creation read. onBindViewHolder resets the card size, then fills texts, progress, badge
 * and main image according to the item's type; for events, titles ending in '#' select
 * fixed-layout marker cards. onUnbindViewHolder cancels any pending Glide load and clears both
 * images so a recycled card starts empty.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Date;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.epg.StorageInfo;
import app.format.Database;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;

public final class EpgCardPresenter extends Presenter {

	/**
	 * Source of theme colours, strings, drawables, preferences and the Glide request manager for
	 * every bind.
	 */
	public final Activity activity;
	// Card colours, resolved from the theme whenever a view holder is created
	public static int backgroundColor;
	public static int selectedColor;
	/**
	 * Painted behind the info field and the channel field layout, whether or not the card is
	 * selected.
	 */
	public static int outerColor;
	/**
	 * Fixed card sizes reapplied on every bind, because marker cards shrink a recycled view to 250
	 * by 176.
	 */
	public final int cardWidth;
	public final int cardWidthSelected;
	public final int cardHeight;
	/**
	 * When true, folder events always get the same badge and channel events get none.
	 */
	public boolean tablet = false;
	/**
	 * Only folder events use this: start and service go into the channel line, the content text is
	 * hidden and the title gets two lines.
	 */
	public final boolean detailed;

	/**
	 * Defaults to 320 wide, 450 when selected, not detailed.
	 */
	public EpgCardPresenter(Activity activity) {
		this(activity, 320, 450, false);
	}

	public EpgCardPresenter(Activity activity, int cardWidth, int cardWidthSelected, boolean detailed) {
		super();
		this.activity = activity;
		this.tablet = StringUtils.isTablet();
		this.cardWidth = cardWidth;
		this.cardHeight = 176;
		this.cardWidthSelected = cardWidthSelected;
		this.detailed = detailed;
	}

	/**
	 * Paints the card body with the selected or normal colour, then both inner fields with
	 * outerColor. If either child view is not found, the exception is swallowed after the body
	 * colour has already been set.
	 */
	public static void applyBackground(ImageCardViewBase v, boolean selected) {
		try {

			v.setBackgroundColor(selected ? selectedColor : backgroundColor);

			View progress = v.findViewById(R.id.info_field);
			progress.setBackgroundColor(outerColor);

			// Channel
			View channel = v.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.channelfieldlayout);
			channel.setBackgroundColor(outerColor);

		} catch (Exception e) {

		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Read again for each new holder, so the theme active at creation time wins and also
		// applies to cards created earlier that call applyBackground later.
		backgroundColor = AppUtils.getInstance(this.activity).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_background);
		selectedColor = AppUtils.getInstance(this.activity).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_selected_background);
		outerColor = AppUtils.getInstance(this.activity).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_outer);

		Resources res = parent.getResources();

		res.getDrawable(2131231245);

		SelectableCardView cardView = new SelectableCardView(parent.getContext());
		cardView.setFocusable(true);
		cardView.setFocusableInTouchMode(true);
		// New cards start in the unselected colour.
		EpgCardPresenter.applyBackground(cardView, false);
		return new ViewHolder(cardView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		// Size is set before the type checks so that any width left behind by a marker card is
		// overwritten.
		ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;
		cardView.setWidth(this.cardWidth);
		cardView.setWidthSelected(this.cardWidthSelected);
		cardView.setHeight(this.cardHeight);
		cardView.setMainImageDimensions(this.cardWidth, this.cardHeight);

		final Activity act = this.activity;
		if (item instanceof ProgramEvent) {
			ProgramEvent event = (ProgramEvent) item;

			// Long-click is kept for plain titles without '#' and for the CHANNELLIST# marker;
			// other markers and null titles have both the listener and long-clickable cleared,
			// which also resets recycled cards.
			if (event.getTitle() != null && ("CHANNELLIST#".equals(event.getTitle()) || !event.getTitle().contains("#"))) {
				cardView.setOnLongClickListener(new CardLongClickListener(this, event));
			} else {
				cardView.setOnLongClickListener(null);
				cardView.setLongClickable(false);
			}

			// Events with a folder path choose their progress in order: a positive score as a
			// percent, then priority against the duration in whole minutes, then an empty bar for
			// non-marker titles. Markers get no bar. Example: durationSeconds 5400 with priority
			// 20 gives 20 of 90.
			if (event.hasFolderPath()) {
				// Progress
				if (event.score != null && event.score > 0) {
					cardView.setProgressMax(100);
					cardView.setProgress(event.score.intValue());
					cardView.setProgressVisible(true);
				} else {
					// Integer division means durations under 60 seconds give 0 and skip this
					// branch.
					if (event.prioritySet && event.durationSeconds / 60 > 0) {
						cardView.setProgressMax(event.durationSeconds / 60);
						cardView.setProgress(event.priority);
						cardView.setProgressVisible(true);
					} else {
						if (event.getTitle() != null && !event.getTitle().contains("#")) {
							cardView.setProgressMax(100);
							cardView.setProgress(0);
							cardView.setProgressVisible(true);
						} else
							cardView.setProgressVisible(false);
					}
				}

				cardView.setTitleText(event.getSafeTitle());
				// The weekday prefix carries its own trailing space and stays empty without a
				// start, so the text is never prefixed by a lone space.
				String start = "";
				if (event.start != null) {
					start = Database.getWeekdayLongFormat().format(event.start) + " ";
				}
				cardView.setContentText(StringUtils.builder(start).append(event.getServiceName()).toString());

				// The same start and service string goes into the channel line instead of the
				// content line.
				if (this.detailed) {
					cardView.setChannelText(StringUtils.builder(start).append(event.getServiceName()).toString());
					cardView.findViewById(androidx.leanback.R.id.content_text).setVisibility(View.GONE);
					((TextView) cardView.findViewById(R.id.title_text)).setLines(2);
				} else
					cardView.setChannelText(act.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.card_movie));

			} else {
				// The channel number prefix needs the preference (default true) and a positive
				// sortIndex, e.g. "7 - " followed by the service name.
				if (AppPreferences.init(act).getBoolean2("show_channel_no_card", true) && event.sortIndex > 0)
					cardView.setChannelText(event.sortIndex + " - " + event.getServiceName());
				else
					cardView.setChannelText(event.getServiceName());
				cardView.setTitleText(event.getSafeTitle());
				// Progress is the elapsed minutes since start against the duration in minutes.
				// Example: 1,800,000 ms elapsed gives 30 of a 90-minute bar. Without a start the
				// bar is hidden.
				cardView.setProgressMax(event.durationSeconds / 60);
				Date start1 = event.start;
				Date now = new Date();
				cardView.setProgress(start1 == null ? 0 : Long.valueOf(now.getTime() - start1.getTime()).intValue() / 1000 / 60);
				cardView.setProgressVisible(event.start != null);
				// The content line shows the parent event's weekday and title when both exist and
				// the title is not blank; otherwise it shows the raw parent title, which may be
				// null. With no parent, the text is cleared.
				if (event.parent != null) {
					String parentTitle = event.parent.getSafeTitle();
					if (event.parent.start != null && parentTitle != null && parentTitle.trim().length() > 0)
						cardView.setContentText(Database.getWeekdayLongFormat().format(event.parent.start) + " " + parentTitle);
					else
						cardView.setContentText(parentTitle);
				} else {
					cardView.setContentText(null);
				}
			}

			// Channel events, and folder events without their own thumbnail, load a bitmap keyed
			// by the service ref; this may be null and falls back to a default drawable below.
			Bitmap thumb = null;
			if (!event.hasFolderPath() || event.thumbnail == null)
				thumb = AppUtils.getInstance(this.activity).loadBitmap(event.getServiceRef(), false, false);
			else
				thumb = event.thumbnail;

			// Special cards are identified by marker titles
			if ("REFRESH#".equals(event.getTitle())) {
				// A folder whose slashed path is currently in refreshingFolders gets the
				// in-progress texts and icon.
				if (ChannelIdSet.refreshingFolders.contains(event.getFolderPathSlashed())) {
					cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.refresh_directory_3_progress));
					cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.refresh_directory_2_progress));
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.refresh_progress_large));
				} else {
					cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.refresh_directory_3));
					cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.refresh_directory_2));
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.refresh_large));
				}

				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.refresh_directory_1));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}

			if ("LIST#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_sort_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_list_1));
				cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_list_2));
				cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_list_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("FOLDER_SUBDIR#".equals(event.getTitle())) {
				// The folder counts as locked when its service ref is in the "protected_dirs" set
				// but not in "unlocked_dirs"; locked folders show the shield icon instead of the
				// folder icon.
				boolean protectedList = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_dirs").contains(event.getServiceRef());
				boolean unlockedList = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "unlocked_dirs").contains(event.getServiceRef());
				boolean locked = protectedList && !unlockedList;
				if (locked)
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_verified_user_large));
				else
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_folder_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_folder_1));
				cardView.setTitleText(event.folderPath);
				cardView.setContentText(null);
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("FOLDER_MENU#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_folder_new_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(event.getServiceRef() + " " + act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_menu_folder_1));
				cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_menu_folder_2));
				cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_menu_folder_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("FOLDER_BACK#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_subdirectory_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.back_folder_1));
				// The back card shows the default-location label when its service ref equals the
				// default location; otherwise it shows the folder path.
				if (event.getServiceRef().equals(AppUtils.getInstance(this.activity).getDefaultLocation(true)))
					cardView.setTitleText(activity.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.location_default));
				else
					cardView.setTitleText(event.folderPath);
				cardView.setContentText(null);
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("FOLDER_CLOSE#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_folder_open_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.close_folder_1));
				cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.close_folder_2));
				cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.close_folder_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("TIMELINE#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_view_list_white_48dp));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_timeline_1));
				cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_timeline_2));
				cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_timeline_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}
			if ("CHANNELLIST#".equals(event.getTitle())) {
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.ic_sort_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_channellist_1));
				cardView.setTitleText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_channellist_2));
				cardView.setContentText(act.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.open_channellist_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(this.cardHeight);
				cardView.setMainImageDimensions(250, 176);
				return;
			}

			// Badges
			if (event.hasFolderPath()) {
				if (!this.tablet) {
					if (!ChannelIdSet.ids.contains(event.subtitle))
						cardView.setBadgeImage(act.getResources().getDrawable(2131231418));
					else
						cardView.setBadgeImage(act.getResources().getDrawable(2131231450));
				} else
					cardView.setBadgeImage(act.getResources().getDrawable(2131231450));

			} else if (!this.tablet && !BouquetRowAdapter.rowAdapters.contains(event.getServiceRef()))
				cardView.setBadgeImage(act.getResources().getDrawable(2131231418));

			// Without a loaded bitmap, folder events fall back to the movie drawable and channel
			// events to the channel drawable.
			if (thumb == null)
				if (event.hasFolderPath())
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.movie_large));
				else
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.channel_large));
			else
				cardView.setMainImage(new BitmapDrawable(thumb));

		} else if (item instanceof StorageInfo) {
			// available is shown directly on a 0 to 100 bar. A count of exactly 9 takes the
			// completed branch, a negative count the warning branch, and any other count the
			// downloading branch.
			StorageInfo storage = (StorageInfo) item;

			cardView.setProgressMax(100);
			cardView.setProgress(storage.available);
			cardView.setProgressVisible(true);

			cardView.setChannelText(activity.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.download));
			cardView.setTitleText(storage.vendor);
			if (storage.getCount() == 9) {
				cardView.setContentText(activity.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.download_completed) + " (" + storage.getTotalLabel() + ")");
				cardView.setBadgeImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_download_for_offline_white_48));

				// A completed entry tries a bitmap keyed by its label and falls back to the
				// download icon.
				final Bitmap cam = AppUtils.getInstance(act).loadBitmap(storage.label, false, false);
				if (cam != null)
					cardView.setMainImage(new BitmapDrawable(cam));
				else
					cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_download_for_offline_white_48));

			} else if (storage.getCount() < 0) {
				// The warning branch shows the model text alongside warning icons as both badge
				// and image.
				cardView.setContentText(storage.model);
				cardView.setBadgeImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_warning_amber_white_48));
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_warning_amber_white_48));
			} else {
				cardView.setContentText(activity.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.downloading_file) + " " + storage.getTotalLabel());
				cardView.setBadgeImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_downloading_white_48));
				cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_downloading_white_48));
			}
		} else if (item instanceof EventInfo) {
			// HbbTV entries hide the progress bar and start with the downloading icon, which stays
			// visible if the logo load below is skipped or throws.
			EventInfo info = (EventInfo) item;

			cardView.setProgressMax(100);
			cardView.setProgressVisible(false);

			cardView.setChannelText("HbbTV");
			cardView.setTitleText(info.name);
			cardView.setMainImage(act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.baseline_downloading_white_48));

			// The badge is added only when nothing is purchased and the name is neither the one
			// excepted portal name nor contains "EPG".
			boolean unlocked = ListingHelper.getInstance().isPurchased();
			if (!unlocked && !"ARD Portal".equals(info.name) && !info.name.contains("EPG"))
				cardView.setBadgeImage(act.getResources().getDrawable(2131231418));

			// Logos load only while the picon preference is on (default true). A description not
			// starting with "http" is appended to a fixed logo base address.
			if (AppPreferences.init(act).getBoolean2("check_usepicons", true)) {
				String channelUrl = info.description;
				if (!channelUrl.startsWith("http"))
					channelUrl = "https://logos.example/hbbtv/logo/" + channelUrl;
				try {

					// Using the "hbbtv_update" preference (default "1") as the cache signature
					// means changing that value makes Glide fetch logos again instead of reusing
					// cached ones.
					RequestBuilder<Drawable> requestBuilder = Glide.get(act).getRequestManagerRetriever().get(act)
							.load(channelUrl).signature(new ObjectKey(AppPreferences.init(act).getStringWithDefault("hbbtv_update", "1"))).transform(new FitCenter());
					Drawable placeHolderNoProfileImage = act.getResources().getDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.drawable.channel_large);
					// The channel drawable is shown until the request finishes, and
					// DrawableCallback receives the URL for its result handling.
					requestBuilder = requestBuilder.apply(new RequestOptions().placeholder(placeHolderNoProfileImage));
					requestBuilder.listener(new DrawableCallback(channelUrl)).into(cardView.getMainImageView());
				} catch (Exception e) {
				}
			}
		} else {
			((ImageCardViewBase) viewHolder.view).setTitleText("Title");
			((ImageCardViewBase) viewHolder.view).setContentText("Text");
			((ImageCardViewBase) viewHolder.view).setMainImageDimensions(this.cardWidth, this.cardHeight);
		}
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;

		try {
			// Cancels any logo request still aimed at this image view, so a late result cannot
			// land on a card already rebound to another item; Glide errors here are ignored.
			Glide.get(this.activity).getRequestManagerRetriever().get(this.activity).clear(cardView.getMainImageView());
		} catch (Exception e) {
		}
		// Both images are cleared because the channel-event bind only sets a badge in some cases
		// and would otherwise keep the previous one.
		cardView.setBadgeImage(null);
		cardView.setMainImage(null);
	}
}
