/*
 * Combines an SQLiteOpenHelper for the app's local database with static helpers that turn cursors
 * and values into model objects, SQL fragments and display text. Cursor readers such as
 * parseTimers and mapServicesMissingPicons walk a Cursor from its first row. The clause builders
 * return WHERE fragments that callers splice into their queries. Date handling goes through static
 * DateFormatter instances that are created lazily and shared by all callers. Their locale comes
 * from the language preference and their zone from AppUtils. These formatters and the week-day
 * label list are built once and kept, so clearCachedFormats must be called after the language or
 * time zone changes for the next getter to rebuild them.
 */
package app.format;

import app.AppUtils;
import app.EpgHelper;
import app.StringUtils;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerParam;
import app.connection.AppPreferences;
import model.Channel2;
import app.epg.Bookmark;
import app.epg.Bouquet;
import app.epg.BouquetData;
import app.epg.BouquetEntry;
import app.epg.EventInfo;
import app.epg.FilterItem;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.RangeSpec;
import app.epg.RecordingInfo;
import app.epg.Service2;
import app.epg.ServiceItem;
import app.epg.ServiceKey;
import app.epg.StorageInfo;
import app.search.EventSearchQuery;
import app.time.DateFormatter;
import app.timer.edit.TimerData;
import util.DateUtils;
import iptv.Category;
import iptv.LiveStream;
import iptv.Series;
import iptv.VodStream;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("all")
public final class Database extends SQLiteOpenHelper {
    /**
     * Fixed locale for the machine-readable timestamp and hour-minute patterns, so their output
     * does not change with the user's language setting.
     */
    public static final java.util.Locale GERMAN_LOCALE;
    /**
     * Decoded picons keyed by service id, with "_DARK" appended for the dark variant; getPicon
     * never lets it grow past 20 entries.
     */
    public final HashMap<String, Bitmap> bitmapCache;
    public static Integer cachedValue = null;
    /**
     * Keys whose lookup found no row, found a null blob or threw. getPicon returns null for these
     * without querying, until insertPicon is called with the same key.
     */
    public final HashSet<String> missingPicons;
    /**
     * Keys of bitmapCache in insertion order; index 0 is the oldest and is the one getPicon
     * evicts.
     */
    public final ArrayList<String> cacheOrder;
    public ArrayList cachedList;
    /**
     * Shared handle for every instance method. Most methods dereference it without a null check,
     * so it must be open before any of them is called; getLocations and saveLocations check it,
     * and getEpgChannels and getEpgOverview return null when it is missing. onUpgrade works on its
     * parameter instead.
     */
    public SQLiteDatabase database;
    /**
     * Used to reach AppUtils, AppPreferences and EpgHelper, which supply the theme flag, the active
     * profile id, the bouquet capacity, the progress handler and the flags that decide whether
     * saveLocations purges orphaned movies.
     */
    public final Context context;
    public HashSet processedKeys;
    /**
     * Lazily created formatters shared by every caller; each getter builds its own on first use,
     * and clearCachedFormats sets them all back to null.
     */
    public static DateFormatter dateFormat = null;
    public static DateFormatter timeFormat2 = null;
    public static DateFormatter timeFormat = null;
    public static DateFormatter dateFormatter = null;
    public static DateFormatter lastGroup = null;
    public static DateFormatter dateFormat2 = null;
    public static DateFormatter shortDateFormat = null;
    public static DateFormatter dateFormatter2 = null;
    public static DateFormatter timeFormat3 = null;
    public static DateFormatter dateFormat3 = null;
    public static DateFormatter dateFormat4 = null;
    public static DateFormatter dateFormat5 = null;
    public static DateFormatter dateFormat6 = null;
    public static DateFormatter dateFormatter3 = null;
    public static DateFormatter dateFormatter4 = null;
    public static DateFormatter dateFormatter5 = null;
    public static DateFormatter dateFormat7 = null;
    public static DateFormatter dateFormat8 = null;
    public static DateFormatter dateFormatter6 = null;
    public static DateFormatter dateFormat9 = null;
    public static DateFormatter dateFormat11 = null;
    /**
     * Static formatter slots that start as null; the methods here format through
     * getTimeStampFormat and getTimeStampFormatAlt instead of reading these fields.
     */
    public static DateFormatter dateTimeFallbackFormat = null;
    public static DateFormatter fullDayNameFormat = null;
    public static DateFormatter dateTimeFormats = null;
    public static DateFormatter hourFormatAlt = null;
    public static DateFormatter dateTimeLocalFormat = null;
    public static DateFormatter dayFormat           = null;
    public static DateFormatter dateTimeFormat      = null;
    public static DateFormatter longDateFormat      = null;
    public static DateFormatter dayNameFormat       = null;
    public static DateFormatter altDateFormat       = null;
    public static DateFormatter sDateFormat = null;
    public static DateFormatter dayOfWeekFormat = null;
    public static DateFormatter hourMinuteFormat = null;
    public static DateFormatter longFormatter = null;
    public static ArrayList sDuplicateEntries = null;
    /**
     * Week-day label list built once by getWeekDayLabels; it holds 20 entries once filled.
     */
    public static ArrayList cachedChannels = null;
    private static final String groupsTable = "iptv_groups";
    private static final String channelsTable = "iptv_channels";
    private static final String epgTable = "iptv_epg";

    static {
        GERMAN_LOCALE = new Locale("de");
    }

    public Database(Context context) {
        // Raising the version passed here (208) makes SQLiteOpenHelper run its upgrade path the
        // next time an older database file is opened.
        super(context, "database.db", null, 208);
        this.cachedList = null;
        this.bitmapCache = new HashMap<>();
        this.missingPicons = new HashSet<>();
        this.cacheOrder = new ArrayList<>();
        DateFormatter.getInstance("yyyyMMddHHmmssZ");
        DateFormatter.getInstance("yyyyMMddHHmmss");
        // A null context is only logged; construction continues and the helper keeps the null.
        if (context == null) {
            AppUtils.logErrorMessage("!!!!!!!!!! Context for database is NULL !!!!!!!");
        }
        this.context = context;
    }

    /**
     * Reads the language preference on every call, defaulting to "de"; formatters capture the
     * locale only when created, so a later language change reaches them only after
     * clearCachedFormats.
     */
    public static java.util.Locale currentLocale() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String stringWithDefault = appPreferences.getStringWithDefault("language_id", "de");
        return new java.util.Locale(stringWithDefault);
    }

    /**
     * Returns service ref to name for every service in controller that has no row with a non-null
     * picon blob in rows; refs absent from rows count as missing too. Example: refs A and B, rows
     * holding a blob for A only, gives {B: name of B}. The cursor is left past its last row and is
     * not closed, so the caller still owns it.
     */
    public static HashMap mapServicesMissingPicons(Cursor rows, ArrayList controller) {
        HashMap serviceNamesWithRefs = new HashMap<>();
        ArrayList refWithPicon = new ArrayList<>();
        ArrayList refList = new ArrayList<>();
        for (Service2 item : (ArrayList<Service2>) controller) {
            refList.add(item.getServiceRef());
        }
        // Collect the refs of the list that have a picon in the rows.
        int columnPosX = rows.getColumnIndex("serviceid");
        int columnPicon = rows.getColumnIndex("picon");
        rows.moveToFirst();
        while (!rows.isAfterLast()) {
            String ref = rows.getString(columnPosX);
            // refList.contains is a linear scan, so this costs rows times services comparisons.
            if (refList.contains(ref)) {
                byte[] picon = rows.getBlob(columnPicon);
                if (picon != null) {
                    refWithPicon.add(ref);
                }
            }
            rows.moveToNext();
        }
        // Find refs without picon.
        for (String ref : (ArrayList<String>) refList) {
            if (!refWithPicon.contains(ref)) {
                String name = null;
                // Lookup the name.
                for (Service2 item : (ArrayList<Service2>) controller) {
                    if (ref.equals(item.getServiceRef())) {
                        name = item.name;
                        break;
                    }
                }
                // Insert ref without picon, with name into return value.
                serviceNamesWithRefs.put(ref, name);
            }
        }
        return serviceNamesWithRefs;
    }

    /**
     * A pid of 0 selects rows with no parent (IS NULL). Example: (5, true, false) gives " AND pid
     * = 5 ", and (0, false, true) gives "pid2 IS NULL ". The surrounding spaces let callers
     * concatenate the result directly.
     */
    public static String buildPidWhereClause(int pid, boolean addAndKeyword, boolean filterColumnPid2) {
		String column = filterColumnPid2 ? "pid2" : "pid";
        if (pid == 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(addAndKeyword ? " AND " : "");
			builder.append(column);
			builder.append(" IS NULL ");
			return builder.toString();
        } else {
			StringBuilder builder = new StringBuilder();
			builder.append(addAndKeyword ? " AND " : "");
			builder.append(column);
			builder.append(" = ");
			builder.append(pid);
			builder.append(" ");
			return builder.toString();
        }
    }
	
	/**
	 * Null becomes the empty string. Brackets are removed only when the text contains FROM
	 * BOUQUET, and everything from that marker on is dropped; double quotes are always removed and
	 * no trimming is done. Example: [Favs] FROM BOUQUET x gives "Favs " with its trailing space.
	 */
	public static String stripBouquetSuffix(String value) {
        String bouquet = value;
        if (bouquet != null) {
            if (bouquet.contains("FROM BOUQUET")) {
                bouquet = bouquet.substring(0, bouquet.indexOf("FROM BOUQUET")).replace("[", "").replace("]", "");
            }
            bouquet = bouquet.replace("\"", "");
        } else {
            bouquet = "";
        }
		return bouquet;
	}
	
	/**
	 * Removal matches substrings anywhere in the value, not only whole words. FHD and UHD are
	 * removed before HD so they leave no stray F or U behind, and the result is trimmed, e.g.
	 * "News FHD" gives "News". A null value throws NullPointerException on the first replace.
	 */
	public static String stripQualityTags(String value) {
		String result = value;
		result = result.replace("FHD", "");
		result = result.replace("UHD", "");
		result = result.replace("4K", "");
		result = result.replace("HEVC", "");
		result = result.replace("HD+", "");
		result = result.replace("HD", "");
		result = result.replace("SD", "");
		result = result.replace("RAW", "");
		result = result.replace("HEVC", "");
		result = result.replace("(WEB)", "");
		result = result.replace("(HQ)", "");
		result = result.replace("*", "");
		result = result.replace("+", "");
		result = result.trim();
		return result;
	}
	
	/**
	 * Any non-String, null included, yields the empty string. A String has each double quote
	 * doubled so it can sit inside a double-quoted SQL literal, e.g. a"b becomes a""b.
	 */
	public static String escapeQuotes(Object bouquetName) {
        String result;
        if (!(bouquetName instanceof String)) {
            result = "";
        } else {
            result = ((String) bouquetName).replace("\"", "\"\"");
        }
		return result;
    }

    /**
     * Reverses escapeQuotes: each doubled double quote becomes a single one. Null stays null.
     */
    private static String unescapeQuotes(String value) {
        return value == null ? null : value.replace("\"\"", "\"");
    }

    /**
     * Builds a comma-separated list with no trailing comma; an empty list gives the empty string.
     * Example: [1, 2] gives "1","2" with quotes and 1,2 without.
     */
    public static String joinIntegers(List list, boolean useQuotes) {
        StringBuilder buf = new StringBuilder();
        for (Integer r : (List<Integer>) list) {
            // An empty buffer marks the first element, which gets no leading comma.
            if (buf.length() == 0) {
                if (useQuotes) {
                    buf = new StringBuilder("\"" + r + "\"");
                } else {
                    buf = new StringBuilder("" + r);
                }
            } else {
                if (useQuotes) {
					buf.append(",\"");
					buf.append(r);
					buf.append("\"");
                } else {
					buf.append(",");
					buf.append(r);
				}
            }
        }
		return buf.toString();
    }
	
	/**
	 * Each name is first cleaned by stripBouquetSuffix, so a null entry becomes "" instead of
	 * failing. Example: [A, B] gives "A","B".
	 */
	public static String joinQuotedNames(List list) {
        StringBuilder buf = new StringBuilder();
        for (String s : (List<String>) list) {
			String bouquet = stripBouquetSuffix(s);
            if (buf.length() == 0) {
                buf = new StringBuilder(StringUtils.concat("\"", bouquet, "\""));
            } else {
				buf.append(",");
				buf.append("\"");
                buf.append(bouquet);
                buf.append("\"");
            }
        }
		return buf.toString();
    }
	
	/**
	 * startDay is a Calendar.DAY_OF_WEEK value from 1 to 7; any other value never matches and the
	 * search loop does not end. Once built, the list is returned as is on later calls whatever
	 * startDay is, until clearCachedFormats clears it.
	 */
	public static List getWeekDayLabels(int startDay) {
        if (cachedChannels == null) {
            cachedChannels = new ArrayList<>();
            final Calendar weekDay1 = Calendar.getInstance();
            // Steps forward from today, so the first label is for the next date, today included,
            // that falls on startDay.
            while (weekDay1.get(Calendar.DAY_OF_WEEK) != startDay) {
                weekDay1.add(Calendar.DAY_OF_WEEK, 1);
            }
            // Seven two-character short weekday labels come first, then 13 entries for the
            // following days in the getTimePattern(0) format, 20 in all.
            for (int i = 0; i < 7; i++) {
                cachedChannels.add(getWeekdayShortFormat().format(weekDay1).substring(0, 2));
                weekDay1.add(Calendar.DAY_OF_WEEK, 1);
            }
            for (int i = 0; i < 13; i++) {
                if (dateFormatter6 == null) {
                    dateFormatter6 = DateFormatter.getLocalizedInstance(getTimePattern(0), currentLocale());
                }
				cachedChannels.add(dateFormatter6.format(weekDay1));
                weekDay1.add(Calendar.DAY_OF_WEEK, 1);
            }
        }
		return cachedChannels;
    }

    /**
     * Formatter for the stored yyyy-MM-dd HH:mm:ss form in the app's time zone. parseTimers,
     * parseDate and buildDayFilterClause take their pattern or date prefix from it, so stored and
     * parsed values match.
     */
    public static DateFormatter getTimeStampFormat() {
        if (lastGroup == null) {
            lastGroup = DateFormatter.getZonedInstance(AppUtils.getTimeZone(), GERMAN_LOCALE, "yyyy-MM-dd HH:mm:ss");
        }
        return lastGroup;
    }

    /**
     * The stored yyyy-MM-dd HH:mm:ss form under the name most callers use; the same object as
     * getTimeStampFormat.
     */
    public static DateFormatter getInstance() {
        return getTimeStampFormat();
    }

    /**
     * Time of day for display (getTimePattern(1), e.g. HH:mm); the same object as
     * getDayMonthFormat.
     */
    public static DateFormatter getTimeFormat() {
        return getDayMonthFormat();
    }

    /**
     * Date for display (getTimePattern(2), e.g. dd.MM.yyyy); the same object as
     * getDayMonthYearFormat.
     */
    public static DateFormatter getDateFormat() {
        return getDayMonthYearFormat();
    }
	
    /**
     * Built like getTimeStampFormat but cached in its own field, so callers of the two getters do
     * not share one object.
     */
    public static DateFormatter getTimeStampFormatAlt() {
        if (timeFormat2 == null) {
            timeFormat2 = DateFormatter.getZonedInstance(AppUtils.getTimeZone(), GERMAN_LOCALE, "yyyy-MM-dd HH:mm:ss");
        }
        return timeFormat2;
    }
	
    /**
     * Same pattern as getTimeStampFormat, but built with only the fixed locale and no explicit
     * time zone.
     */
    public static DateFormatter getSqlDateFormat() {
        if (dateFormatter == null) {
			final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
            dateFormatter = DateFormatter.getLocalizedInstance(PATTERN_DATETIME, GERMAN_LOCALE);
        }
        return dateFormatter;
    }

    public static DateFormatter getSqlDateFormatAlt() {
        if (dateFormat == null) {
			final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
            dateFormat = DateFormatter.getLocalizedInstance(PATTERN_DATETIME, GERMAN_LOCALE);
        }
        return dateFormat;
    }
	
    public static DateFormatter getDayMonthYearFormat() {
        if (dateFormatter2 == null) {
            // Locale-dependent patterns come from getTimePattern by index, and the locale is fixed
            // when the formatter is first built.
            String pattern = getTimePattern(2);
            dateFormatter2 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return dateFormatter2;
    }
	
    public static DateFormatter getDayMonthFormat() {
        if (timeFormat3 == null) {
            String pattern = getTimePattern(1);
            timeFormat3 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return timeFormat3;
    }

    public static DateFormatter getHourMinuteFormat() {
        if (dateFormat2 == null) {
			final String PATTERN_HOUR_MINUTE = "HH:mm";
            dateFormat2 = DateFormatter.getLocalizedInstance(PATTERN_HOUR_MINUTE, GERMAN_LOCALE);
        }
        return dateFormat2;
    }
	
    public static DateFormatter getWeekdayLongFormat() {
        if (shortDateFormat == null) {
            String pattern = getTimePattern(6);
            shortDateFormat = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return shortDateFormat;
    }
	
    public static DateFormatter getFullDayNameFormat() {
        if (dateFormatter3 == null) {
            String pattern = getTimePattern(5);
            dateFormatter3 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return dateFormatter3;
    }

    public static DateFormatter getDayOfWeekFormat() {
        if (dateFormatter4 == null) {
            String pattern = getTimePattern(3);
            dateFormatter4 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return dateFormatter4;
    }

    /**
     * Uses the same getTimePattern(1) pattern as getDayMonthFormat, but is also bound to
     * AppUtils.getTimeZone().
     */
    public static DateFormatter getDateTimeLocalFormat() {
        if (dateFormatter5 == null) {
            String pattern = getTimePattern(1);
            dateFormatter5 = DateFormatter.getZonedInstance(AppUtils.getTimeZone(), currentLocale(), pattern);
        }
        return dateFormatter5;
    }

    public static DateFormatter getMonthFormat() {
        if (dateFormat11 == null) {
            String pattern = getTimePattern(4);
            dateFormat11 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return dateFormat11;
    }
	
	/**
	 * Also used by getWeekDayLabels, which keeps only the first two characters of its output.
	 */
	public static DateFormatter getWeekdayShortFormat() {
        if (dateFormat4 == null) {
            String pattern = getTimePattern(10);
            dateFormat4 = DateFormatter.getLocalizedInstance(pattern, currentLocale());
        }
        return dateFormat4;
    }

    // Runs a schema statement during upgrade and ignores failures.
    public static void executeIgnoringErrors(SQLiteDatabase database, String sql) {
        try {
            // A failure is logged and swallowed so later schema statements in the same upgrade
            // still run, e.g. when a column being added already exists.
            database.execSQL(sql);
        } catch (Exception e) {
            AppUtils.logError("Upgrade: Exception Ignoring alter table: " + sql, e);
        }
    }

    /**
     * Moves the cursor through every row reading the size column; getColumnIndexOrThrow throws
     * IllegalArgumentException when that column is absent. The cursor ends past its last row and
     * stays open.
     */
    public static void readSizeColumn(Cursor rows) {
        int columnSize = rows.getColumnIndexOrThrow("size");
        rows.moveToFirst();
        while (!rows.isAfterLast()) {
            rows.getLong(columnSize);
            rows.moveToNext();
        }
    }

    /**
     * Maps each cursor row to a TimerData by column name and always closes the cursor in the
     * finally block, so the caller must not use it afterwards. Errors are swallowed at three
     * levels: a single field, a whole row (logged), or the loop itself, in which case the timers
     * read so far are returned.
     */
    public static ArrayList parseTimers(Cursor rows) {
        ArrayList timers = new ArrayList<>();
        try {
            rows.moveToFirst();
            while (!rows.isAfterLast()) {
                TimerData t = new TimerData();
                try {
                    // start, end and startprepare share one try, so if start fails to parse, the
                    // two later dates are left unset as well.
                    try {
                        String start = rows.getString(rows.getColumnIndex("start"));
                        t.begin = DateUtils.parseDate(start, getTimeStampFormat().printer.pattern);
                        t.beginMillis = TimerData.toMillisTruncated(t.begin);
                        start = rows.getString(rows.getColumnIndex("end"));
                        t.end = DateUtils.parseDate(start, getTimeStampFormat().printer.pattern);
                        t.endMillis = TimerData.toMillisTruncated(t.end);
                        start = rows.getString(rows.getColumnIndex("startprepare"));
                        t.lastUpdate = DateUtils.parseDate(start, getTimeStampFormat().printer.pattern);
                    } catch (Exception e) {

                    }
                    String marginAfter = rows.getString(rows.getColumnIndex("afterevent"));
                    // A non-numeric or null value leaves marginAfter at whatever TimerData starts
                    // with; marginBefore and repeat below are instead reset to 0 explicitly.
                    try {
                        t.marginAfter = Integer.parseInt(marginAfter);
                    } catch (Exception e) {
                    }
                    t.serviceRef = rows.getString(rows.getColumnIndex("cancelled"));
                    t.setDirectory(rows.getString(rows.getColumnIndex("description")));
                    t.setUrl(rows.getString(rows.getColumnIndex("description_extended")));
                    String priority = rows.getString(rows.getColumnIndex("disabled"));
                    try {
                        t.priority = Integer.parseInt(priority);
                    } catch (Exception e) {
                    }
                    String weekdays = rows.getString(rows.getColumnIndex("dontsave"));
                    try {
                        t.weekdays = Integer.parseInt(weekdays);
                    } catch (Exception e) {
                    }
                    String duration = rows.getString(rows.getColumnIndex("duration"));
                    try {
                        // The column holds whole minutes, as insertTimers writes them.
                        t.durationMinutes = Integer.parseInt(duration);
                    } catch (Exception e) {
                    }
                    t.id = rows.getString(rows.getColumnIndex("eit"));
                    t.title = rows.getString(rows.getColumnIndex("filename"));
                    t.shortText = rows.getString(rows.getColumnIndex("firsttryprepare"));
                    String marginBefore = rows.getString(rows.getColumnIndex("justplay"));
                    try {
                        t.marginBefore = Integer.parseInt(marginBefore);
                    } catch (Exception e) {
                        t.marginBefore = 0;
                    }
                    t.setLocation(rows.getString(rows.getColumnIndex("location")));
                    t.channelName = rows.getString(rows.getColumnIndex("logentries"));
                    t.subtitle = rows.getString(rows.getColumnIndex("nextactivation"));
                    String maxDuration = rows.getString(rows.getColumnIndex("repeated"));
                    try {
                        t.maxDuration = Integer.parseInt(maxDuration);
                    } catch (Exception e) {
                    }
                    String tags = rows.getString(rows.getColumnIndex("tags"));
                    // Text that may carry XML entities is passed through ProgramEvent.unescapeXml,
                    // as is the title below.
                    t.tags = ProgramEvent.unescapeXml(tags);
                    t.title2 = rows.getString(rows.getColumnIndex("serviceref"));
                    String repeat = rows.getString(rows.getColumnIndex("alwayszap"));
                    try {
                        t.repeat = Integer.parseInt(repeat);
                    } catch (Exception e) {
                        t.repeat = 0;
                    }
                    t.setState(rows.getString(rows.getColumnIndex("state")));
                    t.serviceName = rows.getString(rows.getColumnIndex("servicename"));
                    String title = rows.getString(rows.getColumnIndex("title"));
                    t.name = ProgramEvent.unescapeXml(title);
                    String interval = rows.getString(rows.getColumnIndex("toggledisabled"));
                    try {
                        t.interval = Integer.parseInt(interval);
                    } catch (Exception e) {
                    }
                    t.tag = rows.getString(rows.getColumnIndex("toggledisabledimg"));
                    t.setActive(rows.getString(rows.getColumnIndex("vps")));
                    t.setDisabled(rows.getString(rows.getColumnIndex("vpsoverwrite")));
                    t.startOffset = rows.getInt(rows.getColumnIndex("offset_start"));
                    t.endOffset = rows.getInt(rows.getColumnIndex("offset_end"));
                    // The timer is added before vpstime is read, so a bad vpstime still keeps the
                    // row; any exception before this point drops the row after logging it.
                    timers.add(t);
                    try {
                        String lastModified = rows.getString(rows.getColumnIndex("vpstime"));
                        t.lastTriggered = DateUtils.parseDate(lastModified, getTimeStampFormat().printer.pattern);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    AppUtils.logError("Parseexception timer", e);
                }
                rows.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            if (rows != null) {
                rows.close();
            }
        }
        return timers;
    }

    /**
     * Returns name unchanged if no bouquet in names matches it case-insensitively with a
     * compatible type; a null type on either side counts as compatible. Otherwise it tries name
     * (2), name (3) and so on, always suffixing the original name. Example: existing News and News
     * (2) of the same type give News (3). An empty list returns name, and the loop ends only when
     * a free name is found.
     */
    public static String uniqueNameInList(String type, String name, ArrayList names) {
        boolean hasConflict = false;
        String returnValue = name;
        int index = 2;
        do {
            for (Bouquet bouquet : (ArrayList<Bouquet>) names) {
                hasConflict = false;
                if (bouquet.bouquetName.equalsIgnoreCase(returnValue) && (type == null || bouquet.getType() == null || type.equals(bouquet.getType()))) {
                    hasConflict = true;
                    break;
                }
            }
            if (!hasConflict) {
                return returnValue;
            }
            returnValue = name + " (" + index + ")";
            index++;
        } while (true);
    }

    /**
     * list must already hold upper-case names, since only result.toUpperCase() is looked up. When
     * result has a ( after its first character, the text from one character before the last ( is
     * replaced by the new suffix; that character is normally the space of an earlier suffix.
     * Example: News with NEWS and NEWS (2) taken goes to News (2), then News (3). Sat (HD), if
     * taken, becomes Sat (2).
     */
    public static String makeUniqueName(String base, ArrayList list) {
        String result = base;
        for (int i = 2; list.contains(result.toUpperCase()); i++) {
            if (result.contains("(") && result.lastIndexOf("(") > 0) {
                String name = result.substring(0, result.lastIndexOf("(") - 1);
                result = name + " (" + i + ")";
            } else {
                result = result + " (" + i + ")";
            }
        }
        return result;
    }

    /**
     * Looks up an existing key in this order: the same name with the same ref, any name with the
     * same ref, the same name with the same id, then any name with the same id. Only when all of
     * these fail is a new unique name created and stored in serviceRefs with serviceRef;
     * servicesId is never changed. serviceName must not be null on that path. When several keys
     * share a ref or id, HashMap iteration order decides which one is returned.
     */
    public static String resolveServiceName(String serviceName, String serviceRef, Integer serviceId, String providerName,
                                     HashMap serviceRefs, HashMap servicesId) {
        // Check if an item with matching address and name is present in the list.
        if (serviceRefs.containsKey(serviceName)) {
            String address = (String) serviceRefs.get(serviceName);
            if (address != null && address.equals(serviceRef)) {
                return serviceName;
            }
        }
        // Find an item with matching service address.
        for (Object o : serviceRefs.entrySet()) {
            Map.Entry item = (Map.Entry) o;
            Object value = item.getValue();
            if (serviceRef != null && serviceRef.equals(value)) {
                return (String) item.getKey();
            }
        }
        // Check if an item with matching serviceId is present in the list.
        if (servicesId.containsKey(serviceName)) {
            Integer key = (Integer) servicesId.get(serviceName);
            if (key != null && key.equals(serviceId)) {
                return serviceName;
            }
        }
        // Find an item with matching service id.
        for (Object o : servicesId.entrySet()) {
            Map.Entry item = (Map.Entry) o;
            Object value = item.getValue();
            if (serviceId != null && serviceId.equals(value)) {
                return (String) item.getKey();
            }
        }
        // Item with matching address is not present in the list. Make a name unique.
        // Create a list with the uppercase names.
        ArrayList upperNames = new ArrayList<>();
        for (Object o : serviceRefs.entrySet()) {
            Map.Entry item = (Map.Entry) o;
            Object key = item.getKey();
            upperNames.add(((String) key).toUpperCase());
        }
        // Check if serviceName exists. Otherwise use serviceName unchanged as new key.
        String newName = serviceName;
        // Example: News already used for another ref with provider P1 gives News [P1], and if that
        // is taken too, makeUniqueName turns it into News [P1] (2). A null provider or TV keeps
        // News, which then becomes News (2).
        if (upperNames.contains(serviceName.toUpperCase())) {
            // Add the provider name to make the key unique.
            if (providerName != null && !"TV".equals(providerName)) {
                newName = serviceName + " [" + providerName + "]";
            }
        }
        newName = makeUniqueName(newName, upperNames);
        serviceRefs.put(newName, serviceRef);
        return newName;
    }

    /**
     * Returns an OR of start LIKE "yyyy-MM-dd%" tests, one for each matching day in the 30 days
     * from today, wrapped in parentheses. It returns the empty string when nothing matches or when
     * day is not weekend, weekday or a number. A null day takes the parseInt branch and also gives
     * the empty string.
     */
    public static String buildDayFilterClause(String day) {
        StringBuilder buf = new StringBuilder();
        try {
            ArrayList days = new ArrayList<>();
            if ("weekend".equals(day)) {
                days.add(Calendar.SATURDAY);
                days.add(Calendar.SUNDAY);
            } else if ("weekday".equals(day)) {
                days.add(Calendar.MONDAY);
                days.add(Calendar.TUESDAY);
                days.add(Calendar.WEDNESDAY);
                days.add(Calendar.THURSDAY);
                days.add(Calendar.FRIDAY);
            } else {
                // workday 0-6 java translation.
                int tday = Integer.parseInt(day);
                if (tday < 5) {
                    tday += 2;
                } else if (tday == 5) {
                    tday = 7;
                } else if (tday == 6) {
                    tday = 1;
                }
                days.add(tday);
            }
            final Calendar cal = Calendar.getInstance();
            int k = 0;
            // Thirty days give four or five tests for a single weekday, eight to ten for weekend
            // and 20 to 22 for weekday.
            for (int i = 0; i < 30; i++) {
                if (days.contains(cal.get(Calendar.DAY_OF_WEEK))) {
                    if (k > 0) {
                        buf.append(" OR ");
                    }
                    buf.append("start");
                    buf.append(" LIKE \"");
                    // The first ten characters of the timestamp format are the yyyy-MM-dd date, so
                    // the LIKE matches any start time on that day.
                    buf.append(getTimeStampFormat().format(cal).substring(0, 10));
                    buf.append("%\"");
                    k++;
                }
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        } catch (Exception e) {
        }
        String where = "";
        if (buf.toString().length() > 0) {
            where = "(" + buf + ")";
        }
        return where;
    }

    /**
     * Parses a timestamp string into a date.
     *
     * @param value timestamp string
     * @return Date object with the parsed date.
     * @throws ParseException if value is null or empty
     */
    public static Date parseDate(final String value) throws ParseException {
        if (value != null && value.length() > 0) {
            // Only the pattern is taken from getTimeStampFormat, keeping this parse in step with
            // the stored timestamp form.
            return DateUtils.parseDate(value, getTimeStampFormat().printer.pattern);
        } else {
            throw new ParseException("Null value", 0);
        }
    }

    /**
     * Drops every cached formatter, the week-day label list and cachedValue, so the next getter
     * call rebuilds them with the current language preference and time zone.
     */
    public static void clearCachedFormats() {
        lastGroup = null;
        dateFormat = null;
        timeFormat2 = null;
        dateFormatter = null;
        dateFormat2 = null;
        timeFormat3 = null;
        timeFormat = null;
        dateFormatter2 = null;
        dateFormatter4 = null;
        dateFormat11 = null;
        shortDateFormat = null;
        dateFormatter3 = null;
        dateFormat5 = null;
        dateFormat6 = null;
        dateFormat4 = null;
        dateFormat7 = null;
        dateFormatter6 = null;
        dateFormat8 = null;
        dateFormatter5 = null;
        dateFormat9 = null;
        dateFormat3 = null;
        cachedChannels = null;
        cachedValue = null;
    }

    /**
     * Returns the date/time pattern for the given mode in the user's chosen time format, or null if there is none.
     */
    public static String getTimePattern(int mode) {
        // Mode 0 returns "dd" before the preference is read, so the day-of-month pattern is the
        // same for every time format.
        if (mode == 0) return "dd";

        String str = null;
        // The preference holds "0" to "6" and defaults to "0". Any other stored value matches no
        // branch, so str stays null for every mode except 0.
        String timeFormat = AppPreferences.getInstance().getStringWithDefault("time_format", "0");
        if ("0".equals(timeFormat)) {
            // Each branch maps mode 1 to 12 onto that format's ordering and clock style, e.g.
            // preference "1" with mode 5 gives "EEE MM/dd/yyyy hh:mm a". The same mode number does
            // not give the same kind of pattern under every preference; for instance, under "2"
            // mode 5 has no weekday while mode 6 does.
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "dd.MM.yyyy";
            } else if (mode == 3) {
                str = "EEE dd.MM.yyyy";
            } else if (mode == 4) {
                str = "EEEE dd.MM.yyyy";
            } else if (mode == 5) {
                str = "EEE dd.MM.yyyy HH:mm";
            } else if (mode == 6) {
                str = "dd.MM. HH:mm";
            } else if (mode == 7) {
                str = "EEE dd.MM.";
            } else if (mode == 8) {
                str = "EE dd.MM.";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd.MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("1".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "MM/dd/yyyy";
            } else if (mode == 3) {
                str = "EEE MM/dd/yyyy";
            } else if (mode == 4) {
                str = "EEEE MM/dd/yyyy";
            } else if (mode == 5) {
                str = "EEE MM/dd/yyyy hh:mm a";
            } else if (mode == 6) {
                str = "MM/dd hh:mm a";
            } else if (mode == 7) {
                str = "EEE MM/dd";
            } else if (mode == 8) {
                str = "EE MM/dd";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM/dd";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("2".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "dd/MM/yyyy";
            } else if (mode == 3) {
                str = "EEE dd/MM/yyyy";
            } else if (mode == 4) {
                str = "EEEE dd/MM/yyyy";
            } else if (mode == 5) {
                str = "dd/MM hh:mm a";
            } else if (mode == 6) {
                str = "EEE dd/MM/yyyy hh:mm a";
            } else if (mode == 7) {
                str = "EEE dd/MM";
            } else if (mode == 8) {
                str = "EE dd/MM";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd/MM";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("3".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "MM/dd/yyyy";
            } else if (mode == 3) {
                str = "EEE MM/dd/yyyy";
            } else if (mode == 4) {
                str = "EEEE MM/dd/yyyy";
            } else if (mode == 5) {
                str = "MM/dd HH:mm";
            } else if (mode == 6) {
                str = "EEE MM/dd/yyyy HH:mm";
            } else if (mode == 7) {
                str = "EEE MM/dd";
            } else if (mode == 8) {
                str = "EE MM/dd";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd.MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("4".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "yyyy-MM-dd";
            } else if (mode == 3) {
                str = "EEE yyyy-MM-dd";
            } else if (mode == 4) {
                str = "EEEE yyyy-MM-dd";
            } else if (mode == 5) {
                str = "MM-dd HH:mm";
            } else if (mode == 6) {
                str = "EEE yyyy-MM-dd HH:mm";
            } else if (mode == 7) {
                str = "EEE MM-dd";
            } else if (mode == 8) {
                str = "EE MM-dd";
            } else if (mode == 9) {
                str = "EEEE MM-dd";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM-dd";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("5".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "yyyy-MM-dd";
            } else if (mode == 3) {
                str = "MM-dd hh:mm a";
            } else if (mode == 4) {
                str = "EEE yyyy-MM-dd";
            } else if (mode == 5) {
                str = "EEEE yyyy-MM-dd";
            } else if (mode == 6) {
                str = "EEE yyyy-MM-dd hh:mm a";
            } else if (mode == 7) {
                str = "EEE MM-dd";
            } else if (mode == 8) {
                str = "EE MM-dd";
            } else if (mode == 9) {
                str = "EEEE MM-dd";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM-dd";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("6".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "dd/MM/yyyy";
            } else if (mode == 3) {
                str = "EEE dd/MM/yyyy";
            } else if (mode == 4) {
                str = "EEEE dd/MM/yyyy";
            } else if (mode == 5) {
                str = "dd/MM HH:mm";
            } else if (mode == 6) {
                str = "EEE dd/MM/yyyy HH:mm";
            } else if (mode == 7) {
                str = "EEE dd/MM";
            } else if (mode == 8) {
                str = "EE dd/MM";
            } else if (mode == 9) {
                str = "EEEE dd/MM";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd/MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        }
        // An unknown mode or preference reaches here with null. The null is logged and still
        // returned, so callers must handle a null pattern.
        if (str == null) {
            EpgHelper.log("!!!!!!! Unknown time pattern type: " + mode, false, false, false);
        }
        return str;
    }

    /**
     * Creates the tables that hold Xtream categories, streams, series, seasons, episodes and
     * backdrops. It does nothing unless restricted mode or iptvModeSecondary is on. The statements
     * use plain "create table", so execSQL throws if any of these tables already exists. Call it
     * only on a database that does not yet have them.
     */
    public static void createTables(SQLiteDatabase database) {
        // XTREAM
        if (!EpgHelper.getInstance().isRestrictedMode() && !EpgHelper.getInstance().iptvModeSecondary) {
            return;
        }
        // The live, VOD and series category tables share one layout. Every Xtream table carries
        // list_id, so rows from different IPTV lists can be stored side by side.
        database.execSQL("create table xtream_live_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
        database.execSQL("create table xtream_vod_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
        database.execSQL("create table xtream_series_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");

        database.execSQL("create table xtream_live(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, epg text, added text, adult text, category_id text, sid text, tva integer, duration integer, list_id integer, direct text, streamid integer);");
        database.execSQL("create table xtream_vod(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, rating text, rating_five text, added text, adult text, category_id text, sid text, direct text, extension text, list_id integer, streamid integer);");
        database.execSQL("create table xtream_series(_id integer primary key autoincrement, num integer, name text, seriesid integer, cover text, rating text, rating_five text, plot text, cast text, director text, genre text, trailer text, release text, category_id text, modified text, list_id integer, loaded integer, runtime text);");

        database.execSQL("create table xtream_seasons(_id integer primary key autoincrement, num integer, series_id integer, season_id integer, name text, overview text, cover text, cover_big text, episodes integer, list_id integer, air_date text);");
        database.execSQL("create table xtream_episodes(_id integer primary key autoincrement, series_id integer, episode_id integer, num integer, title text, extension text, sid text, added text, season integer, list_id integer, direct text, image text, image_fallback text, plot text, rating text, release text);");

        database.execSQL("create table xtream_backdrop(_id integer primary key autoincrement, series_id integer, list_id integer, path text);");
    }

    /**
     * Maps a StorageInfo onto the "downloads" columns. Column names do not match field names
     * (vendor goes to "title", serial to "url", path to "location"), so any change here must be
     * mirrored in cursorToDownload.
     */
    public static ContentValues toDownloadValues(StorageInfo storageInfo) {
        ContentValues contentValues = new ContentValues();
        // A null scan time is stored as SQL NULL. Otherwise it is formatted with the same
        // formatter whose parser pattern cursorToDownload uses to read it back.
        contentValues.put("timestamp", storageInfo.scanned != null ? Database.getTimeStampFormat().format(storageInfo.scanned) : null);
        contentValues.put("uid", storageInfo.uuid);
        contentValues.put("title", storageInfo.vendor);
        contentValues.put("url", storageInfo.serial);
        contentValues.put("location", storageInfo.path);
        contentValues.put("movie_link", storageInfo.reserved);
        contentValues.put("movie_orig_link", storageInfo.used);
        contentValues.put("timer_link", storageInfo.free);
        contentValues.put("status", storageInfo.getCount());
        contentValues.put("statustext", storageInfo.model);
        contentValues.put("progress", storageInfo.available);
        contentValues.put("size", storageInfo.getTotal());
        contentValues.put("servicename", storageInfo.version);
        contentValues.put("serviceref", storageInfo.label);
        return contentValues;
    }

    public static StorageInfo cursorToDownload(Cursor cursor) {
        StorageInfo storageInfo = new StorageInfo();
        // A missing or unparsable timestamp is swallowed, so scanned is left as the new object has
        // it and the remaining columns are still read.
        try {
            storageInfo.scanned = DateUtils.parse(cursor.getString(cursor.getColumnIndex("timestamp")), Database.getTimeStampFormat().printer.pattern);
        } catch (Exception e) {
        }
        storageInfo.vendor = cursor.getString(cursor.getColumnIndex("title"));
        storageInfo.uuid = cursor.getString(cursor.getColumnIndex("uid"));
        storageInfo.serial = cursor.getString(cursor.getColumnIndex("url"));
        storageInfo.path = cursor.getString(cursor.getColumnIndex("location"));
        storageInfo.version = cursor.getString(cursor.getColumnIndex("servicename"));
        storageInfo.label = cursor.getString(cursor.getColumnIndex("serviceref"));
        storageInfo.reserved = cursor.getInt(cursor.getColumnIndex("movie_link"));
        storageInfo.used = cursor.getInt(cursor.getColumnIndex("movie_orig_link"));
        storageInfo.free = cursor.getInt(cursor.getColumnIndex("timer_link"));
        storageInfo.available = cursor.getInt(cursor.getColumnIndex("progress"));
        storageInfo.total = cursor.getInt(cursor.getColumnIndex("size"));
        storageInfo.count = cursor.getInt(cursor.getColumnIndex("status"));
        storageInfo.model = cursor.getString(cursor.getColumnIndex("statustext"));
        return storageInfo;
    }

    /**
     * Builds an ProgramEvent from a row that must contain every column named below.
     * getColumnIndexOrThrow throws if one is absent; only "pos" is optional.
     */
    public static ProgramEvent cursorToEpgEvent(Cursor cursor) {
        ProgramEvent epgEvent = new ProgramEvent();
        epgEvent.note = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
        epgEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        epgEvent.setPrimaryName(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        epgEvent.setSecondaryName(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
        epgEvent.tag = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
        // The next programme is kept as a second ProgramEvent holding only its title, linked through
        // parent.
        ProgramEvent epgEvent2 = new ProgramEvent();
        epgEvent2.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
        epgEvent.parent = epgEvent2;
        epgEvent.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
        epgEvent.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
        epgEvent.longDescription = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
        try {
            epgEvent.setStart(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
            // A non-null duration column wins and is passed on as minutes. The end column is
            // parsed only when duration is null.
            if (cursor.getString(cursor.getColumnIndexOrThrow("duration")) == null) {
                epgEvent.setEnd(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("end"))));
            } else {
                epgEvent.setDurationMinutes(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
            }
        } catch (ParseException ignored) {
        }
        int columnIndex = cursor.getColumnIndex("pos");
        if (columnIndex != -1) {
            // The stored position is shifted up by one, so pos 0 becomes sortIndex 1. When the
            // column is absent, sortIndex keeps its default.
            epgEvent.sortIndex = cursor.getInt(columnIndex) + 1;
        }
        return epgEvent;
    }

    /**
     * For each group of files, sorts the list with QualityComparator configured from the
     * "preferCodec" preference (default "FHD"). The first file is kept and every other file is
     * returned as a duplicate.
     */
    public static HashSet getDuplicateEntries(HashMap<String, List<String>> groupedFiles) {
        HashSet<String> duplicates = new HashSet<String>();
        String preferCodec = AppPreferences.getInstance().getStringWithDefault("preferCodec", "FHD");
        boolean prefRaw = "RAW".equals(preferCodec);
        boolean pref4K = "4K".equals(preferCodec);
        boolean prefHEVC = "HEVC".equals(preferCodec);
        boolean prefFHD = "FHD".equals(preferCodec);
        boolean prefHD = "HD".equals(preferCodec);
        boolean prefSD = "SD".equals(preferCodec);

        for (Map.Entry<String, List<String>> entry : groupedFiles.entrySet()) {
            List<String> files = entry.getValue();
            // Sort by preferred quality
            Collections.sort(files, new QualityComparator(prefRaw, prefHEVC, pref4K, prefFHD, prefHD, prefSD));

            // Keep the first file and mark the rest as duplicates
            int i = 0;
            for (String file : files) {
                // Entries equal to the kept first file are never marked. For example, ["a.ts",
                // "b.ts", "a.ts"] sorted with "a.ts" first marks only "b.ts", so a duplicate
                // string cannot cause the kept file to be deleted.
                if (i > 0 && !files.get(0).equals(file)) {
                    duplicates.add(file);
                }
                i++;
            }
        }

        return duplicates;
    }

    /**
     * Removes the "downloads" row whose location equals the path, then deletes the file and its
     * numbered copies from disk. Any failure is logged, not thrown.
     */
    public final void deleteDownloadFile(String file) {
        // The path is placed directly into a double-quoted SQL literal after escapeQuotes, and no
        // selection arguments are passed.
        String where = "location = \"" + escapeQuotes(file) + "\"";
        try {
            database.delete("downloads", where, null);

            // Delete the file and its numbered copies
            File f = new File(file);
            if (f.exists()) f.delete();

            // Because i is pre-incremented, the first copy checked is "-[2]". Deletion continues
            // through "-[3]" and onward and stops at the first number with no file, so a gap in
            // the numbering leaves later copies on disk.
            int i = 1;
            while (new File(file + "-[" + ++i + "]").exists()) {
                new File(file + "-[" + i + "]").delete();
            }
        } catch (Exception e) {
            EpgHelper.logError("Error deleting file", e);
        }
    }

    public final ArrayList getAllLists() {
        return getLists(null);
    }

    /**
     * Replaces the whole "iptv_groups" table with the given groups in one transaction.
     */
    public final void saveGroups(ArrayList<BouquetData> groups) {
        groups.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_groups", null, null);
        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        for (BouquetData next : groups) {
            ContentValues contentValues = new ContentValues();
            // Name and url are stored after escapeQuotes, so readers of this table see the escaped
            // text, not the original strings.
            contentValues.put("name", escapeQuotes(next.name));
            contentValues.put("original", escapeQuotes(next.url));
            contentValues.put("enabled", next.loaded);
            contentValues.put("groupid", next.selectedIndex);
            contentValues.put("cat_id", next.path);
            Integer num = next.count;
            // A null count falls back to selectedIndex for "pos". For example, a group with
            // selectedIndex 4 and no count is stored with pos 4.
            contentValues.put("pos", num == null ? next.selectedIndex : num);
            contentValues.put("listid", next.position);
            contentValues.put("group_type", next.mode);
            contentValues.put("loaded", next.dirty);
            arrayList.add(contentValues);
        }
        // All rows are built before any insert, and inserts come only after the delete, so the
        // table never holds old and new groups at the same time.
        for (ContentValues contentValues : arrayList) {
            database.insert("iptv_groups", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Finds movies stored under the other of the two movie roots, "/media/hdd/movie" and
     * "/hdd/movie", whose path rewritten to the preferred root matches an existing row. Those rows
     * are deleted. Rows whose rewritten path has no match are left unchanged, because the rewrite
     * is only used for the comparison.
     */
    public final void replaceMoviePaths(String preferred) {
        String old = preferred.equals("/media/hdd/movie") ? "/hdd/movie" : "/media/hdd/movie";
        ArrayList<Integer> deleteIds = new ArrayList<Integer>();
        // Two independent cursors over the same query are opened: one walks the movies, the other
        // is rescanned from the top for each candidate. Both have the same columns, so the indexes
        // read from `movies` also apply to `duplicates`.
        Cursor movies = getMoviesCursor(0, null), duplicates = getMoviesCursor(0, null);
        try {
            movies.moveToFirst();
            int fileColumn = movies.getColumnIndexOrThrow("file");
            int idColumn = movies.getColumnIndexOrThrow("_id");
            while (!movies.isAfterLast()) {

                String filename = movies.getString(fileColumn);
                if (filename.startsWith(old)) {
                    // String.replace changes every occurrence of the old root, not only the
                    // prefix. For example, with preferred "/media/hdd/movie", "/hdd/movie/a.ts"
                    // becomes "/media/hdd/movie/a.ts".
                    filename = filename.replace(old, preferred);
                    boolean hasDup = false;
                    duplicates.moveToFirst();
                    while (!duplicates.isAfterLast()) {
                        String dupName = duplicates.getString(fileColumn);
                        // A candidate's own row still carries the old root, so it cannot match
                        // itself. Only a different row already under the preferred root counts.
                        if (dupName != null && dupName.equals(filename)) {
                            hasDup = true;
                            break;
                        }
                        duplicates.moveToNext();
                    }
                    if (hasDup) {
                        deleteIds.add(movies.getInt(idColumn));
                    }
                }
                movies.moveToNext();
            }
        } finally {
            // Both cursors are closed before any delete runs, so the scan is finished before rows
            // are removed.
            movies.close();
            duplicates.close();
        }
        int deleteCount = deleteIds.size();
        try {
            // All collected ids are deleted in one transaction. An exception during the deletes is
            // logged, and setTransactionSuccessful is then skipped.
            if (deleteCount > 0) {
                EpgHelper.log("Movies: Deleting duplicate movies: " + deleteCount, false, false, false);
                database.beginTransactionNonExclusive();
                for (Integer id : deleteIds) {
                    database.delete("movies", "_id=" + id, null);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {
            EpgHelper.logError("Exception while deleting movies", e);
        }
    }

    /**
     * Reads "iptv_list" rows ordered by _id into ServiceItems. A null argument returns every list;
     * otherwise only rows whose listid equals it are returned.
     */
    public final ArrayList getLists(Integer num) {
        ArrayList<ServiceItem> arrayList = new ArrayList<ServiceItem>();
        String str = null;
        if (num != null) {
            str = "listid = " + num;
        }
        Cursor query = this.database.query("iptv_list", null, str, null, null, null, "_id");
        try {
            query.moveToFirst();
            while (!query.isAfterLast()) {
                ServiceItem iptvList = new ServiceItem();
                // Columns land in fields with different names: name goes to code, url to name,
                // user to image, list_type to thumbnail and pass to description. saveLists uses
                // the same pairing in reverse.
                iptvList.position = query.getInt(query.getColumnIndex("listid"));
                iptvList.code = unescapeQuotes(query.getString(query.getColumnIndex("name")));
                iptvList.name = unescapeQuotes(query.getString(query.getColumnIndex("url")));
                boolean z = false;
                // The boolean columns are read as integers: split_groups counts only when it is
                // exactly 1, while combine counts when it is any non-zero value.
                iptvList.visible = query.getInt(query.getColumnIndex("split_groups")) == 1;
                if (query.getInt(query.getColumnIndex("combine")) != 0) {
                    z = true;
                }
                iptvList.enabled = z;
                iptvList.scale = query.getInt(query.getColumnIndex("update_interval"));
                iptvList.thumbnail = query.getString(query.getColumnIndex("list_type"));
                iptvList.image = query.getString(query.getColumnIndex("user"));
                // A failure reading "pass" is swallowed, so the list is still returned and
                // description keeps its default.
                try {
                    iptvList.description = query.getString(query.getColumnIndex("pass"));
                } catch (Exception e) {
                }
                arrayList.add(iptvList);
                query.moveToNext();
            }
            return arrayList;
        } finally {
            // The cursor is closed even when reading a row throws, but only if it is still open.
            if (!query.isClosed()) {
                query.close();
            }
        }
    }

    /**
     * Replaces the whole "iptv_list" table with the given items in one transaction, and also
     * changes the items themselves, as described below.
     */
    public final void saveLists(ArrayList<ServiceItem> serviceItems) {
        serviceItems.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        for (ServiceItem iptvList : serviceItems) {
            ContentValues contentValues = new ContentValues();
            Integer position = iptvList.position;
            // An item without a position is given one more than queryMaxValue returns for listid
            // in "iptv_list". The value is written back into the item, so the caller sees the id
            // that was stored.
            iptvList.position = position != null ? position : Integer.valueOf(queryMaxValue("listid", "iptv_list") + 1);
            contentValues.put("listid", iptvList.position);
            contentValues.put("name", escapeQuotes(iptvList.code));
            contentValues.put("url", escapeQuotes(iptvList.name));
            contentValues.put("update_interval", Integer.valueOf(iptvList.scale));
            // Booleans are stored through ContentValues, which getLists reads back as integers.
            contentValues.put("split_groups", Boolean.valueOf(iptvList.visible));
            contentValues.put("user", iptvList.image);
            // A missing list type is set to "M3U" both in the row and on the item.
            if (iptvList.thumbnail == null) {
                iptvList.thumbnail = "M3U";
            }
            contentValues.put("list_type", iptvList.thumbnail);
            contentValues.put("combine", Boolean.valueOf(iptvList.enabled));
            contentValues.put("pass", iptvList.description);
            arrayList.add(contentValues);
        }
        for (ContentValues contentValues : arrayList) {
            database.insert("iptv_list", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Clears events, EPG values and EPG mappings in one transaction, so the three tables are
     * emptied together.
     */
    public final void deleteEpgData() {
        EpgHelper.log("Database delete EPG data", false, false, false);
        database.beginTransactionNonExclusive();
        database.delete("events", null, null);
        database.delete("iptv_epg_values", null, null);
        database.delete("iptv_epg_mapping", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        EpgHelper.log("Database delete EPG data finished", false, false, false);
    }

    /**
     * Returns key/value pairs of type DVRCONFIG as Channel2 objects, ordered by value. Any
     * exception is swallowed and returns whatever was collected so far, possibly an empty list.
     */
    public final ArrayList getDvrConfigs() {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor query = this.database.query("keyvalue", null, "type = 'DVRCONFIG'", null, null, null, "value");
            try {
                int columnIndex = query.getColumnIndex("key");
                int columnIndex2 = query.getColumnIndex("value");
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    Channel2 channel2 = new Channel2();
                    channel2.key = query.getString(columnIndex);
                    channel2.value = query.getString(columnIndex2);
                    arrayList.add(channel2);
                    query.moveToNext();
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Adds new movie locations for parent id `start`, then may purge movies whose location is no
     * longer listed. The insert step runs only when the database is open and at least one path is
     * given. The purge step does not depend on that check.
     */
    public final void saveLocations(PathHelper locationData, int start) {
        if (this.database != null && locationData.paths.size() > 0) {
            // Existing locations for this parent are read first, so paths already stored are not
            // inserted again.
            ArrayList<String> locations = getLocations(start, false).paths;
            ArrayList<String> arrayList2 = new ArrayList<String>();
            for (String str : locationData.paths) {
                // Paths are compared with a trailing slash, so "/media/usb" and "/media/usb/"
                // count as the same location.
                if (!str.endsWith("/")) {
                    str = str.concat("/");
                }
                arrayList2.add(str);
            }
            // Removal walks backwards, so index-based remove does not skip the element that shifts
            // into the freed slot.
            for (int i3 = arrayList2.size() - 1; i3 >= 0; i3--) {
                if (locations.contains(arrayList2.get(i3))) {
                    arrayList2.remove(i3);
                }
            }
            database.beginTransactionNonExclusive();
            ArrayList<ContentValues> arrayList3 = new ArrayList<ContentValues>();
            int i4 = 0;
            for (String str2 : arrayList2) {
                ContentValues contentValues = new ContentValues();
                if (str2 != null && !str2.endsWith("/")) {
                    str2 = str2.concat("/");
                }
                // _id restarts at 0 on each call and counts only the new paths of this batch.
                contentValues.put("_id", Integer.valueOf(i4));
                contentValues.put("title", str2);
                contentValues.put("name", "");
                contentValues.put("enabled", 1);
                // pid is set only for a non-zero start, so top-level locations are inserted
                // without it.
                if (start != 0) {
                    contentValues.put("pid", Integer.valueOf(start));
                }
                arrayList3.add(contentValues);
                i4++;
            }
            for (ContentValues contentValues : arrayList3) {
                database.insert("locations", null, contentValues);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Remove movies whose location is no longer configured
        if (EpgHelper.obtain(this.context).darkThemeEnabled || EpgHelper.obtain(this.context).cancelled) {
            Database instance = EpgHelper.getInstance().database;
            instance.database.beginTransactionNonExclusive();
            try {
                // A movie is kept if its location matches a location title either as stored or
                // with a "/" appended, because titles are saved with a trailing slash. For
                // example, "/media/usb" survives while "/media/usb/" is listed.
                int size = instance.database.delete("movies", "location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || '/') NOT IN (SELECT DISTINCT(title) FROM locations)", null);
                if (size > 0) {
                    EpgHelper.log("Deleted movies not in location " + size + " SQL: location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || '/') NOT IN (SELECT DISTINCT(title) FROM locations)", false, false, false);
                }
            } catch (Exception e) {
                // A failed delete is only logged. The transaction is still marked successful and
                // ended, so nothing else written on that handle in the transaction is rolled back.
                EpgHelper.log(e.getMessage(), false, false, false);
            }
            instance.database.setTransactionSuccessful();
            instance.database.endTransaction();
        }
    }

    /*
     * Stores and reads the app's TV data in SQLite through this open helper: IPTV tables, recordings
     * in the movies table with playback progress, storage locations, timers, now-playing events,
     * provider and service lists, search history and saved searches, bouquet lookups and channel
     * picons. Almost every method works on the shared `database` field and wraps its deletes, inserts
     * and updates in a transaction that it commits itself. syncMovies reconciles a fresh recording
     * list with the stored rows, keyed by file name or by service reference depending on two AppUtils
     * flags. Picons are read through a bitmap cache of at most 20 entries with oldest-first eviction,
     * plus a set of keys already known to have no picon.
     */
    /**
     * The four IPTV tables are emptied in one transaction, so the deletes are committed together.
     */
    public final void clearIptvTables()
    {
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_list", null, null);
        this.database.delete("iptv_groups", null, null);
        this.database.delete("iptv_epg", null, null);
        this.database.delete("iptv_channels", null, null);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * paramFloat is unboxed without a check and must not be null. The row is found by
     * servicereffile after stripBouquetSuffix.
     */
    public final void saveMovieProgress(String paramString, Integer paramInteger, Float paramFloat, int seekPosition)
    {
        this.database.beginTransaction();
        ContentValues values = new ContentValues();

        // The factors reduce to paramFloat * paramInteger / 60, truncated: 0.5 and 120 give 1, and
        // 0.4 and 100 give 0. When paramInteger is null, the seen column is left unchanged.
        if (paramInteger != null)
            values.put("seen", (int)(paramFloat.floatValue() * 100.0F * 0.01D * paramInteger.intValue() / 60.0D));

        // Stored as a percentage, so a fraction of 0.42 becomes 42.0.
        values.put("seenpercent", 100.0F * paramFloat.floatValue());
        values.put("seenseconds", seekPosition);

        int rowsUpdated = this.database.update("movies", values, "servicereffile = ?", new String[] { stripBouquetSuffix(paramString) });
        // When no row matches, the message is only logged and the empty update is still committed.
        if (rowsUpdated == 0) AppUtils.logErrorMessage("saveMovieProgress: No file found: " + paramString);

        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final void clearLocations()
    {
        this.database.beginTransactionNonExclusive();
        this.database.delete("locations", null, null);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * The pid filter is "pid = n", or "pid IS NULL" when the argument is 0. The boolean adds a
     * filter on enabled locations. The helper comes back empty when the database is null or no row
     * matches.
     */
    public final PathHelper getLocations(int paramInt, boolean paramBoolean)
    {
        String pathString;
        if (paramInt != 0)
            pathString = StringUtils.concatNumber("pid = ", paramInt);
        else
            pathString = "pid IS NULL";
        if (paramBoolean) pathString = StringUtils.concat(pathString, " AND enabled = 1");
        PathHelper helper = new PathHelper();
        Cursor moviesCursor;

        if (this.database != null) {
            moviesCursor = this.database.query("locations", null, pathString, null, null, null, "title");
            try {
                moviesCursor.moveToFirst();
                while (!moviesCursor.isAfterLast()) {
                    // Paths are made uniform, so "\media\hdd" becomes "/media/hdd/" and
                    // "/media/usb/" stays as it is.
                    String str3 = moviesCursor.getString(moviesCursor.getColumnIndex("title")).replace("\\", "/");
                    if (!str3.endsWith("/")) str3 = str3 + "/";
                    helper.paths.add(str3);
                    moviesCursor.moveToNext();
                }
                // The helper's path bookkeeping runs only when at least one location was read.
                if (helper.paths.size() > 0) {
                    helper.rememberCurrentPath(this.context);
                    helper.removeDuplicatePaths(this.context);
                }
            } finally {
                if (moviesCursor != null) moviesCursor.close();
            }
        }
        return helper;
    }

    /**
     * Reconciles the stored movies for one location with paramArrayList. The scan finds which
     * incoming keys already exist. When paramBoolean is set, stale rows at that location are
     * deleted first. Every recording then becomes either an update of its existing row or a new
     * insert. The key column is servicereffile when darkThemeEnabled or cancelled is set, and file
     * otherwise. The same test is repeated below, so both flags must not change during the call.
     */
    public final void syncMovies(List<RecordingInfo> paramArrayList, String paramString, int pid, boolean paramBoolean)
    {
        String searchFilePathField;
        if ((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled))
            searchFilePathField = "servicereffile";
        else
            searchFilePathField = "file";


        // Keys of the incoming recordings, taken from whichever field matches the chosen key
        // column.
        ArrayList<String> stringList = new ArrayList<>();

        for (RecordingInfo recordingInfo : paramArrayList)
        {
            if ((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled))
                stringList.add(recordingInfo.channel);
            else
                stringList.add(recordingInfo.fileName);
        }

        ArrayList<String> existingFilesOrServices = new ArrayList<>();

        // Only in servicereffile mode is a trailing slash dropped, so "/hdd/movie/" is matched as
        // "/hdd/movie".
        String fsPath = paramString;
        if (((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled)) && (paramString != null) && (paramString.endsWith("/")))
            fsPath = paramString.substring(0, paramString.length() - 1);

        // This scan runs before the transaction starts. It keeps only keys that are both stored
        // and incoming, which makes existingFilesOrServices the set of rows to update rather than
        // insert.
        Cursor existingFilesCursor = getMoviesCursorFiltered(fsPath, 0, pid, false, false);
        try {
            existingFilesCursor.getCount();
            existingFilesCursor.moveToFirst();
            while (!existingFilesCursor.isAfterLast())
            {
                String existingFileOrService = existingFilesCursor.getString(existingFilesCursor.getColumnIndex(searchFilePathField));
                if (stringList.contains(existingFileOrService)) existingFilesOrServices.add(existingFileOrService);
                existingFilesCursor.moveToNext();
            }
        } finally {
            if (existingFilesCursor != null) existingFilesCursor.close();
        }
        // Stale rows are those at fsPath or with no location. For paths under "/hdd/movie", the
        // "/media/hdd/movie" form also counts, so "/hdd/movie/tv" also matches
        // "/media/hdd/movie/tv".
        String deleteExtra = "(location = \"" + escapeQuotes(fsPath) + "\" OR location IS NULL " + (((fsPath != null) && (fsPath.startsWith("/hdd/movie"))) ? (" OR location = \"" + escapeQuotes(fsPath.replace("/hdd/movie", "/media/hdd/movie")) + "\"") : "") + ")";
        // The NOT IN and pid2 conditions are added only when some key matched. With no match, the
        // delete covers every row at the location, whatever its pid2.
        if (existingFilesOrServices.size() > 0)
        {
            StringBuilder strBuilder2 = new StringBuilder();
            // Produces a quoted, comma-separated list, such as "a","b" for the keys a and b, with
            // embedded quotes escaped.
            for (String fileOrService : existingFilesOrServices)
            {
                if (strBuilder2.length() == 0)
                {
                    strBuilder2.append("\"");
                    strBuilder2.append(escapeQuotes(fileOrService));
                    strBuilder2.append("\"");
                }
                else
                {
                    strBuilder2.append(",");
                    strBuilder2.append("\"");
                    strBuilder2.append(escapeQuotes(fileOrService));
                    strBuilder2.append("\"");
                }
            }
            deleteExtra = deleteExtra + " AND " + searchFilePathField + " NOT IN (" + strBuilder2 + ")";
            // A pid of 0 restricts the delete to rows without pid2; any other pid restricts it to
            // rows with that pid2.
            deleteExtra = (pid == 0 ? StringUtils.concat(deleteExtra, " AND pid2 IS NULL") : new StringBuilder().append(deleteExtra).append(" AND pid2 = ").append(pid).toString());
        }

        // Service references are looked up before the transaction: the lookup waits for the bouquet
        // list, whose loading writes to the database.
        HashMap<String, String> serviceRefs = new HashMap<>();
        for (RecordingInfo recordingInfo : paramArrayList)
            serviceRefs.put(recordingInfo.description, AppUtils.obtain(this.context).findServiceRefByTitle(recordingInfo.description));
        this.database.beginTransactionNonExclusive();

        // A failed delete is only logged, and the inserts and updates still run in the same
        // transaction.
        if (paramBoolean)
        {
            try
            {
                database.delete("movies", deleteExtra, null);
            }
            catch (Exception localException)
            {
                AppUtils.log(localException.getMessage(), false, false, false);
            }
        }

        // One Date is taken for the whole batch, so every row written by this call gets the same
        // timestamp.
        Date date = new Date();

        ArrayList<ContentValues> valuesListInsert = new ArrayList<>();
        ArrayList<ContentValues> valuesListUpdate = new ArrayList<>();

        for (RecordingInfo recordingInfo : paramArrayList)
        {
            ContentValues values = new ContentValues();
            values.put("timestamp", getTimeStampFormat().format(date));
            if (recordingInfo.getTimestamp() != null)
                values.put("time", getTimeStampFormat().format(recordingInfo.getTimestamp()));
            values.put("start", recordingInfo.format);
            values.put("end", recordingInfo.sourceUrl);
            values.put("description", recordingInfo.extended);
            values.put("descriptionext", recordingInfo.eventId);
            values.put("file", recordingInfo.fileName);

            long fileSize = 0L;
            try
            {
                // An unparsable size stays 0 and a negative one is made positive, so "-2048" is
                // stored as 2048.
                fileSize = Math.abs(Long.parseLong(recordingInfo.fileSize));
            }
            catch (Exception localException2)
            {
            }
            values.put("size", fileSize);
            values.put("length", recordingInfo.getDurationMinutes());
            // The location column is filled from recordingInfo.tags, the directory the list was read for.
            values.put("location", recordingInfo.tags);

            // Known recordings keep their stored seen value, except file matches that report progress
            boolean keepSeen = false;
            if (((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled)) && existingFilesOrServices.contains(recordingInfo.channel))
            {
                keepSeen = true;
            }
            else if (existingFilesOrServices.contains(recordingInfo.fileName))
            {
                // A recorder value that is missing or unparsable counts as 0, so the stored seen
                // value is kept.
                int reportedProgress = 0;
                try
                {
                    reportedProgress = Integer.parseInt(recordingInfo.recorder);
                }
                catch (Exception localException5)
                {
                }
                keepSeen = reportedProgress == 0;
            }

            if (!keepSeen)
            {
                double lengthMinutes = recordingInfo.getDurationMinutes();
                int recorderValue = 0;

                try
                {
                    recorderValue = Integer.parseInt(recordingInfo.recorder);
                }
                catch (Exception localException3)
                {
                }

                // recorder is a percentage of the length: 100 and 120 give (int)2.0 = 2, while 50
                // and 90 give (int)0.75 = 0. seenseconds is cleared along with it.
                values.put("seen", (int)(recorderValue * 0.01D * lengthMinutes / 60.0D));
                values.put("seenseconds", (Integer)null);
            }

            values.put("servicename", recordingInfo.description);
            // The service reference is looked up by service name through AppUtils rather than
            // taken from the recording.
            values.put("serviceref", serviceRefs.get(recordingInfo.description));
            values.put("servicereffile", recordingInfo.channel);
            values.put("title", recordingInfo.title);

            // pid is always written as 0; the pid argument goes into pid2 below, and only when it
            // is not 0.
            values.put("pid", 0);
            if (recordingInfo.channelNumber != null)
                values.put("genre", recordingInfo.channelNumber);

            values.put("grouptitle", AppUtils.stripEpisodeInfo(recordingInfo.title));

            int progressPercent = 0;
            try
            {
                progressPercent = Integer.parseInt(recordingInfo.recorder);
            }
            catch (Exception localException6)
            {
            }
            // seenpercent is written only for a positive recorder value. Otherwise an update
            // leaves the stored percentage as it is, and an insert omits the column.
            if (progressPercent > 0)
            {
                int seenPercent = 0;
                try
                {
                    seenPercent = Integer.parseInt(recordingInfo.recorder);
                }
                catch (Exception localException4)
                {
                }
                values.put("seenpercent", seenPercent);
            }
            if (pid != 0) values.put("pid2", pid);
            values.put("tags", recordingInfo.filePath);

            // In servicereffile mode a service-reference match becomes an update. A file name
            // match also becomes an update, and everything else is inserted.
            if ((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled)) {
                if (existingFilesOrServices.contains(recordingInfo.channel))
                {
                    valuesListUpdate.add(values);
                    continue;
                }
            }
            if (existingFilesOrServices.contains(recordingInfo.fileName))  {
                valuesListUpdate.add(values);
                continue;
            }

            valuesListInsert.add(values);
        }

        AppUtils.log("Movies values to insert: " + valuesListInsert.size(), false, false, false);
        AppUtils.log("Movies values to update: " + valuesListUpdate.size(), false, false, false);

        // All inserts run before all updates, inside the transaction opened above.
        for (ContentValues contentValues : valuesListInsert)
            database.insert("movies", null, contentValues);

        for (ContentValues contentValues : valuesListUpdate)
        {
            // Each update selects rows by the key column, compared with the quoted and escaped
            // value stored under that column; the WHERE text is logged afterwards.
            String updateWhere = searchFilePathField + " = \"" + escapeQuotes(contentValues.get(searchFilePathField)) + "\"";
            database.update("movies", contentValues, updateWhere, null);
            AppUtils.log("Movies Update SQL: " + updateWhere, false, false, false);
        }

        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final void deleteLocations(ArrayList<String> paramArrayList)
    {
        // All locations are removed in a single transaction.
        this.database.beginTransactionNonExclusive();
        Iterator<String> iterator = paramArrayList.iterator();
        while (iterator.hasNext())
        {
            String str = iterator.next();
            SQLiteDatabase localSQLiteDatabase = this.database;
            // Matches the location with and without a trailing backslash
            localSQLiteDatabase.delete("locations", "title=? OR title=?", new String[] { str, str + "\\" });
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final int queryMaxValue(String column, String paramString2)
    {
        // The column and table names are concatenated straight into the SQL. The finally block
        // closes the cursor on the early return as well.
        Cursor moviesCursor = this.database.rawQuery("SELECT MAX(" + column + ") FROM " + paramString2, null);
        try {
            moviesCursor.moveToFirst();
            if (moviesCursor.isAfterLast()) return 0;
            return moviesCursor.getInt(0);
        } finally {
            moviesCursor.close();
        }
    }

    public final int savePicon(String paramString, Bitmap paramBitmap)
    {
        // Passes true, so the caller's bitmap is recycled once it is stored and must not be drawn
        // afterwards.
        return insertPicon(paramString, paramBitmap, true);
    }

    public final void deleteTimer(ProgramEvent timer)
    {
        // A timer is matched by escaped title, formatted start time and escaped service name,
        // followed by the profile filter from getServiceFilter(false).
        String query = "title IN(\"" + escapeQuotes(timer.getTitle()) + "\") AND start IN (\""
                + getTimeStampFormat().format(timer.start) + "\") AND servicename = \"" + escapeQuotes(timer.getServiceName()) + "\"" + getServiceFilter(false);
        this.database.beginTransactionNonExclusive();
        try
        {
            // A failed delete is only logged, and the transaction is still marked successful.
            this.database.delete("timer", query, null);
        }
        catch (Exception localException)
        {
            AppUtils.log(localException.getMessage(), false, false, false);
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns the bitmap's width, or 0 for a null bitmap. A null bitmap stores a NULL picon, and a
     * recycled one stores an empty byte array because compress is skipped.
     */
    public final int insertPicon(String paramString, Bitmap bitmap, boolean paramBoolean)
    {
        int i = 0;
        this.database.beginTransaction();
        ContentValues localContentValues = new ContentValues();
        Object blob = null;
        if (bitmap != null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (!bitmap.isRecycled())
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            blob = byteArrayOutputStream.toByteArray();
            i = bitmap.getWidth();
        }

        localContentValues.put("timestamp", getTimeStampFormat().format(new Date()));
        localContentValues.put("picon", (byte[])blob);
        localContentValues.put("serviceid", paramString);
        this.database.insert("picons", null, localContentValues);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        // The bitmap is recycled only after the insert has been committed, and only when
        // paramBoolean is set.
        if ((bitmap != null) && (!bitmap.isRecycled()) && (paramBoolean))
            bitmap.recycle();
        // Clearing the missing mark makes getPicon query this key again. bitmapCache is not
        // touched, so an already cached bitmap for the key is still returned.
        this.missingPicons.remove(paramString);
        return i;
    }

    public final void clearTimers()
    {
        // Every timer row is deleted, whatever its profile or state.
        AppUtils.log("Database delete timer data", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("timer", null, null);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        AppUtils.log("Database delete timer data finished", false, false, false);
    }

    /**
     * Returns the event currently airing on service paramString1, skipping rows whose title is
     * null or equals paramString3. With no match, it returns a placeholder carrying the given ref
     * and name and the no_details text. On any exception it returns null.
     */
    public final ProgramEvent getNowPlayingEvent(String paramString1, String paramString2, String paramString3, boolean paramBoolean)
    {
        ProgramEvent localObject = null;
        try
        {
            // start and end are compared with this value as text, so the alt timestamp format must
            // sort in the same order as time.
            String str1 = getTimeStampFormatAlt().format(new Date());
            String serviceRef = stripBouquetSuffix(paramString1);
            // Rows with no start also qualify, and one fixed title is always excluded.
            String str2 = "serviceref IN (?) AND ((start <= \"" + str1 + "\" AND end > \"" + str1 + "\") OR start IS NULL) AND title !=\"*****\" ";
            if (paramBoolean) str2 = str2 + " AND pid IS NULL ";
            // Results are grouped by eventid and ordered by _id, so the first remaining row is
            // taken.
            Cursor localCursor = this.database.query("events", null, str2, new String[] { serviceRef }, "eventid", null, "_id");
            try
            {
                int i = localCursor.getCount();
                AppUtils.log("SQL Count: " + i, false, false, false);
                if (i > 0)
                {
                    localCursor.moveToFirst();
                    String str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("title"));
                    // Skip events without a title or with the excluded title
                    while (((str3 == null) || (str3.equals(paramString3))) && (!localCursor.isAfterLast()))
                    {
                        localCursor.moveToNext();
                        if (!localCursor.isAfterLast()) str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("title"));
                    }
                    // When every row was skipped, the cursor is past the end and control falls
                    // through to the placeholder.
                    if (!localCursor.isAfterLast())
                    {
                        localObject = new ProgramEvent();
                        // note comes from currenttime and longDescription from bouquet. The parent
                        // event carries only the next event's title.
                        localObject.note = localCursor.getString(localCursor.getColumnIndexOrThrow("currenttime"));
                        localObject.setTitle(localCursor.getString(localCursor.getColumnIndexOrThrow("title")));
                        localObject.setPrimaryName(localCursor.getString(localCursor.getColumnIndexOrThrow("description")));
                        localObject.setSecondaryName(localCursor.getString(localCursor.getColumnIndexOrThrow("description_extended")));
                        localObject.tag = localCursor.getString(localCursor.getColumnIndexOrThrow("eventid"));
                        ProgramEvent localProgramEvent = new ProgramEvent();
                        localProgramEvent.setTitle(localCursor.getString(localCursor.getColumnIndexOrThrow("nextevent_title")));
                        localObject.parent = localProgramEvent;
                        localObject.setServiceName(localCursor.getString(localCursor.getColumnIndexOrThrow("servicename")));
                        localObject.setServiceRef(localCursor.getString(localCursor.getColumnIndexOrThrow("serviceref")));
                        localObject.longDescription = localCursor.getString(localCursor.getColumnIndexOrThrow("bouquet"));

                        // An unparsable start leaves the event's start unset instead of failing
                        // the whole lookup.
                        try {
                            localObject.setStart(parseDate(localCursor.getString(localCursor.getColumnIndexOrThrow("start"))));
                        } catch (ParseException localParseException1) {
                        }
                        localObject.setDurationMinutes(localCursor.getString(localCursor.getColumnIndexOrThrow("duration")));
                        return localObject;
                    }
                }
                AppUtils.log("No event found for query: " + str2 + " [" + serviceRef + "]", false, false, false);
                localObject = new ProgramEvent();
                localObject.setServiceRef(paramString1);
                localObject.setServiceName(paramString2);
                localObject.setTitle(this.context.getString(R.string.no_details));
            }
            finally
            {
                localCursor.close();
            }
        }
        catch (Exception localException)
        {
            // This also catches getColumnIndexOrThrow failing on a missing column, so the caller
            // must handle a null result.
            AppUtils.logError("Exception in getNowPlayingServiceEvent", localException);
            localObject = null;
        }
        return localObject;
    }

    /**
     * Replaces the provider and provider_services rows for one pid; an empty list leaves the
     * stored rows in place. The delete is committed before the inserts, which go out in batches
     * through insertValues. Entries with hasUpdate are providers; all others are services linked
     * to a provider by providerRef.
     */
    public final void saveProviders(int paramInt, ArrayList<Service2> serviceArrayList)
    {
        if (serviceArrayList.size() > 0)
        {
            HashMap<String, Integer> localHashMap = new HashMap<>();
            this.database.beginTransactionNonExclusive();
            String str2;
            if (paramInt != 0)
                str2 = StringUtils.concatNumber("pid = ", paramInt);
            else
                str2 = "pid IS NULL";

            // paramInt 0 selects rows with a NULL pid, matching how pid is left out of the
            // inserted values below.
            this.database.delete("provider", str2, null);
            this.database.delete("provider_services", str2, null);

            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            ArrayList<ContentValues> localArrayList1 = new ArrayList<>();
            ArrayList<ContentValues> localArrayList2 = new ArrayList<>();
            int i = 0;
            int k = 0;
            int m = 0;

            for (Service2 service2 : serviceArrayList)
            {
                if (service2.hasUpdate)
                {
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put("title", service2.name.trim());
                    localContentValues.put("ref", service2.getServiceRef());
                    localContentValues.put("radio", service2.hasChild ? 1 : 0);
                    if (paramInt != 0) localContentValues.put("pid", paramInt);

                    // Each distinct provider ref gets the next _id from 0, and a repeated ref
                    // reuses its id. The map is filled completely before services are processed,
                    // so the provider loop must run first.
                    Integer id = localHashMap.get(service2.getServiceRef());
                    if (id == null)
                    {
                        id = i;
                        localHashMap.put(service2.getServiceRef(), id);
                        i++;
                    }
                    localContentValues.put("_id", id);
                    localArrayList1.add(localContentValues);
                    m++;
                    // A batch is flushed once it holds 101 rows, when m goes from 100 to 101.
                    if (m > 100)
                    {
                        insertValues("provider", localArrayList1);
                        localArrayList1.clear();
                        m = 0;
                    }
                }
            }
            // The final flush writes the remainder, which can be an empty list.
            insertValues("provider", localArrayList1);
            localArrayList1.clear();

            for (Service2 service1 : serviceArrayList)
            {
                if (!service1.hasUpdate)
                {
                    ContentValues localObject = new ContentValues();
                    localObject.put("title", service1.name);
                    localObject.put("ref", service1.getServiceRef());
                    localObject.put("radio", service1.hasChild ? 1 : 0);
                    if (paramInt != 0) localObject.put("pid", paramInt);
                    localObject.put("prov_id", localHashMap.get(service1.providerRef));
                    localArrayList2.add(localObject);
                    k++;
                    if (k > 100)
                    {
                        insertValues("provider_services", localArrayList2);
                        localArrayList2.clear();
                        k = 0;
                    }
                }
            }
            insertValues("provider_services", localArrayList2);
        }
    }

    public final void deleteExpiredTimers()
    {
        // Only enabled timers whose end sorts before the current formatted time are deleted;
        // disabled timers are kept.
        String str = StringUtils.concatThree("disabled = 0  AND end < \"", getTimeStampFormat().format(new Date()), "\"");
        this.database.beginTransactionNonExclusive();
        this.database.delete("timer", str, null);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final Bitmap getPicon(String paramString, boolean paramBoolean)
    {
        Object cursor = null;
        String piconKey = paramString;
        // The dark variant has its own key, so a cached or missing mark for the plain key does not
        // affect it.
        if (paramBoolean) piconKey = StringUtils.concat(paramString, "_DARK");
        if (!this.missingPicons.contains(piconKey))
        {
            if (this.bitmapCache.containsKey(piconKey))
            {
                return this.bitmapCache.get(piconKey);
            }
            try
            {
                // For a dark request, both "X_DARK" and "X" are queried. With serviceid DESC, the
                // longer "X_DARK" sorts first, so the dark picon is preferred and the plain one is
                // the fallback. Either result is cached under the dark key.
                cursor = this.database.query("picons",
                        new String[] { "serviceid", "picon" },
                        "serviceid = ?"
                    + (paramBoolean ? " OR serviceid = ?" : ""),
                        paramBoolean ? new String[] { stripBouquetSuffix(piconKey), stripBouquetSuffix(paramString) }
                                     : new String[] { stripBouquetSuffix(piconKey) },
                        null, null, "serviceid DESC");
                ((Cursor)cursor).moveToFirst();
                if (!((Cursor)cursor).isAfterLast())
                {
                    byte[] blob = ((Cursor)cursor).getBlob(((Cursor)cursor).getColumnIndex("picon"));
                    if (blob != null)
                    {
                        // Evict the oldest cached picon once the cache holds 20 entries
                        if ((this.cacheOrder.size() > 0) && (this.bitmapCache.size() >= 20))
                        {
                            this.bitmapCache.remove(this.cacheOrder.get(0));
                            this.cacheOrder.remove(0);
                        }
                        this.bitmapCache.put(piconKey, BitmapFactory.decodeStream(new ByteArrayInputStream(blob)));
                        this.cacheOrder.add(piconKey);
                        return this.bitmapCache.get(piconKey);
                    }
                }
                // Both no row and a null blob mark the key as missing, so later calls skip the
                // query.
                this.missingPicons.add(piconKey);

                return null;
            } catch (Exception localException3) {
                // Any query or decoding failure also marks the key as missing.
                this.missingPicons.add(piconKey);
            } finally {
                if (cursor != null) ((Cursor)cursor).close();
            }
            return null;
        }
        else {
            return null;
        }
    }

    public final void insertSearchHistory(String paramString)
    {
        this.database.beginTransactionNonExclusive();
        ContentValues localContentValues = new ContentValues();
        // The title is stored after escapeQuotes, so readers get the escaped form back.
        localContentValues.put("title", escapeQuotes(paramString));
        this.database.insert("searchhistory", null, localContentValues);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final HashMap<String, Integer> getBouquetIds()
    {
        HashMap<String, Integer> bouquetsMap = new HashMap<>();
        // Only bouquets with a non-negative bouquetid are mapped; when titles repeat, the last row
        // read wins.
        Cursor moviesCursor = this.database.query("bouquets", null, "bouquetid >= 0", null, null, null, null);
        try {
            moviesCursor.moveToFirst();
            int titleColIdx    = moviesCursor.getColumnIndexOrThrow("title");
            int bouquetIdColIdx = moviesCursor.getColumnIndexOrThrow("bouquetid");

            for (; !moviesCursor.isAfterLast(); moviesCursor.moveToNext())
                bouquetsMap.put(moviesCursor.getString(titleColIdx), moviesCursor.getInt(bouquetIdColIdx));
        } finally {
            if (!moviesCursor.isClosed()) moviesCursor.close();
        }
        return bouquetsMap;
    }

    /**
     * Every stored search request is deleted, whatever its pid, and then the given list is
     * inserted in the same transaction.
     */
    public final void saveSearchRequests(int pid, List<EventSearchQuery> searchRequestList)
    {
        this.database.beginTransactionNonExclusive();
        this.database.delete("searchrequests", null, null);
        ArrayList<ContentValues> localArrayList = new ArrayList<>();
        for (EventSearchQuery query : searchRequestList)
        {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("timestamp", getTimeStampFormat().format(new Date()));
            localContentValues.put("title", escapeQuotes(query.title));
            localContentValues.put("match", escapeQuotes(query.description));
            // Query fields are written under these column names (duration to dt_from, channel to
            // dt_to, end to lastbegin, start to endtime), so code that reads them back must use
            // the same pairing.
            localContentValues.put("dt_from", query.duration);
            localContentValues.put("dt_to", query.channel);
            localContentValues.put("fulltext", query.hasFilter);
            localContentValues.put("bouquets", query.getChannelRefsString());
            localContentValues.put("exclude", query.getFiltersString());
            localContentValues.put("include", query.getTagsString());
            localContentValues.put("type", query.searchType);
            localContentValues.put("servicerefs", query.getServiceRefsString());
            if (pid != 0) localContentValues.put("pid", pid);
            // The boolean is stored as 1 or 0.
            if (query.enabled) localContentValues.put("enabled", 1);
            else localContentValues.put("enabled", 0);
            localContentValues.put("lastbegin", query.end);
            localContentValues.put("endtime", query.start);
            localArrayList.add(localContentValues);
        }

        for (ContentValues localObject : localArrayList)
        {
            this.database.insert("searchrequests", null, localObject);
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final HashMap<String, String> getBouquetCategories()
    {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Uses the same bouquetid filter as getBouquetIds, but maps each title to its cat_id as a
        // string.
        Cursor moviesCursor = this.database.query("bouquets", null, "bouquetid >= 0", null, null, null, null);
        try {
            moviesCursor.moveToFirst();
            int titleIndex = moviesCursor.getColumnIndexOrThrow("title");
            int catIdIndex = moviesCursor.getColumnIndexOrThrow("cat_id");

            for (; !moviesCursor.isAfterLast(); moviesCursor.moveToNext())
                hashMap.put(moviesCursor.getString(titleIndex), moviesCursor.getString(catIdIndex));
        } finally {
            if (!moviesCursor.isClosed()) moviesCursor.close();
        }
        return hashMap;
    }

    public final String getServiceFilter(boolean paramBoolean)
    {
        // The filter is built from the profile id returned by AppPreferences.getProfileIdIfOther,
        // together with the caller's flag.
        return buildPidWhereClause(AppPreferences.init(this.context).getProfileIdIfOther(), true, paramBoolean);
    }

    public final void replaceServiceChannels(int bouquetId, ArrayList services) {
        final SQLiteDatabase db = database;
        if (services.size() > 0) {
            db.beginTransactionNonExclusive();
            {
                String where_clause = "bqid = " + bouquetId;
                db.delete("servicechannels", where_clause, null);
                ArrayList values = new ArrayList();
                for (Service2 service : (ArrayList<Service2>) services) {
                    ContentValues cv = new ContentValues();
                    cv.put("serviceid", service.getServiceRef());
                    cv.put("servicename", service.name);
                    cv.put("channel", service.extraData);
                    cv.put("bqid", bouquetId);
                    values.add(cv);
                }
                for (ContentValues value : (ArrayList<ContentValues>) values) {
                    db.insert("servicechannels", null, value);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public final synchronized ArrayList getBouquets(int bouquetId, boolean forceReload, boolean skipServices) {
        ArrayList result;
        result = new ArrayList();
        if (cachedList != null && cachedList.size() != 0) {
            if (!forceReload) {
                return cachedList;
            }
        }
        EpgHelper.log("Recreating bouquet list", false, false, false);
        try {
            String order_by = "_id";

            //sort by position in restricted mode
            if(EpgHelper.obtain(context).isRestrictedMode()) {
                order_by = "pos";
            }

            SQLiteDatabase database = this.database;
            if (database != null) {
                Cursor cursor = null;
                String where_clause = null;
                if (!forceReload) {
                    where_clause = bouquetId != 0 ? "pid = " + bouquetId : "pid IS NULL";
                }
                cursor = database.query("bouquets", null, where_clause, null, null, null, order_by);
                try {
                    cursor.moveToFirst();
                    int id_index = cursor.getColumnIndex("_id");
                    int bouquet_id_index = cursor.getColumnIndex("bouquetid");
                    int pos_index = cursor.getColumnIndex("pos");
                    int title_index = cursor.getColumnIndex("title");
                    int list_id_index = cursor.getColumnIndex("list_id");
                    int cat_id_index = cursor.getColumnIndex("cat_id");
                    int bq_type_index = cursor.getColumnIndex("bq_type");
                    while (!cursor.isAfterLast()) {
                        Bouquet bouquet = new Bouquet(EpgHelper.obtain(context).getMaxServices());
                        bouquet.bouquetId = cursor.getString(bouquet_id_index);
                        bouquet.position = cursor.getInt(pos_index);
                        bouquet.type = cursor.getString(bq_type_index);
                        bouquet.setTitle(uniqueNameInList(bouquet.getType(), cursor.getString(title_index), result));
                        bouquet.listId = cursor.getInt(list_id_index);
                        bouquet.categoryId = cursor.getString(cat_id_index);
                        bouquet.rowId = cursor.getInt(id_index);
                        if (!skipServices) {
                            bouquet.setServices(loadBouquetServices(bouquetId, forceReload, order_by, bouquet));
                            bouquet.servicesInitialized = true;
                        } else {
                            bouquet.servicesInitialized = false;
                        }
                        result.add(bouquet);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception se) {
            EpgHelper.logError("Exception in getBouquets", se);
            return result;
        }
        final ArrayList newArray = new ArrayList(result);

        if (!forceReload && !skipServices) {
            cachedList = new ArrayList();
            cachedList.addAll(result);
        }

        EpgHelper.obtain(context).postToHandler(null, "BOUQUETS_LOADED");

        return newArray;
    }

    public final void insertTimers(int pid, List timers, boolean forceReload, boolean forceDeleteAll) {
        final SQLiteDatabase db = database;
        db.beginTransactionNonExclusive();
        if (!forceReload) {
            String where_clause = StringUtils.concat("(end > \"", getTimeStampFormat().format(new Date()), "\" OR (disabled = 1)) AND state != -100");
            if (forceDeleteAll) {
                where_clause = null;
            }
            int affectedRows = db.delete("timer", where_clause, null);
            EpgHelper.log("Deleted old timer data: " + affectedRows, false, false, false);
        }
        Date currDate = new Date();
        ArrayList values = new ArrayList();
        for (TimerData t : (List<TimerData>) timers) {
            ContentValues cv = new ContentValues();
            cv.put("timestamp", getTimeStampFormat().format(currDate));
            if (t.begin != null) {
                cv.put("start", getTimeStampFormat().format(t.begin));
            }
            if (t.lastUpdate != null) {
                cv.put("startprepare", getTimeStampFormat().format(t.lastUpdate));
            }
            if (t.end != null) {
                cv.put("end", getTimeStampFormat().format(t.end));
            }
            cv.put("afterevent", t.marginAfter);
            cv.put("backoff", 0);
            cv.put("cancelled", t.serviceRef);
            cv.put("description", t.directory);
            cv.put("description_extended", t.url);
            cv.put("disabled", t.priority);
            cv.put("dontsave", t.weekdays);
            cv.put("duration", t.durationMinutes);
            cv.put("eit", t.id);
            cv.put("filename", t.title);
            cv.put("firsttryprepare", t.shortText);
            cv.put("justplay", t.marginBefore);
            cv.put("alwayszap", t.repeat);
            cv.put("location", t.location);
            cv.put("logentries", t.channelName);
            cv.put("nextactivation", t.subtitle);
            cv.put("repeated", t.maxDuration);
            cv.put("servicename", t.serviceName);
            cv.put("serviceref", t.getNameOrEmpty());
            cv.put("state", t.state);
            cv.put("tags", t.tags);
            cv.put("title", t.name);
            cv.put("toggledisabled", t.interval);
            cv.put("toggledisabledimg", t.tag);
            cv.put("vps", t.isActive ? 1 : 0);
            cv.put("vpsoverwrite", t.isDisabled ? 1 : 0);
            cv.put("autotimer", t.autoTimerName);
            cv.put("offset_start", t.startOffset);
            cv.put("offset_end", t.endOffset);
            if (t.lastTriggered != null) {
                cv.put("vpstime", getTimeStampFormat().format(t.lastTriggered));
            }
            if (pid != 0) {
                cv.put("pid", pid);
            }
            values.add(cv);
        }
        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert("timer", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        updateAutotimerTimerLink();
    }

    public final void insertValues(String table_name, ArrayList values) {
        final SQLiteDatabase db = database;
        if (values.size() > 0) {
            db.beginTransactionNonExclusive();
            try {
                for (ContentValues value : (ArrayList<ContentValues>) values) {
                    db.insert(table_name, null, value);
                }
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public final String buildEventQuery(EventSearchQuery query, boolean recordedFilter) {

        String col_start = "start";
        String col_description = "description";
        String col_description_extended = "description_extended";
        StringBuilder sql = new StringBuilder();

        String searchText = query.description == null ? "" : query.description;

        if (query.searchType == 3) {
            //searchtype multiple
            String[] sSearchValues = searchText.split(",");
            sql.append("(");
            for (int i = 0; i < sSearchValues.length; i++) {

                //alternatives are OR-ed
                if (i > 0) {
                    sql.append(" OR ");
                }
                sql.append("(");

                if (query.hasFilter) {
                    sql.append("(")
                            .append(col_description).append(" LIKE \"%")
                            .append(escapeQuotes(sSearchValues[i]))
                            .append("%\" OR ")
                            .append(col_description_extended).append(" LIKE \"%")
                            .append(escapeQuotes(sSearchValues[i]))
                            .append("%\") OR ");
                }
                sql.append("title").append(" LIKE \"%")
                        .append(escapeQuotes(sSearchValues[i]))
                        .append("%\") ");
            }
            sql.append(") AND ");
        } else {

            sql.append("(");
            if (query.hasFilter) {
                sql.append("(")
                        .append(col_description).append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\" OR ")
                        .append(col_description_extended).append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\") OR ");
            }

            if (query.searchType == 0) {
                sql.append("title").append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\"");
            } else if (query.searchType == 1) {
                sql.append("title").append(" LIKE \"")
                        .append(escapeQuotes(searchText))
                        .append("%\"");
            } else if (query.searchType == 2) {
                sql.append("title").append(" = \"")
                        .append(escapeQuotes(searchText))
                        .append("\"");
            }
            sql.append(") AND ");
        }
        sql.append("end").append(" >= \"")
                .append(getTimeStampFormat().format(new Date()))
                .append("\"");

        //add time ranges
        if (query.hasDuration()) {
            try {
                String sFrom = getHourMinuteFormat().format(DateUtils.parseTime(query.duration, getDayMonthFormat().printer.pattern));
                String sTo = getHourMinuteFormat().format(DateUtils.parseTime(query.channel, getDayMonthFormat().printer.pattern));
                if (sFrom.compareTo(sTo) < 0) {
                    sql.append(" AND TIME(").append(col_start).append(") >= \"").append(sFrom).append("\"");
                    sql.append(" AND TIME(").append(col_start).append(") <= \"").append(sTo).append("\"");
                } else {
                    //swapped borders: range spans midnight
                    sql.append(" AND NOT (TIME(").append(col_start).append(") > \"").append(sTo).append("\"");
                    sql.append(" AND TIME(").append(col_start).append(") < \"").append(sFrom).append("\")");
                }
            } catch (Exception e) {
                androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Time formatting problem TIME: ")
                        .append(e.getMessage()).append("Values: ").append(query.duration).append(" / "), query.channel,
                        false, false, false);
            }
        }

        if (query.start != null && query.start.length() > 0) {
            try {
                String date1 = getTimeStampFormat().format(query.getStartDate());
                sql.append(" AND ").append(col_start).append(" >= \"").append(date1).append("\"");
                if (query.getEndDate() != null) {
                    String date2 = getTimeStampFormat().format(query.getEndDate());
                    sql.append(" AND ").append(col_start).append(" <= \"").append(date2).append("\"");
                }
            } catch (Exception e) {
                EpgHelper.log("Time formatting problem DATE: " + e.
                        getMessage() + "Values: " + query.getEndDate() + " / " + query.getStartDate(), false, false, false);
            }
        }

        //add servicerefs and favorite groups
        if (query.serviceRefs.size() > 0) {
            sql.append(" AND serviceref").append(" IN (").append(joinQuotedNames(query.serviceRefs)).append(")");
        }
        if (query.channelRefs.size() > 0) {
            ArrayList sReferences = new ArrayList();
            for (String sTemp : query.channelRefs) {
                Bouquet bouquet = EpgHelper.obtain(context).findBouquetByName(sTemp);
                if (bouquet != null) {
                    sReferences.add(bouquet.bouquetName);
                }
            }
            if (sReferences.size() > 0) {
                sql.append(" AND bouquet").append(" IN (").append(joinQuotedNames(sReferences)).append(")");
            }
        }

        ArrayList opt_params = new ArrayList();
        int count = 0;
        //add tags
        if (query.tags.size() > 0) {
            sql.append(" AND (");
            for (AutoTimerParam value : query.tags) {
                if (count > 0 && value.getType() != 3) {
                    sql.append(" AND ");
                }
                if (value.getType() == 0) {
                    sql.append("title").append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 1) {
                    sql.append(col_description_extended).append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 2) {
                    sql.append(col_description).append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 3) {
                    //Add condition later
                    opt_params.add(value);
                    continue;
                } else {
                    continue;
                }
                count = count + 1;
            }
            if (opt_params.size() > 0) {
                if (count > 0) {
                    sql.append(" AND (");
                }
                int count2 = 0;
                for (AutoTimerParam obj2 : (ArrayList<AutoTimerParam>) opt_params) {
                    if (count2 > 0) {
                        sql.append(" OR ");
                    }
                    String tempConditionResult = buildDayFilterClause(obj2.getValue());
                    if (tempConditionResult == null || tempConditionResult.trim().length() <= 0) {
                        sql.append("1==1 ");
                    } else {
                        sql.append(tempConditionResult);
                    }
                    count2++;
                }
                if (count > 0) {
                    sql.append(")");
                }
            }
            sql.append(" )");
        }
        if (query.filters.size() > 0) {
            sql.append(" AND (");
            count = 0;
            for (AutoTimerParam filter2 : query.filters) {
                if (count > 0) {
                    sql.append(" AND ");
                }
                if (filter2.getType() == 0) {
                    sql.append("title").append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 1) {
                    sql.append(col_description_extended).append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 2) {
                    sql.append(col_description).append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 3) {
                    String tempCondition = buildDayFilterClause(filter2.getValue());
                    if (tempCondition == null || tempCondition.trim().length() <= 0) {
                        sql.append("1==1 ");
                    } else {
                        sql.append(" NOT ").append(tempCondition);
                    }
                }
                count++;
            }
            sql.append(" )");
        }

        //add date constraint
        String now = getTimeStampFormat().format(new Date());
        sql.append(" AND ").append(col_start).append(" > \"").append(now).append("\" ");

        //restrict recorded titles
        if (recordedFilter) {
            sql.append(" AND sr IS NULL ");
        }

        sql.append(getServiceFilter(false));


        return sql.toString();

    }

    public final void insertXtreamCategories(int listID, String name, List categories) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream: Inserting " + categories.size() + " IPTV Categories for " + name, false, false, false);

        final ArrayList knownTypes = new ArrayList();
        final ArrayList types = new ArrayList();
        Iterator it1 = categories.iterator();
        while (it1.hasNext()) {
            Category category = (Category) it1.next();
            if (types.contains(name + category.categoryName.toUpperCase())) {
                category.categoryName = makeUniqueName(category.categoryName, knownTypes);
            }
            knownTypes.add(category.categoryName.toUpperCase());
            types.add(name + category.categoryName.toUpperCase());
        }

        db.beginTransactionNonExclusive();
        db.delete(name, "list_id = " + listID, null);
        ArrayList values = new ArrayList();
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            Category obj = (Category) it.next();
            ContentValues cv = new ContentValues();
            cv.put("category_id", obj.categoryId);
            cv.put("category_name", obj.categoryName);
            cv.put("parent_id", obj.parentId);
            cv.put("list_id", listID);
            values.add(cv);
        }

        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert(name, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final String getServiceIdByChannel(String chn) {

        final SQLiteDatabase db = database;
        final String cNew = AppUtils.toChannelKey(chn);
        String where_clause = "channel = ?";
        Cursor cursor = db.query("servicechannels", null, where_clause, new String[]{cNew}, null, null, null);
        String ref = null;
        try {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                ref = cursor.getString(cursor.getColumnIndex("serviceid"));
            }
        } finally {
            cursor.close();
        }
        return ref;
    }

    public final void insertXtreamChannels(String catID, List list) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream: Inserting " + list.size() + " IPTV Channel details", false, false, false);

        db.beginTransactionNonExclusive();
        db.delete("xtream_live", "category_id = ?", new String[]{catID});
        ArrayList values = new ArrayList();
        for (LiveStream channel : (List<LiveStream>) list) {
            ContentValues vals = new ContentValues();
            vals.put("num", channel.num);
            vals.put("name", channel.name);
            vals.put("streamtype", channel.streamType);
            vals.put("streamid", channel.streamId);
            vals.put("icon", channel.streamIcon);
            vals.put("epg", channel.epgChannelId);
            vals.put("added", channel.added);
            vals.put("adult", channel.isAdult);
            vals.put("category_id", catID);
            vals.put("sid", channel.customSid);
            vals.put("tva", channel.tvArchive);
            vals.put("duration", channel.tvArchiveDuration);
            vals.put("list_id", channel.listId);
            values.add(vals);
        }
        for(ContentValues value: (ArrayList<ContentValues>) values) {
            db.insert("xtream_live", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final Cursor getAutoTimers() {
        final SQLiteDatabase db = database;
        Context context = this.context;
        String where_clause = AppPreferences.init(context).getProfileIdIfOther() != 0 ? "pid = " + AppPreferences.init(context).getProfileIdIfOther() : "pid IS NULL";
        return db.query("autotimer", null, where_clause, null, null, null, "title");
    }

    public final ArrayList getIptvChannels(Integer catID, BouquetData desiredBouquet, boolean duplicateFilter) {
        final ArrayList result = new ArrayList();

        final SQLiteDatabase db = database;
        String where_clause = "group_id = " + desiredBouquet.selectedIndex;
        Cursor cursor = db.query("iptv_channels", null, where_clause, null, null, null, "pos");
        try {
            cursor.moveToFirst();

            int enabledIndex = cursor.getColumnIndex("enabled");
            int nameIndex = cursor.getColumnIndex("name");
            int urlIndex = cursor.getColumnIndex("url");
            int channelIdIndex = cursor.getColumnIndex("channel_id");
            int piconIndex = cursor.getColumnIndex("piconurl");
            int posIndex = cursor.getColumnIndex("pos");
            int descIndex = cursor.getColumnIndex("desc");
            int ind = 0;
            while (!cursor.isAfterLast()) {
                if ((cursor.getInt(enabledIndex)) == 1) {
                    Service2 s = new Service2();
                    s.setServiceName(cursor.getString(nameIndex));
                    s.setServiceRef(cursor.getString(urlIndex));
                    s.providerName = String.valueOf(cursor.getInt(channelIdIndex));  //store as providername
                    s.shortName = cursor.getString(piconIndex);
                    s.extraData = cursor.getString(descIndex);
                    if (catID != null && catID == -1) {
                        s.index = (ind++);
                    } else {
                        s.index = (cursor.getInt(posIndex));
                    }
                    result.add(s);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        //filter duplicates unless the new combine mode is on
        if (duplicateFilter && !AppPreferences.getInstance().getBoolean2("combine_channel_new_mode", false)) {
            //create channel similarity hashmap
            HashMap similarities = new HashMap();
            for (Service2 c : (ArrayList<Service2>) result) {
                String sKey = c.name.replace(" ", "").toUpperCase();
                sKey = stripQualityTags(sKey);
                if (!similarities.containsKey(sKey)) {
                    similarities.put(sKey, new ArrayList());
                }
                ((List) similarities.get(sKey)).add(c.name);
            }

            Iterator it = similarities.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String sName = (String) pair.getKey();
                ((List) pair.getValue()).size();
            }

            HashSet hsDups = getDuplicateEntries(similarities);
            if (hsDups.size() > 0) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    if (hsDups.contains(((Service2) result.get(i)).name)) {
                        result.remove(i);
                    }
                }
            }
        }

        return result;
    }

    public final void insertIptvChannels(List list, String groupId, ServiceItem serviceItem) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream IPTV: Inserting " + list.size() + " IPTV Channel details", false, false, false);


        final HashMap hashMap = new HashMap();
        HashSet dups = new HashSet();
        if (serviceItem.enabled) {
            for (LiveStream entry : (List<LiveStream>) list) {
                if (!hashMap.containsKey(stripQualityTags(entry.name))) {
                    hashMap.put(stripQualityTags(entry.name), new ArrayList());
                }
                ((List) hashMap.get(stripQualityTags(entry.name))).add(entry.name);
            }
            dups = getDuplicateEntries(hashMap);
        }

        db.beginTransactionNonExclusive();
        String where_clause = "group_id = " + groupId;
        db.delete("iptv_channels", where_clause, null);
        ArrayList values = new ArrayList();
        int indexCounter = 0;
        int pos = 0;
        for (LiveStream entry : (List<LiveStream>) list) {
            ContentValues cv = new ContentValues();
            cv.put("name", escapeQuotes(entry.name));
            cv.put("tvg_name", escapeQuotes(entry.name));
            cv.put("tvg_id", escapeQuotes(entry.epgChannelId));
            boolean bEnabled = !dups.contains(entry.name);
            cv.put("enabled", bEnabled);
            String sUrl = serviceItem.name + "live/" + serviceItem.image + "/" + serviceItem.description + "/" + entry.streamId + ".ts";
            cv.put("url", sUrl);
            cv.put("piconurl", entry.streamIcon);
            cv.put("group_id", groupId);
            cv.put("pos", indexCounter++);
            cv.put("desc", "Archive: " + entry.tvArchive);
            cv.put("fav_link", entry.streamId);
            cv.put("channel_id", pos++);
            values.add(cv);
        }

        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert("iptv_channels", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final Cursor getServices(int pid, int serviceId) {
        SQLiteDatabase db = database;
        String where_clause = ((pid != 0) ? (StringUtils.concatNumber("pid = ", pid)) : "pid IS NULL") + " AND bqid = " + serviceId;
        Cursor cursor = db.query("services", null, where_clause, null, null, null, "pos");
        return cursor;
    }

    /*
     * Stores IPTV and Xtream catalogue rows in SQLite and builds the cursors that list a bouquet's
     * services with the programme airing now. Each insert method opens one non-exclusive transaction
     * on the shared database field. It deletes the old rows for one category, group or list, queues
     * ContentValues, inserts them, then commits. The query methods assemble raw SQL from a bouquet
     * name, the active profile id and the current time, and add filler rows so services without a
     * current event still appear. updateIptvChannels reads the stored groups and channels back, turns
     * them into Bouquet objects and saves each one through saveTimers.
     */
    /**
     * Replaces the stored series of category str in list i, then clears episode and season rows
     * per series. Rows are removed by the str argument, but each inserted row stores its own
     * series.categoryId, so the two only line up when every series belongs to str.
     */
    public final void insertXtreamSeries(List list, String str, int i) {
        AppUtils.log("Xtream: Inserting " + list.size() + " IPTV Series details", false, false, false);
        // The delete and every insert below commit together only when setTransactionSuccessful
        // runs before endTransaction.
        this.database.beginTransactionNonExclusive();
        try {
        // The list id is an int and goes straight into the clause, while the category is bound as
        // a parameter. For example, str "12" and i 3 delete rows with category_id '12' AND list_id
        // 3.
        String str2 = "category_id = ? AND list_id = " + i;
        this.database.delete("xtream_series", str2, new String[]{String.valueOf(str)});
        // All rows are built before any insert runs, so the inserts form one uninterrupted batch
        // inside the open transaction.
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Series series = (Series) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", series.num);
            contentValues.put("name", series.name);
            contentValues.put("seriesid", series.seriesId);
            contentValues.put("cover", series.cover);
            contentValues.put("plot", series.plot);
            contentValues.put("cast", series.cast);
            contentValues.put("director", series.director);
            contentValues.put("genre", series.genre);
            contentValues.put("release", series.releaseDate);
            contentValues.put("modified", series.lastModified);
            contentValues.put("rating", series.rating);
            contentValues.put("rating_five", series.rating5based);
            contentValues.put("trailer", series.youtubeTrailer);
            contentValues.put("runtime", series.episodeRunTime);
            contentValues.put("category_id", series.categoryId);
            contentValues.put("list_id", Integer.valueOf(i));
            arrayList.add(contentValues);
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("xtream_series", null, (ContentValues) it2.next());
        }
        arrayList.clear();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        for (Series series : (List<Series>) list) {
            ArrayList episodes = series.episodes;
            // Old episodes of a series are removed only when the fresh series carries at least one
            // episode, so an empty or null episode list leaves the earlier rows in place.
            if (episodes != null && episodes.size() > 0) {
                this.database.delete("xtream_episodes", "series_id = " + series.seriesId + " AND list_id = " + i, null);
            }
            Iterator episodeIterator = series.episodes.iterator();
            if (episodeIterator.hasNext()) {
                // any entry here ends the import with a NullPointerException
                StringUtils.handleItem(episodeIterator.next());
                new ContentValues();
                throw null;
            }
            ArrayList seasons = series.seasons;
            // Seasons follow the same rule as episodes: existing rows are deleted only when the
            // new series has seasons to replace them.
            if (seasons != null && seasons.size() > 0) {
                this.database.delete("xtream_seasons", "series_id = " + series.seriesId + " AND list_id = " + i, null);
            }
            Iterator seasonIterator = seasons.iterator();
            if (seasonIterator.hasNext()) {
                // any entry here ends the import with a NullPointerException
                StringUtils.handleItem(seasonIterator.next());
                new ContentValues();
                throw null;
            }
        }
        Iterator it3 = arrayList2.iterator();
        while (it3.hasNext()) {
            this.database.insert("xtream_episodes", null, (ContentValues) it3.next());
        }
        Iterator it4 = arrayList3.iterator();
        while (it4.hasNext()) {
            this.database.insert("xtream_seasons", null, (ContentValues) it4.next());
        }
        // Committing here covers the series delete and inserts as well as any episode or season
        // deletes made above.
        this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * A pid of 0 stands for the default profile and matches rows with a NULL pid. Any other value
     * builds a clause on that pid. Rows come back in stored pos order.
     */
    public final Cursor getBouquetsByPid(int pid) {
        String selection = pid != 0 ? StringUtils.concatInt("pid = ", pid) : "pid IS NULL";
        return this.database.query("bouquets", null, selection, null, null, null, "pos");
    }

    /**
     * Rebuilds the iptv_channels rows of group str from Xtream series, one channel per series,
     * inside one transaction. str is placed unquoted into the delete clause and stored as
     * group_id.
     */
    public final void insertIptvSeriesChannels(List list, String str, ServiceItem serviceItem) {
        AppUtils.log("Xtream IPTV: Inserting " + list.size() + " IPTV Series details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + str, null);
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        // The counters i and i2 both start at 0 and rise together, so channel_id always equals
        // pos, which is the series' index in the list.
        int i = 0;
        int i2 = 0;
        while (it.hasNext()) {
            Series series = (Series) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(series.name));
            contentValues.put("tvg_name", escapeQuotes(series.name));
            contentValues.put("tvg_id", escapeQuotes(series.categoryId));
            contentValues.put("enabled", Boolean.TRUE);
            // Instead of a stream address, the url packs the series id, the service id and the
            // category, separated by '#'. For example, series 42, service 7 and category "3" give
            // "SERIES_42#7#3".
            contentValues.put("url", "SERIES_" + series.seriesId + "#" + serviceItem.position + "#" + series.categoryId);
            contentValues.put("piconurl", series.cover);
            contentValues.put("group_id", str);
            contentValues.put("pos", Integer.valueOf(i2));
            // fav_link holds the series id, so a favourite can be matched again after the rows are
            // rebuilt with new positions.
            contentValues.put("fav_link", series.seriesId);
            contentValues.put("desc", series.genre);
            contentValues.put("channel_id", Integer.valueOf(i));
            arrayList.add(contentValues);
            i++;
            i2++;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * A null or empty list applies no filter and returns every download. Otherwise the status
     * codes are joined into an IN list. Results are newest first.
     */
    public final Cursor getDownloads(ArrayList arrayList) {
        String str = null;
        if (arrayList != null && arrayList.size() > 0) {
            str = "status IN (" + joinIntegers(arrayList, false) + ")";
        }
        Cursor query = this.database.query("downloads", null, str, null, null, null, "timestamp DESC");
        // Calling getCount makes the cursor run its query now rather than on the caller's first
        // read.
        query.getCount();
        return query;
    }

    /**
     * Replaces the Xtream VOD rows of category categoryId. The delete keys on the category alone, unlike
     * insertXtreamSeries, and only the inserted rows carry the list id listId. The parameter order
     * (list id, category, list) also differs from the series method.
     */
    public final void insertXtreamVod(int listId, String categoryId, List streams) {
        AppUtils.log("Xtream: Inserting " + streams.size() + " IPTV VOD details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("xtream_vod", "category_id = ?", new String[]{String.valueOf(categoryId)});
        ArrayList arrayList = new ArrayList();
        Iterator it = streams.iterator();
        while (it.hasNext()) {
            VodStream vodStream = (VodStream) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", vodStream.num);
            contentValues.put("name", vodStream.name);
            contentValues.put("streamtype", vodStream.streamType);
            contentValues.put("streamid", vodStream.streamId);
            contentValues.put("icon", vodStream.streamIcon);
            contentValues.put("added", vodStream.added);
            contentValues.put("adult", vodStream.isAdult);
            contentValues.put("category_id", vodStream.categoryId);
            contentValues.put("sid", vodStream.customSid);
            contentValues.put("rating", vodStream.rating);
            contentValues.put("rating_five", vodStream.rating5based);
            contentValues.put("extension", vodStream.containerExtension);
            contentValues.put("list_id", Integer.valueOf(listId));
            arrayList.add(contentValues);
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("xtream_vod", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns one row per service of bouquet str, holding the event airing now or nulls when there
     * is none, ordered by pos. There are three paths: the IPTV EPG tables when autoRefresh is set,
     * service rows only when z is true, and otherwise the events table. Returns null when no
     * database is open.
     */
    public final Cursor getEpgChannels(String str, boolean z) {
        AppUtils.getInstance();
        boolean iptvEpg = AppUtils.autoRefresh;
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
        // bouquetLiteral can be pasted into every query below as a complete string literal.
        String bouquetLiteral = DatabaseUtils.sqlEscapeString(stripBouquetSuffix(str));
        String bouquetClause = "e.bouquet=" + bouquetLiteral;
        String serviceFilter = StringUtils.concat("Movie".equalsIgnoreCase(str) ? StringUtils.concatQuoted("e.bouquet = '", str, "'") : bouquetClause,
                " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' ");
        new StringBuilder().append(serviceFilter).append(" AND e.pid = 999");
        Cursor cursor;
        if (this.database != null) {
            Context context = this.context;
            // Profile 0 matches rows whose pid is 0 or NULL. Any other profile matches only its
            // own id. Events with pid 999 are accepted under either. For profile 4 the event
            // clause reads "AND s.pid = 4 AND (e.pid = 4 OR e.pid = 999)".
            int profileId = AppPreferences.init(context).getProfileIdIfOther();
            String eventPidClause;
            String servicePidClause;
            if (profileId != 0) {
                eventPidClause = "AND s.pid = " + profileId + " AND (e.pid = " + profileId + "  OR e.pid = 999) ";
                servicePidClause = StringUtils.wrapInt("AND pid = ", profileId, " ");
            } else {
                eventPidClause = "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
                servicePidClause = "AND (pid = 0 or pid IS NULL) ";
            }
            if (iptvEpg) {
                // IPTV events are linked to services through iptv_epg_mapping, matching the
                // mapping's display name to the service name within this bouquet. The mapped
                // channel is returned in the genre column.
                String query = "SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename AND s.bouquet = "
                        + bouquetLiteral + " ";
                String columns = "null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos";
                // This always holds inside the outer branch. Both the query and the saved column
                // list are rewritten the same way, so the later replace of columns still finds its
                // text.
                if (iptvEpg) {
                    columns = columns.replace("null as nextevent_title", "next.title as nextevent_title");
                    // The LEFT JOIN picks the programme on the same channel whose start equals the
                    // current one's stop, giving the next title while keeping rows that have no
                    // follower.
                    query = StringUtils.concat(query.replace("null as nextevent_title", "next.title as nextevent_title"),
                            "LEFT JOIN iptv_epg_values next on next.channel = e.channel AND next.start = e.stop");
                }
                // A programme counts as current when start <= now <= stop. Both bounds are
                // compared as text against strings from getTimeStampFormat. GROUP BY servicename
                // keeps one row per service.
                String currentQuery = StringUtils.concatBuilder(query, " WHERE e.start <= '").append(getTimeStampFormat().format(new Date())).append("' AND e.stop >= '")
                        .append(getTimeStampFormat().format(new Date())).append("' GROUP by s.servicename ").toString();
                // A UNION appends a bare row for every service of the bouquet whose serviceref is
                // absent from the current-event set. That set reuses currentQuery with its column
                // list swapped for DISTINCT(serviceref). The filler row keeps the service's pos,
                // so ORDER BY POS interleaves both kinds.
                String fullQuery = StringUtils.concat(StringUtils.concatBuilder(StringUtils.concat(StringUtils.wrapSubquery("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM (",
                        currentQuery), " UNION "),
                        "SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,em.channel,pos FROM services LEFT JOIN iptv_epg_mapping em ON em.display = services.servicename WHERE bouquet = ")
                        .append(bouquetLiteral).append(" AND serviceref NOT IN (")
                        .append(currentQuery.replace("end >=", "stop >=").replace(columns, "DISTINCT(serviceref)")).append(")")
                        .toString(), ") ORDER BY POS");
                boolean isActive2 = AppUtils.obtain(context).isActive2;
                cursor = this.database.rawQuery(fullQuery, null);
            } else {
                String query;
                // With z set, no events are read at all, only the bouquet's services in pos order.
                if (z) {
                    boolean withProgress = true;
                    AppUtils.getInstance();
                    // The progress join is used when restricted mode is on or iptvModeSecondary is
                    // set. Only the plain branch filters out separator names, the "1:64:" and
                    // "1:832:" refs, and other profiles.
                    if (!AppUtils.isRestrictedMode()) {
                        AppUtils.getInstance();
                        if (!AppUtils.iptvModeSecondary) {
                            withProgress = false;
                        }
                    }
                    if (withProgress) {
                        // The percent from the progress table, matched on serviceref, is returned
                        // in the genre column.
                        query = "SELECT _id,null as timestamp,null as title,null as start,null as end,null as duration,null as currenttime,null as description,desc as description_extended,serviceref,servicename,null as eventid,bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid, p.percent as genre, pos FROM services LEFT JOIN progress p on services.serviceref = p.event_id  WHERE bouquet = "
                                + bouquetLiteral + " ORDER BY pos";
                    } else {
                        query = "SELECT _id,null as timestamp,null as title,null as start,null as end,null as duration,null as currenttime,null as description,desc as description_extended,serviceref,servicename,null as eventid,bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid, null as genre, pos FROM services WHERE bouquet = "
                                + bouquetLiteral
                                + " AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" "
                                + servicePidClause + " ORDER BY pos";
                    }
                } else {
                    String bouquetFilter = "e.bouquet=" + bouquetLiteral;
                    // Events airing now in this bouquet, joined to their service with the profile
                    // clause in the ON condition. The filters drop separator services, and the
                    // text "e.pid = 999" serves as the placeholder that later replaces rewrite.
                    String currentQuery = StringUtils.concatAll("SELECT e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos FROM events e INNER JOIN services s on e.serviceref = s.serviceref AND e.bouquet = s.bouquet "
                            + eventPidClause + " WHERE " + StringUtils.concat(StringUtils.concat("Movie".equalsIgnoreCase(str)
                            ? StringUtils.concatQuoted("e.bouquet = '", str, "'") : bouquetFilter,
                            " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' "),
                            " AND e.pid = 999"), " AND ",
                            "start <= '" + getTimeStampFormat().format(new Date()) + "' AND end >= '" + getTimeStampFormat().format(new Date()) + "'");
                    // The union has three parts. The first holds current events with a NULL pid.
                    // The second holds pid-999 events for services with no NULL-pid event. The
                    // third holds bare service rows for services with neither. The outer GROUP BY
                    // serviceref keeps one row per service.
                    query = StringUtils.concat(StringUtils.concatBuilder(StringUtils.concat("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM ("
                            + currentQuery.replace("e.pid = 999", "e.pid IS NULL") + " UNION " + currentQuery
                            + " AND e.serviceref NOT IN (" + currentQuery.replace("e.pid = 999", "e.pid IS NULL")
                            .replace("e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos",
                            "DISTINCT(e.serviceref)") + ")", " UNION "),
                            "SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,null,pos FROM services WHERE bouquet = ")
                            .append(bouquetLiteral).append(" ").append(servicePidClause)
                            .append(" AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" AND serviceref NOT IN (")
                            .append(currentQuery.replace("e.pid = 999", "(e.pid IS NULL OR e.pid = 999)")
                            .replace("e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos",
                            "DISTINCT(e.serviceref)")).append(")").toString(),
                            ") group by serviceref ORDER BY POS ");
                }
                boolean isActive2 = AppUtils.obtain(context).isActive2;
                cursor = this.database.rawQuery(query, null);
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Rebuilds group str of iptv_channels from VOD streams, one playable channel per stream, in a
     * single transaction.
     */
    public final void insertIptvVodChannels(List list, String str, ServiceItem serviceItem) {
        AppUtils.log("Xtream IPTV: Inserting " + list.size() + " IPTV VOD details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + str, null);
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        int i = 0;
        int i2 = 0;
        while (it.hasNext()) {
            VodStream vodStream = (VodStream) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(vodStream.name));
            contentValues.put("tvg_name", escapeQuotes(vodStream.name));
            contentValues.put("tvg_id", escapeQuotes(vodStream.categoryId));
            contentValues.put("enabled", Boolean.TRUE);
            // The url is assembled by direct concatenation, so baseUrl must already end in a
            // separator. Base "B", user "u", password "p", stream 9 and extension "mp4" give
            // "Bmovie/u/p/9.mp4".
            contentValues.put("url", serviceItem.name + "movie/" + serviceItem.image + "/" + serviceItem.description + "/" + vodStream.streamId + "." + vodStream.containerExtension);
            contentValues.put("piconurl", vodStream.streamIcon);
            contentValues.put("group_id", str);
            // Like channel_id, pos is the stream's zero-based index. Both counters advance once
            // per stream.
            int next = i + 1;
            contentValues.put("pos", Integer.valueOf(i));
            // A non-empty rating is stored as "R#" followed by the rating, for example "R#7.5". A
            // null or empty rating stores a null desc.
            contentValues.put("desc", (vodStream.rating == null || vodStream.rating.length() <= 0) ? null : "R#" + vodStream.rating);
            contentValues.put("fav_link", vodStream.streamId);
            contentValues.put("channel_id", Integer.valueOf(i2));
            arrayList.add(contentValues);
            i2++;
            i = next;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns a cursor over view_events_overview for the given bouquet at the given time. It holds
     * one row per service, with its event or a '*****' placeholder. Returns null when no database
     * is open or the query throws.
     */
    public final Cursor getEpgOverview(Date date, Bouquet bouquet) {
        Context context = this.context;
        try {
            Iterator iterator = AppUtils.obtain(context).getActiveTimers(AppPreferences.init(context).getProfileIdIfOther()).iterator();
            int index = 0;
            boolean found;
            // index counts the entries before the first one whose key equals the bouquet's key.
            // With keys a, b, c and bouquet key "b", it stops at 1.
            while (true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }
                Bouquet bq = (Bouquet) iterator.next();
                if (bouquet != null) {
                    String key = bouquet.bouquetId;
                    if (key != null && key.equals(bq.bouquetId)) {
                        found = true;
                        break;
                    }
                }
                index++;
            }
            // without a match the first bouquet is used
            if (!found) {
                String bouquetName = bouquet.bouquetName;
                index = 0;
            }

            // tsNow is compared as text against the stored start and end strings, so it must use
            // the same format they were written in.
            String tsNow = getTimeStampFormatAlt().format(date);
            // A row matches when its event spans tsNow (start inclusive, end exclusive) or when
            // the service has no event at all (start IS NULL).
            String timedClause = "bqid=" + index + " AND ((start <= \"" + tsNow + "\" AND end > \"" + tsNow + "\") OR start IS NULL)";
            String pidClause2;
            String serviceClause;

            int pid = AppPreferences.init(context).getProfileIdIfOther();
            // Profile 0 requires NULL on both the service pid and the event pid. Any other profile
            // requires its id on both.
            if (pid == 0) {
                pidClause2 = " AND pid IS NULL AND pid_events IS NULL ";
                serviceClause = " AND pid IS NULL";
            } else {
                pidClause2 = " AND pid = " + pid + " AND pid_events = " + pid;
                serviceClause = " AND pid = " + pid;
            }

            String cond = timedClause + pidClause2;
            String cond2 = "view_events_overview.bqid=" + index + " " + pidClause2 + " AND ((view_events_overview.start <= \"" + tsNow
                    + "\" AND view_events_overview.end > \"" + tsNow + "\") OR view_events_overview.start IS NULL)";

            // This whole string fills the WHERE slot of query(), so the GROUP BY serviceref and
            // ORDER BY passed below end up after the second SELECT. That SELECT lists the view's
            // 24 columns in the view's order so the UNION lines up, and supplies services in bqid
            // index that have no matching current event.
            String select = cond
                    + " UNION SELECT serviceref,pos,servicename,bqid,pid,null as start,null as end,null as duration,null as currenttime,'*****' as title,null as description,null as eventid,servicename,bouquet,null as nextevent_title,null as description_extended,null as nextevent,null as sortorder,_id,serviceref,null as pid_events,null as movie,null as timer,null as genre FROM services WHERE services.bqid = \""
                    + index + "\" " + serviceClause
                    + " AND services.serviceref NOT IN (SELECT view_events_overview.serviceref FROM view_events_overview WHERE "
                    + cond2 + ")";
            if (this.database != null) {
                return this.database.query("view_events_overview", null, select, null, "serviceref", null, "pos ASC,serviceref DESC");
            }
        } catch (Exception e) {
            // On any failure the view is dropped and rebuilt at most once, guarded by the fix_db
            // preference, and this call still returns null. A later call can then query the new
            // view.
            AppUtils.logError("Exception in getCursorEPGOverview()", e);
            // recreate the overview view once
            if (this.database != null && !AppPreferences.getInstance().getBoolean2("fix_db", false)) {
                this.database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The view left-joins events to services by serviceref and keeps pairs from the
                // same bouquet, plus services with no event, whose start is NULL.
                this.database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                AppPreferences.getInstance().setBoolean("fix_db", true);
            }
        }
        return null;
    }

    /**
     * Rebuilds the bouquets for the given IPTV group ids and posts start and progress messages
     * through the handler. It is synchronized so two rebuilds on this instance cannot interleave
     * their saveTimers calls.
     */
    public final synchronized void updateIptvChannels(List list) {
        AppUtils.obtain(this.context).postToHandler(list.size(), "IPTV_GROUP_STARTED");
        AppUtils.log("IPTV updateIPTVChannels for Ids " + joinIntegers(list, false), false, false, false);
        ArrayList names = new ArrayList();
        HashMap groupSets = new HashMap();
        HashMap hashBouquetCategories = AppUtils.getInstance().database.getBouquetCategories();
        HashMap hashBouquetId = AppUtils.getInstance().database.getBouquetIds();

        int nCount = 0;
        // nCount is posted before it is incremented, so progress runs 0..n-1 for n ids, after an
        // initial message carrying n.
        for (Integer num : (List<Integer>) list) {
            AppUtils obtain = AppUtils.obtain(this.context);
            int i = nCount + 1;
            obtain.postToHandler(nCount, "IPTV_GROUP_PROGRESS");
            ArrayList arrayList2 = get_groups(null, num, false);
            // Each id is expected to yield exactly one group. Other sizes are only logged, and
            // every group returned is still processed.
            if (arrayList2.size() != 1) {
                AppUtils.logErrorMessage("IPTV groupId " + num + " resulted in different size " + arrayList2.size());
            }
            for (BouquetData group : (ArrayList<BouquetData>) arrayList2) {
                // groups of lists that are not shown on their own are merged into one bouquet per list
                if (getLists(group.position).size() > 0 && !((ServiceItem) getLists(group.position).get(0)).visible) {
                    if (!groupSets.containsKey(group.position)) {
                        groupSets.put(group.position, new ArrayList());
                    }
                    ((List) groupSets.get(group.position)).add(group);
                    continue;
                }
                if (group.loaded) {
                    // The capacity comes from the max_services preference, with a default of
                    // 100000. A non-numeric value makes parseInt throw NumberFormatException.
                    Bouquet bq2 = new Bouquet(Integer.parseInt(AppPreferences.init(this.context).getStringWithDefault("max_services", "100000")));
                    bq2.setTitle(resolveServiceName(group.name, group.path, num, group.mode, hashBouquetCategories, hashBouquetId));
                    bq2.bouquetId = String.valueOf(group.selectedIndex);
                    bq2.categoryId = group.path;
                    bq2.position = group.count;
                    Integer listId = bq2.listId = group.position;
                    bq2.type = group.mode;
                    ArrayList lists = getLists(listId);
                    // The list's enabled flag is passed only when exactly one list matches. In
                    // every other case false is passed.
                    bq2.setServices(getIptvChannels(num, group, lists.size() == 1 ? ((ServiceItem) lists.get(0)).enabled : false));
                    // Each bouquet is saved by itself as a one-element list, and its name is
                    // recorded so the stored copies can be found afterwards.
                    saveTimers(0, Collections.singletonList(bq2), true, true);
                    names.add(bq2.bouquetName);
                }
            }
            nCount = i;
        }

        groupSets.size();
        // One bouquet is built for each hidden list, combining the channels of all its groups in
        // the order they were collected.
        for (Map.Entry entry : (Set<Map.Entry>) groupSets.entrySet()) {
            ArrayList listGroups = new ArrayList();
            ServiceItem service = (ServiceItem) getLists((Integer) entry.getKey()).get(0);
            Integer num2 = null;
            Integer position = null;
            Integer num3 = null;
            for (BouquetData groupDisplay : (List<BouquetData>) entry.getValue()) {
                num3 = groupDisplay.position;
                // The first group supplies the key, category id and position of the merged
                // bouquet. The map is keyed by list id, so num3 ends up equal to the entry's key.
                if (num2 == null) {
                    num2 = groupDisplay.selectedIndex;
                    position = groupDisplay.count;
                }
                Integer num4 = groupDisplay.selectedIndex;
                ArrayList lists = getLists(num3);
                listGroups.addAll(getIptvChannels(num4, groupDisplay, lists.size() == 1 ? ((ServiceItem) lists.get(0)).enabled : false));
            }
            Bouquet bq3 = new Bouquet(Integer.valueOf(AppPreferences.init(this.context).getStringWithDefault("max_services", "100000")));
            // The merged bouquet is named after the list's code, not after any group.
            bq3.setTitle(service.code);
            bq3.bouquetId = String.valueOf(num2);
            bq3.categoryId = String.valueOf(num2);
            bq3.position = position;
            bq3.listId = num3;
            // Type "TV" is set only when the list's thumbnail equals "XTREAM" in any letter case.
            // Otherwise the type is null.
            bq3.type = "XTREAM".equalsIgnoreCase(service.thumbnail) ? "TV" : null;
            bq3.setServices(listGroups);
            saveTimers(0, Collections.singletonList(bq3), true, true);
            names.add(bq3.bouquetName);
        }
        AppUtils.log("IPTV updateIPTV save finished", false, false, false);
        AppUtils.obtain(this.context).clearPendingRequests();
        ArrayList arrayList5 = new ArrayList();
        // Collects the stored bouquets whose names were written during this run, by matching on
        // name.
        for (Bouquet bq6 : (List<Bouquet>) AppUtils.obtain(this.context).getBouquets(0, false, false, true)) {
            if (names.contains(bq6.bouquetName)) {
                arrayList5.add(bq6);
            }
        }
        AppUtils.log("IPTV updateIPTV save finished with bqs " + names.size(), false, false, false);
    }

    public final Cursor getSearchEventsCursor(String s, ProgramEvent programevent, boolean flag, boolean flag1, RangeSpec rangespec, boolean flag2) {
        Objects.toString(programevent);
        StringBuilder stringbuilder = new StringBuilder();
        String s1 = escapeQuotes(s);
        if(flag1)
        {
            stringbuilder.append("(servicename LIKE \"%");
            stringbuilder.append(s1);
            stringbuilder.append("%\" OR ");
        }
        if(flag)
        {
            stringbuilder.append("title LIKE \"%");
            stringbuilder.append(s1);
            if(flag1)
            {
                stringbuilder.append("%\") ");
            } else
            {
                stringbuilder.append("%\" ");
            }
        } else
        if(flag2)
        {
            stringbuilder.append("title LIKE \"");
            stringbuilder.append(s1);
            stringbuilder.append(flag1 ? "%\") " : "%\" ");
        } else
        {
            stringbuilder.append("title LIKE \"");
            stringbuilder.append(s1);
            if(flag1)
            {
                stringbuilder.append("\") ");
            } else
            {
                stringbuilder.append("\" ");
            }
        }
        stringbuilder.append("AND end >= \"");
        stringbuilder.append(getTimeStampFormat().format(new Date()));
        stringbuilder.append("\"");
        if(rangespec != null)
        {
            int genre = rangespec.minValue;
            if(genre != -1)
            {
                stringbuilder.append("AND genre = ");
                stringbuilder.append(genre);
                stringbuilder.append("");
            }
        }
        if(programevent != null && programevent.start != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(programevent.start);
            calendar.add(Calendar.MINUTE, -10);
            stringbuilder.append(" AND (start < \"");
            stringbuilder.append(getTimeStampFormat().format(calendar.getTime()));
            stringbuilder.append("\" OR start > \"");
            calendar.add(Calendar.MINUTE, 20);
            stringbuilder.append(getTimeStampFormat().format(calendar.getTime()));
            stringbuilder.append("\" OR serviceref != \"");
            stringbuilder.append(escapeQuotes(programevent.getServiceRef()));
            stringbuilder.append("\") ");
        }
        if(AppPreferences.init(context).getProfileIdIfOther() == 0)
        {
            stringbuilder.append(" AND pid IS NULL ");
        } else
        {
            stringbuilder.append(" AND pid = ");
            stringbuilder.append(AppPreferences.init(context).getProfileIdIfOther());
            stringbuilder.append(" ");
        }
        if(database != null)
        {
            return database.query("events", null, stringbuilder.toString(), null, "eventid,serviceref", null, "start");
        } else
        {
            return null;
        }
    }

    public final void updateAutotimerTimerLink()
    {
        if(AppUtils.instance != null)
        {
            AppUtils.getInstance();
            if(AppUtils.busy)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.stopped)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.dirty)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.dvbModeSecondary)
            {
                return;
            }
        }
        AppUtils.log("DB Update Autotimer Timer Link - Start", false, false, false);
        try
        {
            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE autotimer SET link = NULL ");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch(Exception exception)
        {
            AppUtils.log(exception.getMessage(), false, false, false);
        }
        database.beginTransactionNonExclusive();
        StringBuilder stringbuilder = new StringBuilder("UPDATE autotimer SET link = 1 ");
        stringbuilder.append(" WHERE title IN (SELECT DISTINCT(autotimer) FROM timer WHERE disabled = 0 ");
        stringbuilder.append(" AND end > \"");
        stringbuilder.append(getTimeStampFormat().format(new Date()));
        stringbuilder.append("\" )");
        try
        {
            database.execSQL(stringbuilder.toString());
        }
        catch(Exception exception1)
        {
            AppUtils.log(exception1.getMessage(), false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update Autotimer Timer Link End", false, false, false);
    }

    public final Cursor getEpgCursor(Service2 service2, Bouquet bouquet, boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        String s;
        AppUtils.getInstance();
        if(AppUtils.iptvModeSecondary)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("INNER JOIN services s on em.display = s.servicename AND em.display = \"");
            stringbuilder.append(escapeQuotes(service2.name));
            stringbuilder.append("\"");
            String s1 = stringbuilder.toString();
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append(" WHERE e.stop > '");
            stringbuilder1.append(getTimeStampFormat().format(new Date()));
            stringbuilder1.append("' ORDER BY e.start");
            String s2 = stringbuilder1.toString();
            StringBuilder stringbuilder2 = new StringBuilder();
            stringbuilder2.append("SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel ");
            stringbuilder2.append(s1);
            stringbuilder2.append(s2);
            return database.rawQuery(stringbuilder2.toString(), null);
        }
        StringBuilder stringbuilder3 = new StringBuilder();
        stringbuilder3.append("bouquet=\"");
        stringbuilder3.append(escapeQuotes(bouquet.bouquetName));
        stringbuilder3.append("\" AND ");
        String s3 = stringbuilder3.toString();
        if(service2 != null)
        {
            StringBuilder stringbuilder6 = new StringBuilder();
            stringbuilder6.append(s3);
            stringbuilder6.append("serviceref=\"");
            stringbuilder6.append(escapeQuotes(service2.getServiceRef()));
            stringbuilder6.append("\" AND ");
            s = stringbuilder6.toString();
        } else
        {
            StringBuilder stringbuilder7 = new StringBuilder();
            stringbuilder7.append(s3);
            stringbuilder7.append("title !=\"*****\" AND ");
            s = stringbuilder7.toString();
        }
        StringBuilder stringbuilder4 = new StringBuilder();
        stringbuilder4.append(s);
        stringbuilder4.append("end >= \"");
        stringbuilder4.append(getTimeStampFormat().format(new Date()));
        stringbuilder4.append("\"");
        String s4 = stringbuilder4.toString();
        AppUtils.obtain(context);
        boolean flag5 = AppUtils.darkThemeEnabled;
        String s5;
        if(!flag5)
        {
            AppUtils.obtain(context);
            if(!AppUtils.cancelled)
            {
                if(AppPreferences.init(context).getProfileIdIfOther() == 0)
                {
                    StringBuilder stringbuilder8 = new StringBuilder();
                    stringbuilder8.append(s4);
                    stringbuilder8.append(" AND pid IS NULL ");
                    s5 = stringbuilder8.toString();
                } else
                {
                    StringBuilder stringbuilder9 = new StringBuilder();
                    stringbuilder9.append(s4);
                    stringbuilder9.append(" AND pid = ");
                    stringbuilder9.append(AppPreferences.init(context).getProfileIdIfOther());
                    stringbuilder9.append(" ");
                    s5 = stringbuilder9.toString();
                }
            } else
            {
                StringBuilder stringbuilder11 = new StringBuilder();
                stringbuilder11.append(s4);
                stringbuilder11.append(" AND (pid != 999 OR pid IS NULL)");
                s5 = stringbuilder11.toString();
            }
        } else
        {
            StringBuilder stringbuilder10 = new StringBuilder();
            stringbuilder10.append(s4);
            stringbuilder10.append(" AND (pid != 999 OR pid IS NULL)");
            s5 = stringbuilder10.toString();
        }
        if(flag3)
        {
            int i;
            int j;
            long l = AppPreferences.init(AppUtils.obtain(context).getContext(false)).getLong2("prime_time", 0L);
            if(l > 0L)
            {
                GregorianCalendar gregoriancalendar = new GregorianCalendar();
                gregoriancalendar.setTimeInMillis(l);
                gregoriancalendar.setTimeZone(AppUtils.getTimeZone());
                i = gregoriancalendar.get(Calendar.HOUR_OF_DAY);
                j = gregoriancalendar.get(Calendar.MINUTE);
            } else
            {
                i = 20;
                j = 15;
            }
            int i1 = j + i * 60;
            StringBuilder stringbuilder5 = new StringBuilder();
            stringbuilder5.append(s5);
            stringbuilder5.append(" AND ((strftime('%H',start) * 60) + strftime('%M',start) <= ");
            stringbuilder5.append(i1);
            stringbuilder5.append(") AND ((strftime('%H',start) * 60) + strftime('%M',start) + duration > ");
            stringbuilder5.append(i1);
            stringbuilder5.append(") ");
            s5 = stringbuilder5.toString();
        }
        String s6;
        if(flag4)
        {
            s6 = "genre,start";
        } else
        {
            if(flag)
            {
                s6 = "title,start";
            } else
            {
                s6 = "start";
            }
        }
        String s7;

        if(flag1)
        {
            if(flag2)
            {
                s7 = "title,description,description_extended";
            } else
            {
                s7 = "title";
            }
        } else
        {
            AppUtils.obtain(context);
            if(AppUtils.isRestrictedMode())
            {
                s7 = "start";
            } else
            {
                s7 = null;
            }
        }
        if(database != null)
        {
            return database.query("events", null, s5, null, s7, null, s6);
        } else
        {
            return null;
        }
    }

    public final void updateDownload(StorageInfo storageinfo)
    {
        ContentValues contentvalues = toDownloadValues(storageinfo);
        database.beginTransactionNonExclusive();
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("uid = \"");
        stringbuilder.append(escapeQuotes(storageinfo.uuid));
        stringbuilder.append("\"");
        String s = stringbuilder.toString();
        long l = database.update("downloads", contentvalues, s, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("Updated download in database ");
        stringbuilder1.append(l);
        stringbuilder1.append(" query: ");
        stringbuilder1.append(s);
        AppUtils.log(stringbuilder1.toString(), false, false, false);
    }

    public final Cursor getCursorEPGTimeline(Date date, Date date1, Bouquet bouquet, ArrayList arraylist) {
        AppUtils.log("DB: getCursorEPGTimeline START " + date + " - " + date1, false, false, false);
        try {
            int i = AppPreferences.init(context).getProfileIdIfOther();
            int j;

            if (bouquet != null) {
                Iterator iterator = AppUtils.obtain(context).getActiveTimers(i).iterator();
                j = 0;

                while(iterator.hasNext()) {
                    Bouquet bouquet2 = (Bouquet)iterator.next();
                    if (bouquet.bouquetId.equals(bouquet2.bouquetId)) {
                        AppUtils.obtain(context);
                        if (AppUtils.isRestrictedMode()) {
                            j = Integer.parseInt(bouquet.bouquetId);
                        }
                        AppUtils.log("Bouquet ID: " + j, false, false, false);
                        break;
                    }

                    j++;
                }
            } else {
                j = 0;
            }

            String orderBy = "start";
            AppUtils.obtain(context);
            if (!AppUtils.dvbModeSecondary) {
                AppUtils.obtain(context);
                if (!AppUtils.dirty) {
                    AppUtils.obtain(context);
                    if (AppUtils.iptvModeSecondary) {
                        orderBy = "start";
                    } else {
                        orderBy = "_id";
                    }
                }
            }

            String whereClause = "bqid=" + j + " AND ((end >= \"" + getSqlDateFormatAlt().format(date) + "\" AND start <= \"" + getSqlDateFormat().format(date1) + "\") OR start IS NULL)";
            if (AppUtils.instance != null) {
                AppUtils.getInstance();
                if (AppUtils.stopped) {
                    whereClause = "(pid_events IS NULL OR pid_events != 999) AND " + whereClause;
                } else if (i == 0) {
                    whereClause = "(pid_events IS NULL) AND " + whereClause;
                } else {
                    whereClause = "(pid_events = " + i + ") AND " + whereClause;
                }
            } else if (i == 0) {
                whereClause = "(pid_events IS NULL) AND " + whereClause;
            } else {
                whereClause = "(pid_events = " + i + ") AND " + whereClause;
            }

            whereClause = whereClause + " AND serviceref IN (" + joinQuotedNames(arraylist) + ")";

            if (database != null) {
                Cursor cursor = database.query("view_events_overview", null, whereClause, null, null, null, orderBy);
                AppUtils.log("DB: getCursorEPGTimeline END", false, false, false);
                return cursor;
            }
        } catch (Exception e) {
            AppUtils.logError("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    public final void updateEpgMovies(String serviceRef, String title) {
        AppUtils.log("DB Update EPG Movie - Start", false, false, false);
        StringBuilder updateAllQuery = new StringBuilder("UPDATE events SET movie = NULL ");

        if (serviceRef != null && serviceRef.length() > 0) {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
            updateAllQuery.append(" AND serviceref = \"");
            updateAllQuery.append(escapeQuotes(serviceRef));
            updateAllQuery.append("\"");
        } else if (title != null) {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
            updateAllQuery.append(" AND title = \"");
            updateAllQuery.append(escapeQuotes(title));
            updateAllQuery.append("\"");
        } else {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
        }

        database.beginTransactionNonExclusive();

        try {
            database.execSQL(updateAllQuery.toString());
        } catch (Exception e) {
            AppUtils.log(e.getMessage(), false, false, false);
        }

        StringBuilder updateSpecificQuery = new StringBuilder("UPDATE events SET movie = 1 WHERE ");

        if (serviceRef != null && serviceRef.length() > 0) {
            updateSpecificQuery.append("serviceref = \"");
            updateSpecificQuery.append(escapeQuotes(serviceRef));
            updateSpecificQuery.append("\" AND ");
        } else if (title != null) {
            updateSpecificQuery.append("title = \"");
            updateSpecificQuery.append(escapeQuotes(title));
            updateSpecificQuery.append("\" AND ");
        }

        updateSpecificQuery.append("EXISTS (SELECT * FROM movies WHERE events.title = movies.title)");

        try {
            database.execSQL(updateSpecificQuery.toString());
        } catch (Exception e) {
            AppUtils.log(e.getMessage(), false, false, false);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update EPG Movie - End", false, false, false);
    }

    public final Cursor getCursorEPGTimelineIptv(Date date, Date date1, String bouquetRef, List serviceRefL, String orderBy) {
        AppUtils.log("DB: getCursorEPGTimeline IPTV START " + date + " - " + date1, false, false, false);
        try {
            String format_from = getSqlDateFormatAlt().format(date);
            String format_to = getSqlDateFormat().format(date1);
            StringBuilder query = new StringBuilder("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM (");
            query.append("SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,null as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,null as genre,s.pos FROM iptv_epg_values e ");
            query.append("INNER JOIN iptv_epg_mapping em ON em.channel = e.channel ");
            query.append("INNER JOIN services s on em.display = s.servicename ");
            if (bouquetRef != null) {
                query.append("AND s.bouquet = '" + escapeQuotes(bouquetRef) + "' ");
            }
            query.append(" WHERE start <= '" + format_to + "' AND end >= '" + format_from + "'");

            if (serviceRefL != null) {
                query.append(" AND serviceref IN (" + joinQuotedNames(serviceRefL) + ")");
            }

            query.append(") ");
            query.append("ORDER BY " + orderBy);

            boolean x = AppUtils.obtain(context).active2;

            Cursor cursor = database.rawQuery(query.toString(), null);
            return cursor;
        } catch (Exception e) {
            AppUtils.logError("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    public final void markSearchResultEvents(EventSearchQuery eventsearchquery) {
        database.beginTransactionNonExclusive();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("sr", Integer.valueOf(1));
        database.update("events", contentvalues, buildEventQuery(eventsearchquery, false), null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final Cursor getServiceEventsCursor(String s, int i, Date date)
    {
        String s1 = getTimeStampFormat().format(new Date());
        String s2;
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("serviceref = \"");
        stringbuilder.append(escapeQuotes(s));
        stringbuilder.append("\"");
        stringbuilder.append(" AND end >= \"");
        stringbuilder.append(s1);
        stringbuilder.append("\" AND end <= \"");
        stringbuilder.append(getTimeStampFormat().format(date));
        stringbuilder.append("\"");
        String s3 = stringbuilder.toString();
        if(i != -1)
        {
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append(s3);
            stringbuilder1.append(" AND (pid = ");
            stringbuilder1.append(i);
            stringbuilder1.append("");
            s2 = stringbuilder1.toString();
            if(i == 0)
            {
                StringBuilder stringbuilder2 = new StringBuilder();
                stringbuilder2.append(s2);
                stringbuilder2.append(" OR pid IS NULL ");
                s2 = stringbuilder2.toString();
            }
            StringBuilder stringbuilder3 = new StringBuilder();
            stringbuilder3.append(s2);
            stringbuilder3.append(")");
            s2 = stringbuilder3.toString();
        } else
        if(i != 999)
        {
            StringBuilder stringbuilder4 = new StringBuilder();
            stringbuilder4.append(s3);
            stringbuilder4.append(" AND pid != 999");
            s2 = stringbuilder4.toString();
        } else
        {
            s2 = s3;
        }
        if(database != null)
        {
            return database.query("events", null, s2, null, "eventid,serviceref", null, "start");
        } else
        {
            return null;
        }
    }

    public final void updateTimerMovies()
    {
        AppUtils.log("DB Update TIMER Movie - Start", false, false, false);
        database.beginTransactionNonExclusive();
        try
        {
            database.execSQL("UPDATE timer SET movie = NULL  WHERE timer.movie IS NOT NULL ");
        }
        catch(Exception exception)
        {
            AppUtils.log(exception.getMessage(), false, false, false);
        }
        try
        {
            database.execSQL("UPDATE timer SET movie = 1 WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
        }
        catch(Exception exception1)
        {
            AppUtils.log(exception1.getMessage(), false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update TIMER Movie - End", false, false, false);
    }

    public final Cursor getIptvChannelsCursor()
    {
        return database.query("iptv_channels", null, null, null, null, null, "pos");
    }

    public final void vacuumDatabase() {
        try {
            AppUtils.log("Database vacuum", false, false, false);
            database.execSQL("VACUUM");
            AppUtils.log("Database vacuum finished", false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Error vaccuum", e);
        }
    }

    public final Cursor getMoviesByTitleCursor(String s, ProgramEvent programevent, boolean flag, int i)
    {
        String s1;
        if(programevent != null)
        {
            programevent.getTitle();
        }
        if(i == 1)
        {
            s1 = "title DESC,time";
        } else
        if(i == 2)
        {
            s1 = "time ASC";
        } else
        if(i == 3)
        {
            s1 = "time DESC";
        } else
        if(i == 6)
        {
            s1 = "servicename ASC,time";
        } else
        if(i == 7)
        {
            s1 = "servicename DESC,time";
        } else
        {
            s1 = "title,time";
        }
        String s2 = escapeQuotes(s);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("(");
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("title LIKE \"%");
        stringbuilder1.append(s2);
        stringbuilder1.append("%\"");
        String s3;
        if(!flag)
        {
            StringBuilder stringbuilder4 = new StringBuilder();
            stringbuilder4.append("title LIKE \"");
            stringbuilder4.append(s2);
            stringbuilder4.append("%\"");
            s3 = stringbuilder4.toString();
        } else
        {
            s3 = stringbuilder1.toString();
        }
        stringbuilder.append(s3);
        if(programevent != null)
        {
            stringbuilder.append(") AND file != \"");
            stringbuilder.append(escapeQuotes(programevent.subtitle));
            stringbuilder.append("\"");
        } else
        {
            stringbuilder.append(")");
        }
        return database.query("movies", null, stringbuilder.toString(), null, null, null, s1);
    }

    /**
     * The file of the recording kept under the given servicereffile (on Tvheadend the DVR entry's
     * uuid, while servicereffile holds the recording's path), or null when no recording has it.
     */
    public final String getMovieFile(String serviceRefFile)
    {
        Cursor cursor = database.query("movies", new String[] { "file" }, "servicereffile = ?", new String[] { serviceRefFile }, null, null, null);
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public final Cursor getMoviesCursor(int i, String s)
    {
        return getMoviesCursorFiltered(s, i, AppPreferences.init(context).getProfileIdIfOther(), false, false);
    }

    public final Cursor getGroupedMoviesCursor(int i, String s, String s1, boolean flag)
    {
        return queryMovies(s, i, AppPreferences.init(context).getProfileIdIfOther(), false, flag, s1);
    }

    public final Cursor getMoviesCursorFiltered(String s, int i, int j, boolean flag, boolean flag1)
    {
        return queryMovies(s, i, j, flag1, false, null);
    }

    public final Cursor queryMovies(String location, int sortIndex, int profileId, boolean orderByOldest, boolean orderBySize, String nameFilterKey) {
        AppUtils.log(location == null ? "CURSOR Movies ALL" : "CURSOR Movies: " + location, false, false, false);

        String orderBy = "";
        if (sortIndex == 0) {
            orderBy = orderByOldest ? "titlesort ASC " : "title ASC, description";
        } else if (sortIndex == 1) {
            orderBy = orderByOldest ? "titlesort DESC" : "title DESC, description";
        } else if (sortIndex == 2) {
            orderBy = "time ASC";
        } else if (sortIndex == 3) {
            orderBy = "time DESC";
        } else if (sortIndex == 4) {
            orderBy = "size ASC";
        } else if (sortIndex == 5) {
            orderBy = "size DESC";
        } else if (sortIndex == 6) {
            orderBy = "servicename ASC";
        } else if (sortIndex == 7) {
            orderBy = "servicename DESC";
        } else if (sortIndex == 8) {
            orderBy = "length ASC";
        } else if (sortIndex == 9) {
            orderBy = "length DESC";
        } else if (sortIndex == 10) {
            orderBy = "seenpercent ASC";
        } else if (sortIndex == 11) {
            orderBy = "seenpercent DESC";
        }

        if (orderByOldest && sortIndex != 2) {
            orderBy = orderBy + ",time DESC";
        }

        String pidFilter = profileId != 0 ? "pid2 = " + profileId : "pid2 IS NULL";
        String subFilterClause = location != null
                ? pidFilter + " AND location = \"" + escapeQuotes(location) + "\""
                : pidFilter + " AND (location IS NULL OR location NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";

        if (orderByOldest) {
            String query = "SELECT _id,timestamp,title,servicereffile,serviceref,servicename,description,descriptionext,time,length,file,size,location,cover,tags,pid2,pid,seen,seenpercent, upper(title) as titlesort, genre, start, end FROM movies WHERE " + subFilterClause + " ORDER BY " + orderBy;
            return database.rawQuery(query, null);
        } else {
            String query;
            if (orderBySize) {
                if (nameFilterKey != null) {
                    query = "SELECT movies.*, 1 as groupCount FROM movies WHERE " + subFilterClause + " AND grouptitle = '" + escapeQuotes(nameFilterKey.replace("'", "''")) + "' ORDER BY " + orderBy;
                } else {
                    query = "SELECT movies.*, COUNT(grouptitle) as groupCount, SUM(size) as size FROM movies WHERE " + subFilterClause + " GROUP BY grouptitle ORDER BY " + orderBy;
                }
            } else {
                query = "SELECT * FROM movies WHERE " + subFilterClause + " ORDER BY " + orderBy;
            }
            return database.rawQuery(query, null);
        }
    }

    public final Cursor getEventsCursor(EventSearchQuery eventsearchquery, boolean flag)
    {
        if(eventsearchquery == null)
        {
            return null;
        } else
        {
            return database.query("events", null, buildEventQuery(eventsearchquery, flag), null, "eventid", null, "start,title");
        }
    }

    /**
     * The events rows of one service ordered by start; with recordedFilter, as in the overload
     * above, rows already marked sr are left out.
     */
    public final Cursor getEventsCursor(String serviceRef, boolean recordedFilter)
    {
        return database.query("events", null, "serviceref = ?" + (recordedFilter ? " AND sr IS NULL" : ""), new String[] { stripBouquetSuffix(serviceRef) }, "eventid", null, "start,title");
    }

    public final Cursor getSearchRequests()
    {
        String s = "pid IS NULL";
        if(AppPreferences.init(context).getProfileIdIfOther() != 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("pid = ");
            stringbuilder.append(AppPreferences.init(context).getProfileIdIfOther());
            s = stringbuilder.toString();
        }
        return database.query("searchrequests", null, s, null, null, null, "title");
    }

    public final Cursor getServicesByTitle(String searchTitle) {
        String finalString = "title LIKE \"%" + escapeQuotes(searchTitle) + "%\"";
        return database.query("view_services", null, finalString, null, "serviceref", null, "bqid,title,serviceref");
    }

    public final void setLocationsEnabled(List folderPaths, boolean isEnabled) {
        StringBuilder locationNames = new StringBuilder();
        if (folderPaths.size() > 0) {
            Iterator iterator = folderPaths.iterator();
            String path;

            while (iterator.hasNext()) {
                path = (String) iterator.next();
                if (path != null && !path.endsWith("/")) {
                    path = path + "/";
                }
                if (locationNames.length() == 0) {
                    locationNames = new StringBuilder("\"" + escapeQuotes(path) + "\"");
                } else {
                    locationNames.append(",");
                    locationNames.append("\"");
                    locationNames.append(escapeQuotes(path));
                    locationNames.append("\"");
                }
            }

            String whereClause = "title IN (" + locationNames + ")";
            ContentValues values = new ContentValues();

            if (isEnabled) {
                values.put("enabled", 1);
            } else {
                values.put("enabled", 0);
            }

            this.database.beginTransactionNonExclusive();
            this.database.update("locations", values, whereClause, (String[]) null);
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    public final Cursor getTimersCursor(int sortOrder) {
        String sortBy;

        if (sortOrder == 1) {
            sortBy = "start DESC";
        } else if (sortOrder == 2) {
            sortBy = "title";
        } else if (sortOrder == 3) {
            sortBy = "title DESC";
        } else if (sortOrder == 4) {
            sortBy = "servicename,title";
        } else if (sortOrder == 5) {
            sortBy = "servicename DESC,title";
        } else {
            sortBy = "start";
        }

        String finalClause = "disabled = 0 " + " AND end > \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context);

        if (AppUtils.darkThemeEnabled) {
            finalClause = "state = 2";
        }

        AppUtils.obtain(context);
        if (AppUtils.dvbModeSecondary) {
            finalClause += " AND state >= 0";
        } else {
            AppUtils.obtain(context);
            if (AppUtils.iptvModeSecondary) {
                finalClause += " AND state >= 0";
            }
        }

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            finalClause += " AND pid IS NULL";
        } else {
            finalClause += " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        Cursor cursor = database.query("timer", null, finalClause, null, null, null, sortBy);

        cursor.getCount();

        return cursor;
    }

    public final Cursor getTimerConflicts(ProgramEvent programEvent) {
        String start = getTimeStampFormat().format(programEvent.start);
        String end = getTimeStampFormat().format(programEvent.end);
        String serviceRef = programEvent.getServiceRef();
        String finalClause = "disabled = 0 AND ((start <= \"" + start + "\" AND end >= \"" + end + "\")" + " OR (start >= \"" + start + "\" AND start <= \"" + end + "\")"
                + " OR (end >= \"" + start + "\" AND end <= \"" + end + "\"))" + " AND (serviceref != \"" + escapeQuotes(serviceRef) + "\" OR start != \"" + start + "\")";

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            finalClause += " AND pid IS NULL";
        } else {
            finalClause += " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        return database.query("timer", null, finalClause, null, null, null, "start");
    }

    /*
     * Local SQLite store for timers, bouquets, services, scan locations and IPTV data: onCreate builds
     * the schema, and the other methods query or rewrite rows through the shared database handle. Most
     * tables carry a pid column for profile scoping, where profile 0 is stored as pid IS NULL and any
     * other profile as pid equal to its id. The reorder methods read the current rows into a list,
     * splice the moved item to its new index, renumber every position, then delete and reinsert the
     * profile's rows inside one non-exclusive transaction. Timer queries compare the end column
     * against the current time formatted by getTimeStampFormat.
     */
 /**
  * Returns the distinct cat_id values of enabled iptv_groups whose groupid appears as a group_id
  * in iptv_channels, so a category is listed only if at least one channel row points at it. An
  * error while reading is logged and the ids collected so far are returned. The cursor is closed
  * in the finally block on both paths.
  */
 public final ArrayList getLoadedCategoryIds() {
        ArrayList vector = new ArrayList();
        Cursor rawQuery = database.rawQuery("SELECT DISTINCT(cat_id) FROM iptv_groups WHERE enabled = 1 AND groupid IN (select DISTINCT(group_id) as groupid from iptv_channels)", null);
        try {
            rawQuery.getCount();
            try {
                int columnIndex = rawQuery.getColumnIndex("cat_id");
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                rawQuery.moveToFirst();
                while (!rawQuery.isAfterLast()) {
                    vector.add(rawQuery.getString(columnIndex));
                    rawQuery.moveToNext();
                }
            } catch (Exception e) {
                AppUtils.logError("Exception getXtreamCategoriesAlreadyLoadedFromIPTVGroups", e);
            }
            return vector;
        } finally {
            rawQuery.close();
        }
    }

  /**
   * Sort codes map to ORDER BY clauses as follows: 1 gives start DESC, 2 gives title, 3 gives
   * title DESC, 4 gives servicename,title, and 5 gives servicename DESC,title. Any other value,
   * including 0, falls back to ascending start. For example, sortType 4 lists timers grouped
   * alphabetically by channel, and by title within each channel.
   */
  public final Cursor queryDisabledTimers(int sortType) {
        String order = "start";
        if (sortType == 1) {
            order = "start DESC";
        } else if (sortType == 2) {
            order = "title";
        } else if (sortType == 3) {
            order = "title DESC";
        } else if (sortType == 4) {
            order = "servicename,title";
        } else if (sortType == 5) {
            order = "servicename DESC,title";
        }

        String whereClause = "disabled = 1 ";

        // The cutoff is the formatted current time quoted as text, so only disabled timers whose
        // end text sorts after now are kept.
        whereClause = whereClause + " AND end > \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context).getClass();
        // When this flag is set, the disabled and end filters are dropped and replaced by a test
        // on the state column. The profile term below is still appended to whichever clause is in
        // effect.
        if (AppUtils.darkThemeEnabled) {
            whereClause = "(state = -1 OR state = -2)";
        }

        // Profile 0 stands for rows saved without a profile, which hold NULL in pid. Any other id
        // must match the pid column exactly.
        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            whereClause = whereClause + " AND pid IS NULL";
        } else {
            whereClause = whereClause + " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        return database.query("timer", null, whereClause, null, null, null, order);
    }

  /**
   * Replaces the whole locations table with one row per FilterItem. _id is the item's index in the
   * list, title is the label, name is empty, and enabled is copied from the item. pid is stored
   * only for a non-zero profile and stays NULL otherwise. The delete has no WHERE clause, so it
   * removes rows of every profile, not only those of pid.
   */
  public final void saveLocations(int pid, List locations) {
        // The delete and all inserts share one transaction, so readers see either the old set of
        // locations or the new one.
        database.beginTransactionNonExclusive();
        database.delete("locations", null, null);

        int index = 0;
        ArrayList contentValuesList = new ArrayList();
        Iterator iterator = locations.iterator();
        while (iterator.hasNext()) {
            FilterItem filterItem = (FilterItem) iterator.next();
            ContentValues values = new ContentValues();
            values.put("_id", index);

            // Labels are normalised to end with a slash, and the caller's FilterItem is changed in
            // place. For example, "/media/hdd" becomes "/media/hdd/", while "/media/hdd/" and a
            // null label are left as they are.
            if (filterItem.label != null && !filterItem.label.endsWith("/")) {
                filterItem.label = filterItem.label + "/";
            }

            values.put("title", filterItem.label);
            values.put("name", "");
            values.put("enabled", filterItem.enabled);

            if (pid != 0) {
                values.put("pid", pid);
            }

            contentValuesList.add(values);
            index++;
        }

        // Rows are inserted only after every ContentValues has been built, all within the open
        // transaction.
        iterator = contentValuesList.iterator();
        while (iterator.hasNext()) {
            ContentValues values = (ContentValues) iterator.next();
            database.insert("locations", null, values);
        }

        // endTransaction commits only because the transaction was marked successful first. Without
        // this call the delete and inserts would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Selects enabled timers whose end is before the current time, scoped to the active profile in
     * the same way as queryDisabledTimers.
     */
    public final Cursor queryFinishedTimers() {
        String whereClause = "disabled = 0 ";

        whereClause = whereClause + " AND end < \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context).getClass();
        if (AppUtils.darkThemeEnabled) {
            // With the flag set, the clause becomes a test for state = 1 instead of the disabled
            // and end filters. The profile term is appended afterwards.
            whereClause = "state = 1";
        }

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            whereClause = whereClause + " AND pid IS NULL";
        } else {
            whereClause = whereClause + " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        // Grouping by title and start collapses timers that share both values into one row. The
        // results are ordered newest start first.
        return database.query("timer", null, whereClause, null, "title,start", null, "start DESC");
    }

   /**
    * Loads the services of one bouquet, matched through bqid = bouquet.rowId. When allPids is true
    * the profile filter is skipped and rows of every profile are returned. Otherwise the filter is
    * pid = pid, or pid IS NULL for profile 0. order is passed straight through as the ORDER BY
    * clause. The bouquet is marked servicesInitialized even when no rows match.
    */
   public final ArrayList loadBouquetServices(int pid, boolean allPids, String order, Bouquet bouquet) {
        String whereClause = "bqid = " + bouquet.rowId;

        String bouquetName = bouquet.bouquetName;

        if (!allPids) {
            if (pid != 0) {
                whereClause = whereClause + " AND pid = " + pid;
            } else {
                whereClause = whereClause + " AND pid IS NULL";
            }
        }

        Cursor cursor = database.query("services", null, whereClause, null, null, null, order);
        try {
            cursor.moveToFirst();
            ArrayList servicesList = new ArrayList();
            while (!cursor.isAfterLast()) {
                Service2 service = new Service2();
                service.setServiceName(cursor.getString(cursor.getColumnIndex("servicename")));
                service.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
                // The column mapping is not name for name: epgurl goes into description, piconurl
                // into shortName, pos into index and svcid into providerName.
                service.description = cursor.getString(cursor.getColumnIndex("epgurl"));
                service.shortName = cursor.getString(cursor.getColumnIndex("piconurl"));
                service.index = cursor.getInt(cursor.getColumnIndex("pos"));
                service.providerName = cursor.getString(cursor.getColumnIndex("svcid"));

                String altServiceRef = cursor.getString(cursor.getColumnIndex("altserviceref"));
                if (altServiceRef != null) {
                    // Single quotes are turned into double quotes. For example, a stored value of
                    // a'b' is returned as a"b".
                    altServiceRef = altServiceRef.replace("'", "\"");
                }
                service.providerRef = altServiceRef;

                // Rows whose service reference is null after setServiceRef are left out of the
                // result, but the loop still advances past them.
                if (service.getServiceRef() != null) {
                    servicesList.add(service);
                }

                cursor.moveToNext();
            }
            servicesList.size();
            bouquet.servicesInitialized = true;
            return servicesList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Searches enabled timers whose end is still in the future. Both search values are bound as
     * selection arguments rather than pasted into the SQL text.
     */
    public final Cursor queryTimersBySearch(String searchTerm, boolean exactMatch) {
        String today = getTimeStampFormat().format(new Date());
        String currentTimeStamp = today;
        StringBuilder whereClause = new StringBuilder();
        String[] selectionArgs;

        // Terms prefixed with "Autotimer:" select the timers created by that autotimer
        if (searchTerm != null && searchTerm.startsWith("Autotimer:")) {
            whereClause.append("disabled = 0 ");
            whereClause.append(" AND end > ? ");
            whereClause.append(" AND autotimer = ? ");
            // Every occurrence of the prefix is removed from the term, so "Autotimer:News" matches
            // rows whose autotimer column equals "News".
            selectionArgs = new String[]{today, searchTerm.replace("Autotimer:", "")};
        } else {

            // When exactMatch is true, the pattern matches the term anywhere in the title. When it
            // is false, the pattern requires the title to start with the term. For example, "news"
            // gives %news% in the first case and news% in the second.
            String searchPattern = "%" + searchTerm + "%";
            if (!exactMatch) {
                searchPattern = searchTerm + "%";
            }

            whereClause.append("disabled = 0 ");
            whereClause.append(" AND end > ? ");
            whereClause.append(" AND (title LIKE ? )");
            selectionArgs = new String[]{currentTimeStamp, searchPattern};
        }

        String orderByClause = "start";
        return database.query("timer", null, whereClause.toString(), selectionArgs, null, null, orderByClause);
    }

    /**
     * Moves one bouquet to newIndex within the active profile's list, then rewrites the bouquets
     * rows of that profile so that pos runs from 0 upward with no gaps.
     */
    public final void moveBouquet(Bouquet bouquet, int newIndex, int pid) {
        List bouquets = new ArrayList();
        Cursor cursor = getBouquetsByPid(pid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bouquet temp = new Bouquet(AppUtils.obtain(context).getMaxServices());
                temp.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                temp.bouquetId = cursor.getString(cursor.getColumnIndex("bouquetid"));
                temp.position = cursor.getInt(cursor.getColumnIndex("pos"));
                temp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                // The row with the same bouquetId is replaced by the caller's object, so the
                // instance being moved is the one removed and reinserted below.
                if (temp.bouquetId.equals(bouquet.bouquetId)) {
                    bouquets.add(bouquet);
                } else {
                    bouquets.add(temp);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // position is an int, so this removes by index. It relies on bouquet.position equalling
        // the row's place in the order returned by getBouquetsByPid. For example, in the list
        // [A,B,C,D], moving B (position 1) to newIndex 3 gives [A,C,D] and then [A,C,D,B], and
        // renumbering sets the positions to 0 through 3.
        bouquets.remove(bouquet.position);
        bouquets.add(newIndex, bouquet);
        int i = 0;
        for (Iterator it = bouquets.iterator(); it.hasNext(); ) {
            ((Bouquet) it.next()).position = i++;
        }
        // An empty list leaves the table untouched, so no delete runs without matching inserts.
        if (bouquets.size() > 0) {
            database.beginTransactionNonExclusive();
            String whereClause = pid != 0 ?
                    "pid = " + pid :
                    "pid IS NULL";
            // All of the profile's bouquet rows are cleared first, and the whole list is then
            // reinserted with fresh pos values.
            database.delete("bouquets", whereClause, null);
            List valuesList = new ArrayList();
            List addedIds = new ArrayList();
            for (Iterator it = bouquets.iterator(); it.hasNext(); ) {
                Bouquet current = (Bouquet) it.next();
                // A rowId that has already been written is logged and skipped, so each _id is
                // inserted at most once.
                if (addedIds.contains(current.rowId)) {
                    AppUtils.log((new StringBuilder()).append("Ignoring duplicate bouquet id: ").append(current.rowId).toString(), false, false, false);
                } else {
                    ContentValues values = new ContentValues();
                    addedIds.add(current.rowId);
                    values.put("_id", current.rowId);
                    values.put("pos", current.position);
                    values.put("bouquetid", current.bouquetId);
                    values.put("title", current.bouquetName);
                    if (pid != 0)
                        values.put("pid", pid);
                    valuesList.add(values);
                }
            }
            ContentValues values;
            // The loop header's update step runs the insert after the body has assigned values, so
            // each collected row is inserted exactly once.
            for (Iterator it = valuesList.iterator(); it.hasNext(); database.insert("bouquets", null, values))
                values = (ContentValues) it.next();

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Moves service srv to newIndex inside one bouquet and profile, then rewrites that bouquet's
     * services rows with pos renumbered from 0. srv must have a non-null service reference,
     * because it is compared against every row read from the cursor.
     */
    public final void moveService(int newIndex, int pid, Bouquet bouquet, Service2 srv) {
        List services = new ArrayList();
        Cursor cursor = getServices(pid, bouquet.rowId);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Service2 temp = new Service2();
                temp.setServiceName(cursor.getString(cursor.getColumnIndex("servicename")));
                temp.index = cursor.getInt(cursor.getColumnIndex("pos"));
                cursor.getInt(cursor.getColumnIndex("bqid"));
                temp.icon = cursor.getString(cursor.getColumnIndex("bouquet"));
                temp.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
                temp.providerRef = cursor.getString(cursor.getColumnIndex("altserviceref"));
                // The stored row matching srv's reference is replaced by srv itself, with its icon
                // set to the bouquet name so the bouquet column is written back.
                if (srv.getServiceRef().equals(temp.getServiceRef())) {
                    srv.icon = bouquet.bouquetName;
                    srv.setServiceName(srv.serviceName);
                    services.add(srv);
                } else {
                    services.add(temp);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // srv.index must be srv's current position in the list loaded from getServices. After the
        // removal, newIndex can range from 0 to the size of the remaining list. For example, with
        // 5 services, moving index 4 to 0 puts the last service first and renumbers the others 1
        // through 4.
        services.remove(srv.index);
        services.add(newIndex, srv);
        int i = 0;
        for (Iterator it = services.iterator(); it.hasNext(); ) {
            ((Service2) it.next()).index = i++;
        }
        int bqId = bouquet.rowId;
        if (services.size() > 0) {
            database.beginTransactionNonExclusive();

            String whereClause = pid != 0 ?
                    "pid = " + pid :
                    "pid IS NULL";
            // The delete is limited to this bouquet and this profile, so other bouquets keep their
            // rows.
            whereClause += " AND bqid = " + bqId;
            database.delete("services", whereClause, null);
            List valuesList = new ArrayList();
            ContentValues values;
            // Each service's values are added to valuesList in the loop's update step, after the
            // body has filled them in.
            for (Iterator it = services.iterator(); it.hasNext(); valuesList.add(values)) {
                Service2 current = (Service2) it.next();
                values = new ContentValues();
                values.put("bqid", bqId);
                values.put("pos", current.index);
                values.put("altserviceref", current.providerRef);
                values.put("servicename", current.name);
                values.put("bouquet", current.icon);
                values.put("serviceref", current.getServiceRef());
                if (pid != 0)
                    values.put("pid", pid);
            }
            // Inserts run inside the open transaction. _id is not supplied, so the autoincrement
            // key gives every reinserted row a new id.
            for (Iterator it = valuesList.iterator(); it.hasNext(); database.insert("services", null, values))
                values = (ContentValues) it.next();

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL("create table picons(_id integer primary key autoincrement, timestamp text, serviceid text,picon blob);");
            database.execSQL("CREATE INDEX picons_serviceref_idx ON picons(serviceid);");
            // The timer table holds the disabled, end, state, title, start, autotimer and pid
            // columns that the timer queries above filter and sort on.
            database.execSQL("create table timer(_id integer primary key autoincrement, timestamp text, start text,startprepare text,end text,duration integer,eit text,title text,description text,description_extended text,serviceref text,servicename text,location text,tags text,logentries text,filename text,nextactivation text,firsttryprepare text,cancelled text,toggledisabledimg text,disabled integer,justplay integer,alwayszap integer,newmarker integer,afterevent integer,backoff integer,state integer,repeated integer,dontsave integer,toggledisabled integer, vps integer,vpsoverwrite integer,vpstime text,autotimer text,offset_start integer,offset_end integer,movie integer,pid integer);");
            database.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            // The bouquets table has no primary key, so _id holds whatever value the writer
            // supplies, as moveBouquet does with rowId.
            database.execSQL("create table bouquets(_id integer, bouquetid text, title text,cat_id text,bq_type text,pid integer, list_id integer, pos integer);");
            database.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
            database.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
            // Services belong to a bouquet through bqid, and pos gives their order inside it.
            // moveService renumbers pos and reinserts the rows.
            database.execSQL("create table services(_id integer primary key autoincrement, serviceref text, servicename text, bqid integer, bouquet text, pid integer, altserviceref text, piconurl text, svcid text, epgurl text, desc text, pos integer);");
            database.execSQL("create table events(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            database.execSQL("CREATE INDEX events_serviceref_idx ON events(serviceref);");
            database.execSQL("CREATE INDEX events_sort_idx ON events(sortorder);");

            // The locations table has no primary key. saveLocations writes the list index into
            // _id.
            database.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            database.execSQL("create table search(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,nextevent_title text,bouquet text,description_extended text,nextevent integer);");
            // The left join keeps every service. An event is attached when its bouquet matches the
            // service's bouquet. A service with no event at all still appears, because its joined
            // start column is NULL.
            database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            database.execSQL("CREATE INDEX events_start_idx ON events(start);");
            database.execSQL("CREATE INDEX events_end_idx ON events(end);");
            database.execSQL("CREATE INDEX services_serviceref_idx ON services(serviceref);");

            database.execSQL("create table movies(_id integer primary key autoincrement, timestamp text, title text,serviceref text,servicereffile text,servicename text,description text,tags text, descriptionext text,newmarker integer,seen integer,seenpercent integer,seenseconds integer,time text,start text,end text,length integer,file text,location text,size integer,pid2 integer,genre integer, grouptitle text, pid integer, cover blob);");

            database.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");

            database.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");

            database.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
            database.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");

            database.execSQL("CREATE INDEX movies_title_idx ON movies(title);");
            database.execSQL("CREATE INDEX movies_time_idx ON movies(time);");
            database.execSQL("CREATE INDEX movies_location_idx ON movies(location);");

            database.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
            database.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");

            database.execSQL("CREATE INDEX epg_title_idx ON events(title);");

            database.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
            database.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");

            database.execSQL("create table searchhistory(_id integer, title text);");

            database.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
            database.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");

            // The suggestions view unions the distinct non-null titles from events, movies,
            // timers, provider services and search history, plus service names. The title doubles
            // as the _id column. UNION removes duplicates across all the sources.
            database.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

            // Provider services that have no prov_id are shown alongside bouquet services with a
            // NULL bouquet, a NULL desc and a fixed bqid of 1000.
            database.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION " +
                    "SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");

            database.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");

            database.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");

            database.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);");
            // getLoadedCategoryIds reads cat_id from this table, testing enabled and groupid
            // against group_id in iptv_channels.
            database.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);");
            database.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);");

            database.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);");
            database.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
            database.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
            // display is the primary key, so each display value can be mapped to at most one
            // channel and url_id pair.
            database.execSQL("create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);");
            database.execSQL("CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);");

            database.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);");
            database.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");

            database.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");

            database.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
            database.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");

            // events_tmp has the same columns as events but none of its indexes.
            database.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            database.execSQL("create table protocol(type text, time text, summary text, details text);");
            database.execSQL("create table progress(event_id text, seconds integer, percent integer);");
            // The remaining tables are created by createTables on the same handle, after
            // everything above has been created.
            createTables(database);

        } catch (Exception e) {
            StringUtils.logException(e, (new StringBuilder()).append("ERROR on creating database "), false, false, false);
        }
    }

    /*
     * Keeps the app's SQLite store: an SQLiteOpenHelper whose onUpgrade moves a stored schema forward
     * step by step, plus helpers that read and write rows through the open handle in the database
     * field. Upgrade steps form a chain of version thresholds inside one try block, so each step
     * relies on the tables and columns left by the steps before it. replaceAutotimers swaps the
     * autotimer table in one transaction and then calls updateAutotimerTimerLink. getDownloadByLocation
     * looks up a downloads row by file path, and saveTimers passes its list on to
     * saveBouquetsAndServices while holding this instance's lock.
     */
    /**
     * SQLiteOpenHelper calls onUpgrade when the version stored in the file is lower than the version
     * the helper was built with. The framework runs it inside a transaction and records newVersion
     * once it returns without throwing.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion)
    {
        EpgHelper.log("DatabaseHelper: Upgrading: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

        // Every step sits in one try. The first statement that throws skips all later steps; the
        // exception is logged and rethrown, so the helper rolls the upgrade back and does not
        // record newVersion, and the steps run again on the next open.
        try {
            // Thresholds add up and do not exclude each other: each block runs when the stored
            // version is below its number. Upgrading from 90 runs the blocks for 92, 93, 94 and
            // every later one in file order, while upgrading from 207 runs only the block for 208.
            if (oldVersion < 63) {
                // The old table is dropped before it is created, so any existing tags rows are
                // discarded and the table starts empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tags");
                sqLiteDatabase.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
            }
            if (oldVersion < 73) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS locations");
                sqLiteDatabase.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            }
            if (oldVersion < 74) {
                // ALTER TABLE ADD appends a nullable column, so rows already in services hold NULL
                // in altserviceref until they are written again.
                sqLiteDatabase.execSQL("ALTER TABLE services ADD altserviceref text");
            }
            if (oldVersion < 75) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS autotimer");
                sqLiteDatabase.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            }
            if (oldVersion < 76) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD tags text");
            }
            if (oldVersion < 77) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD movie text");
            }
            if (oldVersion < 80) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD movie text");
            }
            if (oldVersion < 81) {
                // A plain CREATE INDEX fails if the index already exists, unlike the IF NOT EXISTS
                // forms used from the 199 block onward.
                sqLiteDatabase.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
                sqLiteDatabase.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            }
            if (oldVersion < 83) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD timer text");
            }
            if (oldVersion < 84) {
                sqLiteDatabase.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            }
            if (oldVersion < 86) {
                sqLiteDatabase.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
                sqLiteDatabase.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
            }
            if (oldVersion < 87) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vps integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vpsoverwrite integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vpstime text");
            }
            if (oldVersion < 88) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD pid integer");
            }
            if (oldVersion < 92) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD pid2 integer");
            }
            if (oldVersion < 93) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The LEFT OUTER JOIN keeps service rows even when no event matches. The WHERE
                // keeps joined events only when they come from the service's own bouquet, and
                // events.start IS NULL keeps services for which the join found no event.
                // events.pid is renamed pid_events because services.pid is selected as well.
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 94) {
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD pid integer");
            }
            if (oldVersion < 95) {
                sqLiteDatabase.execSQL("ALTER TABLE search ADD bouquet text");
            }
            if (oldVersion < 98) {
                sqLiteDatabase.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");
                sqLiteDatabase.execSQL("ALTER TABLE events ADD sr integer");
                sqLiteDatabase.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
                sqLiteDatabase.execSQL("ALTER TABLE bouquets ADD pos integer");
                sqLiteDatabase.execSQL("ALTER TABLE services ADD pos integer");
                sqLiteDatabase.execSQL("create table searchhistory(_id integer, title text);");
                sqLiteDatabase.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
                // Each branch renames its title to _id so the view has the _id column that Android
                // cursor adapters expect. UNION, unlike UNION ALL, also drops titles that repeat
                // across the six sources, so a name that is both an event and a movie appears
                // once.
                sqLiteDatabase.execSQL("create view view_search_suggestions AS " +
                        "SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
                // Builds the service list from two tables. provider_services rows with no prov_id
                // fill the missing columns with NULL and a fixed bqid of 1000, and UNION then adds
                // every services row with servicename renamed to title.
                sqLiteDatabase.execSQL("create view view_services AS " +
                        "SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL " +
                        "UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            }
            if (oldVersion < 114) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD newmarker integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD alwayszap integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD newmarker integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD seen integer");
            }
            if (oldVersion < 115) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD seenpercent integer");
            }
            if (oldVersion < 116) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD autotimer text");
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD link integer");
            }
            if (oldVersion < 118) {
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD tags text");
            }
            if (oldVersion < 119) {
                sqLiteDatabase.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
                sqLiteDatabase.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            }
            if (oldVersion < 120) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 121) {
                sqLiteDatabase.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
                sqLiteDatabase.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
            }
            if (oldVersion < 123) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 124) {
                sqLiteDatabase.execSQL("ALTER TABLE default_services ADD player text");
            }
            if (oldVersion < 125) {
                sqLiteDatabase.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
            }
            if (oldVersion < 130) {
                sqLiteDatabase.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
            }
            if (oldVersion < 132) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD genre integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD genre integer");
            }
            if (oldVersion < 136) {
                // The view text is the same as in the 93, 120 and 123 blocks. Dropping and
                // re-creating it means an older database ends up with the view built after the
                // columns added in between, such as events.genre from the 132 block.
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 137) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD epgurl text");
                sqLiteDatabase.execSQL("ALTER TABLE services ADD piconurl text");
            }
            if (oldVersion < 138) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD svcid text");
            }
            // Each string replace turns create table into create table if not exists. A database
            // that already holds these tables keeps them and their rows, and this block does not
            // fail on them.
            if (oldVersion < 152) {
				// create new tables if not exists
                sqLiteDatabase.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);"
                        .replace("create table", "create table if not exists"));
				//alter table and try to add column if not exists
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD listid integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD listid integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_groups ADD listid integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_channels ADD fav_link integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_channels ADD channel_id integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD user text");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD pass text");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE keyvalue ADD key2 text");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_epg ADD timezone text");

                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_channels ADD tvg_name text");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD tvg_name text");

                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_channels ADD tvg_id text");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD tvg_id text");

            }
            if (oldVersion < 153) {
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE movies ADD grouptitle text");
            }
            if (oldVersion < 154) {
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE default_services ADD hw integer");
            }
            if (oldVersion < 155) {
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE timer ADD offset_start integer");
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE timer ADD offset_end integer");
            }
            if (oldVersion < 156) {
                executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE default_services ADD delay integer");
            }
            if (oldVersion < 158) {
                sqLiteDatabase.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            }
                if (oldVersion < 159) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD combine integer");
                }
                if (oldVersion < 160) {
                    // Has no _id column; getDownloadByLocation finds rows by the location column.
                    sqLiteDatabase.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
                }
                if (oldVersion < 165) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE movies ADD start text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE movies ADD end text");
                }
                if (oldVersion < 168) {
                    sqLiteDatabase.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
                    sqLiteDatabase.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
                }
                if (oldVersion < 169) {
                    sqLiteDatabase.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
                }
                if (oldVersion < 170) {
                    sqLiteDatabase.execSQL("ALTER TABLE movies ADD seenseconds integer");
                }
                if (oldVersion < 178) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_list ADD list_type text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_groups ADD cat_id text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_groups ADD group_type text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE bouquets ADD cat_id text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE bouquets ADD list_id integer");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE bouquets ADD bq_type text");
                    createTables(sqLiteDatabase);
                }
                if (oldVersion < 188) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE services ADD desc text");
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_channels ADD desc text");
                }
                if (oldVersion < 189) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_groups ADD original text");
                }
                if (oldVersion < 191) {
                    executeIgnoringErrors(sqLiteDatabase, "DROP VIEW IF EXISTS view_services");
                    executeIgnoringErrors(sqLiteDatabase, "create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
                }
                if (oldVersion < 194) {
                    executeIgnoringErrors(sqLiteDatabase, "create table protocol(type text, time text, summary text, details text);");
                }
                if (oldVersion < 195) {
                    executeIgnoringErrors(sqLiteDatabase, "create table progress(event_id text, seconds integer, percent integer);");
                }
                if (oldVersion < 199) {
                    // The replace adds IF NOT EXISTS, so a database that already has
                    // iptv_epg_values passes this step. The 205 block later drops and rebuilds
                    // that table for any database older than 205.
                    executeIgnoringErrors(sqLiteDatabase, "create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);"
                            .replace("create table","create table IF NOT EXISTS"));
                    executeIgnoringErrors(sqLiteDatabase, "CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);"
                            .replace("CREATE INDEX","CREATE INDEX IF NOT EXISTS"));

                    // display is the primary key, so the table holds at most one channel and
                    // url_id for each display name.
                    executeIgnoringErrors(sqLiteDatabase, "create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);"
                            .replace("create table","create table IF NOT EXISTS"));
                    executeIgnoringErrors(sqLiteDatabase, "CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);"
                            .replace("CREATE INDEX","CREATE INDEX IF NOT EXISTS"));
                }
                if (oldVersion < 205) {
                    // re-create table and its index
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iptv_epg_values");
                    sqLiteDatabase.execSQL("DROP INDEX IF EXISTS epgvalues_channel_idx");
                    sqLiteDatabase.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
                    sqLiteDatabase.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
                }
                if (oldVersion < 206) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_groups ADD loaded text");
                }
                if (oldVersion < 208) {
                    executeIgnoringErrors(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD listid integer");
                }
        } catch( Exception e) {
			// The message is logged and saved under the upgrade_error preference, prefixed with
			// 208, the highest threshold above, so it can still be read after the failed upgrade.
			EpgHelper.logError("Exception onUpgrade DB",e);
			AppPreferences.getInstance().setString("upgrade_error", "208: "+e.getMessage());
			throw e;
		}
		
        // Logged only when every step ran.
        EpgHelper.log("DatabaseHelper: Upgrade: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
    }

    /**
     * Replaces the whole autotimer table. The delete has no where clause, so rows stored with any
     * pid are removed, not only those for providerId. The delete and all inserts run in one
     * non-exclusive transaction, so other connections see either the old rows or the new set,
     * never a mix. Example: replaceAutotimers(3, list of 2) leaves exactly two rows, both with pid
     * 3.
     */
    public final void replaceAutotimers(final int providerId, final ArrayList<AutoTimer> timers)
    {
        final SQLiteDatabase database = this.database;
        database.beginTransactionNonExclusive();
        database.delete("autotimer", null, null);

        final ArrayList<ContentValues> keyValues = new ArrayList<>();

        for (AutoTimer mTimer : timers) {
            final ContentValues values = new ContentValues();
            // Each row is stamped with the current time, formatted by getTimeStampFormat when that
            // timer's values are built.
            values.put("timestamp", getTimeStampFormat().format(new Date()));

            values.put("aid", mTimer.autoTimerId);
            values.put("title", mTimer.getTitle());
            values.put("match", mTimer.match);
            values.put("after", mTimer.after);
            values.put("afterevent", mTimer.afterEvent);
            values.put("before", mTimer.before);
            // Integer.valueOf boxes the int fields so the call picks ContentValues.put(String,
            // Integer) and the value is stored in an integer column.
            values.put("counter", Integer.valueOf(mTimer.counter));
            values.put("counterformat", mTimer.counterFormat);
            values.put("encoding", mTimer.encoding);
            values.put("timerfrom", mTimer.timerFrom);
            values.put("lastactivation", mTimer.lastActivation);
            values.put("lastbegin", mTimer.lastBegin);
            values.put("left", mTimer.left);
            values.put("location", mTimer.location);
            values.put("offset", mTimer.offset);
            values.put("searchcase", mTimer.searchCase);
            values.put("searchtype", mTimer.searchType);
            values.put("timerto", mTimer.timerTo);

            values.put("avoidduplicate", Integer.valueOf(mTimer.avoidDuplicateDescription));
            values.put("maxduration", Integer.valueOf(mTimer.maxDuration));
            values.put("overridealtern", Integer.valueOf(mTimer.overrideAlternatives));
            values.put("searchduplicatedesc", Integer.valueOf(mTimer.searchDuplicateDescription));
            values.put("endtime", Integer.valueOf(mTimer.endTime));
            values.put("bouquets", mTimer.getChannelRefsString());
            values.put("tags", mTimer.tags);
            values.put("exclude", mTimer.getFiltersString());
            values.put("include", mTimer.getTagsString());
            values.put("servicerefs", mTimer.getServiceRefsString());

            // With providerId 0, pid is left out of the values, so the inserted row holds NULL in
            // pid.
            if (providerId != 0) {
                values.put("pid", providerId);
            }

            // The boolean fields enabled, justplay, series and vps are stored as 1 or 0 to match
            // the integer columns the autotimer table declares for them.
            if (mTimer.isEnabled()) {
                values.put("enabled", 1);
            }
            else {
                values.put("enabled", 0);
            }

            if (mTimer.justPlay) {
                values.put("justplay", 1);
            }
            else {
                values.put("justplay", 0);
            }

            if (mTimer.series) {
                values.put("series", 1);
            }
            else {
                values.put("series", 0);
            }

            if (mTimer.vps) {
                values.put("vps", 1);
            }
            else {
                values.put("vps", 0);
            }

            keyValues.add(values);
        }

        // Inserts start only after every timer has been converted, and they all run inside the
        // transaction opened above, after the delete.
        for (ContentValues values : keyValues)
            database.insert("autotimer", null, values);

        // Marking success before endTransaction makes endTransaction commit the delete and the
        // inserts together; without it both would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();

        // Called only after the transaction has ended, so it runs against the committed autotimer
        // rows.
        updateAutotimerTimerLink();
    }

    public final StorageInfo getDownloadByLocation(final String location)
    {
        Cursor cursor= null;
        try {
            cursor = database.query("downloads", null, "location = \"" +
                                    escapeQuotes(location).replace("file://", "") + "\"",
                                    null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so isAfterLast
            // is true and the method returns null. Otherwise only the first matching row is turned
            // into a StorageInfo by cursorToDownload.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return cursorToDownload(cursor);
        }
        finally {
            // The finally block closes the cursor on the null return, on the normal return and
            // when cursorToDownload throws. The null check covers query throwing before cursor has
            // been assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A synchronized wrapper: it holds this instance's monitor, so two saveTimers calls on the
     * same Database run one after the other. It passes its arguments on to saveBouquetsAndServices
     * with timers first and tag second.
     */
    public final synchronized void saveTimers(final int tag, final List timers, final boolean writePid, final boolean sync)
    {
        saveBouquetsAndServices(timers, tag, writePid, sync);
    }

    /*
     * Persists EPG data in SQLite: bouquet and service lists per profile, now/next events per bouquet,
     * HbbTV channels with their alias names, IPTV channels, per-service playback defaults, downloads
     * and movie cover images. Almost every writer first deletes the rows it is about to replace, then
     * inserts fresh ContentValues, with the delete wrapped in a transaction on the shared database
     * handle. Large batches are collected in lists and written through insertValues in chunks of 100,
     * posting progress to EpgHelper's handler between chunks. Readers walk a cursor from first to
     * after-last and close it in a finally block. The database field must be set before any method
     * runs.
     */
    // Stores and loads bouquets, services, events, downloads, HbbTV channels, IPTV channels
    // and cover images in the SQLite database. Helpers such as joinIntegers, insertValues,
    // queryMaxValue, getBouquets and getTimeStampFormat are declared elsewhere in this class.
    /**
     * Replaces the bouquets and services of profile i with those in list. z selects merge mode,
     * where only bouquets whose bouquetId appears in list are replaced; otherwise every row of the
     * profile is replaced. z2 enables progress posts. An empty list returns at once and deletes
     * nothing. Deletion runs first in its own transaction, then names are made unique, ids are
     * assigned, and rows are inserted.
     */
    public final synchronized void saveBouquetsAndServices(List list, int i, boolean z, boolean z2) {
        if (list.size() > 0) {
            EpgHelper.obtain(this.context);
            // In restricted mode a bouquet that has a bouquetId keeps that number, parsed as an
            // int, as its row id; otherwise ids come from the counter i7.
            boolean isRestrictedMode = EpgHelper.isRestrictedMode();
            EpgHelper.log("saveBouquetsAndServicesToDatabase", false, false, false);
            this.database.beginTransactionNonExclusive();
            try {
                try {
                    String str2 = "pid = " + i;
                    if (i == 0) {
                        str2 = "pid IS NULL";
                    }
                    String str = str2;
                    // In merge mode the filter narrows to the listed bouquets: the bouquets table
                    // is matched on bouquetid and the services table on bqid. For ids 5 and 7 in
                    // profile 0, the bouquets filter becomes "pid IS NULL AND bouquetid IN(...)"
                    // built from [5, 7]. The two joinIntegers calls differ only in their flag.
                    if (z) {
                        ArrayList arrayList = new ArrayList();
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            Bouquet bouquet = (Bouquet) it.next();
                            if (!arrayList.contains(Integer.valueOf(bouquet.bouquetId))) {
                                arrayList.add(Integer.valueOf(bouquet.bouquetId));
                            }
                        }
                        String bouquetWhere = str2 + " AND bouquetid IN(" + joinIntegers(arrayList, true) + ")";
                        str = str2 + " AND bqid IN(" + joinIntegers(arrayList, false) + ")";
                        EpgHelper.log("saveBouquetsAndServicesToDatabase deleting bqs: " + joinIntegers(arrayList, false), false, false, false);
                        str2 = bouquetWhere;
                    }
                    // Outside merge mode str2 is just the pid condition, so every bouquet and
                    // service of the profile is removed. The services delete runs inside the log
                    // message on the next line, after the bouquets delete.
                    int delete = this.database.delete("bouquets", str2, null);
                    EpgHelper.log("saveBouquetsAndServicesToDatabase deleted bqs " + delete + " / svcs " + this.database.delete("services", str, null) + " SQL: " + str2, false, false, false);
                } catch (Exception e) {
                    EpgHelper.logError("Exception saveBouquetsAndServicesToDatabase", e);
                }
            } finally {
                // Commit happens in finally, so if one delete throws, the error is logged and
                // whatever was already deleted stays deleted.
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
            // Upper-cased names already taken, so the duplicate check ignores case. In merge mode
            // the set starts with the names left in the database after the delete.
            ArrayList arrayList2 = new ArrayList();
            if (z) {
                ArrayList bouquets = getBouquets(AppPreferences.init(this.context).getProfileId(), false, true);
                for (int i2 = 0; i2 < bouquets.size(); i2++) {
                    Bouquet bouquet2 = (Bouquet) bouquets.get(i2);
                    arrayList2.add(bouquet2.bouquetName.toUpperCase());
                }
            }
            for (int i3 = 0; i3 < list.size(); i3++) {
                Bouquet bouquet3 = (Bouquet) list.get(i3);
                // Services are loaded before any row is built, because getServices is read in the
                // second loop.
                if (!bouquet3.servicesInitialized) {
                    bouquet3.loadServices();
                }
                // Renaming only happens outside merge mode, where the set starts empty, so it only
                // resolves clashes inside list itself. For example, "News" followed by "NEWS"
                // sends the second through makeUniqueName.
                if (!z && arrayList2.contains(bouquet3.bouquetName.toUpperCase())) {
                    bouquet3.setTitle(makeUniqueName(bouquet3.bouquetName, arrayList2));
                }
                arrayList2.add(bouquet3.bouquetName.toUpperCase());
            }
            ArrayList arrayList3 = new ArrayList();
            ArrayList arrayList4 = new ArrayList();
            int i7 = z ? queryMaxValue("_id", "bouquets") + 1 : 0;
            int flushedServices = 0;
            int pendingServices = 0;
            for (int i6 = 0; i6 < list.size(); i6++) {
                Bouquet bouquet4 = (Bouquet) list.get(i6);
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", Integer.valueOf((!isRestrictedMode || bouquet4.bouquetId == null) ? i7 : Integer.parseInt(bouquet4.bouquetId)));
                contentValues.put("pos", Integer.valueOf(bouquet4.position));
                contentValues.put("bouquetid", bouquet4.bouquetId);
                contentValues.put("title", bouquet4.bouquetName);
                contentValues.put("list_id", bouquet4.listId);
                contentValues.put("cat_id", bouquet4.categoryId);
                contentValues.put("bq_type", bouquet4.getType());
                if (i != 0) {
                    contentValues.put("pid", Integer.valueOf(i));
                }
                arrayList3.add(contentValues);
                // position of the service inside its bouquet
                int i5 = 0;
                Iterator it2 = bouquet4.getServices().iterator();
                while (it2.hasNext()) {
                    Service2 service2 = (Service2) it2.next();
                    // Services whose reference starts with "1:832:" are skipped entirely and do
                    // not advance the position counter.
                    if (!(service2.rawRef != null && service2.rawRef.startsWith("1:832:"))) {
                        // Placeholder names ("<n/a>", "-", "{name-not-set}") and blank names are
                        // also skipped without using a position.
                        if (!(service2.name == null || service2.name.equals("<n/a>") || service2.name.equals("-") || service2.name.equals("{name-not-set}") || service2.name.trim().length() == 0)) {
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("pos", Integer.valueOf(i5));
                            contentValues2.put("bqid", Integer.valueOf((!isRestrictedMode || bouquet4.bouquetId == null) ? i7 : Integer.parseInt(bouquet4.bouquetId)));
                            if (i != 0) {
                                contentValues2.put("pid", Integer.valueOf(i));
                            }
                            contentValues2.put("bouquet", bouquet4.bouquetName);
                            contentValues2.put("servicename", service2.name);
                            contentValues2.put("serviceref", service2.getServiceRef());
                            contentValues2.put("altserviceref", service2.providerRef != null ? service2.providerRef.replace("\"", "'") : null);
                            contentValues2.put("epgurl", service2.description);
                            contentValues2.put("svcid", service2.providerName);
                            contentValues2.put("piconurl", service2.shortName);
                            contentValues2.put("desc", service2.extraData);
                            arrayList4.add(contentValues2);
                            // A marker takes up a position of its own only in iptvModeSecondary or
                            // restricted mode. Otherwise the following service reuses its number:
                            // a marker at pos 3 leaves the next service at pos 3 too.
                            if (ProgramEvent.isMarker(service2.getServiceRef(), service2.name)) {
                                EpgHelper.getInstance();
                                if (!EpgHelper.iptvModeSecondary) {
                                    EpgHelper.getInstance();
                                    if (EpgHelper.isRestrictedMode()) {
                                        i5++;
                                    }
                                } else {
                                    i5++;
                                }
                            } else {
                                i5++;
                            }
                            pendingServices++;
                            if (pendingServices >= 100) {
                                flushedServices += 100;
                                if (z2) {
                                    EpgHelper.obtain(this.context).postToHandler(100, "PROGRESS_SAVE_SERVICES");
                                }
                                insertValues("services", arrayList4);
                                EpgHelper.log("saveBouquetsAndServicesToDatabase finished svcs " + arrayList4.size(), false, false, false);
                                arrayList4.clear();
                                pendingServices = 0;
                            }
                        }
                    }
                }
                i7++;
            }
            // Writes every bouquet row, then the final partial batch of services. The logged
            // service count is flushed plus pending.
            insertValues("bouquets", arrayList3);
            insertValues("services", arrayList4);
            EpgHelper.log("saveBouquetsAndServicesToDatabase finished bqs " + arrayList3.size() + " svcs " + (flushedServices + pendingServices), false, false, false);
        }
    }

    /**
     * Stores bitmap as PNG bytes in the movie row whose servicereffile matches the stripped
     * reference; a null bitmap writes a null cover. When the "check_use_cover_hq" preference is
     * on, the same bytes are also inserted into the cover table. PNG is lossless, so the quality
     * argument of 100 has no effect. The bitmap is recycled at the end, so the caller must not
     * draw it afterwards.
     */
    public final void saveMovieCover(String serviceRef, Bitmap bitmap) {
        this.database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        byte[] coverBytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            coverBytes = out.toByteArray();
        }
        contentValues.put("cover", coverBytes);
        String condition = "servicereffile = ?";
        this.database.update("movies", contentValues, condition, new String[]{stripBouquetSuffix(serviceRef)});
        if (AppPreferences.getInstance().getBoolean2("check_use_cover_hq", false)) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("serviceref", stripBouquetSuffix(serviceRef));
            contentValues2.put("coverhq", coverBytes);
            this.database.insert("cover", null, contentValues2);
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Builds one item per row from getDownloads. Any exception is swallowed, so the method returns
     * whatever was collected before the failure, possibly an empty list, and never throws.
     */
    public final ArrayList loadDownloads(ArrayList itemLabels) {
        ArrayList downloads = new ArrayList();
        try {
            Cursor downloadsCursor = getDownloads(itemLabels);
            try {
                downloadsCursor.moveToFirst();
                while (!downloadsCursor.isAfterLast()) {
                    downloads.add(cursorToDownload(downloadsCursor));
                    downloadsCursor.moveToNext();
                }
            } finally {
                downloadsCursor.close();
            }
        } catch (Exception e) {
        }
        return downloads;
    }

    /**
     * Removes the stored defaults for the service. A new row is written only if at least one
     * setting differs from its "unset" value: aspect 0 or -1, audio, subtitle, hw and delay -1,
     * player null. For example, aspect 0 with audio 2 is saved, while all-default values simply
     * leave the service with no row.
     */
    public final void saveDefaultService(Bookmark bookmark) {
        this.database.beginTransactionNonExclusive();
        try {
            String whereClause = "serviceref = ?";
            this.database.delete("default_services", whereClause, new String[]{stripBouquetSuffix(bookmark.serviceRef)});
            if ((bookmark.aspect != 0 && bookmark.aspect != -1) || bookmark.audio != -1 || bookmark.subtitle != -1 || bookmark.player != null || bookmark.hw != -1 || bookmark.delay != -1) {
                ContentValues values = new ContentValues();
                values.put("serviceref", bookmark.serviceRef);
                values.put("aspect", Integer.valueOf(bookmark.aspect));
                values.put("audio", Integer.valueOf(bookmark.audio));
                values.put("subtitle", Integer.valueOf(bookmark.subtitle));
                values.put("player", bookmark.player);
                values.put("hw", Integer.valueOf(bookmark.hw));
                values.put("delay", Integer.valueOf(bookmark.delay));
                this.database.insert("default_services", null, values);
            }
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    /**
     * insert returns the new row id, or -1 if SQLite rejected the row; either value is only
     * logged.
     */
    public final void addDownload(StorageInfo download) {
        ContentValues values = toDownloadValues(download);
        this.database.beginTransactionNonExclusive();
        long rowId = this.database.insert("downloads", null, values);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        EpgHelper.log("Added download to database " + rowId, false, false, false);
    }

    /**
     * Removes bouquets and services of every profile, not just the current one.
     */
    public final void clearBouquetsAndServices() {
        this.database.beginTransactionNonExclusive();
        this.database.delete("bouquets", null, null);
        this.database.delete("services", null, null);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Scans all of hbbtv_channels and compares names after EpgHelper.normalizeChannelTitle, so
     * spellings that normalise to the same title match. Each hbbtv_id is loaded once even if
     * several of its alias names match. Entries come from loadHbbtvChannel and are null for an id
     * that has no row in hbbtv.
     */
    public final ArrayList loadHbbtvChannelsByName(String channelName) {
        String normalizedName;
        ArrayList channels = new ArrayList();
        ArrayList ids = new ArrayList();
        normalizedName = EpgHelper.normalizeChannelTitle(channelName, false, true);
        Cursor cursor = this.database.query("hbbtv_channels", null, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex("name");
            int hbbtvIdIndex = cursor.getColumnIndex("hbbtv_id");
            while (!cursor.isAfterLast()) {
                if (EpgHelper.normalizeChannelTitle(cursor.getString(nameIndex), false, true).equals(normalizedName) && !ids.contains(Integer.valueOf(cursor.getInt(hbbtvIdIndex)))) {
                    ids.add(Integer.valueOf(cursor.getInt(hbbtvIdIndex)));
                    channels.add(loadHbbtvChannel(cursor.getInt(hbbtvIdIndex)));
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /**
     * Replaces the stored events of one bouquet. With separatePid the rows live under pid 999;
     * otherwise they use the current profile id. For profile 0 no pid column is written and the
     * delete has no pid filter, so it matches that bouquet's rows in every profile. An empty
     * events list leaves the table untouched.
     */
    public final void saveEventsNow(List events, Bouquet bouquet, String defaultTitle, boolean separatePid) {
        if (events.size() > 0) {
            EpgHelper.log("saveEventsNowToDatabase " + events.size() + " for bq " + bouquet.bouquetName, false, false, false);
            String whereClause = "bouquet=?";
            String[] whereArgs = new String[]{stripBouquetSuffix(bouquet.bouquetName)};
            if ("Movie".equalsIgnoreCase(bouquet.bouquetName)) {
                whereClause = "bouquet = ?";
                whereArgs = new String[]{String.valueOf(bouquet)};
            }
            if (separatePid) {
                whereClause = whereClause + " AND pid = 999";
            } else if (AppPreferences.init(this.context).getProfileId() != 0) {
                whereClause = whereClause + " AND pid = " + AppPreferences.init(this.context).getProfileId();
            }
            this.database.beginTransactionNonExclusive();
            try {
                int deletedRows = this.database.delete("events", whereClause, whereArgs);
                EpgHelper.log("saveEventsNowToDatabase deleted " + deletedRows, false, false, false);
            } catch (Exception e) {
                EpgHelper.log(e.getMessage(), false, false, false);
            }
            Date now = new Date();
            ArrayList values = new ArrayList();
            for (int i = 0; i < events.size(); i++) {
                ProgramEvent event = (ProgramEvent) events.get(i);
                ContentValues contentValues = new ContentValues();
                if (separatePid) {
                    contentValues.put("pid", Integer.valueOf(999));
                } else if (AppPreferences.init(this.context).getProfileId() != 0) {
                    contentValues.put("pid", Integer.valueOf(AppPreferences.init(this.context).getProfileId()));
                }
                contentValues.put("timestamp", getTimeStampFormat().format(now));
                contentValues.put("eventid", event.tag);
                if (event.start != null) {
                    contentValues.put("start", getTimeStampFormat().format(event.start));
                }
                if (event.end != null) {
                    contentValues.put("end", getTimeStampFormat().format(event.end));
                }
                // Integer division drops leftover seconds: 5399 seconds is stored as 89 minutes.
                contentValues.put("duration", Integer.valueOf(event.durationSeconds / 60));
                contentValues.put("currenttime", event.note);
                if ("none".equalsIgnoreCase(event.getTitle())) {
                    contentValues.put("title", defaultTitle);
                } else {
                    contentValues.put("title", event.getTitle());
                }
                contentValues.put("description", event.primaryName);
                contentValues.put("description_extended", event.secondaryName);
                contentValues.put("serviceref", event.getServiceRef());
                contentValues.put("servicename", event.getServiceName());
                contentValues.put("bouquet", bouquet.bouquetName);
                contentValues.put("servicename", event.getServiceName());
                if (event.parentalRating != null) {
                    contentValues.put("genre", event.parentalRating);
                }
                if (event.parent != null) {
                    if ("none".equalsIgnoreCase(event.parent.getTitle())) {
                        contentValues.put("nextevent_title", defaultTitle);
                    } else {
                        contentValues.put("nextevent_title", event.parent.getTitle());
                    }
                }
                // Rows for service "<n/a>" are built but never inserted.
                if (!"<n/a>".equals(event.getServiceName())) {
                    values.add(contentValues);
                }
            }
            for (int j = 0; j < values.size(); j++) {
                this.database.insert("events", null, (ContentValues) values.get(j));
            }
            try {
                EpgHelper.log("saveEventsNowToDatabase before transaction ", false, false, false);
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
                EpgHelper.log("Written " + values.size() + " entries to " + bouquet.bouquetName, false, false, false);
            } catch (Exception e) {
                EpgHelper.log("ERROR inserting now and next: " + e.getMessage(), false, false, false);
            }
        }
    }

    /**
     * Deletes the bouquets and services whose group belongs to IPTV list listId, found through a
     * subquery on iptv_groups. Bouquets are matched on bouquetid and services on bqid. A null
     * listId yields "listid = null", which matches no row in SQL.
     */
    public final void removeListEntries(Integer listId) {
        this.database.beginTransactionNonExclusive();
        String table = "bouquets";
        String whereClause = "bouquetid IN (SELECT groupid FROM iptv_groups WHERE listid = " + listId + ")";
        int deleted = this.database.delete(table, whereClause, null);
        EpgHelper.log("Removed bouquet entries with list id " + listId + " Result: " + deleted, false, false, false);
        table = "services";
        whereClause = "bqid IN (SELECT groupid FROM iptv_groups WHERE listid = " + listId + ")";
        deleted = this.database.delete(table, whereClause, null);
        EpgHelper.log("Removed service entries with list id " + listId + " Result: " + deleted, false, false, false);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Reads the hbbtv row for channelId. Returns null when there is none. html and exp are true
     * only when stored as 1.
     */
    public final EventInfo loadHbbtvChannel(int channelId) {
        String whereClause = "hbbtv_id = " + channelId;
        Cursor cursor = this.database.query("hbbtv", null, whereClause, null, null, null, null);
        try {
            cursor.moveToFirst();
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int htmlIndex = cursor.getColumnIndex("html");
            int expIndex = cursor.getColumnIndex("exp");
            EventInfo result;
            if (cursor.isAfterLast()) {
                result = null;
            } else {
                result = new EventInfo(channelId, cursor.getString(titleIndex), cursor.getString(urlIndex), null, null, null, true, cursor.getInt(htmlIndex) == 1, cursor.getInt(expIndex) == 1);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds both HbbTV tables in two separate transactions. The first replaces hbbtv with one
     * row per channel. The second replaces hbbtv_channels with one row per name in each channel's
     * tags; loadHbbtvChannelsByName searches these names. If the second step fails, the first is
     * already committed.
     */
    public final void saveHbbtvChannels(List channels) {
        this.database.beginTransactionNonExclusive();
        try {
            this.database.delete("hbbtv", null, null);
            ArrayList<ContentValues> rows = new ArrayList<>();
            Iterator iterator = channels.iterator();
            while (iterator.hasNext()) {
                EventInfo channel = (EventInfo) iterator.next();
                ContentValues row = new ContentValues();
                Integer channelId = channel.channelId;
                Boolean enabled = channel.hidden;
                row.put("hbbtv_id", channelId);
                row.put("url", channel.reference);
                row.put("title", channel.name);
                row.put("pos", channel.duration);
                row.put("picon", channel.description);
                row.put("enabled", enabled);
                row.put("html", Boolean.valueOf(channel.recurring));
                row.put("exp", Boolean.valueOf(channel.active));
                row.put("enabled", enabled);
                rows.add(row);
            }
            for (ContentValues insertRow : rows) {
                this.database.insert("hbbtv", null, insertRow);
            }
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
        this.database.beginTransactionNonExclusive();
        try {
            this.database.delete("hbbtv_channels", null, null);
            ArrayList<ContentValues> rows2 = new ArrayList<>();
            for (EventInfo chan : (ArrayList<EventInfo>) channels) {
                for (String name : (List<String>) chan.tags) {
                    ContentValues row = new ContentValues();
                    row.put("hbbtv_id", chan.channelId);
                    row.put("name", name);
                    rows2.add(row);
                }
            }
            for (ContentValues row : rows2) {
                this.database.insert("hbbtv_channels", null, row);
            }
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    /**
     * The cover column is nulled only when some movie still has a cover, which avoids an update
     * over every row when nothing is set. The cover table is then emptied unconditionally, outside
     * any transaction.
     */
    public final void clearCovers() {
        Cursor cursor = this.database.query("movies", new String[]{"cover"}, "cover IS NOT NULL", null, null, null, null);
        try {
            boolean hasCovers = cursor.getCount() > 0;
            if (hasCovers) {
                this.database.beginTransactionNonExclusive();
                ContentValues values = new ContentValues();
                values.putNull("cover");
                this.database.update("movies", values, null, null);
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        this.database.delete("cover", null, null);
    }

    /**
     * Replaces IPTV channels, then inserts items in chunks of 100. Without append, the rows of
     * groupId are deleted, or the whole table when groupId is null. With append, only the groups
     * referenced by the items (read from endTime) are deleted, further limited by groupId when it
     * is given. If no item has a group, nothing is deleted.
     */
    public final void saveIptvChannels(ArrayList items, Integer groupId, boolean append) {
        this.database.beginTransactionNonExclusive();
        String whereClause = null;
        if (groupId != null) {
            whereClause = "group_id = " + groupId;
        }
        int progress = 0;
        if (append) {
            if (whereClause != null) {
                whereClause = whereClause + " AND ";
            } else {
                whereClause = "";
            }
            HashSet groupIds = new HashSet();
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                Integer groupIdValue = ((BouquetEntry) iterator.next()).endTime;
                if (groupIdValue != null) {
                    groupIds.add(groupIdValue);
                }
            }
            // For example, groupId 4 with items in groups 4 and 9 gives "group_id = 4 AND group_id
            // IN (...)" over [4, 9], so group 9 survives.
            String existingWhere = whereClause + "group_id IN (" + joinIntegers(new ArrayList(groupIds), false) + ")";
            if (groupIds.size() > 0) {
                this.database.delete("iptv_channels", existingWhere, null);
            }
        } else {
            this.database.delete("iptv_channels", whereClause, null);
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        ArrayList rows = new ArrayList();
        int nextChannelId = queryMaxValue("channel_id", "iptv_channels") + 1;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            BouquetEntry item = (BouquetEntry) iterator.next();
            ContentValues row = new ContentValues();
            row.put("name", escapeQuotes(item.key));
            row.put("tvg_name", escapeQuotes(item.title));
            row.put("tvg_id", escapeQuotes(item.subtitle));
            row.put("enabled", Boolean.valueOf(item.selected));
            // After escapeQuotes, an encoded "%3A" in the URL is turned back into ":".
            row.put("url", escapeQuotes(item.summary).replace("%3A", ":"));
            row.put("piconurl", escapeQuotes(item.bouquetPath));
            row.put("group_id", item.endTime);
            row.put("pos", item.startTime);
            row.put("fav_link", item.sortPosition);
            row.put("desc", item.extra);
            // keep an existing channel id, otherwise take the next free one
            Integer serviceId = item.serviceId;
            int channelIdValue;
            if (serviceId != null) {
                channelIdValue = serviceId.intValue();
            } else {
                channelIdValue = nextChannelId;
                nextChannelId = nextChannelId + 1;
            }
            Integer channelId = channelIdValue;
            row.put("channel_id", channelId);
            item.serviceId = channelId;
            rows.add(row);
            // Progress here is cumulative (100, 200, ...). The final partial chunk is inserted
            // without a progress post.
            if (rows.size() >= 100) {
                progress += 100;
                EpgHelper.obtain(this.context).postToHandler(progress, "IPTV_CHANNEL_PROGRESS");
                insertValues("iptv_channels", rows);
                rows.clear();
            }
        }
        insertValues("iptv_channels", rows);
    }

    /**
     * Removes the stored playback defaults of every service.
     */
    public final void clearDefaultServices() {
        this.database.beginTransactionNonExclusive();
        try {
            this.database.delete("default_services", null, null);
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    /*
     * Loads IPTV groups, and optionally their channels, from SQLite into BouquetData objects, and
     * replaces the stored EPG source list with a new one. Both methods work through the public
     * database field, which must be open before either is called; nothing shown here assigns it.
     * get_groups builds an optional WHERE clause, reads group rows in pos order, then runs one channel
     * query per group and attaches the results. save_epg_sources clears the EPG table, removes
     * duplicate URLs from the caller's list in place, and inserts what remains inside a single
     * transaction.
     */
    /**
     * Either filter may be null, for example list_id=3 with group_id=null gives "listid = 3",
     * list_id=null with group_id=5 gives "groupid = 5", both give "listid = 3 AND groupid = 5",
     * and both null leave where null so every group row is returned.
     */
    public final ArrayList get_groups(Integer list_id, Integer group_id, boolean get_channels){
        String where;
        where = (list_id != null) ? "listid = "+ list_id : null;
        where = (group_id != null) ? (where != null ? where + " AND " : "") + "groupid = "+ group_id : where;

        ArrayList<BouquetData> bouquet_data = new ArrayList<BouquetData>();
        Cursor cursor = this.database.query(groupsTable, null, where, null, null, null, "pos");
        try{
            int col_0, col_1, col_2, col_3, col_4, col_5, col_6, col_7, col_8;
            // On an empty result the cursor is already past the last row, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            // Column indices are looked up once, before the loop, and reused for every row.
            col_0 = cursor.getColumnIndex("groupid");
            col_1 = cursor.getColumnIndex("name");
            col_2 = cursor.getColumnIndex("original");
            col_3 = cursor.getColumnIndex("pos");
            col_4 = cursor.getColumnIndex("listid");
            col_5 = cursor.getColumnIndex("enabled");
            col_6 = cursor.getColumnIndex("cat_id");
            col_7 = cursor.getColumnIndex("group_type");
            col_8 = cursor.getColumnIndex("loaded");

            while (!cursor.isAfterLast()){
                BouquetData data = new BouquetData();
                data.selectedIndex = cursor.getInt(col_0);
                data.name = cursor.getString(col_1);
                data.url = cursor.getString(col_2);
                data.count = cursor.getInt(col_3);
                data.position = cursor.getInt(col_4);
                // Flags are stored as integers, and only the value 1 counts as true.
                data.loaded = cursor.getInt(col_5) == 1;
                data.path = cursor.getString(col_6);
                data.mode = cursor.getString(col_7);
                data.dirty = cursor.getInt(col_8)==1;
                bouquet_data.add(data);
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if(!cursor.isClosed()) cursor.close();
        }
        // Each group triggers its own channel query, so N groups cost N+1 queries in total.
        if(get_channels){
            for (BouquetData data : bouquet_data){
                ArrayList<BouquetEntry> entries = new ArrayList<BouquetEntry>();
                // Selects only the channel rows for this group, ordered by pos like the groups.
                String channel_query = data.selectedIndex != null ? "group_id = " + data.selectedIndex : null;
                ArrayList<BouquetEntry> channels = new ArrayList<BouquetEntry>();
                Cursor channels_cursor = this.database.query(channelsTable, null, channel_query, null, null, null, "pos");
                try{
                    channels_cursor.moveToFirst();
                    while (!channels_cursor.isAfterLast()){
                        BouquetEntry data_channel = new BouquetEntry();
                        data_channel.key = channels_cursor.getString(channels_cursor.getColumnIndex("name"));
                        data_channel.title = channels_cursor.getString(channels_cursor.getColumnIndex("tvg_name"));
                        data_channel.subtitle = channels_cursor.getString(channels_cursor.getColumnIndex("tvg_id"));
                        data_channel.summary = channels_cursor.getString(channels_cursor.getColumnIndex("url"));
                        data_channel.bouquetPath = channels_cursor.getString(channels_cursor.getColumnIndex("piconurl"));
                        data_channel.selected = channels_cursor.getInt(channels_cursor.getColumnIndex("enabled")) == 1;
                        data_channel.startTime = channels_cursor.getInt(channels_cursor.getColumnIndex("pos"));
                        data_channel.endTime = channels_cursor.getInt(channels_cursor.getColumnIndex("group_id"));
                        data_channel.serviceId = channels_cursor.getInt(channels_cursor.getColumnIndex("channel_id"));
                        data_channel.sortPosition = channels_cursor.getInt(channels_cursor.getColumnIndex("fav_link"));
                        data_channel.extra = channels_cursor.getString(channels_cursor.getColumnIndex("desc"));
                        channels.add(data_channel);
                        channels_cursor.moveToNext();
                    }
                } finally {
                    if(!channels_cursor.isClosed()) channels_cursor.close();
                }
                // Integer.equals compares the values, so boxed ids from separate getInt calls
                // still match.
                for (BouquetEntry data_channel : channels){
                    if (data_channel.endTime.equals(data.selectedIndex)) {
                        entries.add(data_channel);
                    }
                }
                // Every group gets its own fresh list, which is empty when it has no channels.
                data.setEntries(entries, true);
            }
        }
        return  bouquet_data;
    }
    /**
     * The caller's list is changed in place, because duplicate URLs are removed from it, and after
     * the call the table holds only these sources.
     */
    public final void save_epg_sources(ArrayList<ServiceKey> sources){
        int count = sources.size();
        this.database.beginTransactionNonExclusive();
        this.database.delete(epgTable, null, null);
        // Holds the serviceName2 values, which are the URLs, already kept while scanning from the
        // end.
        HashSet hashSet = new HashSet();

        // Walk backwards so removals keep the remaining indices valid
        for (int i = count - 1; i >= 0; --i) {
            // Scanning backwards keeps the last entry for each URL, for example [a, b, a] becomes
            // [b, a].
            if (hashSet.contains(sources.get(i).serviceName2)) {
                AppUtils.log("Removed duplicate EPG url: " + sources.get(i).serviceName2, false, false, false);
                sources.remove(i);
            } else {
                hashSet.add(sources.get(i).serviceName2);
            }
        }

        ArrayList<ContentValues> cvsArray = new ArrayList<ContentValues>();
        for (ServiceKey epgSource : sources) {
            ContentValues contentValues = new ContentValues();
            // The name comes from serviceRef2 and the url from serviceName2, and enabled mirrors
            // isMarker.
            contentValues.put("name", Database.escapeQuotes(epgSource.serviceRef2));
            contentValues.put("enabled", epgSource.isMarker ? 1 : 0);
            contentValues.put("url", Database.escapeQuotes(epgSource.serviceName2));
            contentValues.put("channelid", epgSource.index);
            contentValues.put("timezone", (String)null);
            cvsArray.add(contentValues);
        }
        for(ContentValues contentValues : cvsArray){
            this.database.insert(epgTable, null, contentValues);
        }
        // Marking success before endTransaction makes the delete and all the inserts commit
        // together.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Closes a cursor that a caller only needed for its count.
     */
    public final void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the cover that saveMovieCover stored for a recording: the cover table's copy when
     * "check_use_cover_hq" is on, otherwise the movie row's. Returns null when there is none.
     */
    public final Bitmap getCover(String serviceRef) {
        String[] args = new String[]{stripBouquetSuffix(serviceRef)};
        Cursor cursor = AppPreferences.getInstance().getBoolean2("check_use_cover_hq", false)
                ? this.database.query("cover", new String[]{"coverhq"}, "serviceref = ?", args, null, null, "_id DESC")
                : this.database.query("movies", new String[]{"cover"}, "servicereffile = ?", args, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] blob = cursor.getBlob(0);
                return BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Moves the events collected in events_tmp into events for the given services: each service's
     * rows in events are replaced by its rows from events_tmp, which is emptied afterwards, all in
     * one transaction.
     */
    public final void replaceEvents(List services) {
        String columns = "timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent,sortorder,movie,sr,genre,timer,pid";
        this.database.beginTransactionNonExclusive();
        try {
            for (Service2 service : (List<Service2>) services) {
                String[] args = new String[]{service.getServiceRef()};
                this.database.delete("events", "serviceref = ?", args);
                this.database.execSQL("INSERT INTO events(" + columns + ") SELECT " + columns + " FROM events_tmp WHERE serviceref = ?", args);
            }
            this.database.delete("events_tmp", null, null);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Empties every table of the store (the schema stays), for a fresh start.
     */
    public final void deleteAllData() {
        ArrayList<String> tables = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?", new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        AppUtils.log("Database delete all data", false, false, false);
        this.database.beginTransactionNonExclusive();
        for (String table : tables) {
            this.database.delete(table, null, null);
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Deletes the stored timers with this title, in one transaction.
     */
    public final void deleteTimerByName(String title) {
        this.database.beginTransactionNonExclusive();
        this.database.delete("timer", "title = ?", new String[]{title});
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }
}
