/*
 * Provides a paging RecyclerView adapter base for programme events read from a database cursor
 * that subclasses open and parse. The adapter reports itemTotal rows and serves them through
 * getItemAt. getItemAt reads a page cache, starts at most one PageLoadTask on a shared executor
 * for a missing page or a neighbour, evicts distant pages, and returns placeholder events for rows
 * not yet loaded. loadPagedItems reads one page from a cursor kept between calls unless
 * keepCursorOpen says otherwise; cancelLoad, reset and closeCursor release that task, cache and
 * cursor. The rest tracks single and multiple selection with the contextual action mode and binds
 * a row's channel label, picon, timer, movie and refresh widgets.
 */
package app.epg.list;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.timer.edit.TimerData;
import app.transfer.DreamFragment;
import util.DateUtils;
import app.services.MultiActionClickListener;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the cursor, its column map, row parsing, layout id and context-mode state;
 * this base class does the paging, selection and widget binding.
 */
public abstract class EventListAdapter extends ListAdapter implements EventListCallbacks {
    /**
     * Static, so one flag is shared by every adapter instance; clear() sets it back to false.
     */
    public static boolean sContextActive;
    /**
     * One executor shared by all adapters: one core thread and a single fair queue slot, then up
     * to 100 threads that idle out after a minute; past that the default policy rejects the task
     * with an exception.
     */
    public static final ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(1, 100, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue<>(1, true));
    /**
     * getItemAt sets this true before each load it starts, and while it is true getItemAt starts
     * no further load; isLoading reports it.
     */
    public boolean loading;
    /**
     * Cursor kept open between page loads so later pages reuse it; closeCursor, reset and a false
     * keepCursorOpen close it and set it to null.
     */
    public Cursor cachedCursor;
    /**
     * The one page-load task this adapter holds; startLoad creates a new task only while this is
     * null, and within this class only cancelLoad clears it.
     */
    public AsyncTask asyncTask;
    public ActionMode actionMode;
    /**
     * Single selection; getSelectedEvents folds it into selectedEvents when that list is empty.
     */
    public ProgramEvent selectedEvent = null;
    public final ArrayList<ProgramEvent> selectedEvents = new ArrayList<>();
    /**
     * Row views given the selected background, kept so their highlight can be removed again.
     */
    public final ArrayList<View> selectedViews = new ArrayList<>();
    public Calendar calendar = null;
    public String bouquetName = "";
    /**
     * Loaded pages keyed by page index (position / pageSize()); getItemAt evicts any key more than
     * two pages from the page being read.
     */
    public final HashMap<Integer, List<ProgramEvent>> pageCache = new HashMap<>();
    /**
     * Row count reported to the RecyclerView, independent of the list held by ListAdapter.
     */
    public int itemTotal = 0;
    /**
     * Positions for which getItemAt returned a placeholder event instead of loaded data.
     */
    public final CopyOnWriteArrayList<Integer> pendingPositions = new CopyOnWriteArrayList<>();
    public final Activity activity;
    public final DreamFragment fragment;
    public final RecyclerView listView;
    public final EpgAdapterHost holderFactory;
    public final int textViewId;
    public final boolean usePicons;
    public final boolean showMovies;
    public final int piconBackground;
    public final int piconLightColor;
    public final int piconDarkColor;
    public final boolean isTablet;
    public final int actionbarTextColor;
    public final int piconTextColor;
    public final int viewMode;
    public final int iconSize;
    public final boolean wideLayout;
    public final int paddingBottom;
    /**
     * While true, refresh loads page 0 instead of the page under the first visible row.
     */
    public boolean firstPage;

    /**
     * Preferences and theme values are read once here, so a later change to them reaches only
     * adapters created afterwards.
     */
    public EventListAdapter(Activity activity, DreamFragment fragment, RecyclerView recyclerView, DiffUtil.ItemCallback<ProgramEvent> diffCallback, EpgAdapterHost epgAdapterHost, int textViewId) {
        super(diffCallback);
        new ActionModeCallback(this);
        this.activity = activity;
        this.fragment = fragment;
        listView = recyclerView;
        holderFactory = epgAdapterHost;
        this.textViewId = textViewId;
        usePicons = AppPreferences.getInstance().getBoolean2("check_usepicons", true);
        showMovies = AppPreferences.init(activity).getBoolean2("check_show_movie", true);
        this.piconBackground = AppPreferences.init(activity).getIntegerValue(0, "picon_background");
        this.piconLightColor = AppUtils.getInstance(activity).getThemeColor(R.attr.colorPiconBackgroundLight);
        this.piconDarkColor = AppUtils.getInstance(activity).getThemeColor(R.attr.colorPiconBackgroundDark);
        this.isTablet = AppUtils.getInstance(activity).isTablet();
        this.actionbarTextColor = AppUtils.getInstance(activity).getThemeColor(R.attr.colorActionbarText);
        this.piconTextColor = AppUtils.getInstance(activity).getThemeColor(R.attr.color_picon_text_dark);
        this.viewMode = AppPreferences.init(activity).getIntegerValue(1, "textsize");
        this.iconSize = AppUtils.dpToPx(20);
        AppUtils.initScreenMetrics();
        // A diagonal of 7 inches or more selects the wide layout, which raises pageSize from 30 to
        // 40.
        this.wideLayout = AppUtils.getScreenInches(activity) >= 7.0d;
        this.paddingBottom = AppUtils.dpToPx(10);
        this.firstPage = true;
    }

    /**
     * Maps a size step to a width, given as large/normal: -1 gives 100/80, 0 gives 150/100, 1
     * gives 220/100, 2 gives 250/120, 3 gives 300/200, and any other step gives 0. With increase
     * the step is raised first, so size 0 with increase and large gives 220.
     */
    public static int computeWidth(int size, boolean large, boolean increase) {
        int width;
        if (increase) {
            size++;
        }
        width = size == -1 ? (large ? 100 : 80) : 0;
        if (size == 1) {
            width = large ? 220 : 100;
        }
        if (size == 2) {
            width = large ? 250 : 120;
        }
        if (size == 3) {
            width = large ? 300 : 200;
        }
        return size == 0 ? large ? 150 : 100 : width;
    }

    public static int unboxOrZero(Integer num) {
        if (num == null) {
            return 0;
        }
        return num;
    }

    /**
     * Returns the event at an adapter position and loads data on demand. At most one load starts
     * per call, and none while loading is set: the position's own page first, otherwise the
     * neighbour page it lies nearer to. With pageSize 30 and position 50, previous is (50-15)/30 =
     * 1, page is 1 and next is (15+50)/30 = 2, so page 2 is fetched once page 1 is cached.
     */
    public final ProgramEvent getItemAt(int position, boolean createPlaceholder) {
        // Java division truncates toward zero, so position 5 gives (5-15)/30 = 0, the current
        // page, and no earlier page is requested.
        int previousPage = (position - pageSize() / 2) / pageSize();
        int page = position / pageSize();
        int nextPage = (pageSize() / 2 + position) / pageSize();
        HashMap<Integer, List<ProgramEvent>> cache = this.pageCache;
        if (!cache.containsKey(page) && !this.loading) {
            this.loading = true;
            startLoad(getDefaultBouquet(), getDefaultChannel(), false, page);
        } else if (nextPage != page && !this.loading && !cache.containsKey(nextPage) && nextPage < pageCount()) {
            this.loading = true;
            startLoad(getDefaultBouquet(), getDefaultChannel(), false, nextPage);
        } else if (previousPage != page && !this.loading && !cache.containsKey(previousPage) && previousPage >= 0) {
            this.loading = true;
            startLoad(getDefaultBouquet(), getDefaultChannel(), false, previousPage);
        }
        List<ProgramEvent> pageItems = cache.get(page);
        // Drop cached pages that are more than two pages away from the current one
        ArrayList<Integer> stalePages = new ArrayList<>();
        for (Integer num : cache.keySet()) {
            if (!num.equals(page - 1) && !num.equals(page) && !num.equals(page + 1) && !num.equals(page - 2) && !num.equals(page + 2)) {
                stalePages.add(num);
            }
        }
        for (Integer stalePage : stalePages) {
            cache.remove(stalePage);
        }
        int pageIndex = position / pageSize();
        // Offset within the page: position 65 with pageSize 30 gives page 2, offset 5.
        int offset = position - (pageSize() * pageIndex);
        ProgramEvent item;
        // A cached page shorter than the offset, such as a short last page, falls through to the
        // placeholder case.
        if (pageItems != null && pageItems.size() > offset && offset >= 0) {
            item = pageItems.get(offset);
        } else if (createPlaceholder && position < this.itemTotal) {
            getListViewId();
            Objects.toString(pageItems != null ? Integer.valueOf(pageItems.size()) : "NULL");
            item = newEventItem();
            item.reminderSet = true;
            this.pendingPositions.add(Integer.valueOf(position));
        } else {
            item = null;
        }
        return item;
    }

    /**
     * Gives whole minutes from start to end, truncated, and 0 if either date is null. For example,
     * 20:00 to 21:30 is 5,400,000 ms, which gives 90.
     */
    public final int minutesBetween(Date start, Date end) {
        if (start != null && end != null) {
            return (int) (end.getTime() - start.getTime()) / 1000 / 60;
        }
        return 0;
    }

    /**
     * Reads one page of rows from the cursor into events. The returned LoadResult carries the
     * cursor's total row count in page, the page index in row and the events in items. Failures
     * are logged, and whatever was read before them is still returned.
     */
    public LoadResult loadPagedItems(int pageIndex, int pageSize, Bouquet bouquet, Service2 channel) {
        LoadResult pagedResult = new LoadResult(0);
        getListViewId();
        ArrayList<ProgramEvent> items = new ArrayList<>();
        Cursor cursor = this.cachedCursor;
        // Reuses the cached cursor while it is still open; otherwise asks the subclass for a new
        // one.
        if (cursor == null || cursor.isClosed()) {
            cursor = openCursor();
        }
        try {
            pagedResult.page = cursor.getCount();
            ColumnMap columns = createColumns(cursor);
            cursor.moveToFirst();
            cursor.getPosition();
            if (pageIndex > 0) {
                // Skips the rows of earlier pages: page 2 with size 30 moves 60 rows and lands on
                // row 60.
                cursor.move(pageSize * pageIndex);
                cursor.getPosition();
            }
            ArrayList<String> serviceRefs = new ArrayList<>();
            String serviceName = null;
            // Stops at the end of the cursor or after pageSize entries.
            while (!cursor.isAfterLast() && items.size() < pageSize) {
                ProgramEvent eventItem = createItem(cursor, columns);
                if (eventItem.isSpecial()) {
                    // Separator rows carry the name for the following event
                    serviceName = eventItem.getServiceName();
                } else {
                    // The stored name is used once and then cleared, so only the first ordinary
                    // row after a special row receives it.
                    if (serviceName != null) {
                        eventItem.language = serviceName;
                        serviceName = null;
                    }
                    if (!serviceRefs.contains(eventItem.getServiceRef())) {
                        serviceRefs.add(eventItem.getServiceRef());
                    }
                }
                // Special rows are added too, so they appear in the page and count toward the
                // pageSize limit.
                items.add(eventItem);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            AppUtils.logError("Exception in getPagedItemsFromCursor", e);
        } finally {
            // Runs on success and failure alike, so the cursor is either kept for the next page or
            // closed here.
            if (keepCursorOpen()) {
                this.cachedCursor = cursor;
            } else {
                cursor.close();
                this.cachedCursor = null;
            }
        }
        pagedResult.items = items;
        pagedResult.row = pageIndex;
        pageCount();
        items.size();
        return pagedResult;
    }

    /**
     * True when date lies within [date2, date3], both ends inclusive; false if any argument is
     * null.
     */
    public final boolean isBetween(Date date, Date date2, Date date3) {
        return date2 != null && date3 != null && date != null && (date2.before(date) || date2.getTime() == date.getTime()) && (date3.after(date) || date3.getTime() == date.getTime());
    }

    public abstract Cursor openCursor();

    public void openEvent(ProgramEvent programEvent) {
        this.fragment.showDetailEPGView(null, programEvent, getListView(), this.bouquetName);
    }

    /**
     * Loads the page holding the first visible row, or page 0 when there is no list, no layout
     * manager, or firstPage is still true. For example, first visible row 75 with pageSize 40
     * loads page 1. The layout manager must be a StatefulLayoutManager for the cast to succeed.
     */
    public final void refresh(Bouquet bouquet, Service2 channel, boolean force) {
        RecyclerView recyclerView = this.listView;
        startLoad(bouquet, channel, force, ((recyclerView == null || recyclerView.getLayoutManager() == null || this.firstPage) ? 0 : ((StatefulLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) / pageSize());
    }

    /**
     * Pages needed for itemTotal, rounded up: 61 rows at 30 per page give 3, and 0 rows give 0.
     */
    public final int pageCount() {
        return (int) Math.ceil((double) this.itemTotal / pageSize());
    }

    public int pageSize() {
        return this.wideLayout ? 40 : 30;
    }

    public abstract int getLayoutId();

    public abstract ColumnMap createColumns(Cursor cursor);

    public abstract ProgramEvent createItem(Cursor cursor, ColumnMap col);

    public abstract boolean isContextMode();

    public Service2 getDefaultChannel() {
        return null;
    }

    public Bouquet getDefaultBouquet() {
        return null;
    }

    /**
     * Factory for placeholder events; subclasses can return their own event type.
     */
    public ProgramEvent newEventItem() {
        return new ProgramEvent();
    }

    /**
     * Maps viewMode -1, 0, 2 and 3 to fixed values; any other value, including the default
     * textsize 1, gives -1.
     */
    public final int getTitleId() {
        int mode = this.viewMode;
        if (mode == -1) {
            return 14;
        }
        if (mode == 0) {
            return 16;
        }
        if (mode == 2) {
            return 18;
        }
        if (mode == 3) {
            return 19;
        }
        return -1;
    }

    public int getMenuRes() {
        return R.menu.menu_actionbar_baseepg;
    }

    /**
     * Null or empty input fails at offset 0 before reaching the parser; otherwise the date format
     * from the database settings is used.
     */
    public final Date parseDate(String str) throws ParseException {
        if (str == null || str.length() <= 0) {
            throw new ParseException("Null value", 0);
        }
        return DateUtils.parseDate(str, Database.getInstance().settings.dateFormat);
    }

    /**
     * Starts a PageLoadTask on loadExecutor only when no task is held. If one is already held,
     * nothing new starts and only that task's loading flag is set to false.
     */
    public final void startLoad(Bouquet bouquet, Service2 channel, boolean force, int page) {
        if (this.asyncTask == null) {
            Objects.toString(getListView() != null ? Integer.valueOf(getListView().getId()) : "");
            this.asyncTask = new PageLoadTask(this, page, pageSize(), bouquet, channel, force);
            this.asyncTask.executeOnExecutor(loadExecutor, new Void[0]);
            return;
        }
        Objects.toString(getListView() != null ? Integer.valueOf(getListView().getId()) : "");
        AsyncTask asyncTask = this.asyncTask;
        if (asyncTask instanceof PageLoadTask) {
            ((PageLoadTask) asyncTask).loading = false;
        }
    }

    public final TextView getTitleView() {
        EpgAdapterHost epgAdapterHost = this.holderFactory;
        if (epgAdapterHost != null) {
            return epgAdapterHost.findTextView(this.textViewId);
        }
        return null;
    }

    public boolean bothNull(ProgramEvent programEvent, ProgramEvent programEvent2) {
        return programEvent == null && programEvent2 == null;
    }

    /**
     * The default keeps the cursor between pages; returning false makes loadPagedItems close it
     * after each page.
     */
    public boolean keepCursorOpen() {
        return true;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPageLoaded(int pageIndex, List items) {
    }

    /**
     * Same pattern as getTitleId, but for viewMode -1, 0, 2 and 1; 3 and other values give -1.
     */
    public final int getSubtitleId() {
        int mode = this.viewMode;
        if (mode == -1) {
            return 11;
        }
        if (mode == 0) {
            return 12;
        }
        if (mode == 2) {
            return 15;
        }
        if (mode == 1) {
            return 16;
        }
        return -1;
    }

    /**
     * Handles a selection tap, and every path returns true. In context mode it toggles the event
     * in the multi-selection: getSelectedEvents first folds a lone selectedEvent into the list,
     * then a matching entry is removed or the event is added. Outside context mode it ends any
     * action mode and makes this the only highlighted event.
     */
    public boolean toggleSelection(final View view, ProgramEvent programEvent) {
        if (isContextMode()) {
            AppUtils.getInstance(null).notifyListeners(programEvent, "EVENT_SELECTED");
            Iterator<ProgramEvent> iterator = getSelectedEvents().iterator();
            ProgramEvent match;
            // Linear search for the first selected event that matchesEvent this one; when the
            // iterator runs out, match is left null.
            do {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }
                match = iterator.next();
            } while (!match.matchesEvent(programEvent));
            ArrayList<ProgramEvent> events = this.selectedEvents;
            // On deselect, the view gets the subclass's normal background back. If other events
            // remain, the first of them becomes selectedEvent; otherwise the action mode ends and
            // nothing is selected.
            if (match != null) {
                events.remove(events.indexOf(match));
                view.setBackgroundDrawable(getSelectionBackground(programEvent));
                if (events.size() != 0) {
                    this.selectedEvent = events.get(0);
                    return true;
                }
                ActionMode actionMode = this.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                this.actionMode = null;
                this.selectedEvent = null;
                return true;
            }
            this.selectedEvent = programEvent;
            events.add(programEvent);
            programEvent.getTitle();
            view.getId();
            toString();
            view.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selected));
            this.selectedViews.add(view);
            return true;
        }
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        this.selectedEvent = programEvent;
        // Clears highlights left on other rows before highlighting this one.
        for (View selectedView : this.selectedViews) {
            selectedView.setBackgroundDrawable(null);
        }
        this.selectedViews.clear();
        AppUtils.getInstance(null).notifyListeners(programEvent, "EVENT_SELECTED");
        AppUtils.log("Showing contextual actionbar for event: " + programEvent.getTitle() + " and view " + view.getId() + " and list " + toString(), false, false, false);
        view.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selected));
        this.selectedViews.add(view);
        return true;
    }

    /**
     * Binds a row's channel column: an optional number or name label plus either a picon image or
     * a text button. Widths come from computeWidth for the size mode plus iconSize, using the
     * large value on tablets. Returns false only when there is no picon and no button, after
     * sizing the image button; every other path returns true.
     */
    public final boolean bindItemViews(String serviceRef, String serviceName, ImageButton imageButton, Button button, int position, boolean clickable, ProgramEvent programEvent, TextView textView, boolean showNumber, boolean showName, int sizeMode, boolean increaseSize) {
        String ref = serviceRef;
        int normalWidth = computeWidth(sizeMode, false, increaseSize);
        int largeWidth = computeWidth(sizeMode, true, increaseSize);
        Activity activity = this.activity;
        // A reference containing FROM BOUQUET is replaced by the reference found for the service
        // name before the picon lookups.
        if (serviceRef != null && serviceRef.contains("FROM BOUQUET")) {
            ref = AppUtils.getInstance(activity).getServiceRefForName(serviceName);
        }
        if (textView != null) {
            // With neither number nor name shown, the label is hidden and the bottom padding kept
            // for it is removed.
            if (!showName && !showNumber) {
                textView.setVisibility(View.GONE);
                imageButton.setPadding(0, 0, 0, 0);
                if (button != null) {
                    button.setPadding(0, 0, 0, 0);
                }
            } else {
                String label;
                if (showNumber && showName) {
                    // Numbers are 1-based: position 4 with name X gives "5", a line break, then
                    // "X".
                    label = (position + 1) + (programEvent.getServiceName() != null ? "\n" + programEvent.getServiceName() : "");
                    textView.setSingleLine(false);
                    textView.setMaxLines(2);
                } else if (showName) {
                    textView.setMaxLines(1);
                    textView.setSingleLine(true);
                    label = programEvent.getServiceName() != null ? programEvent.getServiceName() : "";
                } else {
                    textView.setMaxLines(1);
                    textView.setSingleLine(true);
                    label = "" + (position + 1);
                }
                textView.setText(label);
                textView.setVisibility(View.VISIBLE);
                // Leaves room below the icon for the visible label.
                imageButton.setPadding(0, 0, 0, this.paddingBottom);
                if (button != null) {
                    button.setPadding(0, 0, 0, this.paddingBottom);
                }
            }
        }
        boolean usePicons = this.usePicons;
        // With no picon file but a non-blank short name, the button is hidden and the image button
        // is shown at width 1.
        if (usePicons && !AppUtils.getInstance(activity).hasPicon(ref) && AppUtils.getInstance(activity).findService(null, ref) != null && AppUtils.getInstance(activity).findService(null, ref).shortName != null && AppUtils.getInstance(activity).findService(null, ref).shortName.trim().length() > 0) {
            String shortName = AppUtils.getInstance(activity).findService(null, ref).shortName;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            imageButton.setVisibility(View.VISIBLE);
            imageButton.getLayoutParams().width = 1;
            String shortName2 = AppUtils.getInstance(activity).findService(null, ref).shortName;
            if (shortName2 != null && shortName2.trim().length() > 0) {
                try {
                    throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                } catch (Exception e) {
                }
            }
        } else {
            int iconSize = this.iconSize;
            int textColor = this.piconTextColor;
            int background = this.piconBackground;
            // When a picon exists it is shown, and if clickable, taps and long presses go to
            // listeners with mode 0.
            if (usePicons && AppUtils.getInstance(activity).hasPicon(ref)) {
                imageButton.setImageBitmap(AppUtils.getInstance(activity).getPiconBitmap(ref, false, false));
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                imageButton.setVisibility(View.VISIBLE);
                if (clickable) {
                    imageButton.setOnClickListener(new ItemClickListener(this, ref, programEvent, 0));
                    imageButton.setOnLongClickListener(new ItemLongClickListener(this, ref, programEvent, 0));
                }
                // Background mode 2 recolours the label with the picon text colour.
                if (textView != null && background == 2) {
                    textView.setTextColor(textColor);
                }
                if (AppUtils.getInstance(activity).isTablet()) {
                    // The label gets the same width as the picon so the two line up.
                    int width = imageButton.getLayoutParams().width = largeWidth + iconSize;
                    if (textView != null) {
                        textView.getLayoutParams().width = width;
                    }
                } else {
                    int width = imageButton.getLayoutParams().width = normalWidth + iconSize;
                    if (textView != null) {
                        textView.getLayoutParams().width = width;
                    }
                }
            } else {
                boolean isTablet = this.isTablet;
                // With no picon and no text button, the image button is sized and shown, and the
                // method returns false.
                if (button == null) {
                    imageButton.setVisibility(View.VISIBLE);
                    if (isTablet) {
                        imageButton.getLayoutParams().width = largeWidth + iconSize;
                    } else {
                        imageButton.getLayoutParams().width = normalWidth + iconSize;
                    }
                    return false;
                }
                imageButton.setVisibility(View.GONE);
                // The button width is set only when picons are enabled; otherwise it keeps its
                // layout width.
                if (usePicons) {
                    if (isTablet) {
                        button.getLayoutParams().width = largeWidth + iconSize;
                    } else {
                        button.getLayoutParams().width = normalWidth + iconSize;
                    }
                }
                if (background == 2) {
                    button.setTextColor(textColor);
                }
                button.setVisibility(View.VISIBLE);
                if (textView != null && background == 2) {
                    textView.setTextColor(textColor);
                }
                // The label shows only the number here, since the service name goes on the button.
                if (textView != null) {
                    if (showNumber) {
                        textView.setText("" + (position + 1));
                    } else {
                        textView.setText("");
                    }
                }
                button.setText(serviceName);
                if (clickable) {
                    button.setOnClickListener(new ItemClickListener(this, ref, programEvent, 1));
                    button.setOnLongClickListener(new ItemLongClickListener(this, ref, programEvent, 1));
                }
            }
        }
        return true;
    }

    /**
     * Cancels the running task with interruption and drops the reference so startLoad can create a
     * new one, then closes the cached cursor. Any exception is swallowed.
     */
    @Override
    public final void cancelLoad() {
        try {
            AsyncTask asyncTask = this.asyncTask;
            if (asyncTask != null && !asyncTask.isCancelled()) {
                Objects.toString(getClass());
                this.asyncTask.cancel(true);
                this.asyncTask = null;
            }
            closeCursor();
        } catch (Exception ignored) {
        }
    }

    public Drawable getSelectionBackground(ProgramEvent programEvent) {
        return null;
    }

    /**
     * Binds tap and long press on the whole row to the event, with listeners in mode 0.
     */
    public final void bindClickListeners(View view, ProgramEvent programEvent, boolean enabled) {
        view.setOnClickListener(new EventClickListener(this, programEvent, 0));
        view.setOnLongClickListener(new EventLongClickListener(this, programEvent, 0));
    }

    /**
     * Runs the action chosen in preferences for a picon tap (picon_short_click, default 1) or long
     * press (picon_long_click, default 2). Value 1 opens the single EPG view, 2 queues a zap task,
     * and 3 plays the service. Any other value, or a reference with no known service, does
     * nothing.
     */
    public final void onPiconClick(String serviceRef, boolean isLongPress) {
        String key;
        AppPreferences preferences = AppPreferences.init(null);
        if (isLongPress) {
            key = preferences.getStringWithDefault("picon_long_click", "2");
        } else {
            key = preferences.getStringWithDefault("picon_short_click", "1");
        }
        if ("1".equals(key)) {
            Service2 service = AppUtils.getInstance(this.activity).findService(null, serviceRef);
            if (service != null) {
                DreamFragment dreamFragment = this.fragment;
                Bouquet currentBouquet = dreamFragment == null ? null : dreamFragment.getCurrentBouquet();
                // Keeps the fragment's current bouquet only if it holds this service; otherwise
                // uses the bouquet the service belongs to.
                if (currentBouquet == null || !currentBouquet.containsService(service)) {
                    currentBouquet = AppUtils.getInstance(this.activity).getBouquetForService(service);
                }
                if (dreamFragment != null) {
                    getListView();
                    dreamFragment.showSingleEPGView(null, currentBouquet);
                }
            }
            return;
        }
        if ("2".equals(key)) {
            Service2 service = AppUtils.getInstance(this.activity).findService(null, serviceRef);
            if (service != null) {
                TaskManager.getInstance(null).addTask(new ZapFailedAction("Zap to " + service.name, 2, service));
            }
            return;
        }
        if ("3".equals(key)) {
            Service2 service = AppUtils.getInstance(this.activity).findService(null, serviceRef);
            if (service != null) {
                AppUtils.getInstance(null).playService(service, null);
            }
        }
    }

    /**
     * Colours the layout from picon_background: 1 gives the light theme colour, 2 the dark one,
     * and any other value leaves the background as it is.
     */
    public final void applyBackground(LinearLayout linearLayout) {
        if (linearLayout != null) {
            int color = this.piconDarkColor;
            int lightColor = this.piconLightColor;
            int background = this.piconBackground;
            if (background == 1) {
                if (background == 1) {
                    color = lightColor;
                } else if (background != 2) {
                    color = 0;
                }
                linearLayout.setBackgroundColor(color);
            } else if (background == 2) {
                if (background == 1) {
                    color = lightColor;
                } else if (background != 2) {
                    color = 0;
                }
                linearLayout.setBackgroundColor(color);
            }
        }
    }

    /**
     * Delegates with forceActive false, so only the event's own times decide whether the timer
     * shows as running.
     */
    public final boolean bindTimerButton(ImageButton imageButton, ProgramEvent programEvent, Integer position, boolean active) {
        return bindTimerIcon(imageButton, programEvent, false);
    }

    /**
     * Shows a themed, tinted refresh icon whose tap goes to a MultiActionClickListener in mode 2
     * for the service.
     */
    public final void bindRefreshButton(ImageButton imageButton, Service2 service2) {
        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            Activity activity = this.activity;
            imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_actionbar_refresh));
            imageButton.setColorFilter(AppUtils.getInstance(activity).getThemeColor(R.attr.colorListIconTimer));
            imageButton.setOnClickListener(new MultiActionClickListener(this, null, service2, 2));
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the themed movie icon with an event listener in mode 1, or hides the button when show
     * is false.
     */
    public final void bindMovieButton(final ImageButton imageButton, boolean show, final ProgramEvent programEvent) {
        if (imageButton != null) {
            if (show) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageDrawable(AppUtils.getInstance(this.activity).getThemeDrawable(R.attr.icon_list_movie));
                imageButton.setOnClickListener(new EventButtonListener(this, programEvent, 1));
                return;
            }
            imageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an event's timer state on the button and returns whether a timer exists; a null button
     * returns false. The checks run in order: no timer hides the button, an unset timer shows the
     * offline icon, and marginBefore 1 shows the favourite icon. Next, a running event shows the
     * tinted active timer, repeat 1 shows the zap icon, and anything else shows the normal tinted
     * timer.
     */
    public final boolean bindTimerIcon(ImageButton imageButton, ProgramEvent programEvent, boolean forceActive) {
        boolean running;
        if (imageButton != null) {
            Activity activity = this.activity;
            TimerData timerData = AppUtils.getInstance(activity).findTimer(programEvent, false);
            if (timerData != null) {
                imageButton.setVisibility(View.VISIBLE);
                // Clears any tint left from an earlier bind, so the offline, favourite and zap
                // icons appear untinted.
                imageButton.clearColorFilter();
                imageButton.setOnClickListener(new EventButtonListener(this, programEvent, 2));
                if (timerData.isUnset()) {
                    imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_timer_offline));
                    return true;
                }
                if (timerData.marginBefore == 1) {
                    imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_list_fav));
                    return true;
                }
                Date now = AppUtils.getCurrentDate();
                // Running means start strictly before now and end after now. Start 20:00, end
                // 21:00 and now 20:30 is running, while a start exactly at now is not; forceActive
                // skips the check.
                if (!forceActive) {
                    Date date = programEvent.start;
                    if (date == null || date.getTime() >= now.getTime()) {
                        running = false;
                    } else {
                        Date date2 = programEvent.end;
                        running = date2 != null && date2.getTime() > now.getTime();
                    }
                } else {
                    running = true;
                }
                if (running) {
                    imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_list_timer));
                    imageButton.setColorFilter(AppUtils.getInstance(activity).getThemeColor(R.attr.colorListIconTimerActive));
                } else if (timerData.repeat == 1) {
                    imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_list_timer_zap));
                } else {
                    imageButton.setImageDrawable(AppUtils.getInstance(activity).getThemeDrawable(R.attr.icon_list_timer));
                    imageButton.setColorFilter(AppUtils.getInstance(activity).getThemeColor(R.attr.colorListIconTimer));
                }
                return true;
            }
            imageButton.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public final void setSelectedEvent(ProgramEvent programEvent) {
        this.selectedEvent = programEvent;
    }

    public final int getListViewId() {
        RecyclerView recyclerView = this.listView;
        return recyclerView != null ? recyclerView.getId() : -1;
    }

    /**
     * Sets the right background when a view is bound, since views are reused for other events.
     * Context mode highlights an event matching any entry of the multi-selection; otherwise only
     * an event equal to selectedEvent is highlighted.
     */
    public final void updateSelectionBackground(View view, ProgramEvent programEvent) {
        if (isContextMode()) {
            boolean selected = false;
            Iterator<ProgramEvent> it = getSelectedEvents().iterator();
            while (it.hasNext()) {
                if (it.next().matchesEvent(programEvent)) {
                    selected = true;
                }
            }
            if (selected) {
                view.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selected));
                return;
            }
            view.setBackgroundDrawable(getSelectionBackground(programEvent));
        } else {
            if (programEvent.equals(this.selectedEvent)) {
                view.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selected));
                return;
            }
            view.setBackgroundDrawable(getSelectionBackground(programEvent));
        }
    }

    /**
     * Both counts report itemTotal rather than the submitted list size, so the list can show all
     * rows before their pages are loaded.
     */
    @Override
    public final int getCount() {
        return this.itemTotal;
    }

    @Override
    public final int getItemCount() {
        return this.itemTotal;
    }

    @Override
    public final long getItemId(final int position) {
        // Any exception is logged, and the id falls back to 0.
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            AppUtils.logError("Cursoradapter getItemId() " + getClass().toString(), e);
            return 0L;
        }
    }

    @Override
    public final ProgramEvent getSelectedEvent() {
        return this.selectedEvent;
    }

    @Override
    public View getListView() {
        return this.listView;
    }

    @Override
    public final String getBouquetName() {
        return this.bouquetName;
    }

    /**
     * Returns the live list, not a copy. When the list is empty, selectedEvent is added to it
     * first, so a single selection becomes the first entry of the multi-selection.
     */
    @Override
    public final ArrayList<ProgramEvent> getSelectedEvents() {
        ArrayList<ProgramEvent> events = this.selectedEvents;
        if (events.size() == 0) {
            ProgramEvent event = this.selectedEvent;
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Always false, whatever itemTotal is.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Refreshes with no bouquet or channel, passing fullReload on as force.
     */
    @Override
    public final void reload(boolean fullReload) {
        refresh(null, null, fullReload);
    }

    /**
     * Drops all cached pages and the cached cursor so the next reads load afresh; itemTotal, the
     * loading flag and any running task are left unchanged.
     */
    @Override
    public final void reset(int currentIndex) {
        getListViewId();
        this.pageCache.clear();
        Cursor cursor = this.cachedCursor;
        if (cursor != null) {
            cursor.close();
            this.cachedCursor = null;
            getListViewId();
        }
    }

    /**
     * Ends the action mode and empties both selections. Highlighted views are reset only in
     * context mode, but the view list is always cleared. Also clears the static sContextActive
     * shared by every adapter.
     */
    @Override
    public final void clear() {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        this.selectedEvent = null;
        this.selectedEvents.clear();
        if (isContextMode()) {
            Iterator<View> it = this.selectedViews.iterator();
            while (it.hasNext()) {
                it.next().setBackgroundDrawable(null);
            }
        }
        this.selectedViews.clear();
        if (this.fragment != null && getListView() != null) {
            getListView();
        }
        if (sContextActive) {
            sContextActive = false;
        }
    }

    /**
     * Closes and forgets the cached cursor if it is still open; a null or already closed cursor is
     * left alone.
     */
    @Override
    public final void closeCursor() {
        Cursor cursor = this.cachedCursor;
        if (cursor != null && !cursor.isClosed()) {
            Objects.toString(getClass());
            getListViewId();
            this.cachedCursor.close();
            this.cachedCursor = null;
        }
    }

    @Override
    public void setSearchText(String searchText) {
    }

    /**
     * Reports the flag that getItemAt sets before starting a load.
     */
    @Override
    public boolean isLoading() {
        return this.loading;
    }
}
