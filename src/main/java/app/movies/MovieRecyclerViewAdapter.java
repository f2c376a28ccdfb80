/*
 * Shows recorded movies in a RecyclerView: openCursor picks a database query from mode,
 * locationFilter and groupTitle, createItem turns each cursor row into a ProgramEvent, and
 * onBindViewHolder draws one row per event. Cursor columns are stored in ProgramEvent fields with
 * other names (size in eventId, file in subtitle, seen in priority, pid in bitrate, group count in
 * sortOrder), and every method here reads them that way. Display settings are read from
 * preferences once, in the constructor. With virtualFolder on, a row whose sortOrder exceeds 1
 * stands for a group of same-titled movies; opening it stores its title in groupTitle and reloads,
 * so the next query lists only that group.
 */
package app.movies;

import app.AppUtils;
import app.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.RowCounter;
import app.epg.ProgramEvent;
import app.epg.PathHelper;

import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.epg.list.ColumnMap;

import app.format.Database;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

import app.timer.edit.TimerData;

import app.action.StreamFailedAction;
import app.action.TaskManager;

import app.connection.AppPreferences;

import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MovieRecyclerViewAdapter extends EventListAdapter {

    /**
     * 30dp in pixels; used as the spacer width while a progress bar is shown.
     */
    public final int coverWidth;
    public final Context context;
    /**
     * Theme filmstrip image tinted with the theme's filmstrip colour, shown in place of a picon or
     * cover when none exists.
     */
    public final Bitmap placeholderBitmap;
    public final boolean showAll;
    /**
     * Always false, so bindItemViews always receives true for its trash argument.
     */
    public final boolean hideTrash = false;
    public final boolean showProgress;
    /**
     * When true, rows whose group count (sortOrder) exceeds 1 are drawn as folders rather than
     * single movies.
     */
    public final boolean virtualFolder;
    public final Integer piconSize;
    public final boolean showChannelName;
    public final int layoutResId;
    public final boolean showCoverList;
    public final boolean showStreamButton;
    /**
     * Passed to the title search query in openCursor.
     */
    public final ProgramEvent filterItem;
    public final String noDescText;
    public final String updMoviesText;
    public final String virtualFolderText;
    public final boolean showMenu;
    /**
     * Selects the query: 0 uses the trash path, 1 lists all movies, 2 the default movie path or a
     * title search, and higher values index into the configured folder paths at mode - 2.
     */
    public int mode;
    /**
     * Set by openEvent when a group row is opened; passed to every grouped query so the list
     * narrows to that title.
     */
    public String groupTitle;
    /**
     * Search text; once non-null it turns mode 2 into a title search and changes how timer icons,
     * cover heights and detail lines are shown.
     */
    public String locationFilter;

    /**
     * Static, so all instances share one sort order; -1 means it has not yet been read from
     * preferences.
     */
    public static int movieSortOrder = -1;

    /**
     * Both context and activity are taken; strings and preferences come from context, resources
     * and layout inflation from the inherited activity. The view must be the RecyclerView, as it
     * is cast for the base class.
     */
    public MovieRecyclerViewAdapter(Activity context, int layoutResId, Activity activity, DreamFragment fragment, View view, String filterText, ProgramEvent filterItem, String bouquetName, MovieDiffCallback callbacks, boolean showMenu, EpgAdapterHost host, int pageTitleId) {
        super(activity, fragment, (RecyclerView) view, callbacks, host, pageTitleId);
        this.bouquetName = bouquetName;
        locationFilter = filterText;
        this.layoutResId = layoutResId;
        this.filterItem = filterItem;
        showAll = true;
        this.context = context;
        mode = pageTitleId;
        this.showMenu = showMenu;
        coverWidth = AppUtils.dpToPx(30);
        noDescText = context.getString(R.string.no_desc);
        updMoviesText = context.getString(R.string.upd_movies);
        virtualFolderText = context.getString(R.string.virtual_folder);
        showProgress = app.connection.AppPreferences.init(context).getBoolean2("check_show_progress", true);
        virtualFolder = app.connection.AppPreferences.init(context).getBoolean2("virtual_folder", true);
        piconSize = app.connection.AppPreferences.init(context).getIntegerValue(0, "picon_size");
        showChannelName = app.connection.AppPreferences.init(context).getBoolean2("show_channel_name", false);

        // Background filmstrip
        final int attributeId = AppUtils.from(context).isTablet() ? R.attr.filmstrip_large : R.attr.filmstrip;
        boolean forceReload = DreamFragment.forceReload;

        AppUtils temp = AppUtils.from(null);
        Bitmap noCover = BitmapFactory.decodeResource(this.activity.getResources(), AppUtils.from(this.activity).getThemeResourceId(attributeId));
        int colorFilmstrip = AppUtils.from(this.activity).resolveColor(null, R.attr.colorFilmstrip);

        temp.getClass();
        // SRC_IN keeps each source pixel's alpha but replaces its colour with colorFilmstrip, so
        // the drawable's shape is redrawn in the theme colour on a new ARGB_8888 bitmap of the
        // same size.
        Paint paint = new Paint();
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(colorFilmstrip, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(porterDuffColorFilter);
        Bitmap previewBitmap = Bitmap.createBitmap(noCover.getWidth(), noCover.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas previewBitmapCanvas = new Canvas(previewBitmap);
        previewBitmapCanvas.drawBitmap(noCover, 0, 0, paint);
        placeholderBitmap = previewBitmap;

        showCoverList = app.connection.AppPreferences.getInstance().getBoolean2("check_show_cover_list", false);
        showStreamButton = app.connection.AppPreferences.init(null).getBoolean2("show_stream_button", true);

        // Read only while the shared value is still -1, so the preference is loaded once per
        // process; a value that is not an integer falls back to 3.
        if (movieSortOrder == -1) {
            try {
                movieSortOrder = Integer.parseInt(app.connection.AppPreferences.init(context).getStringWithDefault("movie_sort", "3"));
            } catch (Exception e) {
                movieSortOrder = 3;
            }
        }

        // mode must be set before refresh, because it decides which query openCursor runs.
        mode = pageTitleId;
        refresh(null, null, false);
    }

    @Override
    public boolean isContextMode() {
        return true;
    }


    @Override
    public boolean bothNull(ProgramEvent first, ProgramEvent second) {
        boolean movieSame = false;

        if (!super.bothNull(first, second)) {
            if ((first.subtitle != null)
                    && (first.subtitle.equals(second.subtitle))
                    && (first.getTitle() != null)
                    && (first.getTitle().equals(second.getTitle()))
                    && ((first.durationSeconds / 60) == (second.durationSeconds / 60))
                    && (first.eventId.equals(second.eventId))) {
                movieSame = true;
            }
        } else {
            return true;
        }

        return movieSame;
    }

    @Override
    public void scrollTo(int id) {
        reset(id);

        refresh(null, null, false);
    }

    @Override
    public void setSearchText(String searchQuery) {
        locationFilter = searchQuery;
    }

    @Override
    public boolean keepCursorOpen() {
        return !showMenu;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        final Context context = this.context;

        final ProgramEvent item = getItemAt(position, true);

        // Such events are drawn as an empty row: every text is cleared and each optional view
        // hidden, and nothing else is bound.
        if (item.reminderSet) {
            holder.titleView.setText("");
            holder.detailView.setText("");
            holder.descriptionView.setText("");
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.coverView.setVisibility(View.GONE);
            if (holder.divider != null) {
                holder.divider.setVisibility(View.GONE);
            }
            holder.coverContainer.setVisibility(View.GONE);
            holder.noCoverView.setVisibility(View.GONE);
            if (holder.locationView != null) {
                holder.locationView.setVisibility(View.GONE);
            }
            return;
        }

        // -1 means no custom size; otherwise title and subtitle sizes are applied in sp.
        if (getTitleId() != -1) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTitleId());
            holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (getSubtitleId()));
            holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSubtitleId());
        }
        // bitrate holds the pid column; a value of 1 marks a movie that is being moved, which gets
        // no click listeners and is drawn greyed out further down.
        boolean movingEvent = item.bitrate == 1;
        if (!movingEvent) {
            bindClickListeners(holder.itemView, item, false);
        }

        View spacerView = holder.spacer;
        boolean hasTimerIcon = false;
        TextView detail = holder.detailView;
        updateSelectionBackground(holder.itemView, item);


        // Group rows show the cleaned title and a description of the group count, e.g. "3 " plus
        // the localized text; the trailing newline lets the size be appended on a second line.
        if ((item.sortOrder > 1) && virtualFolder) {
            String title = AppUtils.cleanTitle(item.title);
            if (title == null) {
                title = "";
            }
            holder.titleView.setText(title);
            holder.descriptionView.setText(item.sortOrder + " " + updMoviesText + "\n");
        } else {
            String title = item.getTitle();
            if (title == null) {
                title = "";
            }
            holder.titleView.setText(title);
        }

        Date itemDate = null;
        String info = "";
        try {
            itemDate = item.start;
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.from(context).formatDate(itemDate, false, false, false, true, false));
            sb.append(" ");
            sb.append(Database.getTimeFormat().format(itemDate));
            String movieDate = sb.toString();
            Long fileSize = item.eventId;

            // eventId holds the file size in bytes, divided by 2^30; 2147483648 bytes gives 2.0,
            // printed with one decimal as "2.0 GB".
            double gigaBytes = Double.valueOf(fileSize) / 1073741824;
            DecimalFormat df = new DecimalFormat("#0.0");
            int minutes = item.durationSeconds / 60;

            if ((item.sortOrder > 1) && virtualFolder) {
                info = df.format(gigaBytes) + " GB";
                holder.descriptionView.setText(holder.descriptionView.getText().toString() + info);
                detail.setText(virtualFolderText);
            } else {
                // Minutes are added only for a positive length on a single (non-grouped) row; 5400
                // seconds prints as "90" plus the short minutes label, then the size.
                if ((minutes > 0) && ((!virtualFolder) || item.sortOrder < 2)) {
                    info = minutes + " " + context.getString(R.string.minutes_short) + " / " + df.format(gigaBytes) + " GB";
                } else {
                    info = df.format(gigaBytes) + " GB";
                }
                detail.setText(movieDate + " (" + info + ")");
            }
            // Errors while updating the progress bar are ignored
            try {
                if (holder.progressBar != null) {
                    // priority holds the seen column, drawn against the length in minutes. With
                    // virtualFolder on, only rows with sortOrder exactly 1 get a bar. The spacer
                    // width follows the bar, coverWidth when shown and 0 when hidden.
                    if (showProgress && (item.priority != 0) && ((!virtualFolder) || (item.sortOrder == 1))) {
                        holder.progressBar.setMax(minutes);
                        holder.progressBar.setProgress(item.priority);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        spacerView.getLayoutParams().width = coverWidth;
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        spacerView.getLayoutParams().width = 0;
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Any exception while formatting the date, size or length replaces the detail line
            // with the unknown text.
            detail.setText(R.string.unknown);
        }

        if (holder.timerButton != null) {
            boolean hasTimer = false;

            // Group rows show a count badge: counts 2 to 9 each have their own icon and anything
            // larger uses the 9+ icon. Tapping the badge opens the group like tapping the row.
            if ((item.sortOrder > 1) && virtualFolder) {
                hasTimerIcon = true;

                int resId;

                switch (item.sortOrder) {
                    case 2:
                        resId = R.attr.icon_multiple_2;
                        break;
                    case 3:
                        resId = R.attr.icon_multiple_3;
                        break;
                    case 4:
                        resId = R.attr.icon_multiple_4;
                        break;
                    case 5:
                        resId = R.attr.icon_multiple_5;
                        break;
                    case 6:
                        resId = R.attr.icon_multiple_6;
                        break;
                    case 7:
                        resId = R.attr.icon_multiple_7;
                        break;
                    case 8:
                        resId = R.attr.icon_multiple_8;
                        break;
                    case 9:
                        resId = R.attr.icon_multiple_9;
                        break;
                    default:
                        resId = R.attr.icon_multiple_9_plus;
                        break;
                }

                holder.timerButton.setImageDrawable(AppUtils.from(activity).getThemeDrawable(resId));
                holder.timerButton.setVisibility(View.VISIBLE);
                if (holder.divider != null) {
                    holder.divider.setVisibility(View.GONE);
                }
                holder.timerButton.setOnClickListener(v -> openEvent(item));
            } else {
                TimerData timerData = AppUtils.from(activity).findTimer(item, false);

                Date now = AppUtils.now();
                // A timer counts as recording when the current time lies strictly between its
                // begin and end.
                boolean isRecording = ((timerData != null) && (timerData.begin.getTime() < now.getTime()) && (timerData.end.getTime() > now.getTime()));

                // The timer icon is bound for a recording, for a timer with marginBefore equal to
                // 1 or one that is unset, and for every row while search text is non-empty;
                // otherwise it is hidden.
                if ((isRecording) || ((timerData != null) && (timerData.marginBefore == 1)) || ((timerData != null && timerData.isUnset()))) {
                    hasTimer = bindTimerIcon(holder.timerButton, item, isRecording);
                } else if ((locationFilter != null) && (locationFilter.length() > 0)) {
                    hasTimer = bindTimerIcon(holder.timerButton, item, isRecording);
                } else {
                    holder.timerButton.setVisibility(View.GONE);
                }

                if (holder.divider != null) {
                    // The divider doubles as the stream button, so its visibility follows that
                    // preference.
                    holder.divider.setVisibility((showStreamButton) ? View.VISIBLE : View.GONE);
                }
                if (hasTimer || showStreamButton) {
                    hasTimerIcon = true;
                }
            }
        }

        if (spacerView != null) {
            // The spacer fills the gap only when no icon sits at the row's end.
            spacerView.setVisibility((hasTimerIcon) ? View.GONE : View.VISIBLE);
        }

        // thumbnail is set only when createItem decoded a cover blob, which it does only in cover
        // mode.
        if (showCoverList && (item.thumbnail != null)) {
            holder.noCoverView.setVisibility(View.GONE);
            holder.coverView.setImageBitmap(item.thumbnail);
            holder.coverContainer.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (AppUtils.from(context).isTablet()) {
                holder.coverView.getLayoutParams().width = computeWidth(piconSize, true, wideLayout) + iconSize;

                // In a mode 2 title search the cover gets a fixed pixel height, 135 on tablets and
                // 60 on phones, instead of filling the row.
                if (mode == 2) {
                    if (locationFilter != null) {
                        holder.coverView.getLayoutParams().height = 135;
                    }
                }
            } else {
                holder.coverView.getLayoutParams().width = computeWidth(piconSize, false, wideLayout) + iconSize;

                if (mode == 2) {
                    if (locationFilter != null) {
                        holder.coverView.getLayoutParams().height = 60;
                    }
                }
            }
            holder.coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            String serviceRef = item.getServiceRef();
            // Without a service reference the picon path is looked up from the service name.
            if (serviceRef == null) {
                serviceRef = AppUtils.from(context).getPiconPath(item.getServiceName());
            }

            // A picon is used only if the path is non-empty and the file exists; otherwise the
            // tinted placeholder is shown at the same width.
            if ((serviceRef != null) && (serviceRef.length() != 0) && (AppUtils.from(context).piconExists(serviceRef))) {
                if (AppUtils.from(context).isTablet()) {
                    holder.coverView.getLayoutParams().width = computeWidth(piconSize, true, wideLayout) + iconSize;
                } else {
                    holder.coverView.getLayoutParams().width = computeWidth(piconSize, false, wideLayout) + iconSize;
                }
                holder.coverView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                bindItemViews(item.getServiceRef(), item.getServiceName(), holder.coverView, holder.coverContainer, position, !hideTrash, item, holder.noCoverView, false, showChannelName, piconSize, wideLayout);
            } else {
                holder.coverView.setImageBitmap(placeholderBitmap);
                if (AppUtils.from(context).isTablet()) {
                    holder.coverView.getLayoutParams().width = computeWidth(piconSize, true, wideLayout) + iconSize;
                    holder.coverView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    holder.coverView.getLayoutParams().width = computeWidth(piconSize, false, wideLayout) + iconSize;
                    holder.coverView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                holder.coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.coverContainer.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.VISIBLE);
                holder.noCoverView.setVisibility(View.GONE);
            }
        }

        // Short and extended descriptions are shortened to 200 characters; an empty result shows
        // the no-description text.
        String shortDescription = AppUtils.truncateDescription(item.primaryName, item.secondaryName, 200);
        if (shortDescription.length() == 0) {
            shortDescription = noDescText;
        }

        // Group rows keep the count and size text set earlier.
        if ((item.sortOrder < 2) || (!virtualFolder)) {
            holder.descriptionView.setText(shortDescription);
        }

        if ((item.sortOrder > 1) && virtualFolder) {
            holder.progressContainer.setVisibility(View.VISIBLE);
        } else {
            holder.progressContainer.setVisibility(View.VISIBLE);
        }

        applyBackground(holder.background);

        // A moving movie has its detail text replaced by the waiting message and its title and
        // description in the disabled colour.
        if (movingEvent) {
            boolean forceReload = DreamFragment.forceReload;
            holder.titleView.setTextColor(AppUtils.from(null).getThemeColor(R.attr.color_text_title_disabled));
            detail.setText(R.string.wait_movie_move);
            holder.descriptionView.setTextColor(AppUtils.from(null).getThemeColor(R.attr.color_text_title_disabled));
        } else {
            boolean forceReload = DreamFragment.forceReload;
            holder.titleView.setTextColor(AppUtils.from(null).getThemeColor(R.attr.colorTextMain));
            holder.descriptionView.setTextColor(AppUtils.from(null).getThemeColor(R.attr.colorTextDescription));
        }

        // Layouts with a location view get the labelled folder name there; without one, a mode 2
        // title search puts time, folder and size info into the detail line.
        if (holder.locationView != null) {
            holder.locationView.setText(buildLocationLabel(context, item.folder, true));
        } else if (mode == 2) {
            if (locationFilter != null) {
                detail.setText(AppUtils.from(context).formatTime(itemDate, true) + " /" + buildLocationLabel(context, item.folder, false) + " / " + info);
            }
        }

        // The divider is visible only when it serves as the stream button; a tap queues a stream
        // task for the file path stored in folderPath.
        boolean showDetail = showStreamButton && holder.divider != null && holder.divider.getVisibility() == View.VISIBLE;
        if (showDetail) {
            holder.divider.setOnClickListener(v -> TaskManager.getInstance(activity).addTask(new StreamFailedAction("Stream file", item.folderPath, false, item.getTitle(), item)));
        }
    }

    /**
     * Strips the movie path from the folder and names the rest; an empty remainder becomes the
     * default-location text and ".Trash" the trash text. With labelOnly the localized location
     * label comes first. A trailing slash is removed, so a remainder "kids/" ends as "kids". A
     * null folder returns the bare label, or an empty string.
     */
    public static String buildLocationLabel(Context context, String folder, boolean labelOnly) {
        String metaTags = context.getString(R.string.movielocation);

        if (!labelOnly) {
            metaTags = "";
        }

        if (folder != null) {
            // replace removes every occurrence of the movie path, not only the leading one.
            if (folder.startsWith(AppUtils.from(context).getMoviePath(true))) {
                folder = folder.replace(AppUtils.from(context).getMoviePath(true), "");
            }

            if (folder.length() == 0) {
                folder = context.getString(R.string.location_default);
            } else if (folder.equals(".Trash")) {
                folder = context.getString(R.string.trash);
            }

            metaTags = StringUtils.concat(metaTags, " ", folder);

            if (metaTags.endsWith("/")) {
                metaTags = metaTags.substring(0, metaTags.length() - 1);
            }
        }

        return metaTags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
    }

    @Override
    public ColumnMap createColumns(Cursor serviceCursor) {
        // Each getColumnIndexOrThrow fails at once if the query lacks the column; "_id" is checked
        // only for presence.
        MovieColumns pc = new MovieColumns();
        serviceCursor.getColumnIndexOrThrow("_id");
        pc.titleColumn = serviceCursor.getColumnIndexOrThrow("title");
        pc.fileColumn = serviceCursor.getColumnIndexOrThrow("file");
        pc.sizeColumn = serviceCursor.getColumnIndexOrThrow("size");
        pc.serviceRefColumn = serviceCursor.getColumnIndexOrThrow("serviceref");
        pc.serviceRefFileColumn = serviceCursor.getColumnIndexOrThrow("servicereffile");
        pc.lengthColumn = serviceCursor.getColumnIndexOrThrow("length");
        pc.serviceNameColumn = serviceCursor.getColumnIndexOrThrow("servicename");
        pc.descriptionColumn = serviceCursor.getColumnIndexOrThrow("description");
        pc.descriptionExtColumn = serviceCursor.getColumnIndexOrThrow("descriptionext");
        pc.locationColumn = serviceCursor.getColumnIndexOrThrow("location");
        pc.timeColumn = serviceCursor.getColumnIndexOrThrow("time");
        pc.coverColumn = serviceCursor.getColumnIndexOrThrow("cover");
        pc.pidColumn = serviceCursor.getColumnIndexOrThrow("pid");
        pc.seenColumn = serviceCursor.getColumnIndexOrThrow("seen");
        pc.seenSecondsColumn = serviceCursor.getColumnIndexOrThrow("seenseconds");
        // groupCount is optional; getColumnIndex returns -1 when it is absent, which createItem
        // checks.
        pc.groupCountColumn = serviceCursor.getColumnIndex("groupCount");
        pc.tagsColumn = serviceCursor.getColumnIndexOrThrow("tags");
        return pc;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_actionbar_movie;
    }

    @Override
    public int getLayoutId() {
        return R.string.no_movies_found;
    }

    @Override
    public ProgramEvent createItem(Cursor eventCursor, ColumnMap cm) {
        ProgramEvent item = new ProgramEvent();

        MovieColumns pc = (MovieColumns) cm;

        try {
            item.setStart(parseDate(eventCursor.getString(pc.timeColumn)));
        } catch (ParseException e) {
        }

        item.setTitle(eventCursor.getString(pc.titleColumn));
        item.setPrimaryName(eventCursor.getString(pc.descriptionColumn));
        item.setSecondaryName(eventCursor.getString(pc.descriptionExtColumn));
        item.parent = null;
        item.setServiceName(eventCursor.getString(pc.serviceNameColumn));
        item.setServiceRef(eventCursor.getString(pc.serviceRefColumn));

        try {
            item.setStart(parseDate(eventCursor.getString(pc.timeColumn)));
        } catch (ParseException e) {
        }

        item.durationSeconds = eventCursor.getInt(pc.lengthColumn);

        item.updateEndTime();
        item.setFolder(eventCursor.getString(pc.locationColumn));
        item.subtitle = eventCursor.getString(pc.fileColumn);
        item.folderPath = eventCursor.getString(pc.serviceRefFileColumn);
        item.eventId = eventCursor.getLong(pc.sizeColumn);

        item.info = eventCursor.getString(pc.tagsColumn);
        item.setPriority(eventCursor.getInt(pc.seenColumn));

        // getInt returns a primitive, so the null check never fires; zero and negative values both
        // store 0.
        Integer seenSecs = eventCursor.getInt(pc.seenSecondsColumn);
        if ((seenSecs != null) && (seenSecs.intValue() > 0)) {
            item.seenSeconds = seenSecs;
        } else {
            item.seenSeconds = 0;
        }

        item.bitrate = eventCursor.getInt(pc.pidColumn);

        // Without the groupCount column, sortOrder keeps its default and the row is never treated
        // as a group.
        if (pc.groupCountColumn >= 0) {
            item.sortOrder = eventCursor.getInt(pc.groupCountColumn);
        }

        // Cover blobs are decoded only in cover mode; data BitmapFactory cannot decode yields
        // null, and binding then falls back to a picon or the placeholder.
        if (showCoverList) {
            byte[] imageByteArray = eventCursor.getBlob(pc.coverColumn);
            if ((imageByteArray != null) && (imageByteArray.length > 0)) {
                ByteArrayInputStream is = new ByteArrayInputStream(imageByteArray);
                item.thumbnail = BitmapFactory.decodeStream(is);
            }
        }

        item.setRating(item.computeKey());

        return item;
    }

    @Override
    public Cursor openCursor() {
        // Every query receives the same grouping flag as the display uses, so rows and their
        // rendering agree.
        boolean showGroup = virtualFolder;
        Cursor movieCursor = null;
        RowCounter counter;

        try {
            // Each branch records its row count under its own key.
            if (mode == 0) {
                movieCursor = AppUtils.from(activity).database.getGroupedMoviesCursor(movieSortOrder, AppUtils.from(activity).getTrashPath(), groupTitle, showGroup);
                counter = new RowCounter();
                counter.count = movieCursor.getCount();
                AppUtils.from(activity).recordCount(counter, "MOVIES_COUNT_TRASH");
            } else if (mode == 1) {
                movieCursor = AppUtils.from(activity).database.getGroupedMoviesCursor(movieSortOrder, null, groupTitle, showGroup);
                counter = new RowCounter();
                counter.count = movieCursor.getCount();
                AppUtils.from(activity).recordCount(counter, "MOVIES_COUNT_ALL");
            } else if ((mode == 2) && (locationFilter == null)) {
                movieCursor = AppUtils.from(activity).database.getGroupedMoviesCursor(movieSortOrder, AppUtils.from(activity).getMoviePath(true), groupTitle, showGroup);
                counter = new RowCounter();
                counter.count = movieCursor.getCount();
                AppUtils.from(activity).recordCount(counter, "MOVIES_COUNT_DEFAULT");
            } else if ((mode == 2) && (locationFilter != null)) {
                movieCursor = AppUtils.from(activity).database.getMoviesByTitleCursor(locationFilter, filterItem, showAll, movieSortOrder);
                counter = new RowCounter();
                counter.count = movieCursor.getCount();
                AppUtils.from(activity).recordCount(counter, "MOVIE_SEARCH_COUNT");
            } else {
                PathHelper temp = AppUtils.from(activity).getFolderPaths(null, true, false);
                // mode 3 takes the second configured folder path; an index past the list's end
                // leaves the cursor null.
                if (temp.paths.size() > mode - 2) {
                    String path = temp.paths.get(mode - 2);

                    movieCursor = AppUtils.from(activity).database.getGroupedMoviesCursor(movieSortOrder, path, groupTitle, showGroup);
                    counter = new RowCounter();
                    counter.count = movieCursor.getCount();
                        AppUtils.from(activity).recordCount(counter, "MOVIES_COUNT_OTHER");
                }
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned.
            AppUtils.logError("Error in MovieRecyclerViewAdapter", e);
        }

        return movieCursor;
    }

    @Override
    public int pageSize() {
        // Cover rows are taller, so pages are smaller in cover mode: 20 rows in a wide layout, 10
        // otherwise.
        if (showCoverList) {
            if (wideLayout) {
                return 20;
            } else {
                return 10;
            }
        } else {
            return super.pageSize();
        }
    }

    @Override
    public void openEvent(ProgramEvent item) {
        // Opening a group narrows the list to its cleaned title and reloads in the same mode;
        // single movies go to the base behaviour.
        if (item.sortOrder > 1 && virtualFolder) {
            groupTitle = AppUtils.cleanTitle(item.title);
            scrollTo(mode);
            boolean forceReload = DreamFragment.forceReload;
            AppUtils.from(null);
        } else {
            super.openEvent(item);
        }
    }
}
