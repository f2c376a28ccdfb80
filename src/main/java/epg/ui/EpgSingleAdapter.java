/*
 * Shows one channel's program events as a RecyclerView page, with one adapter per channel tab. The
 * constructor reads display preferences and prime time, captures the current time and then calls
 * refresh. The overridden hooks openCursor, createColumns and createItem turn database rows into
 * ProgramEvent objects. onBindViewHolder fills an EpgEventViewHolder for each event and switches
 * between a phone layout (no left table) and a wide layout; getSelectionBackground marks rows that
 * run through prime time. currentTime is the shared reference point for every progress bar and
 * live check, and it is renewed only on scrollTo.
 */
package epg.ui;

import app.AppUtils;
import app.action.DataUpdateAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.list.ColumnMap;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.format.Database;
import app.transfer.DreamFragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class EpgSingleAdapter extends EventListAdapter
{
    /**
     * May be null: rows then show the event's service name instead of its description, createItem
     * leaves the service name and ref unset, and the update task name gets no channel suffix.
     */
    public final Service2 channel;
    public final Bouquet dataSource;
    public final Context context;
    public final int itemLayoutId;
    public final boolean showProgress;
    public final boolean showStreamButton;
    public final String noDescText;
    /**
     * Reference instant for the live check and the progress bars; set at construction and renewed
     * on each scrollTo, so between scrolls every row is measured against the same moment.
     */
    public Date currentTime;
    /**
     * Pixel widths for the progress bar: the wide layout uses the screen width minus 150 dp, and
     * the phone layout uses the full screen width.
     */
    public final int progressWidthNarrow;
    public final int progressWidthWide;
    /**
     * Prime time in minutes past midnight; the default 1215 is 20:15 (20 * 60 + 15).
     */
    public int primeTimeMinutes = 1215;

    /**
     * Set during binding when a row's own event ends on another weekday or exactly at midnight,
     * and cleared when a row shows its day label.
     */
    public boolean showDayLabel = false;

    public EpgSingleAdapter(Activity context, int itemLayoutId, Activity activity, Service2 channel, Bouquet dataSource, EpgController fragment, RecyclerView listView, EpgDiffCallback differ, boolean forceReload, EpgAdapterHost host, int indexOffset)
    {
        super(activity, fragment, listView, differ, host, indexOffset);
        listView.getId();
        // Fixed key under which scrollTo saves the list position.
        bouquetName = "EPGSingle";
        this.channel = channel;
        this.dataSource = dataSource;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.noDescText = context.getString(R.string.no_desc);
        // Both preferences default to true and are read once per adapter.
        this.showProgress = AppPreferences.init(context).getBoolean2("check_show_progress", true);
        this.showStreamButton = AppPreferences.init(context).getBoolean2("show_stream_button", true);
        this.currentTime = AppUtils.now();

        Calendar cal10 = Calendar.getInstance();
        cal10.setTime(this.currentTime);
        cal10.add(Calendar.DAY_OF_YEAR, 1);
        cal10.set(Calendar.HOUR, 0);
        cal10.set(Calendar.MINUTE, 0);
        cal10.set(Calendar.SECOND, 0);
        // prime_time holds epoch milliseconds, and only its local hour and minute are used; a
        // stored 21:30 gives 21 * 60 + 30 = 1290, while zero or a negative value keeps 1215.
        long primeTimeMs = AppPreferences.init(context).getLong2("prime_time", 0L);
        if (primeTimeMs > 0L)
        {
            Calendar primeTimeCal = new GregorianCalendar();
            primeTimeCal.setTimeInMillis(primeTimeMs);
            int primeMins = primeTimeCal.get(Calendar.HOUR_OF_DAY) * 60 + primeTimeCal.get(Calendar.MINUTE);
            this.primeTimeMinutes = primeMins;
        }
        // Read once into final fields, so a later change in screen width applies only to a newly
        // built adapter.
        this.progressWidthNarrow = AppUtils.getScreen().getWidth() - AppUtils.dp(150);
        this.progressWidthWide = AppUtils.getScreen().getWidth();
        // Called after every field is assigned, so any binding it triggers sees the preferences
        // and times above.
        refresh(null, null, forceReload);
    }

    @Override
    public final Cursor openCursor()
    {
        int mode = EpgController.DEFAULT_POSITION;
        AppUtils.getInstance(this.context);
        // With the newer query, rows come from the timeline query for this single channel over a
        // window from 12 hours before now to 12 hours after now, with "start" as the last
        // argument.
        if (AppUtils.useNewQuery)
        {
            AppUtils instance2 = AppUtils.getInstance(this.activity);
            Database database2 = instance2.database;
            String channelRef = this.channel.getServiceRef();
            String bouquetName = this.dataSource.bouquetName;

            Calendar cal12 = Calendar.getInstance();
            // Example: at 14:00 the window starts at 02:00 today, and adding 24 hours to that ends
            // it at 02:00 tomorrow.
            cal12.add(Calendar.HOUR_OF_DAY, -12);
            Date fromTime = cal12.getTime();
            cal12.add(Calendar.HOUR_OF_DAY, 24);
            Date toTime = cal12.getTime();
            return database2.getCursorEPGTimelineIptv(fromTime, toTime, bouquetName, Collections.singletonList(channelRef), "start");
        }
        // Otherwise the older per-channel query is used for this channel and bouquet, with every
        // flag set to false.
        AppUtils instance = AppUtils.getInstance(this.activity);

        return instance.database.getEpgCursor(this.channel, this.dataSource, false, false, false, false, false);
    }

    @Override
    public final int pageSize()
    {
        return this.wideLayout ? 80 : 50;
    }

    @Override
    public final Service2 getDefaultChannel()
    {
        return this.channel;
    }

    @Override
    public final boolean isContextMode()
    {
        return true;
    }

    @Override
    public final boolean bothNull(ProgramEvent programevent, ProgramEvent programevent1)
    {
        // Matches when the superclass does, or when start seconds, a non-null title, the live flag
        // and channelNumber (filled from the timer column in createItem) all agree; unlike
        // EpgDiffCallback, this also compares the timer value.
        return super.bothNull(programevent, programevent1) || (programevent.getStartSeconds() == programevent1.getStartSeconds() && programevent.getTitle() != null && programevent.getTitle().equals(programevent1.getTitle()) && programevent.isLive() == programevent1.isLive() && programevent.channelNumber == programevent1.channelNumber);
    }

    @Override
    public final void scrollTo(int i)
    {
        // Hands the position to reset and saves the list position under the fixed key when a
        // fragment is attached. It then renews currentTime and refreshes without forcing, so the
        // progress bars reflect the moment of the scroll.
        reset(i);
        if (fragment != null)
        {
            String bouquetName = this.bouquetName;
            DreamFragment.saveListPosition(listView, bouquetName);
        }
        this.currentTime = AppUtils.now();
        refresh(null, null, false);
    }

    @Override
    public final void onPageLoaded(int page, List list)
    {
        // Only for the first page, and only when smart_update is on (default true), a background
        // EPG update task for this channel is queued.
        if ((page == 0) && (AppPreferences.init(this.context).getBoolean2("smart_update", true)))
        {
            TaskManager manager = TaskManager.getInstance(this.context);
            String name1 = "EPG Update " + (channel != null ? channel.name : "");
            int type = 5;
            Service2 service1 = channel;
            manager.addTask(new DataUpdateAction(name1, type, service1, false, false, false, true, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ProgramEvent itemAt = getItemAt(position, true);

        EpgEventViewHolder vh = (EpgEventViewHolder) holder;

        // Events with reminderSet are drawn as blank rows: texts are cleared, the progress bar and
        // mini movie button are hidden, and the early return skips the click listeners and the
        // selection background.
        if (itemAt.reminderSet)
        {
            if (vh.nameLabel != null)
            {
                vh.nameLabel.setText("");
            }

            if (vh.timeLabel != null)
            {
                vh.timeLabel.setText("");
            }

            if (vh.dateLabel != null)
            {
                vh.dateLabel.setText("");
            }

            if (vh.dayLabel != null)
            {
                vh.dayLabel.setText("");
            }

            if (vh.detailsLabel != null)
            {
                vh.detailsLabel.setText("");
            }

            if (vh.progressBar != null)
            {
                vh.progressBar.setVisibility(View.GONE);
            }

            if (vh.movieMiniButton != null)
            {
                vh.movieMiniButton.setVisibility(View.GONE);
            }
            return;
        }

        TextView nameLabel = vh.nameLabel;
        TextView timetext = vh.timeLabel;
        TextView datetext = vh.dateLabel;
        TextView descrtext = vh.detailsLabel;
        View progressview = vh.progressBar;
        View streambutton = vh.streamButton;
        // A value of -1 keeps the layout's text sizes; otherwise the title and subtitle values are
        // applied as sp sizes.
        if (getTitleId() != -1)
        {
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTitleId());
            descrtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
        }
        String evname = itemAt.getTitle();
        if (evname == null)
        {
            evname = "";
        }

        // A missing left table marks the phone layout, which decides the description length, the
        // date format, the progress width and whether the bar or the whole progress row is
        // toggled.
        boolean phonelayout = vh.leftTable == null;

        boolean streamEnabled = this.showStreamButton;

        // Placeholder entry shown while the channel's EPG data is still being loaded
        if ("*****".equals(evname))
        {
            // Placeholder rows clear their dates, show the waiting text and turn the timer button
            // into a refresh button for the service found by the row's service ref.
            datetext.setText("");
            if (timetext != null)
            {
                timetext.setText("");
            }
            descrtext.setText(R.string.waiting_on_update);
            vh.movieMiniButton.setVisibility(View.GONE);
            nameLabel.setText(R.string.no_epg_data_dummy);

            String svcref = itemAt.getServiceRef();

            View viewholderTimerButton = holder.itemView;
            boolean checkTimer = DreamFragment.forceReload;
            Service2 svcRefholder = AppUtils.getInstance(this.activity).findService(null, svcref);

            this.bindRefreshButton(vh.timerButton, svcRefholder);
        }
        else
        {
            int mode = EpgController.DEFAULT_POSITION;
            if (vh.leftTable == null)
            {
                datetext.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.leftTable.setVisibility(View.VISIBLE);
            }

            nameLabel.setText(evname);

            // The description is built from primaryName and secondaryName with this character
            // limit (1500 on phone, 300 on wide); an empty result shows the no_desc text.
            int maxDescrChars = phonelayout ? 1500 : 300;

            String secsdata = AppUtils.formatDescription(itemAt.primaryName, itemAt.secondaryName, maxDescrChars);

            if (secsdata.length() == 0) {
                secsdata = noDescText;
            }

            // Without a channel, the row shows the event's service name in place of its
            // description.
            if (this.channel == null)
            {
                descrtext.setText(itemAt.getServiceName());
            }
            else
            {
                descrtext.setText(secsdata);
            }

            // Any exception in the time, progress or day handling below blanks the date text, and
            // the time text on wide rows; the other parts of the row stay bound.
            try {
                Date startDate = itemAt.start;
                Date endDate = itemAt.end;
                String startFormatted = Database.getTimeFormat().format(startDate);
                // Phone rows put the start time and a formatted day into the one date text; wide
                // rows split them into a time text and a date text.
                if (phonelayout)
                {
                    datetext.setText(startFormatted + " " + AppUtils.getInstance(this.context).formatTime(startDate, false, false, false, true, false));
                }
                else
                {
                    if (timetext != null)
                    {
                        timetext.setText(startFormatted);
                    }
                    datetext.setText(AppUtils.getInstance(this.context).formatDate(startDate, true, false, true, false, false, true));
                }
                // The stream button starts hidden and is shown again only for a live event in the
                // wide layout when show_stream_button is on.
                if (streambutton != null)
                {
                    streambutton.setVisibility(View.GONE);
                }
                // An event counts as live when isBetween places currentTime between its start and
                // end. The bar's maximum is the duration in whole minutes and its progress is the
                // minutes since start: a 5400-second event that started 30 minutes ago gives a max
                // of 90 and a progress of 30.
                if (showProgress && isBetween(currentTime, startDate, endDate))
                {
                    int intvalue = itemAt.durationSeconds / 60;
                    if (startDate != null && endDate != null)
                    {
                        // Exceptions from the progress bar setup are ignored so that the
                        // visibility steps below still run.
                        try
                        {
                            ((ProgressBar) progressview).setMax(intvalue);
                            ((ProgressBar) progressview).setProgress(minutesBetween(startDate, currentTime));
                            if (phonelayout)
                            {
                                ((ProgressBar) progressview).getLayoutParams().width = this.progressWidthWide;
                            }
                            else
                            {
                                ((ProgressBar) progressview).getLayoutParams().width = this.progressWidthNarrow;
                            }
                        }
                        catch (Exception exception)
                        {
                        }
                    }
                    // The wide layout shows the whole progress row, and the stream button with it;
                    // the phone layout shows only the bar.
                    if (!phonelayout)
                    {
                        vh.progressRow.setVisibility(View.VISIBLE);
                        if (streamEnabled && streambutton != null)
                            streambutton.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        progressview.setVisibility(View.VISIBLE);
                    }
                }
                else if (phonelayout)
                {
                    progressview.setVisibility(View.GONE);
                }
                else
                {
                    vh.progressRow.setVisibility(View.GONE);
                }
                TextView dayseparatorTextview = vh.dayLabel;

                // Day labels exist only in the wide layout. A row shows its label when the
                // previous event ends on another weekday than it starts, or ends exactly at 00:00,
                // and the label text is this event's start formatted as a day; for example, a
                // previous event running from 23:30 to 00:30 makes this row show its day.
                if ((!phonelayout) && (dayseparatorTextview != null))
                {
                    int dayMode = EpgController.DEFAULT_POSITION;
                    ProgramEvent prevItem = position > 0 ? getItemAt(position - 1, true) : null;
                    boolean prevCrossesDay = prevItem != null && prevItem.start != null && prevItem.end != null && (prevItem.start.getDay() != prevItem.end.getDay() || (prevItem.end.getHours() == 0 && prevItem.end.getMinutes() == 0));
                    if (!prevCrossesDay)
                    {
                        dayseparatorTextview.setVisibility(View.GONE);
                    }
                    else
                    {
                        String startdate = AppUtils.getInstance(this.context).formatTime(startDate, false, false, false, false, true);
                        dayseparatorTextview.setText(startdate);
                        dayseparatorTextview.setVisibility(View.VISIBLE);
                        showDayLabel = false;
                    }
                    View dayseparatorView = vh.daySeparator;
                    // This row's separator view follows the same rule, applied to its own start
                    // and end.
                    if (startDate != null && endDate != null && (startDate.getDay() != endDate.getDay() || (endDate.getHours() == 0 && endDate.getMinutes() == 0)))
                    {
                        dayseparatorView.setVisibility(View.VISIBLE);
                        showDayLabel = true;
                    }
                    else
                    {
                        dayseparatorView.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception exception1)
            {
                if (!phonelayout)
                {
                    if (timetext != null)
                        timetext.setText("");
                }

                datetext.setText("");
            }

            boolean showmoviebutton = false;

            // The movie button appears only when movies are shown and the movie column, which
            // createItem stores in bitrate, is 1.
            if ((showMovies) && (itemAt.bitrate == 1))
            {
                showmoviebutton = true;
            }
            // channelNumber carries the timer column value from createItem into bindTimerButton.
            int eventbutton = itemAt.channelNumber;
            ImageButton timerbutton = vh.timerButton;
            bindTimerButton(timerbutton, itemAt, eventbutton, showmoviebutton);
            // Phone rows use the full movie button and wide rows the mini one.
            if (phonelayout)
            {
                bindMovieButton(vh.movieButton, showmoviebutton, itemAt);
            }
            else
            {
                bindMovieButton(vh.movieMiniButton, showmoviebutton, itemAt);
            }
            bindClickListeners(holder.itemView, itemAt, false);
        }

        // Placeholder rows and normal rows both reach this point, so each rebound row gets the
        // background for its current event.
        updateSelectionBackground(holder.itemView, itemAt);

        // The click listener is attached only while the stream button is visible, which binding
        // above allows only for live events on wide rows.
        if ((streamEnabled) && (streambutton != null) && (streambutton.getVisibility() == View.VISIBLE))
        {
            final ProgramEvent pt3 = itemAt;
            streambutton.setOnClickListener(new EventClickListener(this, pt3));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        // Inflates the layout id given to the constructor without attaching it, because
        // RecyclerView attaches rows itself.
        return new EpgEventViewHolder(LayoutInflater.from(this.activity).inflate(this.itemLayoutId, viewGroup, false));
    }

    @Override
    public final Bouquet getDefaultBouquet()
    {
        return this.dataSource;
    }

    @Override
    public final ColumnMap createColumns(Cursor cursor)
    {
        EpgColumns columns = new EpgColumns();

        // Each listed column is required, and getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing one; this includes _id, serviceref and
        // servicename, whose indexes are not kept.
        cursor.getColumnIndexOrThrow("_id");
        columns.titleColumn = cursor.getColumnIndexOrThrow("title");
        columns.startColumn = cursor.getColumnIndexOrThrow("start");
        columns.endColumn = cursor.getColumnIndexOrThrow("end");
        cursor.getColumnIndexOrThrow("serviceref");
        columns.durationColumn = cursor.getColumnIndexOrThrow("duration");
        cursor.getColumnIndexOrThrow("servicename");
        columns.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        columns.extendedDescriptionColumn = cursor.getColumnIndexOrThrow("description_extended");
        columns.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        columns.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
        columns.movieColumn = cursor.getColumnIndexOrThrow("movie");
        columns.timerColumn = cursor.getColumnIndexOrThrow("timer");
        columns.genreColumn = cursor.getColumnIndexOrThrow("genre");
        return columns;
    }

    @Override
    public final int getMenuRes()
    {
        return R.menu.menu_actionbar_baseepg;
    }

    @Override
    public final Drawable getSelectionBackground(ProgramEvent programevent)
    {
        boolean checkPrime = false;
        if (programevent != null)
        {
            // Highlight events that run through the configured prime time (minutes past midnight)
            Date startdate = programevent.start;
            Date enddate = programevent.end;
            // An event qualifies when it starts at or before prime time and either ends after it
            // or ends at an earlier hour than it starts, which treats it as running past midnight.
            // With 1215, 20:00 to 21:00 (1200 to 1260) qualifies and 20:30 to 21:00 (start 1230)
            // does not.
            if (startdate != null && enddate != null && (startdate.getHours() * 60 + startdate.getMinutes()) <= primeTimeMinutes && ((enddate.getHours() * 60 + enddate.getMinutes()) > primeTimeMinutes || enddate.getHours() < startdate.getHours()))
            {
                checkPrime = true;
            }

            if (checkPrime)
            {
                int mode = EpgController.DEFAULT_POSITION;
                boolean wasForced = DreamFragment.forceReload;
                // Prime events get the list_prime theme drawable; all other events, and a null
                // event, get null.
                return AppUtils.getInstance(null).getThemeDrawable(R.attr.list_prime);
            }
        }

        return null;
    }

    @Override
    public final int getLayoutId()
    {
        return R.string.no_data_epgsingle;
    }

    @Override
    public final ProgramEvent createItem(Cursor cursor, ColumnMap columnmap)
    {
        ProgramEvent event = new ProgramEvent();
        EpgColumns columns = (EpgColumns) columnmap;
        // Columns map onto ProgramEvent fields here: currenttime to note, eventid to tag, movie to
        // bitrate, timer to channelNumber and genre to parentalRating. Binding reads them under
        // these field names.
        event.note = cursor.getString(columns.currentTimeColumn);
        event.setTitle(cursor.getString(columns.titleColumn));
        event.setPrimaryName(cursor.getString(columns.descriptionColumn));
        event.setSecondaryName(cursor.getString(columns.extendedDescriptionColumn));
        event.tag = cursor.getString(columns.eventIdColumn);
        event.parent = null;
        event.bitrate = cursor.getInt(columns.movieColumn);
        event.channelNumber = cursor.getInt(columns.timerColumn);
        event.parentalRating = cursor.getInt(columns.genreColumn);
        // With a channel, the service name and ref come from it rather than from the row.
        if (channel != null)
        {
            event.setServiceName(channel.name);
            event.setServiceRef(channel.getServiceRef());
        }
        // Start or end text that cannot be parsed leaves that date unset on the new event; binding
        // checks dates for null before the progress and day logic.
        try
        {
            event.setStart(parseDate(cursor.getString(columns.startColumn)));
        }
        catch (ParseException parseexception)
        {
        }
        event.setDurationMinutes(cursor.getString(columns.durationColumn));
        try
        {
            event.setEnd(parseDate(cursor.getString(columns.endColumn)));
        }
        catch (ParseException parseexception)
        {
        }
        // Set last, so that computeKey sees every field assigned above.
        event.setRating(event.computeKey());
        return event;
    }
}
