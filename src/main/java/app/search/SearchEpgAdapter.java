/*
 * Feeds EPG search hits into a RecyclerView. It opens a database cursor for the query, maps each
 * row to a ProgramEvent, and binds each event into an EventViewHolder row. When
 * AppUtils.autoRefresh is set, the cursor comes from raw SQL over the IPTV EPG tables; otherwise
 * the database's own search query supplies it. After a page loads, the hit count is published
 * under EPG_SEARCH_COUNT, and for non-repeat searches a task that saves the query is queued. The
 * search-specific cursor, column mapping and row binding override hooks of EventListAdapter.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.action.NamedValueTask;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.list.ColumnMap;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.format.Database;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public final class SearchEpgAdapter extends EventListAdapter
{
    public final int itemLayoutId;
    public final boolean showChannelLogos;
    public final boolean showDetailsOnly;
    public final boolean isRepeatSearch;
    public final boolean showDetails;
    public final boolean clickable;
    public String query;
    public final Context context;
    public final Integer piconSize;
    public final boolean showChannelName;
    public final String emptyText;
    public final ProgramEvent searchRequest;
    
    /**
     * activity is kept as the context for preferences, strings and notifications, while activity2
     * goes to EventListAdapter. The picon size and the channel-name setting are read only here, so
     * a preference change takes effect only in a new adapter.
     */
    public SearchEpgAdapter(final Activity activity, final Activity activity2, final DreamFragment fragment, final RecyclerView recyclerView, final String query, final ProgramEvent searchRequest, final boolean showDetailsOnly, final boolean showChannelLogos, final boolean b, final boolean isRepeatSearch, final String bouquetName, final EventDiffCallback eventDiffCallback, final EpgAdapterHost epgAdapterHost, final int n, final boolean showDetails) {
        super(activity2, fragment, recyclerView, eventDiffCallback, epgAdapterHost, n);
        this.itemLayoutId = R.layout.listitem_event_search;
        // The inherited bouquetName is the key under which scrollTo saves the list position.
        this.bouquetName = bouquetName;
        this.query = query;
        this.searchRequest = searchRequest;
        this.context = activity;
        // clickable is always true, so toggleSelection always forwards to the superclass and
        // returns true.
        this.clickable = true;
        this.showChannelLogos = showChannelLogos;
        this.showDetailsOnly = showDetailsOnly;
        this.isRepeatSearch = isRepeatSearch;
        this.showDetails = showDetails;
        this.piconSize = AppPreferences.init(activity).getIntegerValue(0, "picon_size");
        this.showChannelName = AppPreferences.init(activity).getBoolean2("show_channel_name", false);
        this.emptyText = activity.getString(R.string.no_desc);
        // Loading starts as soon as the adapter exists. scrollTo issues the same refresh call
        // later.
        this.refresh(null, null, false);
    }
    
    @Override
    public final boolean isContextMode() {
        return true;
    }
    
    @Override
    public final boolean bothNull(final ProgramEvent epgEvent, final ProgramEvent epgEvent2) {
        // Widens the superclass test. Two events also count as equal when service reference, start
        // second and title all match, and the first event's reference and title are non-null. The
        // same title at the same start on two services stays distinct.
        return super.bothNull(epgEvent, epgEvent2) || (epgEvent.getServiceRef() != null && epgEvent.getServiceRef().equals(epgEvent2.getServiceRef()) && epgEvent.getStartSeconds() == epgEvent2.getStartSeconds() && epgEvent.getTitle() != null && epgEvent.getTitle().equals(epgEvent2.getTitle()));
    }
    
    @Override
    public final boolean toggleSelection(final View view, final ProgramEvent epgEvent) {
        if (this.clickable) {
            super.toggleSelection(view, epgEvent);
            return true;
        }
        return false;
    }
    
    @Override
    public final void scrollTo(final int n) {
        this.reset(n);
        // The list position is saved under bouquetName only when a fragment is attached. The list
        // is reloaded in either case.
        if (this.fragment != null) {
            final String bouquetName = this.bouquetName;
            DreamFragment.saveListPosition(this.listView, bouquetName);
        }
        this.refresh(null, null, false);
    }
    
    @Override
    public final void setSearchText(final String query) {
        this.query = query;
    }
    
    @Override
    public final void onPageLoaded(final int n, final List list) {
        final Context context = this.context;
        // Publishes n, the count passed in for the loaded page, under EPG_SEARCH_COUNT.
        AppUtils.getInstance(context).notifyChange(n, "EPG_SEARCH_COUNT");
        // Repeat searches are not recorded, so only fresh queries are queued to be saved.
        if (!this.isRepeatSearch) {
            TaskManager.getInstance(context).addTask(new NamedValueTask("Save search query: " + this.query, this.query));
        }
    }

    @Override
    public final boolean keepCursorOpen() {
        // Fresh searches keep their cursor open; repeat searches do not.
        return !this.isRepeatSearch;
    }

    @Override
    public final Cursor openCursor() {
        final Activity activity = this.activity;
        AppUtils.getInstance(activity);
        // This static flag selects the IPTV tables instead of the database's built-in search
        // query.
        if (AppUtils.autoRefresh) {
            final Database database = AppUtils.getInstance(activity).database;
            final String query = this.query;
            // Columns the IPTV data lacks are selected as null, so the result still carries every
            // column that createColumns looks up. getColumnIndexOrThrow would throw on a missing
            // name.
            final StringBuilder sb = new StringBuilder("SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,null as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename ");
            // Only events that have not ended qualify: e.stop is compared as text with the current
            // time, which is formatted in the database timestamp format.
            sb.append(" WHERE e.stop > ?");
            // GROUP BY keeps one row per service name and start time, and the rows come back in
            // start order.
            sb.append(" AND (title LIKE ? )  GROUP BY s.servicename, e.start  ORDER BY e.start ");
            // The query is wrapped in % wildcards for LIKE, so the query news matches any title
            // containing news. A null query becomes the literal pattern %null%.
            final String[] selectionArgs = new String[] { Database.getTimeStampFormat().format(new Date()), "%" + query + "%" };
            final SQLiteDatabase sqLiteDatabase = database.database;
            // Returns null when Database holds no SQLiteDatabase.
            return sqLiteDatabase != null ? sqLiteDatabase.rawQuery(sb.toString(), selectionArgs) : null;
        }
        return AppUtils.getInstance(activity).database.getSearchEventsCursor(this.query, this.searchRequest, this.showDetailsOnly, false, null, this.showDetails);
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final EventViewHolder eventViewHolder = (EventViewHolder)viewHolder;
        final ProgramEvent itemAt = getItemAt(position, true);
        // Rows with reminderSet are drawn blank: their text is cleared, the logo, channel name,
        // description and date are hidden, and the method returns before any listeners are bound.
        if (itemAt.reminderSet) {
            eventViewHolder.nameLabel.setText("");
            eventViewHolder.timeLabel.setText("");
            eventViewHolder.logoImage.setVisibility(View.GONE);
            eventViewHolder.logoButton.setVisibility(View.GONE);
            eventViewHolder.channelNameLabel.setVisibility(View.GONE);
            eventViewHolder.afterLabel.setVisibility(View.GONE);
            if (eventViewHolder.dateLabel != null) {
                eventViewHolder.dateLabel.setVisibility(View.GONE);
            }
            return;
        }
        // -1 means no custom size. Otherwise the title size is applied to the name label, and the
        // subtitle size to both the description and the time label, in sp units.
        if (getTitleId() != -1) {
            eventViewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTitleId());
            eventViewHolder.afterLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
            eventViewHolder.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
        }
        bindClickListeners(viewHolder.itemView, itemAt, false);
        updateSelectionBackground(viewHolder.itemView, itemAt);
        final LinearLayout leftLayout = eventViewHolder.leftLayout;
        final TextView timeLabel = eventViewHolder.timeLabel;
        applyBackground(leftLayout);
        final String title = itemAt.getTitle();
        eventViewHolder.nameLabel.setText(title);
        try {
            final Date start = itemAt.start;
            // The time line is the day label, then start and end in the database time format
            // joined by " - ", with a trailing space.
            timeLabel.setText(AppUtils.getInstance(context).getDayLabel(start, false) + " " + Database.getTimeFormat().format(start) + " - " + Database.getTimeFormat().format(itemAt.end) + " ");
        }
        catch (Exception e) {
            // Any exception while building the time text shows the unknown string instead.
            timeLabel.setText(R.string.unknown);
        }

        // The logo flag is passed inverted, so logos are hidden when showChannelLogos is false.
        bindItemViews(itemAt.getServiceRef(), itemAt.getServiceName(), eventViewHolder.logoImage, eventViewHolder.logoButton, position, !showChannelLogos, itemAt, eventViewHolder.channelNameLabel, false, showChannelName, piconSize, wideLayout);
        final int bitrate = itemAt.bitrate;
        final boolean showMovies = this.showMovies;
        final boolean hasTimer = bindTimerIcon(eventViewHolder.timerButton, itemAt, false);
        // The movie column was read into bitrate in createItem. A value of 1 turns on the movie
        // state of the mini button.
        final boolean movie = bitrate == 1;
        bindMovieButton(eventViewHolder.movieMiniButton, movie, itemAt);
        // Joins the short and extended descriptions with 200 passed as the limit. An empty result
        // falls back to the no-description text.
        final String description = AppUtils.joinDescriptions(itemAt.primaryName, itemAt.secondaryName, 200);
        String emptyText = description;
        if (description.length() == 0) {
            emptyText = this.emptyText;
        }
        eventViewHolder.afterLabel.setText(emptyText);
        eventViewHolder.afterLabel.setVisibility(0);
        // The placeholder fills the row only when bindTimerIcon reports that no timer is shown.
        eventViewHolder.placeHolder.setVisibility(!hasTimer ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new EventViewHolder(LayoutInflater.from(activity).inflate(itemLayoutId, viewGroup, false));
    }
    
    @Override
    public final int getLayoutId() {
        // Despite its name, this returns a string resource for the empty-list message: no_repeats
        // for repeat searches, otherwise no_search_data_found.
        if (isRepeatSearch) {
            return R.string.no_repeats;
        }
        return R.string.no_search_data_found;
    }

    @Override
    public final ColumnMap createColumns(final Cursor cursor) {
        final EventColumns columns = new EventColumns();
        // _id must exist in the cursor even though its index is not kept.
        cursor.getColumnIndexOrThrow("_id");
        columns.title = cursor.getColumnIndexOrThrow("title");
        columns.start = cursor.getColumnIndexOrThrow("start");
        columns.end = cursor.getColumnIndexOrThrow("end");
        columns.serviceRef = cursor.getColumnIndexOrThrow("serviceref");
        columns.duration = cursor.getColumnIndexOrThrow("duration");
        columns.serviceName = cursor.getColumnIndexOrThrow("servicename");
        columns.description = cursor.getColumnIndexOrThrow("description");
        columns.descriptionExtended = cursor.getColumnIndexOrThrow("description_extended");
        columns.movie = cursor.getColumnIndexOrThrow("movie");
        columns.timer = cursor.getColumnIndexOrThrow("timer");
        columns.genre = cursor.getColumnIndexOrThrow("genre");
        columns.currentTime = cursor.getColumnIndexOrThrow("currenttime");
        columns.eventId = cursor.getColumnIndexOrThrow("eventid");
        return columns;
    }

    @Override
    public final ProgramEvent createItem(Cursor cursor, ColumnMap columns) {
        ProgramEvent epgEvent = new ProgramEvent();
        EventColumns columnsVal = (EventColumns) columns;
        // Column names do not match the fields they fill: currenttime goes to note, eventid to
        // tag, movie to bitrate, timer to channelNumber and genre to parentalRating.
        epgEvent.note = cursor.getString(columnsVal.currentTime);
        epgEvent.setTitle(cursor.getString(columnsVal.title));
        epgEvent.setPrimaryName(cursor.getString(columnsVal.description));
        epgEvent.setSecondaryName(cursor.getString(columnsVal.descriptionExtended));
        epgEvent.tag = cursor.getString(columnsVal.eventId);
        epgEvent.parent = null;
        epgEvent.setServiceName(cursor.getString(columnsVal.serviceName));
        epgEvent.setServiceRef(cursor.getString(columnsVal.serviceRef));
        try {
            // A start or end that fails to parse stays unset, and the row is still returned.
            epgEvent.setStart(parseDate(cursor.getString(columnsVal.start)));
        } catch (ParseException e) {
        }
        epgEvent.setDurationMinutes(cursor.getString(columnsVal.duration));
        try {
            epgEvent.setEnd(parseDate(cursor.getString(columnsVal.end)));
        } catch (ParseException e2) {
        }
        epgEvent.bitrate = cursor.getInt(columnsVal.movie);
        epgEvent.channelNumber = cursor.getInt(columnsVal.timer);
        epgEvent.parentalRating = cursor.getInt(columnsVal.genre);
        // computeKey runs last, after all the fields above are filled.
        epgEvent.setRating(epgEvent.computeKey());
        return epgEvent;
    }
}
