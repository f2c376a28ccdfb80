/*
 * Shows timer rows from a database cursor in a RecyclerView. openCursor picks one query from
 * searchEntry, timerEntry, searchText and then the list view's id. createColumns looks up the
 * column indexes, and createItem reads each row into a ProgramEvent through them. onBindViewHolder
 * fills a TimerViewHolder2 with a day header when the date differs from the previous row, the time
 * range, the timer icon, the channel logo, the movie button, the progress bar and the description.
 * The constructor and scrollTo end by calling refresh, and lastRefresh, set just before, is the
 * reference time for the progress bars.
 */
package app.timer.edit;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.util.Date;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.list.ColumnMap;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.format.Database;
import app.transfer.DreamFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimerListAdapter extends EventListAdapter {
    /**
     * timerType always holds this value, and openCursor passes it to getTimersCursor and
     * queryDisabledTimers.
     */
    public static final int TYPE_NONE = 0;

    /**
     * Holds the list view's id, or 0 without a list view. openCursor compares it with
     * TimerListBuilder.toTabType results to choose a query, and day headers appear only when it is
     * above 0.
     */
    public final int viewId;
    /**
     * The constructor sets this to false, so the channel binding flag in onBindViewHolder depends
     * only on timerEntry being null.
     */
    public final boolean closeOnDetach;
    public final int itemLayoutRes;

    public final int timerType = TYPE_NONE;
    /**
     * When non-null, openCursor runs a text search (unless searchEntry or timerEntry is set), and
     * getLayoutId picks the search message even for an empty string. When non-empty, rows show the
     * timer icon.
     */
    public String searchText;
    /**
     * When set, the list shows conflicts for this timer, rows get no per-row click listeners, the
     * picon size passed is -1, and each timer button opens an EventButtonListener.
     */
    public final ProgramEvent timerEntry;
    /**
     * Takes precedence over every other list source in openCursor.
     */
    public final ProgramEvent searchEntry;
    public final Context context;
    /**
     * Read from the "picon_size" preference with default 0, and used only when timerEntry is null.
     */
    public final Integer piconSize;
    public final boolean showChannelName;
    public final boolean searchAll;
    public final boolean showHidden;
    /**
     * Reference time for the progress bars, reset at construction and on every scrollTo.
     */
    public Date lastRefresh;

    @Override
    public int getLayoutId() {
        // A non-null searchText picks the search-specific empty-list message, even when it is
        // empty.
        if (searchText != null)
            return R.string.no_timer_search;
        else
            return R.string.no_timer_empty;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_actionbar_timer;
    }

    @Override
    public boolean keepCursorOpen() {
        // The cursor is kept open unless hidden entries are shown.
        return !showHidden;
    }

    @Override
    public boolean isContextMode() {
        return true;
    }

    @Override
    public boolean bothNull(ProgramEvent i1, ProgramEvent i2) {
        // Beyond the base check, two events match when title, start seconds and end seconds are
        // equal. For example, two timers titled "News" from 20:00 to 20:15 on different services
        // count as the same. A null title in i1 never matches.
        if (super.bothNull(i1, i2))
            return true;

        return i1.getTitle() != null && i1.getTitle().equals(i2.getTitle()) && i1.getStartSeconds() == i2.getStartSeconds() && i1.getEndSeconds() == i2.getEndSeconds();
    }

    @Override
    public ProgramEvent createItem(Cursor cursor, ColumnMap columnIndexes2) {
        ProgramEvent item = new ProgramEvent();

        // The ColumnMap must be the ColumnIndexes2 built by createColumns, or this cast throws.
        ColumnIndexes2 columnIndexes = (ColumnIndexes2) columnIndexes2;
        item.setTitle(cursor.getString(columnIndexes.title));
        item.setPrimaryName(cursor.getString(columnIndexes.description));
        item.setSecondaryName(cursor.getString(columnIndexes.descriptionExtended));

        item.parent = null;

        item.setServiceName(cursor.getString(columnIndexes.serviceName));
        item.setServiceRef(cursor.getString(columnIndexes.serviceRef));

        // Start and end share one try, so if start fails to parse, end is not set either. The
        // exception is swallowed and the item keeps whatever values new ProgramEvent gave it.
        try {
            item.setStart(parseDate(cursor.getString(columnIndexes.start)));
            item.setEnd(parseDate(cursor.getString(columnIndexes.end)));
        } catch (ParseException e) {
        }

        item.setDurationMinutes(cursor.getString(columnIndexes.duration));

        item.setFolder(cursor.getString(columnIndexes.location));

        item.info = cursor.getString(columnIndexes.tags);

        item.tag = cursor.getString(columnIndexes.eit);
        // The eit column fills both tag and kind.
        item.kind = cursor.getString(columnIndexes.eit);
        // The justplay value lands in subLevel, and "1" there hides the progress bar in
        // onBindViewHolder.
        item.subLevel = cursor.getString(columnIndexes.justPlay);

        item.mode = cursor.getString(columnIndexes.alwaysZap);

        item.level = cursor.getString(columnIndexes.afterEvent);

        item.subtype = cursor.getString(columnIndexes.repeated);
        item.status = cursor.getString(columnIndexes.disabled);

        // Only the exact string "1" sets favorite; null or any other value leaves it false.
        // Favorites get " VPS" appended to the time label.
        item.favorite = ("1".equals(cursor.getString(columnIndexes.vps)));

        // The movie column is read as an int, and binding treats 1 as a movie when showMovies is
        // on.
        item.bitrate = cursor.getInt(columnIndexes.movie);

        item.startPadding = cursor.getInt(columnIndexes.offsetStart);
        item.endPadding = cursor.getInt(columnIndexes.offsetEnd);
        item.setRating(item.computeKey());

        return item;
    }

    @Override
    public ColumnMap createColumns(Cursor cursor) {
        ColumnIndexes2 columnIndexes = new ColumnIndexes2();
        // The result is discarded, but getColumnIndexOrThrow throws IllegalArgumentException when
        // a column is absent, so a cursor without "_id", or without any column below, fails here.
        cursor.getColumnIndexOrThrow("_id");
        columnIndexes.title = cursor.getColumnIndexOrThrow("title");
        columnIndexes.start = cursor.getColumnIndexOrThrow("start");
        columnIndexes.end = cursor.getColumnIndexOrThrow("end");
        columnIndexes.serviceRef = cursor.getColumnIndexOrThrow("serviceref");
        columnIndexes.duration = cursor.getColumnIndexOrThrow("duration");
        columnIndexes.serviceName = cursor.getColumnIndexOrThrow("servicename");
        columnIndexes.description = cursor.getColumnIndexOrThrow("description");
        columnIndexes.descriptionExtended = cursor.getColumnIndexOrThrow("description_extended");
        columnIndexes.location = cursor.getColumnIndexOrThrow("location");
        columnIndexes.tags = cursor.getColumnIndexOrThrow("tags");
        columnIndexes.eit = cursor.getColumnIndexOrThrow("eit");
        columnIndexes.justPlay = cursor.getColumnIndexOrThrow("justplay");
        columnIndexes.alwaysZap = cursor.getColumnIndexOrThrow("alwayszap");
        columnIndexes.afterEvent = cursor.getColumnIndexOrThrow("afterevent");
        columnIndexes.repeated = cursor.getColumnIndexOrThrow("repeated");
        columnIndexes.disabled = cursor.getColumnIndexOrThrow("disabled");
        columnIndexes.movie = cursor.getColumnIndexOrThrow("movie");
        columnIndexes.vps = cursor.getColumnIndexOrThrow("vps");
        columnIndexes.offsetStart = cursor.getColumnIndexOrThrow("offset_start");
        columnIndexes.offsetEnd = cursor.getColumnIndexOrThrow("offset_end");
        
        return columnIndexes;
    }

    @Override
    public Cursor openCursor() {
        // Stays null when viewId matches none of the three tab types, or when any query throws;
        // the error is logged and null is returned.
        Cursor cursor = null;
        try {
            if (searchEntry != null) {
                cursor = AppUtils.getInstance(activity).database.getTimerConflicts(searchEntry);
                AppUtils.getInstance(activity).logCount(cursor.getCount(), "TIMER_COUNT_SEARCH");
            } else {
                if (timerEntry != null) {
                    // Timers are refreshed before the conflict query runs against timerEntry.
                    AppUtils.getInstance(activity).updateTimers(false, false);
                    cursor = AppUtils.getInstance(activity).database.getTimerConflicts(timerEntry);
                } else {
                    if (searchText != null) {
                        cursor = AppUtils.getInstance(activity).database.queryTimersBySearch(searchText, searchAll);
                        AppUtils.getInstance(activity).logCount(cursor.getCount(), "TIMER_COUNT_SEARCH");
                    } else if (viewId == TimerListBuilder.toTabType(4)) {
                        cursor = AppUtils.getInstance(activity).database.queryFinishedTimers();
                        // Each tab stores its row count under its own preference key
                        // ("last_count_finished", "last_count_timer" or "last_count_disabled").
                        AppPreferences.init(activity).setInt(cursor.getCount(), "last_count_finished");
                    } else {
                        if (viewId == TimerListBuilder.toTabType(2)) {
                            cursor = AppUtils.getInstance(activity).database.getTimersCursor(timerType);
                            AppPreferences.init(activity).setInt(cursor.getCount(), "last_count_timer");
                        } else {
                            if (viewId == TimerListBuilder.toTabType(1)) {
                                cursor = AppUtils.getInstance(activity).database.queryDisabledTimers(timerType);
                                AppPreferences.init(activity).setInt(cursor.getCount(), "last_count_disabled");
                            }
                            
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logError("Error in timer", e);
        }
        return cursor;
    }

    public TimerListAdapter(Context context, int itemLayout, Activity activity, DreamFragment epgFragment, RecyclerView listView, String searchText, ProgramEvent timerEvent, String bouquetName, TimerDiffCallback diffCallback, boolean reload, boolean showHidden, EpgAdapterHost host, int adapterId, ProgramEvent searchEntry) {
		// refresh runs last, after every field that openCursor and binding read has been assigned.
		super(activity, epgFragment, listView, diffCallback, host, adapterId);
        this.itemLayoutRes = itemLayout;
        this.bouquetName = bouquetName;
        this.showHidden = showHidden;
        this.searchText = searchText;
        // With no list view, viewId is 0, so onBindViewHolder never shows day headers.
        this.viewId = listView != null ? listView.getId() : 0;
        // Always true, and passed to queryTimersBySearch.
        this.searchAll = true;
        this.timerEntry = timerEvent;
        this.context = context;
        this.closeOnDetach = false;

        this.lastRefresh = new Date();
        this.searchEntry = searchEntry;

        piconSize = AppPreferences.init(context).getIntegerValue(0, "picon_size");
        showChannelName = AppPreferences.init(context).getBoolean2("show_channel_name", false);

        refresh(null, null, reload);
    }

    @Override
    public void scrollTo(int pos) {
        // Resets to pos and saves the list position only when a fragment is attached, then renews
        // lastRefresh so progress bars are measured against the current time before refreshing
        // without reload.
        reset(pos);
        if (fragment != null)
            DreamFragment.saveListPosition(listView, bouquetName);

        lastRefresh = new Date();
        refresh(null, null, false);
    }

    @Override
    public void setSearchText(String searchText) {
        // Only stores the text; the next openCursor uses it.
        this.searchText = searchText;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimerViewHolder2 tvh = (TimerViewHolder2) holder;
        
        ProgramEvent item = getItemAt(position, true);

        // Entries with reminderSet show a blank row and return before any listener or header is
        // bound.
        if (item.reminderSet) {
            tvh.titleLabel.setText("");
            tvh.timeLabel.setText("");
            tvh.afterLabel.setText("");
            tvh.progressBar.setProgress(0);
            tvh.logoButton.setVisibility(View.GONE);
            tvh.logoTextButton.setVisibility(View.GONE);
            tvh.channelLabel.setVisibility(View.GONE);

            return;
        }
        
        // Outside the conflict view, every bound item is flagged and gets click listeners.
        if (timerEntry == null) {
            item.flagged = true;
            bindClickListeners(holder.itemView, item, false);
        }

        // A title size of -1 keeps the layout's own text sizes.
        if (getTitleId() != -1) {
            tvh.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTitleId());
            tvh.afterLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
            tvh.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
        }

        // Selector
        this.updateSelectionBackground(holder.itemView, item);

        applyBackground(tvh.leftLayout);

        // --------------------------------------------------------------------------------------
        // Main text
        String text = item.getTitle();
        if (text == null) text = "";

        tvh.titleLabel.setText(text);

        // Time
        boolean playing = false;
        try {

            Date start = item.start;
            Date end = item.end;

            Date prevStart = null;
            // The previous row's start is fetched only when it exists, so the first row always
            // gets a header.
            if (position > 0 && itemTotal > position - 1)
                prevStart = getItemAt(position - 1, true).start;

            // Day header
            if (tvh.dayLabel != null) {
                // A header appears when day, month or year differs from the previous row. For
                // example, a row at 00:15 after a row at 23:30 the day before gets one.
                if (viewId > 0 && (prevStart == null || prevStart.getDate() != start.getDate() || prevStart.getMonth() != start.getMonth() || prevStart.getYear() != start.getYear())) {
                    int dayColor = 0;
                    if (piconBackground == 1) dayColor = piconLightColor;
                    else if (piconBackground == 2) dayColor = piconDarkColor;

                    if (dayColor != 0) {
                        int textColor = 0;
                        // With piconBackground 1, textColor stays 0 and no colour is applied. Only
                        // background 2 applies actionbarTextColor, and only if that colour is
                        // non-zero.
                        if (piconBackground == 1)
                            textColor = 0;
                        else if (piconBackground == 2) textColor = actionbarTextColor;
                        if (textColor != 0) {
                            tvh.dayLabel.setTextColor(textColor);
                        }
                    }

                    tvh.dayLabel.setText(AppUtils.getInstance(context).formatDateTime(start, true, true, false, false, false));
                    tvh.dayLabel.setVisibility(View.VISIBLE);
                } else {
                    tvh.dayLabel.setVisibility(View.GONE);
                }
            }

            String vsp = "";
            if (item.isFavorite()) vsp = " VPS";

            // A null start or end throws here, and the catch shows "unknown".
            tvh.timeLabel.setText(AppUtils.getInstance(context).formatDate(start, false) + " " + Database.getTimeFormat().formatTime(start) + " - " + Database.getTimeFormat().formatTime(end) + " " + context.getString(R.string.oclock) + vsp);
            Date timeNow = AppUtils.getNow();
            // A row counts as playing only when now lies strictly between start and end.
            if (start.getTime() < timeNow.getTime() && end.getTime() > timeNow.getTime())
                playing = true;
        } catch (Exception e) {
            tvh.timeLabel.setText(R.string.unknown);
        }

        // --------------------------------------------------------------------------------------
        // Buttons
        boolean timerSet = false;
        boolean isRecordingTimer = false;
        if (tvh.timerButton != null) { // Timers
            TimerData timer = AppUtils.getInstance(activity).findTimer(item, false);
            if (timer != null && timer.isActive())
                isRecordingTimer = true;

            // The timer icon shows for playing rows, for timers with marginBefore 1 or active
            // timers, and for any row during a non-empty search. Otherwise it is hidden.
            if (playing || (timer != null && timer.marginBefore == 1) || (timer != null && timer.isActive())) {
                timerSet = bindTimerIcon(tvh.timerButton, item, false);
            } else if (searchText != null && searchText.length() > 0) {
                timerSet = bindTimerIcon(tvh.timerButton, item, false);
            } else {
                tvh.timerButton.setVisibility(View.GONE);
                timerSet = false;
            }
        }

        // Channel name and Logo
        String serviceRef = item.getServiceRef();

        String serviceName = item.getServiceName();

        // Bind channels
        bindItemViews(serviceRef, serviceName, tvh.logoButton, tvh.logoTextButton, position, (timerEntry == null && !closeOnDetach), item, tvh.channelLabel, false, showChannelName, timerEntry == null ? piconSize.intValue() : -1, wideLayout);

        // Movies
        boolean isMovie = false;
        // A row is a movie only when showMovies is on and the movie column was 1.
        if (showMovies && item.bitrate == 1)
            isMovie = true;
        bindMovieButton(tvh.movieButton, isMovie, item);

        // Spacer
        if (tvh.placeHolder != null)
            tvh.placeHolder.setVisibility(timerSet == false ? View.VISIBLE : View.GONE);

        if (tvh.progressBar != null) {
            // The progress bar is hidden without a timer icon, for justplay "1", or for an active
            // timer.
            if (!timerSet || "1".equals(item.subLevel) || isRecordingTimer) {
                tvh.progressBar.setVisibility(View.GONE);
            } else {
                try {
                    // Maximum is whole minutes of duration (5400 s gives 90), and progress is
                    // minutes from start to lastRefresh. Any exception hides the bar.
                    tvh.progressBar.setMax(Integer.parseInt("" + item.durationSeconds / 60));
                    tvh.progressBar.setProgress(minutesBetween(item.start, lastRefresh));
                    tvh.progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    tvh.progressBar.setVisibility(View.GONE);
                }
            }
        }

        // In the conflict view the timer button is always shown with action 3, overriding the
        // visibility set above, and the spacer is hidden.
        if (timerEntry != null && tvh.timerButton != null) {
            tvh.timerButton.setOnClickListener(new app.epg.list.EventButtonListener(this, item, 3));
            tvh.timerButton.setVisibility(View.VISIBLE);
            if (tvh.placeHolder != null)
                tvh.placeHolder.setVisibility(View.GONE);

        }

        // Title and time label are set again, replacing the text set above. This time the date
        // comes from getDayLabel and the times from format.
        tvh.titleLabel.setText(item.getTitle());
        try {
            tvh.timeLabel.setText(AppUtils.getInstance(context).getDayLabel(item.start, false) + " " + Database.getTimeFormat().format(item.start) + " - " + Database.getTimeFormat().format(item.end) + " " + context.getString(R.string.oclock) + (item.isFavorite() ? " VPS" : ""));
        } catch (Exception e) {
            tvh.timeLabel.setText(R.string.unknown);
        }

        // Description
        String string = AppUtils.buildDescription(item.primaryName, item.secondaryName, 200);
        if (string.length() == 0) {
            boolean forceReload = DreamFragment.forceReload;
            string = activity.getString(R.string.no_desc);
        }
        tvh.afterLabel.setText(string);

	}

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates itemLayoutRes without attaching it, so the RecyclerView can attach the row
        // itself.
        View itemView = LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false);
        return new TimerViewHolder2(itemView);
	}
}
