package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.StringUtils;
import app.connection.TimeshiftManager;
import app.time.DateFormatter;
import app.epg.ProgramEvent;
import app.format.Database;
import ui.PreDrawListener;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.Reference;
import java.text.DecimalFormat;

/**
 * Shows a program event as title, subtitle and body in the leanback details-description layout,
 * choosing the text by the holder's sourceType. After filling the views, a layout pass hides each
 * empty view. It also sets top margins so that the visible lines sit at fixed baseline distances,
 * using the metrics cached in DescriptionViewHolder. A pre-draw listener is attached while the
 * view is on screen and removed when it leaves; LayoutChangeListener can also add one.
 */
public abstract class DescriptionPresenter extends Presenter {

	/**
	 * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
	 */
	public static void setTopMargin(TextView textView, int topMargin) {
		final ViewGroup.MarginLayoutParams lp =
				(ViewGroup.MarginLayoutParams) textView.getLayoutParams();
		lp.topMargin = topMargin;
		textView.setLayoutParams (lp);
	}

	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(androidx.leanback.preference.R.layout.lb_details_description, parent, false);
		return new DescriptionViewHolder(v);
	}

	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {
		DescriptionViewHolder vh = (DescriptionViewHolder) viewHolder;
		// The presenter casts itself, so only subclasses that are also WeakActivityHolder can
		// bind. sourceType and activityRef come from that holder.
		WeakActivityHolder presenter = (WeakActivityHolder) this;
		Reference activityRef = presenter.activityRef;

		ProgramEvent event = null;

		switch ( presenter.sourceType )
		{

			case 0:


				event = (ProgramEvent) o;
				// A null item leaves the three text views untouched, and the layout pass below
				// still runs on whatever text they hold.
				if ( event != null )
				{
					vh.titleView.setText ( event.getTitle () );

					String body = event.getServiceName ();

					if ( event.start != null && event.end != null )
					{
						String start = Database.getTimeFormat ().format ( event.start );
						String end = Database.getTimeFormat ().format ( event.end );
						// The separator is added only when the service name is not blank, e.g.
						// "Ch1" becomes "Ch1 / ".
						body = StringUtils.startBuilder ( body ).append ( body.trim ().length () > 0 ? " / " : "" ).toString ();
						// When start and end format to the same text, the date and time range are
						// left out, but the separator stays.
						if ( !start.equals ( end ) )
						{
							StringBuilder builder = StringUtils.startBuilder ( body );
							if ( Database.dateFormat == null )
							{
								// The date formatter is built once, on first need, and cached in
								// the static Database.dateFormat for all later binds.
								Database.dateFormat = DateFormatter.getInstance ( Database.getTimePattern ( 9 ), Database.currentLocale () );
							}
							body = builder.append ( Database.dateFormat.format ( event.start ) ).append ( " " ).append ( start ).append ( " - " ).append ( end ).toString ();
						}
					}
					// Any exception here, such as a null activity from the weak reference, keeps
					// whatever body text was built up to that point.
					try
					{
						body += body.trim ().length () > 0 ? " / " : "";
						// Duration is shown in whole minutes, e.g. 5400 seconds gives "90"
						// followed by the minutes string.
						body += event.durationSeconds / 60 + " " + ((Activity) activityRef.get ( )).getString ( R.string.minutes );
						if ( event.score > 0 )
						{
							// Worked example: durationSeconds 5400 and score 40 give 5400 - 54*40
							// = 3240 seconds, which is 54 minutes remaining. A score above 100
							// would go negative, so the result is clamped to 0.
							int min = (int) ((event.durationSeconds - event.durationSeconds / 100 * event.score) / 60.0F);
							min = min < 0 ? 0 : min;
							body += " (" + min + " " + ((Activity) activityRef.get ( )).getString ( R.string.minutes ) + " " + ((Activity) activityRef.get ( )).getString ( R.string.remaining ) + ")";
						}

						if ( event.eventId != null )
						{
							DecimalFormat df = new DecimalFormat ( "0.00" );
							// The value is divided by 1024 three times and labelled GB, so
							// 3221225472 becomes "3.00 GB".
							double result = event.eventId.longValue () / 1024.0 / 1024.0 / 1024.0;
							String text = df.format ( result );
							// DecimalFormat follows the default locale, which may use a comma as
							// the decimal mark. The replace forces a dot.
							text = text.replace ( ",", "." );
							body += " / " + text + " GB";
						}
					} catch (Exception e )
					{}

					vh.subtitleView.setText ( body );

					String text = event.getCombinedName ( false );
					vh.bodyView.setText ( text );
				}

				break;

			// Every sourceType other than 0 shows a shorter subtitle and fills the body from
			// timeshift state or the parent event instead of the combined name.
			default:


				event = (ProgramEvent) o;
				if ( event != null )
				{
					vh.titleView.setText ( event.getTitle () );

					String body = event.getServiceName ();

					if ( event.start != null && event.end != null )
					{
						String start = Database.getTimeFormat ().format ( event.start );
						String end = Database.getTimeFormat ().format ( event.end );
						if ( !start.equals ( end ) )
						{
							// Without a date: e.g. service "Ch1" with 20:15 to 21:45 becomes
							// "Ch1", the join separator, then "20:15 - 21:45".
							body = StringUtils.joinBuilder ( body, " " ).append ( start ).append ( " - " ).append ( end ).toString ();
						}
						try
						{
							// Here the duration is added only when both times are known. It needs
							// the activity to be a TVVideoActivity; otherwise the exception leaves
							// the body without it.
							body += " / " + event.durationSeconds / 60 + " " + ((TVVideoActivity) activityRef.get ( )).getString ( R.string.minutes );
						} catch (Exception e )
						{}
					}

					vh.subtitleView.setText ( body );

					// While timeshift is active, the body shows the timeshift notice instead of
					// the parent event.
					if ( TimeshiftManager.getInstance ( (Context)activityRef.get ( )).active )
					{
						String text = ((TVVideoActivity) activityRef.get ( )).getString ( R.string.timeshift_active );
						vh.bodyView.setMaxLines ( 20 );
						vh.bodyView.setText ( text );
					} else
					{
						if ( event.parent != null )
						{
							String text = event.parent.getTitle ();
							if ( event.parent.start != null )
							{
								// The parent's title is prefixed with its start time when one is
								// known.
								text = Database.getTimeFormat ().format ( event.parent.start ) + " " + text;
							}
							vh.bodyView.setMaxLines ( 20 );
							vh.bodyView.setText ( text );
						} else
						{
							// Empty text makes the layout pass below hide the body.
							vh.bodyView.setText ( "" );
						}
					}
				}



		}

		// Each text view is shown only when it has text. Its top margin is measured from the
		// nearest visible view above it, so hidden views leave no gap.
		boolean hasTitle = !TextUtils.isEmpty(vh.titleView.getText());
		TextView tv = vh.titleView;
		if (hasTitle) {
			tv.setVisibility(View.VISIBLE);
			// This turns the wanted baseline-to-baseline spacing into extra spacing, e.g. wanted
			// 40, line height 30 and extra 0 give an added 10 px.
			tv.setLineSpacing(vh.titleLineSpacing- tv.getLineHeight() + tv.getLineSpacingExtra(),
					tv.getLineSpacingMultiplier());
			tv.setMaxLines(vh.titleMaxLines);
		} else {
			tv.setVisibility(View.GONE);
		}
		// The title's top margin is set even when the title is hidden.
		setTopMargin(tv, vh.titleBaseline);

		boolean hasSubtitle = !TextUtils.isEmpty(vh.subtitleView.getText());
		tv = vh.subtitleView;
		if (hasSubtitle) {
			tv.setVisibility(View.VISIBLE);
			if (hasTitle) {
				// The margin is the baseline gap plus the subtitle ascent (negative) minus the
				// title descent, e.g. 50 + (-20) - 5 = 25 px.
				setTopMargin(tv, vh.underTitleMargin + vh.subtitleMetrics.ascent
						- vh.titleMetrics.descent);
			} else {
				setTopMargin(tv, 0);
			}
		} else {
			tv.setVisibility(View.GONE);
		}

		boolean hasBody = !TextUtils.isEmpty(vh.bodyView.getText());
		tv = vh.bodyView;
		if (hasBody) {
			tv.setVisibility(View.VISIBLE);
			tv.setLineSpacing(vh.bodyLineSpacing - tv.getLineHeight() + tv.getLineSpacingExtra(),
					tv.getLineSpacingMultiplier());
			if (hasSubtitle) {
				setTopMargin(tv, vh.underSubtitleMargin + vh.bodyMetrics.ascent
						- vh.subtitleMetrics.descent);
			} else if (hasTitle) {
				setTopMargin(tv, vh.underTitleMargin + vh.bodyMetrics.ascent
						- vh.titleMetrics.descent);
			} else {
				setTopMargin(tv, 0);
			}
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		// nothing needed
	}

	@Override
	public void onViewAttachedToWindow (ViewHolder holder)
	{
		final DescriptionViewHolder dvh = (DescriptionViewHolder) holder;
		// The null check keeps at most one pre-draw listener registered per holder, shared with
		// LayoutChangeListener.
		if (dvh.preDrawListener == null) {
			dvh.preDrawListener = new PreDrawListener(dvh);
			dvh.view.getViewTreeObserver().addOnPreDrawListener(dvh.preDrawListener);
		}

		super.onViewAttachedToWindow (holder);
	}

	@Override
	public void onViewDetachedFromWindow (ViewHolder holder)
	{
		final DescriptionViewHolder dvh = (DescriptionViewHolder) holder;
		if (dvh.preDrawListener != null) {
			// The field is cleared after removal so that the next attach or layout change
			// registers a fresh listener.
			dvh.view.getViewTreeObserver().removeOnPreDrawListener(dvh.preDrawListener);
			dvh.preDrawListener = null;
		}
		super.onViewDetachedFromWindow (holder);
	}
}
