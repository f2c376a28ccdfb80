/*
 * Acts as a shared helper for the EPG screens: it builds the time-slot list for the programme
 * overview, formats date labels, resolves theme colours and drawables, and reads tags, timers and
 * per-service defaults from the local database. Most lookups are lazy: a cache field or map is
 * filled on first use and reused until a clear or update method drops it. Context comes from two
 * weak references, the Activity and a plain Context, and every method that needs resources or
 * preferences goes through them in a fixed order. Thread pools for background and UI work are also
 * handed out here.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.connection.AppPreferences;
import app.epg.Bookmark;
import app.epg.Bouquet;
import app.epg.DatedText;
import app.epg.InterfaceInfo;
import app.epg.ProgramEvent;
import app.epg.ResultList;
import app.epg.TitleHolder;
import app.format.Database;
import app.time.DateFormatter;
import app.timer.edit.TimerData;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.log4j.Logger;

public final class EpgHelper {
    public static final CopyOnWriteArrayList sharedItems = new CopyOnWriteArrayList();
    public static String currentKey = null;
    public static final HashMap sharedCache = new HashMap();
    public static final ArrayList pendingMessages = new ArrayList();
    public static Logger logger = null;

    /**
     * Maps a theme attribute id to its resolved colour value; it is filled by getThemeColorFor and
     * emptied by clearCaches, so a theme change needs a clear before new colours appear.
     */
    public final HashMap<Integer, Integer> colorCache = new HashMap<Integer, Integer>();

    /**
     * Maps a theme attribute id to the resource id it points to in the current Activity theme. It
     * is shared by getThemeDrawable and getColorAttribute and emptied by clearCaches.
     */
    public final HashMap<Integer, Integer> resourceIdCache = new HashMap<Integer, Integer>();

    /**
     * Holds one overview list per startIndex; getOverviewEntries reuses an entry only when asked
     * to check it.
     */
    public final HashMap<Integer, ArrayList<DatedText>> overviewCache = new HashMap<Integer, ArrayList<DatedText>>();

    public final CopyOnWriteArrayList<Bouquet> bouquets = new CopyOnWriteArrayList<Bouquet>();

    public final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();

    public HashMap valueMap;

    public Bouquet defaultBouquet;

    /**
     * Set to the first hourly slot produced by getOverviewEntries, one hour after the rounded
     * current hour.
     */
    public Date lastUpdate = null;

    /**
     * After resetBrandColor this holds a colour resource id, not a resolved ARGB value.
     */
    public Integer brandColor;

    /**
     * Returns the cached list when checkLastUpdate is true and an entry exists; otherwise it
     * rebuilds the list in place under the same key. The order is: optional "soon" and today's
     * prime-time marker, then "now", then 336 hourly steps covering 14 days. During those steps a
     * prime-time marker is added for each later day. Example with prime time at 20:15, now 14:30,
     * and the only-prime option on: hourly entries run from 15:00 to 23:00 today and from 00:00 to
     * 03:00 the next day, and one "prime" entry at 20:15 is added for each following day.
     */
    public final ArrayList<DatedText> getOverviewEntries(int startIndex, boolean checkLastUpdate, boolean skipPrimeTime, boolean startOfDay){
        ArrayList<DatedText> overviewList = overviewCache.get(startIndex);
        if ((!checkLastUpdate) || (overviewList == null))
        {
            overviewList = new ArrayList<DatedText>();
            // The new list is stored before it is filled, so a caller that fetches the same key
            // later sees the finished list.
            overviewCache.remove(Integer.valueOf(startIndex));
            overviewCache.put(Integer.valueOf(startIndex), overviewList);

            // Only the hour and minute of the stored timestamp are used; 0 means no custom time,
            // so the 20:15 default applies.
            long prime_time_once_millis = AppPreferences.init(getContext(false)).getLong2("prime_time", 0L);
            // The preference defaults to true, and skipPrimeTime forces it on as well.
            final boolean only_prime_time = AppPreferences.init(getContext(false)).getBoolean2("check_overview_onlyprime", true) || skipPrimeTime;
            int day = -1;
            int primeTimeHour = 20;
            int primeTimeMinute = 15;

            if (prime_time_once_millis > 0)
            {
                Calendar startPrimeCal = new GregorianCalendar();
                startPrimeCal.setTimeInMillis(prime_time_once_millis);
                primeTimeHour = startPrimeCal.get(Calendar.HOUR_OF_DAY);
                primeTimeMinute = startPrimeCal.get(Calendar.MINUTE);
            }

            // Today's prime-time moment in the default time zone; its day of year is the reference
            // day for the hourly filter below.
            Calendar startPrimeCal = new GregorianCalendar();
            startPrimeCal.set(Calendar.HOUR_OF_DAY, primeTimeHour);
            startPrimeCal.set(Calendar.MINUTE, primeTimeMinute);
            startPrimeCal.set(Calendar.SECOND, 0);
            startPrimeCal.set(Calendar.MILLISECOND, 0);

            day = startPrimeCal.get(Calendar.DAY_OF_YEAR);

            if (skipPrimeTime == false)
            {
                // The "soon" entry and the today prime entry exist only in the non-skip mode; the
                // skip mode lists just "now" and the daily prime markers.
                overviewList.add(new DatedText(new Date(), getStringResource(R.string.soon)));
                overviewList.add(new DatedText(startPrimeCal.getTime(), getStringResource(R.string.prime)));
            }
            // Add current time
            Date now = new Date();
            overviewList.add(new DatedText(now, getStringResource(R.string.now)));
            // 24 hours times 14 days gives the number of hourly steps.
            int startingTime = 24 * 14;

            TimeZone timeZone = getTimeZone();
            // Starts from the current hour with minutes cleared, so the first step lands on the
            // next full hour.
            Calendar c = new GregorianCalendar(timeZone);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (startOfDay)
            {
                c.set(Calendar.HOUR, 0);
            }
            for (int i = 0; i < startingTime; i++) {
                // The hour is advanced before anything is read, so the current, partly elapsed
                // hour never becomes a slot.
                c.add(Calendar.HOUR_OF_DAY, 1);
                if (i == 0)
                    lastUpdate = c.getTime();
                // An hourly slot is listed when every hour is wanted, or when the slot is on the
                // prime-time day, or when it is before 04:00 on the following day. The whole
                // hourly block is skipped in skip mode.
                if ((!only_prime_time || (c.get(Calendar.DAY_OF_YEAR) == day) || ((c.get(Calendar.DAY_OF_YEAR) == (day + 1)) && c.get(Calendar.HOUR_OF_DAY) < 4))  && !skipPrimeTime)
                {
                    String dateFormat = obtain(getContext(false)).formatDate(c.getTime(),true);
                    overviewList.add(new DatedText(c.getTime(), dateFormat+" " + Database.getDateTimeLocalFormat().format(c.getTime())));
                }
                // Today's prime time was already added above, so this adds only the later days. In
                // skip mode no today entry exists, so today is added here too.
                if (c.get(Calendar.HOUR_OF_DAY) == primeTimeHour && (c.get(Calendar.DAY_OF_YEAR) != day || skipPrimeTime))
                {
                    c.set(Calendar.MINUTE, primeTimeMinute);
                    overviewList.add(new DatedText(c.getTime(), obtain(getContext(false)).formatDate(c.getTime(), true)+" " + getStringResource(R.string.prime)));
                    // Minutes go back to 0 so the following hourly steps stay on full hours.
                    c.set(Calendar.MINUTE, 0);
                }
            }
        }
        return overviewList;
    }

    /**
     * Uses key 0 with prime-time entries and rolling hours, not midnight-based hours.
     */
    public final ArrayList getOverview(boolean checkLastUpdate) {
        return getOverviewEntries(0, checkLastUpdate, false, false);
    }

    /**
     * Looks through the profile's bouquets for the first one whose name or displayName equals the
     * argument. It loads that bouquet's services and returns them. Returns null for a null name or
     * when nothing matches.
     */
    public final ArrayList getServicesByName(String name){
        if (name != null) {
            List<Bouquet> allBouquets = (List<Bouquet>) getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(), false, false, true);
            for (final Bouquet bouquet : allBouquets) {
                if ((name.equals(bouquet.name)) || name.equals(bouquet.displayName)) {
                    bouquet.loadServices();
                    return bouquet.services;
                }
            }
        }
        return null;
    }

    public static boolean enabled = false;
    public static boolean debugEnabled = false;

    public static boolean extendedLogging = false;

    public static boolean busy = false;

    public static boolean isVersion7 = false;

    public static boolean flagged = false;
    public static boolean stopped = false;

    public static boolean isVersion1Or2 = false;
    public static boolean dirty = false;

    public static boolean dvbModeSecondary = false;

    public static boolean darkThemeEnabled = false;

    public static boolean autoRefresh = false;

    public static boolean initialized = false;

    /**
     * Held weakly so the helper does not keep a finished Activity alive; every reader must handle
     * get() returning null.
     */
    public WeakReference<Activity> activityRef = null;

    /**
     * Each lock is released once and then nulled, so a repeated call does nothing. Any exception
     * from release is only logged.
     */
    public final void releaseWakeLocks(){
        try {
            if (wakeLock != null) {
                log("Removing wakelock", false, false, false);
                wakeLock.release();
                wakeLock = null;
            }
            if (wifiLock != null) {
                log("Removing wakelock wifi", false, false, false);
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("ERROR removing Wakelock: "), false, false, false);
        }
    }

    public final int getThemeColor(int id) {
        WeakReference<Activity> ref = activityRef;
        return getThemeColorFor(ref != null ? ref.get() : null, id);
    }

    /**
     * Resolves the attribute through the Activity's theme to a colour resource and caches the
     * colour value. Returns 0 when there is no Activity or when resolution throws; the log text is
     * the same in both cases.
     */
    public final int getThemeColorFor(Activity myActivity, int id) {
        try {
            if (myActivity != null) {
                if (!colorCache.containsKey(id)) {
                    final Theme t = myActivity.getTheme();
                    final TypedArray a = t.obtainStyledAttributes(new int[]{id});
                    int attributeResourceId = a.getResourceId(0, 0);
                    colorCache.put(id, myActivity.getResources().getColor(attributeResourceId));
                }
                return ((Integer) colorCache.get(id)).intValue();
            } else {
                log("getColorResourceID for id " + id + " can not be fulfilled because not Mainactivity", false, false, false);
            }
        } catch (Exception e) {
            log("EXCEPTION getColorResourceID for id " + id + " can not be fulfilled because not Mainactivity", false, false, false);
        }
        return 0;
    }

    /**
     * Reads every tag name sorted by tagname. It returns an empty list when the database handle is
     * null or the table has no rows, and it closes the cursor on every path after the query.
     */
    public final ArrayList<TitleHolder> loadTags(){
        Cursor tags = this.database.database != null ? this.database.database.query("tags", null, null, null, null, null, "tagname") : null;
        ArrayList<TitleHolder> tagsList = new ArrayList<TitleHolder>();

        if ((tags != null) && (tags.getCount() > 0)) {
            final int tagName = tags.getColumnIndex("tagname");
            tags.moveToFirst();
            while (!tags.isAfterLast()) {
                final TitleHolder t = new TitleHolder();
                t.title = tags.getString(tagName);
                tagsList.add(t);
                tags.moveToNext();
            }
        }

        if (tags != null && !tags.isClosed()) {
            tags.close();
            tags = null;
        }
        return tagsList;
    }

    /**
     * Lookup order is: the Activity first if activityOnly is set, then the stored Context, then
     * the Activity. Even with activityOnly set, the result can be the plain Context when no
     * Activity is alive. Returns null only when both references are empty or cleared.
     */
    public final Context getContext(boolean activityOnly) {
        if (activityOnly)
        {
            if (activityRef != null && activityRef.get() != null) {
                return activityRef.get();
            }
        }
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        } else if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * A null argument is replaced by the Activity, then by the stored Context. In "auto" mode,
     * which is the default, the system night-mode flag picks the dark or light theme preference.
     * An undefined night mode or an exception falls back to the plain "theme_id" value, which
     * defaults to "light".
     */
    public final String getThemeId(Context context) {
        if (context == null && activityRef != null && activityRef.get() != null)
        {
            context = activityRef.get();
        }
        if (context == null && contextRef != null && contextRef.get() != null)
        {
            context = contextRef.get();
        }
        String themeId = AppPreferences.init(context).getStringWithDefault("theme_id", "light");

        if ("auto".equals(AppPreferences.init(context).getStringWithDefault("theme_id_type", "auto")))
        {
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null)
            {
                try
                {
                    Configuration configuration = context.getResources().getConfiguration();
                    final int nightModeFlags = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    switch (nightModeFlags)
                    {
                        case Configuration.UI_MODE_NIGHT_YES:
                            return AppPreferences.init(context).getStringWithDefault("theme_id_dark", "dark");
                        case Configuration.UI_MODE_NIGHT_NO:
                            return AppPreferences.init(context).getStringWithDefault("theme_id_light", "light");
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        return themeId;
    }

    public final Database getDatabase(){
        return database;
    }

    public Database database = null;

    public ThreadPoolExecutor executor;

    public ThreadPoolExecutor executorUI;

    /**
     * Type 0 asks for the background pool; any other value asks for the UI pool. A pool is created
     * when missing and replaced when more than 90 threads are active. Each pool keeps 1 core
     * thread, grows to 100, and drops idle extra threads after 3 seconds. The SynchronousQueue
     * holds no tasks, so each submit needs a free or new thread, and the default policy rejects a
     * task once all 100 threads are busy.
     */
    public final ThreadPoolExecutor getThreadPool(int type){

        // This branch is checked first, so a crowded background pool is replaced even when the UI
        // pool was requested.
        if ((type == 0 && executor == null) || (executor != null && executor.getActiveCount() > 90))
        {
            executor = new ThreadPoolExecutor(1, 100, 3, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());

            log("ThreadPool: Creating new threadpool", false, false, false);
        }
        else if ((type == 1 && executorUI == null) || (executorUI != null && executorUI.getActiveCount() > 90))
        {
            executorUI = new ThreadPoolExecutor(1, 100, 3, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());

            log("ThreadPool: Creating new threadpool for UI", false, false, false);
        }

        if (type == 0)
        {
            if (executor.getActiveCount() > 10) {
                log("ThreadPool: Number of threads: " + executor.getActiveCount(), false, false, false);
            }

            if (executor.getQueue().size() > 10) {
                log("ThreadPool: Number of queue entries: " + executor.getQueue().size(), false, false, false);
            }
            return executor;
        }
        else
        {

            if (executorUI != null)
            {
                if (executorUI.getActiveCount() > 10) {
                    log("ThreadPoolUI: Number of threads: " + executorUI.getActiveCount(), false, false, false);
                }

                if (executorUI.getQueue().size() > 10) {
                    log("ThreadPoolUI: Number of queue entries: " + executorUI.getQueue().size(), false, false, false);
                }
            }
            return executorUI;
        }
    }

    /**
     * Drops the bouquet list and the database's cached list only while the active flag is false.
     */
    public final void clearPendingRequests(){
        if (active == false)
        {
            bouquets.clear();
            database.cachedList = null;
        }
    }

    public final void clearCaches(){
        colorCache.clear();
        resourceIdCache.clear();
    }

    public final void clearPendingIds(){
        if (hbbtvChannelNames != null)
        {
            hbbtvChannelNames.clear();
            hbbtvChannelNames = null;
        }
    }

    public WeakReference<Context> contextRef = null;

    public boolean active;

    public HashSet hbbtvChannelNames;

    /**
     * Shortest entry point: every optional flag is false, so a date other than today or tomorrow
     * comes out as the day-of-week format.
     */
    public final String formatDate(Date date, boolean timeOnly) {
        return formatDateExtended(date, timeOnly, false, false, false, false);
    }

    public final String formatDateExtended(Date date, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped) {
        return formatDateLabel(date, timeOnly, fullDateTime, showDayName, dayOnly, grouped, false);
    }

    /**
     * Dates on today's or tomorrow's calendar day always get the localized "today" or "tomorrow"
     * label, and all flags are ignored for them. Otherwise the flags are checked in this order:
     * fullDateTime, then timeOnly (with or without the day name), then dayOnly, then grouped
     * (month format) versus plain day-of-week format. shortFormat changes only the today and
     * tomorrow labels. A null date gives an empty string.
     */
    public final String formatDateLabel(Date hourDate, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped, boolean shortFormat) {
        if (hourDate != null)
        {
            final Date now = new Date();

            // Days are compared as formatted day-month-year strings, so the time of day does not
            // matter. For example, 23:59 today still counts as today.
            String today = Database.getDayMonthYearFormat().format(now);
            String tomorrow = null;
            String hourText = "";
            String hourDateDayMonthYear = Database.getDayMonthYearFormat().format(hourDate);
            Calendar cal = Calendar.getInstance();
            // Tomorrow is worked out as now plus one calendar day in the default Calendar
            // instance.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            tomorrow = Database.getDayMonthYearFormat().format(cal.getTime());

            if (today.equals(hourDateDayMonthYear))
            {
                if (shortFormat) {
                    hourText = getStringResource(R.string.today_short);
                } else {
                    hourText = getStringResource(R.string.today);
                }
            }
            else if (tomorrow.equals(hourDateDayMonthYear))
            {
                if (shortFormat) {
                    hourText = getStringResource(R.string.tomorrow_short);
                } else {
                    hourText = getStringResource(R.string.tomorrow);
                }
            }
            else
            {
                if (fullDateTime)
                {
                    // The formatters are created lazily in static Database fields and reused, so a
                    // locale change reaches them only after those fields are reset.
                    if (Database.dateTimeFormat == null)
                        Database.dateTimeFormat = DateFormatter.getInstance(Database.getTimePattern(9), Database.currentLocale());
                    hourText = Database.dateTimeFormat.format(hourDate);
                }
                else
                {

                    if (timeOnly)
                    {
                        if (showDayName)
                        {
                            if (shortFormat)
                            {
                                // The first two characters of the short weekday name are joined to
                                // the pattern-11 date, which assumes a weekday name at least two
                                // characters long.
                                String day = Database.getWeekdayShortFormat().format(hourDate).substring(0, 2);

                                if (Database.dayFormat == null)
                                    Database.dayFormat = DateFormatter.getInstance(Database.getTimePattern(11), Database.currentLocale());
                                String shortDay = Database.dayFormat.format(hourDate);
                                hourText = day + " " + shortDay;

                            }
                            else
                            {
                                String day = Database.getWeekdayShortFormat().format(hourDate).substring(0, 2);

                                if (Database.dayFormat == null)
                                    Database.dayFormat = DateFormatter.getInstance(Database.getTimePattern(11), Database.currentLocale());
                                String shortDay = Database.dayFormat.format(hourDate);
                                hourText = day + " " + shortDay;
                            }
                        }
                        else
                        {
                            if (Database.hourFormatAlt == null)
                                Database.hourFormatAlt = DateFormatter.getInstance(Database.getTimePattern(7), Database.currentLocale());
                            hourText = Database.hourFormatAlt.format(hourDate);
                        }
                    }
                    else
                    {
                        if (dayOnly)
                        {
                            if (Database.hourFormatAlt == null)
                                Database.hourFormatAlt = DateFormatter.getInstance(Database.getTimePattern(7), Database.currentLocale());
                            hourText = Database.hourFormatAlt.format(hourDate);
                        }
                        else
                        {
                            if (grouped)
                                hourText = Database.getMonthFormat().format(hourDate);
                            else
                                hourText = Database.getDayOfWeekFormat().format(hourDate);
                        }
                    }
                }
            }
            return hourText;
        }

        return "";
    }

    /**
     * Uses the stored Context first, then the Activity. With neither available it returns an empty
     * string on both remaining branches, so callers never get null.
     */
    public final String getStringResource(int id) {
        if (null != contextRef && null != contextRef.get())
            return contextRef.get().getString(id);
        else if (activityRef != null && activityRef.get() != null)
            return activityRef.get().getString(id);
        else if (DreamFragment.forceReload)
            return "";
        else
            return "";
    }

    /**
     * Any theme id starting with "light" gives the light dialog style; every other id, such as
     * "dark", gives the dark one.
     */
    public final int getAlertDialogTheme(){
        if (getThemeId(getContext(true)).startsWith("light"))
            return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        else
            return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
    }

    /**
     * Takes the first entry of the bouquet list and caches it. When the list is null or empty, the
     * field stays null and the failure is logged, so the next call tries again.
     */
    public final Bouquet getDefaultBouquet() {
        if (defaultBouquet == null) {
            List list = getBouquetList();
            if (list != null && list.size() > 0) {
                defaultBouquet = (Bouquet) list.get(0);
            }
            if (defaultBouquet == null) {
                log("ERROR: Default bouquet seems to be empty. Size: " + (list != null ? (Object) Integer.valueOf(list.size()) : "NULL"), false, false, false);
            }
        }
        return defaultBouquet;
    }

    public final TimerData findTimer(ProgramEvent pi){
        return findTimerMatch(pi, false);
    }

    /**
     * Only timers with priority other than 1 are considered. A timer matches when its name and the
     * event's service reference agree up to the first "::" (the first colon of that pair is kept),
     * and when the timer's span covers the event completely. For example, a timer from 20:00 to
     * 22:00 covers an event from 20:15 to 21:45 but not one starting at 19:55. The method returns
     * the second match as soon as it is found; otherwise it returns the single match or null.
     */
    public final TimerData findTimerMatch(ProgramEvent pi, boolean includeDisabled){
        CopyOnWriteArrayList<TimerData> timerList = getTimerList();
        if (includeDisabled)
        {
            ArrayList<TimerData> timersDisabled = Database.parseTimers(database.queryDisabledTimers(0));
            timerList.addAll(timersDisabled);
        }

        int marginBefore = AppPreferences.getInstance().getIntValue(2, "timer_before");
        int marginAfter = AppPreferences.getInstance().getIntValue(7, "timer_after");

        TimerData singleTimer = null;

        if (timerList != null && pi != null)
        {
            for (final TimerData t : timerList)
            {
                if ((t.priority != 1))
                {
                    String tName = t.getNameOrEmpty();

                    if (tName.contains("::"))
                        tName = tName.substring(0, tName.indexOf("::") + 1);

                    String pTitle = pi.getServiceRef();
                    if (pTitle.contains("::"))
                        pTitle = pTitle.substring(0, pTitle.indexOf("::") + 1);

                    if (tName.equals(pTitle) && pi.start != null && pi.end != null && t.begin != null && t.end != null)
                    {
                        long start = pi.startKey;
                        long end = pi.endKey;
                        // A zero event key is replaced by StringUtils.now(), so an event with no
                        // start or end is compared at the current moment.
                        if (start == 0)
                            start = StringUtils.now();
                        if (end == 0)
                            end = StringUtils.now();

                        if (t.beginMillis <= start && t.endMillis >= end)
                        {
                            if (singleTimer != null)
                                return t;
                            singleTimer = t;
                        }
                    }
                }
            }
        }
        return singleTimer;
    }

    /**
     * Loaded once from the database timer cursor and then served from the field; nothing here
     * reloads it, so the field must be nulled to pick up changes.
     */
    public final CopyOnWriteArrayList<TimerData> getTimerList() {
        if (timers == null)
        {
            timers = new CopyOnWriteArrayList<TimerData>();
            ArrayList<TimerData> result = Database.parseTimers(database.getTimersCursor(0));
            timers.addAll(result);
        }
        return timers;
    }

    public CopyOnWriteArrayList<TimerData> timers;

    /**
     * Static, so it is shared by every helper instance: it maps a service reference to its stored
     * playback defaults.
     */
    public static HashMap<String, Bookmark> defaultServices = null;

    /**
     * On first use, every row of default_services is read into the map, keyed by serviceref; when
     * two rows share a key, the later row wins. An empty table leaves an empty map, because the
     * cursor is already after the last row. Returns null for an unknown reference.
     */
    public final Bookmark getDefaultService(String serviceRef){
        if (defaultServices == null)
        {
            defaultServices = new HashMap<String, Bookmark>();
            Cursor c = null;
            c = database.database.query("default_services", null, null, null, null, null, null);
            try
            {
                c.moveToFirst();
                final int servicerefId = c.getColumnIndexOrThrow("serviceref");
                final int aspectId = c.getColumnIndexOrThrow("aspect");
                final int audioId = c.getColumnIndexOrThrow("audio");
                final int subtitleId = c.getColumnIndexOrThrow("subtitle");
                final int player = c.getColumnIndexOrThrow("player");
                final int hwId = c.getColumnIndexOrThrow("hw");
                final int delay = c.getColumnIndexOrThrow("delay");

                while (!c.isAfterLast())
                {
                    defaultServices.put(c.getString(servicerefId), new Bookmark(c.getString(servicerefId), c.getInt(aspectId), c.getInt(audioId), c.getInt(subtitleId), c.getString(player), c.getInt(hwId), c.getInt(delay)));
                    c.moveToNext();
                }
            }
            finally
            {
                c.close();
            }
        }

        return defaultServices.get(serviceRef);
    }

    /**
     * Saves the row, then drops the static map so the next lookup reloads it and sees the change.
     */
    public final void updateDefaultService(Bookmark b){
        database.saveDefaultService(b);
        defaultServices = null;
    }

    /**
     * Resolves the attribute to a drawable resource through the Activity theme, caching only the
     * resource id. Returns null without a live Activity.
     */
    public final Drawable getThemeDrawable(int id){
        if (activityRef != null && activityRef.get() != null) {
            if (!resourceIdCache.containsKey(id)) {
                final Theme t = activityRef.get().getTheme();
                final TypedArray a = t.obtainStyledAttributes(new int[]{id});
                int attributeResourceId = a.getResourceId(0, 0);
                resourceIdCache.put(id, attributeResourceId);
            }

            return activityRef.get().getResources().getDrawable(resourceIdCache.get(id));
        }
        return null;
    }

    /**
     * Returns the cached resource id the attribute points to, not a resolved colour;
     * getThemeColorFor returns the colour value instead. Returns 0 without a live Activity.
     */
    public final int getColorAttribute(int id){
        if (activityRef != null && activityRef.get() != null) {
            if (!resourceIdCache.containsKey(id)) {
                final Theme t = activityRef.get().getTheme();
                final TypedArray a = t.obtainStyledAttributes(new int[]{id});
                int attributeResourceId = a.getResourceId(0, 0);
                resourceIdCache.put(id, attributeResourceId);
            }
            return resourceIdCache.get(id);
        }
        return 0;
    }

    /**
     * Guarantees a trailing slash, so the default "/hdd/movie/.Trash" becomes "/hdd/movie/.Trash/"
     * and callers can append file names directly.
     */
    public final String getTrashDir(){
        String trashDir = AppPreferences.init(getContext(false)).getStringWithDefault("edittext_trash_dir", "/hdd/movie/.Trash");
        if (!trashDir.endsWith("/")) {
            trashDir += "/";
        }
        return trashDir;
    }

    public String selectedName;

    public final void resetBrandColor(){
        brandColor = R.color.tv_brand_blue_darker;
    }

    public PowerManager.WakeLock wakeLock;

    public WifiManager.WifiLock wifiLock;

    public boolean keepAwake;

    /**
     * There are three outcomes. With no device info, it returns a result with a null list, true,
     * and false. When the busy flag is set, it returns a null list, false, and the Ethernet flag.
     * Otherwise it returns the timers currently running. A timer counts as running when its
     * priority is not 1, it began before now, and it ends after now. For example, at 21:00 a 20:00
     * to 22:00 timer is included, while one starting at 21:30 is not.
     */
    public final ResultList getRunningTimers(Activity activity) {

        InterfaceInfo deviceInfo = WebifConnection.getInstance().getDeviceAbout();

        if (deviceInfo != null) {
            deviceInfo.addresses.size();

            // When the device reports it is not powered on, a lookup is run using the device's
            // broadcast value.
            if  (WebifConnection.getInstance().isPoweredOn() == false)
                obtain(getContext(false)).findService(deviceInfo.broadcast);

            boolean isEthernet;
            try {
                if (!busy && !stopped) {
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                }
                // Ethernet is detected from the active network type. Any exception, including a
                // missing active network, counts as not Ethernet.
                ConnectivityManager connManager = (ConnectivityManager) getContext(false).getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                if (mWifi.getType() == ConnectivityManager.TYPE_ETHERNET)
                    isEthernet = true;
                else
                    isEthernet = false;
            } catch (Exception e) {
                isEthernet = false;
            }

            EpgHelper epgHelper = EpgHelper.obtain(activity);

            // busy is a static field read through the instance, so this checks the same flag as
            // above.
            if (!epgHelper.busy) {
                obtain(getContext(false));
                List currentTimerList = WebifConnection.getInstance().getTimers(false, false);
                // Timers that have started and not yet ended
                Date now = new Date();
                ArrayList<TimerData> runningTimers = new ArrayList<TimerData>();
                if (currentTimerList != null) {
                    for (TimerData t : (List<TimerData>) currentTimerList) {
                        if (t.priority != 1 && t.begin != null && t.begin.before(now) && t.end != null && t.end.after(now)) {
                            runningTimers.add(t);
                        }
                    }
                }
                return new ResultList(runningTimers, false, isEthernet);
            }
            return new ResultList(null, false, isEthernet);
        } else {
            return new ResultList(null, true, false);
        }
    }

}
