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
import app.StringUtils;
import app.connection.AppPreferences;
import app.dateformat.DateFormatter;
import app.dateutil.DateUtils;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.timer.edit.TimerData;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Database extends SQLiteOpenHelper {
    /**
     * Fixed locale for the machine-readable timestamp and hour-minute patterns, so their output
     * does not change with the user's language setting.
     */
    public static final java.util.Locale GERMAN_LOCALE;
    public final java.util.HashMap bitmapCache;
    public static Integer cachedValue = null;
    public final java.util.HashSet missingPicons;
    public final java.util.ArrayList cacheOrder;
    public ArrayList cachedList;
    public SQLiteDatabase database;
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
     * Week-day label list built once by getWeekDayLabels; it holds 20 entries once filled.
     */
    public static ArrayList cachedChannels = null;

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
                        // The column holds seconds, and integer division gives whole minutes, e.g.
                        // 5430 becomes 90.
                        t.durationMinutes = Integer.parseInt(duration) / 60;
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
                    String tags = rows.getString(rows.getColumnIndex("servicename"));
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
                    t.serviceName = rows.getString(rows.getColumnIndex("tags"));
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

}
