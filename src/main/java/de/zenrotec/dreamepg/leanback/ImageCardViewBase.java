/*
 * An abstract Leanback card that inflates image_card_view into itself and keeps references to its
 * title, content, channel, badge, progress bar and main image views. The constructor reads the
 * lbImageCardView type flags from the imageCardViewStyle theme attribute. Those flags decide
 * whether the info area stays and which side of the badge the title is anchored to. Main images
 * fade in only while the card is attached. Each text setter recomputes a search highlight against
 * MainFragmentTV.searchText.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.leanback.preference.R;
import androidx.leanback.widget.BaseCardView;

import app.AppUtils;
import de.zenrotec.dreamepg.MainFragmentTV;

public abstract class ImageCardViewBase extends BaseCardView {

	/**
	 * Together with cardHeight, applied to the main image on every setSelected call. Both stay 0
	 * until setWidthSelected and setHeight are called.
	 */
	public int selectedWidth;
	public View channelFieldLayout;
	public int cardHeight;
	public ProgressBar progressBar;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow. fadeIn starts its animation only
	 * while this is true.
	 */
	public boolean attached;
	/**
	 * Assigned only by the one-argument constructor, after the delegated constructor has already
	 * run. updateSearchHighlight passes it to AppUtils.forContext.
	 */
	public Context context;

	public ImageCardViewBase(Context context) {
		this(context, 0);
		this.context = context;
	}

	public ImageView mainImageView;
	public ViewGroup infoArea;
	public TextView titleView;
	public TextView contentView;
	public TextView channelView;
	public ImageView badgeView;

	public void setWidth(int width) {
	}

	@Override
	public final boolean hasOverlappingRendering() {
		// Returning false tells the framework the card's content does not overlap. Alpha changes
		// can then be drawn without an offscreen buffer.
		return false;
	}

	public ImageCardViewBase(Context context, int styleResId) {
		super(context, null, androidx.leanback.R.attr.imageCardViewStyle);

		setFocusable(true);
		setFocusableInTouchMode(true);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.image_card_view, this);

		// Values come from the imageCardViewStyle theme attribute, falling back to
		// Widget_Leanback_ImageCardView when the theme does not set it.
		TypedArray cardAttrs = getContext().obtainStyledAttributes(null, androidx.leanback.R.styleable.lbImageCardView,
				androidx.leanback.R.attr.imageCardViewStyle, androidx.leanback.R.style.Widget_Leanback_ImageCardView);

		// A missing type defaults to 0, which takes the image-only path below.
		int cardType = cardAttrs.getInt(androidx.leanback.R.styleable.lbImageCardView_lbImageCardViewType, 0);

		titleView = (TextView) findViewById(androidx.leanback.R.id.title_text);
		contentView = (TextView) findViewById(androidx.leanback.R.id.content_text);
		channelView = (TextView) findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.title_channel);
		progressBar = (ProgressBar) findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.progressBar);
		channelFieldLayout = findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.channelfieldlayout);
		badgeView = (ImageView) findViewById(androidx.leanback.R.id.extra_badge);

		// Card type flags: 0 = image only, 1 = title, 2 = content, 4 = icon on right, 8 = icon on left
		final boolean onlyMainImage = cardType == 0;
		final boolean hasTitle = (cardType & 1) == 1;
		final boolean hasContent = (cardType & 2) == 2;
		// True only when bit 8 is set and bit 4 is clear. Type 9 (title, icon left) gives true,
		// while 13 (title, right and left) gives false.
		final boolean hasIconLeft = (cardType & 4) != 4 && (cardType & 8) == 8;

		mainImageView = (ImageView) findViewById(androidx.leanback.R.id.main_image);
		// Keep the main image hidden until a drawable is set
		if (mainImageView.getDrawable() == null)
			mainImageView.setVisibility(View.INVISIBLE);

		infoArea = (ViewGroup) findViewById(androidx.leanback.R.id.info_field);

		// An image-only card drops the info area and returns early, recycling the TypedArray
		// first. The infoArea field still holds the removed view.
		if (onlyMainImage) {
			removeView(infoArea);
			cardAttrs.recycle();
			return;
		}

		// With a title but no content, the title is laid out beside the badge. Type 9 anchors it
		// END_OF the badge; type 1 anchors it START_OF.
		if (hasTitle && !hasContent && badgeView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			if (hasIconLeft) {
				layoutParams.addRule(RelativeLayout.END_OF, badgeView.getId());
			} else {
				layoutParams.addRule(RelativeLayout.START_OF, badgeView.getId());
			}
			titleView.setLayoutParams(layoutParams);
		}

		Drawable infoAreaBackground = cardAttrs.getDrawable(R.styleable.lbImageCardView_infoAreaBackground);
		if (infoAreaBackground != null) {
			setInfoAreaBackground(infoAreaBackground);
		}

		if (badgeView != null) {
			// GONE, not INVISIBLE, so an empty badge takes no layout space until setBadgeImage
			// supplies a drawable.
			if (badgeView.getDrawable() == null)
				badgeView.setVisibility(View.GONE);
		}

		// The TypedArray is recycled on this path too, matching the early return above.
		cardAttrs.recycle();
	}

	public void setHeight(int height) {
		cardHeight = height;
	}

	public void setWidthSelected(int w) {
		selectedWidth = w;
	}

	public final ImageView getMainImageView() {
		return mainImageView;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Runs on both selection and deselection, reapplying selectedWidth by cardHeight to the
		// main image each time.
		setMainImageDimensions(selectedWidth, cardHeight);
	}

	public final void setMainImageDimensions(int width, int height) {
		ViewGroup.LayoutParams lp = mainImageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mainImageView.setLayoutParams(lp);
	}

	public final void fadeIn() {
		// Alpha is cleared even when detached. onAttachedToWindow then sees alpha 0 and restarts
		// the fade, so an image set while off screen still appears.
		mainImageView.setAlpha(0f);
		if (attached)
			mainImageView.animate().alpha(1f)
					.setDuration(mainImageView.getResources().getInteger(android.R.integer.config_shortAnimTime));
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		attached = true;

		// Picks up an image left transparent by fadeIn or an interrupted fade.
		if (mainImageView.getAlpha() == 0f)
			fadeIn();
	}

	@Override
	public final void onDetachedFromWindow() {
		attached = false;
		// The animation is cancelled before alpha is restored so a running fade cannot overwrite
		// the 1.0 value.
		mainImageView.animate().cancel();
		mainImageView.setAlpha(1.0f);
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the badge image drawable.
	 */
	public Drawable getBadgeImage() {
		if (badgeView == null) {
			return null;
		}
		return badgeView.getDrawable();
	}

	/**
	 * Sets the badge image drawable.
	 */
	public void setBadgeImage(Drawable drawable) {
		if (badgeView == null) {
			return;
		}
		badgeView.setImageDrawable(drawable);
		if (drawable != null) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the background drawable of the info area.
	 */
	public Drawable getInfoAreaBackground() {
		return infoArea != null ? infoArea.getBackground() : null;
	}

	/**
	 * Sets the background drawable of the info area.
	 */
	public void setInfoAreaBackground(Drawable drawable) {
		if (infoArea != null) {
			infoArea.setBackground(drawable);
		}
	}

	/**
	 * Sets the background color of the info area.
	 */
	public void setInfoAreaBackgroundColor(@ColorInt int color) {
		if (infoArea != null) {
			infoArea.setBackgroundColor(color);
		}
	}

	/**
	 * Returns the title text for the view.
	 */
	public CharSequence getTitleText() {
		return titleView == null ? null : titleView.getText();
	}

	/**
	 * Sets the title text for the view.
	 */
	public void setTitleText(CharSequence text) {
		if (titleView == null)
			return;
		titleView.setText(text);
		updateSearchHighlight();
	}

	/**
	 * Returns the content text for the view.
	 */
	public CharSequence getContentText() {
		return contentView == null ? null : contentView.getText();
	}

	/**
	 * Sets the content text for the view.
	 */
	public void setContentText(CharSequence text) {
		if (contentView == null)
			return;
		contentView.setText(text);
		// Empty or null content lets the title wrap onto two lines; any content limits it to one.
		// This line uses titleView without a null check.
		if (text == null || text.length() == 0)
			titleView.setMaxLines(2);
		else
			titleView.setMaxLines(1);

		updateSearchHighlight();
	}
	

	public void setChannelText(CharSequence text) {
		if (channelView == null)
			return;
		channelView.setText(text);
		updateSearchHighlight();
	}

	/**
	 * Returns the main view image drawable.
	 */
	public Drawable getMainImage() {
		return mainImageView == null ? null : mainImageView.getDrawable();
	}

	/**
	 * Sets the main view image drawable.
	 */
	public void setMainImage(Drawable drawable) {
		if (mainImageView == null) {
			return;
		}
		mainImageView.setImageDrawable(drawable);
		// With no drawable, the fade is cancelled and alpha set back to 1. The view is made
		// INVISIBLE, so it keeps its layout space.
		if (drawable == null) {
			mainImageView.animate().cancel();
			mainImageView.setAlpha(1f);
			mainImageView.setVisibility(View.INVISIBLE);
		} else {
			mainImageView.setVisibility(View.VISIBLE);
			fadeIn();
		}

	}

	/**
	 * Sets whether or not to adjust bounds for the main view image.
	 */
	public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
		if (mainImageView != null) {
			mainImageView.setAdjustViewBounds(adjustViewBounds);
		}
	}

	public void setProgress(int progress) {
		if (progressBar == null)
			return;
		progressBar.setProgress(progress);

	}

	public void setProgressMax(int max) {
		if (progressBar == null)
			return;
		progressBar.setMax(max);
	}

	public final void setProgressVisible(boolean visible) {
		if (progressBar == null)
			return;

		// INVISIBLE keeps the bar's space, unlike setSettingCardBottomStyle, which uses GONE.
		if (visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.INVISIBLE);

	}

	public void setSettingCardBottomStyle(boolean marquee) {
		if (progressBar == null || channelFieldLayout == null)
			return;

		// Passing false changes nothing and does not bring back views hidden by an earlier true
		// call.
		if (marquee) {
			channelFieldLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

	}
	
	public final void updateSearchHighlight() {
		// The title and content views are looked up by id on every call rather than read from the
		// fields.
		String title = ((TextView) findViewById(androidx.leanback.R.id.title_text)).getText().toString();
		String content = ((TextView) findViewById(androidx.leanback.R.id.content_text)).getText()
				.toString();

		// Matching uses case-sensitive String.contains, so searchText "news" does not highlight a
		// title "Evening News". A match paints the main image background with searchIconColor;
		// otherwise the background is cleared.
		if (title == null || content == null || MainFragmentTV.searchText == null
				|| (!title.contains(MainFragmentTV.searchText) && !content.contains(MainFragmentTV.searchText)))
			findViewById(androidx.leanback.R.id.main_image).setBackground(null);
		else
			findViewById(androidx.leanback.R.id.main_image)
					.setBackgroundColor(AppUtils.forContext(context).getAttrColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.searchIconColor));
	}


}
