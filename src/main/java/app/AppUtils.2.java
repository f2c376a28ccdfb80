/*
 * Central helper for an Android EPG/TV client, with shared static mode flags and a singleton
 * holding cached bouquets, timers, locations and display state. Data moves from the remote
 * connection (WebifConnection) into the Database held in fileList, and from there into in-memory
 * lists such as bouquets and timers. Updates are announced to the UI through postToHandler events
 * such as TIMER_DATA_AVAILABLE. Bouquet lookups all go through getBouquets, which loads the list
 * lazily on first use and guards reloads with the active flag. Screen-size helpers read the
 * current Activity through a weak reference, so the singleton does not keep an Activity alive.
 */
package app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import app.action.MovieLinkAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.LocationList;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.TitleHolder;
import app.format.Database;
import app.time.DateFormatter;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public final class AppUtils {
    /**
     * 24-hour clock format with a German locale, for example 09:05:30.
     */
    public static final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm:ss", new Locale("de"));
    public static boolean initialized = false;
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static boolean enabled = false;
    public static boolean flagL = false;
    public static AppUtils instance = null;
    public static boolean extendedLogging = false;
    public static boolean busy = false;
    public static boolean stopped = false;
    public static boolean darkThemeEnabled = false;
    public static boolean autoRefresh = false;
    public static boolean iptvModeSecondary = false;
    public static boolean languageLoaded = false;
    public static String currentKey = null;
    public static final HashMap instanceCache = new HashMap();
    public static final ArrayList pendingMessages = new ArrayList();
    public ThreadPoolExecutor executor;
    public String currentTitle;
    public Bouquet currentBouquet;
    /**
     * Cached copy of the stored timers. It is replaced by a new list on each refresh rather than
     * cleared, so a reader still iterating the old list keeps a complete snapshot.
     */
    public CopyOnWriteArrayList timers;
    /**
     * Location list for the current profile, set by loadLocations.
     */
    public LocationList fileIndex;
    public boolean keepAwake;
    public PowerManager.WakeLock wakeLock;
    /**
     * True only while getBouquets runs; reloadBouquets checks it so it does not clear the list
     * during a load.
     */
    public boolean active;
    public List itemList;
    public HashMap dataMap;
    public final CopyOnWriteArrayList listeners2 = new CopyOnWriteArrayList();
    /**
     * Re-entry guard for updateTimers; it is set at the start of an update and always reset in its
     * finally block.
     */
    public boolean connected = false;
    /**
     * Database behind every data method here; it must be set before any of them is called.
     */
    public Database fileList = null;

    /**
     * Bouquets visible to the user, possibly trimmed to the first entry and with excluded bouquets
     * removed.
     */
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList();
    /**
     * Copy of the loaded bouquets taken before trimming and exclusion; getBouquets returns it when
     * hidden bouquets are requested.
     */
    public final CopyOnWriteArrayList activeListeners = new CopyOnWriteArrayList();

    /**
     * Weak reference, so the display helpers can reach the current Activity without keeping it in
     * memory.
     */
    public WeakReference activityRef = null;

    public boolean syncingNowNext;
    public Boolean demoMode;
    public final HashMap extras;

    /**
     * Picks the language from the stored language_id, or from the system language on first run,
     * applies it as the default locale, and returns the context to use afterwards.
     */
    public static Context updateLanguage(Context context) {
        // Fallback when the system language is Slovak, because no branch below reassigns it in
        // that case.
        String language = "sk";
        try {
            String savedLanguage = AppPreferences.init(context).getStringWithDefault("language_id", "");
            if (savedLanguage == null || savedLanguage.length() == 0) {
                // No language chosen yet: derive it from the system language
                String systemLanguage = Locale.getDefault().getLanguage();
                if ("de".equalsIgnoreCase(systemLanguage)) {
                    language = "de";
                } else if ("it".equalsIgnoreCase(systemLanguage)) {
                    language = "it";
                } else if ("pt".equalsIgnoreCase(systemLanguage)) {
                    language = "pt";
                } else if ("fr".equalsIgnoreCase(systemLanguage)) {
                    language = "fr";
                } else if ("pl".equalsIgnoreCase(systemLanguage)) {
                    language = "pl";
                } else if ("es".equalsIgnoreCase(systemLanguage)) {
                    language = "es";
                } else if ("nl".equalsIgnoreCase(systemLanguage)) {
                    language = "nl";
                } else if ("ru".equalsIgnoreCase(systemLanguage)) {
                    language = "ru";
                } else if (!"sk".equalsIgnoreCase(systemLanguage)) {
                    language = "en";
                }
                log("Setting language to load: ".concat(language), false, false, false);
                // The choice is stored, so later launches skip detection and keep this language
                // even if the system language changes.
                AppPreferences.init(context).setString("language_id", language);
                savedLanguage = language;
            }
            log("Loading language: ".concat(savedLanguage), false, false, false);
            Locale locale = new Locale(savedLanguage);
            // Sets the JVM default locale as well, so code that formats with Locale.getDefault()
            // follows the app language.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            if (context != null && context.getResources() != null) {
                // On API 24 and later the caller must use the returned configuration context; the
                // method returns here, before languageLoaded is set.
                if (Build.VERSION.SDK_INT >= 24) {
                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
                    return context.createConfigurationContext(configuration);
                }
                // Before API 24, updating the resources in place is enough, and the original
                // context is returned.
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            }
            languageLoaded = true;
        } catch (Exception e) {
            logError("Exception in updateLanguage", e);
        }
        return context;
    }

    /**
     * The value is compared as a string, so any stored text other than exactly "1.0", such as
     * "1.2" or "1.00", counts as scaled.
     */
    public static boolean isFontScaled(final Activity activity) {
        AppPreferences in = AppPreferences.init(activity);

        // Load saved value, default to "1.0" which means no scaling
        String fontScale = in.getStringWithDefault("fontScale", "1.0");

        // Check if it's different from the default (1.0)
        return !"1.0".equals(fontScale);
    }


    /**
     * Looks up a picon file by trying ever looser spellings of the channel name as keys in pathMap
     * and returns the first path found, or null. For example, if the normalized name is
     * "sat1hd.png", the keys tried are "sat1hd.png", "sathd1.png", "sathd.png" and then "sat.png".
     */
    public static String findPiconPath(String title, Map pathMap) {
        // Exact match on the normalized name is tried first and wins over every looser variant.
        String normalizedTitle = normalizeChannelName(title) + ".png";
        if (pathMap.containsKey(normalizedTitle)) {
            return (String) pathMap.get(normalizedTitle);
        }

        // Move "hd" in front of the channel number and drop "alt_" prefixes
        String hdPath = normalizedTitle.replace("1hd", "hd1").replace("2hd", "hd2").replace("3hd", "hd3")
                .replace("4hd", "hd4").replace("5hd", "hd5").replace("6hd", "hd6").replace("7hd", "hd7")
                .replace("8hd", "hd8").replace("9hd", "hd9").replace("10hd", "hd10").replace("11hd", "hd11")
                .replace("12hd", "hd12").replace("alt_", "");
        if (pathMap.containsKey(hdPath)) {
            return (String) pathMap.get(hdPath);
        }

        // Known alternative channel names
        String aliasPath = hdPath.replace("scotland", "scot").replace("skybundesliga", "skysportbundesliga");
        if (pathMap.containsKey(aliasPath)) {
            return (String) pathMap.get(aliasPath);
        }

        // Remove all digits and spaces
        String strippedPath = aliasPath.replace("1", "").replace("2", "").replace("3", "").replace("4", "")
                .replace("5", "").replace("6", "").replace("7", "").replace("8", "").replace("9", "")
                .replace("0", "").replace(" ", "");
        if (pathMap.containsKey(strippedPath)) {
            return (String) pathMap.get(strippedPath);
        }

        // Last variant built from the name: drops a trailing "hd", so an HD channel can use the SD
        // picon.
        String withoutHdPath = strippedPath.replace("hd.png", ".png");
        if (pathMap.containsKey(withoutHdPath)) {
            return (String) pathMap.get(withoutHdPath);
        }

        // Final fallback: check normalized title
        String titlePath = normalizeChannelTitle(title, false, false).toLowerCase() + ".png";
        if (pathMap.containsKey(titlePath)) {
            return (String) pathMap.get(titlePath);
        }

        // Null means no picon matched; callers must handle it.
        return null;
    }


    /**
     * True when either autoRefresh or iptvModeSecondary is set; getBouquets then skips locking on
     * the bouquet list.
     */
    public static boolean isRestrictedMode()
    {
        return autoRefresh || iptvModeSecondary;
    }

    public static boolean isLimitedMode()
    {
        return iptvModeSecondary;
    }

    public static boolean isFastMode()
    {
        return stopped;
    }

    /**
     * Replaces char 138 with a space and removes chars 134 and 135; null is returned unchanged.
     */
    public static String stripControlChars(String myString) {
        if (myString != null) {
            myString = myString.replace(Character.toString((char) 138), " ");
            myString = myString.replace(Character.toString((char) 135), "");
            myString = myString.replace(Character.toString((char) 134), "");
        }
        return myString;
    }
    
    public static boolean isHdMode()
    {
        return darkThemeEnabled;
    }

    /**
     * Height of the Activity held in activityRef, or 0 when none is available.
     */
    public final int getWindowHeight() {
        return getDisplayHeight(false, activityRef != null ? (Activity) activityRef.get() : null);
    }

    /**
     * Applies the status bar color always, and the list background color to the navigation bar
     * only with the standard skin.
     */
    public final void setWindowColors(Activity activity, int statusBarColor) {
        if (activity != null) {
            try {
                // Set status bar color
                Window window = activity.getWindow();
                window.setStatusBarColor(statusBarColor);

                // Only tint the navigation bar with the standard skin
                if (isStandardSkin()) {
                    // Get navigation bar color (same as list background)
                    int navigationBarColor = resolveColor(activity, de.zenrotec.dreamepg.tvh.tv.player.R.attr.colorListBackground);
                    window.setNavigationBarColor(navigationBarColor);
                }

            } catch (Exception e) {
                // Ignore exceptions
            }
        }
    }


    /**
     * Returns the display height in pixels: the full physical size when wdh is true, otherwise the
     * usable size. It falls back to activityRef when no Activity is passed and returns 0 when
     * neither is available.
     */
    public final int getDisplayHeight(boolean wdh, Activity activity2)
    {
        if (activity2 == null)
        {
            if (activityRef != null)
                activity2 = (Activity)activityRef.get();
        }
        if (activity2 != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                activity2.isInMultiWindowMode();
            WindowManager wm = activity2.getWindowManager();  
            try {
                Point size = new Point();
                // The Display methods are called by reflection so that any failure ends in the
                // catch block instead of breaking the call.
                if (wdh)
                	Display.class.getMethod("getRealSize", Point.class).invoke(wm.getDefaultDisplay(), size);
                else
                	Display.class.getMethod("getSize", Point.class).invoke(wm.getDefaultDisplay(), size);
                return size.y;
            } catch (Exception ex) {  
            	Point size = new Point();
                wm.getDefaultDisplay().getSize(size);                  
                return size.y;
            }
        }
        else
        	return 0;
    }


    /**
     * True when the app_version_code string resource equals one of four fixed values.
     */
    public final boolean isSpecialBuild()
    {
    	return      "9".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code)) ||
    	            "12".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code)) ||
    				"16".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code)) ||
    				"21".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
    }

    /**
     * Replaces the local tags table with the tag list from the server, then notifies listeners;
     * when the server returns nothing, it loads tags through loadTags instead.
     */
    public final void updateTags()
	{
		log("Singleton: Start updating tags", false, false, false);	   	
		List tags = WebifConnection.getInstance().getTags();
		if (tags != null)
		{
			log("Singleton: Received tags #" +tags.size(), false, false, false);				   	
			Database db = fileList;
			// The delete and the inserts run in one transaction, so readers never see an empty
			// tags table between them.
			db.database.beginTransactionNonExclusive();
			db.database.delete("tags", null, null);
		   	Date creationTime = new Date();

			ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		   	
			for (Iterator iterator = tags.iterator(); iterator.hasNext();) {
				TitleHolder serviceReference = (TitleHolder) iterator .next();
				
				String title = serviceReference.title;
				// Double quotes are removed from each tag name before it is stored.
				title = title.replace("\"", "");
						        		 	
				ContentValues values2 = new ContentValues();
				// Every row gets the same timestamp, taken once before the loop.
				values2.put("timestamp", Database.getTimeStampFormat().format(creationTime));
				values2.put("tagname", title);
			    values.add(values2);							
			}

			for (ContentValues v : values)
				db.database.insert("tags", null, v);

			db.database.setTransactionSuccessful();
			db.database.endTransaction();
			
			// Posts the raw server list, not the cleaned rows.
			postToHandler(tags, "TAGS_DATA_AVAILABLE");
		}
		else
		{
			// A null list from the server leaves the table untouched.
			loadTags();
		}		
	}
    
    /**
     * Window height minus the system status bar height when the platform exposes one; for example
     * 1920 - 63 = 1857.
     */
    public final int getContentHeight()
    {
        int i = getWindowHeight();
        int j = 0;
        try
        {
            if ((activityRef != null) && (activityRef.get() != null)) {
                activityRef.get();
            }
        }
        catch (Exception ignored)
        {}
        i -= j;
        j = 0;
        try
        {
            if ((activityRef != null) && (activityRef.get() != null))
            {
                // Looks up the platform status_bar_height dimension by name; an id of 0 means it
                // does not exist, and the full window height is returned.
                int k = ((Activity)activityRef.get()).getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (k > 0)
                	return i - ((Activity)activityRef.get()).getResources().getDimensionPixelSize(k);
            }
        }
        catch (Exception ignored)
        {}
        return i - j;
    }

    /**
     * True when findTimerMatch finds a timer for the event.
     */
    public final boolean hasMatch(ProgramEvent p)
    {
    	return findTimerMatch(p, false) != null;
    }

    /**
     * Fetches the timer list, stores it in the database, rebuilds the timers cache and schedules
     * alarms. With writeJson it first checks whether the schedule changed and skips the store when
     * it has not. Returns true when new timers were taken over; calls made while an update is
     * already running return false at once.
     */
    public final boolean updateTimers(boolean syncNowNext, boolean writeJson)
    {
        Database db = fileList;
        // Single-flight guard: a second caller while an update runs logs and returns false instead
        // of waiting.
        if (!connected)
        {
            connected = true;
            boolean result = false;
            try
            {
                log("Singleton: Start updating timerlist", false, false, false);
                boolean completeUpdate = true;
                // When VPS checking is on but vps_openwebif is off, a full update is skipped
                // unless a cheaper fetch without VPS shows a change.
                if (AppPreferences.init(getActivity()).getBoolean2("check_timer_vps", false) && !AppPreferences.init(getContext(false)).getBoolean2("vps_openwebif", false))
                    completeUpdate = false;

                if (writeJson && !completeUpdate)
                {
                    // Early exit when nothing changed; the finally block still clears connected.
                    result = hasScheduleChanged(WebifConnection.getInstance().getTimers(false, false));
                    if (!result)
                        return false;
                }

                // The second fetch asks for VPS data when check_timer_vps is on.
                List timerEvents = WebifConnection.getInstance().getTimers(AppPreferences.init(getActivity()).getBoolean2("check_timer_vps", false), false);

                if (timerEvents != null)
                {
                    if (writeJson)
                        result = hasScheduleChanged(timerEvents);
                    else
                        result = true;

                    log("Singleton: Received timerlist #events: " +timerEvents.size(), false, false, false);

                    if (!writeJson || result)
                    {
                        // Timers are stored under the current profile; the last flag is set in
                        // busy or stopped mode.
                        db.insertTimers(AppPreferences.init(getContext(false)).getProfileIdIfOther(), timerEvents, false, busy || stopped);

                        // The cache is rebuilt from the database, not from timerEvents, so it
                        // holds exactly what was stored.
                        timers = new CopyOnWriteArrayList();
                        timers.addAll(Database.parseTimers(db.getTimersCursor(0)));
                        log("Singleton: Done saving timerlist " +timers.size(), false, false, false);

                        // Queues a follow-up MovieLinkAction only on the writeJson path.
                        if (writeJson)
                            TaskManager.getInstance(getActivity()).addTask(new MovieLinkAction(4, true, false, false));
                    }

                    // Alarms are rescheduled whenever a list arrives, even when the store was
                    // skipped.
                    scheduleTimerAlarms(null);

                    if (syncNowNext)
                        postToHandler(currentBouquet, "TIMER_DATA_AVAILABLE");
                }
                else
                {
                    log("Singleton: Empty timerlist", false, false, false);
                    if (syncNowNext)
                        postToHandler("Singleton: Empty timerlist", "ERROR_OCCURED");
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                // Cleared in finally, so an exception or early return cannot leave updates
                // blocked.
                connected = false;
            }
            return result;
        }
        log("Skipping timer update because already running", false, false, false);
        return false;
    }
    
    /**
     * Delegates with both flags false, so the result follows the non-event path of the
     * three-argument method.
     */
    public final Bitmap getPicon(String serviceRef, boolean b)
    {
    	return getPicon(serviceRef, false, false);
    }

    /**
     * Copies timezone_set into timezone when the two differ, then switches the JVM default time
     * zone to timezone_set if it differs from the current one.
     */
    public final void syncTimezone() {
        // Keep the stored timezone in sync with the timezone to set
        String timezoneToSet = AppPreferences.getInstance().getStringWithDefault("timezone_set", "");
        // Keeps the timezone preference equal to timezone_set, even when timezone_set is empty.
        if (!timezoneToSet.equals(AppPreferences.getInstance().getStringWithDefault("timezone", ""))) {
            AppPreferences.getInstance().setString("timezone", timezoneToSet);
        }

        // Compare current timezone with the stored one
        String currentTimezone      = TimeZone.getDefault().getID();
        // The default is the current zone id, so a missing timezone_set leaves the time zone
        // unchanged.
        String storedTimezone       = AppPreferences.init(getActivity()).getStringWithDefault(
                "timezone_set", TimeZone.getDefault().getID());

        // If they differ, update the local timezone
        if (!currentTimezone.equals(storedTimezone)) {
            log("Changing timezone as current timezone " + TimeZone.getDefault().getID()
                    + " differs from timezone to set: " + AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", ""), false, false, false);

            try {
                // Changes the time zone for the whole process, which affects every later date
                // format and calculation.
                TimeZone.setDefault(TimeZone.getTimeZone(
                        AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", "")));
            } catch (Exception e) {
                logError("Exception setting timezone", e);
            }
        }
    }

    /**
     * Chooses between the two picon variants that Database.getPicon offers, which are selected by
     * its boolean argument.
     */
    public final Bitmap getPicon(String serviceRef, boolean b, boolean progeventPicon)
    {
    	Database db = fileList;

    	// Event picons use the true variant only when picon_darktheme is on (the default) and the
    	// skin is not standard.
    	if (progeventPicon)
    	{
        	if (AppPreferences.getInstance().getBoolean2("picon_darktheme", true))
        		return db.getPicon(serviceRef, !AppUtils.obtain(getContext(false)).isStandardSkin());
        	return db.getPicon(serviceRef, false);
    	}
    	// Without b, the false variant is used in stopped mode, when picon_darktheme is off, or
    	// with a non-standard skin.
    	if (!b)
    	{
    		AppUtils.getInstance();
    		if (stopped || !AppPreferences.getInstance().getBoolean2("picon_darktheme", true) || !AppUtils.obtain(getContext(false)).isStandardSkin())
    			return db.getPicon(serviceRef, false);
    	}
    	// Reached when b is true, or with the standard skin and picon_darktheme on.
    	return db.getPicon(serviceRef, true);
    }

    public final int getWindowWidth() {

        return getDisplayWidth(false, activityRef != null ? (Activity) activityRef.get() : null);
    }

    /**
     * True when either window side is over 1700 pixels or alwaysHDIcon is set; for example
     * 1920x1080 gives true and 1280x720 gives false.
     */
    public final boolean isHdIconAllowed()
    {
        int ww = getWindowWidth();
        return ww > 1700 || getWindowHeight() > 1700 || AppPreferences.init(getContext(false)).getBoolean2("alwaysHDIcon", false);
    }

    /**
     * Exact, case-sensitive match on the bouquet name field in the filtered list; null input or no
     * match returns null.
     */
    public final Bouquet findBouquetByName(String bouquetName)
    {
        Bouquet b2 = null;

        if (bouquetName != null)
        {
            for (Iterator iterator = getAllBouquets().iterator(); iterator.hasNext();)
            {
                b2 = (Bouquet) iterator.next();
                if (bouquetName.equals(b2.name))
                	return b2;
            }
        }
        return null;
    }
    

    /**
     * Same logic as getDisplayHeight, but returns the width.
     */
    public final int getDisplayWidth(boolean wdh, Activity activity2)
    {
        if (activity2 == null)
        {
            if (activityRef != null)
                activity2 = (Activity)activityRef.get();
        }
        if (activity2 != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                activity2.isInMultiWindowMode();
            WindowManager wm = activity2.getWindowManager();  
            try {
                Point size = new Point();
                if (wdh)
                	Display.class.getMethod("getRealSize", Point.class).invoke(wm.getDefaultDisplay(), size);
                else
                	Display.class.getMethod("getSize", Point.class).invoke(wm.getDefaultDisplay(), size);
                return size.x;
            } catch (Exception ex) {  
            	Point size = new Point();
                wm.getDefaultDisplay().getSize(size);                  
                return size.x;
            }
        }
        else
        	return 0;
    }

    /**
     * Also needs maxPiconWidth above 200; the default of 100 makes this false unless it is set.
     */
    public final boolean isMaxWidthLarge()
    {
        return isHdIconAllowed() && AppPreferences.init(getContext(false)).getLong2("maxPiconWidth", 100) > 200;
    }

    /**
     * Returns the first bouquet containing the service reference. Any exception while searching is
     * ignored.
     */
    public final Bouquet findBouquetByService(String serviceRef, boolean ensureAtLeastOne)
    {
        try
        {
            if (serviceRef != null)
            {
                for (Iterator iterator = getAllBouquets().iterator(); iterator.hasNext();)
                {
                    Bouquet bouquet = (Bouquet) iterator.next();
                    for (Iterator iterator2 = bouquet.getServices().iterator(); iterator2.hasNext();)
                    {
                        Service2 service = (Service2) iterator2.next();
                        if (serviceRef.equals(service.getServiceRef()))
                        {
                            return bouquet;
                        }
                    }
                }
            }
        }
        catch (Exception exception) { }
        // With ensureAtLeastOne, a missing match gives the first loaded bouquet, or a new
        // Bouquet(0) when none are loaded, so callers never get null.
        if (ensureAtLeastOne)
        {
            List allBouquets= getAllBouquets();
            if ((allBouquets != null) && (allBouquets.size() > 0)) {
                return (Bouquet)allBouquets.get(0);
            }
            return new Bouquet(0);
        }
        return null;
    }

    /**
     * Splits the VPS_SERVICES preference on commas into a list of service entries.
     */
    public final ArrayList getVpsServices()
    {
        ArrayList ret = new ArrayList();

        String VPS_SERVICES_ENC = AppPreferences.init(getActivity()).getStringWithDefault("VPS_SERVICES", "");
        String[] vpsServicesEnc = VPS_SERVICES_ENC.split(",");
        for (String vpsService : vpsServicesEnc)
        {
            // A comma inside an entry is stored as "#31#" and restored here after the split.
            vpsService = vpsService.replace("#31#",",");
            ret.add(vpsService);
        }
        return ret;
    }

    /**
     * Loads the location list for the current profile from the database into fileIndex.
     */
    public final void loadLocations(boolean reset)
    {
		int currentProfile = AppPreferences.init(getContext(false)).getProfileIdIfOther();
        
    	fileIndex = fileList.getLocations(currentProfile,true);

    	keepAwake =true;
    	// With reset, posts both the available and the changed events with the same list.
    	if (reset)
    	{
    		postToHandler(fileIndex, "LOCATIONS_DATA_AVAILABLE");
    		postToHandler(fileIndex, "LOCATIONS_DATA_CHANGED");
    	}
    }
    
    /**
     * Tries to bring Wi-Fi back when it is not connected: first a reconnect, then a scan. It
     * sleeps 5 and then 10 seconds on the calling thread, so it must not run on the main thread.
     */
    public final void wakeUpWifi(Context ctx)
	{
		try
		{
			WifiManager wm = null;
			// Prefers the application context of the current Activity; ctx is still required for
			// the ConnectivityManager.
			if (activityRef != null && activityRef.get() != null)
				wm = (WifiManager) (((Activity)activityRef.get()).getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
			else
				wm = (WifiManager)(ctx.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
		    // A null ctx throws here, and the exception is logged by the catch block.
		    ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		    NetworkInfo li = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		    // A null NetworkInfo means no Wi-Fi state is reported, and nothing is attempted.
		    if (li != null && !li.isConnectedOrConnecting())
		    {
		  		log("WiFi not connected or connecting. Trying to reconnect...", false, false, false);
		    	wm.setWifiEnabled(true);
				wm.reconnect();
				wm.pingSupplicant();
				// Gives the reconnect time to work before the second check.
				Thread.sleep(5000);		  
		    }
		    
		    // The second stage runs only if the first did not help, and turns Wi-Fi on again
		    // before scanning.
		    if (li != null && !li.isConnectedOrConnecting())
		    {
		  		log("WiFi not connected or connecting. Starting scan...", false, false, false);
				wm.setWifiEnabled(true);
				wm.startScan();
				wm.pingSupplicant();
				Thread.sleep(10000);
			    if (!li.isConnectedOrConnecting())
			    	log("WiFi not connected or connecting.", false, false, false);
		    }	
		}
		catch (Exception e)
		{
			LogHelper.logException(e, new StringBuilder("Exception wakeUpWifi "), false, false, false);
		}	
	}    

    
    /**
     * Exact match on the bouquet title field rather than on name; the load passes true as
     * cancelIfEmpty, unlike getAllBouquets.
     */
    public final Bouquet findBouquetByTitle(String bouquetTitle)
    {
        Bouquet b2 = null;
        if (bouquetTitle != null)
        {
            for (Iterator iterator = getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, true,true).iterator(); iterator.hasNext();)
            {
                b2 = (Bouquet) iterator.next();
                if ((b2 != null) && (bouquetTitle.equals(b2.title)))
                	return b2;
            }
        }
        return null;
    }

    /**
     * Returns the first service whose name matches, ignoring case, across all filtered bouquets,
     * or null.
     */
    public final Service2 findServiceByName(String serviceName)
    {
        Service2 s = null;
        
        if (serviceName != null)
        {
            // Iterates over copies of the lists, so changes made meanwhile by other threads do not
            // affect the search.
            for (Iterator iterator = new CopyOnWriteArrayList(getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, true, true)).iterator(); iterator.hasNext();)
            {
            	Bouquet b3 = (Bouquet) iterator.next();

            	for (Iterator iterator2 = new CopyOnWriteArrayList(b3.getServices()).iterator(); iterator2.hasNext();)
            	{
            		s = (Service2) iterator2.next();		                     
            		if (serviceName.equalsIgnoreCase(s.name))
            			return s;
            	}
            }
        }

        return null;
    }
    
    /**
     * Rebuilds the timers cache from the database without contacting the server.
     */
    public final void refreshTimerCache()
	{
		log("Refresh cached timer list", false, false, false);
		
		Database db = fileList;
		// A new list is assigned instead of clearing the old one, so readers of the previous list
		// are not affected.
		timers = new CopyOnWriteArrayList();
		timers.addAll(Database.parseTimers(db.getTimersCursor(0)));								
	}

    /**
     * Finds the first bouquet containing a service with the same reference; a null service causes
     * an exception that is caught, and null is returned.
     */
    public final Bouquet findBouquetOf(Service2 service)
    {
        Bouquet b2 = null;
        try {
            for (Iterator iterator = getAllBouquets().iterator(); iterator.hasNext();)
            {
                Bouquet bq = (Bouquet) iterator.next();
                for (Iterator iterator2 = bq.getServices().iterator(); iterator2.hasNext();)
                {
                    Service2 s = (Service2) iterator2.next();
                    if (service.getServiceRef().equals(s.getServiceRef()))
                    {
                        return bq;
                    }
                }
            }
        }
        catch (Exception exception)
        {
        }

        return b2;
    }

    /**
     * Searches for a service whose reference or provider reference equals serviceRef, limited to
     * the bouquet with the same name when one is given.
     */
    public final Service2 findServiceByRef(Bouquet bouquet, String serviceRef)
    {
        Service2 s = null;

        if (serviceRef != null)
        {
            for (Iterator iterator = new CopyOnWriteArrayList(getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, true, true)).iterator(); iterator.hasNext();)
            {
            	Bouquet b3 = (Bouquet) iterator.next();
            	// Bouquets are compared by name, so a different Bouquet object with the same name
            	// also matches.
            	if ((bouquet == null) || (b3.name.equals(bouquet.name)))
            		for (Iterator iterator2 = b3.getServices().iterator(); iterator2.hasNext();)
            		{
            			s = (Service2) iterator2.next();	
            			// Null entries in a service list are skipped.
            			if (s != null)
            				if (serviceRef.equals(s.getServiceRef()) || serviceRef.equals(s.providerRef))
            					return s;
            		}
            }
        }

        return null;
    }

    /**
     * Clears the picon bitmap cache and its bookkeeping in the database, so picons are loaded
     * again on next use.
     */
    public final void clearCaches()
    {
        Database db = fileList;

        db.bitmapCache.clear();
        db.cacheOrder.clear();
        db.missingPicons.clear();
        db.processedKeys = null;
    }

    /**
     * Returns the bouquets for a profile, loading them first if the cache is empty. With
     * forceIncludeHidden it returns the live activeListeners list, which includes trimmed and
     * excluded bouquets; otherwise it returns a copy of the filtered list.
     */
    public final List getBouquets(int currentProfile, boolean forceIncludeHidden, boolean allowYieldWait, boolean cancelIfEmpty)
    {
        List list;

        try
        {
        	// Marks a load in progress; reloadBouquets then skips clearing the list.
        	active = true;
        	boolean checkCompanion = false;
        	AppUtils au = obtain(getContext(false));
        	// Outside restricted mode the load is serialized on the bouquet list, so two threads
        	// cannot fill it at the same time.
        	if (!au.isRestrictedMode())
            	checkCompanion = true;			

        	if (checkCompanion)
        	{
        		synchronized (bouquets)
        		{
        			loadLimitedBouquets(currentProfile, forceIncludeHidden, allowYieldWait, cancelIfEmpty);
        		}
        	}
        	else
        	{
        		loadLimitedBouquets(currentProfile, forceIncludeHidden, allowYieldWait, cancelIfEmpty);        			
        	}

        	// The hidden-inclusive result is the shared list itself, not a copy.
        	if (forceIncludeHidden)
        	{
        		list = activeListeners;				
        		if (list == null)
        			list = new ArrayList(bouquets);
        	}
        	else
        		list = new ArrayList(bouquets);
        }
        finally
        {
        	// Reset in finally, so an exception cannot leave reloads disabled.
        	active = false;
        }
        return list;
    }

    public final Service2 findServiceByRefAny(String serviceRef)
    {
        return findServiceByRef(null, serviceRef);
    }


    /**
     * Clears the in-memory and database bouquet caches and loads them again, unless a load is
     * already running. The argument is passed on as the database refresh flag.
     */
    public final void reloadBouquets(boolean b)
    {
        if (!active)
        {
        	bouquets.clear();
        	fileList.cachedList = null;
        	getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, true, b);
        }
        // The event is posted even when the reload was skipped.
        AppUtils.obtain(getContext(false)).postToHandler(null, "BOUQUET_DATA_AVAILABLE");
    }


    /**
     * Filtered bouquets of the current profile, with no forced database refresh.
     */
    public final List getAllBouquets()
    {    	
        return getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, true,false);
    }

    /**
     * Returns the service reference of the first service whose name matches the title, ignoring
     * case, searching hidden and excluded bouquets too.
     */
    public final String findServiceRefByTitle(String serviceTitle)
    {
        if (serviceTitle != null)
        {
        	// Called only so the bouquets are loaded before activeListeners is read.
        	getAllBouquets();
        	Bouquet b3 = null;
        	Service2 s = null;
        	
        	// activeListeners is searched because it also holds bouquets removed from the filtered
        	// list.
        	List list = activeListeners;
        	if (list != null)
	            for (Iterator iterator = list.iterator(); iterator.hasNext();)
	            {
	                b3 = (Bouquet) iterator.next();
	                // Called before reading allServices, so the service list is filled first.
	                b3.getServices();
	                
	                for (Iterator iterator2 = b3.allServices.iterator(); iterator2.hasNext();)
	                {
	                    s = (Service2) iterator2.next();
	                    if (serviceTitle.equalsIgnoreCase(s.name))
	                    	return s.getServiceRef();
	                }              
	            }
        }
        return null;
    }

    /**
     * Fills the bouquet list only when it is empty; later calls do nothing until it is cleared.
     * The order is: read from the database, rebuild via saveBouquetItems if that is empty, take
     * over the database list, copy everything into activeListeners, then trim and filter.
     */
    public final void loadLimitedBouquets(int p, boolean forceIncludeHidden, boolean allowYieldWait, boolean forceRefresh)
    {
    	Database db;

    	// The empty list is the only signal that a load is needed.
    	if (bouquets.size() == 0) {

    		log("Limited bq size 0 Refreshing", false, false, false);
    		List bqList = null;
    		db = fileList;
    		try
    		{
    			bqList = db.getBouquets(p,false,forceRefresh);
    		}
    		catch (Exception e)
    		{
    			logError("ERROR: BQ Update error 1", e);
    		}
    		try
    		{
    			if (bqList == null || bqList.size() == 0)
    			{
    				if (allowYieldWait)
    				{
    					log("Updating bqs: ", false, false, false);

    					// Rebuilds the bouquets only when allowYieldWait permits this slower path.
    					saveBouquetItems(p, false, null);
    				}

    			}
    		}
    		catch (Exception e)
    		{
    			logError("ERROR: BQ Update error 2", e);
    		}

    		// The database list is taken only when the list is still empty, so entries already
    		// present are not replaced.
    		if (bouquets.size() == 0 && bqList != null)
    		{
    			log("Using offline limitedBouquets with size " + bqList.size(), false, false, false);
    			bouquets.clear();
    			bouquets.addAll(bqList);
    		}

    		// The copy is made before trimming and filtering, so activeListeners keeps every
    		// loaded bouquet.
    		activeListeners.clear();
    		activeListeners.addAll(bouquets);

    		// For old app versions only the first bouquet remains in the filtered list.
    		if (isOldAppVersion() && bouquets.size() > 1)
    		{
    			try
    			{
    				bouquets.subList(1, bouquets.size()).clear();
    			}
    			catch (Exception e)
    			{
    			}
    		}

    		// Exclusions apply only in busy or stopped mode, and only when hidden bouquets are not
    		// requested.
    		if (!forceIncludeHidden)
    		{
    			if (busy || stopped)
    			{
    				try
    				{
    					Set exBq =  AppPreferences.init(getContext(false)).getStringSet2("excluded_bouquets", null);
    					if (exBq != null && exBq.size() > 0)
    					{
    						// Iterates backwards so a removal does not shift the items not yet
    						// visited; for example [A,B,C] with B excluded checks C, removes B,
    						// checks A, and ends as [A,C].
    						for (int i = bouquets.size() - 1; i >= 0; i--)
    						{
    							Bouquet bqtmp = (Bouquet) bouquets.get(i);
    							if (exBq.contains(bqtmp.name))
    							{
    								bouquets.remove(i);
    							}
    						}
    					}
    				}
    				catch (Exception e)
    				{
    				}
    			}
    		}
    	}
    }

    /**
     * Returns the selectable services of the loaded bouquet equal to the argument, or null when
     * the argument is null or the bouquet is not loaded.
     */
    public final ArrayList getBouquetServices(Bouquet bouquet)
    {
    	if (bouquet != null)
        {
            for (Iterator iterator = getBouquets(AppPreferences.init(getContext(false)).getProfileIdIfOther(),false, false, true).iterator(); iterator.hasNext();)
            {
                Bouquet b2 = (Bouquet) iterator.next();
                if (bouquet.equals(b2))
                {
                    // Called only to fill the service lists, so selectableServices is populated
                    // before it is returned.
                    b2.getServices();
                    return b2.selectableServices;
                }
            }
        }
        return null;
    }

    /**
     * Removes a listener from listeners2; a listener that is not registered is ignored.
     */
    public final void removeListener(PropertyChangeListener listener)
    {
        listeners2.remove(listener);
    }


}
