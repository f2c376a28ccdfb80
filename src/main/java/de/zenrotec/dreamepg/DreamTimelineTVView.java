/*
 * Draws a scrollable programme-guide grid: a channel column on the left, a time ruler across the
 * top, and one row of programme blocks per channel, with 10 pixels per minute. The horizontal
 * offset shiftX and the static vertical offset shiftY decide which time (currentDate) and which
 * rows are visible. Each onDraw derives currentDate again, starts a TimelineDataLoader once the
 * view leaves the loaded time and row corridor, and then paints event rows, the channel column,
 * the now line with past shading, and the ruler, in that order. Selection (selectedEvent,
 * selectedChannel) changes through touch (handleClick, onTouchEvent, flingView) and through
 * up/down navigation (setNextEventUpAndDown, moveSelection), and centerOnEvent scrolls to it. Many
 * fields are static, so every instance shares them; the constructor resets them and initializeView
 * must run before drawing, because it fixes sizes, colours, paints, rectangles and dates.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.connection.TimelineDataLoader;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.dialog.EventDialogFragment;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import gesture.GestureListener;
import app.epg.list.EventCursorAdapter;
import app.tasks.TaskRunnable;
import timeline.EventSearch;
import app.timer.edit.BaseTimerFragment;
import app.timer.edit.TimerData;
import util.DateUtils;

public class DreamTimelineTVView extends View {

    /**
     * Row height in pixels, shared by all instances; initializeView replaces it with getRowHeight,
     * and hit tests, scroll limits and row drawing all work in multiples of it.
     */
    public static int rowHeight = 117;
    public static int headerHeight = 40;
    public static boolean touchUsed;
    /**
     * While reloadPending is set and reloadDone is not, onDraw re-runs initializeView once and
     * then sets reloadDone; as long as reloadPending stays set, onDraw stops after its corridor
     * check and draws nothing.
     */
    public static boolean reloadPending;
    public static boolean reloadDone;
    /**
     * Pixel width of the channel column; an event's x position is its minutes after currentDate
     * times 10, plus this width and the border.
     */
    public static int channelColumnWidth = 145;
    public static View activeView;
    /**
     * Vertical scroll in pixels, shared by all instances; touch handling keeps it at or below 0,
     * and -rowHeight * n puts row n directly under the header, so -234 with rowHeight 117 shows
     * channel index 2 at the top.
     */
    public static float shiftY;
    public static int screenWidth;
    public static int screenHeight;
    public static Bouquet selectedBouquet;
    public static WeakReference<Activity> parentActivity;
    public static int headerTextOffset = 40 - 15;
    // Width of 30 minutes (10 pixels per minute)
    public static final int HALF_HOUR_WIDTH;
    /**
     * Channel rows in display order; initializeView fills it from the bouquet only while it is
     * empty, and as a copy-on-write list each loop in onDraw walks a snapshot even if the list
     * changes meanwhile.
     */
    public static CopyOnWriteArrayList<EventSearch> channels;
    /**
     * Time at the left edge of the event area; onDraw recomputes it every frame from startDate and
     * shiftX, and most time-to-pixel conversions subtract it.
     */
    public static Calendar currentDate;
    /**
     * Selects the TV border preference and, together with the transparent_timeline preference, the
     * transparent colour set and whether plain event backgrounds are filled.
     */
    public static boolean tvMode;

    public Rect borderRect;
    public boolean showTimerLine;
    public int fontSetting;
    public TimelineDataLoader dataLoader;
    public OverScroller scroller;
    /**
     * Milliseconds after lastSyncTime (corridorAfter) and before it (corridorBefore) within which
     * horizontal scrolling starts no new loader; updateScreenSize derives both from the screen
     * width.
     */
    public long corridorAfter;
    public GestureDetectorCompat gestureDetector;
    public long corridorBefore;
    /**
     * Taken by initializeView and not advanced by drawing; isRunningEvent and the now line both
     * compare against it.
     */
    public Calendar nowDate; // Now
    /**
     * Position of the selected row among the rows drawn in the last frame, counted from 1 because
     * onDraw stores visibleRows after incrementing it; moveSelection reads it to decide when to
     * scroll.
     */
    public int selectedRowIndex;
    public boolean drawEventBackground;
    public TextPaint channelTextPaint;
    public TextPaint titleTextPaint;
    public TextPaint descTextPaint;
    /**
     * Offset from AppUtils.getTimeOffset, passed to findEventAt when a click is turned into an
     * event.
     */
    public int timeOffset;
    public Typeface regularTypeface;
    /**
     * Set by setSelectedEvent; when the selected event is not drawn, the onDraw fallback consumes
     * it once to scroll that event's channel to the top.
     */
    public boolean scrollToSelected;
    public Typeface boldTypeface;
    /**
     * Makes sure the extra scroll at the second-last channel in moveSelection happens only once
     * until the user moves up again.
     */
    public boolean lastRowShifted;
    public ProgramEvent lastDrawnEvent;

    // Colors
    public int eventBackgroundColor;
    public int primeTimeColor;
    public int invertedTextColor;
    public int channelBackgroundColor;
    public int headerBackgroundColor;
    public int pastColor;
    public int headerTextColor;
    public int drawColor;
    public int dividerColor;
    public int lineColor;
    public int recordColor;
    public ActionMode actionMode;
    public int favColor;
    public int selectedColor;
    public int channelTextColor;
    /**
     * Minutes that fit into the event area, (screenWidth - channelColumnWidth) / 10.
     */
    public int visibleMinutes;
    public Bitmap spinnerBitmap;
    public int iconSize;
    public Bitmap timerBitmap;
    public boolean showMovies;
    public Bitmap timerJustPlayBitmap;
    public String lastDateText;
    public Bitmap timerOfflineBitmap;
    /**
     * Set to true by initializeView; it picks the channel text colour for the light and dark picon
     * backgrounds and the starting value of drawMovie in onDraw.
     */
    public boolean highlightDefault;
    public Bitmap movieBitmap;
    /**
     * Makes the next onDraw treat the view as out of the corridor and start a loader, then clears
     * itself.
     */
    public boolean forceReload;
    public Bitmap movieSelectedBitmap;
    public int currentColor;
    public Rect channelRect;
    public Rect headerRect;
    /**
     * Set to true before each loader starts; while it is true, refreshData,
     * refreshIfChannelVisible and the corridor check in onDraw start no further loader.
     */
    public boolean loading = false;
    /**
     * Scroll axis of the current drag: -1 undecided, 0 horizontal, 1 vertical; it is reset to -1
     * when the finger lifts.
     */
    public int scrollDirection = -1;
    public int lastScrollDirection = -1;
    public boolean showPicons = false;
    public Integer rowHeightSetting = 0;
    public boolean longDateFormat = false;
    public final Paint paint = new Paint();
    /**
     * 1215 is 20 * 60 + 15, so prime time defaults to 20:15; a positive prime_time preference
     * replaces it in initializeView.
     */
    public int primeTimeMinute = 1215; // Prime time as minute of day
    public int timeTextShift = 0;
    /**
     * While true, onDraw picks the event running now as the first selection; otherwise it picks
     * the event running at currentDate; it turns false after the first pick.
     */
    public boolean initWithNowDate = true;
    /**
     * Horizontal scroll in pixels, negative when scrolled forward; currentDate is startDate minus
     * shiftX / 10 minutes, so -600 moves the left edge 60 minutes later.
     */
    public float shiftX = 0.0F;
    public float fontScale = 1.0F;
    public float touchX = -1.0F;
    public float touchY = -1.0F;
    public float touchDistanceY = -1.0F;
    public float touchStartShiftX = -1.0F;
    public float touchStartShiftY = -1.0F;
    public int border = 0;
    /**
     * currentDate at the moment the last loader was started; the horizontal corridor is measured
     * around it.
     */
    public long lastSyncTime = 0L;
    /**
     * Channel rows, counted from 1, that the corridor check treats as loaded (1 to 20 by default);
     * onDraw and refreshIfChannelVisible compare visible rows against this range.
     */
    public int firstLoadedRow = 1;
    public int lastLoadedRow = 20;
    public int smallTextSize = 19;
    public int defaultTitleTextSize = 23;
    public int defaultDescTextSize = 18;
    public String noEpgText = "";
    public final CopyOnWriteArrayList extraEvents = new CopyOnWriteArrayList<>();
    /**
     * Running and prime-time flags of the last real (not linked, not excluded) selection;
     * setNextEventUpAndDown keeps using them while passing over linked events.
     */
    public boolean runningSelected = false;
    public boolean primeTimeSelected = false;
    public final GestureListener gestureListener = new GestureListener(this, 2);
    public final TaskRunnable flingRunnable = new TaskRunnable(this, 4);
    /**
     * Number of rows drawn in the last onDraw; moveSelection uses it with selectedRowIndex.
     */
    public int visibleRows = 7;
    /**
     * When true, automatic selection in onDraw and setFallbackSelectedEvent does not call
     * centerOnEvent.
     */
    public boolean suppressCentering = false;
    public EventSearch selectedChannel;
    public ProgramEvent selectedEvent;
    /**
     * Last selected non-linked event; findClosestEvent uses its times when the current selection
     * is linked.
     */
    public ProgramEvent lastRealEvent;
    /**
     * Last event handled by the onDraw fallback; it stops the fallback from repeating every frame
     * for the same undrawn event and is cleared once the selection is drawn.
     */
    public ProgramEvent lastFallbackEvent;
    public WeakReference<Context> contextRef;
    /**
     * Anchor time that shiftX 0 maps to; centerOnEvent and currentDate are both measured from it.
     */
    public Calendar startDate; // Initialization

    static {
        // 30 minutes at 10 pixels per minute gives 300 pixels between ruler labels.
        HALF_HOUR_WIDTH = 10 * 30;
        channels = new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();
        currentDate = null;
        tvMode = false;
    }

    /**
     * The attribute set is not passed on to View; the constructor only resets the shared state and
     * then initialises from preferences.
     */
    public DreamTimelineTVView(Context context, AttributeSet attrs) {
        super(context);
        new android.os.Handler();

        AppUtils.log("Resetting values", false, false, false);

        // Reset
        selectedChannel = null;
        selectedEvent = null;
        lastRealEvent = null;
        lastFallbackEvent = null;
        // currentDate and channels are static, so a new view clears what an earlier instance left;
        // an empty channel list makes initializeView rebuild it from the bouquet.
        currentDate = null;
        channels = new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();

        // The static vertical scroll is reset too, so a new view starts at the first channel.
        shiftY = 0.0f;
        shiftX = 0;

        // Hands itself to the hosting TimelineActivity through that activity's timelineView field.
        if (context instanceof TimelineActivity) {
            ((TimelineActivity) context).timelineView = this;
        }

        // In the layout editor preview the code stops here, before AppUtils and preferences are
        // touched.
        if (isInEditMode()) {
            return;
        }

        contextRef = new WeakReference<>(context);

        startDate = Calendar.getInstance();

        // Moves the start earlier than now by half of (screen width minus four column widths) in
        // minutes: with a 1920-pixel screen and a 145-pixel column, (1920 - 580) / 2 / 10 = 67
        // minutes.
        startDate.add(Calendar.MINUTE,
                -((AppUtils.getInstance(context).getScreenWidth() - (channelColumnWidth * 4)) / 2) / 10);

        if (currentDate != null) {
            startDate = (Calendar) currentDate.clone();
        }

        // Falls back to the first bouquet when none is chosen; with no bouquets it stays null and
        // initializeView builds no channel rows.
        if (selectedBouquet == null && AppUtils.getInstance(context).getBouquets().size() > 0)
            selectedBouquet = (Bouquet) (AppUtils.getInstance(context).getBouquets().get(0));

        shiftX = 0;

        // forceRefresh true makes initializeView call refreshData, which starts the first loader.
        initializeView(startDate.getTime(), selectedBouquet, true);
    }

    /**
     * Turns a tap at (x, y) into an action: taps above the header bottom are ignored, taps in the
     * channel column run the picon action of that row, and taps in the event area select the event
     * under the finger and, depending on confirm and the eventpopup_click mode, open a detail
     * view, a dialog or the contextual menu.
     */
    public static void handleClick(DreamTimelineTVView view, float x, float y, boolean longPress, boolean confirm) {
        float top = headerHeight + view.border;
        if (y < top) {
            return;
        }
        if (x < channelColumnWidth + view.border) {
            // Click on the channel column
            int row = (int) ((y - top - shiftY) / rowHeight);
            if (channels.size() > row && row >= 0) {
                EventSearch channel = channels.get(row);
                String action;
                // Long and short presses read separate preferences; action 1 sends
                // SHOW_SINGLE_VIEW_SERVICE, 2 queues a ZapFailedAction for the service, 3 plays
                // it, and any other value does nothing.
                if (longPress) {
                    action = AppPreferences.getInstance(view.contextRef.get()).getString("picon_long_click", "2");
                } else {
                    action = AppPreferences.getInstance(view.contextRef.get()).getString("picon_short_click", "1");
                }
                if ("1".equals(action)) {
                    Service2 service = AppUtils.getInstance(view.contextRef.get()).findService(null, channel.serviceRef);
                    if (service != null) {
                        AppUtils.getInstance(view.contextRef.get()).sendEvent(service, "SHOW_SINGLE_VIEW_SERVICE");
                    }
                } else if ("2".equals(action)) {
                    Service2 service = AppUtils.getInstance(view.contextRef.get()).findService(null, channel.serviceRef);
                    if (service != null) {
                        TaskManager.getInstance(view.getActivitySafe())
                                .addTask(new ZapFailedAction("Zap to " + service.name, 2, service));
                    }
                } else if ("3".equals(action)) {
                    Service2 service = AppUtils.getInstance(view.contextRef.get()).findService(null, channel.serviceRef);
                    if (service != null) {
                        AppUtils.getInstance(view.contextRef.get()).playService(service, view.getActivitySafe());
                    }
                }
            }
        } else {
            // The previous selection is kept so that a second tap on the same event can be told
            // apart from choosing a new one.
            ProgramEvent previous = view.selectedEvent;
            int row = (int) ((y - top - shiftY) / rowHeight);
            if (channels.size() > row && row >= 0) {
                EventSearch channel = channels.get(row);
                Date date = new Date();
                // Rebuilds the left-edge time the same way onDraw does; the integer division
                // truncates to whole minutes, so shiftX -605 still means 60 minutes after
                // startDate.
                date.setTime(view.startDate.getTimeInMillis() + Math.round(view.shiftX) * -1 / 10 * 60 * 1000);
                // Adds the tap's distance into the event area at 10 pixels per minute: x 445 with
                // a 145-pixel column and no border is 30 minutes after the left edge.
                Date clickDate = DateUtils.add(date, Calendar.MINUTE,
                        Math.round((x - channelColumnWidth - view.border) / 10));
                view.selectedEvent = channel.findEventAt(view.timeOffset, clickDate);
                // The three modes handled below are 0 (event dialog), 1 (detail view) and 2
                // (contextual menu updates).
                int clickMode = AppPreferences.getDefault().getInt(1, "eventpopup_click");
                ProgramEvent clicked = view.selectedEvent;
                // A different event than before was hit; confirm sends the detail view directly,
                // otherwise mode 2 drives the contextual menu.
                if (clicked != null && !clicked.isSameEvent(previous)) {
                    BaseTimerFragment timerFragment = BaseActivity.currentService;
                    if (confirm) {
                        AppUtils.getInstance(view.contextRef.get()).sendEvent(view.selectedEvent, "SHOW_DETAILVIEW");
                    } else {
                        ActionMode mode = view.actionMode;
                        if (mode == null) {
                            if (clickMode == 2) {
                                ProgramEvent event = view.selectedEvent;
                                if (mode != null) {
                                    mode.finish();
                                }
                                AppUtils.log("Showing contextual actionbar for event: " + event.getTitle(), false, false,
                                        false);
                                // Marks this view as the active one; while no action mode exists,
                                // getContextualMenuObject returns null and that null menu is what
                                // updateMenuVisibility receives.
                                view.setActivated(true);
                                DreamTimelineTVView.activeView = view;
                                if (view.actionMode == null) {
                                    view.getActivitySafe();
                                }
                                EventCursorAdapter.updateMenuVisibility(view, event, view.getContextualMenuObject(),
                                        view.contextRef.get(), null);
                            }
                        } else if (clickMode == 2) {
                            EventCursorAdapter.updateMenuVisibility(view, view.selectedEvent, view.getContextualMenuObject(),
                                    view.contextRef.get(), null);
                        }
                    }
                } else {
                    // Tapping the already selected event again in mode 2 closes an open action
                    // mode.
                    ProgramEvent event = view.selectedEvent;
                    if (event != null && event.isSameEvent(previous) && clickMode == 2) {
                        ActionMode mode = view.actionMode;
                        if (mode != null) {
                            mode.finish();
                        }
                        BaseTimerFragment timerFragment = BaseActivity.currentService;
                    }
                }
                // On confirm, or on a second tap on the same event, a key-down for
                // KEYCODE_DPAD_CENTER (KeyEvent action 0, code 23) is delivered to the parent
                // activity, so setParentActivity must have been called.
                if (view.selectedEvent != null && parentActivity.get() != null
                        && (confirm || view.selectedEvent.isSameEvent(previous))) {
                    KeyEvent event = new KeyEvent(0, 23);
                    parentActivity.get().onKeyDown(23, event);
                }
                if (view.selectedEvent != null) {
                    BaseTimerFragment timerFragment = BaseActivity.currentService;
                    // The dialog and detail actions run only for non-confirm taps; an exception
                    // while showing the dialog is swallowed and no dialog appears.
                    if (!confirm) {
                        if (clickMode == 0) {
                            EventDialogFragment dialog = new EventDialogFragment();
                            dialog.event = view.selectedEvent;
                            try {
                                dialog.show(view.getActivitySafe().getFragmentManager(), "fragment_event_dialog");
                            } catch (Exception e) {
                            }
                        } else if (clickMode == 1) {
                            AppUtils.getInstance(view.contextRef.get()).sendEvent(view.selectedEvent, "SHOW_DETAILVIEW");
                        }
                    }
                }
            }
            // Only taps in the event area redraw; channel column taps leave the view as it is.
            view.invalidate();
        }
    }

    /**
     * Starts a fling from the current scroll position with the given velocity and schedules
     * flingRunnable to carry it forward.
     */
    public static void flingView(DreamTimelineTVView view, int velocityX, int velocityY) {
        view.scroller.forceFinished(true);
        int s = view.getLimitY();
        // The scroller works in positive coordinates, so the offsets are negated; x is unbounded,
        // y runs from 0 to getLimitY, and only vertical overscroll of 500 pixels is allowed.
        view.scroller.fling(Float.valueOf(view.shiftX).intValue() * -1, Float.valueOf(shiftY).intValue() * -1,
                velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, s, 0, 500);
        ViewCompat.postInvalidateOnAnimation(view);
        // Removing before posting leaves at most one pending flingRunnable even after repeated
        // flings.
        view.removeCallbacks(view.flingRunnable);
        view.post(view.flingRunnable);
    }

    /**
     * Minute of the day in the default time zone, so 20:15 gives 20 * 60 + 15 = 1215.
     */
    public static int getMinuteOfDay(Date d) {
        int min = d.getHours() * 60;
        min += d.getMinutes();
        return min;
    }

    /**
     * Maps fontSetting to a description size scaled by fontScale; values without a case, such as
     * -1, fall back to the default size set in initializeView.
     */
    private float getDescTextSize() {
        if (fontSetting == -2 || fontSetting == -11)
            return 9 * fontScale;
        else if (fontSetting == 0)
            return 12 * fontScale;
        else if (fontSetting == 1)
            return 14 * fontScale;
        else if (fontSetting == 2)
            return 15 * fontScale;
        else if (fontSetting == 3)
            return 16 * fontScale;

        return defaultDescTextSize;
    }

    /**
     * Largest scroll distance: all rows minus the visible area, plus three spare rows; 50 channels
     * of 117 pixels on a 1080-pixel screen with a 40-pixel header give 5850 - 1040 + 351 = 5161,
     * while 5 channels give -104.
     */
    private int getLimitY() {
        return (channels.size() * rowHeight) - (screenHeight - headerHeight) + (rowHeight * 3);
    }

    /**
     * Same mapping as getDescTextSize for titles; fontSetting -11 and any other unmapped value
     * fall back to defaultTitleTextSize.
     */
    private float getTitleTextSize() {
        if (fontSetting == -2)
            return 14 * fontScale;
        else if (fontSetting == -1)
            return 16 * fontScale;
        else if (fontSetting == 0)
            return 18 * fontScale;
        else if (fontSetting == 1)
            return 20 * fontScale;
        else if (fontSetting == 2)
            return 22 * fontScale;
        else if (fontSetting == 3)
            return 24 * fontScale;

        return defaultTitleTextSize;
    }

    private Typeface getTitleTypeFace() {
        return regularTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return regularTypeface;
    }

    public static void setParentActivity(Activity activity) {
        parentActivity = new WeakReference<>(activity);
    }

    /**
     * Scrolls horizontally so that the event starts at the left edge, unless the event already
     * lies near the current window; returns true only when shiftX was changed, which tells callers
     * whether they still need to invalidate.
     */
    public final boolean centerOnEvent(ProgramEvent e, boolean force) {
        if (e != null && !e.linked) {
            e.loadDetails();
            Date start = e.start;
            if (start != null && startDate != null) {
                // Minutes from startDate to the event start, which becomes the new shiftX at 10
                // pixels per minute.
                int diffMinutes = Math.round((start.getTime() - startDate.getTimeInMillis()) / 1000L / 60L);

                // Event outside of the visible window starting at the current date
                boolean needsCorrection = !((e.end.getTime() >= currentDate.getTimeInMillis() + 30 * 60 * 1000L)
                        && (e.start.getTime() <= currentDate.getTimeInMillis() + 120 * 60 * 1000L));

                // Scrolling is considered when the event is outside the window, starts less than
                // 20 minutes before prime time and runs across it, or force is set.
                if (needsCorrection || overlapsPrimeTime(e) || force) {
                    // An event that is outside the window but still ends after currentDate + 15
                    // min and starts before currentDate + 70 min is left where it is: with
                    // currentDate 20:00, an event from 19:00 to 20:25 returns false.
                    if (needsCorrection && currentDate.getTimeInMillis() + 15 * 60 * 1000L < e.end.getTime()
                            && currentDate.getTimeInMillis() + 70 * 60 * 1000L > e.start.getTime()) {
                        overlapsPrimeTime(e);
                        e.loadDetails();
                        Database.getTimeFormat().format(currentDate.getTime());
                        return false;
                    }
                    overlapsPrimeTime(e);
                    e.loadDetails();
                    Database.getTimeFormat().format(currentDate.getTime());
                    // With startDate 18:00 and an event at 20:15, diffMinutes is 135 and shiftX
                    // becomes -1350, so the next onDraw puts 20:15 at the left edge.
                    shiftX = diffMinutes * -1 * 10;
                    invalidate();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Paints the header strip with the date at the left and a label and tick for each half hour,
     * then outlines the border; it runs last in onDraw, so it covers anything drawn into the
     * header area.
     */
    public final void drawTimeRuler(Canvas canvas, int yStart, Calendar c) {
        Calendar c2 = Calendar.getInstance();
        c2.setTime(c.getTime());

        // Align to the next half hour
        int qv = c2.get(Calendar.MINUTE);
        int diff;
        // At 18:47 the next mark is 19:00 and diff is 13; at 18:10 it is 18:30 with diff 20; at
        // exactly 18:00 the mark is the same time with diff 0.
        if (qv > 30) {
            c2.set(Calendar.MINUTE, 0);
            c2.add(Calendar.HOUR_OF_DAY, 1);
            diff = 60 - qv;
        } else if (qv > 0) {
            c2.set(Calendar.MINUTE, 30);
            diff = 30 - qv;
        } else {
            diff = 0;
        }

        paint.setColor(headerBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(headerRect, paint);

        paint.setColor(headerTextColor);
        paint.setTypeface(boldTypeface);

        paint.setColor(lineColor);
        paint.setAlpha(255);

        // Separator under the header, one pixel above yStart.
        float lineY = yStart - 1 + border;
        canvas.drawLine(border, lineY, screenWidth - border, lineY, paint);

        paint.setColor(headerTextColor);
        paint.setTextSize(fontScale * 13.0F);

        String odtd;
        if (longDateFormat) {
            odtd = Database.getDateFormat().format(c.getTime());
        } else
            odtd = Database.getDateFormat().format(c.getTime());

        canvas.drawText(odtd, border + 15, headerTextOffset + border, paint);

        // TIMELINE_CURRENTDATE_CHANGED goes out only when the formatted date text differs from the
        // previous frame, not on every redraw.
        if (!odtd.equals(lastDateText)) {
            AppUtils.getInstance(contextRef.get()).sendEvent(odtd, "TIMELINE_CURRENTDATE_CHANGED");
            lastDateText = odtd;
        }

        // Number of half-hour marks across the event area, plus one: 1920 - 145 pixels gives 1775
        // / 300 + 1 = 6.
        int width = screenWidth - channelColumnWidth - border * 2;
        int num = 1 + width / HALF_HOUR_WIDTH;
        // First mark position in pixels from the column edge, pulled left by 10: diff 13 gives 120
        // and diff 0 gives -10.
        float offset = diff * 10 - 10;

        for (int i = 0; i < num; i++) {
            // A first mark at 20 pixels or less is skipped, so with diff 0, 1, 2 or 3 the first
            // visible label is the one 30 minutes later.
            if (i > 0 || offset > 20.0F) {
                float xStart = HALF_HOUR_WIDTH * i + offset;
                // Labels whose position is closer than 50 pixels to the right edge are left out.
                if (channelColumnWidth + xStart + border - timeTextShift < screenWidth - border - 50) {
                    String dateS = Database.getTimeFormat().format(c2.getTime());
                    canvas.drawText(dateS, xStart + channelColumnWidth + border - timeTextShift - 10.0F,
                            headerTextOffset + border, paint);
                }
            }

            // c2 moves on for every slot, including skipped ones, so each label keeps matching its
            // position.
            c2.add(Calendar.MINUTE, 30);
        }

        paint.setColor(lineColor);
        // Ticks sit at the same positions as the labels but without the timeTextShift and 10-pixel
        // left pull that the labels get.
        for (int i = 0; i < num; i++) {
            if (i > 0 || offset > 20.0F) {
                float xStart = HALF_HOUR_WIDTH * i + offset + channelColumnWidth + border;
                if (xStart - timeTextShift < screenWidth - border - 50) {
                    canvas.drawLine(xStart, headerTextOffset + 5 + border, xStart, yStart + border, paint);
                }
            }
        }

        // With a border, the whole view is outlined with a 2-pixel stroke, and the style goes back
        // to FILL for later drawing.
        if (border > 0) {
            paint.setStrokeWidth(2.0F);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(lineColor);
            canvas.drawRect(borderRect, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Fills the channel column, draws row separators across the full width, and for each row
     * between the header and the bottom draws either the channel's picon or its name, then closes
     * with the last separator and the column divider.
     */
    public final void drawChannels(Canvas canvas) {
        paint.setColor(channelBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(channelRect, paint);
        paint.setColor(lineColor);
        float lineY = 0.0F;
        int i = 0;
        for (EventSearch e : channels) {
            // Row top for this channel; once it passes the bottom edge the remaining channels
            // cannot be visible, so the loop stops.
            lineY = headerHeight + shiftY + rowHeight * i + border;

            if (lineY > screenHeight - border)
                break;
            if (lineY > headerHeight + border) {
                canvas.drawLine(border, lineY, screenWidth - border, lineY, paint);
            }

            // Only rows whose top lies between the header and 10 pixels above the bottom edge get
            // a picon or name.
            if (lineY >= -rowHeight && lineY < screenHeight - border - 10 && lineY >= headerHeight + border) {
                int rowTop = (int) (headerHeight + shiftY + rowHeight * i);
                float piconX = border + 20;
                float piconY = rowTop + 10 + border;

                Bitmap bp = null;
                // Picons are only fetched when showPicons is set; without one, the service name is
                // drawn instead.
                if (showPicons)
                    bp = AppUtils.getInstance(e.contextRef.get()).getPicon(e.serviceRef, false, false);
                if (bp != null) {
                    int height = bp.getHeight();
                    int max = rowHeight;
                    // A 220 by 132 picon in a 117-pixel row is first scaled to height 107 (width
                    // 178); with a 145-pixel column it then becomes 90 by 54, and (117 - 54) / 2 =
                    // 31 centres it vertically.
                    if (height > max) {
                        float newHeight = max - 10;
                        bp = Bitmap.createScaledBitmap(bp, (int) (bp.getWidth() / (bp.getHeight() / newHeight)),
                                (int) newHeight, true);
                        height = bp.getHeight();
                    }
                    int width = bp.getWidth();
                    if (width > channelColumnWidth) {
                        float newWidth = channelColumnWidth - 55;
                        height = (int) (bp.getHeight() / (bp.getWidth() / newWidth));
                        bp = Bitmap.createScaledBitmap(bp, (int) newWidth, height, true);
                    }
                    // Center the picon vertically
                    if (rowHeight - height > 0) {
                        piconY = (rowHeight - height) / 2 + rowTop + border;
                    }
                    canvas.drawBitmap(bp, piconX, piconY, paint);
                } else {
                    // A null service name is drawn as an empty layout, so the row stays blank.
                    String serviceL = e.serviceName;
                    if (serviceL == null || serviceL.length() == 0)
                        serviceL = "";

                    StaticLayout obLayout2 = new StaticLayout(serviceL, channelTextPaint, channelColumnWidth - 20,
                            Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);

                    canvas.save();

                    // Centres the name on the row using the height of one line: 30-pixel lines in
                    // a 117-pixel row start 58 - 15 = 43 pixels down, and a name with more lines
                    // starts half a line higher at 28.
                    int desch = obLayout2.getHeight() / obLayout2.getLineCount();
                    int shiftText = (rowHeight / 2) - (desch / 2);

                    if (obLayout2.getLineCount() > 1) {
                        shiftText -= desch / 2;
                    }
                    canvas.translate(border + 15, rowTop + shiftText + border);
                    int ah = rowHeight - 5;
                    // When the text is taller than the row, the clip height is cut to whole lines:
                    // 4 lines of 30 pixels against 112 pixels keep 112 / 30 * 30 = 90, i.e. 3
                    // lines.
                    if (obLayout2.getHeight() > ah) {
                        int hx = obLayout2.getHeight() / obLayout2.getLineCount();
                        ah = ah / hx * hx;
                    }

                    Rect cropRect = new Rect(0, 0, channelColumnWidth, ah);

                    canvas.clipRect(cropRect);
                    obLayout2.draw(canvas);
                    canvas.clipRect(cropRect);
                    obLayout2.draw(canvas);
                    canvas.restore();
                }
            }
            i++;
        }

        // Paint last line
        float lastLine = rowHeight + lineY;
        if (lastLine < screenHeight - border) {
            canvas.drawLine(border, lastLine, screenWidth - border, lastLine, paint);
        }

        paint.setColor(lineColor);
        // Vertical divider between the channel column and the event area.
        float columnX = channelColumnWidth + border;
        canvas.drawLine(columnX, headerHeight + border, columnX, screenHeight - border, paint);
    }

    /**
     * Picks, from a neighbouring channel's event list, the event closest to the current one: first
     * any event starting within a minute of it, then the first event that lies inside it, covers
     * it, or overlaps its left or right end; returns null when none matches.
     */
    public final ProgramEvent findClosestEvent(ProgramEvent currentEvent, ArrayList pe) {
        long currentStart = currentEvent.getStartTime();
        long currentEnd = currentEvent.getEndTime();
        // A linked event has no usable times, so the last real selection stands in, or else one
        // hour from currentDate.
        if (currentEvent.linked) {
            if (lastRealEvent != null) {
                currentStart = lastRealEvent.getStartTime();
                currentEnd = lastRealEvent.getEndTime();
            } else {
                currentStart = currentDate.getTime().getTime();
                currentEnd = currentStart + 60 * 60 * 1000;
            }
        }

        Iterator itp = pe.iterator();
        ProgramEvent ps;

        // First pass: starts less than 60 seconds apart count as the same slot.
        while (itp.hasNext()) {
            ps = (ProgramEvent) itp.next();
            long psStart = ps.getStartTime();

            if (Math.abs(psStart - currentStart) < (60 * 1000)) {
                AppUtils.log("Closest event 1: " + ps.loadDetails(), false, false, false);
                return ps;
            }
        }

        int k = 0;
        itp = pe.iterator();

        // k follows the list index of the current element, so pe.get(k) after the increment in the
        // left-side branch is the next event.
        while (itp.hasNext()) {
            ps = (ProgramEvent) itp.next();
            long psStart = ps.getStartTime();
            long psEnd = ps.getEndTime();

            if (psStart >= currentStart && psEnd <= currentEnd) {
                AppUtils.log("Clostest event 2: " + ps.loadDetails(), false, false, false);
                return ps;
            } else if (psStart <= currentStart && psEnd >= currentEnd) {

                // Within the current event

                AppUtils.log("Clostest event 3: " + ps.loadDetails(), false, false, false);
                return ps;
            } else if (psStart <= currentStart && psEnd <= currentEnd && psEnd >= currentStart) {

                // Left side

                AppUtils.log("Closest event 4: " + ps.loadDetails(), false, false, false);
                // Left overlap prefers the following event if it starts within 10 minutes of the
                // reference: reference 20:15 to 21:00, list 19:30 to 20:20 then 20:20 to 21:10;
                // the second event starts 5 minutes off and is returned.
                k++;
                if (k < pe.size()) {
                    ProgramEvent ps2 = (ProgramEvent) pe.get(k);
                    long psStart2 = ps2.getStartTime();
                    long diff = Math.abs((psStart2 - currentStart) / 1000);
                    if (diff <= 10 * 60)
                        return ps2;

                }
                return ps;
            } else if (psStart <= currentEnd && psEnd >= currentEnd) {

                // Right side

                AppUtils.log("Closest event 5: " + ps.loadDetails(), false, false, false);
                return ps;
            }
            k++;
        }
        return null;
    }

    /**
     * Returns the activity AppUtils reports as current, otherwise the one given to
     * setParentActivity; it can be null when neither is available.
     */
    public Activity getActivitySafe() {
        Activity a = AppUtils.getShared().getCurrentActivity();

        if (a == null)
            a = parentActivity.get();

        return a;
    }

    /**
     * Menu of the open contextual action mode, or null when none is open.
     */
    public Menu getContextualMenuObject() {
        ActionMode mode = actionMode;
        if (mode != null) {
            return mode.getMenu();
        }
        return null;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return nowDate;
    }

    public int getPrimeTimeMinuteOfDay() {
        return primeTimeMinute;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public ProgramEvent getSelectedEvent() {
        return selectedEvent;
    }

    /**
     * Finds the selected event in the channel lists and stores the event after it in its parent
     * field; the selected event is returned whether or not it was found.
     */
    public ProgramEvent getSelectedEventWithNextEvent() {
        for (EventSearch channelS : channels) {
            for (int i = 0; i < channelS.events.size(); i++) {
                ArrayList events = channelS.events;
                ProgramEvent eToTest = (ProgramEvent) events.get(i);

                if (eToTest.isSameEvent(selectedEvent)) {
                    if (events.size() > i + 1 && selectedEvent != null) {
                        selectedEvent.parent = (ProgramEvent) events.get(i + 1);
                    }
                    return selectedEvent;
                }
            }
        }
        return selectedEvent;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return visibleMinutes;
    }

    /**
     * Row height in pixels for rowHeightSetting 0 to 3: big layouts use fixed pixel sizes (130,
     * 178, 238, 288), others convert 55, 55, 75 or 100 dp; any other setting gives 100 pixels.
     */
    public final int getRowHeight(boolean big) {
        int size = 100;
        if (big) {
            if (rowHeightSetting == 0) {
                size = 130;
            } else if (rowHeightSetting == 2) {
                size = 238;
            } else if (rowHeightSetting == 1) {
                size = 178;
            } else if (rowHeightSetting == 3) {
                size = 288;
            }
        } else {
            if (rowHeightSetting == 0) {
                size = AppUtils.dpToPx(55);
            } else if (rowHeightSetting == 2) {
                size = AppUtils.dpToPx(75);
            } else if (rowHeightSetting == 1) {
                size = AppUtils.dpToPx(55);
            } else if (rowHeightSetting == 3) {
                size = AppUtils.dpToPx(100);
            }
        }
        return size;
    }

    /**
     * Refreshes the screen size and derives the load corridors from how many 600-pixel blocks the
     * event area spans.
     */
    public final void updateScreenSize() {
        screenWidth = AppUtils.getInstance(contextRef.get()).getScreenWidth();
        screenHeight = AppUtils.getInstance(contextRef.get()).getScreenHeight(true, getActivitySafe());

        // Integer division happens before the float conversion: (1920 - 275) / 600 = 2, plus 1
        // gives 3, so the corridor reaches 13 hours after and 5 hours before lastSyncTime.
        int halfWidth = Float.valueOf((screenWidth - channelColumnWidth) / 600).intValue() + 1;

        corridorAfter = (16 - halfWidth) * 60 * 60 * 1000;
        corridorBefore = (8 - halfWidth) * 60 * 60 * 1000;

        timeTextShift = AppUtils.dpToPx(10);
    }

    /**
     * Reads preferences and the theme to set sizes, colours, bitmaps, typefaces, paints and layout
     * rectangles, builds the channel rows when empty, and resets startDate, currentDate and
     * nowDate to eventDate and now; with forceRefresh it also starts a data load.
     */
    public final void initializeView(Date eventDate, Bouquet bouquet, boolean forceRefresh) {

        AppUtils.log("initializeView " + eventDate, false, false, false);

        timeOffset = AppUtils.getTimeOffset();

        // The border preference differs between TV mode and normal mode.
        if (tvMode)
            border = AppPreferences.getDefault().getInt(50, "timeline_border_tv");
        else
            border = AppPreferences.getDefault().getInt(50, "timeline_border");

        if (AppUtils.getInstance(contextRef.get()).isWideLayout()) {
            longDateFormat = true;
        } else {
            longDateFormat = false;
        }

        // The system scaled density is overridden by a fontScale preference other than "1.0"; a
        // result of exactly 1.0 becomes 1.2.
        fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        String scaleS = AppPreferences.getInstance(getActivitySafe()).getString("fontScale", "1.0");
        if (!"1.0".equals(scaleS)) {
            fontScale = Float.parseFloat(scaleS);
        }
        // Check if not set
        if (fontScale == 1.0)
            fontScale = 1.2F;
        // With fontScale 1.2 the default sizes come to 12, 14 and 10 pixels after truncation.
        smallTextSize = (int) (10.0F * fontScale);
        defaultTitleTextSize = (int) (12.0F * fontScale);
        defaultDescTextSize = (int) (fontScale * 9.0F);

        fontSetting = AppPreferences.getDefault().getInt(0, "timeline_font");
        rowHeightSetting = AppPreferences.getDefault().getInt(0, "timeline_height");
        AppPreferences.getDefault().getBoolean("timeline_desc",
                AppUtils.getInstance(contextRef.get()).isTv());
        showTimerLine = AppPreferences.getDefault().getBoolean("check_show_timerline", false);

        showMovies = AppPreferences.getDefault().getBoolean("check_show_movie", false);

        // TV layout: 275 pixels by default or the manual picon width plus 55, capped at 455, held
        // at 275 until maxPiconWidthUpdated is set, and at most a fifth of the screen width.
        if (AppUtils.getInstance(contextRef.get()).isTvLayout()) {
            channelColumnWidth = 275;

            long manualWidth = AppPreferences.getInstance(contextRef.get()).getLong("maxPiconWidth", 0L);
            if (manualWidth > 0L)
                channelColumnWidth = (int) manualWidth + 55;

            if (channelColumnWidth > 455)
                channelColumnWidth = 455;

            if (!AppPreferences.getInstance(contextRef.get()).getBoolean("maxPiconWidthUpdated", false)
                    && channelColumnWidth > 275) {
                channelColumnWidth = 275;
            }

            int limit = AppUtils.getInstance(contextRef.get()).getScreenWidth() / 5;

            if (channelColumnWidth > limit)
                channelColumnWidth = limit;

            rowHeight = getRowHeight(true);

            // The column is also kept within 1.7 times the row height plus 55: a 355-pixel column
            // with 130-pixel rows gives (355 - 55) / 1.7 = 176 > 130, so it shrinks to 130 * 1.7 +
            // 55 = 276.
            if (((channelColumnWidth - 55) / 1.7) > rowHeight) {
                channelColumnWidth = (int) (rowHeight * 1.7 + 55.0);
            }

            // Without picons the column takes exactly a fifth of the screen width, overriding
            // every earlier limit.
            if (!AppPreferences.getDefault().getBoolean("check_usepicons", true)) {
                channelColumnWidth = limit;
            }

        } else {
            // Other layouts: 80 dp or the manual width plus 55, kept between 165 and 275, held at
            // 165 until maxPiconWidthUpdated is set; the fifth-of-screen cap comes last and can go
            // below 165, e.g. 144 on a 720-pixel screen.
            channelColumnWidth = AppUtils.dpToPx(80);

            long manualWidth = AppPreferences.getInstance(contextRef.get()).getLong("maxPiconWidth", 0L);
            if (manualWidth > 0L)
                channelColumnWidth = (int) manualWidth + 55;

            if (channelColumnWidth > 275)
                channelColumnWidth = 275;

            if (channelColumnWidth < 165) {
                channelColumnWidth = 165;
            }

            if (!AppPreferences.getInstance(contextRef.get()).getBoolean("maxPiconWidthUpdated", false)
                    && channelColumnWidth > 165) {
                channelColumnWidth = 165;
            }

            int limit = AppUtils.getInstance(contextRef.get()).getScreenWidth() / 5;

            if (channelColumnWidth > limit)
                channelColumnWidth = limit;

            rowHeight = getRowHeight(false);

            if (!AppPreferences.getDefault().getBoolean("check_usepicons", true)) {
                channelColumnWidth = limit;
            }

        }

        // With the timer line the header is 40 dp with text 30 dp above its bottom, but never
        // under 50 pixels; otherwise it is 24 dp with text 10 dp above its bottom.
        if (showTimerLine) {
            headerHeight = AppUtils.dpToPx(40);
            headerTextOffset = headerHeight - AppUtils.dpToPx(30);

            if (headerHeight < 50) {
                headerHeight = 50;
                headerTextOffset = 15;
            }
        } else {
            headerHeight = AppUtils.dpToPx(24);
            headerTextOffset = headerHeight - AppUtils.dpToPx(10);
        }

        // Channel rows are only built when the list is empty, from a copy of the bouquet's
        // services after getServices has been called.
        if (channels.size() == 0) {
            ArrayList<EventSearch> tempChannels = new ArrayList<>();
            if (bouquet != null) {
                bouquet.getServices();
                CopyOnWriteArrayList<Service2> selectedChannels =
                        new CopyOnWriteArrayList<>(bouquet.services);

                for (Service2 next : selectedChannels) {
                    tempChannels.add(new EventSearch(contextRef.get(), next.getServiceRef(), next.name));
                }
                channels.addAll(tempChannels);
            }
        }
        iconSize = AppUtils.dpToPx(18);

        noEpgText = contextRef.get().getResources().getString(R.string.no_epg_data);

        highlightDefault = true;

        // The channel column colour follows picon_background_timeline: 0 default, 1 light,
        // anything else dark; transparent TV mode replaces it below.
        if (AppPreferences.getDefault().getInt(0, "picon_background_timeline") == 0)
            channelBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background_picon_default);
        else if (AppPreferences.getDefault().getInt(0, "picon_background_timeline") == 1)
            channelBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background_picon_light);
        else
            channelBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background_picon_dark);

        headerBackgroundColor = AppUtils.getInstance(contextRef.get())
                .getThemeColor(R.attr.color_timeline_background_picon_default);
        headerTextColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.colorActionbarText);

        drawColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_draw);
        dividerColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_divider);
        lineColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_lines);
        favColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_fav);

        AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_selected_border);
        AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_spinner);
        AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_titlepageindicator_outer);
        AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_background);

        // The transparent colour set applies only in TV mode with transparent_timeline on; in that
        // case plain event backgrounds are not filled.
        if (tvMode
                && AppPreferences.getInstance(contextRef.get()).getBoolean("transparent_timeline", false)) {
            currentColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_current_trans);
            eventBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background);
            primeTimeColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_prime_trans);
            selectedColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_selected_trans);
            channelBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background_picon_trans);
            recordColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_record_trans);

        } else {
            currentColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_current);
            eventBackgroundColor = AppUtils.getInstance(contextRef.get())
                    .getThemeColor(R.attr.color_timeline_background);
            primeTimeColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_prime);

            selectedColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_selected);
            recordColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_record);
        }

        drawEventBackground =
                tvMode
                        && !AppPreferences
                        .getInstance(contextRef.get()).getBoolean("transparent_timeline", false);

        invertedTextColor = AppUtils.getInstance(contextRef.get())
                .getThemeColor(R.attr.color_timeline_inverted_text);
        pastColor = AppUtils.getInstance(contextRef.get()).getThemeColor(R.attr.color_timeline_past);

        // Clears the cached channel data held in Database.
        Database.cachedChannels = null;

        // Picons appear only when both check_usepicons and picons_timeline are on.
        showPicons = AppPreferences.getDefault().getBoolean(
                "check_usepicons", true)
                && AppPreferences.getDefault().getBoolean("picons_timeline", true);

        spinnerBitmap = BitmapFactory.decodeResource(getResources(),
                AppUtils.getInstance(contextRef.get()).getThemeResource(
                        R.attr.icon_spinner));

        timerBitmap = BitmapFactory
                .decodeResource(getResources(),
                        AppUtils.getInstance(contextRef.get()).getThemeResource(
                                R.attr.icon_timeline_timer));
        timerJustPlayBitmap = BitmapFactory
                .decodeResource(
                        getResources(),
                        AppUtils.getInstance(contextRef.get())
                                .getThemeResource(
                                        R.attr.icon_timeline_timer_justplay));
        timerOfflineBitmap = BitmapFactory
                .decodeResource(
                        getResources(),
                        AppUtils.getInstance(contextRef.get())
                                .getThemeResource(
                                        R.attr.icon_timeline_timer_offline));
        BitmapFactory
                .decodeResource(
                        getResources(),
                        AppUtils.getInstance(contextRef.get())
                                .getThemeResource(
                                        R.attr.icon_timeline_timer_justplay_inverted));
        BitmapFactory
                .decodeResource(
                        getResources(),
                        AppUtils.getInstance(contextRef.get())
                                .getThemeResource(
                                        R.attr.icon_timeline_timer_offline_inverted));
        movieBitmap = BitmapFactory
                .decodeResource(getResources(),
                        AppUtils.getInstance(contextRef.get()).getThemeResource(
                                R.attr.icon_timeline_movie));
        movieSelectedBitmap = BitmapFactory
                .decodeResource(
                        getResources(),
                        AppUtils.getInstance(contextRef.get())
                                .getThemeResource(
                                        R.attr.icon_timeline_movie_selected));

        regularTypeface = Typeface.createFromAsset(getActivitySafe()
                .getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(
                getActivitySafe().getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");

        // Scale the spinner icon to 24 pixels
        Bitmap bmOrg = spinnerBitmap;
        Bitmap bmp = bmOrg;
        try {
            int width = bmOrg.getWidth();
            int height = bmOrg.getHeight();
            float newSize = 24;

            float scaleWidth = newSize / width;
            float scaleHeight = newSize / height;

            // The smaller of the two scale factors fits the spinner into a 24 by 24 box while
            // keeping its aspect ratio: 48 by 32 scales by 0.5 to 24 by 16.
            float scaleFactor = scaleWidth;
            if (scaleWidth > scaleHeight) {
                scaleFactor = scaleHeight;
            }

            Matrix matrix = new Matrix();

            matrix.postScale(scaleFactor, scaleFactor);

            if (width > 0 && height > 0) {

                Bitmap resizedBitmap = Bitmap.createBitmap(bmOrg, 0, 0, width,
                        height, matrix, true);

                BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
                resizedBitmap.getWidth();
                resizedBitmap.getHeight();
                bmp = bmd.getBitmap();
            }
        } catch (Exception e) {
        }

        // If scaling failed, the exception was swallowed and the unscaled bitmap is kept.
        spinnerBitmap = bmp;

        updateScreenSize();

        if (border > 0) {
            // Fit the border so that only complete rows are shown
            if (((screenHeight - headerHeight - 2 * border) / rowHeight) % rowHeight != 0) {
                // Adjusts the border so the area below the header holds whole rows: 1080 pixels
                // high, a 40-pixel header, border 50 and 130-pixel rows give (1080 - 100) / 130 =
                // 7 rows, diffHeight 1040 - 910 = 130 and border 65, leaving 910 pixels for
                // exactly 7 rows.
                int diffHeight = (screenHeight - headerHeight) - (screenHeight - 2 * border) / rowHeight * rowHeight;

                border = diffHeight / 2;

                if (screenHeight - (2 * border) - headerHeight > screenHeight)
                    border = 0;
            }
        }
        // The rectangles are built after the border is final because drawing uses them for the
        // column, header and outline.
        channelRect = new Rect(border, headerHeight + border, channelColumnWidth + border, screenHeight - border);

        headerRect = new Rect(border, border, screenWidth - border, headerHeight + border);
        borderRect = new Rect(border, border, screenWidth - border, screenHeight - border);

        // All three dates start from eventDate (nowDate from now) and shiftX is not reset here, so
        // callers that change the date reset it themselves.
        nowDate = Calendar.getInstance();

        startDate = Calendar.getInstance();
        startDate.setTime(eventDate);

        currentDate = Calendar.getInstance();
        currentDate.setTime(eventDate);

        // The shared paint is configured step by step and copied into the title, channel and
        // description TextPaints, so each copy keeps the size and typeface set just before it.
        paint.setColor(drawColor);
        paint.setAntiAlias(true);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());

        titleTextPaint = new TextPaint(paint);
        titleTextPaint.setAntiAlias(true);

        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);
        new TextPaint(paint).setAntiAlias(true);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(regularTypeface);

        channelTextPaint = new TextPaint(paint);
        channelTextPaint.setAntiAlias(true);

        paint.setTypeface(regularTypeface);

        paint.setTextSize(getDescTextSize());
        descTextPaint = new TextPaint(paint);
        descTextPaint.setAntiAlias(true);

        paint.setColor(invertedTextColor);
        new TextPaint(paint).setAntiAlias(true);

        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());

        new TextPaint(paint).setAntiAlias(true);

        paint.setColor(drawColor);
        // Channel text colour follows the column background so the name stays readable;
        // highlightDefault has just been set to true, so light backgrounds use the inverted text
        // colour.
        if (AppPreferences.getDefault().getInt(0, "picon_background_timeline") == 0) {
            channelTextColor = drawColor;
        } else if (AppPreferences.getDefault().getInt(0, "picon_background_timeline") == 1) {
            if (highlightDefault) {
                channelTextColor = invertedTextColor;
            } else {
                channelTextColor = drawColor;
            }
        } else {
            if (highlightDefault) {
                channelTextColor = drawColor;
            } else {
                channelTextColor = invertedTextColor;
            }
        }
        channelTextPaint.setColor(channelTextColor);

        gestureDetector = new GestureDetectorCompat(contextRef.get(), gestureListener);

        scroller = new OverScroller(contextRef.get());

        // prime_time is parsed as a number; a non-numeric value throws NumberFormatException out
        // of initializeView, and 0 keeps 20:15.
        long pt = Long.valueOf(AppPreferences.getInstance(contextRef.get()).getString("prime_time", "0"));
        if (pt > 0L) {
            primeTimeMinute = (int) pt;
        }

        // With a 1920-pixel screen and a 276-pixel column, 164 minutes are visible.
        visibleMinutes = (screenWidth - channelColumnWidth) / 10;

        // Without forceRefresh, the caller is expected to start the loader itself, as
        // updateCurrentDate does.
        if (forceRefresh)
            refreshData(true);

        AppUtils.log("initializeView end", false, false, false);
    }

    /**
     * Running means strictly started before nowDate and ending after it; events without start or
     * end times are never running.
     */
    public final boolean isRunningEvent(ProgramEvent e) {
        return e != null && e.start != null && e.start.getTime() < nowDate.getTimeInMillis()
                && e.end != null && e.end.getTime() > nowDate.getTimeInMillis();
    }

    /**
     * Prime time means starting at or before primeTimeMinute and ending after it or past midnight:
     * with 20:15, 19:45 to 20:30 qualifies, 20:00 to 01:00 qualifies because the end hour is
     * smaller, and 23:00 to 00:30 does not.
     */
    public final boolean isPrimeTimeEvent(ProgramEvent e) {
        return e != null && e.start != null && e.end != null && getMinuteOfDay(e.start) <= primeTimeMinute
                && (getMinuteOfDay(e.end) > primeTimeMinute || e.end.getHours() < e.start.getHours());
    }

    /**
     * Like isPrimeTimeEvent, but the start must also be under 20 minutes before prime time: 20:00
     * is 15 minutes before 20:15 and qualifies, 19:45 is 30 minutes before and does not.
     */
    public final boolean overlapsPrimeTime(ProgramEvent e) {
        return e != null && e.start != null && e.end != null && getMinuteOfDay(e.start) <= primeTimeMinute
                && (primeTimeMinute - getMinuteOfDay(e.start)) < 20
                && (getMinuteOfDay(e.end) > primeTimeMinute || e.end.getHours() < e.start.getHours());
    }

    /**
     * Scrolls one row when the new selection reaches an edge and redraws; it runs after
     * setNextEventUpAndDown has changed selectedEvent but before the next onDraw, so
     * selectedRowIndex still describes the previous row.
     */
    public final void moveSelection(boolean up) {

        // visibleRows - selectedRowIndex >= visibleRows - 2 simplifies to selectedRowIndex <= 2,
        // so moving up from one of the top two visible rows scrolls down one row, never past 0.
        if (up && (visibleRows - selectedRowIndex) >= visibleRows - 2) {
            shiftY += getRowHeight(AppUtils.getInstance(contextRef.get()).isTvLayout());

            if (shiftY > 0)
                shiftY = 0;
            lastRowShifted = false;
        } else if (!up && (visibleRows - selectedRowIndex) < 2) {
            Bouquet b = getSelectedBouquet();
            ArrayList sref = new ArrayList<>();

            b.getServices();
            for (Service2 s : b.services)
                sref.add(s.getServiceRef());

            // Uses the channel's position in the bouquet: with 10 services, positions 0 to 7
            // scroll one row, and position 8 scrolls once more only without a border and only once
            // until lastRowShifted is cleared by moving up.
            int foundPos = sref.indexOf(selectedChannel.serviceRef);
            if (foundPos < sref.size() - 2)
                shiftY -= getRowHeight(AppUtils.getInstance(contextRef.get()).isTvLayout());

            if (border == 0
                    && foundPos == sref.size() - 2
                    && !lastRowShifted) {
                shiftY -= getRowHeight(AppUtils.getInstance(contextRef.get()).isTvLayout());
                lastRowShifted = true;
            }
        }

        // Events near prime time may be centred; if centerOnEvent leaves shiftX alone, a plain
        // redraw is still needed.
        if (overlapsPrimeTime(selectedEvent)) {
            if (!centerOnEvent(selectedEvent, false)) {
                invalidate();
            }
        } else {
            invalidate();
        }
    }

    /**
     * Reloads only when the given service's row falls inside the loaded row range; nothing happens
     * while a load is running or when there is no bouquet.
     */
    public final void refreshIfChannelVisible(Service2 s) {
        if (loading)
            return;

        if (selectedBouquet == null && AppUtils.getInstance(contextRef.get()).getBouquets().size() > 0)
            selectedBouquet = (Bouquet) (AppUtils.getInstance(contextRef.get()).getBouquets().get(0));

        if (selectedBouquet == null)
            return;

        // found ends as the service's index in the bouquet, or the service count when it is not in
        // the bouquet or s is null.
        int found = 0;
        for (Service2 chan : selectedBouquet.getServices()) {
            if (chan != null && chan.getServiceRef() != null && s != null && chan.getServiceRef().equals(s.getServiceRef()))
                break;
            found++;
        }

        if (found >= firstLoadedRow && found <= lastLoadedRow) {
            AppUtils.log("refreshData needed for channel " + found + " Service: " + (s != null ? s.name : ""), false,
                    false, false);

            refreshData(false);
        } else
            AppUtils.log("Ignoring refreshdata because channel " + found + " is not in corridor " + firstLoadedRow + "-"
                    + lastLoadedRow, false, false, false);
    }

    /**
     * Only the screen size and corridors are recomputed; the layout rectangles stay as
     * initializeView built them.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * Each frame derives currentDate, starts a loader if the view left the loaded corridor, draws
     * every visible channel row with its events while keeping the selection valid, then draws the
     * channel column, the now line with past shading, and the time ruler on top.
     */
    @Override
    public final void onDraw(Canvas canvas) {

        if (isInEditMode())
            return;

        // A pending reload re-initialises once with the current bouquet and scroll position reset
        // to the top row.
        if (reloadPending && !reloadDone) {
            Bouquet bq = selectedBouquet;
            shiftY = 0;
            initializeView(startDate.getTime(), bq, true);
            reloadDone = true;
        }

        // currentDate is startDate plus -shiftX / 10 whole minutes: startDate 18:00 and shiftX
        // -1350 give 20:15.
        currentDate.setTimeInMillis(startDate.getTimeInMillis()
                + Math.round(shiftX) * -1 / 10 * 60 * 1000);

        // Positive when the left edge is in the past; only then are the now line and past shading
        // drawn.
        long diffSync = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();

        if (!loading) {

            boolean outOfCorridor;

            if (forceReload) {
                forceReload = false;
                outOfCorridor = true;
            } else {
                // Horizontal corridor: currentDate must lie from corridorBefore before
                // lastSyncTime to corridorAfter after it.
                boolean horizontalCorridor = lastSyncTime - corridorBefore <= currentDate.getTimeInMillis()
                        && lastSyncTime + corridorAfter >= currentDate.getTimeInMillis();

                // Vertical corridor: shiftY -2340 with rowHeight 117 gives first row 20, and a
                // 1080-pixel screen adds 1080 / 117 = 9, so last is 29; with rows 1 to 20 loaded,
                // 29 is outside and a load starts.
                int first = Float.valueOf(Math.abs(shiftY / rowHeight)).intValue();
                if (first < 1)
                    first = 1;
                int last = Float.valueOf(Math.abs(screenHeight / rowHeight)).intValue() + first;

                boolean verticalCorridor = first >= firstLoadedRow && first <= lastLoadedRow
                        && last <= lastLoadedRow && last >= firstLoadedRow;

                if (!horizontalCorridor) {
                    AppUtils.log("Need to sync data (horizontal)", false, false, false);
                }

                if (!verticalCorridor) {
                    AppUtils.log("Need to sync data (vertical) " + first + "/"
                            + last + " Last: " + firstLoadedRow + "/" + lastLoadedRow, false, false, false);
                }

                outOfCorridor = !horizontalCorridor || !verticalCorridor;
            }

            // lastSyncTime is moved to the new position, so the horizontal corridor is measured
            // around it from now on; a loader still running is cancelled before the new one
            // starts.
            if (outOfCorridor) {
                loading = true;

                lastSyncTime = currentDate.getTimeInMillis();

                AppUtils.log("onDraw out of corridor " + currentDate.getTime(), false, false, false);
                if (dataLoader != null)
                    dataLoader.cancel(true);

                dataLoader = new TimelineDataLoader(this, contextRef.get(), selectedBouquet, currentDate, noEpgText,
                        false);
                dataLoader.executeOnExecutor(AppUtils.getInstance(getActivitySafe()).getExecutor(1));
            }
        }

        // Nothing is drawn while a reload is pending, but the load check above has already run.
        if (reloadPending)
            return;

        paint.setColor(lineColor);
        // visibleRows is recounted each frame and selectedRowIndex takes its value when the
        // selected event is reached.
        visibleRows = 0;
        int i = 0;
        boolean eventdrawn = false;
        for (EventSearch channel : channels) {
            // Row top for this channel; rows past the bottom edge end the loop, and separators are
            // drawn only for rows below the header.
            float rowY = headerHeight + shiftY + border + rowHeight * i;
            int bottom = screenHeight - border;
            if (rowY > bottom)
                break;
            if (rowY > headerHeight + border) {
                bottom -= 10;
                if (rowY < bottom) {
                    canvas.drawLine(border, rowY, screenWidth - border, rowY, paint);
                }
            }

            // Events are drawn only for rows whose top is above 10 pixels short of the bottom
            // edge.
            if (rowY >= -headerHeight + border && rowY < screenHeight - border - 10) {
                visibleRows++;
                int rowTop = (int) (headerHeight + shiftY + rowHeight * i);
                int cnt = 0;

                for (ProgramEvent ps : channel.events) {
                    // Event start in pixels: starting 30 minutes after currentDate with a
                    // 145-pixel column gives 300 + 145 = 445; an event starting 30 minutes earlier
                    // gives -155.
                    int leftBound = Math.round((ps.start.getTime() - currentDate.getTimeInMillis()) / 1000L / 60L) * 10
                            + channelColumnWidth + border;
                    int le = screenWidth - border;
                    ArrayList cal = channel.events;

                    // An event starting beyond the right edge ends this row, since later events
                    // start even further right, unless the selected event belongs to this channel
                    // and has not yet been drawn; then centerOnEvent is asked to bring it into
                    // view.
                    if (leftBound > le) {
                        boolean found = false;
                        if (!eventdrawn && selectedEvent != null
                                && selectedEvent.getServiceRef().equals(ps.getServiceRef())) {
                            for (Object psc : cal) {
                                if (((ProgramEvent) psc).isSameEvent(selectedEvent)) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (!found) {
                            break;
                        }
                        AppUtils.log("Centering selected event", false, false, false);
                        centerOnEvent(selectedEvent, false);
                    }

                    // Events starting left of the event area are pushed 5 more pixels left;
                    // clamping below brings them back to the column edge.
                    if (leftBound < channelColumnWidth + border)
                        leftBound -= 5;

                    // The right end is the duration in whole minutes, replaced by the next event's
                    // start if there is one: 445 plus 45 minutes is 895, but a next start at 21:20
                    // with currentDate 20:00 gives 945.
                    int rightBound = ps.durationSeconds / 60 * 10 + leftBound;
                    if (cnt < cal.size() - 1) {
                        ProgramEvent psp = (ProgramEvent) cal.get(cnt + 1);
                        rightBound = Math.round((psp.start.getTime() - currentDate.getTimeInMillis()) / 1000L / 60L) * 10
                                + channelColumnWidth + border;
                    }

                    /* Draw left separator */
                    if (leftBound > channelColumnWidth + border && leftBound < screenWidth - border) {
                        int top = border + rowTop;
                        canvas.drawLine(leftBound, top, leftBound, top + rowHeight, paint);
                    }
                    /* Draw right separator */
                    if (rightBound > channelColumnWidth + border && rightBound < screenWidth - border) {
                        int top = rowTop + border;
                        canvas.drawLine(rightBound, top, rightBound, top + rowHeight, paint);
                    }
                    /* Draw closing separator of the last event */
                    if (cnt == cal.size() - 1
                            && rightBound > channelColumnWidth + border
                            && rightBound < screenWidth - border) {
                        int top = rowTop + border;
                        canvas.drawLine(rightBound, top, rightBound, top + rowHeight, paint);
                    }

                    // ps.watched only marks a movie when showMovies is on.
                    boolean recorded = ps.recorded;
                    boolean recordedMovie = showMovies && ps.watched;

                    boolean drawMovie = highlightDefault;

                    // Select the initial event
                    if ((selectedEvent == null || selectedEvent.linked)
                            && ((initWithNowDate && ps.isRunningNow())
                            || (!initWithNowDate && ps.isRunningAt(currentDate.getTime(), 0L)))) {

                        // With a linked placeholder selected, only the running event on the
                        // placeholder's own channel replaces it; with no selection, the first
                        // running event found in row order wins.
                        if (selectedEvent != null && selectedEvent.linked) {
                            String ref = selectedEvent.getServiceRef();
                            if (channel.serviceRef.equals(ref)) {
                                initWithNowDate = false;
                                ps.loadDetails();
                                selectedEvent = ps;
                                if (!suppressCentering)
                                    centerOnEvent(ps, false);
                            }
                        } else {
                            initWithNowDate = false;
                            ps.loadDetails();
                            selectedEvent = ps;
                            if (!suppressCentering)
                                centerOnEvent(ps, false);
                        }
                    }

                    int rb;
                    boolean selectedDrawn;
                    boolean justplay;
                    boolean offlineTimer;

                    // Drawing priority for the block background: selection first, then recording,
                    // then prime time, then running now, and finally the plain background in TV
                    // mode.
                    if (selectedEvent != null && selectedEvent.isSameEvent(ps)) {
                        selectedChannel = channel;

                        selectedRowIndex = visibleRows;

                        // Visible means fully inside the event area or spanning all of it;
                        // anything partly hidden asks centerOnEvent, which may decline.
                        boolean visible = (rightBound <= screenWidth - border
                                && leftBound >= channelColumnWidth + border)
                                || (leftBound <= channelColumnWidth + border
                                && rightBound > screenWidth - border);

                        if (!visible && !suppressCentering) {
                            centerOnEvent(selectedEvent, false);
                        }

                        // The block is clamped to the event area before filling; leftBound keeps
                        // the clamped value, so the title starts at the visible part.
                        int leftBoundThis = channelColumnWidth + border;
                        if (leftBound >= leftBoundThis)
                            leftBoundThis = leftBound;
                        rb = screenWidth - border;
                        if (rightBound <= rb)
                            rb = rightBound;
                        if (rb >= leftBoundThis) {
                            int top = border + rowTop;
                            Rect rect = new Rect(leftBoundThis, top, rb, rowHeight + top);

                            paint.setColor(selectedColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1.0F);
                            paint.setColor(drawColor);
                        }

                        selectedDrawn = true;
                        eventdrawn = true;
                        leftBound = leftBoundThis;
                        drawMovie = true;
                        justplay = false;
                        offlineTimer = false;
                    } else if (recorded) {
                        // Draw record
                        if (leftBound < channelColumnWidth + border)
                            leftBound = channelColumnWidth + border;
                        rb = screenWidth - border;
                        if (rightBound <= rb)
                            rb = rightBound;
                        if (rb > leftBound) {
                            // justplay is set when the timer's marginBefore equals 1 (favourite
                            // colour and its own icon); offlineTimer is set when the found timer
                            // is unset.
                            TimerData te = AppUtils.getInstance(contextRef.get()).findTimer(ps, false);
                            offlineTimer = te != null && te.isUnset();

                            paint.setColor(recordColor);

                            // Recorded blocks are filled, then outlined in the event background
                            // colour.
                            if (te != null && te.marginBefore == 1) {
                                paint.setColor(favColor);
                                justplay = true;
                            } else {
                                justplay = false;
                            }

                            int top = border + rowTop;
                            Rect rect = new Rect(leftBound, top, rb, top + rowHeight);

                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1.0F);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(eventBackgroundColor);
                            canvas.drawRect(rect, paint);
                            paint.setStyle(Paint.Style.FILL);
                            selectedDrawn = false;
                            drawMovie = true;
                        } else {
                            selectedDrawn = false;
                            justplay = false;
                            offlineTimer = false;
                        }
                    } else {
                        rb = rightBound;
                        selectedDrawn = false;
                        justplay = false;
                        offlineTimer = false;
                    }

                    /* Drawn if within prime time */
                    boolean drawnPrimeTime = false;
                    // Prime time and running-now colours are only applied to blocks that are
                    // neither selected nor recorded, and prime time takes precedence over running.
                    if (!selectedDrawn && !recorded && isPrimeTimeEvent(ps)) {
                        if (leftBound < channelColumnWidth + border)
                            leftBound = channelColumnWidth + border;
                        if (rb > screenWidth - border)
                            rb = screenWidth - border;
                        if (rb > leftBound) {
                            paint.setColor(primeTimeColor);

                            int top = border + rowTop;
                            Rect rect = new Rect(leftBound, top, rb, top + rowHeight);

                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            drawnPrimeTime = true;
                        }
                    }

                    /* Drawn if on air */
                    if (isRunningEvent(ps) && !selectedDrawn && !recorded && !drawnPrimeTime) {
                        if (leftBound < channelColumnWidth + border)
                            leftBound = channelColumnWidth + border;
                        if (rb > screenWidth - border)
                            rb = screenWidth - border;
                        if (rb > leftBound) {
                            int top = border + rowTop;
                            Rect rect = new Rect(leftBound, top, rb, rowHeight + top);

                            paint.setColor(currentColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setStrokeWidth(1.0F);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(eventBackgroundColor);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStyle(Paint.Style.FILL);
                        }

                    } else if (drawEventBackground && !selectedDrawn && !drawnPrimeTime && !recorded) {
                        // Plain event backgrounds are filled only when drawEventBackground is on,
                        // i.e. in TV mode without the transparent timeline.
                        if (leftBound < channelColumnWidth + border)
                            leftBound = channelColumnWidth + border;
                        if (rb > screenWidth - border)
                            rb = screenWidth - border;
                        if (rb > leftBound) {
                            int top = border + rowTop;
                            Rect rect = new Rect(leftBound, top, rb, rowHeight + top);

                            paint.setColor(eventBackgroundColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                        }
                    }

                    // Timer icon
                    if (recorded) {
                        // The timer icon needs a block wider than two icons and must lie inside
                        // the event area; otherwise recorded is cleared, so the title does not
                        // reserve space for it.
                        int diffnow = Math.abs(leftBound - rb);
                        int r = iconSize;
                        if (diffnow > r * 2) {
                            int iconX = rb - r - 2;
                            if (iconX > channelColumnWidth + border && rb < screenWidth - border) {
                                int iconY = rowTop + border + rowHeight - r - 1;
                                if (justplay) {
                                    canvas.drawBitmap(timerJustPlayBitmap, iconX, iconY, paint);
                                } else if (offlineTimer) {
                                    canvas.drawBitmap(timerOfflineBitmap, iconX, iconY, paint);
                                } else {
                                    canvas.drawBitmap(timerBitmap, iconX, iconY, paint);
                                }
                            } else {
                                recorded = false;
                            }
                        } else {
                            recorded = false;
                        }
                    }

                    // Movie icon
                    int lir = iconSize;
                    // The movie icon goes left of the timer icon when both are shown, hence the
                    // doubled offset; if the block is too narrow, recordedMovie is cleared for the
                    // same reason as above.
                    if (recordedMovie) {
                        if (recorded)
                            lir *= 2;

                        if (Math.abs(leftBound - rb) > lir) {
                            if (drawMovie) {
                                canvas.drawBitmap(movieSelectedBitmap, rb - lir - 2,
                                        border + rowTop + rowHeight - iconSize - 1, paint);
                            } else {
                                canvas.drawBitmap(movieBitmap, rb - lir - 2,
                                        border + rowTop + rowHeight - iconSize - 1, paint);
                            }
                        } else {
                            recordedMovie = false;
                        }
                    }

                    /* Draw title */
                    if (leftBound < screenWidth - border && rb > channelColumnWidth + border) {

                        if (leftBound < channelColumnWidth + border)
                            leftBound = channelColumnWidth + border;
                        if (rb > screenWidth - border)
                            rb = screenWidth - border;

                        // A missing title or the placeholder "*****" shows the no-EPG text.
                        String title = ps.getTitle();
                        if (title == null || title.equals("*****")) {
                            title = noEpgText;
                        }

                        // Text width is the block width less 20 pixels of padding, less one icon
                        // width for each icon that was actually drawn when enough room remains.
                        int boundWidth = rb - leftBound;
                        int descTextWidth = Math.abs(boundWidth) - 20;

                        if (recorded && descTextWidth - lir - 20 >= 0)
                            descTextWidth -= iconSize;

                        if (recordedMovie && descTextWidth - lir - 20 >= 0)
                            descTextWidth -= iconSize;

                        int xRight = channelColumnWidth + border;
                        if (leftBound < xRight) {
                            int correctedDTW = descTextWidth - (xRight - leftBound);

                            double widthTextFront = title.length() * 1.7 * 10;

                            if (correctedDTW < widthTextFront) {
                                xRight = (int) (channelColumnWidth + border - (widthTextFront - correctedDTW));
                                correctedDTW = (int) widthTextFront;
                                if (correctedDTW > descTextWidth) {
                                    xRight = leftBound;
                                    correctedDTW = descTextWidth;
                                }
                            }

                            descTextWidth = correctedDTW;
                        } else
                            xRight = leftBound;

                        // Titles are drawn only when there is width and the event lasts at least
                        // 10 minutes.
                        if (descTextWidth > 0 && ps.durationSeconds / 60 >= 10) {

                            TextPaint titlePaint = titleTextPaint;
                            StaticLayout layout = new StaticLayout(title, titlePaint,
                                    descTextWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);

                            int tm = layout.getHeight() / layout.getLineCount();

                            // Shorten the title until it fits into one line
                            while (layout.getLineCount() > 1 && title.length() > 2) {
                                // Removes two characters per pass until the title fits one line or
                                // is at most two characters long.
                                title = title.substring(0, title.length() - 2);

                                layout = new StaticLayout(title, titlePaint,
                                        descTextWidth, Layout.Alignment.ALIGN_NORMAL,
                                        1f, 1f, false);
                            }

                            // Linked placeholders centre their single line; real events place the
                            // title above the row middle to leave room for the time line:
                            // rowHeight 117 and a 28-pixel line give 58 - 28 + 5 = 35.
                            int m;
                            if (ps.linked)
                                m = (rowHeight / 2) - (tm / 2);
                            else
                                m = rowHeight / 2 - tm + 5;

                            canvas.save();

                            // The title starts 15 pixels right of the block start, and the time
                            // line below uses the same x.
                            xRight += 15;
                            float textX = xRight;
                            canvas.translate(textX, border + rowTop + 5 + m);

                            if (layout.getHeight() > rowHeight) {
                                tm = layout.getHeight() / layout.getLineCount();
                                int lines = rowHeight / tm;
                            }

                            // The clip keeps exactly one line of title.
                            canvas.clipRect(new Rect(0, 0, descTextWidth, tm));
                            layout.draw(canvas);
                            canvas.restore();

                            // Draw subtitle

                            layout.getHeight();
                            // The time line starts 3 pixels higher than one title line below the
                            // title; ah is the height left for it: 117 - 25 - 10 = 82.
                            tm -= 3;

                            int ah = rowHeight - tm - 5 - 5;

                            // The start - end line is drawn only when more than 10 pixels remain,
                            // the block is wider than 100 pixels and the event is not linked.
                            if (ah > 10 && boundWidth > 100 && !ps.linked) {
                                TextPaint textshortS = descTextPaint;

                                paint.setColor(lineColor);

                                String line;
                                if (ps.start != null && ps.end != null) {
                                    line = Database.getTimeFormat().format(ps.start) + " - "
                                            + Database.getTimeFormat().format(ps.end);
                                } else {
                                    line = "";
                                }
                                StaticLayout textshort = new StaticLayout(line,
                                        textshortS, descTextWidth,
                                        Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);

                                // If start and end do not fit on one line, only the start time is
                                // shown.
                                if (textshort.getLineCount() > 1) {
                                    String shortLine = ps.start != null && ps.end != null
                                            ? Database.getTimeFormat().format(ps.start) : line;
                                    textshort = new StaticLayout(shortLine,
                                            textshortS, descTextWidth,
                                            Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);
                                }
                                canvas.save();

                                canvas.translate(textX, border + rowTop + tm + 5 + m);

                                int clipHeight = ah - 12;

                                if (textshort.getLineCount() > 0) {
                                    // The clip is cut to whole lines: 82 pixels with 20-pixel
                                    // lines leaves 80.
                                    int lineHeight = textshort.getHeight() / textshort.getLineCount();
                                    // Cut away incomplete lines
                                    clipHeight = lineHeight * (ah / lineHeight);
                                }

                                canvas.clipRect(new Rect(0, 0, descTextWidth, clipHeight));

                                textshort.draw(canvas);

                                canvas.restore();

                                paint.setColor(drawColor);
                            }
                        }
                        paint.setColor(lineColor);
                    }
                    cnt++;
                }
            }
            i++;
        }

        // The selected event was not drawn this frame: its channel is looked up and a nearby event
        // there becomes the selection, once per event thanks to lastFallbackEvent.
        if (!eventdrawn && selectedEvent != null && !selectedEvent.isSameEvent(lastFallbackEvent)) {
            selectedEvent.getTitle();
            selectedEvent.getInfo();
            lastDrawnEvent = selectedEvent;

            int channelId = 0;
            for (EventSearch channel : channels) {
                if (channel.serviceRef.equals(selectedEvent.getServiceRef())) {
                    if (scrollToSelected) {
                        // A pending scrollToSelected scrolls that channel's row to the top, e.g.
                        // index 3 with 117-pixel rows gives shiftY -351.
                        shiftY = rowHeight * channelId * -1;
                        scrollToSelected = false;
                    }
                    AppUtils.log("Ignoring setting for event: " + shiftY + " " + selectedEvent.getTitle()
                            + "/" + selectedEvent.getInfo(), false, false, false);
                    lastFallbackEvent = selectedEvent;
                    setFallbackSelectedEvent(channel);

                    break;
                }
                channelId++;
            }
        } else if (!eventdrawn && selectedEvent == null) {
            // Without any selection, the fallback searches all channels.
            AppUtils.log("Selected event not written, fallback", false, false, false);
            setFallbackSelectedEvent(null);
        }
        // Once the selection is drawn, the guard is cleared so a later disappearance triggers the
        // fallback again.
        if (eventdrawn)
            lastFallbackEvent = null;

        // The channel column is drawn after the events so it covers blocks reaching left of the
        // event area.
        drawChannels(canvas);

        if (diffSync > 0L) {
            // Line for the current time and shading of the past
            int timerOffset = Math.round(diffSync / 1000L / 60L) * 10;

            // Now line position: with now 20:47 and currentDate 20:00, 47 * 10 + 145 = 615 pixels.
            timerOffset += channelColumnWidth + border;
            if (timerOffset > channelColumnWidth + border && timerOffset < screenWidth - border) {
                paint.setColor(dividerColor);
                paint.setAlpha(120);
                paint.setStrokeWidth(3.0F);
                canvas.drawLine(timerOffset, headerHeight + border, timerOffset, screenHeight - border, paint);

                paint.setColor(drawColor);
                paint.setAlpha(200);
                paint.setStrokeWidth(1.0F);
            }
            // The past is shaded from the column edge up to the now line even when that line is
            // right of the screen, which shades the whole area; the shading covers the header band
            // too, but the ruler drawn next paints over it.
            paint.setColor(pastColor);
            paint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect(border + channelColumnWidth, border, timerOffset - 1, screenHeight - border);
            canvas.drawRect(rect, paint);
        }
        drawTimeRuler(canvas, headerHeight, currentDate);
    }

    /**
     * Pans the grid by hand: the first 10 pixels of movement fix the axis for the whole drag,
     * shiftY stays between -getLimitY and 0, and every event also goes to the gesture detector;
     * the event is always consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // MotionEvent actions 0, 1 and 2 are down, up and move; the scroll offsets at touch-down
        // measure how far the drag went.
        if (action == 0) {
            touchX = x;
            touchY = y;
            touchStartShiftX = shiftX;
            touchStartShiftY = shiftY;
        } else if (action == 1) {
            float distanceX = touchStartShiftX - shiftX;
            touchDistanceY = touchStartShiftY - shiftY;
            // Moving 10 pixels or more on either axis counts as a scroll, and an open contextual
            // action mode is closed.
            if (!(Math.abs(distanceX) < 10.0F) || !(Math.abs(touchDistanceY) < 10.0F)) {
                ActionMode mode = actionMode;
                if (mode != null) {
                    mode.finish();
                }
                BaseTimerFragment timerFragment = BaseActivity.currentService;
            }
            touchX = -1.0F;
            touchY = -1.0F;
            // The last axis is kept after the finger lifts.
            lastScrollDirection = scrollDirection;
            scrollDirection = -1;
        } else if (action == 2) {
            // Decide once whether the gesture scrolls horizontally (0) or vertically (1)
            if (scrollDirection == -1) {
                // The axis with the larger movement wins once either exceeds 10 pixels; later
                // moves keep it.
                if (Math.abs(x - touchX) > 10 || Math.abs(y - touchY) > 10) {
                    if (Math.abs(x - touchX) > Math.abs(y - touchY)) {
                        scrollDirection = 0;
                    } else {
                        scrollDirection = 1;
                    }
                }
            }
            if (touchX == -1.0F) {
                touchX = x;
                touchY = y;
            } else if (Math.abs(x - touchX) > 10 || Math.abs(y - touchY) > 10) {
                // Only the locked axis moves and only its reference point advances, so a
                // horizontal drag never shifts the rows.
                if (scrollDirection == 0) {
                    shiftX = x - touchX + shiftX;
                    touchX = x;
                } else {
                    shiftY = y - touchY + shiftY;
                    touchY = y;
                }
                // Scrolling stops at the first row at the top and at getLimitY at the bottom; if
                // all rows fit on the screen, shiftY stays at 0.
                if (shiftY > 0.0F) {
                    shiftY = 0.0F;
                }
                float limit = getLimitY() * -1;
                if (shiftY < limit) {
                    shiftY = limit;
                    if (channels.size() * rowHeight < screenHeight - headerHeight) {
                        shiftY = 0.0F;
                    }
                }
                ActionMode mode = actionMode;
                if (mode != null) {
                    mode.finish();
                }
                BaseTimerFragment timerFragment = BaseActivity.currentService;
                invalidate();
            }
        }
        // The gesture detector sees every event, including the ones handled above.
        gestureDetector.onTouchEvent(event);
        touchUsed = true;
        return true;
    }

    /**
     * Starts a loader for the current position unless one is already loading, and redraws in both
     * cases.
     */
    public final void refreshData(boolean forceInit) {
        if (!loading) {
            loading = true;

            lastSyncTime = currentDate.getTimeInMillis();
            AppUtils.log("refreshData() " + currentDate.getTime(), false, false, false);
            if (dataLoader != null)
                dataLoader.cancel(true);

            dataLoader = new TimelineDataLoader(this, contextRef.get(), selectedBouquet, currentDate, noEpgText,
                    forceInit);
            dataLoader.executeOnExecutor(AppUtils.getInstance(getActivitySafe()).getExecutor(1));
        }
        invalidate();
    }

    /**
     * Selects the first non-linked event running now on the first channel; if there is none, the
     * old selection stays, and centerOnEvent or a redraw follows either way.
     */
    public final void selectCurrentEvent() {
        CopyOnWriteArrayList<EventSearch> list = channels;
        if (list != null && list.size() > 0) {
            for (ProgramEvent e : channels.get(0).events) {
                if (e.isRunningNow() && !e.linked) {
                    e.loadDetails();
                    selectedEvent = e;
                    break;
                }
            }
        }
        if (!centerOnEvent(selectedEvent, false)) {
            invalidate();
        }
    }

    /**
     * Jumps to date c by resetting shiftX and re-initialising; with forceInit the selection is
     * cleared and a loader starts at once, cancelling any running one even if loading was already
     * set.
     */
    public final void updateCurrentDate(Calendar c, boolean forceInit) {
        startDate = c;
        currentDate = c;
        AppUtils.log("Timeline setCurrentDate " + Database.getTimeStampFormat().format(currentDate.getTime()), false,
                false, false);
        shiftX = 0;
        if (forceInit) {
            initializeView(startDate.getTime(), selectedBouquet, false);
            selectedEvent = null;
            loading = true;
            lastSyncTime = currentDate.getTimeInMillis();
            AppUtils.log("onDraw out of corridor " + currentDate.getTime(), false, false, false);
            if (dataLoader != null)
                dataLoader.cancel(true);

            dataLoader = new TimelineDataLoader(this, contextRef.get(), selectedBouquet, currentDate, noEpgText, false);
            dataLoader.executeOnExecutor(AppUtils.getInstance(getActivitySafe()).getExecutor(1));
        } else {
            // Without forceInit, initializeView's own refresh starts the load, which does nothing
            // while another load is running.
            initializeView(startDate.getTime(), selectedBouquet, true);
            invalidate();
        }
    }

    public void setCurrentDate(Calendar c) {
        updateCurrentDate(c, false);
    }

    public void applyCurrentDate(Calendar c, boolean forceInit) { updateCurrentDate(c, forceInit); }

    /**
     * Picks the first event that isRunningAt currentDate with a 70-minute argument, first in the
     * given channel, then in channel order; if nothing matches, the selection stays unchanged.
     */
    public void setFallbackSelectedEvent(EventSearch e) {
        ProgramEvent ps = null;
        EventSearch f = null;

        if (e != null) {
            for (ProgramEvent candidate : e.events) {
                if (candidate.isRunningAt(currentDate.getTime(), 70 * 60 * 1000L)) {
                    ps = candidate;
                    f = e;
                    break;
                }
            }
        }

        if (ps == null) {
            // Go back to the full list
            for (EventSearch s : channels) {
                // Once a match exists, later channels are skipped.
                if (ps == null) {
                    for (ProgramEvent candidate : s.events) {
                        if (candidate.isRunningAt(currentDate.getTime(), 70 * 60 * 1000L)) {
                            f = s;
                            ps = candidate;
                            break;
                        }
                    }
                }
            }
        }
        // The match becomes the selection along with its channel, and a redraw follows when
        // centerOnEvent does not move the view.
        if (ps != null) {
            ps.loadDetails();
            selectedEvent = ps;
            selectedChannel = f;
            if (!suppressCentering && !centerOnEvent(ps, false)) {
                invalidate();
            }
        }
    }

    public void setInitWithNowDate(boolean doInit) {
        initWithNowDate = doInit;
    }

    /**
     * Moves the selection one channel up or down, choosing the event in the next row the same way
     * the current one was picked, then scrolls with moveSelection; if nothing suitable is found,
     * the data is reloaded.
     */
    public void setNextEventUpAndDown(boolean up) {
        if (selectedEvent == null || selectedChannel == null) {
            AppUtils.log("Selected event is null", false, false, false);
            setFallbackSelectedEvent(null);
            return;
        }
        // Only real events update lastRealEvent and the running/prime flags, so walking through
        // linked placeholders keeps the earlier mode.
        if (!selectedEvent.linked) {
            lastRealEvent = selectedEvent;
        }
        if (!selectedEvent.linked && !selectedEvent.isExcluded()) {
            runningSelected = isRunningEvent(selectedEvent);
        }
        if (!selectedEvent.linked && !selectedEvent.isExcluded()) {
            primeTimeSelected = isPrimeTimeEvent(selectedEvent);
        }

        boolean hasRunning = false;
        boolean hasPrimeTime = false;

        boolean hasAnything = false;

        // hasRunning and hasPrimeTime follow either the kept flags or the current event;
        // hasAnything holds only when neither applies.
        if (runningSelected) {
            hasRunning = true;
        } else if (isRunningEvent(selectedEvent) && !selectedEvent.linked && !selectedEvent.isExcluded()) {
            hasRunning = true;
        }

        if (primeTimeSelected) {
            hasPrimeTime = true;
        } else if (isPrimeTimeEvent(selectedEvent) && !selectedEvent.linked && !selectedEvent.isExcluded()) {
            hasPrimeTime = true;
        }

        if (!hasRunning && !hasPrimeTime)
            hasAnything = true;

        for (int i = 0; i < channels.size(); i++) {
            EventSearch e = channels.get(i);
            // Moving up from the second row or down from the first row only sends the menu help
            // events; the move itself continues below.
            if (i == 1 && up) {
                if (e.equals(selectedChannel)) {
                    AppUtils.getInstance(getActivitySafe()).sendEvent(null, "TIMELINE_MENU_HELP");
                }
            } else if (i == 0 && !up) {
                if (e.equals(selectedChannel)) {
                    AppUtils.getInstance(getActivitySafe()).sendEvent(null, "TIMELINE_MENU_HELP_HIDE");
                }
            }
            // Moving up from the first row activates the menu and leaves the selection unchanged.
            if (i == 0 && up) {
                if (e.equals(selectedChannel)) {
                    AppUtils.getInstance(getActivitySafe()).sendEvent(null, "TIMELINE_ACTIVATE_MENU");
                    return;
                }
            }
            if (e.equals(selectedChannel)) {
                // Strategies are tried in order and each one returns on the first match: an event
                // running at currentDate (hasAnything), a prime-time event, an event running now.
                if (hasAnything && ((up && i >= 0) || (!up && i < channels.size() - 1))) {
                    for (ProgramEvent ps : channels.get(up ? i - 1 : i + 1).events) {
                        if (ps.isRunningAt(currentDate.getTime(), 70 * 60 * 1000L)) {
                            selectedEvent = ps;
                            ps.loadDetails();
                            moveSelection(up);
                            return;
                        }
                    }
                }

                if (hasPrimeTime && ((up && i >= 0) || (!up && i < channels.size() - 1))) {
                    for (ProgramEvent ps : channels.get(up ? i - 1 : i + 1).events) {
                        if (isPrimeTimeEvent(ps)) {
                            selectedEvent = ps;
                            ps.loadDetails();
                            moveSelection(up);
                            return;
                        }
                    }
                }
                if (hasRunning && ((up && i >= 0) || (!up && i < channels.size() - 1))) {
                    for (ProgramEvent ps : channels.get(up ? i - 1 : i + 1).events) {
                        if (isRunningEvent(ps)) {
                            selectedEvent = ps;
                            ps.loadDetails();
                            moveSelection(up);
                            return;
                        }
                    }
                }
                CopyOnWriteArrayList<EventSearch> list = channels;
                ProgramEvent nextEvent;
                // Find closest if not available
                ProgramEvent currentEvent = selectedEvent;
                int step = up ? -1 : 1;
                // Neighbour row index: cnt is i - 1 going up and i + 1 going down; going up from
                // row 0 has already returned above.
                int cnt = i + step;
                if (cnt >= 0) {
                    try {
                        if (cnt < list.size()) {
                            nextEvent = findClosestEvent(currentEvent, list.get(cnt).events);

                            int cntFirst = cnt;
                            // The first pass checks the neighbour row again and then moves further
                            // in the same direction; row 0 is only reached by the first call.
                            while (nextEvent == null && cntFirst > 0 && cntFirst < list.size()) {
                                nextEvent = findClosestEvent(currentEvent, list.get(cntFirst).events);
                                cntFirst += step;
                            }

                            if (nextEvent == null) {
                                // Take the first later event, otherwise the last event of the channel
                                while (nextEvent == null && cnt >= 0 && cnt < list.size()) {
                                    // Takes the first event that starts later than the current
                                    // one, or the channel's last event if none does; empty
                                    // channels yield null and the search moves to the next
                                    // channel.
                                    Iterator itp = list.get(cnt).events.iterator();
                                    nextEvent = null;
                                    while (itp.hasNext()) {
                                        nextEvent = (ProgramEvent) itp.next();
                                        if (currentEvent.getStartTime() < nextEvent.getStartTime()) {
                                            break;
                                        }
                                    }
                                    cnt += step;
                                }
                            }
                        } else {
                            nextEvent = null;
                        }
                    } catch (Exception ex) {
                        // An exception during the search counts as nothing found, so the method
                        // ends with a reload.
                        AppUtils.logError("Exception in findClosestEvent", ex);
                        nextEvent = null;
                    }
                } else {
                    nextEvent = null;
                }

                // Events found by this search are selected without loadDetails.
                if (nextEvent != null) {
                    selectedEvent = nextEvent;
                    Objects.toString(nextEvent);
                    moveSelection(up);
                    return;
                }
            }
        }
        // Reached when no channel matched the selected channel or no candidate was found; the data
        // is reloaded instead.
        AppUtils.log("No event found 1", false, false, false);
        refreshData(false);
    }

    /**
     * Sets the selection from outside, loads its details, scrolls to it horizontally, requests the
     * vertical scroll to its row, and refreshes the running/prime-time flags for real events.
     */
    public void setSelectedEvent(ProgramEvent n) {
        selectedEvent = n;
        if (n != null)
            n.loadDetails();
        centerOnEvent(selectedEvent, false);
        scrollToSelected = true;
        invalidate();
        if (selectedEvent != null && !selectedEvent.linked) {
            runningSelected = isRunningEvent(selectedEvent);
        }
        if (selectedEvent != null && !selectedEvent.linked) {
            primeTimeSelected = isPrimeTimeEvent(selectedEvent);
        }
    }
}
