/*
 * Draws a scrollable programme grid: one column per service of the selected bouquet, time running
 * downward in hour blocks, an hour-label column on the left and a picon header row on top. Touch
 * drags change the static shiftX and shiftY. onDraw turns shiftY into currentDate, and when the
 * visible time or columns leave the loaded window it cancels the running NorleFenTask and starts a
 * new one to fill the ChannelColumn objects. handleTap maps a tap back to a column, an hour block
 * and an event index, then zaps, plays, opens details, a dialog or a contextual action bar, as the
 * preferences say. Layout metrics, currentDate, the scroll offsets and channelColumns are static,
 * so every instance shares them and they outlive a recreated view. initView must run before
 * drawing, because it builds the paints, colours, rects and dates that onDraw reads.
 */
package de.zenrotec.dreamepg.epgmagazine;

import app.AppUtils;
import app.action.PiconDownloadRequest;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.connection.AppPreferences;
import app.dialog.EventDialogFragment;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.norlefen.ChannelColumn;
import app.norlefen.NorleFenTask;
import app.norlefen.MagazineHelper;
import app.format.Database;
import app.epg.list.EventCursorAdapter;
import gesture.GestureListener;
import app.tasks.TaskRunnable;
import app.timer.edit.TimerData;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only the context is passed to the superclass; the attribute set from layout inflation is not
 * forwarded.
 */
public class DreamMagazineView extends View {
    /**
     * Both come from updateScreenSize, which reads the display size rather than the view's
     * measured size; they are static, so every instance sees the same values.
     */
    public static int screenWidth;
    public static int screenHeight;
    public ProgramEvent selectedEvent;
    public static Calendar currentDate = null;
    public Calendar nowDate;
    public Calendar startDate;
    /**
     * Horizontal scroll offset in pixels. After each drag onTouchEvent keeps it between
     * -getLimitX() and 0, and column i starts at shiftX + i * columnWidth + timeColumnWidth.
     */
    public static float shiftX;
    /**
     * Vertical scroll offset in pixels; onDraw moves currentDate one minute later for every
     * minutePixels of negative shift.
     */
    public static float shiftY;
    /**
     * initView sets this to 0; the header rect and the picons are drawn from this y.
     */
    public static int topOffset = 40;
    /**
     * Picon width used to centre picons in a column: 145, or 255 when large picons are enabled.
     */
    public static int channelRowWidth = 145;
    /**
     * Height of the picon header: 80, or 152 with large picons. It is also used to push startDate
     * back so the first visible hour is not hidden under the header.
     */
    public static int headerRowHeight = 80;
    public static int timeColumnWidth = 50;
    /**
     * Vertical pixels per minute, from getMinuteInPixels; one hour block is minutePixels * 60
     * tall, for example 240 px at 4.
     */
    public static int minutePixels = 6;
    public Typeface boldTypeface;
    public int smallTextSize = 19;
    public int descTextSizeBase = 18;
    public int titleSizeBase = 23;
    public Typeface semiboldTypeface;
    public int currentColor;
    public int primeColor;
    public int backgroundColor;
    public int invertedTextColor;
    public int timelineColor;
    public int descColor;
    public int lineColor;
    public int recordColor;
    public int favColor;
    public int selectedColor;
    public int selectedInvertedColor;
    public int labelColor;
    public static View contextMenuAnchor;
    /**
     * One ChannelColumn per service of the selected bouquet, in bouquet order, and column i is
     * drawn at index i. Being copy-on-write, iteration in onDraw and handleTap walks a snapshot
     * even if the list changes meanwhile; initView fills it only while it is empty.
     */
    public static final CopyOnWriteArrayList channelColumns = new CopyOnWriteArrayList();
    public Context context;
    public GestureDetectorCompat gestureDetector;
    public OverScroller scroller;
    public Rect headerRect;
    public Rect pictureRect;
    public Rect timeColumnRect;
    /**
     * Set whenever a load task is started. While true, neither onDraw nor refreshData3 starts
     * another task, and empty blocks show loadingText instead of noDataText.
     */
    public boolean loading = false;
    public NorleFenTask loadTask;
    public ActionMode actionMode;
    /**
     * Stays -1 until a drag moves more than 10 px. It then locks to 0 (horizontal) or 1 (vertical)
     * until the finger lifts.
     */
    public int touchAxis = -1;
    public int lastTouchAxis = -1;
    /**
     * Both are filled by updateScreenSize. onDraw reloads once currentDate leaves
     * [loadedTimeMillis - rangeBeforeMillis, loadedTimeMillis + rangeAfterMillis].
     */
    public long rangeAfterMillis;
    public long rangeBeforeMillis;
    public boolean showPicons = false;
    public static Bouquet selectedBouquet;
    public boolean darkTheme;
    /**
     * Zoom index read by getMinuteInPixels: 0 gives 2 px, 2 gives 6 px, and any other value gives
     * 4 px per minute.
     */
    public Integer minuteZoom = 1;
    /**
     * Width index read by getColWidth: 0, 1 (default), 2 or 3 (full screen width).
     */
    public Integer columnWidthLevel = 1;
    public final Paint paint = new Paint();
    /**
     * Hour of day tinted with primeColor. It stays 20 unless the prime_time preference holds a
     * positive timestamp.
     */
    public int primeHour = 20;
    public String noDataText = "";
    public String loadingText;
    /**
     * serviceRefs whose picon download has already been queued, so a missing picon is requested
     * once instead of on every frame.
     */
    public final HashSet pendingPicons = new HashSet();
    /**
     * When true, the next onDraw reloads without checking the loaded window and then resets the
     * flag.
     */
    public boolean skipNextSync;
    /**
     * Static column width in pixels from getColWidth; every column index, visibility test and
     * scroll limit divides or multiplies by it.
     */
    public static int columnWidth;
    /**
     * Scaled text density from initView, used as the multiplier for all text sizes.
     */
    public float textScale = 1.0f;
    /**
     * Finger position at ACTION_DOWN, moved along during a locked drag; -1 means no gesture is
     * active.
     */
    public float touchDownX = -1.0f;
    public float touchDownY = -1.0f;
    public float releaseY = -1.0f;
    /**
     * Scroll offsets captured at ACTION_DOWN, so that ACTION_UP can tell a tap from a drag.
     */
    public float touchStartShiftX = -1.0f;
    public float touchStartShiftY = -1.0f;
    /**
     * Number of minutes that fit below the header, set at the end of initView.
     */
    public int visibleMinutes;
    public final CopyOnWriteArrayList eventCache = new CopyOnWriteArrayList();
    /**
     * Start time of the last load; onDraw compares the visible time against it.
     */
    public long loadedTimeMillis = 0;
    /**
     * Column window treated as loaded; onDraw reloads when the visible column range falls outside
     * it.
     */
    public int loadedFirstColumn = 1;
    public int loadedLastColumn = 20;
    public TextPaint titlePaint;
    public TextPaint descPaint;
    public TextPaint placeholderPaint;
    public final GestureListener gestureListener = new GestureListener(this, 4);
    public final TaskRunnable clickHandler = new TaskRunnable(this, 19);
    /**
     * Last formatted date reported through MAGAZINE_CURRENTDATE_CHANGED, so the event fires only
     * when the date text changes.
     */
    public String lastDateText;
    /**
     * Preference index for text size and weight. -2 to 9 map to sizes in pairs, and odd levels and
     * -1 use the bold typeface.
     */
    public int fontSizeLevel;

    public DreamMagazineView(Context context, AttributeSet attributeSet) {
        super(context);
        new MagazineHelper(this);
        if (!isInEditMode()) {
            this.context = context;
            this.startDate = Calendar.getInstance();
            this.minuteZoom = AppPreferences.getInstance().getIntValue(1, "magazine_height");
            this.columnWidthLevel = AppPreferences.getInstance().getIntValue(1, "magazine_width");
            columnWidth = getColWidth();
            minutePixels = getMinuteInPixels();
            // Moves the start earlier by the header height in minutes plus one hour. For example,
            // 80 / 4 = 20, so it starts 80 minutes before now.
            this.startDate.add(Calendar.MINUTE, -(headerRowHeight / minutePixels) - 60);
            // A currentDate kept from an earlier instance overrides the computed start, so a
            // recreated view opens at the time already scrolled to.
            if (currentDate != null) {
                this.startDate = (Calendar) currentDate.clone();
            }
            // Falls back to the first bouquet only when none is selected and at least one exists;
            // initView then loads no columns if it stays null.
            if (selectedBouquet == null && AppUtils.getInstance(context).getBouquets().size() > 0) {
                selectedBouquet = (Bouquet) AppUtils.getInstance(context).getBouquets().get(0);
            }
            // Vertical scroll restarts at 0 because startDate already holds the scrolled time.
            shiftY = 0.0f;
            initView(this.startDate.getTime(), selectedBouquet);
        }
    }

    /**
     * Resolves a tap by screen position. Taps in the header row trigger the picon action from
     * preferences, with longPress choosing the long-click preference. Taps in the grid select an
     * event, and showDetails opens its detail view instead of the popup handling. It is static and
     * works on the given view, and it reads the shared shiftX, columnWidth and channelColumns.
     */
    public static void handleTap(DreamMagazineView view, float tapX, float tapY, boolean longPress, boolean showDetails) {
        String clickAction;
        try {
            // Taps inside the time column do nothing, not even a redraw.
            if (tapX >= timeColumnWidth) {
                if (tapY < topOffset + headerRowHeight) {
                    // Tap on the picon header row
                    int columnIndex = (int) ((tapX - timeColumnWidth - shiftX) / columnWidth);
                    if (channelColumns.size() > columnIndex) {
                        ChannelColumn channelColumn = (ChannelColumn) channelColumns.get(columnIndex);
                        if (longPress) {
                            // Defaults: short click uses action 1 and long click uses action 2.
                            clickAction = AppPreferences.init(view.context).getStringWithDefault("picon_long_click", "2");
                        } else {
                            clickAction = AppPreferences.init(view.context).getStringWithDefault("picon_short_click", "1");
                        }
                        // Action 1 asks the app to show the single-service view, 2 queues a zap
                        // task and 3 plays the service directly; any other value does nothing.
                        // Each action needs the column's serviceRef to resolve to a known service.
                        if ("1".equals(clickAction)) {
                            Service2 service = AppUtils.getInstance(view.context).findService(null, channelColumn.serviceRef);
                            if (service != null) {
                                AppUtils.getInstance(view.context).fireEvent(service, "SHOW_SINGLE_VIEW_SERVICE");
                                return;
                            }
                            return;
                        } else if ("2".equals(clickAction)) {
                            Service2 service = AppUtils.getInstance(view.context).findService(null, channelColumn.serviceRef);
                            if (service != null) {
                                TaskManager.getInstance(AppUtils.getInstance(view.context).getMainActivity()).addTask(new ZapFailedAction("Zap to " + service.name, 2, service));
                                return;
                            }
                            return;
                        } else if ("3".equals(clickAction)) {
                            Service2 service = AppUtils.getInstance(view.context).findService(null, channelColumn.serviceRef);
                            if (service != null) {
                                AppUtils appUtils = AppUtils.getInstance(view.context);
                                appUtils.playService(service, AppUtils.getInstance(view.context).getMainActivity());
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                // Kept so that a second tap on the same event can be told apart from choosing a
                // new one.
                ProgramEvent previousEvent = view.selectedEvent;
                int columnIndex = (int) ((tapX - timeColumnWidth - shiftX) / columnWidth);
                if (channelColumns.size() > columnIndex && columnIndex >= 0) {
                    ChannelColumn channelColumn = (ChannelColumn) channelColumns.get(columnIndex);
                    Calendar instance = Calendar.getInstance();
                    // The calendar is truncated to the start of currentDate's hour; adding the
                    // block number later gives the hour whose events sit under the tap.
                    instance.setTime(currentDate.getTime());
                    int minutesWOTimeshift = currentDate.get(Calendar.MINUTE);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    // Y of the first full-hour line. For example, at minute 20 with 4 px per
                    // minute it is (60 - 20) * 4 = 160.
                    int firstHourY = (60 - minutesWOTimeshift) * minutePixels;
                    int titleTextSize = (int) view.getTitleTextSize();
                    int eventSpacing = (int) (view.getTitleTextSize() * 0.2f);
                    // Block 0 is the partial strip above the first hour line and shows
                    // currentDate's own hour; block n covers the n-th following hour.
                    int block = view.blockAt((int) tapY);
                    AppUtils.log("Block number: " + block, false, false, false);
                    instance.add(Calendar.HOUR_OF_DAY, block);
                    ArrayList<ProgramEvent> events = channelColumn.getEvents(instance);
                    Iterator<ProgramEvent> it = events.iterator();
                    while (it.hasNext()) {
                        AppUtils.log("Event: " + it.next().getTitle(), false, false, false);
                    }
                    if (events.size() > 0) {
                        // Distance of the tap below the top of the block's row, since the row
                        // starts titleTextSize above its hour line. For example, tapY 200,
                        // firstHourY 160, block 1 and title size 30 give 40 - 0 + 30 = 70; with
                        // spacing 6, 70 / 36 = 1, which selects the second event.
                        int eventOffset = (int) ((tapY - firstHourY) - (((block - 1) * minutePixels) * 60)) + titleTextSize;
                        AppUtils.log("Event number: " + eventOffset, false, false, false);
                        int eventNumber = eventOffset / (titleTextSize + eventSpacing);
                        AppUtils.log("Event number final: " + eventNumber, false, false, false);
                        // A tap below the last listed event, or a negative index, selects the
                        // block's last event.
                        if (eventNumber < 0 || events.size() <= eventNumber) {
                            view.selectedEvent = events.get(events.size() - 1);
                        } else {
                            view.selectedEvent = events.get(eventNumber);
                        }
                    }
                    // eventpopup_click: 0 opens an EventDialogFragment, 1 opens the detail view
                    // and 2 uses the contextual action bar.
                    int popupClick = AppPreferences.getInstance().getIntValue(1, "eventpopup_click");
                    ProgramEvent tappedEvent = view.selectedEvent;
                    // A newly chosen event either opens details or updates the action bar. A
                    // second tap on the same event in mode 2 clears the selection instead.
                    if (tappedEvent != null && !tappedEvent.matchesEvent(previousEvent)) {
                        if (showDetails) {
                            AppUtils.getInstance(view.context).fireEvent(view.selectedEvent, "SHOW_DETAILVIEW");
                        } else if (view.actionMode == null) {
                            if (popupClick == 2) {
                                view.showContextualActionBar(view, view.selectedEvent);
                            }
                        } else if (popupClick == 2) {
                            // With an action mode already open, only its menu items are refreshed
                            // for the new event, and no new mode is started.
                            EventCursorAdapter.updateMenuVisibility(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
                        }
                    } else {
                        ProgramEvent sameEvent = view.selectedEvent;
                        if (sameEvent != null && sameEvent.matchesEvent(previousEvent) && popupClick == 2) {
                            view.clearSelection();
                        }
                    }
                    ProgramEvent currentEvent = view.selectedEvent;
                    // Runs for new and repeated selections alike, but only when showDetails is
                    // false, so modes 0 and 1 reopen the popup on every tap.
                    if (currentEvent != null && !showDetails) {
                        if (popupClick == 0) {
                            AppUtils.getInstance(view.context).getMainActivity().closeOptionsMenu();
                            EventDialogFragment dialog = new EventDialogFragment();
                            dialog.event = currentEvent;
                            try {
                                // Failures while showing the dialog are swallowed, so the tap
                                // still ends with a redraw.
                                dialog.show(AppUtils.getInstance(view.context).getMainActivity().getFragmentManager(), "fragment_event_dialog");
                            } catch (Exception e) {
                            }
                        } else if (popupClick == 1) {
                            AppUtils.getInstance(view.context).fireEvent(currentEvent, "SHOW_DETAILVIEW");
                        }
                    }
                }
                view.invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps columnWidthLevel to pixels: 0 gives 150 dp, 2 gives 300 dp, and 3 gives the full width
     * right of the time column (for example 1080 - 66 = 1014). Level 3 falls back to 200 dp while
     * screenWidth is unknown, and so does any other level.
     */
    private int getColWidth() {
        if (this.columnWidthLevel.intValue() == 0) {
            return AppUtils.dpToPx(150);
        }
        if (this.columnWidthLevel.intValue() == 2) {
            return AppUtils.dpToPx(300);
        }
        if (this.columnWidthLevel.intValue() == 3 && screenWidth - timeColumnWidth > 0) {
            return screenWidth - timeColumnWidth;
        }
        return AppUtils.dpToPx(200);
    }

    /**
     * Description size in pairs of fontSizeLevel times textScale, for example level 2 with
     * textScale 3.0 gives 36. Levels outside -2 to 9 return descTextSizeBase unscaled.
     */
    private float getDescTextSize() {
        int i = this.fontSizeLevel;
        if (i == -1 || i == -2) {
            return this.textScale * 7.0f;
        }
        if (i == 0 || i == 1) {
            return this.textScale * 9.0f;
        }
        if (i == 2 || i == 3) {
            return this.textScale * 12.0f;
        }
        if (i == 4 || i == 5) {
            return this.textScale * 12.0f;
        }
        if (i == 6 || i == 7) {
            return this.textScale * 14.0f;
        }
        if (i == 8 || i == 9) {
            return this.textScale * 16.0f;
        }
        return this.descTextSizeBase;
    }

    /**
     * Largest leftward scroll: the total column width minus the visible width, plus one column.
     * For example, 30 columns of 525 on a 1080 px screen with a 66 px time column give 15750 -
     * 1014 + 525 = 15261.
     */
    private int getLimitX() {
        int size = channelColumns.size() * columnWidth;
        return ((size - (screenWidth - timeColumnWidth)) + columnWidth);
    }

    private int getMinuteInPixels() {
        if (this.minuteZoom.intValue() == 0) {
            return 2;
        }
        if (this.minuteZoom.intValue() == 2) {
            return 6;
        }
        return 4;
    }

    /**
     * Title size in pairs of fontSizeLevel times textScale, for example level 8 with textScale 2.0
     * gives 40. Levels outside -2 to 9 return titleSizeBase.
     */
    private float getTitleTextSize() {
        int i = this.fontSizeLevel;
        if (i == -1 || i == -2) {
            return this.textScale * 8.0f;
        }
        if (i == 0 || i == 1) {
            return this.textScale * 10.0f;
        }
        if (i == 2 || i == 3) {
            return this.textScale * 14.0f;
        }
        if (i == 4 || i == 5) {
            return this.textScale * 16.0f;
        }
        if (i == 6 || i == 7) {
            return this.textScale * 18.0f;
        }
        if (i == 8 || i == 9) {
            return this.textScale * 20.0f;
        }
        return this.titleSizeBase;
    }

    /**
     * Odd levels and -1 use bold titles; all other levels use semibold.
     */
    private Typeface getTitleTypeFace() {
        int i = this.fontSizeLevel;
        if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9 || i == -1) {
            return this.boldTypeface;
        }
        return this.semiboldTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return this.semiboldTypeface;
    }

    /**
     * Finishes any running action mode, marks the anchor view activated and stores it as the
     * static contextMenuAnchor. A new support action mode driven by a MagazineHelper is started
     * only if actionMode is null at that point. Either way, the mode's menu is then adjusted for
     * the event.
     */
    public final void showContextualActionBar(View view, ProgramEvent epgEvent) {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        AppUtils.log("Showing contextual actionbar for event: " + epgEvent.getTitle(), false, false, false);
        view.setActivated(true);
        contextMenuAnchor = view;
        if (this.actionMode == null) {
            this.actionMode = ((AppCompatActivity) AppUtils.getInstance(this.context).getMainActivity()).startSupportActionMode(new MagazineHelper(this));
        }
        EventCursorAdapter.updateMenuVisibility(this, epgEvent, getContextualMenuObject(), getContext(), null);
    }

    /**
     * Ending the action mode and dropping the selection together keeps the bar from staying open
     * for an event that is no longer highlighted.
     */
    public final void clearSelection() {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        this.selectedEvent = null;
    }

    /**
     * Returns the hour block that contains y. Block b ends titleTextSize above the b-th hour line
     * after firstHourY. For example, with firstHourY 160, title size 30 and 240 px hours, y 120 is
     * block 0 and y 200 is block 1. It also leaves the shared paint with bold timeline settings.
     */
    public final int blockAt(int i) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(currentDate.getTime());
        int minutesWOTimeshift = currentDate.get(Calendar.MINUTE);
        instance.set(Calendar.MINUTE, 0);
        this.paint.setTypeface(this.boldTypeface);
        this.paint.setColor(this.timelineColor);
        this.paint.setTextSize(getTitleTextSize());
        int firstHourY = (60 - minutesWOTimeshift) * minutePixels;
        // Counts only whole hours below the header, so y values past the last boundary return
        // hourCount + 1.
        int hourCount = (screenHeight - headerRowHeight) / (minutePixels * 60);
        for (int block = 0; block <= hourCount; block++) {
            if (i <= ((int) ((firstHourY - getTitleTextSize()) + (minutePixels * block * 60)))) {
                return block;
            }
        }
        return hourCount + 1;
    }

    /**
     * Must run before anything reads screenWidth or screenHeight; initView and
     * onConfigurationChanged call it.
     */
    public final void updateScreenSize() {
        screenWidth = AppUtils.getInstance(this.context).getDisplayWidth();
        int displayHeight = AppUtils.getInstance(this.context).getDisplayHeight();
        screenHeight = displayHeight;
        // Time span around the loaded date within which no reload is needed
        long range = (18 - (Float.valueOf((screenWidth - channelRowWidth) / (minutePixels * 60.0f)).intValue() + 1)) * 60 * 60 * 1000L;
        this.rangeAfterMillis = range;
        this.rangeBeforeMillis = range;
    }

    /**
     * Sets up all drawing state for a start date and bouquet, then starts a load. The calling
     * order matters: sizes and preferences come first, then channel columns, colours and fonts,
     * screen size and rects, dates, paints, gesture detection, prime hour, and finally
     * refreshData3.
     */
    public final void initView(Date date, Bouquet bouquet) {
        int defaultFontLevel;
        AppUtils.log("Init view with startdate: " + date, false, false, false);
        int defaultZoom = 2;
        if (AppUtils.getInstance(getContext()).isLargeScreen()) {
            defaultFontLevel = 8;
        } else {
            defaultFontLevel = 2;
        }
        // Uses the system's scaled density, and replaces exactly 1.0 with 1.2 so low-density
        // screens get slightly larger text.
        this.textScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        if ((double) this.textScale == 1.0d) {
            this.textScale = 1.2f;
        }
        if (AppUtils.getInstance(getContext()).isLargeScreen()) {
            defaultZoom = 0;
        } else {
            defaultZoom = 1;
        }
        // Large screens default to zoom 0 (2 px per minute) and font level 8; other screens
        // default to zoom 1 (4 px) and font level 2.
        this.minuteZoom = AppPreferences.getInstance().getIntValue(defaultZoom, "magazine_height");
        this.columnWidthLevel = AppPreferences.getInstance().getIntValue(1, "magazine_width");
        columnWidth = getColWidth();
        minutePixels = getMinuteInPixels();
        // The time column is narrowed to 25 dp here, overriding the 50 px field default before the
        // rects below are built.
        timeColumnWidth = AppUtils.dpToPx(25);
        this.smallTextSize = (int) (this.textScale * 10.0f);
        this.titleSizeBase = (int) (12.0f * this.textScale);
        this.descTextSizeBase = (int) (this.textScale * 9.0f);
        this.fontSizeLevel = AppPreferences.getInstance().getIntValue(defaultFontLevel, "magazine_font");
        AppPreferences.getInstance().getBoolean2("magazine_desc", false);
        if (AppUtils.getInstance(this.context).useLargePicons()) {
            channelRowWidth = 255;
            headerRowHeight = 152;
        } else {
            channelRowWidth = 145;
            headerRowHeight = 80;
        }
        topOffset = 0;
        // Columns are built only when the shared list is empty, so later initView calls keep the
        // existing columns even if another bouquet is passed.
        if (channelColumns.size() == 0) {
            ArrayList arrayList = new ArrayList();
            if (bouquet != null) {
                bouquet.loadServices();
                Iterator<Service2> it = bouquet.services.iterator();
                while (it.hasNext()) {
                    Service2 next = it.next();
                    arrayList.add(new ChannelColumn(this.context, next.getServiceRef(), next.name));
                }
                channelColumns.addAll(arrayList);
            }
        }
        this.noDataText = this.context.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_epg_data2);
        this.loadingText = this.context.getResources().getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.loading_data);
        // Any theme name not starting with "light" counts as dark, which turns on the inverted
        // prime-hour text colours in onDraw.
        if (AppUtils.getInstance(getContext()).getThemeName(getContext()).startsWith("light")) {
            this.darkTheme = false;
        } else {
            this.darkTheme = true;
        }
        // picon_background_magazine: 0 uses the default picon background, 1 the light one and
        // anything else the dark one; labelColor below follows the same choice.
        if (AppPreferences.getInstance().getIntValue(0, "picon_background_magazine") == 0) {
            this.backgroundColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_background_picon_default);
        } else if (AppPreferences.getInstance().getIntValue(0, "picon_background_magazine") == 1) {
            this.backgroundColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_background_picon_light);
        } else {
            this.backgroundColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_background_picon_dark);
        }
        AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.colorActionbarText);
        this.timelineColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_draw);
        this.lineColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_lines);
        this.recordColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_magazine_record);
        this.favColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_fav);
        this.selectedColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_magazine_selected);
        this.selectedInvertedColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_magazine_selected_inverted);
        this.currentColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_magazine_current);
        this.primeColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_magazine_prime);
        this.invertedTextColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_inverted_text);
        this.descColor = AppUtils.getInstance(getContext()).getThemeColor(de.zenrotec.dreamepg.tvh.tv.player.R.attr.color_timeline_desc);
        Database.cachedChannels = null;
        this.showPicons = AppPreferences.getInstance().getBoolean2("check_usepicons", true);
        AppUtils.getInstance(this.context).magazineView = this;
        this.semiboldTypeface = ResourcesCompat.getFont(this.context, de.zenrotec.dreamepg.tvh.tv.player.R.font.opensans_semibold);
        this.boldTypeface = ResourcesCompat.getFont(this.context, de.zenrotec.dreamepg.tvh.tv.player.R.font.opensans_bold);
        // Must come before the rects, which are sized from screenWidth and screenHeight.
        updateScreenSize();
        this.headerRect = new Rect(0, topOffset, screenWidth, headerRowHeight);
        this.pictureRect = new Rect(0, 0, columnWidth, headerRowHeight - 15);
        this.timeColumnRect = new Rect(0, 0, timeColumnWidth, screenHeight);
        // startDate keeps the given time unchanged, while currentDate is moved back by the app's
        // time offset.
        this.nowDate = Calendar.getInstance();
        Calendar instance = Calendar.getInstance();
        this.startDate = instance;
        instance.setTime(date);
        Calendar instance2 = Calendar.getInstance();
        currentDate = instance2;
        instance2.setTime(date);
        currentDate.add(Calendar.MILLISECOND, AppUtils.getTimeOffset() * -1);
        // The shared paint works as a template: each TextPaint copies whatever colour, size and
        // typeface it holds at that moment. Reordering these setters would change titlePaint,
        // descPaint or placeholderPaint.
        this.paint.setColor(this.timelineColor);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(getTitleTextSize());
        this.paint.setTypeface(getTitleTypeFace());
        TextPaint textPaint = new TextPaint(this.paint);
        this.titlePaint = textPaint;
        textPaint.setAntiAlias(true);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setTypeface(this.boldTypeface);
        new TextPaint(this.paint).setAntiAlias(true);
        this.paint.setColor(this.descColor);
        this.paint.setTypeface(this.semiboldTypeface);
        this.paint.setTextSize(getDescTextSize());
        TextPaint textPaint2 = new TextPaint(this.paint);
        this.descPaint = textPaint2;
        textPaint2.setAntiAlias(true);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setTypeface(this.boldTypeface);
        this.paint.setColor(this.invertedTextColor);
        new TextPaint(this.paint).setAntiAlias(true);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setTypeface(this.boldTypeface);
        this.paint.setTextSize(getTitleTextSize());
        this.paint.setTypeface(getTitleTypeFace());
        new TextPaint(this.paint).setAntiAlias(true);
        this.paint.setColor(this.timelineColor);
        this.paint.setTextSize(this.textScale * 15.0f);
        this.paint.setTypeface(this.boldTypeface);
        TextPaint textPaint3 = new TextPaint(this.paint);
        this.placeholderPaint = textPaint3;
        textPaint3.setAntiAlias(true);
        // The label colour is chosen to contrast with the picon background picked above, taking
        // the theme into account for the light and dark backgrounds.
        if (AppPreferences.getInstance().getIntValue(0, "picon_background_magazine") == 0) {
            this.labelColor = this.timelineColor;
        } else if (AppPreferences.getInstance().getIntValue(0, "picon_background_magazine") == 1) {
            if (this.darkTheme) {
                this.labelColor = this.invertedTextColor;
            } else {
                this.labelColor = this.timelineColor;
            }
        } else if (this.darkTheme) {
            this.labelColor = this.timelineColor;
        } else {
            this.labelColor = this.invertedTextColor;
        }
        this.placeholderPaint.setColor(this.labelColor);
        this.paint.setTextSize(getTitleTextSize());
        this.gestureDetector = new GestureDetectorCompat(this.context, this.gestureListener);
        this.scroller = new OverScroller(this.context);
        // Only the hour of the stored prime_time timestamp is used; its minutes are ignored.
        long primeTime = AppPreferences.init(this.context).getLong2("prime_time", 0L);
        if (primeTime > 0) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTimeInMillis(primeTime);
            gregorianCalendar.get(Calendar.HOUR_OF_DAY);
            gregorianCalendar.get(Calendar.MINUTE);
            this.primeHour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        }
        // Minutes that fit below the header, for example (2000 - 80) / 4 = 480.
        this.visibleMinutes = (screenHeight - headerRowHeight) / minutePixels;
        refreshData3();
    }

    /**
     * Moves the current-hour marker to the present time and forces a redraw.
     */
    public final void resetNow() {
        this.nowDate = Calendar.getInstance();
        Database.cachedChannels = null;
        invalidate();
    }

    /**
     * Starts a load for currentDate unless one is already marked as running, and records
     * loadedTimeMillis for onDraw's range check. Any previous task is cancelled with interruption
     * first. It redraws in both cases, so loadingText appears right away.
     */
    public final void refreshData3() {
        if (!this.loading) {
            this.loading = true;
            this.loadedTimeMillis = currentDate.getTimeInMillis();
            AppUtils.log("refreshData() " + currentDate.getTime(), false, false, false);
            AsyncTask asyncTask = this.loadTask;
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            this.loadTask = new NorleFenTask(this, getContext(), selectedBouquet, currentDate, 0);
            this.loadTask.executeOnExecutor(AppUtils.getInstance(getContext()).getExecutor(0), new Void[0]);
        }
        invalidate();
    }

    /**
     * Changes the given calendar in place: it is moved back by the header minutes plus one hour,
     * like the constructor does, and by the time offset. It then becomes both startDate and
     * currentDate before initView rebuilds the view from startDate with shiftY at 0.
     */
    public void setCurrentDate(Calendar calendar) {
        calendar.add(Calendar.MINUTE, -(headerRowHeight / minutePixels) - 60);
        this.startDate = calendar;
        currentDate = calendar;
        calendar.add(Calendar.MILLISECOND, AppUtils.getTimeOffset() * -1);
        shiftY = 0.0f;
        initView(this.startDate.getTime(), selectedBouquet);
        invalidate();
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return this.nowDate;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public ProgramEvent getSelectedEvent() {
        return this.selectedEvent;
    }

    public float getShiftX() {
        return shiftX;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return this.visibleMinutes;
    }

    /**
     * Returns null when no action mode is open; callers pass this straight to
     * EventCursorAdapter.updateMenuVisibility.
     */
    public Menu getContextualMenuObject() {
        if (this.actionMode != null) {
            return this.actionMode.getMenu();
        }
        return null;
    }

    public void setSelectedEvent(ProgramEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    @Override // android.view.View, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateScreenSize();
    }

    @Override // android.view.View
    public final void onCreateContextMenu(ContextMenu contextMenu) {
        super.onCreateContextMenu(contextMenu);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        boolean needsSync;
        String description;
        if (!isInEditMode()) {
            // Converts the vertical scroll to whole minutes. For example, shiftY -480 at 4 px per
            // minute gives 120, so currentDate is startDate plus two hours.
            currentDate.setTimeInMillis(this.startDate.getTimeInMillis() + ((Math.round(shiftY) * -1) / minutePixels) * 60 * 1000);
            this.nowDate.getTimeInMillis();
            currentDate.getTimeInMillis();
            if (!this.loading) {
                boolean inVerticalRange = false;
                // A pending forced sync skips the range checks once.
                if (this.skipNextSync) {
                    this.skipNextSync = false;
                    needsSync = true;
                } else {
                    if ((this.loadedTimeMillis - this.rangeBeforeMillis <= currentDate.getTimeInMillis()) && this.loadedTimeMillis + this.rangeAfterMillis >= currentDate.getTimeInMillis()) {
                        inVerticalRange = true;
                    }
                    // First and last visible column, counted from 1. For example, shiftX -2100
                    // with columns of 525 gives 4, and 1080 / 525 = 2 in integer division gives 6;
                    // both lie inside the default loaded window 1 to 20.
                    int firstColumn = Float.valueOf(Math.abs(shiftX / columnWidth)).intValue();
                    if (firstColumn < 1) {
                        firstColumn = 1;
                    }
                    int lastColumn = Float.valueOf(Math.abs(screenWidth / columnWidth)).intValue() + firstColumn;
                    boolean inHorizontalRange = firstColumn >= this.loadedFirstColumn && firstColumn <= this.loadedLastColumn && lastColumn <= this.loadedLastColumn && lastColumn >= this.loadedFirstColumn;
                    if (!inVerticalRange) {
                        AppUtils.log("Need to sync data (vertical)", false, false, false);
                    }
                    if (!inHorizontalRange) {
                        AppUtils.log("Need to sync data (horizontal) " + firstColumn + "/" + lastColumn + " Last: " + this.loadedFirstColumn + "/" + this.loadedLastColumn, false, false, false);
                    }
                    if (!inVerticalRange || !inHorizontalRange) {
                        needsSync = true;
                    } else {
                        needsSync = false;
                    }
                }
                // Same loading sequence as refreshData3, done inline so the loaded time matches
                // the frame being drawn.
                if (needsSync) {
                    this.loading = true;
                    this.loadedTimeMillis = currentDate.getTimeInMillis();
                    AppUtils.log("onDraw() " + currentDate.getTime(), false, false, false);
                    AsyncTask asyncTask = this.loadTask;
                    if (asyncTask != null) {
                        asyncTask.cancel(true);
                    }
                    this.loadTask = new NorleFenTask(this, getContext(), selectedBouquet, currentDate, 0);
                    this.loadTask.executeOnExecutor(AppUtils.getInstance(getContext()).getExecutor(0), new Void[0]);
                }
            }
            // Background bands for the prime time hour and the current hour
            Calendar instance = Calendar.getInstance();
            instance.setTime(currentDate.getTime());
            int minutesWOTimeshift = currentDate.get(Calendar.MINUTE);
            instance.set(Calendar.MINUTE, 0);
            int nowHeight = minutePixels * 60;
            int titleTextSize = (int) getTitleTextSize();
            this.paint.setTypeface(this.boldTypeface);
            this.paint.setColor(this.timelineColor);
            this.paint.setTextSize(getTitleTextSize());
            // Y of the first full-hour line, which the bands are aligned to, titleTextSize above
            // it.
            int firstHourY = (60 - minutesWOTimeshift) * minutePixels;
            int primeHeight;
            int primeY;
            // When the top partial hour is the prime hour, its band fills the strip above the
            // first line. Integer.MIN_VALUE marks a band that has not been found in view.
            if (instance.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                primeHeight = firstHourY - titleTextSize;
                primeY = 0;
            } else {
                primeY = Integer.MIN_VALUE;
                primeHeight = nowHeight;
            }
            int nowY;
            // The current-hour band reuses nowHeight: it is shortened to the top strip when the
            // current hour is at the top, and otherwise stays one full hour.
            if (instance.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                nowHeight = firstHourY - titleTextSize;
                nowY = 0;
            } else {
                nowY = Integer.MIN_VALUE;
            }
            // Walks the following hours. A later match overwrites the earlier y, so each band is
            // drawn at most once per frame.
            instance.add(Calendar.HOUR_OF_DAY, 1);
            if (instance.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                primeY = firstHourY - titleTextSize;
            }
            if (instance.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                nowY = firstHourY - titleTextSize;
            }
            int hourCount = (screenHeight - topOffset) / (minutePixels * 60);
            for (int hour = 1; hour <= hourCount; hour++) {
                instance.add(Calendar.HOUR_OF_DAY, 1);
                if (instance.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                    primeY = minutePixels * hour * 60 + (firstHourY - titleTextSize);
                }
                if (instance.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                    nowY = minutePixels * hour * 60 + (firstHourY - titleTextSize);
                }
            }
            // A band is drawn only if its y was found, since the MIN_VALUE marker always fails
            // this bound.
            if (primeY >= (-(minutePixels * 60))) {
                this.paint.setColor(this.primeColor);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(timeColumnWidth, primeY, screenWidth, primeHeight + primeY), this.paint);
            }
            // The current-hour band is also limited to the same day of the year, so the same hour
            // on another day is not tinted.
            if (nowY >= (-(minutePixels * 60)) && this.nowDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                this.paint.setColor(this.currentColor);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(timeColumnWidth, nowY, screenWidth, nowHeight + nowY), this.paint);
            }
            this.paint.setColor(this.lineColor);
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(currentDate.getTime());
            int minutesWOTimeshift2 = currentDate.get(Calendar.MINUTE);
            instance2.set(Calendar.MINUTE, 0);
            instance2.set(Calendar.SECOND, 0);
            instance2.set(Calendar.MILLISECOND, 0);
            this.paint.setTypeface(this.boldTypeface);
            this.paint.setColor(this.timelineColor);
            this.paint.setTextSize(getTitleTextSize());
            // Same first-hour-line position as above, used for laying out events.
            int firstBlockY = (60 - minutesWOTimeshift2) * minutePixels;
            int blockCount = (screenHeight - headerRowHeight) / (60 * minutePixels);
            CopyOnWriteArrayList copyOnWriteArrayList = channelColumns;
            Iterator it = copyOnWriteArrayList.iterator();
            int columnIndex = 0;
            while (it.hasNext()) {
                ChannelColumn channelColumn = (ChannelColumn) it.next();
                Calendar instance3 = Calendar.getInstance();
                instance3.setTime(instance2.getTime());
                // Left edge of column columnIndex after scrolling, plus a 5 px inset.
                float columnX = shiftX + (columnIndex * columnWidth) + timeColumnWidth + 5.0f;
                // Only columns at least partly right of the time column and left of the screen
                // edge are laid out; the index still advances for hidden ones.
                if (columnWidth + columnX > timeColumnWidth && columnX < screenWidth) {
                    for (int block = 0; block <= blockCount; block++) {
                        boolean drewEvent = false;
                        // The hour is advanced before it is used, so block 0 shows the hour
                        // starting at the first full-hour line, matching the block numbering in
                        // handleTap.
                        instance3.add(Calendar.HOUR_OF_DAY, 1);
                        boolean primeBlock = false;
                        // The prime hour gets inverted text only in the dark theme; in the light
                        // theme the band keeps normal colours.
                        if (this.darkTheme && instance3.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                            primeBlock = true;
                        }
                        ArrayList<ProgramEvent> events = channelColumn.getEvents(instance3);
                        float titleSize = getTitleTextSize();
                        // Gap between stacked titles. For example, textScale 2.625 and title size
                        // 30 give 15.75, truncated to 15.
                        int eventSpacing = (int) (this.textScale * 0.2f * titleSize);
                        int eventIndex = 0;
                        for (ProgramEvent event : events) {
                            // Titles start 5 px below the top of the block's row and stack one
                            // title height plus one spacing per index.
                            int eventY = (int) (minutePixels * block * 60 + firstBlockY - getTitleTextSize() + 5.0f);
                            if (eventIndex > 0) {
                                eventY = (int) (eventIndex * getTitleTextSize() + eventY + eventIndex * eventSpacing);
                            }
                            boolean hasTimer = event.flagged;
                            ProgramEvent selected = this.selectedEvent;
                            boolean isSelected;
                            boolean isFavTimer;
                            // Selection outranks timer colours. A flagged event whose timer has
                            // marginBefore == 1 uses favColor, and other flagged events use
                            // recordColor.
                            if (selected != null && selected.matchesEvent(event)) {
                                isSelected = true;
                                isFavTimer = false;
                            } else if (hasTimer) {
                                TimerData timer = AppUtils.getInstance(getContext()).findTimer(event, false);
                                this.paint.setColor(this.recordColor);
                                if (timer != null && timer.marginBefore == 1) {
                                    this.paint.setColor(this.favColor);
                                    isFavTimer = true;
                                    isSelected = false;
                                } else {
                                    isSelected = false;
                                    isFavTimer = false;
                                }
                            } else {
                                isSelected = false;
                                isFavTimer = false;
                            }
                            // Fit test for the title at this index. For example, size 30, spacing
                            // 15 and 240 px blocks allow indices 0 to 4, since index 4 needs 150 +
                            // 5 + 60 = 215, while index 5 needs 260.
                            float titleSizeForFit = getTitleTextSize();
                            int nextIndex = eventIndex + 1;
                            // Only draw events that still fit into the hour block
                            if (titleSizeForFit * nextIndex + 5.0f + eventSpacing * eventIndex < minutePixels * 60) {
                                String title = event.getTitle();
                                String text;
                                // A null title or the "*****" placeholder shows noDataText instead
                                // of a start time and title.
                                if (title != null && !title.equals("*****")) {
                                    text = Database.getTimeFormat().format(event.start) + " " + title;
                                } else {
                                    text = this.noDataText;
                                }
                                TextPaint eventPaint = this.titlePaint;
                                if (isSelected) {
                                    if (primeBlock) {
                                        eventPaint.setColor(this.selectedInvertedColor);
                                    } else {
                                        eventPaint.setColor(this.selectedColor);
                                    }
                                } else if (hasTimer) {
                                    if (isFavTimer) {
                                        eventPaint.setColor(this.favColor);
                                    } else {
                                        eventPaint.setColor(this.recordColor);
                                    }
                                } else if (primeBlock) {
                                    eventPaint.setColor(this.invertedTextColor);
                                } else {
                                    eventPaint.setColor(this.timelineColor);
                                }
                                // The layout is wrapped 10 px narrower than the column, with 0.8
                                // line spacing, so titles pack tightly.
                                StaticLayout staticLayout = new StaticLayout(text, eventPaint, columnWidth - 10, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);
                                canvas.save();
                                canvas.translate(columnX, eventY);
                                int clipHeight = minutePixels * 60;
                                int lineHeight = staticLayout.getHeight();
                                // Long titles wrap, but the clip keeps only the first line (plus 5
                                // px). That per-line height also becomes lineHeight for the
                                // description below.
                                if (staticLayout.getLineCount() > 1) {
                                    clipHeight = staticLayout.getHeight() / staticLayout.getLineCount();
                                    lineHeight = clipHeight;
                                }
                                clipHeight += 5;
                                canvas.clipRect(new Rect(0, 0, columnWidth, clipHeight));
                                staticLayout.draw(canvas);
                                canvas.restore();
                                // titlePaint is shared by every event, so its colour is reset
                                // after each title.
                                eventPaint.setColor(this.timelineColor);
                                if (eventIndex == events.size() - 1) {
                                    // Fill the remaining space of the block with the description of the last event
                                    int descHeight = minutePixels * 60 - events.size() * lineHeight - events.size() * eventSpacing;
                                    if (descHeight > 10) {
                                        TextPaint eventDescPaint = this.descPaint;
                                        if (primeBlock) {
                                            eventDescPaint.setColor(this.invertedTextColor);
                                        } else {
                                            eventDescPaint.setColor(this.descColor);
                                        }
                                        // Only the first 1000 characters are laid out, which keeps
                                        // the StaticLayout small even though the clip hides most
                                        // of it.
                                        if (event.getCombinedName(false).length() > 1000) {
                                            description = event.getCombinedName(false).substring(0, 1000);
                                        } else {
                                            description = event.getCombinedName(false);
                                        }
                                        StaticLayout staticLayout2 = new StaticLayout(description, eventDescPaint, columnWidth - 15, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                                        canvas.save();
                                        canvas.translate(5.0f + columnX, eventY + lineHeight);
                                        // Rounds the free height down to whole description lines,
                                        // so no line is cut in half. For example, 150 with 24 px
                                        // lines gives 144, plus 5 gives 149.
                                        if (staticLayout2.getLineCount() > 0) {
                                            int descLineHeight = staticLayout2.getHeight() / staticLayout2.getLineCount();
                                            // Guards the division above from a zero line height.
                                            if (descLineHeight == 0) {
                                                descLineHeight = 100;
                                            }
                                            descHeight = descHeight / descLineHeight * descLineHeight;
                                        }
                                        descHeight += 5;
                                        canvas.clipRect(new Rect(0, 0, columnWidth, descHeight));
                                        staticLayout2.draw(canvas);
                                        canvas.restore();
                                        this.paint.setColor(this.timelineColor);
                                    }
                                }
                                drewEvent = true;
                            }
                            eventIndex = nextIndex;
                        }
                        // Shows a placeholder when the column has no events at all, or when none
                        // fitted in this block.
                        if (channelColumn.events.size() == 0 || !drewEvent) {
                            int textY = block * minutePixels * 60 + firstBlockY + 5;
                            if (primeBlock) {
                                this.paint.setColor(this.invertedTextColor);
                            } else {
                                this.paint.setColor(this.timelineColor);
                            }
                            // While a load is running the placeholder reads loadingText;
                            // afterwards it reads noDataText. The paint is set back to bold small
                            // text afterwards.
                            if (this.loading) {
                                this.paint.setTypeface(this.semiboldTypeface);
                                this.paint.setTextSize(this.titleSizeBase);
                                canvas.drawText(this.loadingText, 5.0f + columnX, textY, this.paint);
                                this.paint.setTypeface(this.boldTypeface);
                                this.paint.setTextSize(this.smallTextSize);
                            } else {
                                this.paint.setTypeface(this.semiboldTypeface);
                                this.paint.setTextSize(this.titleSizeBase);
                                canvas.drawText(this.noDataText, 5.0f + columnX, textY, this.paint);
                                this.paint.setTypeface(this.boldTypeface);
                                this.paint.setTextSize(this.smallTextSize);
                            }
                        }
                    }
                }
                columnIndex++;
            }
            // Time column with hour labels
            this.paint.setColor(this.backgroundColor);
            this.paint.setStyle(Paint.Style.FILL);
            // The background is painted after the events, so events scrolled left under the time
            // column are hidden.
            canvas.drawRect(this.timeColumnRect, this.paint);
            Calendar instance4 = Calendar.getInstance();
            instance4.setTime(currentDate.getTime());
            int minutesWOTimeshift3 = currentDate.get(Calendar.MINUTE);
            instance4.set(Calendar.MINUTE, 0);
            this.paint.setTypeface(this.boldTypeface);
            this.paint.setColor(this.labelColor);
            this.paint.setTextSize(this.textScale * 13.0f);
            // Labels sit 5 px below each full-hour position. The first label is skipped while it
            // would fall inside the header.
            int firstLabelY = (60 - minutesWOTimeshift3) * minutePixels;
            instance4.add(Calendar.HOUR_OF_DAY, 1);
            if (firstLabelY > headerRowHeight) {
                canvas.drawText("" + instance4.get(Calendar.HOUR_OF_DAY), 5.0f, firstLabelY + 5, this.paint);
            }
            int labelCount = (screenHeight - headerRowHeight) / (minutePixels * 60);
            for (int hour = 1; hour <= labelCount; hour++) {
                instance4.add(Calendar.HOUR_OF_DAY, 1);
                canvas.drawText("" + instance4.get(Calendar.HOUR_OF_DAY), 5.0f, (minutePixels * hour * 60) + (firstLabelY + 5), this.paint);
            }
            // The date is formatted on every frame, but listeners hear about it only when the text
            // differs from the last one sent.
            String dateText = Database.getDateFormat().format(currentDate.getTime());
            if (!dateText.equals(this.lastDateText)) {
                AppUtils.getInstance(this.context).fireEvent(dateText, "MAGAZINE_CURRENTDATE_CHANGED");
                this.lastDateText = dateText;
            }
            this.paint.setColor(this.lineColor);
            this.paint.setAlpha(255);
            int lineTitleTextSize = (int) getTitleTextSize();
            // Hour lines are drawn titleTextSize above each full hour, at the same boundaries the
            // bands and blocks use.
            for (int hour = 0; hour <= labelCount; hour++) {
                float lineY = (minutePixels * hour * 60) + (firstLabelY - lineTitleTextSize);
                canvas.drawLine(0.0f, lineY, screenWidth, lineY, this.paint);
            }
            this.paint.setColor(this.lineColor);
            this.paint.setAlpha(255);
            float timeColumnX = timeColumnWidth;
            // The vertical line separating the time column starts below the header.
            canvas.drawLine(timeColumnX, headerRowHeight, timeColumnX, screenHeight, this.paint);
            // Header row with picons or service names
            this.paint.setColor(this.backgroundColor);
            this.paint.setStyle(Paint.Style.FILL);
            // The header is painted after the grid, so events scrolled upward disappear beneath
            // it.
            canvas.drawRect(this.headerRect, this.paint);
            this.paint.setColor(this.lineColor);
            int headerHeight = headerRowHeight;
            // Centres a picon of channelRowWidth inside a wider column. For example, (525 - 145) /
            // 2 = 190 px.
            int piconOffset = (columnWidth - channelRowWidth) / 2;
            int piconIndex = 0;
            Iterator piconIterator = copyOnWriteArrayList.iterator();
            while (piconIterator.hasNext()) {
                ChannelColumn channelColumn2 = (ChannelColumn) piconIterator.next();
                float top = topOffset;
                float piconX = shiftX + (columnWidth * piconIndex) + timeColumnWidth + 5.0f;
                // Visibility test for the header; it accepts columns that start up to one picon
                // width plus the time column width left of the screen.
                if (piconX >= (-channelRowWidth) - timeColumnWidth && piconX < screenWidth) {
                    // With picons disabled, every column falls through to the service name
                    // placeholder.
                    Bitmap picon = this.showPicons ? AppUtils.getInstance(channelColumn2.context).getPicon(channelColumn2.serviceRef, false, false) : null;
                    if (picon != null) {
                        // Oversized picons are scaled to the column width minus 10, then to the
                        // header height minus 10 if still too tall. For example, 800x480 in a 525
                        // px column with a 152 px header gives 515x309 first, then about 236x142.
                        if (picon.getWidth() > columnWidth || picon.getHeight() > headerHeight) {
                            float scaledWidth = columnWidth - 10;
                            float scaledHeight = picon.getHeight() / (picon.getWidth() / scaledWidth);
                            if (scaledHeight > headerHeight) {
                                scaledHeight = headerHeight - 10;
                                scaledWidth = picon.getWidth() / (picon.getHeight() / scaledHeight);
                            }
                            picon = Bitmap.createScaledBitmap(picon, (int) scaledWidth, (int) scaledHeight, true);
                        }
                        canvas.drawBitmap(picon, piconX + piconOffset, top, this.paint);
                    } else {
                        // A missing picon is queued for download only once per serviceRef, and
                        // only for services the app can resolve.
                        if (!this.pendingPicons.contains(channelColumn2.serviceRef)) {
                            AppUtils appUtils = AppUtils.getInstance(getContext());
                            String serviceRef = channelColumn2.serviceRef;
                            Service2 service = appUtils.findService(null, serviceRef);
                            if (service != null) {
                                this.pendingPicons.add(serviceRef);
                                TaskManager.getInstance(getContext()).addTask(new PiconDownloadRequest("Picon Download service " + service.name, service));
                            }
                        }
                        // The service name stands in for the picon, centred and clipped to
                        // pictureRect, which is 15 px shorter than the header.
                        StaticLayout staticLayout3 = new StaticLayout(channelColumn2.serviceName, this.placeholderPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, 0.8f, 1.0f, false);
                        canvas.save();
                        canvas.translate(piconX, top + 10.0f);
                        canvas.clipRect(this.pictureRect);
                        staticLayout3.draw(canvas);
                        canvas.restore();
                    }
                }
                piconIndex++;
            }
            int lineIndex = 0;
            this.paint.setColor(this.lineColor);
            float headerBottom = headerHeight;
            canvas.drawLine(0.0f, headerBottom, screenWidth, headerBottom, this.paint);
            this.paint.setColor(this.lineColor);
            Iterator lineIterator = copyOnWriteArrayList.iterator();
            while (lineIterator.hasNext()) {
                lineIterator.next();
                float lineTop = topOffset;
                float columnOffset = shiftX + (columnWidth * lineIndex);
                float left = timeColumnWidth;
                float lineX = left + columnOffset;
                // Separators are drawn only at the left edges of columns that lie right of the
                // time column and on screen.
                if (lineX >= left && lineX < screenWidth) {
                    canvas.drawLine(lineX, lineTop, lineX, screenHeight, this.paint);
                }
                lineIndex++;
            }
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Action codes: 0 is down, 1 is up, 2 is move and 3 is cancel; up and cancel share the
        // last branch.
        if (action == 0) {
            this.touchDownX = x;
            this.touchDownY = y;
            this.touchStartShiftX = shiftX;
            this.touchStartShiftY = shiftY;
        } else if (action != 1 && action != 3) {
            if (action == 2) {
                // Lock the scroll direction once the finger moved far enough
                if (this.touchAxis == -1 && (Math.abs(x - this.touchDownX) > 10 || Math.abs(y - this.touchDownY) > 10)) {
                    // Equal movement on both axes counts as vertical.
                    if (Math.abs(x - this.touchDownX) > Math.abs(y - this.touchDownY)) {
                        this.touchAxis = 0;
                    } else {
                        this.touchAxis = 1;
                    }
                }
                // A move with no recorded down, after a reset to -1, starts tracking from here.
                if (this.touchDownX == -1.0f) {
                    this.touchDownX = x;
                    this.touchDownY = y;
                } else if (Math.abs(x - this.touchDownX) > 10 || Math.abs(y - this.touchDownY) > 10) {
                    if (this.touchAxis == 0) {
                        shiftX = (x - this.touchDownX) + shiftX;
                        this.touchDownX = x;
                    } else {
                        shiftY = (y - this.touchDownY) + shiftY;
                        this.touchDownY = y;
                    }
                    // Content cannot move right of its start, and cannot move left past getLimitX.
                    if (shiftX > 0.0f) {
                        shiftX = 0.0f;
                    }
                    float limit = getLimitX() * -1;
                    if (shiftX < limit) {
                        shiftX = limit;
                        // When all columns together are narrower than the visible area, horizontal
                        // scrolling is pinned to 0.
                        if (channelColumns.size() * columnWidth < screenWidth - timeColumnWidth) {
                            shiftX = 0.0f;
                        }
                    }
                    // Any real drag drops the selection and ends the contextual action bar.
                    this.selectedEvent = null;
                    clearSelection();
                    invalidate();
                }
            }
        } else {
            // Compares the scroll at release with the scroll at down. A shift of 10 px or more on
            // either axis counts as a drag and clears the selection; smaller shifts leave the tap
            // handling to the gesture detector.
            float movedX = this.touchStartShiftX - shiftX;
            this.releaseY = this.touchStartShiftY - shiftY;
            if (!(Math.abs(movedX) < 10.0f) || !(Math.abs(this.releaseY) < 10.0f)) {
                clearSelection();
            }
            this.touchDownX = -1.0f;
            this.touchDownY = -1.0f;
            // The axis of the finished gesture is kept in lastTouchAxis before touchAxis resets
            // for the next touch.
            this.lastTouchAxis = this.touchAxis;
            this.touchAxis = -1;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
