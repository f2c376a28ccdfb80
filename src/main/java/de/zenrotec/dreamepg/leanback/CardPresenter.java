/*
 * Leanback presenter that builds fixed-size cards and fills them from an IconItem or a NimInfo.
 * Card colours are resolved from the activity theme each time a view holder is created. They are
 * stored in static fields, which applyBackground then reads to paint a card as selected or not.
 * The activity is held only through a weak reference, so every use goes through activityRef.get().
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import app.AppUtils;
import app.connection.ListingHelper;
import app.epg.IconItem;
import app.epg.NimInfo;

import java.lang.ref.WeakReference;

public final class CardPresenter extends Presenter {

	public final int width;
	public final int height;
	public final int selectedWidth;
	public final WeakReference activityRef;

	/**
	 * The colour fields are shared by every instance and hold 0 until the first onCreateViewHolder
	 * resolves them. The most recent resolution wins.
	 */
	public static int backgroundColor;
	public static int selectedBackground;
	public static int outerColor;

	/**
	 * Paints the card with the selected or normal colour and gives its info field and channel
	 * field the outer colour.
	 */
	public static void applyBackground (ImageCardViewBase cardView, boolean selected)
	{
		int color = selected ? selectedBackground : backgroundColor;

		// If either sub-view is missing, findViewById yields null and the exception is swallowed.
		// The card then keeps only its own background colour.
		try {
			cardView.setBackgroundColor (color);
			cardView.findViewById (R.id.info_field).setBackgroundColor (outerColor);
			cardView.findViewById (de.zenrotec.dreamepg.tvh.tv.player.R.id.channelfieldlayout).setBackgroundColor (outerColor);
		}
		catch (Exception ignored)
		{}
	}

	public CardPresenter ( Activity activity ) {
		// Width and selected width are both 250, so a card made this way keeps the same width when
		// it is selected.
		this ( 250, 250, activity );
	}

	public CardPresenter (int width, int selectedWidth, Activity activity) {
		super ();
		activityRef = new WeakReference (activity);
		ListingHelper.getInstance ().getClass ();
		this.width = width;
		// Height is fixed at 176 for every card, whichever constructor is used.
		this.height = 176;
		this.selectedWidth = selectedWidth;
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder (ViewGroup parent) {
		// WeakReference.get returns null once the activity has been collected, so these lookups
		// depend on the activity still being alive.
		backgroundColor = AppUtils.getInstance ((Context) activityRef.get ()).resolveColor (de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_background);
		selectedBackground = AppUtils.getInstance ((Context) activityRef.get ()).resolveColor (de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_selected_background);
		outerColor = AppUtils.getInstance ((Context) activityRef.get ()).resolveColor (de.zenrotec.dreamepg.tvh.tv.player.R.attr.cardview_outer);

		// Load the default card drawable, falling back to the activity's resources
		try {
			parent.getResources ().getDrawable (2131231245);
		}
		catch (Exception ignored) {
			(((Activity) activityRef.get ())).getResources ().getDrawable (2131231245);
		}

		SelectableRowPresenter cardView = new SelectableRowPresenter ((Context) activityRef.get ());
		cardView.setFocusable (true);
		cardView.setFocusableInTouchMode (true);
		// A new card always starts with the unselected colours.
		applyBackground (cardView, false);

		return new ViewHolder (cardView);
	}

	@Override
	public void onBindViewHolder (Presenter.ViewHolder viewHolder, Object o) {
		ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;

		cardView.setWidth (width);
		cardView.setWidthSelected (selectedWidth);
		cardView.setHeight (height);

		// The main image is sized to the unselected width and the fixed height. Any item that is
		// neither an IconItem nor a NimInfo gets only these size settings.
		cardView.setMainImageDimensions (width, height);
		if ( o instanceof IconItem )
		{
			IconItem iconItem = (IconItem) o;
			cardView.setTitleText (iconItem.key);
			cardView.setChannelText (iconItem.subtitle);
			cardView.setContentText (iconItem.detail);
			cardView.setMainImage (iconItem.icon);
			cardView.setProgressVisible (false);
			cardView.setSettingCardBottomStyle (true);
		}
		else if ( o instanceof NimInfo )
		{
			NimInfo nimInfo = (NimInfo) o;
			cardView.setTitleText (nimInfo.name);
			// The model string goes into both the channel and content fields. The content view is
			// hidden below, so only the channel line shows it, and the title is given two lines
			// instead.
			String inf = nimInfo.model;
			cardView.setChannelText (inf);
			cardView.setContentText (inf);
			cardView.setMainImage (nimInfo.icon);
			cardView.setProgressVisible (false);
			cardView.setSettingCardBottomStyle (true);
			View cardView2 = cardView.findViewById (androidx.leanback.R.id.content_text);
			cardView2.setVisibility (View.GONE);
			TextView cardView3 = (TextView) cardView.findViewById (R.id.title_text);
			cardView3.setLines (2);
		}
	}

	@Override
	public void onUnbindViewHolder (Presenter.ViewHolder viewHolder) {
		ImageCardViewBase cardView = (ImageCardViewBase) viewHolder.view;

		// Remove references to images so that the garbage collector can free up memory
		cardView.setBadgeImage (null);
		cardView.setMainImage (null);
	}
}
