/*
 * Holds the three text views of the leanback details-description layout, together with spacing
 * values and font metrics. These are computed once at construction for the presenter's margin
 * calculations. A layout-change listener on the title view can re-register the pre-draw listener
 * that is shared through the public preDrawListener field.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import app.AppUtils;
import ui.PreDrawListener;

public final class DescriptionViewHolder extends Presenter.ViewHolder
{
	public final TextView titleView;
	public final TextView subtitleView;
	public final TextView bodyView;
	public final Paint.FontMetricsInt titleMetrics;
	public final Paint.FontMetricsInt subtitleMetrics;
	public final Paint.FontMetricsInt bodyMetrics;
	public final int titleBaseline;
	public final int underTitleMargin;
	public final int underSubtitleMargin;
	public final int titleLineSpacing;
	public final int bodyLineSpacing;
	public final int titleMaxLines;
	public final int bodyMaxLines;
	public final int bodyMinLines;

	public PreDrawListener preDrawListener;

	public DescriptionViewHolder (View view)
	{
		super (view);

		titleView = view.findViewById (R.id.lb_details_description_title);
		subtitleView = view.findViewById (R.id.lb_details_description_subtitle);
		bodyView = view.findViewById (R.id.lb_details_description_body);

		Paint.FontMetricsInt fontMetricsInt = measureFontMetrics (titleView);
		Resources res = view.getResources ();
		// Font ascent is negative, so adding it turns the dimension into a top margin that puts
		// the title baseline at that offset, e.g. 44 + (-34) = 10 px.
		titleBaseline = res.getDimensionPixelSize (R.dimen.lb_details_description_title_baseline)
				+ fontMetricsInt.ascent;
		underTitleMargin = res.getDimensionPixelSize (
				R.dimen.lb_details_description_under_title_baseline_margin);
		underSubtitleMargin = res.getDimensionPixelSize (
				R.dimen.lb_details_description_under_subtitle_baseline_margin);
		titleLineSpacing = res.getDimensionPixelSize (
				R.dimen.lb_details_description_title_line_spacing);
		// When the font is scaled, body line spacing is fixed at 60 px instead of the resource
		// value.
		bodyLineSpacing = AppUtils.isFontScaled (null) ? 60 : res.getDimensionPixelSize (
				R.dimen.lb_details_description_body_line_spacing);
		bodyMaxLines = res.getInteger (R.integer.lb_details_description_body_max_lines);
		bodyMinLines = res.getInteger (R.integer.lb_details_description_body_min_lines);
		titleMaxLines = titleView.getMaxLines ();
		// Metrics are measured only here, so a later text size or typeface change on these views
		// does not update them.
		titleMetrics = measureFontMetrics (titleView);
		subtitleMetrics = measureFontMetrics (subtitleView);
		bodyMetrics = measureFontMetrics (bodyView);

		// Each layout of the title view re-arms the pre-draw listener if none is registered.
		titleView.addOnLayoutChangeListener (new LayoutChangeListener (this));
	}

	/**
	 * Builds a throwaway anti-aliased Paint with the view's text size and typeface. Its ascent is
	 * negative and its descent positive.
	 */
	public static Paint.FontMetricsInt measureFontMetrics (TextView textView)
	{
		Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize (textView.getTextSize ());
		paint.setTypeface (textView.getTypeface ());
		return paint.getFontMetricsInt ();
	}

}
