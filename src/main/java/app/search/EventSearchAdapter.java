/*
 * Binds event search results from a database cursor into list rows. The constructor reads display
 * preferences and, when a query is given, starts a BackgroundTask on the app executor, and
 * loadCursor asks the app database for the events matching that query. createViewHolder resolves
 * view references and column indexes for a row view, and bindView and createEvent read each row
 * through those indexes to fill the labels, picon, timer and movie buttons and to build the
 * ProgramEvent handed to the click listeners. The static selectedIndex is shared by every
 * instance, reset to zero on construction and passed to the task that scrollTo starts.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.ViewControls;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventClickListener;
import app.epg.list.EventCursorAdapter;
import app.epg.list.EventLongClickListener;
import app.epg.rows.BackgroundTask;
import app.format.Database;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.Executor;

public final class EventSearchAdapter extends EventCursorAdapter {
	public final EventSearchQuery query;
	public final boolean clickable;
	public final Integer piconSize;
	public final boolean showDetails, showChannelName, showChannelNumber;
	/**
	 * Static, so every adapter instance shares one value; the constructor resets it and scrollTo
	 * passes it to the new task.
	 */
	public static int selectedIndex = 0;
	public final View detailView;

	public EventSearchAdapter(Activity context, String[] from, int[] to, Activity listener, DreamFragment fragment, ListView listView, EventSearchQuery query, EpgAdapterHost host, View detailView) {
		super(context, R.layout.listitem_event_search, from, to, listener, fragment, listView, host);
		// Used as the key under which scrollTo saves the list position.
		this.searchText = "SEARCH_DETAIL";
		selectedIndex = 0;
		this.detailView = detailView;
		this.query = query;
		this.clickable = true;
		this.showDetails = false;
		// Each flag is read once here, so a preference change takes effect only when a new adapter
		// is built.
		this.piconSize = AppPreferences.init(context).getIntegerValue(0, "picon_size");
		this.showChannelName = AppPreferences.init(context).getBoolean2("show_channel_name", false);
		this.showChannelNumber = AppPreferences.init(context).getBoolean2("show_channel_number", false);

		// Without a query no load task is started, so the list stays unloaded until scrollTo
		// starts one.
		if (this.query != null) {
			this.loadTask = new BackgroundTask(this, this.context, listView.getId(), 0);

			Executor executor = AppUtils.from(this.context).getExecutor(0);
			loadTask.executeOnExecutor(executor);
		}
	}

	public final Cursor loadCursor() {
		AppUtils app = AppUtils.from(context);
		// The false flag is passed unchanged to the database query.
		return app.database.getEventsCursor(query, false);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// The holder carries the column indexes resolved in createViewHolder, so the cursor reads
		// below need no name lookups.
		EventRowHolder holder = (EventRowHolder) getViewHolder(cursor, view);
		// A fresh event is built for each bind, so the listeners always see the data of the row
		// now shown.
		ProgramEvent event = createEvent(cursor, holder);
		view.setOnClickListener(new EventClickListener(this, event, 0));
		view.setOnLongClickListener(new EventLongClickListener(this, event, 0));
		updateItemBackground(view, event);

		if (holder.leftLayout != null) {
			int color = 0;
			int colorLight = this.piconBackgroundLight;
			int colorDark = this.piconBackgroundDark;
			// A mode of 1 paints the picon area with the light color and 2 with the dark one; any
			// other mode leaves the background as it was.
			if (this.piconBackground == 1) {
				if (this.piconBackground == 1) {
					color = colorLight;
				} else if (this.piconBackground == 2) {
					color = colorDark;
				}

				holder.leftLayout.setBackgroundColor(color);
			} else if (this.piconBackground == 2) {
				if (this.piconBackground == 1) {
					color = colorLight;
				} else if (this.piconBackground == 2) {
					color = colorDark;
				}

				holder.leftLayout.setBackgroundColor(color);
			}
		}

		holder.titleLabel.setText(cursor.getString(holder.titleColumn));

		try {
			// Shows the formatted start date, then the start and end times and the localized
			// o'clock word, for example "date 20:15 - 21:45 o'clock"; if either timestamp fails to
			// parse, the whole label falls back to the unknown text.
			Date startDate = parseDate(cursor.getString(holder.startColumn));
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(AppUtils.from(context).formatDateTime(startDate, false));
			strBuilder.append(" ");
			strBuilder.append(Database.getTimeFormat().format(startDate));
			strBuilder.append(" - ");
			strBuilder.append(Database.getTimeFormat().format(parseDate(cursor.getString(holder.endColumn))));
			strBuilder.append(" ");
			strBuilder.append(context.getString(R.string.oclock));
			holder.timeLabel.setText(strBuilder.toString());
		} catch (ParseException e) {
			holder.timeLabel.setText(R.string.unknown);
		}

		bindPicon(
				cursor.getString(holder.serviceRefColumn),
				cursor.getString(holder.serviceNameColumn),
				holder.logoImage,
				holder.logoButton,
				cursor.getPosition(),
				!this.showDetails,
				this.showChannelNumber,
				this.showChannelName,
				this.piconSize,
				this.wideScreen
		);
		Integer isMovie = cursor.getInt(holder.movieColumn);
		// The movie marker counts only when the adapter's showMovies setting is on and the column
		// holds 1.
		boolean showMovie = this.showMovies
				&& isMovie != null
				&& isMovie == 1;

		boolean timerSet = bindTimerButton(holder.timerButton, event, cursor.getInt(holder.timerColumn), showMovie);
		// The placeholder fills the timer button's slot only when bindTimerButton reports false.
		holder.placeHolder.setVisibility(timerSet ? View.GONE : View.VISIBLE);
		bindMovieButton(holder.movieButton, isMovie != null && isMovie == 1, event);
		// Short and extended descriptions are merged by buildDescription, with 200 passed as its
		// limit.
		holder.afterLabel.setText(
				AppUtils.buildDescription(cursor.getString(holder.descriptionColumn), cursor.getString(holder.extendedDescColumn), 200)
		);
	}

	@Override
	public final void scrollTo(int position) {
		// The current position is saved under the searchText key before a new load task replaces
		// loadTask.
		DreamFragment.saveListPosition((ListView) this.listView, this.searchText);
		loadTask = new BackgroundTask(this, this.context, position, selectedIndex);
		Executor executor = AppUtils.from(this.context).getExecutor(0);
		loadTask.executeOnExecutor(executor);
	}

	@Override
	public final ViewControls createViewHolder(Cursor cursor, View view) {
		EventRowHolder holder = new EventRowHolder();
		// With a null view only the column indexes are filled, so the holder can still be used to
		// read cursor rows.
		if (view != null) {
			holder.titleLabel = view.findViewById(R.id.eventNameLabel);
			holder.timeLabel = view.findViewById(R.id.eventTimeLabel);
			holder.afterLabel = view.findViewById(R.id.eventAfterlabel);
			TextView dateLabel = view.findViewById(R.id.eventDateLabel);
			holder.movieButton = view.findViewById(R.id.imageButtonMovieMini);
			holder.logoImage = view.findViewById(R.id.imageButtonLogo);
			holder.logoButton = view.findViewById(R.id.buttonLogo);
			holder.timerButton = view.findViewById(R.id.imageButtonTimer);
			holder.leftLayout = view.findViewById(R.id.layoutLeft);
			holder.placeHolder = view.findViewById(R.id.placeHolderView);
		}

		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
		// columns.
		holder.titleColumn = cursor.getColumnIndexOrThrow("title");
		holder.startColumn = cursor.getColumnIndexOrThrow("start");
		holder.endColumn = cursor.getColumnIndexOrThrow("end");
		holder.durationColumn = cursor.getColumnIndexOrThrow("duration");
		holder.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
		holder.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
		holder.descriptionColumn = cursor.getColumnIndexOrThrow("description");
		holder.extendedDescColumn = cursor.getColumnIndexOrThrow("description_extended");
		holder.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
		holder.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
		holder.movieColumn = cursor.getColumnIndexOrThrow("movie");
		holder.timerColumn = cursor.getColumnIndexOrThrow("timer");
		return holder;
	}

	@Override
	public final boolean isContextualMode() {
		return true;
	}

	@Override
	public final boolean onItemSelected(View view, ProgramEvent event) {
		// clickable is final and set true in the constructor, so the call is always delegated and
		// true returned.
		if (this.clickable) {
			super.onItemSelected(view, event);
			return true;
		} else {
			return false;
		}
	}

	public final ProgramEvent createEvent(Cursor cursor, ViewControls holder) {
		ProgramEvent event = new ProgramEvent();
		EventRowHolder mHolder = (EventRowHolder) holder;
		// The currenttime column is kept as the event note, and the event id as its tag.
		event.note = cursor.getString(mHolder.currentTimeColumn);
		event.setTitle(cursor.getString(mHolder.titleColumn));
		event.setPrimaryName(cursor.getString(mHolder.descriptionColumn));
		event.setSecondaryName(cursor.getString(mHolder.extendedDescColumn));
		event.tag = cursor.getString(mHolder.eventIdColumn);
		event.parent = null;
		event.setServiceName(cursor.getString(mHolder.serviceNameColumn));
		event.setServiceRef(cursor.getString(mHolder.serviceRefColumn));

		// A start or end value that fails to parse is skipped, leaving that time unset on the
		// event.
		try {
			event.setStart(this.parseDate(cursor.getString(mHolder.startColumn)));
		} catch (ParseException e) {
		}

		event.setDurationMinutes(cursor.getString(mHolder.durationColumn));

		try {
			event.setEnd(this.parseDate(cursor.getString(mHolder.endColumn)));
		} catch (ParseException e) {
		}

		// computeKey runs last, after title, service and times have been set on the event.
		event.setRating(event.computeKey());
		return event;
	}

}
