/*
 * Draws a scrollable EPG timeline on a Canvas. It has a header with the date, half-hour labels and
 * an optional timer bar, a picon or channel-name column on the left, and one row of program blocks
 * per service at 12 pixels per minute. Horizontal drags move shiftX, which onDraw turns into
 * currentDate on every frame; vertical drags move the static shiftY, which decides the visible
 * rows. initializeView reads preferences, theme colors and sizes and must run before drawing;
 * onDraw starts a background NorleFenTask whenever needsSync finds the visible time or rows
 * outside the last loaded window. handleTap maps a tap back to a row and a time and drives
 * selection, popups, detail views and the contextual action bar, while several layout values and
 * both row lists are static and shared by all instances.
 */
package de.zenrotec.dreamepg.epgtimeline;

import app.action.PiconDownloadRequest;
import app.action.TaskManager;
import app.action.ZapFailedAction;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import androidx.core.view.ViewCompat;

import app.AppUtils;
import app.EpgHelper;
import app.StringUtils;

import app.time.DateFormatter;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.dialog.EventDialogFragment;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;

import app.norlefen.NorleFenTask;

import app.format.Database;

import gesture.GestureListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.epg.list.EventCursorAdapter;

import prefs.Preferences;

import app.tasks.TaskRunnable;

import timeline.EventSearch;
import timeline.TimelineActionCallback;

import app.timer.edit.TimerData;

import util.DateUtils;

/**
 * Time maps to x at 12 pixels per minute throughout: x = channelWidth + (minutes after
 * currentDate) * 12, so 360 pixels span 30 minutes and 720 pixels an hour.
 */
public class DreamTimelineView extends View {
    /**
     * Static layout metrics, shared by every instance and by the static handleTap and startFling;
     * initializeView overwrites rowHeight, headerHeight and channelWidth from preferences and
     * screen size, so these initial values only hold until the first initialization.
     */
    public static int rowHeight = 117;
    public static int headerHeight = 40;
    public static int channelWidth = 145;
    public static View contextualView;
    /**
     * Vertical scroll offset in pixels, static like the row list; drags keep it between
     * -getLimitY() and 0, and row i is drawn at headerHeight + shiftY + i * rowHeight.
     */
    public static float shiftY;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bouquet whose services become channelRows; the constructor falls back to the first known
     * bouquet when none has been chosen.
     */
    public static Bouquet selectedBouquet;
    /**
     * Baseline for the header texts; recomputed in initializeView from the header height.
     */
    public static int headerTextBaseline = 40 - 15;
    /**
     * One entry per service in display order; drawing and handleTap both index this list by row
     * number, so its order is the vertical order on screen.
     */
    public static final CopyOnWriteArrayList<EventSearch> channelRows = new CopyOnWriteArrayList<>();
    /**
     * Four synthetic rows filled by buildTimerRows and drawn as thin bars inside the header when
     * the timer line is shown.
     */
    public static final CopyOnWriteArrayList<EventSearch> timerRows = new CopyOnWriteArrayList<>();
    /**
     * Time at the left edge of the event area; onDraw rewrites it on every frame from
     * timelineStart and shiftX.
     */
    public static Calendar currentDate = null;
    public Rect headerRect;
    public boolean showTimerLine;
    public int fontSetting;
    public NorleFenTask loadTask;
    public boolean showDescription;
    public OverScroller scroller;
    public GestureDetectorCompat gestureDetector;
    /**
     * Tolerance around lastLoadTime, in milliseconds, within which needsSync treats the loaded
     * data as still covering currentDate; updateScreenSize sets both fields to the same value.
     */
    public long rangeAfterMillis;
    public long rangeBeforeMillis;
    public Calendar nowDate;
    public TextPaint channelNamePaint;
    public TextPaint titlePaint;
    public TextPaint highlightTitlePaint;
    public TextPaint descPaint;
    public TextPaint highlightDescPaint;
    public String loadingText;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public int backgroundColor;
    public int primeTimeColor;
    public int invertedTextColor;
    public int piconBackgroundColor;
    public int headerBackgroundColor;
    public int pastColor;
    public ActionMode actionMode;
    public int headerTextColor;
    public int drawColor;
    public int dividerColor;
    public int lineColor;
    public int recordColor;
    public int favColor;
    /**
     * Minutes that fit between the channel column and the right edge: (screenWidth - channelWidth)
     * / 12.
     */
    public int visibleMinutes;
    public int selectedColor;
    /**
     * Distance in pixels from the header bottom up to the timer bar line; the four timer rows are
     * drawn 4, 11, 18 and 25 pixels below that line.
     */
    public int timerBarOffset;
    public ProgramEvent selectedEvent;
    public int iconSize;
    public Bitmap timerIcon;
    public boolean showMovieIcon;
    public Bitmap timerJustPlayIcon;
    public String lastDateText;
    public Bitmap timerOfflineIcon;
    public boolean darkTheme;
    public Bitmap movieIcon;
    public boolean forceSync;
    public Bitmap movieSelectedIcon;
    public int currentEventColor;
    /**
     * Milliseconds added to each event start and end before it is positioned or compared with now;
     * read from EpgHelper in initializeView.
     */
    public int timeOffset;
    public Rect channelColumnRect;
    public boolean loading = false;
    /**
     * -1 until the current gesture has moved more than 10 pixels, then 0 for horizontal or 1 for
     * vertical until ACTION_UP; lastScrollDirection keeps the value of the finished gesture.
     */
    public int scrollDirection = -1;
    public int lastScrollDirection = -1;
    public boolean usePicons = false;
    /**
     * Row height choice from the timeline_height preference; getRowHeight maps -1 to 3 onto pixel
     * heights.
     */
    public Integer rowHeightSetting = 1;
    public boolean useAlternateDateFormat = false;
    public final Paint paint = new Paint();
    /**
     * Prime time as minutes after midnight: 1215 is 20 * 60 + 15, that is 20:15; a stored
     * prime_time preference replaces it in initializeView.
     */
    public int primeTimeMinutes = 1215;
    public int timeLabelOffset = 0;
    /**
     * Service references whose picon download was already queued, so a missing picon is requested
     * once per view and not on every frame.
     */
    public final HashSet<String> requestedPicons = new HashSet<>();
    /**
     * Horizontal drag offset in pixels, negative after dragging left; onDraw turns every -12
     * pixels into one minute after timelineStart. It has no bounds.
     */
    public float shiftX = 0.0F;
    public float fontScale = 1.0F;
    /**
     * Last pointer position used for drag deltas; -1 means no gesture has started since the last
     * ACTION_UP.
     */
    public float touchStartX = -1.0F;
    public float touchStartY = -1.0F;
    public float touchDeltaY = -1.0F;
    /**
     * shiftX and shiftY as they were at ACTION_DOWN; ACTION_UP compares against them to tell a tap
     * from a drag.
     */
    public float downShiftX = -1.0F;
    public float downShiftY = -1.0F;
    public final CopyOnWriteArrayList loadedEvents = new CopyOnWriteArrayList<>();
    /**
     * currentDate in milliseconds when the last load started; the centre of the time window that
     * needsSync checks.
     */
    public long lastLoadTime = 0L;
    /**
     * Row window, 1-based, that needsSync treats as loaded; initially rows 1 to 20.
     */
    public int loadedFrom = 1;
    public int loadedTo = 20;
    public int smallTextSize = 19;
    public int titleTextSize = 23;
    public int descTextSize = 18;
    public String noDataText = "";
    public final GestureListener gestureListener = new GestureListener(this, 5);
    /**
     * Posted by startFling after each fling, with any pending copy removed first so that only one
     * is queued.
     */
    public final TaskRunnable reloadTask = new TaskRunnable(this, 20);
    public Context context;
    public Calendar timelineStart;

    /**
     * Places the current time in the middle of the event area unless a static currentDate from an
     * earlier instance exists, in which case that position is restored. With screen width 1080 and
     * channelWidth 145 the start lies ((1080 - 145) / 2) / 12 = 38 minutes before now. The
     * channelWidth used here is whatever the static field holds before initializeView recomputes
     * it. Nothing is set up in edit mode, and onDraw draws nothing there either.
     */
    public DreamTimelineView(Context context, AttributeSet set) {
        super(context);
        new TimelineActionCallback(this);
        if (!isInEditMode()) {
            this.context = context;
            (timelineStart = Calendar.getInstance()).add(Calendar.MINUTE,
                    -((EpgHelper.getInstance(context).getScreenWidth() - channelWidth) / 2) / 12);
            Calendar calendar = currentDate;
            if (calendar != null) {
                timelineStart = (Calendar) calendar.clone();
            }
            // Falls back only when no bouquet is chosen yet and at least one exists; otherwise
            // selectedBouquet can stay null, and then initializeView adds no rows to an empty
            // channelRows.
            if (selectedBouquet == null && EpgHelper.getInstance(context).getBouquets().size() > 0) {
                selectedBouquet = (Bouquet) EpgHelper.getInstance(context).getBouquets().get(0);
            }
            shiftX = 0.0F;
            initializeView(timelineStart.getTime(), selectedBouquet);
        }
    }

    /**
     * Maps a tap at view coordinates to a row and, in the event area, to a time, then acts on it;
     * taps in the header are ignored. In the channel column, longPress chooses between the
     * picon_long_click and picon_short_click preferences. In the event area, openDetails sends a
     * newly hit event straight to the detail view instead of the popup chosen by eventpopup_click.
     */
    public static void handleTap(DreamTimelineView view, float x, float y, boolean longPress, boolean openDetails) {
        float top = headerHeight;
        if (y < top) {
            return;
        }
        float columnRight = channelWidth;
        CopyOnWriteArrayList<EventSearch> rows = channelRows;
        Context context = view.context;
        // Row under the finger is y measured from the top of the first row, headerHeight + shiftY:
        // y 300 with headerHeight 40, shiftY -117 and rowHeight 117 gives (300 - 40 + 117) / 117 =
        // 3. The bounds check below drops taps under the last row.
        if (x < columnRight) {
            // Tap on the picon column
            int index = (int) ((y - top - shiftY) / rowHeight);
            if (rows.size() > index && index >= 0) {
                EventSearch row = rows.get(index);
                String action;
                if (longPress) {
                    action = Preferences.getInstance(context).getString("picon_long_click", "2");
                } else {
                    action = Preferences.getInstance(context).getString("picon_short_click", "1");
                }
                // Action codes: 1 opens the single-service view, 2 queues a zap task, 3 plays the
                // service directly, and any other value does nothing. Each looks the service up by
                // the row's serviceRef and skips the action when the lookup returns null.
                if ("1".equals(action)) {
                    Service2 service = EpgHelper.getInstance(context).findService(null, row.serviceRef);
                    if (service != null) {
                        EpgHelper.getInstance(context).notifyListeners(service, "SHOW_SINGLE_VIEW_SERVICE");
                    }
                } else if ("2".equals(action)) {
                    Service2 service = EpgHelper.getInstance(context).findService(null, row.serviceRef);
                    if (service != null) {
                        TaskManager.getInstance(EpgHelper.getInstance(context).getMainActivity())
                                .addTask(new ZapFailedAction("Zap to " + service.name, 2, service));
                    }
                } else if ("3".equals(action)) {
                    Service2 service = EpgHelper.getInstance(context).findService(null, row.serviceRef);
                    if (service != null) {
                        EpgHelper.getInstance(context).playService(service,
                                EpgHelper.getInstance(context).getMainActivity());
                    }
                }
            }
        } else {
            // Tap on the event area
            ProgramEvent previousEvent = view.selectedEvent;
            // previousEvent, read just above, lets a second tap on the same event be told apart;
            // the row index uses the same formula as in the channel column.
            int index = (int) ((y - top - shiftY) / rowHeight);
            if (rows.size() > index && index >= 0) {
                EventSearch row = rows.get(index);
                Date date = new Date();
                // Same instant as currentDate in onDraw, timelineStart plus the whole minutes
                // scrolled, so hit testing and drawing agree on the left edge.
                date.setTime(view.timelineStart.getTimeInMillis() + Math.round(view.shiftX) * -1 / 12 * 60 * 1000);
                // The field argument 12 is the value of Calendar.MINUTE; the offset is (x -
                // channelWidth) / 12 rounded, so x 505 with channelWidth 145 lands 30 minutes
                // after the left edge.
                Date tapDate = DateUtils.add(date, 12, Math.round((x - channelWidth) / 12.0F));
                view.selectedEvent = row.findEventAt(view.timeOffset, tapDate);
                // eventpopup_click: 0 shows EventDialogFragment, 1 sends SHOW_DETAILVIEW, 2 uses
                // the contextual action bar; the default is 1.
                int popupMode = Preferences.getDefault().getInt(1, "eventpopup_click");
                ProgramEvent selected = view.selectedEvent;
                // A different event was hit. In mode 2 the action bar is started once and
                // activates this view as contextualView; later hits only refresh its menu for the
                // new event.
                if (selected != null && !selected.matchesEvent(previousEvent)) {
                    if (openDetails) {
                        EpgHelper.getInstance(context).notifyListeners(view.selectedEvent, "SHOW_DETAILVIEW");
                    } else {
                        ActionMode actionMode = view.actionMode;
                        if (actionMode == null) {
                            if (popupMode == 2) {
                                ProgramEvent event = view.selectedEvent;
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                EpgHelper.log("Showing contextual actionbar for event: " + event.getTitle(), false,
                                        false, false);
                                view.setActivated(true);
                                contextualView = view;
                                if (view.actionMode == null) {
                                    view.actionMode = ((AppCompatActivity) EpgHelper.getInstance(context).getMainActivity())
                                            .startSupportActionMode(new TimelineActionCallback(view));
                                }
                                // Menu items are shown or hidden for the selected event;
                                // getContextualMenuObject yields null while actionMode is null.
                                EventCursorAdapter.updateMenuVisibility(view, event, view.getContextualMenuObject(), view.getContext(),
                                        null);
                            }
                        } else if (popupMode == 2) {
                            EventCursorAdapter.updateMenuVisibility(view, view.selectedEvent, view.getContextualMenuObject(),
                                    view.getContext(), null);
                        }
                    }
                } else {
                    // Tapping the already selected event again in mode 2 clears the selection and
                    // finishes the action bar. A tap that hits no event leaves selectedEvent null
                    // without finishing the action bar.
                    ProgramEvent event = view.selectedEvent;
                    if (event != null && event.matchesEvent(previousEvent) && popupMode == 2) {
                        view.clearSelection();
                    }
                }
                // Runs for new and repeated hits alike, so in modes 0 and 1 tapping the same event
                // again reopens its dialog or detail view. With openDetails set the block is
                // skipped, so a repeated tap then does nothing.
                ProgramEvent event = view.selectedEvent;
                if (event != null) {
                    if (!openDetails) {
                        EpgHelper.getInstance(context).getMainActivity()
                                .closeOptionsMenu();
                        if (popupMode == 0) {
                            EventDialogFragment dialog = new EventDialogFragment();
                            dialog.event = event;
                            // Any exception from showing the dialog is dropped, leaving no popup.
                            try {
                                dialog.show(EpgHelper.getInstance(context).getMainActivity().getFragmentManager(),
                                        "fragment_event_dialog");
                            } catch (Exception ignored) {
                            }
                        } else if (popupMode == 1) {
                            EpgHelper.getInstance(context).notifyListeners(event, "SHOW_DETAILVIEW");
                        }
                    }
                }
            }
            // Only the event branch repaints; taps in the channel column change nothing drawn
            // here.
            view.invalidate();
        }
    }

    /**
     * Starts a fling from the current scroll position, passed to the scroller as positive
     * coordinates by negating shiftX and shiftY. X is unbounded, Y is limited to 0..getLimitY()
     * with 500 pixels of vertical overscroll, and a running fling is stopped first. The reload
     * task is removed and posted again so exactly one copy is pending.
     */
    public static void startFling(DreamTimelineView view, int velocityX, int velocityY) {
        view.scroller.forceFinished(true);
        int limitY = view.getLimitY();
        view.scroller.fling(Float.valueOf(view.shiftX).intValue() * -1, Float.valueOf(shiftY).intValue() * -1,
                velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, limitY, 0, 500);
        ViewCompat.postInvalidateOnAnimation(view);
        TaskRunnable task = view.reloadTask;
        view.removeCallbacks(task);
        view.post(task);
    }

    /**
     * fontSetting comes in pairs that differ only in title weight; the description size is
     * fontScale times 7 for -1/-2, 9 for 0/1, 12 for 2/3 and 4/5, 14 for 6/7 and 16 for 8/9. Other
     * values use descTextSize from initializeView. Setting 8 with fontScale 2.0 gives 32.
     */
    private float getDescTextSize() {
        int setting = fontSetting;
        if (setting != -1 && setting != -2) {
            if (setting != 0 && setting != 1) {
                if (setting != 2 && setting != 3) {
                    if (setting != 4 && setting != 5) {
                        if (setting != 6 && setting != 7) {
                            if (setting != 8 && setting != 9) {
                                return descTextSize;
                            }
                            return fontScale * 16.0F;
                        }
                        return fontScale * 14.0F;
                    }
                    return fontScale * 12.0F;
                }
                return fontScale * 12.0F;
            }
            return fontScale * 9.0F;
        }
        return fontScale * 7.0F;
    }

    /**
     * Largest downward scroll in pixels: the height of all rows minus the area below the header,
     * plus three spare rows. 20 rows of 117 with screenHeight 1000 and headerHeight 40 give 2340 -
     * 960 + 351 = 1731. With few rows the result drops below zero, and onTouchEvent then pins
     * shiftY at 0.
     */
    private int getLimitY() {
        int size = channelRows.size();
        int height = rowHeight;
        return height * 3 + (size * height - (screenHeight - headerHeight));
    }

    /**
     * Same pairing as getDescTextSize: fontScale times 11, 14, 16, 18, 20 and 22 for -1/-2 through
     * 8/9, else titleTextSize.
     */
    private float getTitleTextSize() {
        int setting = fontSetting;
        if (setting != -1 && setting != -2) {
            if (setting != 0 && setting != 1) {
                if (setting != 2 && setting != 3) {
                    if (setting != 4 && setting != 5) {
                        if (setting != 6 && setting != 7) {
                            if (setting != 8 && setting != 9) {
                                return titleTextSize;
                            }
                            return fontScale * 22.0F;
                        }
                        return fontScale * 20.0F;
                    }
                    return fontScale * 18.0F;
                }
                return fontScale * 16.0F;
            }
            return fontScale * 14.0F;
        }
        return fontScale * 11.0F;
    }

    /**
     * Used for both title paints, so normal and highlighted titles change weight together.
     */
    private Typeface getTitleTypeFace() {
        int setting = fontSetting;
        // Odd font settings (and -1) use the bold typeface for titles
        if (setting != 1 && setting != 3 && setting != 5 && setting != 7 && setting != 9 && setting != -1) {
            return regularTypeface;
        }
        return boldTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return regularTypeface;
    }

    /**
     * Finishes the contextual action bar if one is open and drops the selection; no repaint is
     * requested here.
     */
    public final void clearSelection() {
        ActionMode mode = actionMode;
        if (mode != null) {
            mode.finish();
        }
        selectedEvent = null;
    }

    /**
     * Wide layouts use fixed pixel heights, others convert dp: -1 gives 100 px or 30 dp, 0 gives
     * 145 px or 45 dp, 1 gives 178 px or 55 dp, 2 gives 238 px or 75 dp, 3 gives 288 px or 100 dp.
     * Any other setting falls through to 0.
     */
    public final int getRowHeight(boolean wideLayout) {
        if (wideLayout) {
            if (rowHeightSetting.intValue() == 0) {
                return 145;
            }
            if (rowHeightSetting.intValue() == 2) {
                return 238;
            }
            if (rowHeightSetting.intValue() == 1) {
                return 178;
            }
            if (rowHeightSetting.intValue() == 3) {
                return 288;
            }
            if (rowHeightSetting.intValue() == -1) {
                return 100;
            }
        } else {
            if (rowHeightSetting.intValue() == 0) {
                return EpgHelper.dpToPx(45);
            }
            if (rowHeightSetting.intValue() == 2) {
                return EpgHelper.dpToPx(75);
            }
            if (rowHeightSetting.intValue() == 1) {
                return EpgHelper.dpToPx(55);
            }
            if (rowHeightSetting.intValue() == 3) {
                return EpgHelper.dpToPx(100);
            }
            if (rowHeightSetting.intValue() == -1) {
                return EpgHelper.dpToPx(30);
            }
        }
        return 0;
    }

    /**
     * Reads the screen size and derives the sync tolerance from the visible width: the width
     * divided by 720 pixels (one hour at 12 px per minute), truncated, plus one, is taken from 18
     * hours. Width 1080 with channelWidth 145 gives 935 / 720 = 1, so 18 - 2 = 16 hours on each
     * side.
     */
    public final void updateScreenSize() {
        Context context = this.context;
        screenWidth = EpgHelper.getInstance(context).getScreenWidth();
        screenHeight = EpgHelper.getInstance(context).getScreenHeight();
        rangeBeforeMillis = rangeAfterMillis = (18
                - (Float.valueOf((screenWidth - channelWidth) / 720.0F).intValue() + 1)) * 60 * 60 * 1000L;
        timeLabelOffset = EpgHelper.dpToPx(10);
    }

    /**
     * Reloads every preference-driven setting, size, color, icon and paint, positions the timeline
     * at date and starts a load through refreshData. It runs from the constructor and from
     * setCurrentDate, so every date jump repeats the full setup. Order matters: channelWidth and
     * headerHeight must be final before updateScreenSize and the column and header rects, and the
     * shared paint is reconfigured before each TextPaint copy.
     */
    public final void initializeView(Date date, Bouquet bouquet) {
        EpgHelper.log("initializeView", false, false, false);
        // TV devices default to font setting 8 and row height 0, other devices to 2 and 1.
        int defaultFont = EpgHelper.getInstance(getContext()).isTv() ? 8 : 2;
        int defaultHeight = !EpgHelper.getInstance(getContext()).isTv() ? 1 : 0;
        Context context = this.context;
        if (EpgHelper.getInstance(context).isWideLayout()) {
            this.useAlternateDateFormat = true;
        } else {
            this.useAlternateDateFormat = false;
        }
        // All text sizes scale with the system scaled density; a density of exactly 1.0 is
        // replaced by 1.2.
        if ((fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity) == 1.0) {
            fontScale = 1.2F;
        }
        float scale = fontScale;
        smallTextSize = (int) (10.0F * scale);
        titleTextSize = (int) (12.0F * scale);
        descTextSize = (int) (scale * 9.0F);
        fontSetting = Preferences.getDefault().getInt(defaultFont, "timeline_font");
        rowHeightSetting = Preferences.getDefault().getInt(defaultHeight, "timeline_height");
        showDescription = Preferences.getDefault().getBoolean("timeline_desc",
                EpgHelper.getInstance(getContext()).isTv());
        showTimerLine = Preferences.getDefault().getBoolean("check_show_timerline", false);
        showMovieIcon = Preferences.getDefault().getBoolean("check_show_movie", true);
        timeOffset = EpgHelper.getTimeOffset();
        // Wide layouts: 275 by default, or the stored widest picon plus 55, capped at 455, held at
        // 275 until maxPiconWidthUpdated is set, and capped at a fifth of the screen width.
        if (EpgHelper.getInstance(context).isWideLayout()) {
            channelWidth = 275;
            long maxPiconWidth = Preferences.getInstance(context).getLong("maxPiconWidth", 0L);
            if (maxPiconWidth > 0L) {
                channelWidth = (int) maxPiconWidth + 55;
            }
            if (channelWidth > 455) {
                channelWidth = 455;
            }
            if (!Preferences.getInstance(context).getBoolean("maxPiconWidthUpdated", false) && channelWidth > 275) {
                channelWidth = 275;
            }
            int maxWidth = EpgHelper.getInstance(getContext()).getScreenWidth() / 5;
            if (channelWidth > maxWidth) {
                channelWidth = maxWidth;
            }
            // The picon area is also kept no wider than 1.7 times the row height: with rowHeight
            // 178 and channelWidth 455, (455 - 55) / 1.7 = 235 exceeds 178, so channelWidth
            // becomes 178 * 1.7 + 55 = 357.
            int height = rowHeight = getRowHeight(true);
            double piconWidth = (channelWidth - 55) / 1.7;
            double heightValue = height;
            if (piconWidth > heightValue) {
                channelWidth = (int) (heightValue * 1.7 + 55.0);
            }
            // Without picons the column takes a fifth of the screen width, overriding every step
            // above.
            if (!Preferences.getDefault().getBoolean("check_usepicons", true)) {
                channelWidth = maxWidth;
            }
        } else {
            // Narrow layouts start at 80 dp, then use the stored picon width plus 55, clamped to
            // 165..275 pixels, held at 165 until maxPiconWidthUpdated is set, and capped at a
            // fifth of the screen, which can bring it below 165.
            channelWidth = EpgHelper.dpToPx(80);
            long maxPiconWidth = Preferences.getInstance(context).getLong("maxPiconWidth", 0L);
            if (maxPiconWidth > 0L) {
                channelWidth = (int) maxPiconWidth + 55;
            }
            if (channelWidth > 275) {
                channelWidth = 275;
            }
            if (channelWidth < 165) {
                channelWidth = 165;
            }
            if (!Preferences.getInstance(context).getBoolean("maxPiconWidthUpdated", false) && channelWidth > 165) {
                channelWidth = 165;
            }
            int maxWidth = EpgHelper.getInstance(getContext()).getScreenWidth() / 5;
            if (channelWidth > maxWidth) {
                channelWidth = maxWidth;
            }
            rowHeight = getRowHeight(false);
            if (!Preferences.getDefault().getBoolean("check_usepicons", true)) {
                channelWidth = maxWidth;
            }
        }
        // With the timer line the header is 40 dp tall and its text sits 30 dp above the bottom,
        // with at least 50 pixels and baseline 15; without it the header is 24 dp and the baseline
        // 10 dp above the bottom.
        if (showTimerLine) {
            headerTextBaseline = (headerHeight = EpgHelper.dpToPx(40)) - EpgHelper.dpToPx(30);
            if (headerHeight < 50) {
                headerHeight = 50;
                headerTextBaseline = 15;
            }
        } else {
            headerTextBaseline = (headerHeight = EpgHelper.dpToPx(24)) - EpgHelper.dpToPx(10);
        }
        // Rows are built only while the shared list is empty, one per non-null service of the
        // bouquet in its order; a list that already has rows is kept as it is, whatever bouquet is
        // passed.
        CopyOnWriteArrayList<EventSearch> rows = channelRows;
        if (rows.size() == 0) {
            ArrayList<EventSearch> newRows = new ArrayList<>();
            if (bouquet != null) {
                bouquet.loadServices();
                for (Service2 service : bouquet.services) {
                    if (service != null) {
                        newRows.add(new EventSearch(context, service.getServiceRef(), service.name));
                    }
                }
                rows.addAll(newRows);
            }
        }
        timerBarOffset = 30;
        iconSize = EpgHelper.dpToPx(18);
        noDataText = context.getResources().getString(R.string.no_epg_data);
        loadingText = context.getResources().getString(R.string.loading_data);
        darkTheme = !EpgHelper.getInstance(getContext()).getThemeName(getContext()).startsWith("light");
        backgroundColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_background);
        // picon_background_timeline: 0 default, 1 light, any other value dark column background;
        // the channel-name color below follows the same setting.
        if (Preferences.getDefault().getInt(0, "picon_background_timeline") == 0) {
            piconBackgroundColor = EpgHelper.getInstance(getContext())
                    .getThemeColor(R.attr.color_timeline_background_picon_default);
        } else if (Preferences.getDefault().getInt(0, "picon_background_timeline") == 1) {
            piconBackgroundColor = EpgHelper.getInstance(getContext())
                    .getThemeColor(R.attr.color_timeline_background_picon_light);
        } else {
            piconBackgroundColor = EpgHelper.getInstance(getContext())
                    .getThemeColor(R.attr.color_timeline_background_picon_dark);
        }
        headerBackgroundColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_secondtoolbar);
        headerTextColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.colorActionbarText);
        this.drawColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_draw);
        dividerColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_divider);
        lineColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_lines);
        recordColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_record);
        favColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_fav);
        selectedColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_selected);
        currentEventColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_current);
        primeTimeColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_prime);
        invertedTextColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_inverted_text);
        pastColor = EpgHelper.getInstance(getContext()).getThemeColor(R.attr.color_timeline_past);
        // The cached channel data is dropped on each initialization, as refreshNow also does.
        Database.cachedChannels = null;
        usePicons = Preferences.getDefault().getBoolean("check_usepicons", true);
        EpgHelper.getInstance(context).timelineView = this;
        timerIcon = BitmapFactory.decodeResource(getResources(),
                EpgHelper.getInstance(context).getThemeResource(R.attr.icon_timeline_timer));
        timerJustPlayIcon = BitmapFactory.decodeResource(getResources(),
                EpgHelper.getInstance(context).getThemeResource(R.attr.icon_timeline_timer_justplay));
        timerOfflineIcon = BitmapFactory.decodeResource(getResources(),
                EpgHelper.getInstance(context).getThemeResource(R.attr.icon_timeline_timer_offline));
        movieIcon = BitmapFactory.decodeResource(getResources(),
                EpgHelper.getInstance(context).getThemeResource(R.attr.icon_timeline_movie));
        movieSelectedIcon = BitmapFactory.decodeResource(getResources(),
                EpgHelper.getInstance(context).getThemeResource(R.attr.icon_timeline_movie_selected));
        regularTypeface = ResourcesCompat.getFont(context, R.font.roboto_medium);
        boldTypeface = ResourcesCompat.getFont(context, R.font.roboto_bold);
        // Must follow the channelWidth computation, since the sync range depends on the visible
        // width, and precede the rects, which use screenWidth and screenHeight.
        updateScreenSize();
        channelColumnRect = new Rect(0, headerHeight, channelWidth, screenHeight);
        headerRect = new Rect(0, 0, screenWidth, headerHeight);
        // timelineStart and currentDate become fresh Calendar objects in the EPG time zone, so a
        // Calendar passed to setCurrentDate is not kept.
        nowDate = Calendar.getInstance(EpgHelper.getTimeZone());
        (timelineStart = Calendar.getInstance(EpgHelper.getTimeZone())).setTime(date);
        (currentDate = Calendar.getInstance(EpgHelper.getTimeZone())).setTime(date);
        int drawColor = this.drawColor;
        // One Paint is reused, and each TextPaint copies its state at that moment, so color, size
        // and typeface must be set right before each copy. titlePaint, channelNamePaint and
        // descPaint get drawColor; the two highlight paints get invertedTextColor for text on
        // prime-time or running blocks in the dark theme.
        Paint paint = this.paint;
        paint.setColor(drawColor);
        paint.setAntiAlias(true);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        (titlePaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);
        new TextPaint(paint).setAntiAlias(true);
        paint.setTextSize(fontScale * 15.0F);
        paint.setTypeface(regularTypeface);
        (channelNamePaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setTypeface(regularTypeface);
        paint.setTextSize(getDescTextSize());
        (descPaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setColor(invertedTextColor);
        (highlightDescPaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        (highlightTitlePaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setColor(this.drawColor);
        // Name color against the column background: default uses drawColor; light uses
        // invertedTextColor in the dark theme and drawColor otherwise; dark uses drawColor in the
        // dark theme and invertedTextColor otherwise.
        int channelNameColor = Preferences.getDefault().getInt(0, "picon_background_timeline") == 0 ? this.drawColor
                : Preferences.getDefault().getInt(0, "picon_background_timeline") == 1
                        ? darkTheme ? invertedTextColor : this.drawColor
                        : darkTheme ? this.drawColor : invertedTextColor;
        channelNamePaint.setColor(channelNameColor);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        scroller = new OverScroller(context);
        // A stored prime_time is a timestamp in milliseconds; only its hour and minute in the EPG
        // time zone are kept, as minutes after midnight, so 21:00 gives 1260.
        long primeTime = Preferences.getInstance(context).getLong("prime_time", 0L);
        if (primeTime > 0L) {
            Calendar calendar = new GregorianCalendar(EpgHelper.getTimeZone());
            calendar.setTimeInMillis(primeTime);
            int hourMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            primeTimeMinutes = calendar.get(Calendar.MINUTE) + hourMinutes;
        }
        // visibleMinutes uses the final channelWidth and screenWidth; refreshData then starts
        // loading for currentDate.
        visibleMinutes = (screenWidth - channelWidth) / 12;
        refreshData();
    }

    /**
     * Decides whether the loaded data still covers the visible area. A pending forceSync wins once
     * and is cleared. Otherwise currentDate must lie between rangeBeforeMillis before and
     * rangeAfterMillis after lastLoadTime, and the visible rows must lie inside
     * loadedFrom..loadedTo; either miss is logged and returns true.
     */
    public final boolean needsSync() {
        boolean forceSync = this.forceSync;
        boolean result = true;
        if (forceSync) {
            this.forceSync = false;
            return true;
        }
        boolean inTimeRange = lastLoadTime - rangeBeforeMillis <= currentDate.getTimeInMillis()
                && lastLoadTime + rangeAfterMillis >= currentDate.getTimeInMillis();
        // Visible rows, 1-based with 1 as minimum: shiftY -585 with rowHeight 117 gives firstRow
        // 5, and screenHeight 1000 adds 1000 / 117 = 8, so lastRow is 13, which fits a loaded
        // window of 1..20.
        int firstRow = Float.valueOf(Math.abs(shiftY / rowHeight)).intValue();
        if (firstRow < 1) {
            firstRow = 1;
        }
        int lastRow = Float.valueOf(Math.abs(screenHeight / rowHeight)).intValue() + firstRow;
        int from = loadedFrom;
        boolean inRowRange;
        if (firstRow >= from) {
            int to = loadedTo;
            inRowRange = firstRow <= to && lastRow <= to && lastRow >= from;
        } else {
            inRowRange = false;
        }
        if (!inTimeRange) {
            EpgHelper.log("Need to sync data (horizontal)", false, false, false);
        }
        if (!inRowRange) {
            EpgHelper.log(StringUtils.builder("Need to sync data (vertical) ", firstRow, "/", lastRow, " Last: ")
                    .append(loadedFrom).append("/").append(loadedTo).toString(), false, false, false);
        }
        return inTimeRange && inRowRange ? false : result;
    }

    /**
     * Menu of the open action mode, or null when none is active.
     */
    public Menu getContextualMenuObject() {
        ActionMode mode = actionMode;
        if (mode != null) {
            return mode.getMenu();
        }
        return null;
    }

    /**
     * Returns the shared Calendar itself, which onDraw rewrites on every frame.
     */
    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return nowDate;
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

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return visibleMinutes;
    }

    /**
     * Moves the now line and past shading to the current time without moving the view or loading
     * events.
     */
    public final void refreshNow() {
        nowDate = Calendar.getInstance(EpgHelper.getTimeZone());
        Database.cachedChannels = null;
        invalidate();
    }

    /**
     * Puts the current time in the middle of the event area by starting half the visible width
     * earlier, converted at 12 px per minute, then reinitializes through setCurrentDate.
     */
    public final void scrollToNow() {
        nowDate = Calendar.getInstance(EpgHelper.getTimeZone());
        int minutes = (EpgHelper.getInstance(context).getScreenWidth() - channelWidth) / 2 / 12;
        nowDate.add(Calendar.MINUTE, -minutes);
        setCurrentDate(nowDate);
    }

    /**
     * Starts a background load for currentDate unless loading is already set, cancelling an older
     * task first. While loading is true the call only repaints, and onDraw shows the loading text
     * for rows without drawn text.
     */
    public final void refreshData() {
        if (!loading) {
            loading = true;
            // Recording the start time here moves the window that needsSync compares against, so
            // later scrolling is measured from this position.
            lastLoadTime = currentDate.getTimeInMillis();
            EpgHelper.log("refreshData() " + currentDate.getTime(), false, false, false);
            AsyncTask task = loadTask;
            if (task != null) {
                task.cancel(true);
            }
            (loadTask = new NorleFenTask(this, getContext(), selectedBouquet, currentDate, getShiftY(),
                    getScreenHeight())).executeOnExecutor(EpgHelper.getInstance(getContext()).getExecutor(0),
                            new Void[0]);
        }
        invalidate();
    }

    /**
     * Spreads all timers over four header rows so overlapping timers of different services stack.
     * Each timer starts in the first row and moves down while a timer of another service there
     * overlaps it, up to the fourth row. Timers with state 1 are not placed. Nothing changes
     * unless showTimerLine is set; otherwise timerRows keeps its previous content.
     */
    public final void buildTimerRows() {
        ArrayList<EventSearch> rows = new ArrayList<>();
        if (showTimerLine) {
            CopyOnWriteArrayList timers = EpgHelper.getInstance(getContext()).getTimers();
            Context context = this.context;
            EventSearch firstRow = new EventSearch(context, "Timer1", "Timer1");
            EventSearch secondRow = new EventSearch(context, "Timer2", "Timer2");
            EventSearch thirdRow = new EventSearch(context, "Timer3", "Timer3");
            EventSearch fourthRow = new EventSearch(context, "Timer4", "Timer4");
            rows.add(firstRow);
            rows.add(secondRow);
            rows.add(thirdRow);
            rows.add(fourthRow);
            for (TimerData timer : (CopyOnWriteArrayList<TimerData>) timers) {
                EventSearch targetRow = firstRow;
                int level = 1;
                while (true) {
                    // Look for a timer of another service overlapping in this row
                    Iterator iterator = targetRow.events.iterator();
                    boolean overlaps;
                    while (true) {
                        if (!iterator.hasNext()) {
                            overlaps = false;
                            break;
                        }
                        ProgramEvent event = (ProgramEvent) iterator.next();
                        // Overlap means the timer's end or begin lies strictly inside an existing
                        // entry; identical bounds, or a timer enclosing the entry, do not count.
                        // Entries of the same service, matched by timer name against serviceRef,
                        // never block a row. Example: 20:30-21:30 against 20:00-21:00 on another
                        // service overlaps, since 20:30 lies inside, and moves to the second row.
                        if (timer.begin != null && timer.end != null && event.start != null
                                && event.end != null && !timer.getNameOrEmpty().equals(event.getServiceRef())
                                && (timer.end.after(event.start) && timer.end.before(event.end)
                                        || timer.begin.after(event.start) && timer.begin.before(event.end))) {
                            overlaps = true;
                            break;
                        }
                    }
                    // Placement stops at the first row without a conflict, or at level 4, where
                    // the timer is added even if it overlaps.
                    if (!overlaps || level >= 4) {
                        if (timer.state != 1) {
                            // Rows after the chosen one, up to the third, are searched for an
                            // overlapping entry of the same service; if one is found the timer
                            // joins that row instead.
                            if (level < 3) {
                                for (int next = level + 1; next < 4; next++) {
                                    Iterator rowIterator = rows.get(next - 1).events.iterator();
                                    boolean sameServiceOverlap;
                                    while (true) {
                                        if (!rowIterator.hasNext()) {
                                            sameServiceOverlap = false;
                                            break;
                                        }
                                        ProgramEvent event = (ProgramEvent) rowIterator.next();
                                        if (timer.begin == null || timer.end == null || event.start == null
                                                || event.end == null
                                                || !timer.getNameOrEmpty().equals(event.getServiceRef())) {
                                            continue;
                                        }
                                        Date end;
                                        if (timer.end.after(event.start) && (end = event.end) != null
                                                && timer.end.before(end)
                                                || timer.begin.after(event.start)
                                                        && timer.begin.before(event.end)) {
                                            sameServiceOverlap = true;
                                            break;
                                        }
                                    }
                                    if (sameServiceOverlap) {
                                        targetRow = rows.get(next - 1);
                                        break;
                                    }
                                }
                            }
                            targetRow.events.add(timer.toTimer());
                        }
                        break;
                    }
                    targetRow = rows.get(level);
                    level++;
                }
            }
            // The shared list is replaced only after every timer is placed.
            CopyOnWriteArrayList<EventSearch> target = timerRows;
            target.clear();
            target.addAll(rows);
        }
    }

    /**
     * Only the screen size and sync range are refreshed on rotation; channelWidth, row height and
     * the column and header rects keep their values until initializeView runs again.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateScreenSize();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * Paints in layers: event rows, then the channel column over any block reaching left of it,
     * then the now line and past shading, then the header with timer bar, date and half-hour
     * labels. First it derives currentDate from the scroll position and starts a load when
     * needsSync reports stale data, as refreshData does but without repainting.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // Whole minutes scrolled: Math.round(shiftX) * -1 / 12 truncates, so shiftX -250 moves
            // currentDate 20 minutes after timelineStart and the remaining 10 pixels are dropped.
            currentDate.setTimeInMillis(timelineStart.getTimeInMillis() + Math.round(shiftX) * -1 / 12 * 60 * 1000);
            // Positive when now lies right of the left edge, which turns on the now line and past
            // shading.
            long nowOffset = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();
            if (!loading && needsSync()) {
                loading = true;
                lastLoadTime = currentDate.getTimeInMillis();
                EpgHelper.log("onDraw() " + currentDate.getTime(), false, false, false);
                AsyncTask task = loadTask;
                if (task != null) {
                    task.cancel(true);
                }
                (loadTask = new NorleFenTask(this, getContext(), selectedBouquet, currentDate, getShiftY(),
                        getScreenHeight())).executeOnExecutor(EpgHelper.getInstance(getContext()).getExecutor(0),
                                new Void[0]);
            }
            Paint paint = this.paint;
            paint.setColor(lineColor);
            CopyOnWriteArrayList<EventSearch> rows = channelRows;
            int rowIndex = 0;
            // Rows are drawn while their top lies between -headerHeight and the screen bottom; the
            // loop ends at the first row below the screen, and rows further up are only counted.
            for (EventSearch row : rows) {
                float top = headerHeight;
                float rowTop = shiftY + top + rowHeight * rowIndex;
                float bottom = screenHeight;
                if (rowTop > bottom) {
                    break;
                }
                if (rowTop > top && rowTop < bottom) {
                    canvas.drawLine(0.0F, rowTop, screenWidth, rowTop, paint);
                }
                int header = headerHeight;
                if (rowTop >= -header && rowTop < screenHeight) {
                    int rowY = (int) (header + shiftY + rowHeight * rowIndex);
                    Iterator iterator = row.events.iterator();
                    int eventIndex = 0;
                    boolean textDrawn = false;
                    ArrayList events;
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        events = row.events;
                        if (!hasNext) {
                            break;
                        }
                        ProgramEvent event = (ProgramEvent) iterator.next();
                        // 12 pixels per minute
                        int startOffset = Math.round(
                                (event.start.getTime() + timeOffset - currentDate.getTimeInMillis()) / 1000.0F / 60.0F)
                                * 12;
                        // An event starting 30 minutes after currentDate with channelWidth 145 has
                        // eventLeft 30 * 12 + 145 = 505. The loop ends at the first event starting
                        // beyond the right edge, so events in a row must be in start order.
                        int columnEdge = channelWidth;
                        int eventLeft = startOffset + columnEdge;
                        if (eventLeft > screenWidth) {
                            break;
                        }
                        // Blocks starting left of the column are moved 5 more pixels to the left.
                        if (eventLeft < columnEdge) {
                            eventLeft -= 5;
                        }
                        // Width comes from the duration, 45 minutes giving 540 pixels, but every
                        // event except the last ends at the next event's start, so adjacent blocks
                        // meet without gaps or overlap.
                        int eventRight = event.durationSeconds / 60 * 12 + eventLeft;
                        if (eventIndex < events.size() - 1) {
                            eventRight = Math.round((((ProgramEvent) events.get(eventIndex + 1)).start.getTime()
                                    + timeOffset - currentDate.getTimeInMillis()) / 1000.0F / 60.0F) * 12
                                    + channelWidth;
                        }
                        // Vertical separators are drawn only inside the event area: at each block
                        // start and after the last block of the row.
                        if (eventLeft > channelWidth && eventLeft < screenWidth) {
                            float lineX = eventLeft;
                            canvas.drawLine(lineX, rowY, lineX, rowHeight + rowY, paint);
                        }
                        if (eventIndex == events.size() - 1 && eventRight > channelWidth && eventRight < screenWidth) {
                            float lineX = eventRight;
                            canvas.drawLine(lineX, rowY, lineX, rowHeight + rowY, paint);
                        }
                        // flagged marks events with a timer; the matching TimerData is looked up
                        // below to choose color and icon.
                        boolean hasTimer = event.flagged;
                        boolean showMovie;
                        if (showMovieIcon && event.watched) {
                            showMovie = true;
                        } else {
                            showMovie = false;
                        }
                        boolean useSelectedMovieIcon = this.darkTheme;
                        ProgramEvent selected = this.selectedEvent;
                        boolean isSelected;
                        boolean offlineTimer;
                        boolean justPlayTimer;
                        // Selection and timer fills exclude the others. Prime-time and running
                        // fills apply only to blocks with neither, and a running prime-time block
                        // gets both, with the running color painted last.
                        if (selected != null && selected.matchesEvent(event)) {
                            Rect rect = new Rect(eventLeft + 2, rowY + 2, eventRight - 2, rowHeight + rowY - 2);
                            paint.setColor(selectedColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1.0F);
                            paint.setColor(drawColor);
                            isSelected = true;
                            useSelectedMovieIcon = true;
                            offlineTimer = false;
                            justPlayTimer = false;
                        } else if (hasTimer) {
                            // A timer with marginBefore 1 is filled with favColor and gets the
                            // just-play icon; isUnset selects the offline icon.
                            TimerData timer = EpgHelper.getInstance(getContext()).findTimer(event, false);
                            offlineTimer = timer != null && timer.isUnset();
                            paint.setColor(recordColor);
                            if (timer != null && timer.marginBefore == 1) {
                                paint.setColor(favColor);
                                justPlayTimer = true;
                            } else {
                                justPlayTimer = false;
                            }
                            Rect rect = new Rect(eventLeft, rowY, eventRight, rowHeight + rowY);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1.0F);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(backgroundColor);
                            canvas.drawRect(rect, paint);
                            paint.setStyle(Paint.Style.FILL);
                            isSelected = false;
                            useSelectedMovieIcon = true;
                        } else {
                            isSelected = false;
                            offlineTimer = false;
                            justPlayTimer = false;
                        }
                        boolean primeTime;
                        // Prime time means the event starts at or before primeTimeMinutes and
                        // either ends after it or ends at an earlier hour than it starts. With
                        // 20:15, 20:00-21:00 qualifies (1200 <= 1215 < 1260), 21:00-22:00 does
                        // not, and neither does 23:30-00:30, whose start is past prime time.
                        // Date.getHours uses the default time zone.
                        if (!isSelected && !hasTimer) {
                            Date start = event.start;
                            boolean inPrimeTime;
                            if (start != null && event.end != null) {
                                int startMinutes = start.getHours() * 60;
                                if (start.getMinutes() + startMinutes <= primeTimeMinutes) {
                                    Date end = event.end;
                                    int endMinutes = end.getHours() * 60;
                                    if (end.getMinutes() + endMinutes > primeTimeMinutes
                                            || event.end.getHours() < event.start.getHours()) {
                                        inPrimeTime = true;
                                    } else {
                                        inPrimeTime = false;
                                    }
                                } else {
                                    inPrimeTime = false;
                                }
                            } else {
                                inPrimeTime = false;
                            }
                            if (inPrimeTime) {
                                paint.setColor(primeTimeColor);
                                Rect rect = new Rect(eventLeft, rowY, eventRight, rowHeight + rowY);
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(rect, paint);
                                paint.setColor(drawColor);
                                primeTime = true;
                            } else {
                                primeTime = false;
                            }
                        } else {
                            primeTime = false;
                        }
                        Date start = event.start;
                        Date end;
                        boolean running;
                        // Running means start plus timeOffset is before now and end plus
                        // timeOffset after it; selected and timer blocks keep their own colors.
                        if (start != null && start.getTime() + timeOffset < nowDate.getTimeInMillis()
                                && (end = event.end) != null
                                && (end.getTime() + timeOffset > nowDate.getTimeInMillis() && !isSelected
                                        && !hasTimer)) {
                            Rect rect = new Rect(eventLeft, rowY, eventRight, rowHeight + rowY);
                            paint.setColor(currentEventColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setStrokeWidth(1.0F);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(backgroundColor);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStyle(Paint.Style.FILL);
                            running = true;
                        } else {
                            running = false;
                        }
                        // Icons sit in the bottom-right corner, 2 pixels in from the block edge. A
                        // block not wider than one icon gets none, and hasTimer is cleared so the
                        // text below reserves no room for it.
                        if (hasTimer) {
                            int width = Math.abs(eventLeft - eventRight);
                            int iconSize = this.iconSize;
                            if (width > iconSize) {
                                if (justPlayTimer) {
                                    canvas.drawBitmap(timerJustPlayIcon, eventRight - iconSize - 2,
                                            rowHeight + rowY - iconSize - 1, paint);
                                } else if (offlineTimer) {
                                    canvas.drawBitmap(timerOfflineIcon, eventRight - iconSize - 2,
                                            rowHeight + rowY - iconSize - 1, paint);
                                } else {
                                    canvas.drawBitmap(timerIcon, eventRight - iconSize - 2,
                                            rowHeight + rowY - iconSize - 1, paint);
                                }
                            } else {
                                hasTimer = false;
                            }
                        }
                        int iconSpace = this.iconSize;
                        // With both icons the movie icon sits left of the timer icon, hence the
                        // doubled offset; without room it is dropped like the timer icon.
                        if (showMovie) {
                            if (hasTimer) {
                                iconSpace *= 2;
                            }
                            if (Math.abs(eventLeft - eventRight) > iconSpace) {
                                if (useSelectedMovieIcon) {
                                    canvas.drawBitmap(movieSelectedIcon, eventRight - iconSpace - 2,
                                            rowHeight + rowY - this.iconSize - 1, paint);
                                } else {
                                    canvas.drawBitmap(movieIcon, eventRight - iconSpace - 2,
                                            rowHeight + rowY - this.iconSize - 1, paint);
                                }
                            } else {
                                showMovie = false;
                            }
                        }
                        // Text is laid out only for blocks that reach into the visible event area.
                        if (eventLeft < screenWidth && eventRight > channelWidth) {
                            String title = event.getTitle();
                            // Events without a title, or titled *****, show the no-data text.
                            if (title == null || title.equals("*****")) {
                                title = noDataText;
                            }
                            // 20 pixels are kept for padding, and each shown icon takes iconSize
                            // from the width. When the width left after icons and padding would be
                            // negative, the width stays and the clip height later loses one icon
                            // height instead, so text ends above the icons.
                            int textWidth = Math.abs(eventRight - eventLeft) - 20;
                            boolean reduceHeight;
                            if (hasTimer) {
                                if (textWidth - iconSpace - 20 < 0) {
                                    reduceHeight = true;
                                } else {
                                    textWidth -= this.iconSize;
                                    reduceHeight = false;
                                }
                            } else {
                                reduceHeight = false;
                            }
                            if (showMovie) {
                                if (textWidth - iconSpace - 20 < 0) {
                                    reduceHeight = true;
                                } else {
                                    textWidth -= this.iconSize;
                                }
                            }
                            int titleEdge = channelWidth;
                            if (eventLeft < titleEdge) {
                                // Keep the title visible for events starting left of the channel column
                                int visibleWidth = textWidth - (titleEdge - eventLeft);
                                // Title width is estimated at 1.7 * 12 = 20.4 pixels per
                                // character. With textWidth 400, eventLeft 45 and channelWidth
                                // 145, visibleWidth is 300: a 10 character title (204) fits, so
                                // text starts at the column edge with width 300. A 20 character
                                // title (408) is wider than 400, so nothing changes and the column
                                // covers its start.
                                double titleWidth = title.length() * 1.7 * 12.0;
                                double visible = visibleWidth;
                                if (visible < titleWidth) {
                                    int shiftedLeft = (int) (channelWidth - (titleWidth - visible));
                                    int fullWidth = (int) titleWidth;
                                    if (fullWidth <= textWidth) {
                                        eventLeft = shiftedLeft;
                                        textWidth = fullWidth;
                                    }
                                } else {
                                    eventLeft = titleEdge;
                                    textWidth = visibleWidth;
                                }
                            }
                            boolean invertText;
                            // Prime-time and running blocks use the inverted text paints in the
                            // dark theme.
                            if (this.darkTheme && (primeTime || running)) {
                                invertText = true;
                            } else {
                                invertText = false;
                            }
                            // Blocks shorter than 10 minutes get no text and leave textDrawn
                            // unset, which can bring up the loading or no-data message for the
                            // row.
                            if (textWidth > 0 && event.durationSeconds / 60 >= 10) {
                                TextPaint textPaint = titlePaint;
                                if (invertText) {
                                    textPaint = highlightTitlePaint;
                                }
                                StaticLayout layout = new StaticLayout(title, textPaint, textWidth,
                                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                                // When a row has room for more than two title lines, the title is
                                // laid out again with 0.8 line spacing.
                                int titleLineHeight = layout.getHeight() / layout.getLineCount();
                                if (rowHeight > titleLineHeight * 2) {
                                    layout = new StaticLayout(title, textPaint, textWidth,
                                            Layout.Alignment.ALIGN_NORMAL, 0.8F, 1.0F, false);
                                }
                                // Text starts 15 pixels right of the block edge and 5 below the
                                // row top; textX keeps this x for the time or description layout.
                                canvas.save();
                                eventLeft += 15;
                                float textX = eventLeft;
                                canvas.translate(textX, rowY + 5);
                                // Clip height is cut to whole lines, so a 117 pixel row with 30
                                // pixel lines clips at 90 and no half line shows.
                                int clipHeight = rowHeight;
                                if (layout.getHeight() > clipHeight) {
                                    int lineHeight = layout.getHeight() / layout.getLineCount();
                                    clipHeight = clipHeight / lineHeight * lineHeight;
                                }
                                if (reduceHeight) {
                                    clipHeight -= this.iconSize;
                                }
                                canvas.clipRect(new Rect(0, 0, textWidth, clipHeight));
                                layout.draw(canvas);
                                canvas.restore();
                                drawDetails: {
                                    // Without descriptions, unselected events show start and end
                                    // time under the title; the selected event, and with
                                    // showDescription every event, shows the combined name text
                                    // instead.
                                    if (!showDescription) {
                                        ProgramEvent selectedNow = this.selectedEvent;
                                        if (selectedNow == null || !selectedNow.matchesEvent(event)) {
                                            // Show the time range below the title
                                            int space = rowHeight - layout.getHeight() - 5 - 5;
                                            // space is the height below the title minus 5 pixels
                                            // top and bottom padding; 10 or less leaves the second
                                            // text out.
                                            if (space > 10) {
                                                TextPaint plainPaint = descPaint;
                                                TextPaint timePaint = invertText ? highlightDescPaint : plainPaint;
                                                paint.setColor(lineColor);
                                                String timeText = event.start != null && event.end != null
                                                        ? Database.getTimeFormat().format(event.start) + " - "
                                                                + Database.getTimeFormat().format(event.end)
                                                        : "";
                                                StaticLayout timeLayout = new StaticLayout(timeText, timePaint,
                                                        textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8F, 1.0F, false);
                                                canvas.save();
                                                canvas.translate(textX, layout.getHeight() + rowY + 5);
                                                // Clipped to whole lines of the time text; space -
                                                // 12 only applies when the layout reports no lines.
                                                int timeHeight = space - 12;
                                                if (timeLayout.getLineCount() > 0) {
                                                    int timeLineHeight = timeLayout.getHeight()
                                                            / timeLayout.getLineCount();
                                                    timeHeight = timeLineHeight * (space / timeLineHeight);
                                                }
                                                canvas.clipRect(new Rect(0, 0, textWidth, timeHeight));
                                                timeLayout.draw(canvas);
                                                canvas.restore();
                                                paint.setColor(drawColor);
                                            }
                                            break drawDetails;
                                        }
                                    }
                                    // Show the description below the title
                                    int space = rowHeight - layout.getHeight() - 5 - 5;
                                    if (space > 10) {
                                        TextPaint plainPaint = descPaint;
                                        TextPaint textDescPaint = invertText ? highlightDescPaint : plainPaint;
                                        paint.setColor(lineColor);
                                        StaticLayout descLayout;
                                        // The text is cut to its first 500 characters before
                                        // layout and clipped to whole lines of the space under the
                                        // title.
                                        descLayout = new StaticLayout(event.getCombinedName(false).length() > 500
                                                ? event.getCombinedName(false).substring(0, 500)
                                                : event.getCombinedName(false), textDescPaint, textWidth,
                                                Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                                        canvas.save();
                                        canvas.translate(textX, layout.getHeight() + rowY + 5);
                                        if (descLayout.getLineCount() > 0) {
                                            int descLineHeight = descLayout.getHeight() / descLayout.getLineCount();
                                            space = space / descLineHeight * descLineHeight;
                                        }
                                        canvas.clipRect(new Rect(0, 0, textWidth, space));
                                        descLayout.draw(canvas);
                                        canvas.restore();
                                        paint.setColor(drawColor);
                                    }
                                }
                                textDrawn = true;
                            }
                            paint.setColor(lineColor);
                        }
                        eventIndex++;
                    }
                    // A row with no events, or none that drew text, shows the loading text while a
                    // load runs and the no-data text otherwise, 10 pixels right of the column and
                    // 45 below the row top.
                    if (events.size() == 0 || !textDrawn) {
                        if (loading) {
                            paint.setColor(lineColor);
                            paint.setTypeface(regularTypeface);
                            paint.setTextSize(titleTextSize);
                            canvas.drawText(loadingText, channelWidth + 10, rowY + 45, paint);
                            paint.setTypeface(boldTypeface);
                            paint.setTextSize(smallTextSize);
                        } else {
                            paint.setColor(lineColor);
                            paint.setTypeface(regularTypeface);
                            paint.setTextSize(titleTextSize);
                            canvas.drawText(noDataText, channelWidth + 10, rowY + 45, paint);
                            paint.setTypeface(boldTypeface);
                            paint.setTextSize(smallTextSize);
                        }
                    }
                }
                rowIndex++;
            }
            // The column background is filled after the events, so blocks starting left of
            // channelWidth end up underneath it.
            paint.setColor(piconBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(channelColumnRect, paint);
            paint.setColor(lineColor);
            float lastRowTop = 0.0F;
            int piconIndex = 0;
            // Second pass over the same rows for the column; lastRowTop ends as the top of the
            // last row reached, used for the closing line below.
            for (EventSearch row : rows) {
                float top = headerHeight;
                lastRowTop = shiftY + top + rowHeight * piconIndex;
                if (lastRowTop > screenHeight) {
                    break;
                }
                if (lastRowTop > top) {
                    canvas.drawLine(0.0F, lastRowTop, screenWidth, lastRowTop, paint);
                }
                int height = rowHeight;
                if (lastRowTop >= -height && lastRowTop < screenHeight) {
                    int rowY = (int) (headerHeight + shiftY + height * piconIndex);
                    float piconY = rowY + 10;
                    Bitmap bitmap;
                    // Picons are only fetched when usePicons is on; without a bitmap the service
                    // name is drawn instead.
                    if (this.usePicons) {
                        bitmap = EpgHelper.getInstance(row.contextRef.get()).getPicon(row.serviceRef, false,
                                false);
                    } else {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        // Scaling keeps the aspect ratio: a picon taller than the row shrinks to
                        // rowHeight - 10, and one wider than the column to channelWidth - 55. A
                        // 220 x 132 picon in a 178 pixel column becomes 123 x 73.
                        int bitmapHeight = bitmap.getHeight();
                        int maxHeight = rowHeight;
                        if (bitmapHeight > maxHeight) {
                            maxHeight -= 10;
                            float targetHeight = maxHeight;
                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    (int) (bitmap.getWidth() / (bitmap.getHeight() / targetHeight)),
                                    (int) targetHeight, true);
                            bitmapHeight = bitmap.getHeight();
                        }
                        int bitmapWidth = bitmap.getWidth();
                        int maxWidth = channelWidth;
                        if (bitmapWidth > maxWidth) {
                            maxWidth -= 55;
                            float targetWidth = maxWidth;
                            bitmapHeight = (int) (bitmap.getHeight() / (bitmap.getWidth() / targetWidth));
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, bitmapHeight, true);
                        }
                        // A picon shorter than the row is centered vertically; otherwise it stays
                        // 10 pixels below the row top. It is drawn 20 pixels from the left.
                        int freeSpace = rowHeight - bitmapHeight;
                        if (freeSpace > 0) {
                            piconY = freeSpace / 2.0F + rowY;
                        }
                        canvas.drawBitmap(bitmap, 20.0F, piconY, paint);
                    } else {
                        HashSet<String> requested = this.requestedPicons;
                        // A download is queued at most once per serviceRef for this view, and only
                        // when the service is found; the name is drawn meanwhile.
                        if (!requested.contains(row.serviceRef)) {
                            AppUtils helper = EpgHelper.getInstance(getContext());
                            String serviceRef = row.serviceRef;
                            Service2 service = helper.findService(null, serviceRef);
                            if (service != null) {
                                requested.add(serviceRef);
                                TaskManager.getInstance(getContext())
                                        .addTask(new PiconDownloadRequest("Picon Download service " + service.name,
                                                service));
                            }
                        }
                        // Names wrap at channelWidth - 20 and are clipped to whole lines within
                        // rowHeight - 5.
                        StaticLayout layout = new StaticLayout(row.serviceName, channelNamePaint, channelWidth - 20,
                                Layout.Alignment.ALIGN_NORMAL, 0.8F, 1.0F, false);
                        canvas.save();
                        canvas.translate(15.0F, piconY);
                        int clipHeight = rowHeight - 5;
                        if (layout.getHeight() > clipHeight) {
                            int lineHeight = layout.getHeight() / layout.getLineCount();
                            clipHeight = clipHeight / lineHeight * lineHeight;
                        }
                        Rect rect = new Rect(0, 0, channelWidth, clipHeight);
                        canvas.clipRect(rect);
                        layout.draw(canvas);
                        canvas.clipRect(rect);
                        layout.draw(canvas);
                        canvas.restore();
                    }
                }
                piconIndex++;
            }
            // Closes the grid under the last row when it ends above the screen bottom; when the
            // loop stopped at a row below the screen, this line is off-screen and skipped.
            float lastLineY = rowHeight + lastRowTop;
            if (lastLineY < screenHeight) {
                canvas.drawLine(0.0F, lastLineY, screenWidth, lastLineY, paint);
            }
            paint.setColor(lineColor);
            float columnX = channelWidth;
            canvas.drawLine(columnX, headerHeight, columnX, screenHeight, paint);
            if (nowOffset > 0L) {
                // Marker for the current time and shading of the past
                int nowX = Math.round(nowOffset / 1000.0F / 60.0F) * 12;
                // nowX is whole minutes since the left edge times 12; a left edge 45 minutes
                // before now puts the line at channelWidth + 540.
                int columnRight = channelWidth;
                int nowLineX = nowX + columnRight;
                if (nowLineX > columnRight && nowLineX < screenWidth) {
                    paint.setColor(dividerColor);
                    paint.setAlpha(120);
                    paint.setStrokeWidth(3.0F);
                    float lineX = nowLineX;
                    canvas.drawLine(lineX, headerHeight, lineX, screenHeight, paint);
                    paint.setColor(drawColor);
                    paint.setAlpha(200);
                    paint.setStrokeWidth(1.0F);
                }
                // Everything left of the now line is shaded from y 0; the header drawn later
                // covers the top part. When now lies past the right edge the shading covers the
                // whole event area.
                paint.setColor(pastColor);
                paint.setStyle(Paint.Style.FILL);
                nowLineX--;
                canvas.drawRect(new Rect(channelWidth, 0, nowLineX, screenHeight), paint);
            }
            int header = headerHeight;
            Calendar calendar = currentDate;
            Calendar slot = Calendar.getInstance(EpgHelper.getTimeZone());
            slot.setTime(calendar.getTime());
            // First half-hour mark at or after currentDate: 14:47 becomes 15:00 with 13 minutes to
            // go, 14:10 becomes 14:30 with 20, and 14:00 or 14:30 stay with 0. slot then steps 30
            // minutes per label.
            int minute = slot.get(Calendar.MINUTE);
            int minutesToSlot;
            if (minute > 30) {
                slot.set(Calendar.MINUTE, 0);
                slot.add(Calendar.HOUR_OF_DAY, 1);
                minutesToSlot = 60 - minute;
            } else if (minute > 0) {
                slot.set(Calendar.MINUTE, 30);
                minutesToSlot = 30 - minute;
            } else {
                minutesToSlot = 0;
            }
            paint.setColor(headerBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(headerRect, paint);
            paint.setColor(headerTextColor);
            // Timer bar: a line timerBarOffset pixels above the header bottom, then each timerRows
            // entry as a 4 pixel stroke at half alpha, the rows 7 pixels apart, favColor for
            // subLevel 1 and recordColor otherwise.
            if (showTimerLine) {
                paint.setColor(lineColor);
                float barY = header - timerBarOffset;
                canvas.drawLine(0.0F, barY, screenWidth, barY, paint);
                paint.setTextSize(smallTextSize);
                paint.setTypeface(regularTypeface);
                float columnRight = channelWidth;
                canvas.drawLine(columnRight, header - timerBarOffset, columnRight, header - 1, paint);
                paint.setColor(headerTextColor);
                int visible = (screenWidth - channelWidth) / 12;
                Calendar endCalendar = Calendar.getInstance(EpgHelper.getTimeZone());
                endCalendar.setTime(calendar.getTime());
                endCalendar.add(Calendar.MINUTE, visible);
                paint.setColor(recordColor);
                paint.setStrokeWidth(4.0F);
                paint.setAlpha(125);
                int barOffset = 4;
                for (EventSearch row : timerRows) {
                    for (ProgramEvent event : row.events) {
                        Date start = event.start;
                        if (start == null) {
                            continue;
                        }
                        int startOffset = Math.round((start.getTime() - calendar.getTimeInMillis()) / 1000.0F / 60.0F)
                                * 12;
                        int left = channelWidth;
                        int timerX = startOffset + left;
                        int right = screenWidth;
                        // A timer starting past the right edge ends the loop for its row, so
                        // entries must be in start order.
                        if (timerX > right) {
                            break;
                        }
                        int lineStart = timerX < left ? left : timerX;
                        int lineEnd = event.durationSeconds / 60 * 12 + timerX;
                        // Timers ending at or before the column edge are skipped; one that starts
                        // before the column and runs past the right edge is drawn across the whole
                        // bar from the column.
                        if ((timerX <= left && (lineEnd <= left || lineEnd >= right) || timerX >= right)
                                && (timerX >= left || lineEnd <= right)) {
                            continue;
                        }
                        if ("1".equals(event.subLevel)) {
                            paint.setColor(favColor);
                        } else {
                            paint.setColor(recordColor);
                        }
                        float fromX = lineStart;
                        float lineY = header + barOffset - timerBarOffset;
                        canvas.drawLine(fromX, lineY, lineEnd, lineY, paint);
                    }
                    barOffset += 7;
                }
                paint.setAlpha(255);
                paint.setStrokeWidth(1.0F);
            }
            paint.setTypeface(boldTypeface);
            paint.setColor(lineColor);
            paint.setAlpha(255);
            float headerBottom = header - 1;
            canvas.drawLine(0.0F, headerBottom, screenWidth, headerBottom, paint);
            paint.setColor(headerTextColor);
            paint.setTextSize(fontScale * 13.0F);
            String dateText;
            // Wide layouts use time pattern 2, others pattern 11; each formatter is created once
            // and cached in Database.
            if (useAlternateDateFormat) {
                if (Database.dateFormat5 == null) {
                    String pattern = Database.getTimePattern(2);
                    Database.dateFormat5 = DateFormatter.getInstance(EpgHelper.getTimeZone(),
                            Database.currentLocale(), pattern);
                }
                dateText = Database.dateFormat5.format(calendar.getTime());
            } else {
                if (Database.dateFormat6 == null) {
                    String pattern = Database.getTimePattern(11);
                    Database.dateFormat6 = DateFormatter.getInstance(EpgHelper.getTimeZone(),
                            Database.currentLocale(), pattern);
                }
                dateText = Database.dateFormat6.format(calendar.getTime());
            }
            canvas.drawText(dateText, 15.0F, headerTextBaseline, paint);
            // Listeners are told about the date only when its text changes, not on every frame.
            if (!dateText.equals(lastDateText)) {
                EpgHelper.getInstance(context).notifyListeners(dateText, "TIMELINE_CURRENTDATE_CHANGED");
                lastDateText = dateText;
            }
            // One time label every 30 minutes (360 pixels)
            int labelCount = (screenWidth - channelWidth) / 360 + 1;
            // The first label sits 12 pixels left of its slot, and one within 20 pixels of the
            // column is skipped. At 14:47 firstLabelX is 13 * 12 - 12 = 144; 935 pixels of event
            // area give 935 / 360 + 1 = 3 labels: 15:00, 15:30 and 16:00.
            float firstLabelX = minutesToSlot * 12 - 12;
            for (int n = 0; n < labelCount; n++) {
                if (n > 0 || firstLabelX > 20.0F) {
                    // Label text is moved left by timeLabelOffset, 10 dp, relative to its tick.
                    canvas.drawText(Database.getTimeFormat().format(slot.getTime()),
                            n * 360 + firstLabelX + channelWidth - timeLabelOffset, headerTextBaseline, paint);
                }
                slot.add(Calendar.MINUTE, 30);
            }
            paint.setColor(lineColor);
            // Ticks run from 5 pixels below the label baseline to the header bottom, at each
            // label's offset from the column.
            for (int n = 0; n < labelCount; n++) {
                if (n > 0 || firstLabelX > 20.0F) {
                    float offset = n * 360 + firstLabelX;
                    float tickX = channelWidth + offset;
                    canvas.drawLine(tickX, headerTextBaseline + 5, tickX, header, paint);
                }
            }
        }
    }

    /**
     * Turns drags into shiftX or shiftY changes and always passes the event on to gestureDetector,
     * returning true so the view gets the whole gesture. ACTION_DOWN records the start point and
     * shift values, ACTION_MOVE scrolls along one axis chosen per gesture, and ACTION_UP ends the
     * gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (scrollDirection == -1) {
                        // Decide once per gesture whether to scroll horizontally (0) or vertically (1)
                        float distanceX = Math.abs(x - touchStartX);
                        float threshold = 10;
                        if (distanceX > threshold || Math.abs(y - touchStartY) > threshold) {
                            if (Math.abs(x - touchStartX) > Math.abs(y - touchStartY)) {
                                scrollDirection = 0;
                            } else {
                                scrollDirection = 1;
                            }
                        }
                    }
                    // touchStartX is -1 only after ACTION_UP; a move without a preceding down just
                    // sets the start point.
                    float startX = touchStartX;
                    if (startX == -1.0F) {
                        touchStartX = x;
                        touchStartY = y;
                    } else {
                        float distanceX = Math.abs(x - startX);
                        float threshold = 10;
                        // Nothing scrolls until the pointer is more than 10 pixels from the start
                        // point on either axis. After that only the chosen axis follows the
                        // pointer, and its start point moves to the current position each step so
                        // only the new delta is added.
                        if (distanceX > threshold || Math.abs(y - touchStartY) > threshold) {
                            if (scrollDirection == 0) {
                                float oldShiftX = shiftX;
                                shiftX = x - touchStartX + oldShiftX;
                                touchStartX = x;
                            } else {
                                float oldShiftY = shiftY;
                                shiftY = y - touchStartY + oldShiftY;
                                touchStartY = y;
                            }
                            // shiftY is kept between -getLimitY() and 0, with 0 meaning the first
                            // row is at the top; when all rows fit below the header it stays 0.
                            if (shiftY > 0.0F) {
                                shiftY = 0.0F;
                            }
                            int limit = getLimitY() * -1;
                            float current = shiftY;
                            float minShift = limit;
                            if (current < minShift) {
                                shiftY = minShift;
                                if (channelRows.size() * rowHeight < screenHeight - headerHeight) {
                                    shiftY = 0.0F;
                                }
                            }
                            // Any applied scroll step drops the selection and finishes the action
                            // bar.
                            selectedEvent = null;
                            clearSelection();
                            invalidate();
                        }
                    }
                }
            } else {
                // Total shift during the gesture; moving 10 pixels or more in either direction
                // clears the selection, while a tap keeps it.
                float deltaX = downShiftX - shiftX;
                touchDeltaY = downShiftY - shiftY;
                if (!(Math.abs(deltaX) < 10.0F) || !(Math.abs(touchDeltaY) < 10.0F)) {
                    clearSelection();
                }
                touchStartX = -1.0F;
                touchStartY = -1.0F;
                // Resets for the next gesture; lastScrollDirection keeps this gesture's direction.
                lastScrollDirection = scrollDirection;
                scrollDirection = -1;
            }
        } else {
            touchStartX = x;
            touchStartY = y;
            downShiftX = shiftX;
            downShiftY = shiftY;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Puts calendar's time at the left edge, resets the horizontal drag and reruns the full
     * initialization, which also starts a load; shiftY is kept.
     */
    public void setCurrentDate(Calendar calendar) {
        timelineStart = calendar;
        currentDate = calendar;
        shiftX = 0.0F;
        initializeView(calendar.getTime(), selectedBouquet);
        invalidate();
    }

    /**
     * Sets the highlighted event without touching the action bar or repainting.
     */
    public void setSelectedEvent(ProgramEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }
}
