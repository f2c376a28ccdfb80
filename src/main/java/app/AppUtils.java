/*
 * Holds process-wide state in static fields and per-instance data, and provides static helpers
 * used across the app. The constructor registers itself as the shared instance and keeps weak
 * references to the context and activity. It then turns on extended logging, derives the edition
 * flags from the version code resource, reads preferences, opens the writable database and sets up
 * the SSL trust manager. getBackupFileName and the permission checks read those edition flags, so
 * their answers depend on the constructor having run. The text helpers turn channel and programme
 * names into comparison keys, and the restart helpers end or relaunch the activity stack.
 */
package app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import androidx.appcompat.app.AlertDialog;
import app.format.Database;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import app.epg.Bouquet;
import app.epg.TitleHolder;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import app.connection.AppPreferences;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import app.action.MovieLinkAction;
import app.action.TaskManager;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.time.DateFormatter;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import app.connection.ListingHelper;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import app.epg.FolderNode;
import app.logging.LogConfig;
import app.transfer.DreamFragment;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import org.apache.log4j.Level;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import app.epg.Bookmark;
import app.epg.DatedText;
import app.epg.InterfaceInfo;
import app.epg.ResultList;
import app.timer.edit.TimerData;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import android.widget.Toast;
import app.epg.PathHelper;
import app.epg.RangeSpec;
import app.connection.DialogClickHandler;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.action.AndroidTvStreamAction;
import app.action.PlayerToastAction;
import app.action.ZapFailedAction;
import app.connection.BaseActivity;
import app.connection.BackgroundTask;
import app.ssl.CertificateSettings;
import app.ssl.MemorizingHostnameVerifier;
import app.timer.edit.BaseTimerFragment;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import app.search.EventSearchQuery;
import java.text.MessageFormat;
import java.text.ParseException;
import system.RemoteFileSystem;
import app.epg.RecordingInfo;
import util.DateUtils;
import java.lang.ref.Reference;
import java.util.LinkedHashSet;
import app.connection.BaseBroadcastReceiver;
import app.factory.ApiRequest;
import java.util.concurrent.ArrayBlockingQueue;

/*
 * Central application helper: shared state, the constructor and static helpers for edition checks,
 * text normalising, permissions and restarts.
 */
public class AppUtils {
    /**
     * Formats times as hours, minutes and seconds on a 24-hour clock, using a German locale.
     * 24-hour clock format with a German locale, for example 09:05:30.
     * Formats the time-of-day prefix of each line in the in-memory log list.
     */
    public static final DateFormatter dateFormatter = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));
    public static boolean initialized = false;
    /**
     * A copy-on-write list, so threads can iterate over it while others add messages without
     * taking a lock.
     * Despite its name, this list holds the timestamped in-memory log lines that log() appends and
     * caps.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public static boolean darkThemeEnabled = false;
    public static boolean stopped = false;
    /**
     * Set to the most recently constructed object by the constructor; every new construction
     * replaces it.
     * Shared instance handed out by obtain(); it is replaced whenever it is missing or its
     * database field is null.
     */
    public static AppUtils instance = null;
    public static boolean brandingMznet = false;
    public static boolean extendedLogging = false;
    /**
     * While busy or stopped is set, scheduleTimerAlarms returns at once, without cancelling or
     * adding any alarm.
     * busy and stopped both block the Wi-Fi part of acquireWakeLocks while either is true.
     */
    public static boolean busy = false;
    /**
     * The edition flags from here down to dirty and the later mode flags (dirty dvb, darkThemeEnabled tvh,
     * cancelled tvh secondary, autoRefresh iptv, busy and stopped the player editions) all start false and are
     * set only by the constructor, from the version code string.
     */
    public static boolean isVersion7Or32 = false;
    public static boolean isVersion32 = false;
    public static boolean isVersion1Or2 = false;
    public static boolean dirty = false;
    public static boolean dvbModeSecondary = false;
    /**
     * cancelled and darkThemeEnabled stop findMovieLocations from hiding new locations, and stop
     * updateAllMovieLocations from refreshing the trash directory.
     */
    public static boolean cancelled = false;
    public static boolean autoRefresh = false;
    /**
     * When this or dvbModeSecondary is set, findMovieLocations returns a fixed one-entry location
     * set and skips the receiver and the database.
     */
    public static boolean iptvModeSecondary = false;
    public static boolean debugLogging = false;
    public static String filesDirPath = null;
    /**
     * Cached "fontScale" preference string; stays null until applyFontScale first runs, after
     * which the preference is not read again.
     */
    public static String fontScaleSetting = null;
    /**
     * System font scale captured on the first applyFontScale call, not a version number.
     */
    public static Float cachedVersion = null;
    public static String activeProfile = null;
    // Timers with a scheduled notification alarm, keyed by alarm ID
    public static final HashMap pathCache = new HashMap<>();
    /**
     * Maps a search request title to the notification ID and request code given to it. The map is
     * static, so IDs last as long as the process.
     */
    public static final HashMap instanceCache = new HashMap<>();
    public static HashMap trustManagers = null;
    /**
     * Holds timer hashes; a timer whose computeHash matches an entry here gets no new alarm in
     * scheduleTimerAlarms.
     */
    public static final ArrayList pendingMessages = new ArrayList<>();
    public static int defaultDelay = 1000;
    public static LogConfig listener = null;
    public static Logger log = null;
    /**
     * Holds the number of new locations found by the last findMovieLocations call that was given a
     * path.
     */
    public static int counter = 0;
    public Integer nextTaskId;
    public HashSet selectedIds;
    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor secondaryExecutor;
    public String selectedName;
    public Bouquet currentBouquet;
    /**
     * Bouquets visible to the user, possibly trimmed to the first entry and with excluded bouquets
     * removed.
     * getActiveTimers hands back this same list rather than a copy, so callers see later changes
     * to it.
     * Copy-on-write, so iteration never fails while saveBouquetItems clears the list.
     * Iterators of a CopyOnWriteArrayList see a snapshot, so adding or removing while another
     * thread iterates does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Bouquet> bouquets = new CopyOnWriteArrayList<Bouquet>();
    public TitleHolder titleHolder;
    /**
     * True only while getBouquets runs; reloadBouquets checks it so it does not clear the list
     * during a load.
     * When false, saveBouquetItems clears the bouquets, the listeners and the pending requests and
     * reloads after saving. When true, the in-memory state is left as it is.
     */
    public boolean active;
    public DreamTimelineView timelineView;
    public DreamMagazineView magazineView;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public BackgroundTask backgroundTask;
    public boolean dataLoaded;
    public List categories;
    public List channels;
    public HashMap channelMap;
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList<>();
    public final HashMap serviceMap = new HashMap<>();
    public final HashMap eventMap = new HashMap<>();
    public final HashMap pictureMap = new HashMap<>();
    /**
     * Created by initSslTrustManager; once non-null, later calls to that method do nothing.
     */
    public CertificateSettings channelStore = null;
    public boolean databaseReady = false;
    /**
     * Database behind every data method here; it must be set before any of them is called.
     * addChannelFilter saves through this, so it must be set before that method is called.
     */
    public Database database = null;
    public final CopyOnWriteArrayList timerList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList movieList = new CopyOnWriteArrayList<>();
    /**
     * Weak references let the context and activity be collected; readers must expect get() to
     * return null.
     * Weak references, so this helper does not keep an activity or context alive; get() can return
     * null once they are gone.
     * Weak references do not keep the context or activity alive, so get() can return null once
     * they are collected, as getActivity passes on.
     */
    public WeakReference<Context> contextRef = null;
    public Date initialDate = null;
    /**
     * Weak reference, so the display helpers can reach the current Activity without keeping it in
     * memory.
     * Held weakly so the helper does not keep a finished Activity alive; every reader must handle
     * get() returning null.
     */
    public WeakReference<Activity> activityRef = null;
    public boolean debugBuild;
    public Boolean featureEnabled;
    public final HashMap imageCache;
    public static boolean enabled = false;
    public static boolean flagL = false;
    public static boolean languageLoaded = false;
    /**
     * Cached "dpiScale" preference read once by applyFontScale; "-1" means no DPI override.
     */
    public static String currentKey = null;
    public String currentTitle;
    /**
     * Cached copy of the stored timers. It is replaced by a new list on each refresh rather than
     * cleared, so a reader still iterating the old list keeps a complete snapshot.
     * Iterated by scheduleTimerAlarms in list order, both to check that a shown notification's
     * timer still exists and to pick which timers get alarms.
     */
    public CopyOnWriteArrayList<TimerData> timers;
    /**
     * Location list for the current profile, set by loadLocations.
     * The location set most recently loaded from the database, returned by findMovieLocations.
     */
    public PathHelper fileIndex;
    /**
     * Records the cached flag that fileIndex was loaded with, so findMovieLocations reloads when a
     * caller asks for the other variant.
     */
    public boolean keepAwake;
    public List itemList;
    public HashMap dataMap;
    /**
     * Copy-on-write list, so iterating it while listeners are added or removed works on a stable
     * snapshot instead of throwing.
     */
    public final CopyOnWriteArrayList listeners2 = new CopyOnWriteArrayList();
    /**
     * Re-entry guard for updateTimers; it is set at the start of an update and always reset in its
     * finally block.
     */
    public boolean connected = false;
    /**
     * Copy of the loaded bouquets taken before trimming and exclusion; getBouquets returns it when
     * hidden bouquets are requested.
     */
    public final CopyOnWriteArrayList activeListeners = new CopyOnWriteArrayList();
    public boolean syncingNowNext;
    /**
     * Null until isDemoMode first runs, after which that method returns the stored value without
     * reading the preferences again.
     */
    public Boolean demoMode;
    /**
     * Maps a key to the listener registered under it, so a later registerListener call with the
     * same key displaces the earlier listener.
     */
    public final HashMap extras;
    public static final HashMap cache = new HashMap<>();
    public static final HashMap cache2 = new HashMap<>();
    public static HashMap lookupMap = null;
    public final HashMap alarmsByKey = new HashMap<>();
    public static boolean debugEnabled = false;
    public final HashMap attrCache = new HashMap<>();
    /**
     * Set to the first hourly slot produced by getOverviewEntries, one hour after the rounded
     * current hour.
     */
    public Date lastUpdate = null;
    public Bouquet settings;
    public static final HashMap sharedCache = new HashMap();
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
    public final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
    public HashMap valueMap;
    public Bouquet defaultBouquet;
    /**
     * After resetBrandColor this holds a colour resource id, not a resolved ARGB value.
     */
    public Integer brandColor;
    public static boolean isVersion7 = false;
    public static boolean flagged = false;
    public ThreadPoolExecutor executorUI;
    /**
     * Filled on the first isHbbtvChannel call from the hbbtv_channels table, then reused.
     */
    public HashSet hbbtvChannelNames;
    /**
     * Static, so it is shared by every helper instance: it maps a service reference to its stored
     * playback defaults.
     */
    public static HashMap<String, Bookmark> defaultServices = null;
    public static boolean refreshPending = false;
    public static String statusText = null;
    public static int nextRequestCode = 1000;
    /**
     * getGenreName appends the fallback genre specs it builds to this list.
     */
    public List channelList = new ArrayList();
    /**
     * Built lazily on the first getGenreCode call and never rebuilt afterwards.
     */
    public HashMap _genreMapping;
    public final HashMap entryMap = new HashMap<>();
    public final HashMap indexMap = new HashMap<>();
    public final CopyOnWriteArrayList changedEntries = new CopyOnWriteArrayList<>();
    public static boolean updating = false;
    public static boolean loading = false;
    public static boolean reloadNeeded = false;
    public static int timeoutMillis = 1000;
    public List allGenres;
    public List genresMain;
    public final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
    public static boolean flagR = false;
    /**
     * The running stream check; startStreamCheck cancels it before replacing it.
     */
    public StreamCheckTask helper;
    /**
     * Last notification ID handed out. Each new search title adds one, so the first new title gets
     * 1001.
     */
    public static int baseRequestCode = 1000;
    public static boolean paused = false;
    public static String lastStatus = null;
    public static final HashMap staticCache = new HashMap();
    public static final HashMap staticIndex = new HashMap();
    public Bouquet bouquet;
    public boolean running;
    public List pendingList;
    public List resultList;
    public HashMap resultMap;
    public boolean started = false;
    public static String sharedText = null;
    public static int sharedLimit = 1000;
    public final CopyOnWriteArrayList listenerList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList callbackList = new CopyOnWriteArrayList<>();


    public AppUtils(Context context) {
        debugBuild = false;
        extras = new HashMap<>();
        featureEnabled = null;
        imageCache = new HashMap<>();
        // Assigned before any other work, so code reached from the rest of the constructor already
        // sees this object as the instance.
        instance = this;
        if (context != null) {
            contextRef = new WeakReference<>(context);
            // For an activity, the activity is kept separately and contextRef is switched to its
            // base context.
            if (context instanceof Activity) {
                activityRef = new WeakReference<>((Activity) context);
                contextRef = new WeakReference<>(activityRef.get().getBaseContext());
            }
        }
        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
            // Extended logging is on when the debug string resource equals "1"; the version name
            // check below can only turn it on, never off.
            setExtendedLogging(context, "1".equals(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.dbg)));
            try {
                // Builds whose version name ends with "_debug" enable extended logging
                boolean debugVersion = debugBuild = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName.endsWith("_debug");
                if (!extendedLogging) {
                    setExtendedLogging(context, debugVersion);
                }
            } catch (Exception e1) {}
        } else {
            // With no usable context, the current static value is passed back in, so the logging
            // setting carries over from earlier.
            setExtendedLogging(context, extendedLogging);
        }
        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
            // The edition flags are derived from the app's version code resource
            isVersion1Or2 = "1".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "2".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            dirty = "10".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "18".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            dvbModeSecondary = "15".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "16".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            darkThemeEnabled = "11".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            cancelled = "12".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "14".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "17".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            autoRefresh = "20".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            iptvModeSecondary = "21".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "22".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "23".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            isVersion32 = "32".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            // busy combines "7" with the 32, dvb, tvh and iptv primary flags; for
            // example, a code of "11" sets darkThemeEnabled and therefore this flag.
            busy = "7".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isVersion32 || dirty || darkThemeEnabled || autoRefresh;
            isVersion7Or32 = "7".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isVersion32;
            // stopped gathers "8", "9", the special-version check and all secondary
            // edition flags, so a code of "22" makes this true through iptvModeSecondary.
            stopped = "8".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "9".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isSpecialAppVersion() || cancelled || dvbModeSecondary || iptvModeSecondary;
        }
        if (!debugBuild) {
            AppPreferences.getInstance(contextRef.get()).getBoolean("debug_ext", false);
        }
        // These reads dereference contextRef, which is still null when the constructor receives a
        // null context, so callers need to pass a context.
        debugLogging = AppPreferences.getInstance(contextRef.get()).getBoolean("logToFileNew", false);
        AppPreferences.getInstance(contextRef.get()).getBoolean("BRANDING_MZNET", false);
        if (context != null) {
            // The Database object is stored even if opening fails, so later users may find
            // database set while its db field was never assigned.
            Database db = new Database(context);
            database = db;
            try {
                // The writable handle is kept on the helper and write-ahead logging is switched
                // on; any failure is only logged.
                db.database = db.getWritableDatabase();
                db.setWriteAheadLoggingEnabled(true);
            } catch (Exception e1) {
                logError("Exception getting writable database", e1);
            }
            initSslTrustManager(context);
        }
    }

    /**
     * Produces labels from -3000 ms to 3000 ms in 25 ms steps, 241 entries, in the same order as
     * getOffsetValues, so one index selects both a label and its value.
     */
    public static ArrayList getOffsetLabels() {
        ArrayList list = new ArrayList<>();
        for (int offset = -3000; offset <= 3000; offset += 25) {
            list.add(offset + " ms");
        }
        return list;
    }

    public static boolean isTvhModeSecondary() {
        return cancelled;
    }

    /**
     * Same range and step as getOffsetLabels; index 120 holds 0.
     */
    public static ArrayList getOffsetValues() {
        ArrayList list = new ArrayList<>();
        for (int offset = -3000; offset <= 3000; offset += 25) {
            list.add(Integer.valueOf(offset));
        }
        return list;
    }

    /**
     * Checks the flags in a fixed priority: dvb, then tvh, then iptv, then any player mode, and
     * otherwise the default name. When several flags are set, the first match wins.
     */
    public static String getBackupFileName() {
        if (!dirty && !dvbModeSecondary) {
            if (!darkThemeEnabled && !cancelled) {
                if (!autoRefresh && !iptvModeSecondary) {
                    if (!busy && !stopped) {
                        return "dreamEPG.bkp";
                    }
                    return "dreamPlayer.bkp";
                }
                return "iptvPlayer.bkp";
            }
            return "tvhPlayer.bkp";
        }
        return "dvbPlayer.bkp";
    }

    /**
     * Computes the diagonal from pixels divided by dpi on each axis; for example, 1080 by 1920
     * pixels at 480 dpi gives 2.25 and 4 inches, about 4.59 inches.
     */
    public static double getScreenSizeInch(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float heightInch = metrics.heightPixels / metrics.ydpi;
            float widthInch = metrics.widthPixels / metrics.xdpi;
            return Math.sqrt(heightInch * heightInch + widthInch * widthInch);
        } catch (Exception e1) {
            logError("Error in getScreenSizeInch", e1);
            // Any failure, such as a null activity, gives 0.0 rather than throwing.
            return 0.0;
        }
    }

    /**
     * Puts the separator only between items, so an empty list gives "" and a single item comes
     * back unchanged; every element must be a String.
     */
    public static String joinWithSlash(ArrayList list) {
        StringBuilder builder = new StringBuilder();
        for (String s : (ArrayList<String>) list) {
            if (builder.length() != 0) {
                builder.append(" / ");
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Same joining rule as joinWithSlash, with a single space as separator.
     */
    public static String joinWithSpace(List list) {
        StringBuilder builder = new StringBuilder();
        for (String s : (List<String>) list) {
            if (builder.length() != 0) {
                builder.append(" ");
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Reads the stream line by line with the platform default charset, without line terminators.
     */
    public static ArrayList readStream(InputStream stream) throws IOException {
        ArrayList list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return list;
                }
                list.add(line);
            }
        } catch (Exception e1) {
            logError("Exception readStream", e1);
        } finally {
            reader.close();
        }
        return list;
    }

    /**
     * When resetState is true, the receiver's power state is set to 5 (wake up) before it is
     * zapped to the service, and the zap's result is returned.
     */
    public static boolean handleService(Service2 service, boolean resetState) {
        if (resetState) {
            WebifConnection.getInstance().setPowerState(5);
        }
        return WebifConnection.getInstance().zapToService(service);
    }

    // Builds a lower-case comparison key from a channel name
    public static String toChannelKey(String s) {
        // The order matters. "[HD+]" is removed before "+" becomes "plus", and "FHD DE" and "HD
        // DE" become "HD" before " DE" is stripped. For example, "A+B HD" turns into "aplusbhd".
        return s.toUpperCase().replace("[HD+]", "").replace("(06-20)", "").replace("_", "").replace("\u00c4", "AE")
                .replace("\u00d6", "OE").replace("\u00dc", "UE").replace("(S)", "").replace("\u00df", "SS")
                .replace("!", "").replace("/", "").replace("-", "").replace(".", "").replace("\u00c9", "E")
                .replace("\u00e9", "e").replace("\u00e0", "a").replace("\u00c0", "A").replace("\u00c8", "E")
                .replace("\u00e8", "e").replace("+", "plus").replace("*", "star").replace("&", "and").replace("[", "")
                .replace("]", "").replace("(", "").replace(")", "").replace("FHD DE", "HD").replace("HD DE", "HD")
                .replace(" DE", "").replace(" ", "").toLowerCase();
    }

    // Normalises a service name so that regional and quality variants of a channel compare equal
    public static String normalizeServiceName(String s, boolean stripPrefixes, boolean mapAliases) {
        // A null name gives "", so null names all compare equal to each other.
        if (s == null) {
            return "";
        }
        String name = s.toUpperCase();
        if (stripPrefixes) {
            // Region and long-form names are mapped to their short forms before prefix stripping.
            // Each search string is upper-cased to match the already upper-cased name.
            name = name.replace("MTV Germany".toUpperCase(), "MTV").replace("ZDFinfokanal".toUpperCase(), "ZDFINFO")
                    .replace("WDR Duisburg".toUpperCase(), "WDR").replace("MDR S-Anhalt".toUpperCase(), "MDR")
                    .replace("MDR Sachsen-Anhalt".toUpperCase(), "MDR")
                    .replace("BR Fernsehen S\u00fcd".toUpperCase(), "BR")
                    .replace("BR Fernsehen Nord".toUpperCase(), "BR").replace("SR Fernsehen".toUpperCase(), "SR")
                    .replace("NDR Niedersachsen".toUpperCase(), "NDR").replace("NDR Fernsehen NDS".toUpperCase(), "NDR")
                    .replace("SWR Baden-W\u00fcrttemberg".toUpperCase(), "SWR")
                    .replace("rbb berlin".toUpperCase(), "RBB").replace("HEVC".toUpperCase(), "");
            // Drops short prefixes like "DE|" or "DE|HD|"
            if (name.contains("|")) {
                // A "|" within the first six characters counts as a prefix. For example,
                // "DE|HD|FOO HD" first leaves "HD|FOO HD", then the second short prefix is cut
                // too, giving "FOO HD".
                int indexOf = name.indexOf("|");
                if (indexOf <= 5) {
                    indexOf++;
                    String rest = name.substring(indexOf);
                    int indexOf1 = rest.indexOf("|");
                    if (indexOf1 > 0 && indexOf1 <= 5) {
                        indexOf1++;
                        name = rest.substring(indexOf1).trim();
                    } else {
                        name = rest.trim();
                    }
                }
            }
            // A colon within the first six characters likewise ends a prefix that is dropped.
            if (name.contains(":")) {
                int indexOf = name.indexOf(":");
                if (indexOf <= 5) {
                    indexOf++;
                    name = name.substring(indexOf).trim();
                }
            }
        }
        // Drops a two-letter dot suffix; for example, "FOO.DE" has its last dot at 6 - 3 = 3 and
        // becomes "FOO".
        if (name.contains(".") && name.lastIndexOf(".") == name.length() - 3) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        // Quality suffixes are stripped twice, around the two-letter cut below, so "FOO HD DE"
        // loses " DE" and then " HD".
        if (name.endsWith(" HD")) {
            name = name.substring(0, name.lastIndexOf(" HD"));
        }
        if (name.endsWith(" SD")) {
            name = name.substring(0, name.lastIndexOf(" SD"));
        }
        if (name.endsWith(" FHD")) {
            name = name.substring(0, name.lastIndexOf(" FHD"));
        }
        // Cuts any final two-character word that follows a space, for example "FOO AB" to "FOO".
        if (name.contains(" ") && name.lastIndexOf(" ") == name.length() - 3) {
            name = name.substring(0, name.lastIndexOf(" "));
        }
        if (name.endsWith(" HD")) {
            name = name.substring(0, name.lastIndexOf(" HD"));
        }
        if (name.endsWith(" FHD")) {
            name = name.substring(0, name.lastIndexOf(" FHD"));
        }
        if (name.endsWith(" SD")) {
            name = name.substring(0, name.lastIndexOf(" SD"));
        }
        if (name.endsWith(" 4K")) {
            name = name.substring(0, name.lastIndexOf(" 4K"));
        }
        // Several country markers come off the end in turn, each only if the name still ends with
        // it at that point.
        if (name.endsWith(" A")) {
            name = name.substring(0, name.lastIndexOf(" A"));
        }
        if (name.endsWith(" AT")) {
            name = name.substring(0, name.lastIndexOf(" AT"));
        }
        if (name.endsWith(" AUSTRIA")) {
            name = name.substring(0, name.lastIndexOf(" AUSTRIA"));
        }
        // For names starting with the three-letter prefix tested here, a space plus one final
        // character is removed. That prefix guarantees at least three characters, so the substring
        // is in range. After that, regional words are dropped, number words become digits, and
        // spaces and punctuation are removed.
        String result = (name.startsWith("ORF") && " ".equals(name.substring(name.length() - 2, name.length() - 1))
                ? name.substring(0, name.length() - 2) : name).replace(" K\u00d6LN", "").replace("ORF2ST", "ORF2")
                .replace("SWR FERNSEHEN", "SWR").replace("BR FERNSEHEN", "BR").replace("WDR FERNSEHEN", "WDR")
                .replace("RTL NITRO", "NITRO").replace("RTLNITRO", "NITRO").replace(" S\u00dcD", "")
                .replace(" NORD", "").replace("NDR FS", "NDR").replace(" BONN", "").replace(" SACHSEN", "")
                .replace(" S-ANHALT", "").replace(" TH\u00dcRINGEN", "").replace(" WIEN", "")
                .replace(" NIEDER\u00d6STERREICH", "").replace(" OBER\u00d6STERREICH", "").replace(" OESTERREICH", "")
                .replace(" \u00d6STERREICH", "").replace(" K\u00c4RNTEN", "").replace(" SALZBURG", "")
                .replace(" STEIERMARK", "").replace(" TIROL", "").replace(" VORARLBERG", "").replace(" BURGENLAND", "")
                .replace(" EINS", "1").replace(" ZWEI", "2").replace("RTLZWEI", "RTL2").replace("RTLII", "RTL2")
                .replace("RTL II", "RTL2").replace(" BRANDENBURG", "").replace(" NIEDERSACHSEN", "")
                .replace("DISNEY CHANNEL", "DISNEY").replace(" BERLIN", "").replace(" RP", "").replace(" BW", "")
                .replace(" MV", "").replace(" NDS", "").replace("PROSIEBEN", "PRO7").replace(" DEUTSCHLAND", "")
                .replace("RTL TELEVISION", "RTL").replace("WDR HD", "WDR").replace("SERVUS TV", "SERVUS")
                .replace("SERVUSTV", "SERVUS").replace("/", "").replace("'", "").replace(".", "").replace("-", "")
                .replace("_", "").replace(" ", "");
        if (stripPrefixes) {
            // Only with stripPrefixes, "CHANNEL" is removed and then a trailing "JR" and a
            // trailing "EN" are cut, in that order.
            result = result.replace("CHANNEL", "");
            if (result.endsWith("JR")) {
                result = result.substring(0, result.lastIndexOf("JR"));
            }
            if (result.endsWith("EN")) {
                result = result.substring(0, result.lastIndexOf("EN"));
            }
        }
        // The alias map runs on the already space-free result, so keys that contain spaces or
        // hyphens only match if such characters are left in the text.
        return (mapAliases
                ? result.replace("BAYERISCHES FS", "BR").replace("BAYERISCHES FERNSEHEN", "BR")
                .replace("HR-FERNSEHEN", "HR").replace("RBBKULTUR", "rbb").replace("RTLII", "RTLZWEI")
                .replace("RTL TELEVISION", "RTL").replace("RTLTELEVISION", "RTL").replace("KABEL EINS", "KABELEINS")
                .replace("KABEL1", "KABELEINS").replace("88.8", "") : result).toUpperCase().trim();
    }

    /**
     * Appends extra after a space unless it is empty or equal to text, and uses extra alone when
     * text is empty. For example, "A" and "B" with maxLength 3 give "A B".
     */
    public static String combineText(String text, String extra, int maxLength) {
        if (text != null && text.length() != 0) {
            if (extra != null && extra.length() != 0 && !extra.equals(text)) {
                text = StringUtils.concat(text, " ", extra);
            }
        } else {
            text = extra;
        }
        // A maxLength of 0 means no limit.
        if (text != null && text.length() > maxLength && maxLength != 0) {
            text = text.substring(0, maxLength);
        }
        if (text == null) {
            return "";
        }
        // A result of "N/A", in any letter case, counts as missing and gives "".
        if (text.equalsIgnoreCase("N/A")) {
            return "";
        }
        return text;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // Only the secondary player editions on API 23 and above with a non-null activity are
        // checked. Every other case, including a null activity, returns true.
        if (stopped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null
                && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
            // The missing permission is passed on here, and false tells the caller that access is
            // not granted yet.
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            return false;
        }
        return true;
    }

    // Asks once for the exact alarm permission; later calls open the system settings directly
    public static void checkExactAlarmPermission(Activity activity, boolean showDialog) {
        // Applies only on API 34 and above, when exact alarms cannot be scheduled yet; the
        // activity is touched only after the version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !((AlarmManager) activity.getSystemService("alarm")).canScheduleExactAlarms()) {
            if (!AppPreferences.getInstance(activity).getBoolean("use_exact_alarms_asked", false)) {
                // The flag is stored before the dialog is shown, so even a call with showDialog
                // false uses up the single prompt. Every later call then opens the system settings
                // screen.
                AppPreferences.getInstance(activity).putBoolean("use_exact_alarms_asked", true);
                if (showDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, obtain(activity).getDialogTheme());
                    builder.setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.notifications_exact_title);
                    builder.setMessage(de.zenrotec.dreamepg.tvh.tv.player.R.string.notifications_exact_msg);
                    builder.setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok,
                            new ExactAlarmClickListener(activity, 0));
                    builder.setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ignore,
                            new ExactAlarmClickListener(activity, 1));
                    Dialog dialog = builder.create();
                    try {
                        dialog.show();
                    } catch (Exception e1) {}
                }
            } else {
                // The result comes back to the activity's onActivityResult with request code
                // 12345.
                activity.startActivityForResult(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                        Uri.parse("package:" + activity.getPackageName())), 12345);
            }
        }
    }

    /**
     * Same condition as checkStoragePermission, but asks through requestPermissions with the
     * caller's code. The answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        if (stopped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null
                && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }
        return true;
    }

    public static void showRestartDialog(Activity activity) {
        // When restarts are blocked, the user gets a non-cancelable dialog whose OK button has no
        // listener, and the process keeps running.
        if (obtain(activity).isRestartBlocked()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, obtain(activity).getDialogTheme());
                builder.setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.chrome_restart_title);
                builder.setMessage(de.zenrotec.dreamepg.tvh.tv.player.R.string.chrome_restart_msg);
                builder.setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e1) {}
        } else {
            // Otherwise the process exits in both branches; only the logged message differs,
            // depending on whether any activity is known.
            Activity currentActivity = obtain(null).getCurrentActivity();
            if ((currentActivity != null ? currentActivity : activity) != null) {
                log("Restart cancelled, not right activity", false, false, false);
                System.exit(0);
            } else {
                log("Restart cancelled, no activity", false, false, false);
                System.exit(0);
            }
        }
    }

    public static void restartWithClass(Activity activity, Class activityClass) {
        try {
            log("Restarting app and starting class ".concat(activityClass.getSimpleName()), false, false, false);
            // The fixed flag value is added to the intent before it starts, and the current
            // activity is finished afterwards; any failure is only logged.
            Intent intent = new Intent(activity, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e1) {
            logError("Exception restarting app", e1);
        }
    }

    // Difference between the device time zone and the configured one, computed once
    public static int getTimeZoneOffset() {
        // The result is cached in a static field of Database, so it is computed once and reused
        // until that field is set back to null.
        if (Database.cachedValue == null) {
            try {
                Date date = new Date();
                // The configured offset is subtracted from the device's offset at the current
                // instant. For example, a device at +2 h and a configured +1 h give 3600000 ms.
                int offset = getTimeZone().getOffset(date.getTime());
                Database.cachedValue = TimeZone.getDefault().getOffset(date.getTime()) - offset;
            } catch (Exception e1) {
                // If the configured zone cannot be resolved, the offset falls back to 0 and that
                // value is cached.
                Database.cachedValue = 0;
            }
        }
        return Database.cachedValue;
    }

    // Cuts episode markers, bracketed parts and short "|" prefixes from a title
    public static String extractTitle(String s) {
        try {
            if (s == null) {
                return "";
            }
            // An episode marker such as "S01E02" is found, and the title is cut one character
            // before it, so "Show S01E02 Pilot" becomes "Show".
            Matcher matcher = Pattern.compile("S[0-9][0-9]E[0-9][0-9]").matcher(s);
            if (matcher.find()) {
                s = matcher.replaceAll("XXXXXX");
                s = s.substring(0, s.indexOf("XXXXXX") - 1);
            }
            // Everything from the character before the first "(" onwards is cut, so "Title (2020)"
            // becomes "Title".
            if (s.contains("(")) {
                s = s.substring(0, s.indexOf("(") - 1);
            }
            // Same short-prefix rule as normalizeServiceName. With two short prefixes, the rest is
            // returned trimmed right away.
            if (s.contains("|")) {
                int indexOf = s.indexOf("|");
                if (indexOf <= 5) {
                    indexOf++;
                    String rest = s.substring(indexOf);
                    int indexOf1 = rest.indexOf("|");
                    if (indexOf1 > 0 && indexOf1 <= 5) {
                        indexOf1++;
                        return rest.substring(indexOf1).trim();
                    }
                    s = rest.trim();
                }
            }
        } catch (Exception e1) {}
        return s;
    }

    // ---- from AppUtils.2.java ----
    /*
     * Central helper for an Android EPG/TV client, with shared static mode flags and a singleton
     * holding cached bouquets, timers, locations and display state. Data moves from the remote
     * connection (WebifConnection) into the Database held in fileList, and from there into in-memory
     * lists such as bouquets and timers. Updates are announced to the UI through postToHandler events
     * such as TIMER_DATA_AVAILABLE. Bouquet lookups all go through getBouquets, which loads the list
     * lazily on first use and guards reloads with the active flag. Screen-size helpers read the
     * current Activity through a weak reference, so the singleton does not keep an Activity alive.
     */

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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
        return getDisplayHeight(false, activityRef != null ? activityRef.get() : null);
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
                activity2 = activityRef.get();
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
			Database db = database;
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
                int k = activityRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (k > 0)
                	return i - activityRef.get().getResources().getDimensionPixelSize(k);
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
        Database db = database;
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
                result = false;
                logError("Exception in updateTimers", e);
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
    	Database db = database;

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

        return getDisplayWidth(false, activityRef != null ? activityRef.get() : null);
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
                if (bouquetName.equals(b2.bouquetName))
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
                activity2 = activityRef.get();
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
        
    	fileIndex = database.getLocations(currentProfile,true);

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
				wm = (WifiManager) (activityRef.get().getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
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
		    li = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (li != null && !li.isConnectedOrConnecting())
		    {
		  		log("WiFi not connected or connecting. Starting scan...", false, false, false);
				wm.setWifiEnabled(true);
				wm.startScan();
				wm.pingSupplicant();
				Thread.sleep(10000);
				li = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    if (li == null || !li.isConnectedOrConnecting())
			    	log("WiFi not connected or connecting.", false, false, false);
		    }	
		}
		catch (Exception e)
		{
			StringUtils.logException(e, new StringBuilder("Exception wakeUpWifi "), false, false, false);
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
		
		Database db = database;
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
            	if ((bouquet == null) || (b3.bouquetName.equals(bouquet.bouquetName)))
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
    public final void clearPiconCaches()
    {
        Database db = database;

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
        	database.cachedList = null;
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
    		db = database;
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
    							Bouquet bqtmp = bouquets.get(i);
    							if (exBq.contains(bqtmp.bouquetName))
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

    // ---- from EpgHelper.java ----
    /*
     * Holds one shared instance of app state and a set of static helpers that the rest of the program
     * calls directly. obtain() creates or refreshes that instance and captures the files directory
     * path, and most static helpers read the static mode flags (dirty, dvbModeSecondary,
     * darkThemeEnabled, cancelled, autoRefresh, iptvModeSecondary, busy, stopped) to pick ids, log
     * tags and log file names. log() is the central logging path: it writes to logcat, keeps a capped
     * in-memory list of recent lines, and lazily sets up a file logger when debugLogging is on. Other
     * helpers schedule alarms by API level, look up network addresses and MACs, rescale font and DPI
     * through a configuration context, download picons and search folder trees.
     */
    /*
     * Central helper: logging, alarms, dialogs, network addresses, fonts and picon loading.
     */

	/**
	 * The trailing separator lets callers append a file name directly.
	 */
	public static String getDownloadPath() {
		File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return f.getAbsolutePath() + File.separator;
	}

	/**
	 * Picks the alarm API by SDK level: from 34 an exact alarm only when canScheduleExactAlarms()
	 * allows it, else an alarm clock that uses the same PendingIntent as its show intent; from 23
	 * through AlarmScheduler; below that setExact with RTC_WAKEUP.
	 */
	public static void setAlarm(AlarmManager am, Date dt, PendingIntent pi) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				if ( am.canScheduleExactAlarms() ) {
					log("Alarm: Set exact alarm Android 14", false, false, false);
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dt.getTime(), pi);
				} else {
					log("Alarm: Set fallback alarm Android 14", false, false, false);
					am.setAlarmClock(new AlarmManager.AlarmClockInfo(dt.getTime(), pi), pi);
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				log("Alarm: Set alarm M", false, false, false);
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dt.getTime(), pi);
			} else {
				am.setExact(AlarmManager.RTC_WAKEUP, dt.getTime(), pi);
			}
		} catch (Exception e) {
            // log is only non-null after log() has built the file logger under debugLogging, so
            // before that a failure here is dropped without any trace.
            if (log != null) {
				log.info("Exception in setAlarm", e);
			}
        }
	}

	/**
	 * The static flag feeds isLogging(), which turns on the in-memory log list in log().
	 */
	public static void setExtendedLogging(Context context, boolean extended) {
		extendedLogging = extended;
		if (extended) {
			AppPreferences.init(context).setBoolean("extended_logging", false);
		}
	}

	/** Returns the id belonging to the current player variant. */
	public static int getVariantId(Context context) {
		obtain(context);
		if (cancelled) {
			return 6769;
		}
		obtain(context);
		if (darkThemeEnabled) {
			return 6769;
		}
		obtain(context);
		if (dvbModeSecondary) {
			return 6768;
		}
		obtain(context);
		if (dirty) {
			return 6768;
		}
		obtain(context);
		if (isRestrictedMode()) {
			return 6770;
		}
		obtain(context);
		if (iptvModeSecondary) {
			return 6770;
		}
		return 6767;
	}

	/**
	 * Collects every non-loopback IPv4 address on all interfaces, then chooses once the interface
	 * iterator runs out: a single address is returned as is; with several, the first one not equal
	 * to either excluded literal wins, and if all are excluded the first collected one is used. No
	 * address or any exception yields null.
	 */
	public static String getLocalIpAddress() {
		try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			ArrayList addrs = new ArrayList();
			Iterator it = interfaces.iterator();
            while(true) {
                if (!it.hasNext()) {
                    if (addrs.size() == 1) {
                        return ((InetAddress)addrs.get(0)).getHostAddress();
                    }

                    if (addrs.size() > 0) {
                        // The interface iterator is finished here, so the same variable is reused
                        // to walk the collected addresses.
                        it = addrs.iterator();

                        while(true) {
                            if (!it.hasNext()) {
                                break;
                            }

                            InetAddress addr = (InetAddress)it.next();
                            if (!addr.getHostAddress().equals("192.168.1.49") && !addr.getHostAddress().equals("192.168.49.1")) {
                                return addr.getHostAddress();
                            }
                        }
                    }

                    if (addrs.size() > 0) {
                        return ((InetAddress)addrs.get(0)).getHostAddress();
                    }
                    break;
                }

                NetworkInterface intf = (NetworkInterface)it.next();
                Iterator addresses = Collections.list(intf.getInetAddresses()).iterator();

                while(addresses.hasNext()) {
                    InetAddress addr = (InetAddress)addresses.next();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        addrs.add(addr);
                    }
                }
            }
		} catch (Exception e) {
		}

		return null;
	}
	/**
	 * Below API 23 this is always true; from 23 any result from checkPermission other than -1
	 * counts as granted.
	 */
	public static boolean hasAlarmPermission(Activity activity) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission("android.permission.SCHEDULE_EXACT_ALARM") != -1;
	}
    public static boolean isDvbModeSecondary() {
        return dvbModeSecondary;
    }
	/**
	 * A null activity gives null. The dialog is returned even when show() threw, so callers may
	 * get one that is not on screen.
	 */
	public static ProgressDialog showProgressDialog(int msg, int theme, Activity act) {
		if (act != null) {
			ProgressDialog sync = new ProgressDialog(act, theme);
			sync.setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.please_wait);
			sync.setMessage(act.getString(msg));

			try {
				sync.show();
				sync.getWindow().setGravity(Gravity.CENTER);
			} catch (Exception e) {
				log("Exception showProgressDialog", false, false, false);
			}

			return sync;
		} else {
			return null;
		}
	}
	/**
	 * obtain(null) builds the instance if needed but cannot set the activity reference or the
	 * files path, which only a real context supplies.
	 */
	public static AppUtils getInstance() {
        AppUtils holder = obtain((Context)null);
		if (holder.contextRef == null) {
			String tag = "dreamEPG";
			// Index 4 of the stack trace names a method further up the call chain, so the log
			// shows who asked without a context.
			String method = Thread.currentThread().getStackTrace()[4].getMethodName();
			Log.e(tag, "!!!! getInstance without context !!!! " + method);
		}

		return holder;
	}
    public static void hideSystemUi(Activity activity) {
        try {
            // Immersive (not sticky) fullscreen with hidden navigation and status bars
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {}
    }
    /**
     * DVB mode is held in the flag named dirty; the log tag, log file name and variant id read it
     * the same way.
     */
    public static boolean isDvbMode() {
        return dirty;
    }

    public static void logMessage(String message) {
        log(message, false, false, false);
    }
    /**
     * Rebuilding the instance discards all instance state such as timers, bouquets and caches. An
     * Activity context always replaces activityRef, while contextRef is kept from the first call.
     * filesDirPath is set once from the first non-null context, with a trailing slash, and
     * getLogFilePath builds on it. initSslTrustManager runs on every call while channelStore is
     * still null.
     */
    public static AppUtils obtain(Context ctx) {
		if (instance == null || instance.database == null) {
			instance = new AppUtils(ctx);
		}

		if (ctx instanceof Activity) {
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}

		if (instance.contextRef == null) {
			instance.contextRef = new WeakReference<>(ctx);
		}

		if (ctx != null && filesDirPath == null) {
			filesDirPath = ctx.getFilesDir().getAbsolutePath() + "/";
		}

		if (instance.channelStore == null) {
			instance.initSslTrustManager(ctx);
		}

		return instance;
	}

    /**
     * From Android O the start goes through a_2.o; any exception there falls back to a plain
     * startService, and a second failure is only logged.
     */
    public static void startServiceSafe(Context ctx, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
        } catch (Exception e) {
            String msg = "Exception in startService. Fallback.";
            log(msg, false, false, false);

            try {
                ctx.startService(intent);
            } catch (Exception e2) {
                String msg2 = "Exception in startService 2";
                log(msg2, false, false, false);
            }
        }
    }

    /**
     * A present throwable adds its text and message and sets the isDebug argument, so the line
     * goes to Log.e with an ERROR prefix; since isError stays false, nothing is written unless
     * logging is enabled.
     */
    public static void logError(String message, Throwable throwable) {
        String logMsg = message;
        if (throwable != null) {
            logMsg = message + " - Exception: " + throwable + " " + throwable.getMessage();
        }
        log(logMsg, false, throwable != null, false);
    }
    /**
     * The first entry of getExternalFilesDirs is the primary storage; an empty array gives null.
     */
    public static String getExternalFilesPath(Context ctx) {
        File[] files = ctx.getExternalFilesDirs((String)null);
        if (files.length > 0) {
            File primary = files[0];
            return primary.getAbsolutePath() + File.separator;
        } else {
            return null;
        }
    }

    /**
     * With isVersion1Or2 three channels are created (app, timer, recording), each with its own
     * title and description strings; otherwise a single channel named after the app. Any exception
     * is logged and not rethrown.
     */
    public static void initNotificationChannels(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            if (notificationManager != null) {
                if (isVersion1Or2) {
                    NotificationChannel eventChannel = new NotificationChannel("default", context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    eventChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_notifications_msg));
                    notificationManager.createNotificationChannel(eventChannel);
                    NotificationChannel timerChannel = new NotificationChannel("timer", context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.timer_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    timerChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.timer_notifications_msg));
                    notificationManager.createNotificationChannel(timerChannel);
                    NotificationChannel recordChannel = new NotificationChannel("searchrequests", context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.sr_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    recordChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.sr_notifications_msg));
                    notificationManager.createNotificationChannel(recordChannel);
                } else {
                    NotificationChannel defaultChannel = new NotificationChannel("default", context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    defaultChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_name));
                    notificationManager.createNotificationChannel(defaultChannel);
                }
            }
        } catch (Exception e) {
            logError("Error in initNotificationChannels", e);
        }

    }

	/**
	 * Runs only when debugLogging, extended logging or isError is set. The tag follows the same
	 * flag priority as getLogFileName. isDebug goes to Log.e, trace to Log.d, anything else to
	 * Log.i. The file-logger step below sits outside the empty-message check, so it still receives
	 * empty or null messages.
	 */
	public static void log(String message, boolean isError, boolean isDebug, boolean trace) {
		if (debugLogging || isLogging() || isError) {
			if (message != null && message.length() > 0) {
				String tag = "dreamEPG";
				if (dirty || dvbModeSecondary) {
					tag = "dreamPlayerDVB";
				} else if (darkThemeEnabled || cancelled) {
					tag = "dreamPlayerTVH";
				} else if (autoRefresh || iptvModeSecondary) {
					tag = "dreamPlayerIPTV";
				} else if (busy || stopped) {
					tag = "dreamPlayer";
				}

				if (isDebug) {
					Log.e(tag, "ERROR: " + message);
				} else if (trace) {
					Log.d(tag, "TRACE: " + message);
				} else {
					Log.i(tag, message);
				}

				// Trace lines never enter the in-memory list or the log file.
				if (isLogging() && !trace) {
					// The oldest line is dropped only when the size already exceeds 200, before
					// appending, so the list holds at most 201 lines. Example: at 200 nothing is
					// removed and the list grows to 201; at 201 one is removed and it returns to
					// 201.
					if (listeners.size() > 200) {
						listeners.remove(0);
					}

					Date now = new Date();
					listeners.add(dateFormatter.format(now) + " " + message);
				}
			}

			if (debugLogging && !trace) {
				try {
					// The file logger is built once, on the first non-trace debug message, with
					// DEBUG level, a 1 MiB (1024 × 1024 byte) size limit and no console output.
					// Its path comes from getLogFilePath at that moment, so mode flags and
					// filesDirPath must already be set; later changes do not move the file.
					if (listener == null) {
						listener = new LogConfig();
						listener.filePath = getLogFilePath();
						listener.level = Level.DEBUG;
						listener.maxFileSize = 1048576L;
						listener.consoleOutput = false;
						listener.configure();
                        log = Logger.getLogger(EpgHelper.class);
					}
					// Setup or write failures are swallowed so that logging never throws into the
					// caller.
					log.info(message);
				} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Lines are read through readLines and the stream is closed in finally. Any failure is logged
	 * and gives null, so callers must tell null apart from an empty list.
	 */
	public static ArrayList loadInternetFileList() {
		try {
			log("Loading internet file list", false, false, false);
			URL u = new URL("https://files.example/images/picons/2.0/filename.txt");
			InputStream i = u.openStream();

			ArrayList list;
			try {
				list = readStream(i);
			} finally {
				i.close();
			}

			return list;
		} catch (Exception e) {
			logError("Exception loading internet file list", e);
			return null;
		}
	}

	/**
	 * Passes the URL directly with a null service reference, leaving the choice of how to open it
	 * to the WebifConnection instance.
	 */
	public static boolean startPlayback(String streamUrl, Activity activity,
										 boolean bLiveTv, String title, ProgramEvent pe) {
		WebifConnection player = WebifConnection.getInstance();
		return player.openStream(activity, pe, null, streamUrl, title, bLiveTv);
	}

	public static void logErrorMessage(String message) {
		log(message, false, true, false);
	}


	public static boolean playFile(Service2 service2, Activity activity, boolean bLiveTv, ProgramEvent pe) {
		boolean bReturn = false;
		WebifConnection player = WebifConnection.getInstance();
		String idString = service2.getServiceRef();
		boolean isStream = WebifConnection.isIptvReference(idString);
		if (isStream) {
			String extension = service2.name;
			Intent intent = new Intent("android.intent.action.VIEW");
			String streamUrl = WebifConnection.getIptvUrl(idString, extension);
			if (extension != null && streamUrl.endsWith(":" + extension)) {
				int lastIndex = streamUrl.lastIndexOf(":" + extension);
				streamUrl = streamUrl.substring(0, lastIndex);
			}

			log(StringUtils.concat("Stream URL: ", streamUrl, "'"), false, false, false);
            intent.setDataAndType(Uri.parse(streamUrl), "video/*");
			bReturn = WebifConnection.startPlayer(intent, activity, null, streamUrl, null, null, pe, bLiveTv, idString, extension, true);
		} else {
			bReturn = player.openStream(activity, pe, idString, null, service2.name, bLiveTv);
		}

		return bReturn;
	}

	/**
	 * Uses 2.0 as the upper bound for the configured font scale.
	 */
	public static Context getScaledContext(Context ctx) {
		float fontScaleToSetPlayer = 2.0F;
		return applyFontScale(ctx, fontScaleToSetPlayer);
	}

	/**
	 * Both preferences are cached in static fields on first use, so later preference edits take
	 * effect only after a restart. The original context is returned unchanged when the font
	 * preference is "1.0", the DPI preference is "-1", debugEnabled is off and the system scale is
	 * unknown or 1.0. Any parse failure is caught below and also returns the original context.
	 */
	public static Context applyFontScale(Context ctx, float fontScaleToSet) {
		try {
			int dpi = 0;
			if (fontScaleSetting == null) {
				fontScaleSetting = AppPreferences.init(ctx).getStringWithDefault("fontScale", "1.0");

				try {
					Configuration configInit = ctx.getResources().getConfiguration();
					cachedVersion = Float.valueOf(configInit.fontScale);
				} catch (Exception e) {
				}
			}

			if (currentKey == null) {
				currentKey = AppPreferences.init(ctx).getStringWithDefault("dpiScale", "-1");
			}

			if ("1.0".equals(fontScaleSetting) && "-1".equals(currentKey) && !debugEnabled && (cachedVersion == null || cachedVersion.floatValue() == 1.0F)) {
				return ctx;
			} else {
				float fontScaleParsed = Float.parseFloat(fontScaleSetting);
				// The given scale is an upper bound for the configured one
				if (!(fontScaleParsed > fontScaleToSet)) {
					fontScaleToSet = fontScaleParsed;
				}

				String message = "adjustFontSize " + fontScaleToSet;
				log(message, false, false, false);
				Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
				message = "Screen: Current DPI Size " + configuration.densityDpi;
				log(message, false, false, false);
				message = "Screen: Current Font Scale " + configuration.fontScale;
				log(message, false, false, false);
				configuration.fontScale = fontScaleToSet;
				// The DPI override applies only when it is not "-1"; a non-numeric value throws
				// NumberFormatException, which the outer catch turns into returning the original
				// context.
				if (!"-1".equals(currentKey)) {
					message = "adjustDpiSize " + currentKey;
					log(message, false, false, false);
					dpi = Integer.parseInt(currentKey);
					configuration.densityDpi = dpi;
				}

				return ctx.createConfigurationContext(configuration);
			}
		} catch (Exception e) {
			logError("Exception in adjustFontSize", e);
			return ctx;
		}
	}

    /**
     * Checks the flag pairs in the same priority as the log tag: DVB, then TVH, then IPTV, then
     * the plain player flags; if none is set, the default name is kept.
     */
    public static String getLogFileName() {
        String logfile = "dreamEPG.log";
        if (!dirty && !dvbModeSecondary) {
            if (!darkThemeEnabled && !cancelled) {
                if (!autoRefresh && !iptvModeSecondary) {
                    if (busy || stopped) {
                        logfile = "dreamPlayer.log";
                    }
                } else {
                    logfile = "iptvPlayer.log";
                }
            } else {
                logfile = "tvhPlayer.log";
            }
        } else {
            logfile = "dvbPlayer.log";
        }

        return logfile;
    }

    /**
     * Public Downloads is used only when stopped is set and the SDK is below 29. Otherwise the
     * path rests on filesDirPath, so obtain must have seen a non-null context first, or the string
     * starts with "null".
     */
    public static String getLogFilePath() {
        if (stopped && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File logPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            return logPath + File.separator + getLogFileName();
        } else {
            String basePath = filesDirPath;
            return basePath + getLogFileName();
        }
    }

	/**
	 * Appends the platform line separator after every line, including the last; an empty stream
	 * gives "". The reader is not closed here.
	 */
	public static String readStream(BufferedReader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		while(true) {
			String line = rd.readLine();
			if (line == null) {
				return sb.toString();
			}

			sb.append(line);
			sb.append(newLine);
		}
	}

	/**
	 * Selectors 0 to 4 map to setPowerState codes 5, 6, 2, 4 and 3; selector 5 sends a reboot
	 * command over SSH; any other value returns false. A power-state request counts as successful
	 * only when its result list is non-empty.
	 */
	public static boolean runSystemCommand(int command) {
		WebifConnection player = WebifConnection.getInstance();
		boolean bResult = false;
		List result = null;
		if (command == 0) {
			result = player.setPowerState(5);
		} else if (command == 1) {
			result = player.setPowerState(6);
		} else if (command == 2) {
			result = player.setPowerState(2);
		} else if (command == 3) {
			result = player.setPowerState(4);
        } else if (command == 4) {
            result = player.setPowerState(3);
        } else if ( command == 5) {
            bResult = player.executeSshCommand("shutdown -r now");
        }

        if (result != null && result.size() > 0) {
			bResult = true;
		}

		return bResult;
	}
	/**
	 * Fallback chain: the wlan0 MAC, then the MAC of any interface, then the uppercased
	 * ANDROID_ID, which needs an activity. A null ID throws inside the try, so the list stays
	 * empty.
	 */
	public static ArrayList getDeviceIds(Activity activity) {
		ArrayList ids = getMacAddresses(true);
		if (ids.size() == 0) {
			ids = getMacAddresses(false);
		}

		if (ids.size() == 0 && activity != null) {
			try {
				String id = Settings.Secure.getString(activity.getContentResolver(), "android_id");
				id = id.toUpperCase();
				ids.add(id);
			} catch (Exception e) {
			}
		}

		return ids;
	}
	/**
	 * Compares Build.MODEL ignoring case; a null model gives false.
	 */
	public static boolean isAeohyDevice() {
		return Build.MODEL != null && Build.MODEL.toUpperCase().equalsIgnoreCase("AEOHY");
	}

    /**
     * Permits all StrictMode checks on the calling thread, and that policy stays in force after
     * the method returns. With wlanOnly, the do-while skips every interface not named wlan0.
     * Interfaces with no hardware address give an empty string and are not added. On an exception
     * the error is logged and the addresses collected so far are returned.
     */
    public static ArrayList getMacAddresses(boolean wlanOnly) {
        ArrayList macAddresses = new ArrayList();

        try {
            StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                Iterator ifaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while(true) {
                    while(true) {
                        NetworkInterface iface;
                        do {
                            if (!ifaces.hasNext()) {
                                return macAddresses;
                            }

                            iface = (NetworkInterface)ifaces.next();
                        } while(!iface.getName().equalsIgnoreCase("wlan0") && wlanOnly);

                        byte[] macBytes = iface.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        if (macBytes != null) {
                            int length = macBytes.length;

                            for(int index = 0; index < length; ++index) {
                                byte value = macBytes[index];
                                // Formatter treats a negative byte as unsigned, so bytes 0x0A and
                                // -1 give "0A:FF:" before the trailing colon is removed.
                                sb.append(String.format("%02X:", value));
                            }

                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }

                        if (sb.toString().trim().length() > 0) {
                            macAddresses.add(sb.toString());
                        }
                    }
                }
            } catch (Exception e) {
                logError("MAC", e);
            }
        } catch (Exception e2) {
            logError("MAC", e2);
        }

        return macAddresses;
    }

    /**
     * The folder is "phone", or "phone_light" with usePhoneIcons, and becomes "tv" when an
     * instance exists and stopped is set. A null or empty name, a download failure or non-image
     * data gives null.
     */
    public static Bitmap loadPicon(String filename, boolean usePhoneIcons) {
        if (filename != null && filename.length() > 0) {
            try {
                String dpi = "phone";
                if (usePhoneIcons) {
                    dpi = "phone_light";
                }

                if (instance != null) {
                    getInstance();
                    if (stopped) {
                        dpi = "tv";
                    }
                }

                URL u = new URL("https://files.example/images/picons/2.0/" + dpi + "/" + filename);
                InputStream i = u.openStream();

                try {
                    return BitmapFactory.decodeStream(i);
                } finally {
                    if (i != null) {
                        i.close();
                    }
                }
            } catch (Exception e) {
                logError("Exception loading picon", e);
            }
        }

        return null;
    }
	/**
	 * A null error gives "". An error containing ENETUNREACH in any case becomes the localized
	 * no-connection text when a context is given, and stays "" without one. Any other error is
	 * returned as is.
	 */
	public static String getErrorMessage(Context ctx, String error) {
		String msg = "";
		if (error == null) {
			return msg;
		} else {
			if (error.toUpperCase().contains("ENETUNREACH")) {
				if (ctx != null) {
					msg = ctx.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_connection_msg);
				} else {
					boolean tvhMode = DreamFragment.forceReload;
				}
			} else {
				msg = error;
			}

			return msg;
		}
	}

	public static boolean isLogging() {
		return extendedLogging || debugLogging;
	}

	/**
	 * Uses the system display density and truncates toward zero, for example 10 dp at density
	 * 2.625 gives 26.
	 */
	public static int dpToPx(int dp) {
		return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
	}
	/**
	 * Shifts StringUtils.getCurrentTime() back by getTimeZoneOffset().
	 */
	public static Date getServerTime() {
		return new Date(StringUtils.getCurrentTime() - (long) getTimeZoneOffset());
	}
	public static boolean isPlayerMode() {
		return busy;
	}

	/**
	 * An empty stored zone is replaced by the device default and saved, so later calls keep that
	 * zone even if the device zone changes. An unknown ID yields GMT, as TimeZone.getTimeZone
	 * does.
	 */
	public static TimeZone getTimeZone() {
		String tzName = AppPreferences.getInstance().getStringWithDefault("timezone", "");
		if (tzName.length() == 0) {
			tzName = TimeZone.getDefault().getID();
            AppPreferences.getInstance().setString("timezone", tzName);
		}

		return TimeZone.getTimeZone(tzName);
	}
	/**
	 * Depth-first search, in list order, for the node whose path is the direct parent of
	 * folderNode's path; paths are expected to end in "/" and both must be non-empty. Example:
	 * node "/a/" and target "/a/b/" leave "b/", trimmed to "b" with no slash, which is a match.
	 * For target "/a/b/c/" the remainder "b/c" still has a slash, so the search descends into the
	 * children and finds "/a/b/".
	 */
	public static FolderNode findGroupByPath(ArrayList list, FolderNode folderNode) {
		Iterator iterator = list.iterator();

		FolderNode returnNode;
		boolean found;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			FolderNode nextNode = (FolderNode) iterator.next();
			found = false;
			if (nextNode.path.length() > 0 && folderNode.path.length() > 0 && folderNode.path.startsWith(nextNode.path) && folderNode.path.length() > nextNode.path.length()) {
				String expectedChild = folderNode.path.substring(nextNode.path.length());
				expectedChild = expectedChild.substring(0, expectedChild.length() - 1);
				found = !expectedChild.contains("/");
			}

			if (found) {
				return nextNode;
			}

			returnNode = findGroupByPath(nextNode.children, folderNode);
		} while (returnNode == null);

		return returnNode;
	}

	/**
	 * The OK button has no listener and only closes the dialog; any exception from show() is
	 * ignored.
	 */
	public static void showMessageDialog(int titleRes, int messageRes, int styleRes, Activity activity) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity, styleRes);
		adb.setTitle(titleRes);
		adb.setMessage(messageRes);
		adb.setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
		Dialog adb2 = adb.create();

		try {
			adb2.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Keys are lowercased names with every ".png" removed, passed through normalizeChannelName,
	 * and ".png" added back. Values are the original file names. A null list gives an empty map,
	 * and when two names normalize to the same key the later one wins.
	 */
	public static HashMap mapPiconNames(ArrayList snames) {
		HashMap mp = new HashMap();
		if (snames != null) {
			Iterator iterator = snames.iterator();

			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				String lowerName = name.toLowerCase();
				String modName =lowerName.replace(".png", "");
				modName = normalizeChannelName(modName);
				modName = modName + ".png";
				mp.put(modName, name);
			}
		}

		return mp;
	}

    // ---- from EpgHelper.2.java ----
    /*
     * Acts as a shared helper for the EPG screens: it builds the time-slot list for the programme
     * overview, formats date labels, resolves theme colours and drawables, and reads tags, timers and
     * per-service defaults from the local database. Most lookups are lazy: a cache field or map is
     * filled on first use and reused until a clear or update method drops it. Context comes from two
     * weak references, the Activity and a plain Context, and every method that needs resources or
     * preferences goes through them in a fixed order. Thread pools for background and UI work are also
     * handed out here.
     */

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
                c.set(Calendar.HOUR_OF_DAY, 0);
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
                if ((name.equals(bouquet.bouquetName)) || name.equals(bouquet.bouquetName)) {
                    bouquet.loadServices();
                    return bouquet.services;
                }
            }
        }
        return null;
    }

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
                return colorCache.get(id).intValue();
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
            timerList = new CopyOnWriteArrayList<TimerData>(timerList);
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

    public final void resetBrandColor(){
        brandColor = R.color.tv_brand_blue_darker;
    }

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

            AppUtils epgHelper = AppUtils.obtain(activity);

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

    // ---- from EpgHelper.3.java ----
    /*
     * Keeps shared program-guide state and turns recording timers into scheduled notification alarms,
     * along with helpers for genre codes and labels, error display and saved location paths.
     * scheduleTimerAlarms first drops cached alarms whose notification is gone or whose timer no
     * longer exists, then schedules alarms for the next upcoming timers and for any that overlap them.
     * pathCache links the two passes and must stay in step with the alarms actually registered.
     * scheduleCancelAlarm registers the matching cancel alarm under the timer ID plus 1000, which is
     * the second request code the cleanup pass cancels.
     */
    /**
     * Static fields are shared by every instance, so the alarm cache and the busy and stopped flags
     * apply program-wide, while the lists below belong to one instance.
     */

    public final void scheduleTimerAlarms(Integer num) {
        HashMap timerMap = pathCache;
        // Skipping here leaves both the cache and the registered alarms exactly as they were.
        if (busy || stopped) {
            return;
        }
        // A timer ID passed in is neither cancelled nor rescheduled in this run; -1 means none is
        // spared.
        int ignoredId = -1;
        if (num != null) {
            ignoredId = num.intValue();
        }
        log("addAlarmForNextTimerEvents() Ignore: " + ignoredId, false, false, false);
        ArrayList activeIds = new ArrayList();
        try {
            NotificationManager notificationManager = (NotificationManager) getContext(false).getSystemService("notification");
            // Active notifications can only be listed from API 23 onward; below that activeIds
            // stays empty, so the cleanup cancels every cached ID except the ignored one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int index = 0; index < notificationManager.getActiveNotifications().length; index++) {
                    int id = notificationManager.getActiveNotifications()[index].getId();
                    if (timerMap.containsKey(Integer.valueOf(id))) {
                        TimerData shownTimer = (TimerData) timerMap.get(Integer.valueOf(id));
                        Iterator it = timers.iterator();
                        boolean stillExists = false;
                        while (it.hasNext()) {
                            if (((TimerData) it.next()).isSameAs(shownTimer)) {
                                stillExists = true;
                            }
                        }
                        // A notification that is still on screen keeps its cache entry only while
                        // an equal timer remains in the list; otherwise it is cancelled below.
                        if (stillExists) {
                            activeIds.add(Integer.valueOf(id));
                            log("Active notifications ignored " + notificationManager.getActiveNotifications()[index].getId(), false, false, false);
                        }
                    }
                }
            }
            AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService("alarm");
            ArrayList removedIds = new ArrayList();
            for (Integer timerId : (Set<Integer>) timerMap.keySet()) {
                if (!activeIds.contains(timerId) && timerId.intValue() != ignoredId) {
                    log("Cancelling timer because it is not active " + timerId, false, false, false);
                    Intent cancelIntent = new Intent(getContext(false), (Class<?>) NotificationAlarmReceiver.class);
                    // Both cancel calls use a plain intent with no extras; PendingIntent matching
                    // ignores extras, so this finds the notify alarm by its request code.
                    PendingIntent broadcast = PendingIntent.getBroadcast(getContext(false), timerId.intValue(), cancelIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationManager.cancel(timerId.intValue());
                    alarmManager.cancel(broadcast);
                    // The cancel alarm from scheduleCancelAlarm sits under ID plus 1000, so both
                    // request codes are cleared.
                    alarmManager.cancel(PendingIntent.getBroadcast(getContext(false), timerId.intValue() + 1000, cancelIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
                    removedIds.add(timerId);
                }
            }
            // Keys are removed only after the key-set loop ends, because removing them from the
            // HashMap during iteration would throw.
            Iterator removedIt = removedIds.iterator();
            while (removedIt.hasNext()) {
                timerMap.remove((Integer) removedIt.next());
            }
        } catch (Exception e) {
            logError("Exception cancelling timers ", e);
        }
        // The preference defaults to true, so alarms are scheduled unless the user turned it off.
        if (AppPreferences.getInstance(getContext(false)).getBoolean("check_timer_notification", true)) {
            getBouquetList();
            if (timers != null && timers.size() > 0) {
                Date serverTime = getServerTime();
                TimerData previous = null;
                for (TimerData timer : timers) {
                    boolean pending = false;
                    Iterator pendingIt = pendingMessages.iterator();
                    while (pendingIt.hasNext()) {
                        Integer pendingId = (Integer) pendingIt.next();
                        // Pending timers are skipped without becoming previous, so they never end
                        // the overlap chain.
                        if (timer != null && pendingId != null && timer.computeHash() == pendingId.intValue()) {
                            pending = true;
                            break;
                        }
                    }
                    if (pending) {
                        continue;
                    }
                    boolean scheduled = false;
                    Iterator keyIt = timerMap.keySet().iterator();
                    while (keyIt.hasNext()) {
                        TimerData existing = (TimerData) timerMap.get((Integer) keyIt.next());
                        // A timer that already has a cached alarm is skipped as well, which keeps
                        // repeated calls from registering it twice.
                        if (existing != null && existing.isSameAs(timer)) {
                            scheduled = true;
                            break;
                        }
                    }
                    if (scheduled) {
                        continue;
                    }
                    // Stop once a timer no longer starts before the previously handled one ends
                    if (previous != null && (timer.end == null || !timer.end.after(serverTime) || timer.begin == null || previous.end == null || !timer.begin.before(previous.end))) {
                        return;
                    }
                    if (timer.end != null && timer.end.after(serverTime)) {
                        // Timers whose notification is already shown, or whose ID is the ignored
                        // one, get no alarm but still become previous.
                        if (!activeIds.contains(timer.computeHash()) && timer.computeHash() != ignoredId) {
                            log("Add timer notification " + timer.computeHash(), false, false, false);
                            int alarmId = timer.computeHash();
                            Date alarmTime = timer.begin;
                            Date now = getServerTime();
                            // A timer that has already started gets its alarm moved a little past
                            // the current server time, so the alarm is not set in the past.
                            if (alarmTime.before(now)) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(now);
                                calendar.add(Calendar.SECOND, 5);
                                alarmTime = calendar.getTime();
                            }
                            Intent notifyIntent = new Intent(getContext(false), (Class<?>) NotificationAlarmReceiver.class);
                            notifyIntent.putExtra("timerid", alarmId);
                            notifyIntent.putExtra("action", "NOTIFY");
                            log("Adding title " + timer.title, false, false, false);
                            notifyIntent.putExtra("title", timer.title);
                            String desc;
                            String shortDesc = timer.directory;
                            // Description merge, for example short "Folge 3" and extended "Folge
                            // 3: Der Fall" gives the extended text; two unrelated texts are joined
                            // with a space; an empty short text falls back to the extended text,
                            // or to "" when that is null.
                            if (shortDesc != null && shortDesc.length() != 0) {
                                String extendedDesc = timer.url;
                                if (extendedDesc != null && extendedDesc.length() != 0 && !extendedDesc.equals(shortDesc)) {
                                    if (shortDesc.contains(extendedDesc)) {
                                        desc = shortDesc;
                                    } else if (extendedDesc.contains(shortDesc)) {
                                        desc = extendedDesc;
                                    } else {
                                        desc = shortDesc + " " + extendedDesc;
                                    }
                                } else {
                                    desc = shortDesc;
                                }
                            } else {
                                desc = timer.url;
                                if (desc == null) {
                                    desc = "";
                                }
                            }
                            notifyIntent.putExtra("desc", desc);
                            // The start extra carries the possibly shifted alarm time, not the
                            // timer's own start.
                            notifyIntent.putExtra("start", Database.getTimeStampFormat().format(alarmTime.getTime()));
                            if (timer.end != null) {
                                notifyIntent.putExtra("end", Database.getTimeStampFormat().format(timer.end.getTime()));
                            }
                            PendingIntent notifyBroadcast = PendingIntent.getBroadcast(getContext(false), alarmId, notifyIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                            // The timer is cached before the alarm is set, so a later cleanup can
                            // cancel this ID even if setAlarm fails.
                            timerMap.put(Integer.valueOf(alarmId), timer);
                            AlarmManager notifyAlarmManager = (AlarmManager) getContext(false).getSystemService("alarm");
                            log("Adding notification alarm ID " + alarmId + " Timer: " + timer.title + " Time: " + Database.getTimeStampFormat().format(alarmTime.getTime()), false, false, false);
                            setAlarm(notifyAlarmManager, alarmTime, notifyBroadcast);
                        }
                        previous = timer;
                    }
                }
            }
        }
    }

    /**
     * Looks up an exact genre name first; otherwise it strips everything up to and including the
     * first hyphen, or failing that the first space, and tries the rest once. "Historien-Drama"
     * gives "Drama", which maps to 21. "US-Krimi-Serie" gives "Krimi-Serie", which maps to 17.
     * "A-B-Thriller" gives "B-Thriller", which is unknown, so the result is null. A name with a
     * hyphen is never also tried after a space.
     */
    public final Integer getGenreCode(String genre) {
        if (genre == null || genre.length() == 0) {
            return null;
        }
        if (this._genreMapping == null) {
            this._genreMapping = new HashMap();
            this._genreMapping.put("Information", 32);
            this._genreMapping.put("Magazin", 34);
            this._genreMapping.put("Boulevardmagazin", 34);
            this._genreMapping.put("Reportage", 32);
            this._genreMapping.put("Infotainment", 32);
            this._genreMapping.put("Wetter", 32);
            this._genreMapping.put("Kurznachrichten", 32);
            this._genreMapping.put("Boulevard-Magazin", 34);
            this._genreMapping.put("Dokutainment", 34);
            this._genreMapping.put("Doku-Reihe", 34);
            this._genreMapping.put("Reportagereihe", 34);
            this._genreMapping.put("Service", 34);
            this._genreMapping.put("Scripted", 128);
            this._genreMapping.put("Reality", 128);
            this._genreMapping.put("Scripted Reality", 128);
            this._genreMapping.put("Reality-TV", 128);
            this._genreMapping.put("Reality-Doku", 128);
            this._genreMapping.put("Krankenhaus-Serie", 128);
            this._genreMapping.put("Reality-Dokusoap", 128);
            this._genreMapping.put("Doku-Soap", 128);
            this._genreMapping.put("Doku-Serie", 128);
            this._genreMapping.put("Doku-Experiment", 128);
            this._genreMapping.put("Dokumentation", 128);
            this._genreMapping.put("Arzt-Serie", 128);
            this._genreMapping.put("Telenovela", 128);
            this._genreMapping.put("Late Night Show", 48);
            this._genreMapping.put("Show", 48);
            this._genreMapping.put("Musikshow", 48);
            this._genreMapping.put("Quiz-Show", 48);
            this._genreMapping.put("Clipshow", 48);
            this._genreMapping.put("Casting-Show", 48);
            this._genreMapping.put("Gala", 51);
            this._genreMapping.put("Talk", 51);
            this._genreMapping.put("Crime-Serie", 17);
            this._genreMapping.put("Fantasy", 19);
            this._genreMapping.put("Fantastisch", 19);
            this._genreMapping.put("Mystery", 19);
            this._genreMapping.put("Science-Fiction", 19);
            this._genreMapping.put("Komödie", 20);
            this._genreMapping.put("Romantic Comedy", 22);
            this._genreMapping.put("Fernsehfilm", 16);
            this._genreMapping.put("Fernsehserie", 16);
            this._genreMapping.put("Spielfilm", 16);
            this._genreMapping.put("Thriller", 17);
            this._genreMapping.put("Thriller-Serie", 17);
            this._genreMapping.put("Comedy", 20);
            this._genreMapping.put("Drama", 21);
            this._genreMapping.put("Dramedy", 21);
            this._genreMapping.put("Action", 17);
            this._genreMapping.put("Action-Serie", 17);
            this._genreMapping.put("Krimi", 17);
            this._genreMapping.put("Krimi-Serie", 17);
            this._genreMapping.put("Abenteuer", 18);
            this._genreMapping.put("Western", 18);
            this._genreMapping.put("Monumentalfilm", 23);
            this._genreMapping.put("Sitcom", 131);
            this._genreMapping.put("Wissensmagazin", 144);
            this._genreMapping.put("Koch-Doku", 165);
            this._genreMapping.put("Kochshow", 165);
            this._genreMapping.put("Sport", 64);
            this._genreMapping.put("Zeichentrick", 80);
            this._genreMapping.put("Animation", 80);
            this._genreMapping.put("Familie", 80);
            this._genreMapping.put("Märchenfilm", 80);
            this._genreMapping.put("Kinderfilm", 80);
            this._genreMapping.put("Familienfilm", 80);
        }
        if (this._genreMapping.containsKey(genre)) {
            return (Integer) this._genreMapping.get(genre);
        }
        if (genre.contains("-")) {
            return (Integer) this._genreMapping.get(genre.substring(genre.indexOf("-") + 1));
        }
        if (genre.contains(" ")) {
            return (Integer) this._genreMapping.get(genre.substring(genre.indexOf(" ") + 1));
        }
        // Reached only when the name has no hyphen or space and was not an exact key, so this
        // lookup returns null.
        return (Integer) this._genreMapping.get(genre);
    }

    /**
     * getBouquets is expected to refill the bouquets field, which is returned directly afterwards.
     */
    public final CopyOnWriteArrayList getActiveTimers(int profileId) {
        getBouquets(profileId, false, true, true);
        return this.bouquets;
    }

    /**
     * The request code is the timer ID plus 1000, so this alarm never replaces the timer's notify
     * alarm, which uses the bare ID.
     */
    public final void scheduleCancelAlarm(int timerId, Date date) {
        Intent intent = new Intent(getContext(false), (Class<?>) NotificationAlarmReceiver.class);
        intent.putExtra("timerid", timerId);
        intent.putExtra("action", "CANCEL");
        PendingIntent broadcast = PendingIntent.getBroadcast(getContext(false), timerId + 1000, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService("alarm");
        log("Adding notification cancel alarm ID " + timerId + ": " + Database.getTimeStampFormat().format(date.getTime()), false, false, false);
        setAlarm(alarmManager, date, broadcast);
    }

    /**
     * Resolves a genre code to a label string: first a RangeSpec from getGenres whose minValue
     * equals the code, otherwise a group fallback. The spec's maxValue is used as a string
     * resource ID. With allowUnknown (z) false, a null or unresolved code yields null; with it
     * true, the unknown-genre label is returned.
     */
    public final String getGenreName(Context context, Integer num, boolean z) {
        if (num != null) {
            RangeSpec rangeSpec = null;
            Iterator it = getGenreList(false).iterator();
            while (it.hasNext()) {
                RangeSpec candidate = (RangeSpec) it.next();
                if (candidate.minValue == num.intValue()) {
                    rangeSpec = candidate;
                    break;
                }
            }
            if (rangeSpec == null) {
                // Unknown code: fall back to the genre group it belongs to
                if (num.intValue() >= 160) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_hobby, num);
                } else if (num.intValue() >= 144) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_education, num);
                } else if (num.intValue() >= 128) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_social, num);
                } else if (num.intValue() >= 112) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_arts, num);
                } else if (num.intValue() >= 96) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_music, num);
                } else if (num.intValue() >= 80) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_children, num);
                } else if (num.intValue() >= 64) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_sports, num);
                } else if (num.intValue() >= 48) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_show, num);
                } else if (num.intValue() >= 32) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_news, num);
                } else if (num.intValue() >= 16) {
                    rangeSpec = new RangeSpec(num, de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_movie, num);
                }
                if (rangeSpec != null) {
                    // The fallback spec is stored in channelList, not in the list that getGenres
                    // returns, so the next lookup of the same code builds a fresh spec.
                    this.channelList.add(rangeSpec);
                }
            }
            if (rangeSpec != null) {
                return context.getString(rangeSpec.maxValue);
            }
        }
        if (z) {
            return context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.genre_unknown);
        }
        return null;
    }

    /**
     * Shows a modal dialog when forced by z or when the error text mentions ENETUNREACH in any
     * letter case; otherwise it shows a toast of the form "title: message". Any exception is
     * swallowed, including the one from a null str2, and then nothing is shown.
     */
    public final void showErrorDialog(Activity activity, String str, String str2, boolean z) {
        try {
            String lowerCase = str2.toLowerCase();
            boolean z3 = z || lowerCase.contains("ENETUNREACH".toLowerCase());
            Context context = getContext(false);
            String errorMessage = getErrorMessage(context, str2);
            if (z3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
                builder.setTitle(str);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.close, new DialogClickHandler(this, 5));
                builder.create().show();
            } else {
                Toast.makeText(activity, str + ": " + errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception unused) {
        }
    }

    public final void addChannelFilter(String str) {
        if (str == null || str.length() <= 0) {
            return;
        }
        // Normalizes the path to end in a slash and strips all quote characters. The slash check
        // runs before the quotes are removed, so "\"/media/hdd\"" becomes "/media/hdd/", while
        // "'/a/'" becomes "/a//".
        String strReplace = (str.endsWith("/") ? str : str.concat("/")).replace("'", "").replace("\"", "");
        PathHelper listing = getListing(null, false, false);
        // The duplicate check runs on the normalized form, so the same path with or without a
        // trailing slash or quotes is stored only once.
        if (listing.paths.contains(strReplace)) {
            return;
        }
        listing.paths.add(strReplace);
        int profileId = AppPreferences.getInstance(getContext(false)).getProfileId();
        // The whole listing is saved under the current profile ID, so the new path goes to the
        // active profile only.
        this.database.saveLocations(listing, profileId);
    }

    // ---- from EpgHelper.4.java ----
    /*
     * Holds app-wide EPG state and a mix of UI, listener, networking and playback helpers that other
     * screens reach through this object. Static flags and caches are shared by every instance, while
     * listeners live in listeners2, with extras mapping a key to the listener registered under it.
     * playChannel picks a zap or stream path and queues tasks on TaskManager, and startStreamPlayer
     * builds a positional argument list and hands it to postToHandler. initSslTrustManager must run
     * once with a real activity or application context before HTTPS traffic, because it replaces the
     * process-wide socket factory and hostname verifier. getFolderTree turns the flat list from
     * getListing into a tree of FolderNode groups.
     */

    // The main genres come first; the detailed subgenres are only added to the full list.
    public final List getGenreList(boolean mainOnly) {
        List genres;
        if (mainOnly) {
            genres = this.genresMain;
        } else {
            genres = this.allGenres;
        }
        // The list is built only when the cached one for the requested kind is null; mainOnly
        // yields the ten top-level entries, otherwise those ten are followed by 37 single-code
        // entries, 47 in all.
        if (genres == null) {
            ArrayList list = new ArrayList();
            genres = list;
            // Top-level entries pass several trailing values (id 1 passes nine, 16 through 24),
            // while each detailed entry below passes only its own id.
            list.add(new RangeSpec(1, R.string.genre_movie, 16, 17, 18, 19, 20, 21, 22, 23, 24));
            list.add(new RangeSpec(2, R.string.genre_news, 32, 34, 35, 36));
            list.add(new RangeSpec(3, R.string.genre_show, 48, 50, 51));
            list.add(new RangeSpec(4, R.string.genre_sports, 64));
            list.add(new RangeSpec(5, R.string.genre_children, 80, 82));
            list.add(new RangeSpec(6, R.string.genre_music, 96));
            list.add(new RangeSpec(7, R.string.genre_arts, 112));
            list.add(new RangeSpec(8, R.string.genre_social, 128, 130));
            list.add(new RangeSpec(9, R.string.genre_education, 144, 145, 149, 150));
            list.add(new RangeSpec(10, R.string.genre_hobby, 160, 161, 175));
            if (!mainOnly) {
                list.add(new RangeSpec(16, R.string.genre_movie, 16));
                list.add(new RangeSpec(17, R.string.genre_movie_detective, 17));
                list.add(new RangeSpec(18, R.string.genre_movie_adventure, 18));
                list.add(new RangeSpec(19, R.string.genre_movie_scifi, 19));
                list.add(new RangeSpec(20, R.string.genre_movie_comedy, 20));
                list.add(new RangeSpec(21, R.string.genre_movie_soap, 21));
                list.add(new RangeSpec(22, R.string.genre_movie_romance, 22));
                list.add(new RangeSpec(23, R.string.genre_movie_history, 23));
                list.add(new RangeSpec(24, R.string.genre_movie, 24));
                list.add(new RangeSpec(32, R.string.genre_news, 32));
                list.add(new RangeSpec(34, R.string.genre_news_magazine, 34));
                list.add(new RangeSpec(35, R.string.genre_news_docu, 35));
                list.add(new RangeSpec(36, R.string.genre_news_debate, 36));
                list.add(new RangeSpec(48, R.string.genre_show, 48));
                list.add(new RangeSpec(50, R.string.genre_show_variety, 50));
                list.add(new RangeSpec(51, R.string.genre_show_talk, 51));
                list.add(new RangeSpec(64, R.string.genre_sports, 64));
                list.add(new RangeSpec(66, R.string.genre_sports_mag, 66));
                list.add(new RangeSpec(67, R.string.genre_sports_soccer, 67));
                list.add(new RangeSpec(80, R.string.genre_children, 80));
                list.add(new RangeSpec(81, R.string.genre_children_preschool, 81));
                list.add(new RangeSpec(82, R.string.genre_children_entertainment, 82));
                list.add(new RangeSpec(96, R.string.genre_music, 96));
                list.add(new RangeSpec(112, R.string.genre_arts, 112));
                list.add(new RangeSpec(118, R.string.genre_arts_cinema, 118));
                list.add(new RangeSpec(128, R.string.genre_social, 128));
                list.add(new RangeSpec(130, R.string.genre_social, 130));
                list.add(new RangeSpec(131, R.string.genre_sitcom, 131));
                list.add(new RangeSpec(144, R.string.genre_education, 144));
                list.add(new RangeSpec(145, R.string.genre_education_nature, 145));
                list.add(new RangeSpec(147, R.string.genre_education_medicine, 147));
                list.add(new RangeSpec(149, R.string.genre_education_spiritual, 149));
                list.add(new RangeSpec(150, R.string.genre_education, 150));
                list.add(new RangeSpec(160, R.string.genre_hobby, 160));
                list.add(new RangeSpec(161, R.string.genre_hobby_travel, 161));
                list.add(new RangeSpec(165, R.string.genre_hobby_cooking, 165));
                list.add(new RangeSpec(175, R.string.genre_hobby, 175));
            }
        }
        // The result is cached per flag, so every later call returns this same list instance and
        // any change a caller makes to it is seen by later callers.
        if (mainOnly) {
            this.genresMain = genres;
        } else {
            this.allGenres = genres;
        }
        return genres;
    }

    public final void showTimelineHelp(Activity activity) {
        // Shown at most once: help_2 is set before the dialog opens, so the hint won't return even
        // if showing the dialog fails.
        if (AppPreferences.init(activity).getBoolean2("help_2", false)) {
            return;
        }
        AppPreferences.init(activity).setBoolean("help_2", true);
        showMessageDialog(R.string.help_didyouknow, R.string.help_timeline_click, obtain(getActivity()).getAlertDialogTheme(), activity);
    }

    public final void addListener(PropertyChangeListener propertyChangeListener) {
        CopyOnWriteArrayList listeners = this.listeners2;
        listeners.size();
        // Keeps at most one copy of a given listener instance.
        if (listeners.contains(propertyChangeListener)) {
            return;
        }
        listeners.add(propertyChangeListener);
    }

    public final void addListenerUnique(PropertyChangeListener propertyChangeListener) {
        CopyOnWriteArrayList listeners = this.listeners2;
        listeners.size();
        if (listeners.contains(propertyChangeListener)) {
            return;
        }
        // Walks backwards so removing an element doesn't shift indices still to be visited; every
        // listener of the exact same runtime class is dropped, then the new one is appended,
        // leaving one listener per class. If this very instance is already present, nothing
        // changes.
        for (int index = listeners.size() - 1; index >= 0; index--) {
            if (((PropertyChangeListener) listeners.get(index)).getClass().equals(propertyChangeListener.getClass())) {
                listeners.remove(index);
            }
        }
        listeners.add(propertyChangeListener);
    }

    public final String getInstallerPackageName() {
        try {
            // Needs activityRef set and alive; a null reference or a cleared activity throws here
            // and the outer catch returns an empty string.
            Application application = this.activityRef.get().getApplication();
            Context context = (Context) this.activityRef.get();
            PackageManager packageManager = application.getPackageManager();
            // From API level 30 getInstallSourceInfo is tried first; if it throws, control falls
            // through to the older getInstallerPackageName call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    return packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return packageManager.getInstallerPackageName(application.getPackageName());
        } catch (Exception e) {
            return "";
        }
    }

    public final boolean hasScheduleChanged(List newTimers) {
        TimerData timer;
        // Null or empty input returns false without reading the database.
        if (newTimers == null || newTimers.size() <= 0) {
            return false;
        }
        ArrayList oldTimers = Database.parseTimers(this.database.getTimersCursor(0));
        ArrayList keys = new ArrayList();
        Date existing = new Date();
        Iterator newIterator = newTimers.iterator();
        while (newIterator.hasNext()) {
            timer = (TimerData) newIterator.next();
            // Only incoming timers whose priority isn't 1 and whose end lies in the future produce
            // a key; a timer that ended a minute ago is left out.
            if (timer.priority != 1 && timer.end.after(existing)) {
                keys.add(timer.name + Database.getTimeStampFormat().format(timer.begin) + Database.getTimeStampFormat().format(timer.end));
            }
        }
        // A different count alone reports a change; otherwise every stored timer's name-and-times
        // string must be found among the keys.
        if (keys.size() != oldTimers.size()) {
            keys.size();
            oldTimers.size();
            return true;
        }
        Iterator oldIterator = oldTimers.iterator();
        while (oldIterator.hasNext()) {
            timer = (TimerData) oldIterator.next();
            if (!keys.contains(timer.name + Database.getSqlDateFormatAlt().format(timer.begin) + Database.getSqlDateFormatAlt().format(timer.end))) {
                Database.getSqlDateFormatAlt().format(timer.begin);
                Database.getSqlDateFormatAlt().format(timer.end);
                return true;
            }
        }
        return false;
    }

    public final ProgressDialog createProgressDialog(Activity activity, int messageRes) {
        return showProgressDialog(messageRes, getAlertDialogTheme2(), activity);
    }

    public final void registerListener(PropertyChangeListener propertyChangeListener, String str) {
        HashMap listenersByKey = this.extras;
        // An earlier listener under this key is removed first, so each key holds one listener; the
        // new one still goes through addListener's duplicate check.
        if (listenersByKey.containsKey(str)) {
            removeListener((PropertyChangeListener) listenersByKey.get(str));
        }
        addListener(propertyChangeListener);
        listenersByKey.put(str, propertyChangeListener);
    }

    public final void showStyledToast(Context context, int duration, int color, String message) {
        try {
            Toast toast = Toast.makeText(context, message, duration);
            // Styling reaches into the toast's default view; where getView() returns null, as for
            // plain text toasts on newer Android versions, the inner catch swallows the failure
            // and the toast is shown unstyled.
            try {
                toast.getView().getBackground().setTintList(ContextCompat.getColorStateList(context, color));
                ((TextView) toast.getView().findViewById(android.R.id.message)).setTextColor(getColor2(R.attr.colorTextMain));
                toast.getView().findViewById(android.R.id.message).setAlpha(1);
            } catch (Exception e) {
            }
            toast.show();
        } catch (Exception e2) {
            // Failures creating or showing the toast are logged, not rethrown.
            logError("showToastStyled", e2);
        }
    }

    @Override
    public final void finalize() throws Throwable {
        this.database.close();
        super.finalize();
    }

    public final void postToHandler(Object value, String event) {
        Objects.toString(value);
        // run() is called directly, so the work starts on the calling thread with this helper, the
        // event name and the value; the trailing 2 is passed through unchanged.
        new android.support.v4.media.h_2(this, event, value, 2).run();
    }

    public final void playChannel(Activity activity, int tunerCount, Service2 service, boolean isManualZap, boolean isMultiEpg, boolean isEpgView, String serviceRef, ProgramEvent event) {
        String serviceName;
        BaseTimerFragment currentService = BaseActivity.currentService;
        if (service != null) {
            // With a null service the task labels fall back to "Unknown".
            serviceName = service.name;
        } else {
            serviceName = "Unknown";
        }

        // Three paths: multi-EPG queues a zap task and then a stream task; fewer than one tuner
        // asks the user; otherwise a stream task is queued directly.
        if (isMultiEpg) {
            TaskManager.getInstance(activity).addTask(new ZapFailedAction(StringUtils.concat("Zap", serviceName), 2, service, false, true));
            try {
                // Puts one second between queueing the zap task and the stream task; the pause
                // blocks the calling thread.
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            TaskManager.getInstance(activity).addTask(new PlayerToastAction(StringUtils.concat("Stream ", serviceName), service, isManualZap, isEpgView, event, activity));
        } else if (tunerCount < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
            builder.setTitle(R.string.zap);
            builder.setMessage(R.string.only_one_tuner);
            builder.setPositiveButton(R.string.yes, new ZapStreamClickListener(this, activity, serviceName, service, isManualZap, isEpgView, 0));
            builder.setNegativeButton(R.string.no, new ZapStreamClickListener(this, service, activity, serviceName, isManualZap, isEpgView));
            builder.setNeutralButton(R.string.always, new ZapStreamClickListener(this, activity, serviceName, service, isManualZap, isEpgView, 2));
            try {
                // If the dialog can't be shown, the failure is ignored and nothing is queued.
                builder.create().show();
            } catch (Exception ignored) {
            }
        } else if (service != null) {
            // A non-null serviceRef selects the Android TV stream action; otherwise a plain stream
            // task without an activity is queued. A null service with at least one tuner queues
            // nothing.
            if (serviceRef != null) {
                TaskManager.getInstance(activity).addTask(new AndroidTvStreamAction(StringUtils.concat("Stream Android TV ", serviceName), service, serviceRef));
            } else {
                TaskManager.getInstance(activity).addTask(new PlayerToastAction(StringUtils.concat("Stream ", serviceName), service, isManualZap, isEpgView, event, null));
            }
        }
    }

    public final void initSslTrustManager(Context context) {
        try {
            // Contexts whose class simple name is ReceiverRestrictedContext or ContextImpl are
            // skipped and leave channelStore null, so a later call with another context can still
            // do the setup.
            if (channelStore == null && context != null && !context.getClass().getSimpleName().equals("ReceiverRestrictedContext") && !context.getClass().getSimpleName().equals("ContextImpl")) {
                // The key store location statics are assigned before the CertificateSettings
                // constructor runs.
                CertificateSettings.keyStoreDir = "private";
                CertificateSettings.keyStoreFile = "sslkeys.bks";
                SSLContext instance = SSLContext.getInstance("TLS");
                this.channelStore = new CertificateSettings(context);
                // The ignore_certs preference is copied onto the trust manager once, at setup
                // time.
                this.channelStore.ignoreCertificates = AppPreferences.init(context).getBoolean2("ignore_certs", false);
                instance.init(null, new X509TrustManager[]{this.channelStore}, new SecureRandom());
                // Replaces the process-wide default socket factory, so every HttpsURLConnection
                // opened afterwards goes through this trust manager.
                HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
                CertificateSettings certSettings = this.channelStore;
                // The current default verifier is wrapped rather than replaced, and the wrapper
                // needs it non-null.
                HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                if (defaultHostnameVerifier == null) {
                    throw new IllegalArgumentException("The default verifier may not be null");
                }
                HttpsURLConnection.setDefaultHostnameVerifier(new MemorizingHostnameVerifier(certSettings, defaultHostnameVerifier));
            }
        } catch (Exception e) {
            // Any failure is only logged; if it comes after channelStore was assigned, later calls
            // will not retry the setup.
            logError("SSL: Error in MemorizingTrustManager", e);
        }
    }

    // Builds the folder tree for the folder chooser; returns the root nodes and the sorted path list.
    public final Object[] getFolderTree(boolean includeHidden) {
        ArrayList locations = new ArrayList();
        // Only with includeHidden do the locations saved for the current profile decide each
        // node's flag; otherwise every node gets true.
        if (includeHidden) {
            locations = obtain(getContext(false)).database.getLocations(AppPreferences.getInstance().getProfileIdIfOther(), true).paths;
        }
        ArrayList roots = new ArrayList();
        // The flag passed to getListing is the inverse of includeHidden.
        PathHelper listing = getListing(null, !includeHidden, false);
        ArrayList paths = new ArrayList(listing.paths);
        Collections.sort(paths);
        String currentPath = getMovieDir(true);
        // Walking from the end, an entry at index above 0 that matches the movie directory is
        // moved to the front: sorted [/a/, /hdd/movie/, /z/] with movie directory /hdd/movie/
        // becomes [/hdd/movie/, /a/, /z/].
        for (int index = paths.size() - 1; index >= 0; index--) {
            if (index > 0 && PathHelper.isSamePath((String) paths.get(index), currentPath)) {
                paths.remove(index);
                paths.add(0, currentPath);
            }
        }
        Iterator it = paths.iterator();
        int i = 0;
        while (it.hasNext()) {
            String path = (String) it.next();
            // i is the node's index in paths, so leaf nodes point back into the returned sorted
            // list; group folders created below get -1.
            FolderNode node = new FolderNode(path, i, !includeHidden || locations.contains(path));
            FolderNode parent = findGroupByPath(roots, node);
            if (parent != null) {
                parent.children.add(node);
            } else {
                // With no matching group, the path is cut back one directory per pass,
                // /hdd/movie/a/ to /hdd/movie/ to /hdd/, and each level becomes a group wrapping
                // the previous node. This ends when an existing group adopts the chain or the path
                // reaches "/" and the top node becomes a root. A path without a trailing slash
                // skips this loop and is not added to any list.
                while (path.endsWith("/") && parent == null) {
                    path = path.substring(0, path.length() - 1);
                    if (path.contains("/")) {
                        path = path.substring(0, path.lastIndexOf("/") + 1);
                    }
                    if (!path.equals("/") && path.length() > 0) {
                        FolderNode parentFolder = new FolderNode(path, -1, false);
                        parentFolder.isGroup = true;
                        parent = findGroupByPath(roots, parentFolder);
                        if (parent != null) {
                            parent.children.add(parentFolder);
                        }
                        parentFolder.children.add(node);
                        node = parentFolder;
                    } else {
                        roots.add(node);
                        break;
                    }
                }
            }
            i++;
        }
        ArrayList result = new ArrayList();
        Iterator it2 = roots.iterator();
        while (it2.hasNext()) {
            FolderNode next = (FolderNode) it2.next();
            FolderNode folder = next;
            boolean groupFolder = false;
            // Collapse chains of group folders that hold only one child
            while (folder.isGroup && folder.children.size() == 1) {
                folder = folder.children.get(0);
                groupFolder = true;
            }
            // groupFolder records whether collapsing happened; group /hdd/ holding only group
            // /hdd/movie/ holding one node yields that node in place of /hdd/.
            if (groupFolder) {
                result.add(folder);
            } else {
                result.add(next);
            }
        }
        // Element 0 is the list of top-level nodes, element 1 the reordered path list the node
        // indexes refer to.
        return new Object[]{result, paths};
    }

    public final boolean isPackageInstalled(String packageName) {
        try {
            // Returns false without a live context or for a null name; NameNotFoundException means
            // not installed, while any other exception yields true.
            if (this.contextRef != null && this.contextRef.get() != null && packageName != null) {
                PackageManager packageManager = this.contextRef.get().getPackageManager();
                try {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                return false;
            }
            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    public final PathHelper getListing(String str, boolean z, boolean z2) {
        // The last argument is true unless the static cancelled flag is set.
        return findMovieLocations(str, z, z2, !obtain(getContext(false)).cancelled);
    }

    public final boolean isLegacyVersion() {
        // Compares the app_version_code string resource as text; only the exact strings "4" or "3"
        // match.
        return "4".equals(getString3(R.string.app_version_code)) || "3".equals(getString3(R.string.app_version_code));
    }

    public final void startStreamPlayer(Service2 service, Activity activity, ProgramEvent event) {
        // service must be non-null; event may be null, which leaves every event field below as an
        // empty string.
        String serviceName = service.name;
        String refStr = service.getServiceRef();

        String title = "";
        String timer = "";
        String begin = "";
        String end = "";
        String serviceTitle = "";
        String description = "";

        if (event != null) {
            title = event.getTitle();
            // Whole minutes by integer division: 5430 seconds gives "90".
            timer = event.durationSeconds / 60 + "";
            begin = event.getStartMillis() + "";
            end = event.getEndMillis() + "";
            if (event.parent != null)
                serviceTitle = event.parent.getTitle();

            if (event.longDescription != null)
                description = event.longDescription;
            else {
                // Without a long description, shortDescription is looked up as a bouquet name and
                // that bouquet's name is used; if nothing matches, the description stays empty.
                Bouquet b = obtain(activity).findBouquetByName(event.shortDescription);
                if (b != null)
                    description = b.bouquetName;
            }
        }

        AppUtils epg = obtain(activity);
        String port = AppPreferences.init(this.getContext(false)).getStringWithDefault("edittext_port_streaming_service", "");
        String streamPort = port.trim().length() == 0 ? "554" : port;
        // Entries are positional: title, URL, the fixed "svc" marker, ref, name, minutes, begin,
        // end, parent title, description, a "false" flag and three nulls. Arrays.asList makes the
        // list fixed-size.
        List secondaryText = Arrays.asList(
                title,
                "rtsp://" + AppPreferences.init(this.getContext(false)).getStringWithDefault("edittext_host_internal", "") + ":" + streamPort + "?" + refStr,
                "svc",
                refStr,
                serviceName,
                timer,
                begin,
                end,
                serviceTitle,
                description,
                "false",
                null,
                null,
                null);

        // Posted through the helper obtained for the activity, not necessarily this instance.
        epg.postToHandler(secondaryText, "STREAM_PLAYER");
    }

    // ---- from EpgHelper.5.java ----
    /*
     * Keeps shared EPG state and runs three background jobs on it. The first fetches bouquets from the
     * receiver and writes them through the database. The second downloads missing movie covers over
     * the remote file system. The third re-runs saved search requests and posts a notification for
     * each one that has matches. Every job reads the database field, which must be set before any of
     * them is called, and reports progress or completion through obtain(context).postToHandler with
     * string keys. Failures are logged or rethrown, never returned.
     */

    /**
     * Fetches the bouquets, numbers them, saves them for the profile and then announces
     * BOUQUET_DATA_AVAILABLE. The bouquet argument is not used in saving.
     */
    public final void saveBouquetItems(int profileId, boolean bRefreshData, Bouquet bToSave) {

        Objects.toString(bToSave);

        try {
            // Starts from the in-memory bouquets, so if the receiver returns nothing, the current
            // list is written again rather than nothing.
            ArrayList<Bouquet> bouquetsLocal = new ArrayList<>();

            if (bouquets != null) {
                bouquetsLocal.addAll(bouquets);
            }

            // Returns without saving in offline mode, or when the internal host preference (an
            // empty string if unset) is not reachable.
            if (forContext(getAppContext(false)).offlineMode
                    || !WebifConnection.getInstance().isHostReachable(
                    AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""))) {

                return;
            }

            // DISABLE STRICT MODE
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Lets the network calls below run when this is called on the main thread, where
                // strict mode would otherwise reject them.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                log("Disabled strict mode", false, false, false);
            }

            List<Bouquet> bouquetList = WebifConnection.getInstance().getBouquets(getAppContext(false), bRefreshData);
            // A non-empty fetched list replaces the local copy. A null or empty one keeps the copy
            // taken from memory.
            if (bouquetList != null && bouquetList.size() > 0) {

                bouquetsLocal.clear();
                bouquetsLocal.addAll(bouquetList);

                // Positions follow the receiver's order and start at 0, so three bouquets get 0, 1
                // and 2.
                int pos = 0;
                for (Bouquet bq : bouquetList) {
                    bq.position = pos;
                    pos++;
                }
            }

            // Nothing is written or announced when both the receiver and memory hold no bouquets.
            if (bouquetsLocal.size() > 0) {

                log("Saving " + bouquetsLocal.size() + " to database. Profile: " + profileId, false, false, false);

                for (Bouquet bq : bouquetsLocal) {
                    String bouquetName = bq.bouquetName;
                    bq.getServices().size();
                }

                // Save the changes to database
                synchronized (database) {
                    // The write is serialized with any other block that locks the same database
                    // object.
                    database.saveTimers(profileId, bouquetsLocal, false, false);
                }

                if (!active) {
                    bouquets.clear();
                    activeListeners.clear();
                    clearPendingRequests();
                    getAllBouquets();
                }
                // Sent after every save, whether or not the in-memory state was reset.
                obtain(getAppContext(false)).postToHandler(null, "BOUQUET_DATA_AVAILABLE");
            }
        } catch (Exception e) {
            // Any failure, including a null database, is logged and swallowed.
            StringUtils.logException(e, new StringBuilder("ERROR: BQ: Update error"), true, false, false);
        }

        Objects.toString(bToSave);
    }

	// The third flag is not used here.
	public final void saveBouquets(int profileId, boolean bRefreshData, boolean ignored) {

		// Delegates with no bouquet to save.
		saveBouquetItems(profileId, bRefreshData, null);
	}

	/**
	 * Fetches covers only for movies whose cover column is null, trying up to four file names per
	 * movie, and stores each image it finds as that movie's cover.
	 */
	public final void saveCoverFiles(){

		try {
			Database db = database;
			Cursor moviesCursor = db.getMoviesCursor(0, null);
			int indexServiceRefFile = moviesCursor.getColumnIndex("servicereffile");
			int indexCover = moviesCursor.getColumnIndex("cover");
			ArrayList movies = new ArrayList<>();

			// The cursor is read to the end and closed before any transfer starts.
			for (moviesCursor.moveToFirst(); !moviesCursor.isAfterLast(); moviesCursor.moveToNext()) {
				if (moviesCursor.getBlob(indexCover) == null) {
					movies.add(moviesCursor.getString(indexServiceRefFile));
				}
			}

			if (!moviesCursor.isClosed()) {
				moviesCursor.close();
			}

			log("Singleton: Searching for cover for movies count: " + movies.size(), false, false, false);

			WebifConnection connection = WebifConnection.getInstance();
			Context context = getAppContext(false);

			log("getAndSaveCoverFiles", false, false, false);
			String runningServiceRef = "";

			RemoteFileSystem ftpClient = connection.openFtpConnection();

			if (ftpClient != null) {
				try {
					ftpClient.prepareDataConnection();
					ftpClient.enterPassiveMode();
					ftpClient.prepareBinaryMode();

					// Sends the total first, then each 0-based index before its download, so
					// progress can be shown as i of total.
					obtain(context).postToHandler(movies.size(), "PROGRESS_COVER_START");

					for (int i = 0; i < movies.size(); i++) {

						String serviceRef = (String) movies.get(i);
						try {
							obtain(context).postToHandler(i, "PROGRESS_COVER_COUNT");

							// Keeps the text from the slash after the first ':' of ':/'. For
							// example, '1:0:0:0:/hdd/movie/a.ts' gives '/hdd/movie/a.ts'. Without
							// ':/', indexOf gives -1, and -1 + 1 = 0 keeps the whole string.
							runningServiceRef = serviceRef.substring(serviceRef.indexOf(":/") + 1);

							InputStream imageStream = null;
							// Paths with no dot after position 0 are skipped, since there is no
							// extension to replace.
							int index = runningServiceRef.lastIndexOf(".");
							if (index > 0) {
								String coverFilePart = runningServiceRef.substring(0, index);
								// Tries name.jpg, then name.png, then both again with the name
								// passed through fixEncoding. The first non-null stream wins.
								String coverFile = coverFilePart + ".jpg";
								imageStream = ftpClient.retrieveFileStream(coverFile);
								if (imageStream == null) {
									coverFile = coverFilePart + ".png";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFileStream(coverFile);
								}
								if (imageStream == null) {
									String fixedCoverFilePart = WebifConnection.encodeUmlauts(coverFilePart);
									coverFile = fixedCoverFilePart + ".jpg";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFileStream(coverFile);
								}

								if (imageStream == null) {
									String fixedCoverFilePart = WebifConnection.encodeUmlauts(coverFilePart);
									coverFile = fixedCoverFilePart + ".png";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFileStream(coverFile);
								}

								if (imageStream != null) {
									log("getAndSaveCoverFiles: Cover found " + coverFile, false, false, false);
									// The image is decoded with the limits 500 and 500, and the
									// pending command is completed before the cover is saved and
									// the next file is requested.
									Bitmap coverImage = WebifConnection.getSafeBitmap(imageStream, ftpClient, coverFile, 500, false, 500);
									ftpClient.completePendingCommand();
									db.saveMovieCover(serviceRef, coverImage);
								}
							}

						} catch (OutOfMemoryError oome) {
							// Running out of memory skips only this movie, and the loop goes on
							// with the same connection.
							log("Exception loading cover: Out of memory " + runningServiceRef, false, false, false);
						} catch (Exception ex) {
							log("Exception loading cover: " + runningServiceRef, false, false, false);
							try {
								// Any other error closes the connection and opens a new one, so
								// the next movie does not reuse a connection left mid-transfer.
								ftpClient.disconnect();
							} catch (IOException e) {
								// Ignore
							}
							// Reconnect after a failed transfer
							ftpClient = connection.openFtpConnection();
						}
					}
				} catch (OutOfMemoryError oome) {
					log("Exception loading cover: Out of memory " + runningServiceRef, false, false, false);
				} catch (Exception ex) {
					log("Exception loading cover: " + runningServiceRef, false, false, false);
				} finally {
					try {
						// Closes whichever connection is current at the end, including one
						// reopened inside the loop, even after a failure outside the per-movie
						// handling.
						ftpClient.disconnect();
					} catch (IOException e) {
						// Ignore
					}
				}
			} else {
				log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
			}

		} catch(Throwable localThrowable) {	throw rethrow(localThrowable);}
	}

	/**
	 * Reads all saved search requests, then for each enabled one queries the matching events and
	 * posts one inbox notification per title. All requests are read and their cursor closed before
	 * any event query runs.
	 */
	public final void executeSearchRequests(Context context)
	{
		try {
			log("Singleton: ExecuteSearchRequests", false, false, false);
			Database db = database;

			ArrayList<EventSearchQuery> saList = new ArrayList<>();
			Cursor requestCursor = db.getSearchRequests();

			try {

				for(requestCursor.moveToFirst(); !requestCursor.isAfterLast(); requestCursor.moveToNext()) {
					EventSearchQuery esq = new EventSearchQuery();

					int titleIndex = requestCursor.getColumnIndex("title");
					String value = requestCursor.getString(titleIndex);
					esq.title = value;

					int matchIndex = requestCursor.getColumnIndex("match");
					value = requestCursor.getString(matchIndex);
					esq.description = value;

					int bouquetsIndex = requestCursor.getColumnIndex("bouquets");
					String queryChannelRefs = requestCursor.getString(bouquetsIndex);
					ArrayList channelRefs = esq.channelRefs;

					// The comma-separated bouquets column becomes the channel references. A null
					// or empty value clears the list instead.
					if (queryChannelRefs != null && queryChannelRefs.length() != 0) {
						String[] refs = queryChannelRefs.split(",");
						Collections.addAll(channelRefs, refs);
					} else {
						channelRefs.clear();
					}

					int columnIndex = requestCursor.getColumnIndex("servicerefs");
					String columnValue = requestCursor.getString(columnIndex);
					esq.setServiceRefs(columnValue);

					columnIndex = requestCursor.getColumnIndex("exclude");
					columnValue = requestCursor.getString(columnIndex);
					esq.setFilters(columnValue);

					columnIndex = requestCursor.getColumnIndex("include");
					columnValue = requestCursor.getString(columnIndex);
					esq.setTags(columnValue);

					columnIndex = requestCursor.getColumnIndex("enabled");
					columnValue = requestCursor.getString(columnIndex);
					esq.setEnabled(columnValue);

					columnIndex = requestCursor.getColumnIndex("dt_from");
					columnValue = requestCursor.getString(columnIndex);
					esq.duration = columnValue;

					columnIndex = requestCursor.getColumnIndex("dt_to");
					columnValue = requestCursor.getString(columnIndex);
					esq.channel = columnValue;

					columnIndex = requestCursor.getColumnIndex("type");
					esq.searchType = requestCursor.getInt(columnIndex);
					columnIndex = requestCursor.getColumnIndex("fulltext");
					int filter = requestCursor.getInt(columnIndex);
					// Full-text matching is on only when the stored value is exactly 1.
					esq.hasFilter = filter == 1;

					columnIndex = requestCursor.getColumnIndex("lastbegin");
					columnValue = requestCursor.getString(columnIndex);
					esq.end = columnValue;

					columnIndex = requestCursor.getColumnIndex("endtime");
					columnValue = requestCursor.getString(columnIndex);
					esq.start = columnValue;

					// Add search request to the list
					saList.add(esq);
				}
			} finally {
				requestCursor.close();
			}

			Iterator iterator = saList.iterator();

			while(iterator.hasNext()) {
				EventSearchQuery esq = (EventSearchQuery)iterator.next();
				// Disabled requests are skipped without querying events.
				if (esq.enabled) {
					Cursor csrEvents = db.getEventsCursor(esq, true);
					if (csrEvents != null) {
						try {
							int count = csrEvents.getCount();
							MessageFormat.format(context.getString(R.string.sr_found_msg), count);
							// With no matches, nothing is posted and nothing is marked.
							if (count > 0) {

								String message = MessageFormat.format(context.getString(R.string.sr_found_msg), count);
								// A single match uses its own singular text instead of the counted
								// message.
								if (count == 1) {
									message = context.getString(R.string.sr_found1_msg);
								}

								NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, "searchrequests"))
									.setSmallIcon(2131231312).setContentTitle(context.getString(R.string.sr_title_inbox) + " " + esq.title)
									.setContentText(message);

								NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
								inboxStyle.setBigContentTitle(context.getString(R.string.sr_result) + " '" + esq.title + "'");

								int entries = count;
								csrEvents.moveToFirst();

								// At most five events are listed, the rest is summarized in one line
								for(int position = 0; position < entries; ++position) {
									// With 8 matches, positions 0 to 4 each add an event line, and
									// position 5 adds one summary line formatted with 8 - 5 = 3,
									// then the loop stops.
									if (position < 5) {

										try {
											// Each line holds the start time re-formatted with the
											// full-day-name format, the title and the channel
											// name. The cursor still advances when parsing fails,
											// so the next line shows the next event.
											String title = csrEvents.getString(csrEvents.getColumnIndex("title"));
											String channel = csrEvents.getString(csrEvents.getColumnIndex("servicename"));
												inboxStyle.addLine(Database.getFullDayNameFormat().format(Database.getTimeStampFormat()
													.parse(csrEvents.getString(csrEvents.getColumnIndex("start")))) + " - " + title + " (" + channel + ")");
										} catch (ParseException e) {
											// Events with an unparsable start time are left out
										}
										csrEvents.moveToNext();
									} else {
										inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), count - position));
										break;
									}
								}

								inboxStyle.setSummaryText(message);
								builder.setStyle(inboxStyle);
								// The first match for a title takes the next ID. Later runs reuse
								// the stored ID, so the notification with that ID is replaced
								// rather than a new one added.
								int notId;
								if (!instanceCache.containsKey(esq.title)) {
									baseRequestCode = baseRequestCode + 1;
									notId = baseRequestCode;
									instanceCache.put(esq.title, notId);
									log("Using new notfication ID " + baseRequestCode, false, false, false);
								} else {
									notId = (Integer) instanceCache.get(esq.title);
									log("Using existing notfication ID " + notId, false, false, false);
								}

								Intent intent = new Intent(context, de.zenrotec.dreamepg.MainActivityTV.class);

								intent.setAction("INTENT_SEARCHREQUEST");
								// A timestamp extra makes each run's intent differ, and with
								// FLAG_UPDATE_CURRENT an existing PendingIntent with the same
								// request code takes the new extras.
								intent.putExtra("INTENTID", Database.getTimeStampFormat().format(new Date()));
								intent.putExtra("INTENT_SEARCHREQUEST", true);
								intent.putExtra("title", esq.title);
								intent.putExtra("title2", "TEST");
								log("Adding search request title " + esq.title, false, false, false);

								String notificationService = "notification";
								// FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT from Android 12 on, else FLAG_UPDATE_CURRENT
								PendingIntent pendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
									? PendingIntent.getActivity(context, notId, intent, 67108864 | 134217728)
									: PendingIntent.getActivity(context, notId, intent, 134217728);
									builder.setContentIntent(pendingIntent);
									builder.setAutoCancel(true);
								Object service = context.getSystemService(notificationService);
									NotificationManager notificationManager = ((NotificationManager)service);
									notificationManager.notify(notId, builder.build());
									// Marking happens only after notify has been called for this
									// request.
									db.markSearchResultEvents(esq);
							}
						} catch (Exception e) {
							// A failing notification must not stop the other search requests
						} finally {
							// The event cursor is closed for every enabled request, even when
							// building or posting the notification fails.
							csrEvents.close();
						}
					}
				}
			}
		} catch(Throwable localThrowable) {	throw rethrow(localThrowable);}
	}

    // ---- from EpgHelper.6.java ----
    /*
     * Fetches event lists, movie lists, locations and picons through WebifConnection and stores them
     * in the tables of the Database helper held in the database field, posting named messages such as
     * EPG_SINGLE_DATA_AVAILABLE or ERROR_OCCURED through postToHandler when work ends. updateEvents is
     * the main path: it picks fetch options from the zap_before preference and retries once for sparse
     * lists. It then replaces one service's stored events inside a transaction, writing one row per
     * bouquet that contains the service. loadPicons gathers services from bouquets, finds those
     * without a picon row and fills them from the receiver and by download. The database field must be
     * set before these methods run.
     */
    /**
     * Methods mix this instance's own database field with the instance returned by
     * EpgHelper.obtain(context), which they call for bouquet lists.
     */

    /**
     * Returns true only when a non-empty event list arrived and was processed; pNotifyError
     * switches off both zapping options and instead enables the movie-flag update and the search
     * requests after saving.
     */
    public final boolean updateEvents(String pStbConnectionId, Service2 pService, boolean pWithZappingTime, boolean pWithoutRunningGap, boolean pNotify, boolean pNotifyError)
    {
        // The profile id decides both which stored rows are replaced and which pid the new rows
        // carry, so the delete filter and the insert tagging below must stay in step.
        int mProfileId = AppPreferences.init(getContext(false)).getProfileIdIfOther();

        log("Singleton: Start updating eventlist for " + pStbConnectionId, false, false, false);

        // check if zapping time should be included
        boolean mZapBefore = false;
        String mZapValue = AppPreferences.getInstance().getStringWithDefault("zap_before", "0");
        // Zapping is forced by the argument or by zap_before "3", but never while pNotifyError is
        // set.
        if (!pNotifyError && (pWithZappingTime || "3".equals(mZapValue))) {
            mZapBefore = true;
        }

        boolean mIncludeRunning = false;
        // Same rule as above for the running-gap option, with zap_before "7".
        if (!pNotifyError && (pWithoutRunningGap || "7".equals(mZapValue))) {
            mIncludeRunning = true;
        }

        // get the events from the Box
        List mEventList = WebifConnection.getInstance().getEventList(pService, mZapBefore, mIncludeRunning);

        boolean mResult = false;

        if (mEventList != null) {
            // check if zapping time should be included and eventlist is empty
            if ("1".equals(mZapValue) && mEventList.size() < 2 && !mZapBefore) {
                if (!pNotifyError) {
                    // try again with zapping
                    log("Singleton: Received empty eventlist for " + pStbConnectionId + " Trying with zapping.", false, false, false);
                    mEventList = WebifConnection.getInstance().getEventList(pService, true, false);
                }
            } else if ("5".equals(mZapValue) && mEventList.size() < 2 && !mZapBefore) {
                if (!pNotifyError) {
                    // try again with zapping (stream)
                    log("Singleton: Received empty eventlist for " + pStbConnectionId + " Trying with zapping (stream).", false, false, false);
                    mEventList = WebifConnection.getInstance().getEventList(pService, false, true);
                }
            }

            // A null retry result lands in the empty-list error branch below, posting
            // ERROR_OCCURED and returning false.
            if (mEventList != null) {
                log("Singleton: Received eventlist for " + pStbConnectionId + " #events: " + mEventList.size(), false, false, false);
                mResult = mEventList.size() != 0;

                Database mDBHelper = this.database;
                Context mContext = mDBHelper.context;

                // parseInt throws NumberFormatException if epg_data_days holds a non-numeric
                // string.
                int mEpgDataDaysTime = Integer.parseInt(AppPreferences.init(mContext).getStringWithDefault("epg_data_days", "1"));

                // query existing events
                String mCurrentTime = Database.getTimeStampFormat().format(new Date());

                String mWhereStringEvents = "serviceref=?";
                // Rows deleted are those with no end, those not yet ended, and those that ended
                // before the cutoff from DateUtils.add and epg_data_days; rows ending between the
                // cutoff and now stay.
                mWhereStringEvents += " AND (end IS NULL OR end >= ? OR end < ?)";
                String[] mWhereArgs = new String[]{
                        Database.stripBouquetSuffix(pService.getServiceRef()),
                        mCurrentTime,
                        Database.getTimeStampFormat().format(DateUtils.add(new Date(), 5, -mEpgDataDaysTime))};

                // Profile filter: -1 matches every row except pid 999, 999 matches only pid 999, 0
                // matches only rows without pid, any other id matches its own pid.
                if (mProfileId == -1) {
                    mWhereStringEvents += " AND (pid != 999 OR pid IS NULL)";
                } else if (mProfileId == 999) {
                    mWhereStringEvents += " AND pid = 999";
                } else if (mProfileId == 0) {
                    mWhereStringEvents += " AND (pid IS NULL)";
                } else {
                    mWhereStringEvents += " AND (pid = " + mProfileId + ")";
                }

                List mTimerList = new ArrayList();
                // Start times of rows flagged sr = 1 are read before the delete so the flag can be
                // copied onto re-inserted events with the same start.
                String mWhereStringTimers = mWhereStringEvents + " AND sr = 1";
                Cursor mCursor = mDBHelper.database.query("events", null, mWhereStringTimers, mWhereArgs, null, null, null);
                try {

                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        mTimerList.add(mCursor.getString(mCursor.getColumnIndex("start")));
                        mCursor.moveToNext();
                    }

                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }

                Date mCurrentDate = new Date();
                HashMap<Bouquet, Integer> mBouquetMap = new HashMap<>();

                // Maps each bouquet holding the service to the service's index in it. If the
                // service is in no bouquet the map stays empty and no rows are inserted, although
                // the method can still return true.
                for (Bouquet mBouquet : (List<Bouquet>) EpgHelper.obtain(mContext).getAllBouquets()) {
                    int mSortorder = mBouquet.indexOfService(pService);
                    if (mSortorder >= 0) {
                        mBouquetMap.put(mBouquet, mSortorder);
                    }
                }

                // Delete and inserts share one transaction, so readers see either the old rows or
                // the complete new set once it commits.
                mDBHelper.database.beginTransactionNonExclusive();
                try {
                try {
                    // A failed delete is only logged; inserting continues and may leave old and
                    // new rows side by side.
                    mDBHelper.database.delete("events", mWhereStringEvents, mWhereArgs);
                } catch (Exception e) {
                    log(e.getMessage(), false, false, false);
                }

                ArrayList mValueList = new ArrayList();

                // Holds the end millis of the last accepted event that had an end; starting at 0
                // lets the first event pass unless its times are 0 too.
                long tmpFix = 0;
                for (int i = 0; i < mEventList.size(); i++) {
                    ProgramEvent tmpEvent = (ProgramEvent) mEventList.get(i);
                    ContentValues mValues = new ContentValues();

                    boolean mError = false;
                    // Overlap trimming example: previous event ended 20:00, this one runs 19:50 to
                    // 20:30, so start becomes 20:00 and duration 1800 s; an event ending before
                    // 20:00 is dropped entirely.
                    if (tmpEvent.getStartMillis() < tmpFix) {
                        if (tmpEvent.getEndMillis() < tmpFix) {
                            mError = true;
                        } else {
                            // move the start behind the end of the previous event
                            tmpEvent.startKey = ProgramEvent.toMinuteMillis(tmpEvent.start = new Date(tmpFix));
                            Date mEnd = tmpEvent.end;
                            if (mEnd != null && tmpEvent.start != null) {
                                tmpEvent.durationSeconds = (int) ((mEnd.getTime() - tmpEvent.start.getTime()) / 1000L);
                            }
                        }
                    }
                    // An event whose start and end both equal the fix point has zero length after
                    // trimming and is skipped.
                    if (tmpEvent.getStartMillis() == tmpFix && tmpEvent.getEndMillis() == tmpFix) {
                        mError = true;
                    }

                    if (!mError) {
                        mValues.put("timestamp", Database.getTimeStampFormat().format(mCurrentDate));
                        mValues.put("eventid", tmpEvent.tag);
                        if (tmpEvent.start != null) {
                            mValues.put("start", Database.getTimeStampFormat().format(tmpEvent.start));
                        }
                        if (tmpEvent.end != null) {
                            mValues.put("end", Database.getTimeStampFormat().format(tmpEvent.end));
                            tmpFix = tmpEvent.getEndMillis();
                        }
                        // Duration is stored in whole minutes by integer division, so 5430 s
                        // becomes 90.
                        mValues.put("duration", Integer.valueOf(tmpEvent.durationSeconds / 60));
                        mValues.put("currenttime", tmpEvent.note);
                        mValues.put("title", tmpEvent.getTitle());
                        mValues.put("description", tmpEvent.primaryName);
                        mValues.put("description_extended", tmpEvent.secondaryName);
                        mValues.put("serviceref", pService.getServiceRef());
                        mValues.put("servicename", tmpEvent.getServiceName());
                        Integer mGenre = tmpEvent.parentalRating;
                        if (mGenre != null) {
                            mValues.put("genre", mGenre);
                        }
                        // Tagging mirrors the filter above: 999 and positive ids are written,
                        // while -1 and 0 leave pid null.
                        if (mProfileId == 999) {
                            mValues.put("pid", Integer.valueOf(999));
                        } else if (mProfileId != -1 && mProfileId != 0) {
                            mValues.put("pid", Integer.valueOf(mProfileId));
                        }
                        // The key is formatted the same way as the start column, so a matching
                        // string carries over the sr flag.
                        if (mTimerList.contains(Database.getTimeStampFormat().format(tmpEvent.start))) {
                            mValues.put("sr", Integer.valueOf(1));
                        }

                        // Every event except the last links to its successor; the last one gets no
                        // nextevent columns.
                        if (i < mEventList.size() - 1) {
                            ProgramEvent mNextEvent = (ProgramEvent) mEventList.get(i + 1);
                            String mNextEventId = mNextEvent.tag;
                            // A non-numeric successor id throws before nextevent_title is put, so
                            // such rows get neither column; an id of "none" in any case also gets
                            // neither.
                            try {
                                if (mNextEventId != null && !mNextEventId.equalsIgnoreCase("none")) {
                                    mValues.put("nextevent", Integer.valueOf(Integer.parseInt(mNextEventId)));
                                }
                                if (mNextEventId == null || !mNextEventId.equalsIgnoreCase("none")) {
                                    mValues.put("nextevent_title", mNextEvent.getTitle());
                                }
                            } catch (NumberFormatException e5) {
                                // May happen, do nothing
                            }
                        }
                        // Each event is copied once per bouquet with that bouquet's name and sort
                        // index, so a service in three bouquets yields three rows per event.
                        for (Bouquet mBouquet : mBouquetMap.keySet()) {
                            ContentValues mSubValues = new ContentValues(mValues);
                            mSubValues.put("sortorder", mBouquetMap.get(mBouquet));
                            mSubValues.put("bouquet", mBouquet.bouquetName);

                            mValueList.add(mSubValues);
                        }

                    }
                }

                for (ContentValues mTmpValue : (ArrayList<ContentValues>) mValueList) {
                    mDBHelper.database.insert("events", null, mTmpValue);
                }

                log("Saved " + mValueList.size() + " events to database for service " + pService.name, false, false, false);

                // Marking success then ending commits; an exception here is only logged.
                try {
                    mDBHelper.database.setTransactionSuccessful();
                } catch (Exception e6) {
                    logError("Exception", e6);
                }
                } finally {
                    try {
                        mDBHelper.database.endTransaction();
                    } catch (Exception e6) {
                        logError("Exception", e6);
                    }
                }

                if (pNotifyError) {
                    mDBHelper.updateEpgMovies(pService.getServiceRef(), null);
                }

                if (pNotify) {
                    postToHandler(pService, "EPG_SINGLE_DATA_AVAILABLE");
                }
                log("Singleton: Done saving eventlist for " + pStbConnectionId, false, false, false);

                if (pNotifyError) {
                    // Execute search requests
                    executeSearchRequests(contextRef.get());
                }
            } else {
                log("Singleton: Empty eventlist for " + pStbConnectionId, false, false, false);
                postToHandler("Singleton: Empty eventlist for " + pStbConnectionId, "ERROR_OCCURED");
                mResult = false;
            }
        } else {
            log("Singleton: Empty eventlist for " + pStbConnectionId, false, false, false);
            postToHandler("Singleton: Empty eventlist for " + pStbConnectionId, "ERROR_OCCURED");
            mResult = false;
        }
        // Every call, successful or not, ends with a 100 ms pause; an interrupt during it is
        // swallowed.
        try {
            int WAIT_MILLISEC = BaseBroadcastReceiver.DEFAULT_CODE;
            Thread.sleep(100L);
        } catch (InterruptedException e7) {
            // Do nothing
        }
        return mResult;
    }

    /**
     * The set of service ids with a non-null picon is loaded from the picons table on the first
     * call and cached on the Database object. Later calls answer from that set without querying,
     * so picons stored afterwards are not seen while the set is kept.
     */
    public final boolean hasPicon(String pServiceRef) {
        Database mDBHelper = this.database;
        // load the set of services with a picon once
        if (mDBHelper.processedKeys == null) {
            mDBHelper.processedKeys = new HashSet<>();
            Cursor mCursor = mDBHelper.database.query("picons", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
                    null, null);
            try {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    mDBHelper.processedKeys.add(mCursor.getString(mCursor.getColumnIndex("serviceid")));
                    mCursor.moveToNext();
                }
            } finally {
                mCursor.close();
            }
        }
        return mDBHelper.processedKeys.contains(pServiceRef);
    }

    /**
     * Fetches the listing for the given locations, posts it as LOCATIONS_DATA_AVAILABLE and
     * returns how many paths it holds.
     */
    public final int updateLocations(String pLocations) {
        log("Updating locations from " + pLocations, false, false, false);
        PathHelper pathHelper = EpgHelper.obtain(getContext(false)).getListing(pLocations, true, true);

        log("Singleton: Received locations #" + pathHelper.paths.size(), false, false, false);

        postToHandler(pathHelper, "LOCATIONS_DATA_AVAILABLE");
        return pathHelper.paths.size();
    }

    /**
     * Returns null when no activity was recorded or it has been collected.
     */
    public final Activity getActivity() {
        Reference mActivityRef = this.activityRef;
        if (mActivityRef != null) {
            return (Activity) mActivityRef.get();
        }
        return null;
    }



    /**
     * Fetches recordings, rewrites their paths when needed, then syncs them into the database
     * under the current profile; a null list posts ERROR_OCCURED instead.
     */
    public final void updateMovies(String pLocationFilter, boolean pNotify) {
        log("Movies: Start updating movielist for " + pLocationFilter, false, false, false);

        List mMovieList = WebifConnection.getInstance().getMovies(pLocationFilter, false);

        if (mMovieList != null) {
            log("Movies: Received movieList for " + pLocationFilter + " #movies: " + mMovieList.size(), false, false, false);

            for (Object tmpMovieObj : mMovieList) {
                RecordingInfo tmpMovie = (RecordingInfo) tmpMovieObj;

                if (pLocationFilter != null) {
                    // Example: with a filter starting "/hdd/movie", a movie whose tags start
                    // "/media/hdd/movie" has "/media/hdd/movie/a.ts" turned into "/hdd/movie/a.ts"
                    // in tags, fileName and channel alike, so stored paths match the filter's
                    // form.
                    if (pLocationFilter.startsWith("/hdd/movie")) {
                        if (tmpMovie.tags != null) {
                            if (tmpMovie.tags.startsWith("/media/hdd/movie")) {
                                tmpMovie.tags = tmpMovie.tags.replace("/media/hdd/movie", "/hdd/movie");
                                tmpMovie.fileName = tmpMovie.fileName.replace("/media/hdd/movie", "/hdd/movie");
                                tmpMovie.channel = tmpMovie.channel.replace("/media/hdd/movie", "/hdd/movie");
                            }
                        }
                    }
                }
            }

            int mProfileId = AppPreferences.init(getContext(false)).getProfileIdIfOther();
            this.database.syncMovies(mMovieList, pLocationFilter, mProfileId, true);

            log("Movies: Done saving movielist for " + pLocationFilter, false, false, false);

            if (pNotify) {
                postToHandler(pLocationFilter, "MOVIE_DATA_AVAILABLE");
            }
        } else {
            log("Movies: Empty eventlist for " + pLocationFilter, false, false, false);
            postToHandler("Singleton: Empty movielist for " + pLocationFilter, "ERROR_OCCURED");
        }
        try {
            int WAIT_MILLISEC = BaseBroadcastReceiver.DEFAULT_CODE;
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            // Do nothing

        }
    }

    /**
     * Concatenates the selectable services of every bouquet; a service in several bouquets appears
     * once per bouquet, unlike the deduplicated list in loadPicons.
     */
    public final ArrayList getAllServices() {
        ArrayList mAllServicesList = new ArrayList();

        for (Bouquet mBouquet : (List<Bouquet>) EpgHelper.obtain(getContext(false)).getAllBouquets()) {
            mBouquet.getServices();
            mAllServicesList.addAll(mBouquet.selectableServices);
        }

        return mAllServicesList;
    }

    /**
     * Reads a raw text resource, fills the REPLACE style placeholder with fixed colors and cuts
     * out a PREMIUM block. IO failures, including a missing stream, surface as
     * IllegalStateException.
     */
    public final String readRawLicense(Context pContext, int pResourceId) {
        BufferedReader bufferedReader = null;
        // As a side effect this stores the given context as contextRef, which updateEvents later
        // uses for search requests.
        contextRef = new WeakReference(pContext);
        try {
            InputStream inputStream = pContext.getResources().openRawResource(pResourceId);
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString = readStream(bufferedReader);
                receiveString = receiveString.replace("<div style=\"REPLACE\">", "<div style=\"background-color:#ffffff;color:#000000\">");
                // Only the first block is removed, tags included; 10 is the length of
                // "</PREMIUM>", so the text resumes right after the closing tag.
                if (receiveString.contains("<PREMIUM>") && receiveString.contains("</PREMIUM>")) {
                    receiveString = receiveString.substring(0, receiveString.indexOf("<PREMIUM>")) + receiveString.substring(receiveString.indexOf("</PREMIUM>") + 10, receiveString.length());
                }
                return receiveString;
            }
            throw new IOException("Error opening license file.");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e2) {
                // Do nothing

            }
        }
    }

    public final void updatePicons() {
        loadPicons(false);
    }

    /**
     * Builds a dotted id from a fixed prefix and the app_version_code string resource.
     */
    public final String getAppId() {
        return "com.example.tvguide.tv" + "." + getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code);
    }

    /**
     * Runs only when picon use is enabled (default true) and setup is complete (default false).
     * Services lacking a picon row are filled first from the receiver and then by download;
     * pOverrideProfile adds every non-zero profile's bouquets to the scan.
     */
    public final void loadPicons(boolean pOverrideProfile) {
        if (AppPreferences.getInstance().getBoolean("check_usepicons", true)) {
            if (AppPreferences.getInstance().getBoolean("setup_complete", false)) {

                List mBouquetList;
                if (isOldAppVersion()) {
                    try {
                        // On the main thread StrictMode would reject the network fetch below, so
                        // the thread policy is relaxed to permit all before calling.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                            log("Disabled strict mode", false, false, false);
                        }

                        mBouquetList = WebifConnection.getInstance().getBouquets(getContext(false), false);
                    } catch (Exception e) {
                        AppUtils mDreamEpg = AppUtils.obtain(getContext(false));
                        mBouquetList = mDreamEpg.database.getBouquets(0, true, false);
                    }
                } else {
                    AppUtils mDreamEpg = AppUtils.obtain(getContext(false));
                    ArrayList mDbBouquetList = mDreamEpg.database.getBouquets(0, true, false);
                    mBouquetList = mDbBouquetList;
                    // Profile key "0" is skipped because its bouquets were already loaded just
                    // above.
                    if (pOverrideProfile) {
                        for (String tmpProfile : AppPreferences.init(getContext(false)).getProfileKeys()) {
                            if (Integer.parseInt(tmpProfile) != 0) {
                                mDreamEpg = EpgHelper.obtain(getContext(false));
                                mDbBouquetList.addAll(mDreamEpg.database.getBouquets(Integer.parseInt(tmpProfile), true, false));
                            }
                        }
                    }
                }


                if (mBouquetList != null) {
                    ArrayList<Service2> mServiceList = new ArrayList<>();
                    for (Bouquet mBouquet : (List<Bouquet>) mBouquetList) {
                        mBouquet.getServices();

                        List<Service2> mTmpServiceList = mBouquet.selectableServices;
                        // Old app versions scan all services of a bouquet instead of only the
                        // selectable ones.
                        if (isOldAppVersion()) {
                            mBouquet.getServices();
                            mTmpServiceList = mBouquet.allServices;
                        }
                        for (Service2 tmpService : mTmpServiceList) {
                            // contains() keeps each service once across bouquets, at a cost that
                            // grows with the square of the list size.
                            if (!mServiceList.contains(tmpService)) {
                                mServiceList.add(tmpService);
                            }
                        }
                    }

                    Database mDBHelper = this.database;
                    Context mContext = mDBHelper.context;
                    try {
                        // A LinkedHashSet drops duplicate refs while keeping order, so the count
                        // compared below is the number of distinct refs.
                        Set<String> mServiceRefSet = new LinkedHashSet<>();
                        for (Service2 mService : mServiceList) {
                            mServiceRefSet.add(mService.getServiceRef());
                        }

                        String mSqlServiceList = Database.joinQuotedNames(new ArrayList<>(mServiceRefSet));
                        String columns[] = {"serviceid", "picon"};
                        String selection = "serviceid IN(" + mSqlServiceList + ")";
                        Cursor mCursor = mDBHelper.database.query("picons", columns, selection, null, null, null, null);

                        try {
                            WebifConnection.piconCount = 0;
                            // Mismatched counts mean some services lack a picon row, e.g. 40 refs
                            // and 35 rows leave 5 to fetch; equal counts skip all fetching.
                            if (mCursor.getCount() != mServiceRefSet.size()) {

                                HashMap hashMap = Database.mapServicesMissingPicons(mCursor, mServiceList);
                                log("Picons: Get picons for services " + hashMap.size(), false, false, false);

                                if (AppPreferences.init(mContext).getBoolean("use_receiver", false)) {
                                    WebifConnection.getInstance().updatePicons(hashMap, mContext, hashMap.size(), mDBHelper);
                                }

                                // The query is run again because the receiver step may have stored
                                // picons, so only the ones still missing are downloaded.
                                if (AppPreferences.init(mContext).getBoolean("download_picons", true)) {
                                    mCursor.close();
                                    mCursor = mDBHelper.database.query("picons", columns, selection, null, null, null, null);
                                    hashMap = Database.mapServicesMissingPicons(mCursor, mServiceList);
                                    hashMap.size();
                                    WebifConnection.getInstance().downloadPicons(hashMap, mContext, hashMap.size(), mDBHelper);
                                }

                                AppPreferences.init(mContext).setBoolean("maxPiconWidthUpdated", true);

                            }
                        } finally {
                            // Closes whichever cursor is current, including the re-queried one.
                            if (mCursor != null) {
                                mCursor.close();
                                mCursor = null;
                            }
                        }
                    } catch (OutOfMemoryError err) {
                        log("OutOfMemory while loading picons", false, false, false);
                    } catch (Exception e2) {
                        StringUtils.logException(e2, new StringBuilder("Exception while loading picons "), false, false, false);
                    }
                }
            }
        }
    }

    // ---- from util.EpgHelper.java ----
    /*
     * Keeps one shared helper for the app's program guide and recordings: static flags (cancelled,
     * darkThemeEnabled, iptvModeSecondary, dvbModeSecondary, busy, stopped) steer several methods, and
     * the instance caches the recording location set, its database handle and lazy lookups.
     * findMovieLocations gathers directories over FTP or SSH, or asks the receiver for them, then
     * saves them through Database and keeps the reloaded set in fileIndex. updateAllMovieLocations
     * walks that set, posts progress messages to the handler and then refreshes movie paths. Other
     * methods decide feature defaults from the app version code and device model, hold wake and Wi-Fi
     * locks, refresh autotimers, start stream checks and send play requests to a TV over HTTP.
     */
    /**
     * One instance holds the caches and locks, while the public static fields act as process-wide
     * switches that every caller sees.
     */

    /**
     * Has three modes: with a path it collects directories and stores only when some are new; with
     * refresh it takes the receiver's list and sets default directories; otherwise it reloads from
     * the database when fileIndex is missing or was loaded with a different cached flag.
     */
    public PathHelper findMovieLocations(String pathIn, boolean cached, boolean refresh, boolean acceptCachedIfEmpty) {
        String path = pathIn;
        if (obtain(getContext(false)).iptvModeSecondary || obtain(getContext(false)).dvbModeSecondary) {
            // No locations available for IPTV or Secondary DVB
            PathHelper pathTmp = new PathHelper();
            // Built fresh on each call and not stored in fileIndex or the database.
            pathTmp.paths.add("/hdd/movies");
            return pathTmp;
        }

        Database db = this.database;

        // No paths given, we update the paths from the receiver
        if (pathIn != null && pathIn.length() > 0) {

            PathHelper h;

            // With follow_symlinks on, the FTP listing is extended by an SSH find run; with it
            // off, only the FTP listing is used.
            if (AppPreferences.init(getContext(false)).getBoolean2("follow_symlinks", false)) {
                // Updating locations from FTP
                WebifConnection ftpPlayer = WebifConnection.getInstance();
                AppPreferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                AppPreferences.init(getContext(false)).getBoolean2("include_subdirs", true);
                // h.paths becomes the candidate set, and the SSH results below are appended to
                // this same list.
                h = ftpPlayer.getFtpLocations(pathIn);
                log("Singleton: Received locations from FTP #: " + h.paths.size(), false, false, false);

                // Continue to check folders with SSH find command to also detect symlink folders
                // Only if we followed symlinks in FTP
                WebifConnection sshPlayer = WebifConnection.getInstance();
                // Decides whether -follow is added to the find command, so find also descends into
                // symlinked folders.
                boolean followSymlinks = AppPreferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                ArrayList<String> list = new ArrayList<String>();
                try {
                    // A trailing slash is added to both the search path and the trash directory so
                    // they compare equal to find output that has been normalized the same way.
                    String trashDir = AppPreferences.getInstance().getStringWithDefault("edittext_trash_dir", "/hdd/movie/.Trash");
                    if (!pathIn.endsWith("/")) {
                        path = pathIn.concat("/");
                    }
                    if (!trashDir.endsWith("/")) {
                        trashDir = trashDir.concat("/");
                    }
                    // Quote the path so it is passed to the remote shell as a single argument
                    String command = "find '" + path.replace("'", "'\\''") + "' -type d";
                    sshPlayer.executeSshCommand(followSymlinks ? command + " -follow" : command);
                    // find prints the start directory as well, so the search path itself is
                    // usually one of the accepted lines.
                    for (String line : sshPlayer.sshOutput.toString().split("\n")) {
                        if (line.startsWith(path)) {
                            String dir = line.trim();
                            if (!dir.endsWith("/")) {
                                dir = dir + "/";
                            }
                            // Skip the trash directory
                            if (dir != null && dir.length() > 0 && !trashDir.equals(dir)) {
                                list.add(dir);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // A failed or empty SSH run leaves the list empty, so the given path alone is
                // offered as the SSH result.
                if (list.size() == 0) {
                    list.add(pathIn);
                }

                // Use SSH locations only if not already in list
                ArrayList<String> paths = h.paths;
                log("Singleton: Received locations from SSH #: " + paths.size(), false, false, false);
                for (String locSSH : list) {
                    if (!paths.contains(locSSH)) {
                        // matches() must cover the whole string: letters, digits, dash, dot,
                        // underscore, space, backslash and slash only. "/hdd/movie/Film 1/"
                        // passes, while a folder containing an accented letter or a quote is never
                        // added.
                        Pattern p = Pattern.compile("^[-a-zA-Z0-9._ \\\\\\/]+");
                        Matcher m = p.matcher(locSSH);

                        if (m.matches()) { // No special characters in path
                            log("SSH only location: " + locSSH, false, false, false);
                            paths.add(locSSH);
                        }
                    }
                }
            } else {
                // Updating locations from FTP
                WebifConnection ftpPlayer = WebifConnection.getInstance();
                AppPreferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                AppPreferences.init(getContext(false)).getBoolean2("include_subdirs", true);
                h = ftpPlayer.getFtpLocations(pathIn);
                log("Singleton: Received locations from FTP #: " + h.paths.size(), false, false, false);
            }

            // The first set decides which candidates count as new; the second set is used below to
            // decide which new locations are direct children of a known location.
            PathHelper existingLocationSet = getListing(null, false, false);
            PathHelper existingLocationSetSub = getListing(null, true, false);

            // Calculate new locations
            int count = 0;
            // Example: stored {"/hdd/movie/"} and candidates {"/hdd/movie/", "/hdd/movie/a/"} give
            // count 1.
            for (String loc : h.paths) {
                if (!existingLocationSet.paths.contains(loc))
                    count++;
            }
            counter = count;

            log("Singleton: New locations: " + count, false, false, false);
            counter = count;

            // With no new location nothing is saved, and fileIndex keeps its earlier value, which
            // may still be null.
            if (count > 0) {
                // Save updated locations
                db.saveLocations(h, AppPreferences.init(getContext(false)).getProfileIdIfOther());
                // Reloading after the save makes fileIndex reflect what the database holds, not
                // the raw candidate list.
                fileIndex = db.getLocations(AppPreferences.init(getContext(false)).getProfileIdIfOther(), cached);
                keepAwake = cached;

                ArrayList<String> locationsToHide = new ArrayList<String>();
                // A candidate stays visible if it is a direct child of a stored location or of
                // another candidate. For "/hdd/movie/a/" under "/hdd/movie/", the remainder "a/"
                // splits to one part, so it is found; "/hdd/movie/a/b/" leaves "a/b/", which gives
                // two parts, so it is not found.
                for (String myPath : h.paths) {

                    boolean mainLocationFound = false;

                    ArrayList<String> paths = existingLocationSetSub.paths;
                    for (String path_inner : paths) {
                        // An exact match leaves an empty remainder, which split turns into one
                        // element, so a candidate equal to a stored location also counts as found.
                        if (myPath.startsWith(path_inner)) {
                            String tmpPath = myPath.replace(path_inner, "");
                            if (tmpPath.split("/").length > 1) {
                                // Do nothing; not child
                            } else
                                mainLocationFound = true;
                        }
                    }

                    if (!mainLocationFound) {

                        // Here the candidate itself is excluded, or every path would find itself.
                        for (String path_inner : h.paths) {
                            if (!myPath.equals(path_inner) && myPath.startsWith(path_inner)) {
                                String tmpPath = myPath.replace(path_inner, "");
                                if (tmpPath.split("/").length > 1) {
                                    // Do nothing; not child
                                } else
                                    mainLocationFound = true;
                            }
                        }
                    }

                    if (!mainLocationFound && !darkThemeEnabled && !cancelled) {
                        locationsToHide.add(myPath);
                    }
                }

                // The locations are marked disabled rather than removed, so a later call can still
                // count them as existing.
                obtain(getContext(false)).database.setLocationsEnabled(locationsToHide, false);

            }

        } else if (refresh) {

            // On the main thread, StrictMode would otherwise reject the network request to the
            // receiver made just below.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                log("You are on the main thread. Avoid network connection here", false, false, false);
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Request locations from receiver
            fileIndex = WebifConnection.getInstance().getLocations();
            if (fileIndex != null && fileIndex.paths.size() > 0) {
                log("Singleton: Received locations #: " + fileIndex.paths.size(), false, false, false);

                // Each flag starts from the stored preference and is only switched to true by the
                // scan below, so a directory seen once stays recorded as present.
                boolean hddMovie = AppPreferences.getInstance().getBoolean2("hddMovieExists", false);
                boolean mediaHddMovie = AppPreferences.getInstance().getBoolean2("mediaHddMovieExists", false);
                boolean hddTrash = AppPreferences.getInstance().getBoolean2("hddTrashDirExists", false);
                boolean mediaHddTrash = AppPreferences.getInstance().getBoolean2("mediaHddTrashDirExists", false);
                boolean hddTrashcan = AppPreferences.getInstance().getBoolean2("hddTrashcanDirExists", false);
                boolean mediaHddTrashcan = AppPreferences.getInstance().getBoolean2("mediaHddTrashcanDirExists", false);

                // Adding the slash lets "/hdd/movie" and "/hdd/movie/" match the same constant.
                for (String path_inner : fileIndex.paths) {
                    if (!path_inner.endsWith("/"))
                        path_inner += "/";
                    if (path_inner.equals("/hdd/movie/"))
                        hddMovie = true;
                    if (path_inner.equals("/media/hdd/movie/"))
                        mediaHddMovie = true;
                    if (path_inner.equals("/hdd/movie/.Trash/"))
                        hddTrash = true;
                    if (path_inner.equals("/media/hdd/movie/.Trash/"))
                        mediaHddTrash = true;
                    if (path_inner.equals("/hdd/movie/trashcan/"))
                        hddTrashcan = true;
                    if (path_inner.equals("/media/hdd/movie/trashcan/"))
                        mediaHddTrashcan = true;
                }

                String locationSettingVal = AppPreferences.init(getContext(false)).getStringWithDefault("edittext_movie_dir", "");

                // Autoconfigure default movie dir
                if (locationSettingVal == null || locationSettingVal.length() == 0) {
                    String dir_movie = "/hdd/movie";
                    // Distinguish mediahdd
                    if (!hddMovie && mediaHddMovie) {
                        dir_movie = "/media/hdd/movie";
                    }
                    log("Setting default movie dir to: " + dir_movie, false, false, false);
                    AppPreferences.init(getContext(false)).setString("edittext_movie_dir", dir_movie);

                }

                // Autoconfigure default trash dir
                locationSettingVal = AppPreferences.init(getContext(false)).getStringWithDefault("edittext_trash_dir", "");
                if (locationSettingVal == null || locationSettingVal.length() == 0) {
                    // Set default trash dir, depending on locations available
                    String dir_trash = "/hdd/movie/.Trash";
                    if (!hddTrash) {
                        if (mediaHddTrash) {
                            dir_trash = "/media/hdd/movie/.Trash";
                        } else if (hddTrashcan) {
                            dir_trash = "/hdd/movie/trashcan";
                        } else if (mediaHddTrashcan) {
                            dir_trash = "/media/hdd/movie/trashcan";
                        }
                    }
                    log("Setting default trash dir to: " + dir_trash, false, false, false);
                    AppPreferences.init(getContext(false)).setString("edittext_trash_dir", dir_trash);
                }

                db.saveLocations(fileIndex, AppPreferences.init(getContext(false)).getProfileIdIfOther());
                fileIndex = db.getLocations(AppPreferences.init(getContext(false)).getProfileIdIfOther(), cached);
                keepAwake = cached;
            } else {
                // An empty or missing answer from the receiver falls back to the stored locations,
                // so fileIndex is not left empty just because the receiver sent nothing.
                fileIndex = db.getLocations(AppPreferences.init(getContext(false)).getProfileIdIfOther(), cached);
                keepAwake = cached;
            }
        } else if (fileIndex == null || cached != keepAwake) {

                fileIndex = db.getLocations(AppPreferences.init(getContext(false)).getProfileIdIfOther(), cached);

                // Used only when the caller allows it: an empty database result is replaced by the
                // getListing result for the same cached flag.
                if (acceptCachedIfEmpty && fileIndex.paths.size() == 0) {
                    fileIndex = getListing(pathIn, cached, true);
                }

                keepAwake = cached;


        }

        return fileIndex;
    }

    /**
     * Compares the build's app_version_code resource against a fixed set. isPipEnabled uses it to
     * choose the default for picture-in-picture.
     */
    public boolean isSpecialAppVersion() {
        return "5".equals(getString3(R.string.app_version_code))
                || "14".equals(getString3(R.string.app_version_code))
                || "15".equals(getString3(R.string.app_version_code))
                || "23".equals(getString3(R.string.app_version_code))
                ;
    }

    public boolean isStandardSkin() {
        // A missing theme id gives false, and so does any id beginning with "light".
        String themeId = getThemeId(getContext(true));
        return (themeId != null && !themeId.startsWith("light"));
    }

    public boolean isOldAppVersion() {
        // Without a context reference this is false, whatever the version code says.
        boolean isOldVersion = contextRef != null && ("1".equals(getString3(R.string.app_version_code))
                || "3".equals(getString3(R.string.app_version_code))
                || "30".equals(getString3(R.string.app_version_code))
        );

        return isOldVersion;
    }

    public boolean isPipEnabled(Context c) {

        boolean disableByDefault = false;

        // Only special builds can turn the default off, and even then only when the device model
        // is not in the list below.
        if (isSpecialAppVersion()) {
            if ("AFTR".equals(Build.MODEL)
                    || "AFTKA".equals(Build.MODEL)
                    || "AFTMM".equals(Build.MODEL)
                    || "AFTGAZL".equals(Build.MODEL)
                    || (Build.MODEL != null && Build.MODEL.startsWith("AFTEU"))
            )
                ; // Fire TV default to true
            else
                disableByDefault = true; // Unknown but supported Android Version: disable by default
        }

        // A stored pip_enabled value always wins; the computation above only supplies the default
        // for when none is stored.
        boolean pipEnable = AppPreferences.init(c).getBoolean2("pip_enabled", disableByDefault == false);

        return pipEnable;
    }

    /**
     * The keepAwake parameter hides the field of the same name. Exceptions anywhere, including
     * missing system services, are logged and end the method without rethrowing.
     */
    public void acquireWakeLocks(Context context, boolean checkWIFI, boolean keepAwake) {

        try {

            if (keepAwake) {
                // Existing locks are released first, so repeated calls do not stack extra wake
                // locks.
                releaseWakeLocks();

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dreamEPG:SyncWakeLock");
                if (wakeLock != null && !wakeLock.isHeld()) {
                    this.wakeLock.acquire();
                    log("Aquiring wake lock done", false, false, false);
                } else
                    logErrorMessage("Aquiring wake lock: skipped");
            }

            // Acquire wifi only if airplane mode is not active
            if (checkWIFI && !busy && !stopped) {
                // If the setting cannot be read, the method assumes airplane mode is off and goes
                // on to take the Wi-Fi lock.
                boolean isAirplaneModeOn = false;
                try {
                    isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                } catch (Exception e) {
                    logError("Exception inisAirplaneModeOn", e);
                }


                if (!isAirplaneModeOn) {
                    WifiManager wActivity;
                    // The live activity's application context is preferred when the weak reference
                    // still holds one; otherwise the passed context supplies the service.
                    if (activityRef != null && activityRef.get() != null)
                        wActivity = (WifiManager) activityRef.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    else
                        wActivity = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiLock != null && wifiLock.isHeld())
                        wifiLock.release();
                    wifiLock = wActivity.createWifiLock(WifiManager.WIFI_MODE_FULL, "dreamEPG:SyncWifiLock");
                    wifiLock.acquire();
                    wActivity.setWifiEnabled(true);
                    log("WIFILock held: " + (wifiLock != null ? wifiLock.isHeld() : ""), false, false, false);
                    log("WIFI enabled: " + wActivity.isWifiEnabled(), false, false, false);
                    if (wActivity.getConnectionInfo() != null) {
                        log("WIFI connection: " + wActivity.getConnectionInfo().getSSID(), false, false, false);

                    }

                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connManager.getActiveNetworkInfo() != null) {
                        log("Connected: " + connManager.getActiveNetworkInfo().isConnected(), false, false, false);
                        log("ConnectedOrConnecting: " + connManager.getActiveNetworkInfo().isConnectedOrConnecting(), false, false, false);
                    }
                    // The logging above only records the state; wakeUpWifi runs after the lock is
                    // taken and Wi-Fi has been switched on.
                    wakeUpWifi(context);
                }
            }
        } catch (Exception e) {
            logError("Exception in aquireWakeLock", e);
        }
    }

    public void syncWithSettings(Context context, boolean disconnected) {
        // The Wi-Fi lock is requested only when the caller reports a disconnect and
        // check_autoupdate_wifi allows it; the wake lock depends on check_autoupdate_wakelock
        // alone. Both preferences default to true.
        acquireWakeLocks(context, disconnected && AppPreferences.init(context).getBoolean2("check_autoupdate_wifi", true),
                AppPreferences.init(context).getBoolean2("check_autoupdate_wakelock", true));
    }


    public boolean isDemoMode() {
        if (demoMode == null) {
            // Demo mode turns on through the DEMO preference or when the internal host matches one
            // of two fixed names.
            demoMode = AppPreferences.getInstance().getBoolean2("DEMO", false)
                    || "demo-host-a.example".equals(AppPreferences.init(getContext(false)).getStringWithDefault("edittext_host_internal", ""))
                    || "demo-host-b.example".equals(AppPreferences.init(getContext(false)).getStringWithDefault("edittext_host_internal", ""));
        }

        return demoMode;
    }

    /**
     * Progress messages follow a fixed order: PROGRESS_MOVIE_START carries the total, then one
     * PROGRESS_MOVIE_COUNT is sent per location with counts 1 to n, and MOVIE_DATA_AVAILABLE comes
     * last.
     */
    public void updateAllMovieLocations(boolean cached) {
        // Reads the listing with its second flag set, the same variant findMovieLocations uses for
        // its subdirectory set.
        PathHelper helpers = obtain(getContext(false)).getListing(null, true, true);
        log("Singleton: Start updating all movie locations: #" + helpers.paths.size(), false, false, false);

        obtain(getContext(false)).postToHandler(helpers.paths.size(), "PROGRESS_MOVIE_START");

        int i = 1;
        for (String path : helpers.paths) {

            // updateMovies always gets a path ending in a slash.
            if (!path.endsWith("/"))
                path += "/";
            updateMovies(path, cached);

            obtain(getContext(false)).postToHandler(i, "PROGRESS_MOVIE_COUNT");
            i++;


            // Short pause between locations
            try {
                int state = BaseBroadcastReceiver.DEFAULT_CODE;
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }


        }

        if (!obtain(getContext(false)).cancelled && !obtain(getContext(false)).darkThemeEnabled
                && !obtain(getContext(false)).iptvModeSecondary && !obtain(getContext(false)).dvbModeSecondary) {
            // Update trash directory
            updateMovies(getTrashDir(), cached);
        }

        // The movie directory is passed without a trailing slash, for example "/hdd/movie" even
        // when the setting is "/hdd/movie/".
        obtain(getContext(false)).database.replaceMoviePaths(obtain(getContext(false)).getMovieDir(false));

        postToHandler(null, "MOVIE_DATA_AVAILABLE");
        log("Singleton: Done updating all movie locations: #" + helpers.paths.size(), false, false, false);


    }


    /**
     * Returns true when a list was received and saved, or when no list came back and the player
     * has no last message. A non-empty last message, or any exception, gives false.
     */
    public boolean updateAutotimerList(boolean notify) {

        boolean result = false;
        try {
            log("Singleton: Start updating autotimerlist", false, false, false);

            List list = WebifConnection.getInstance().getAutoTimers();

            if (list != null) {
                ArrayList events = new ArrayList<>(list);
                log("Singleton: Received autotimerlist #events: " + events.size(), false, false, false);

                database.replaceAutotimers(AppPreferences.init(getContext(false)).getProfileIdIfOther(), events);

                if (notify) {
                    postToHandler(settings, "AUTOTIMER_DATA_AVAILABLE");
                }
                log("Singleton: Done saving autotimerlist", false, false, false);
                return true;
            } else {

                // Listeners are told even when no list arrived, so screens waiting on the update
                // do not keep waiting.
                if (notify) {
                    postToHandler(settings, "AUTOTIMER_DATA_AVAILABLE");
                }

                if (WebifConnection.getInstance().getLastMessage() != null && WebifConnection.getInstance().getLastMessage().length() > 0)
                    return result;

                result = true;
            }

        } catch (Exception e) {
        }

        return result;
    }


    public void checkStream(Service2 service, Activity activity) {
        startStreamCheck(service, activity, true, null);
    }

    /**
     * Each call builds a new pool with one core thread, at most two threads and a fair queue of
     * two, so stream checks never share an executor.
     */
    public void startStreamCheck(Service2 service, Activity activity, boolean showLocalNotifications, ProgramEvent event) {
        log("Start stream check task", false, false, false);

        if (helper != null) {
            helper.cancel(true);
        }

        helper = new StreamCheckTask(this, activity, this, service, showLocalNotifications, event);
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
        threadPool.allowCoreThreadTimeOut(true);
        helper.executeOnExecutor(threadPool, new String[0]);
    }

    /**
     * Example: a setting of "50" gives 50, or 10 on old builds. A setting of "abc" fails to parse,
     * leaving 1000, or 10 on old builds.
     */
    public int getMaxServices() {

        int maxServices = 1000;

        try {
            maxServices = Integer.parseInt(AppPreferences.init(getContext(false)).getStringWithDefault("max_services", "1000"));

            if (isOldAppVersion() && maxServices > 10)
                maxServices = 10;

        } catch (Exception e) {
            if (isOldAppVersion()) {
                maxServices = 10;
            }
        }

        return maxServices;
    }

    /**
     * Stored names and the looked-up name pass through normalizeChannelTitle with the same
     * arguments, so both sides of the lookup are compared in the same normalized form.
     */
    public boolean isHbbtvChannel(String eventName) {
        // initialize
        if (hbbtvChannelNames == null) {
            Database db = this.database;
            HashSet set = new HashSet<>();
            Cursor cursor = db.database.query("hbbtv_channels", null, null, null, "name", null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("name");
                while (!cursor.isAfterLast()) {
                    set.add(normalizeChannelTitle(cursor.getString(columnIndex), false, true));
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            hbbtvChannelNames = set;
        }

        boolean isHbbtvChannel = hbbtvChannelNames.contains(normalizeChannelTitle(eventName, false, true));

        if (!isHbbtvChannel)
            normalizeChannelTitle(eventName, false, true);

        return isHbbtvChannel;
    }

    /**
     * Hands over to saveBouquetItems with its flag set to true.
     */
    public void sendEventUpdate(int id, Bouquet set) {
        saveBouquetItems(id, true, set);
    }

    /**
     * A failed table delete is ignored, but the in-memory picon caches and the current picon are
     * still cleared afterwards.
     */
    public void deleteAllPicons() {
        log("Deleting all picons", false, false, false);
        Database db = this.database;
        try {
            db.database.delete("picons", null, null);
        } catch (Exception e) {
        }
        db.bitmapCache.clear();
        db.missingPicons.clear();
        db.cacheOrder.clear();
        db.processedKeys = null;
    }

    /**
     * Example: "/hdd/movie/" becomes "/hdd/movie" when withTrailingSlash is false, and
     * "/hdd/movie" becomes "/hdd/movie/" when it is true. Only one trailing separator is removed,
     * and a trailing backslash is removed only in the false case.
     */
    public String getMovieDir(boolean withTrailingSlash) {
        String dir = AppPreferences.init(getContext(false)).getStringWithDefault("edittext_movie_dir", "/hdd/movie").trim();
        if (withTrailingSlash && !dir.endsWith("/")) {
            dir = dir.concat("/");
        } else if (!withTrailingSlash && (dir.endsWith("/") || dir.endsWith("\\"))) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * When a service is given, the event argument is replaced by that service's now-playing event.
     * The request goes to host on the port returned by getVariantId(activity). Any exception is
     * logged and gives false.
     */
    public boolean sendToAndroidTv(Service2 service, Activity activity, String host, String movieDescription, ProgramEvent event) {
        try {

            if (service != null)
                event = obtain(activity).database.getNowPlayingEvent(service.getServiceRef(), service.name, activity.getString(R.string.no_details), false);

            StringBuilder url = new StringBuilder();
            url.append("http://").append(host).append(":").append(getVariantId(activity));

            ApiRequest request = new ApiRequest(url.toString());
            request.open();

            // A movie description switches the action to PLAY_MOVIE and takes the service
            // reference from the event. Without an event this throws, and the handler below
            // returns false.
            if (movieDescription != null) {
                request.addParameter("action", "PLAY_MOVIE");
                request.addParameter("movie_svcref", movieDescription);
                request.addParameter("svcref", event.getServiceRef());

            } else {
                request.addParameter("svcref", service.getServiceRef());
                request.addParameter("action", "PLAY_SVC");
            }

            if (event != null) {
                request.addParameter("event_title", event.getTitle());
                request.addParameter("event_desc", event.getCombinedName(false));
                request.addParameter("event_start", event.getStartSeconds() + "");
                // Dividing by 60 with integers sends whole minutes: 5400 becomes 90 and 5459 also
                // becomes 90.
                request.addParameter("event_duration", event.durationSeconds / 60 + "");
            }

            request.send();

            String mTitle = "Live Stream";
            if (event != null)
                mTitle = event.getTitle();

            String result = request.getResponse();
            log("Response: " + result, false, false, false);

            // Only a response starting with "OK" counts as success; the bracket check below only
            // decides whether a hint is shown.
            boolean success = result != null && result.startsWith("OK");

            // Show message to the user
            if (result != null && result.contains("[")) {
                try {

                    // Reads the two characters after the first "[" once the "]" is removed: "OK
                    // [30]" gives "30" and then 30. Fewer than two characters throws, and the
                    // inner handler ignores it.
                    int error = Integer.parseInt(result.substring(result.indexOf("[") + 1).replace("]", "").substring(0, 2));
                    // The hint is posted only for codes of 29 or more, and only while
                    // stream_api29_hint_shown is false.
                    if (error >= 29) {
                        // Requires autostart mechanism
                        if (!AppPreferences.init(activity).getBoolean2("stream_api29_hint_shown", false)) {
                            postToHandler(null, "STREAM_AUTOSTART_HINT");
                        }


                    }
                } catch (Exception e) {
                }
            }

            return success;

        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Exception while sending to Android TV "), false, false, false);
            return false;
        }
    }

    // ---- the other names the callers use for the members above ----

    // The shared instance under the accessor names the callers use; each is obtain(context).
    public static AppUtils getInstance(Context context) { return obtain(context); }
    public static AppUtils getApp(Context context) { return obtain(context); }
    public static AppUtils getUtils(Context context) { return obtain(context); }
    public static AppUtils from(Context context) { return obtain(context); }
    public static AppUtils getHelper(Context context) { return obtain(context); }
    public static AppUtils getController(Context context) { return obtain(context); }
    public static AppUtils forContext(Context context) { return obtain(context); }
    public static AppUtils getSettings(Context context) { return obtain(context); }
    public static AppUtils getProvider(Context context) { return obtain(context); }
    public static AppUtils getEvents(Context context) { return obtain(context); }
    public static AppUtils getAppState(Context context) { return obtain(context); }
    public static AppUtils getServiceCache(Context context) { return obtain(context); }
    public static AppUtils getEpgStore(Context context) { return obtain(context); }
    public static AppUtils getDataManager(Context context) { return obtain(context); }
    public static AppUtils getAppInstance(Context context) { return obtain(context); }
    public static AppUtils getDatabase(Context context) { return obtain(context); }

    // Without a context: getInstance().
    public static AppUtils getDefault() { return getInstance(); }
    public static AppUtils getCurrent() { return getInstance(); }
    public static AppUtils current() { return getInstance(); }
    public static AppUtils getCurrentInstance() { return getInstance(); }
    public static AppUtils getExistingInstance() { return getInstance(); }
    public static AppUtils getEpgHelper() { return getInstance(); }
    public static AppUtils getShared() { return getInstance(); }
    public static AppUtils getThemeHelper() { return getInstance(); }
    public static AppUtils getEventBus() { return getInstance(); }
    public static AppUtils getBroadcastManager() { return getInstance(); }

    // Logging under its other names: the four-flag form is log(), the one-argument form
    // logMessage(), and the exception form logError().
    public static void logInfo(String message, boolean isError, boolean isDebug, boolean trace) { log(message, isError, isDebug, trace); }
    public static void logMessage(String message, boolean isError, boolean isDebug, boolean trace) { log(message, isError, isDebug, trace); }
    public static void logDebug(String message, boolean isError, boolean isDebug, boolean trace) { log(message, isError, isDebug, trace); }
    public static void logWarning(String message, boolean isError, boolean isDebug, boolean trace) { log(message, isError, isDebug, trace); }
    public static void info(String message, boolean isError, boolean isDebug, boolean trace) { log(message, isError, isDebug, trace); }
    public static void log(String message) { logMessage(message); }
    public static void logInfo(String message) { logMessage(message); }
    public static void logDebug(String message) { logMessage(message); }
    public static void logWarning(String message) { logMessage(message); }
    public static void debug(String message) { logMessage(message); }
    public static void logUnknown(String message) { logMessage(message); }
    public static void logException(String message, Throwable throwable) { logError(message, throwable); }
    public static void logE(String message, Throwable throwable) { logError(message, throwable); }
    public static void error(String message, Throwable throwable) { logError(message, throwable); }

    // Posting an event (value, name) under its other names: postToHandler().
    public final void postEvent(Object value, String event) { postToHandler(value, event); }
    public final void sendEvent(Object value, String event) { postToHandler(value, event); }
    public final void notifyListeners(Object value, String event) { postToHandler(value, event); }
    public final void notifyListeners2(Object value, String event) { postToHandler(value, event); }
    public final void fireEvent(Object value, String event) { postToHandler(value, event); }
    public final void firePropertyChange(Object value, String event) { postToHandler(value, event); }
    public final void notifyChange(Object value, String event) { postToHandler(value, event); }
    public final void broadcastEvent(Object value, String event) { postToHandler(value, event); }
    public final void sendMessage(Object value, String event) { postToHandler(value, event); }
    public final void sendBroadcast(Object value, String event) { postToHandler(value, event); }
    public final void saveCount(Object value, String event) { postToHandler(value, event); }
    public final void recordCount(Object value, String event) { postToHandler(value, event); }
    public final void trackEvent(Object value, String event) { postToHandler(value, event); }
    public final void postCommand(Object value, String event) { postToHandler(value, event); }
    public final void saveSelection(Object value, String event) { postToHandler(value, event); }
    public final void setSelectedBouquet(Object value, String event) { postToHandler(value, event); }

    // Listening under its other names: addListener(), registerListener(l, key) and removeListener().
    public final void registerListener(PropertyChangeListener listener) { addListener(listener); }
    public final void addPropertyChangeListener(PropertyChangeListener listener) { addListener(listener); }
    public final void attach(PropertyChangeListener listener) { addListener(listener); }
    public final void addNamedListener(PropertyChangeListener listener, String key) { registerListener(listener, key); }
    public final void unregister(PropertyChangeListener listener) { removeListener(listener); }
    public final void unregisterListener(PropertyChangeListener listener) { removeListener(listener); }
    public final void removePropertyChangeListener(PropertyChangeListener listener) { removeListener(listener); }

    // State the callers keep on the helper: cancel flags of the running timeshift and recording
    // downloads (DownloadUtil), the wizard and dialog flags and the cached configuration contexts.
    public static boolean timeshiftCancelled = false;
    public static boolean recordingCancelled = false;
    public static boolean timeshiftStopped = false;
    public static boolean timeshiftPaused = false;
    public static boolean guidedStepActive = false;
    public static boolean dialogOpen = false;
    public static boolean forceRestart = false;
    public static Context cachedScaleContext = null;
    public static Context cachedDisplayContext = null;
    public String lastTheme;
    public AsyncTask runningTask;

    // Other names of the display, theme and resource helpers above.
    public final int getDialogTheme() { return getAlertDialogTheme(); }
    public final int getDialogTheme3() { return getAlertDialogTheme(); }
    public final int getAlternateDialogTheme() { return getAlertDialogTheme(); }
    public final int getAlertDialogTheme2() { return getAlertDialogTheme(); }
    public final String getString3(int id) { return getStringResource(id); }
    public final String getString(int id) { return getStringResource(id); }
    public final String getLocalizedString(int id) { return getStringResource(id); }
    public final int getColor2(int id) { return getThemeColor(id); }
    public final int getAttrColor(int id) { return getThemeColor(id); }
    public final int getThemeColor(Activity activity, int id) { return getThemeColorFor(activity, id); }
    public final int resolveColor(Activity activity, int id) { return getThemeColorFor(activity, id); }
    public final int getThemeResourceId(int id) { return getColorAttribute(id); }
    public final String getThemeName(Context context) { return getThemeId(context); }
    public final String getTheme(Context context) { return getThemeId(context); }
    public final boolean isDarkTheme() { return isStandardSkin(); }
    public final int getScreenWidth() { return getWindowWidth(); }
    public final int getScreenHeight() { return getWindowHeight(); }
    public final int getDisplayWidth() { return getWindowWidth(); }
    public final int getDisplayHeight() { return getWindowHeight(); }
    public final int getScreenWidth(boolean wdh, Activity activity) { return getDisplayWidth(wdh, activity); }
    public final int getScreenHeight(boolean wdh, Activity activity) { return getDisplayHeight(wdh, activity); }
    public final int getPortraitSize(boolean wdh, Activity activity) { return getDisplayWidth(wdh, activity); }
    public final int getLandscapeSize(boolean wdh, Activity activity) { return getDisplayHeight(wdh, activity); }
    public static int dp(int dp) { return dpToPx(dp); }
    public static int toPixels(int dp) { return dpToPx(dp); }
    public static int scaleDp(int dp) { return dpToPx(dp); }
    public static double getScreenInches(Activity activity) { return getScreenSizeInch(activity); }
    // Seven inches and more count as a tablet or large screen, as the adapters compare it.
    public static boolean isTablet(Activity activity) { return getScreenSizeInch(activity) >= 7.0d; }
    public static boolean isLargeScreen(Activity activity) { return getScreenSizeInch(activity) >= 7.0d; }
    public final boolean isTablet() { return isTablet(getActivity()); }
    public final boolean isLargeScreen() { return isTablet(getActivity()); }
    public final boolean isWideLayout() { return isTablet(getActivity()); }
    public final Activity getMainActivity() { return getActivity(); }
    public final Activity getCurrentActivity() { return getActivity(); }
    public final Activity getTopActivity() { return getActivity(); }
    public final Context getAppContext(boolean activityOnly) { return getContext(activityOnly); }
    public final Context getPreferenceContext(boolean activityOnly) { return getContext(activityOnly); }
    public final Context getContext() { return getContext(false); }
    public final Context getResourceContext() { return getContext(false); }
    public final ThreadPoolExecutor getExecutor(int type) { return getThreadPool(type); }
    public final Database getDbHelper() { return getDatabase(); }
    public final ProgressDialog showProgressDialog(Activity activity, int messageRes) { return createProgressDialog(activity, messageRes); }
    public final ProgressDialog showProgress(Activity activity, int messageRes) { return createProgressDialog(activity, messageRes); }
    public final void showError(Activity activity, String title, String message, boolean force) { showErrorDialog(activity, title, message, force); }
    public final void showCustomToast(Activity activity, int duration, Integer color, String message) { showStyledToast(activity, duration, color, message); }

    // The language and the font scale of a context: updateLanguage() and getScaledContext().
    public static Context applyLocale(Context context) { return updateLanguage(context); }
    public static Context getLocaleContext(Context context) { return updateLanguage(context); }
    public static Context createLocalizedContext(Context context) { return updateLanguage(context); }
    public static Context applyLanguage(Context context) { return updateLanguage(context); }
    public static Context wrapLanguage(Context context) { return updateLanguage(context); }
    public static Context prepareContext(Context context) { return updateLanguage(context); }
    public static Context wrapContext(Context context) { return getScaledContext(context); }
    public static Context wrapLocale(Context context) { return getScaledContext(context); }
    public static Context createConfiguredContext(Context context) { return getScaledContext(context); }

    // Restarts: restartWithClass().
    public static void restartApp(Activity activity, Class activityClass) { restartWithClass(activity, activityClass); }
    public static void restartActivity(Activity activity, Class activityClass) { restartWithClass(activity, activityClass); }
    public static void launchActivity(Activity activity, Class activityClass) { restartWithClass(activity, activityClass); }
    public static void openActivity(Activity activity, Class activityClass) { restartWithClass(activity, activityClass); }
    public static void restartActivity(Activity activity) { restartWithClass(activity, activity.getClass()); }
    public final void restartLegacy(Activity activity) { showRestartDialog(activity); }

    // Time: the receiver's time and the time zone offset.
    public static Date now() { return getServerTime(); }
    public static Date getNow() { return getServerTime(); }
    public static Date getCurrentDate() { return getServerTime(); }
    public static int getTimeOffset() { return getTimeZoneOffset(); }
    public static int getTimezoneOffset() { return getTimeZoneOffset(); }
    public static void setExactAlarm(AlarmManager am, Date dt, PendingIntent pi) { setAlarm(am, dt, pi); }
    public final void scheduleNotificationCancel(int id, Date date) { scheduleCancelAlarm(id, date); }
    public final String formatDate(Date date, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped) { return formatDateExtended(date, timeOnly, fullDateTime, showDayName, dayOnly, grouped); }
    public final String formatDate(Date date, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped, boolean shortFormat) { return formatDateLabel(date, timeOnly, fullDateTime, showDayName, dayOnly, grouped, shortFormat); }
    public final String formatTime(Date date, boolean timeOnly) { return formatDate(date, timeOnly); }
    public final String formatTime(Date date, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped) { return formatDateExtended(date, timeOnly, fullDateTime, showDayName, dayOnly, grouped); }
    public final String formatDateTime(Date date, boolean timeOnly) { return formatDate(date, timeOnly); }
    public final String formatDateTime(Date date, boolean timeOnly, boolean fullDateTime, boolean showDayName, boolean dayOnly, boolean grouped) { return formatDateExtended(date, timeOnly, fullDateTime, showDayName, dayOnly, grouped); }
    public final String getDayLabel(Date date, boolean timeOnly) { return formatDate(date, timeOnly); }
    public final ArrayList<DatedText> getTimeSelections(int startIndex, boolean checkLastUpdate, boolean skipPrimeTime, boolean startOfDay) { return getOverviewEntries(startIndex, checkLastUpdate, skipPrimeTime, startOfDay); }

    // Text helpers.
    public static String sanitizeTitle(String s) { return extractTitle(s); }
    public static String cleanTitle(String s) { return extractTitle(s); }
    public static String cleanText(String s) { return stripControlChars(s); }
    public static String normalize(String s) { return stripControlChars(s); }
    public static String normalizeChannelName(String s) { return toChannelKey(s); }
    public static String normalizeChannelTitle(String s, boolean stripPrefixes, boolean mapAliases) { return normalizeServiceName(s, stripPrefixes, mapAliases); }
    public static String formatDescription(String text, String extra, int maxLength) { return combineText(text, extra, maxLength); }
    public static String buildDescription(String text, String extra, int maxLength) { return combineText(text, extra, maxLength); }
    public static String joinList(List list) { return joinWithSpace(list); }
    public static String joinTags(List list) { return joinWithSpace(list); }
    public static String joinLabels(ArrayList list) { return joinWithSlash(list); }
    public static ArrayList readLines(InputStream stream) throws IOException { return readStream(stream); }
    public static String getIpAddress() { return getLocalIpAddress(); }
    public static ArrayList getAudioDelayNames() { return getOffsetLabels(); }
    public static ArrayList getAudioDelayValues() { return getOffsetValues(); }
    public static ArrayList getAudioDelayOptions() { return getOffsetLabels(); }
    public static ArrayList getDelays() { return getOffsetValues(); }
    public static String getExportFileName() { return getBackupFileName(); }
    public static String getExportFilename() { return getBackupFileName(); }
    public static String getExportDirectory() { return getDownloadPath(); }
    public static String getExportDirectory(Context context) { return getDownloadPath(); }
    public static String getBackupPath() { return getDownloadPath(); }
    public static boolean checkWritePermission(Activity activity, int requestCode) { return requestStoragePermission(activity, requestCode); }
    public static void startServiceCompat(Context context, Intent intent) { startServiceSafe(context, intent); }
    public static void startDownloadService(Context context, Intent intent) { startServiceSafe(context, intent); }
    public static void startBackgroundService(Context context, Intent intent) { startServiceSafe(context, intent); }
    public static boolean isLogEnabled() { return isLogging(); }
    public static boolean isLoggingEnabled() { return isLogging(); }

    // Picons.
    public static String findFile(String title, Map pathMap) { return findPiconPath(title, pathMap); }
    public static String getPiconName(String title, Map pathMap) { return findPiconPath(title, pathMap); }
    public static HashMap buildFileIndex(ArrayList names) { return mapPiconNames(names); }
    public static ArrayList getPiconFiles() { return loadInternetFileList(); }
    public final ArrayList getPiconFileList() { return loadInternetFileList(); }
    public final boolean useHighResPicons() { return isHdIconAllowed(); }
    public final boolean useLargePicons() { return isMaxWidthLarge(); }
    public final Bitmap loadPicon(String serviceRef, boolean b, boolean progeventPicon) { return getPicon(serviceRef, b, progeventPicon); }
    public final Bitmap loadBitmap(String serviceRef, boolean b, boolean progeventPicon) { return getPicon(serviceRef, b, progeventPicon); }
    public final Bitmap getPiconBitmap(String serviceRef, boolean b, boolean progeventPicon) { return getPicon(serviceRef, b, progeventPicon); }
    public final boolean piconExists(String serviceRef) { return hasPicon(serviceRef); }
    public final void updatePicons(boolean overrideProfile) { loadPicons(overrideProfile); }
    public final void refreshPicons() { updatePicons(); }
    public final void refreshMissingPicons() { updatePicons(); }
    public final void deletePicons() { deleteAllPicons(); }
    public static void resetCaches() { getInstance().clearPiconCaches(); }
    public final void refreshTheme() { clearCaches(); }
    public final void clearSettingsCache() { syncTimezone(); }

    // Bouquets, services, timers and locations.
    public final List getBouquets() { return getAllBouquets(); }
    public final List getBouquetList() { return getAllBouquets(); }
    public final CopyOnWriteArrayList getBouquetsForProfile(int profile) { return getActiveTimers(profile); }
    public final void reloadBouquets() { reloadBouquets(false); }
    public final void refreshBouquets() { reloadBouquets(false); }
    public final void updateBouquets() { reloadBouquets(false); }
    public final Bouquet getBouquet(String name) { return findBouquetByName(name); }
    public final Bouquet getBouquetByName(String name) { return findBouquetByName(name); }
    public final Bouquet findBouquet(String name) { return findBouquetByName(name); }
    public final Bouquet findBouquet(String serviceRef, boolean ensureAtLeastOne) { return findBouquetByService(serviceRef, ensureAtLeastOne); }
    public final Bouquet getBouquetForService(String serviceRef) { return findBouquetByService(serviceRef, false); }
    public final Bouquet getBouquetForService(String serviceRef, boolean ensureAtLeastOne) { return findBouquetByService(serviceRef, ensureAtLeastOne); }
    public final Bouquet findBouquetForService(String serviceRef, boolean ensureAtLeastOne) { return findBouquetByService(serviceRef, ensureAtLeastOne); }
    public final Bouquet getBouquetForService(Service2 service) { return findBouquetOf(service); }
    public final ArrayList getServicesFor(Bouquet bouquet) { return getBouquetServices(bouquet); }
    public final ArrayList getServicesOfBouquet(Bouquet bouquet) { return getBouquetServices(bouquet); }
    public final ArrayList getServiceList(String bouquetName) { return getServicesByName(bouquetName); }
    public final ArrayList getServicesForBouquet(String bouquetName) { return getServicesByName(bouquetName); }
    public final ArrayList getServicesByBouquet(String bouquetName) { return getServicesByName(bouquetName); }
    public final Service2 findService(Bouquet bouquet, String serviceRef) { return findServiceByRef(bouquet, serviceRef); }
    public final Service2 getServiceByRef(Bouquet bouquet, String serviceRef) { return findServiceByRef(bouquet, serviceRef); }
    public final Service2 findService(String serviceRef) { return findServiceByRefAny(serviceRef); }
    public final Service2 getServiceByRef(String serviceRef, boolean any) { return findServiceByRefAny(serviceRef); }
    public final Service2 resolveService(String serviceRef, boolean any) { return findServiceByRefAny(serviceRef); }
    public final String getServiceRefByName(String serviceName) { return findServiceRefByTitle(serviceName); }
    public final String getServiceRefForName(String serviceName) { return findServiceRefByTitle(serviceName); }
    public final TimerData findTimer(ProgramEvent event, boolean includeDisabled) { return findTimerMatch(event, includeDisabled); }
    public final boolean hasTimer(ProgramEvent event) { return hasMatch(event); }
    public final CopyOnWriteArrayList getTimers() { return getTimerList(); }
    public final void reloadTimers() { refreshTimerCache(); }
    public final ResultList getTunerInfo(Activity activity) { return getRunningTimers(activity); }
    public final Bookmark getBookmark(String serviceRef) { return getDefaultService(serviceRef); }
    public final Bookmark findBookmark(String serviceRef) { return getDefaultService(serviceRef); }
    public final ArrayList getTags() { return loadTags(); }
    public final ArrayList getTagList() { return loadTags(); }
    public final void refreshTags() { updateTags(); }
    public final List getRangeSpecs(boolean mainOnly) { return getGenreList(mainOnly); }
    public final List getGenres(boolean mainOnly) { return getGenreList(mainOnly); }
    public final String getMoviePath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getMovieRoot(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getMovieRootPath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getDefaultPath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getCurrentPath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getBasePath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getRootPath(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getRecordingLocation(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getDefaultLocation(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    public final String getTrashPath() { return getTrashDir(); }
    public final PathHelper getLocations(String path, boolean cached, boolean refresh, boolean acceptCachedIfEmpty) { return findMovieLocations(path, cached, refresh, acceptCachedIfEmpty); }
    public final PathHelper getPathHelper(String path, boolean cached, boolean refresh, boolean acceptCachedIfEmpty) { return findMovieLocations(path, cached, refresh, acceptCachedIfEmpty); }
    public final PathHelper getPathHelper(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final PathHelper getMovieLocations(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final PathHelper loadPaths(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final PathHelper getFolderPaths(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final PathHelper getDirectories(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final PathHelper refreshLocations(String path, boolean z, boolean z2) { return getListing(path, z, z2); }
    public final Object[] getLocations(boolean includeHidden) { return getFolderTree(includeHidden); }
    public final Object[] loadLocationTree(boolean includeHidden) { return getFolderTree(includeHidden); }
    public final int scanLocation(String path) { return updateLocations(path); }
    public final void scanMovieLocations(String pathFilter, boolean notify) { updateMovies(pathFilter, notify); }
    public final boolean hasHbbTv(String serviceName) { return isHbbtvChannel(serviceName); }
    public final String getInstallerPackage() { return getInstallerPackageName(); }
    public final boolean isAppInstalled(String packageName) { return isPackageInstalled(packageName); }
    public final void startStream(Activity activity, int tunerCount, Service2 service, boolean isManualZap, boolean isMultiEpg, boolean isEpgView, String serviceRef, ProgramEvent event) { playChannel(activity, tunerCount, service, isManualZap, isMultiEpg, isEpgView, serviceRef, event); }
    public final void playStream(Activity activity, int tunerCount, Service2 service, boolean isManualZap, boolean isMultiEpg, boolean isEpgView, String serviceRef, ProgramEvent event) { playChannel(activity, tunerCount, service, isManualZap, isMultiEpg, isEpgView, serviceRef, event); }
    public final boolean playStream(String streamUrl, Activity activity, boolean bLiveTv, String title, ProgramEvent event) { return startPlayback(streamUrl, activity, bLiveTv, title, event); }
    public final boolean playService(Service2 service, Activity activity, boolean bLiveTv, ProgramEvent event) { return playFile(service, activity, bLiveTv, event); }
    public final void playServiceExternal(Service2 service, Activity activity, ProgramEvent event) { startStreamPlayer(service, activity, event); }
    public final void playService(Service2 service, Activity activity) { checkStream(service, activity); }
    public final boolean isLite() { return isOldAppVersion(); }
    // The premium gates: free while the purchase is not confirmed.
    public final boolean isFreeVersion() { return !ListingHelper.isPurchased(); }
    public final boolean isPremiumLocked() { return !ListingHelper.isPurchased(); }
    public final boolean isPremiumLimitReached() { return !ListingHelper.isPurchased(); }
    public static boolean isIptv() { return isRestrictedMode(); }
    public final boolean isIptvApp() { return isRestrictedMode(); }
    public final boolean isDarkThemeEnabled() { return isHdMode(); }
    public final boolean isTvheadendVariant() { return isTvhModeSecondary(); }
    public final boolean isBusy() { return isPlayerMode(); }

    // Posting an event (value, name) under the further names the screens and tasks use.
    public final void notifyBouquet(Object value, String event) { postToHandler(value, event); }
    public final void requestEventList(Object value, String event) { postToHandler(value, event); }
    public final void notifyPropertyChange(Object value, String event) { postToHandler(value, event); }
    public final void logCount(Object value, String event) { postToHandler(value, event); }
    public final void setIntSetting(Object value, String event) { postToHandler(value, event); }
    public final void logTimestamp(Object value, String event) { postToHandler(value, event); }
    public final void saveTreeState(Object value, String event) { postToHandler(value, event); }
    public final void sendPipBroadcast(Object value, String event) { postToHandler(value, event); }

    // Styled toasts: showStyledToast().
    public final void showToast(Context context, int duration, int color, String message) { showStyledToast(context, duration, color, message); }
    public final void showMessage(Context context, int duration, int color, String message) { showStyledToast(context, duration, color, message); }
    public final void showStatusMessage(Context context, int duration, int color, String message) { showStyledToast(context, duration, color, message); }
    public final void showNotification(Context context, int duration, int color, String message) { showStyledToast(context, duration, color, message); }

    // Theme attributes: the colour (getThemeColor), the drawable (getThemeDrawable) and the
    // resource id (getColorAttribute).
    public final int getColorAttr(int id) { return getThemeColor(id); }
    public final int getColor(int id) { return getThemeColor(id); }
    public final Drawable getThemedDrawable(int id) { return getThemeDrawable(id); }
    public final Drawable getIconAttr(int id) { return getThemeDrawable(id); }
    public final Drawable getAttrDrawable(int id) { return getThemeDrawable(id); }
    public final Drawable getDrawable2(int id) { return getThemeDrawable(id); }
    public final int getThemeResource(int id) { return getColorAttribute(id); }

    // Screen sizes, as screenInfo(activity).getWidthPx(...) and getScreen().getWidth().
    public static AppUtils screenInfo(Context context) { return obtain(context); }
    public static AppUtils getScreen() { return getInstance(); }
    public final int getWidthPx(boolean wdh, Activity activity) { return getDisplayWidth(wdh, activity); }
    public final int getHeightPx(boolean wdh, Activity activity) { return getDisplayHeight(wdh, activity); }
    public final int getWidth() { return getWindowWidth(); }

    // The edition flags under the names the tasks read: busy marks the player editions, stopped
    // the TV ones, darkThemeEnabled the Tvheadend one, autoRefresh or iptvModeSecondary IPTV.
    public final boolean isPlayerActive() { return isPlayerMode(); }
    public final boolean isTvDevice() { return isFastMode(); }
    public final boolean isTv() { return isFastMode(); }
    public final boolean isTvMode() { return isFastMode(); }
    public final boolean isTvLayout() { return isFastMode(); }
    public final boolean isAndroidTvDevice() { return isFastMode(); }
    public final boolean isStopRequested() { return isFastMode(); }
    public final boolean isPhoneMode() { return !isFastMode(); }
    public final boolean isTvHelperActive() { return isHdMode(); }
    public final boolean isNowNextAvailable() { return isRestrictedMode(); }
    public static boolean isDebugBuild() { return getInstance().debugBuild; }
    public final boolean isStrictModeEnabled() { return debugBuild; }
    public static boolean isEchoShow() { return isAeohyDevice(); }

    // The update, picon and timer jobs under the names TaskManager and the background tasks use.
    public final boolean updateServiceEpg(String id, Service2 service, boolean withZappingTime, boolean withoutRunningGap, boolean notify, boolean notifyError) { return updateEvents(id, service, withZappingTime, withoutRunningGap, notify, notifyError); }
    public final void updateBouquetServices(int profileId, boolean refreshData, boolean ignored) { saveBouquets(profileId, refreshData, ignored); }
    public final void startUpdate(int profileId, boolean refreshData, Bouquet bouquet) { saveBouquetItems(profileId, refreshData, bouquet); }
    public final void loadBouquets(int profileId, boolean refreshData, Bouquet bouquet) { saveBouquetItems(profileId, refreshData, bouquet); }
    public final List loadBouquets() { return getAllBouquets(); }
    public final List reloadBouquet(int profileId, boolean forceIncludeHidden, boolean allowYieldWait, boolean cancelIfEmpty) { return getBouquets(profileId, forceIncludeHidden, allowYieldWait, cancelIfEmpty); }
    public final void prepareUpdate() { clearPendingRequests(); }
    public final void updateServices(boolean refresh) { reloadBouquets(refresh); }
    public final void refreshProfile() { reloadBouquets(false); }
    public final boolean updateEpg(boolean syncNowNext, boolean writeJson) { return updateTimers(syncNowNext, writeJson); }
    public final void reloadEpg(Context context) { executeSearchRequests(context); }
    public final boolean checkForUpdates(boolean notify) { return updateAutotimerList(notify); }
    public final boolean loadTimerValue(int command) { return runSystemCommand(command); }
    public final void refreshCovers() { saveCoverFiles(); }
    public final void refreshHbbtv() { clearPendingIds(); }
    public final void deleteRecordings(boolean silent) { updateAllMovieLocations(!silent); }
    public final void reschedule(Integer ignoredId) { scheduleTimerAlarms(ignoredId); }
    public final void refreshUi(Integer ignoredId) { scheduleTimerAlarms(ignoredId); }
    public final void removePendingAlarm(Integer alarmId) { pathCache.remove(alarmId); }
    public final void startEpgUpdate(Context context, boolean checkWIFI, boolean keepAwake) { acquireWakeLocks(context, checkWIFI, keepAwake); }
    public final void setup(Context context, boolean disconnected) { syncWithSettings(context, disconnected); }
    public final void endDataOperation() { releaseWakeLocks(); }
    public final void finishUpdate() { releaseWakeLocks(); }
    public final void onActivityDestroy(Activity activity) { releaseWakeLocks(); }
    public static HashMap buildPiconMap(ArrayList names) { return mapPiconNames(names); }
    public final void createNotificationChannel(Context context) { initNotificationChannels(context); }
    public final ProgressDialog createProgressDialog(int messageRes, int theme, Activity activity) { return showProgressDialog(messageRes, theme, activity); }
    public final String readRawResource(Context context, int resourceId) { return readRawLicense(context, resourceId); }
    public final String getPiconPath(String serviceName) { return findServiceRefByTitle(serviceName); }
    public static String describeError(Context context, String error) { return getErrorMessage(context, error); }
    public static String formatMessage(Context context, String error) { return getErrorMessage(context, error); }
    public static String truncateDescription(String text, String extra, int maxLength) { return combineText(text, extra, maxLength); }
    public static String joinDescriptions(String text, String extra, int maxLength) { return combineText(text, extra, maxLength); }
    public static String stripEpisodeInfo(String s) { return extractTitle(s); }

    // The first device id (the Wi-Fi MAC, another MAC, or the ANDROID_ID), as the licence requests send it.
    public final String getDeviceId() {
        ArrayList ids = getDeviceIds(getActivity());
        return ids.size() > 0 ? (String) ids.get(0) : "";
    }
    public final String getAndroidId() { return getDeviceId(); }
    public final String getDeviceInfo() { return getDeviceId(); }

    // Switches the screens and tasks read under these names; nothing in this edition sets them, so
    // they keep their default (off). dataPolicyNew picks the data policy key (consent or checked).
    public static boolean useBouquetNameQuery = false;
    public static boolean autoEpgUpdate = false;
    public static boolean eventLookupMode = false;
    public static boolean piconRecolorDisabled = false;
    public static boolean wrapped = false;
    public static boolean setupCompleted = false;
    public static boolean alwaysActive = false;
    public static boolean backgroundEnabled = false;
    public static boolean handleEmptyLists = false;
    public static boolean usePlayerHelp = false;
    public static boolean ignoreProfileChange = false;
    public static boolean isArdRelease = false;
    public static boolean dataUpdatePending = false;
    public static boolean setupRunning = false;
    public static boolean refreshRequested = false;
    public static boolean useNewQuery = false;
    public static boolean dataPolicyNew = false;
    public boolean restartBlocked = false;
    public boolean offlineMode = false;
    public boolean noWebifMode = false;
    public boolean noWebifLegacyMode = false;
    public boolean compactLayout = false;
    public boolean HIDE_DECODER_OPTIONS = false;
    public boolean restricted = false;
    public boolean backupEnabled = false;
    public boolean defaultSource = false;
    public boolean digestServerMode = false;
    public boolean digestServerLegacyMode = false;
    public boolean isActive2 = false;
    public boolean noSearchRequests = false;
    public boolean hasFavorites = false;
    public boolean toastsDisabled = false;
    public boolean dataUpdateRunning = false;
    public boolean reducedMode = false;
    public boolean includeBouquets = false;
    public boolean includeServices = false;
    public boolean useAltTimerEditor = false;
    public boolean hideMovieLocation = false;
    public boolean updateInProgress = false;
    public boolean loadInProgress = false;
    public boolean syncInProgress = false;
    public boolean eventFilter = false;
    public boolean noSdCard = false;
    public boolean legacyStorage = false;
    public boolean singleFolderMode = false;
    public boolean pathsLocked = false;
    public boolean pathHistoryDisabled = false;
    public boolean active2 = false;
    public boolean streamBlocked = false;
    public boolean isAmazonBuild = false;
    public boolean isKindleBuild = false;
    public boolean isSamsungBuild = false;
    public boolean isHuaweiBuild = false;
    public boolean iptvSupported = false;
    public boolean movieUpdateRunning = false;
    public boolean updateSuppressed = false;
    public boolean downloadViaServer = false;
    public boolean useDirectTimeshift = false;
    public boolean useDirectStreamUrl = false;
    public boolean useExternalStream = false;
    public boolean skipOffsets = false;
    public boolean hideBottomSheet = false;
    public boolean excludeLocations = false;
    public boolean skipLocations = false;
    public static Object emptyValue = null;
    public Integer customToastLayout = null;
    public WeakReference<Activity> timelineParent = null;

    // Rethrows a caught Throwable unchanged: unchecked ones as they are, checked ones wrapped.
    public static RuntimeException rethrow(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }

    public final boolean isRestartBlocked() { return restartBlocked; }

    // A stream task hands the service to the stream player (STREAM_PLAYER) in the player and the
    // DVB editions, which play the receiver's stream only.
    public final boolean isExternalPlayerMode() { return isPlayerMode(); }
    public final boolean isStreamOnlyMode() { return isDvbMode(); }
    // The daily data update (check_dataupdate) is on unless the user turns it off in the TV editions.
    public final boolean isDataUpdateEnabled() { return isFastMode(); }

    public static boolean isIptvModeSecondary() { return isLimitedMode(); }
    public static boolean isCancelled() { return isTvhModeSecondary(); }
    public static boolean isStopped() { return isFastMode(); }

    // The web server's developer routes: open once its /debug route has switched debugging on;
    // /enablelog and /debug switch the file log on.
    public final boolean isSpecialModeEnabled() { return debugEnabled; }
    public static void setLogToFile(Context context, boolean enabled) { debugLogging = enabled; AppPreferences.getInstance().setBoolean("logToFileNew", enabled); }
    public final void startDebugLogging(Activity activity) { debugLogging = true; extendedLogging = true; }

    // The web server's port is the variant's id (6767, or 6768/6769/6770 for the DVB/TVH/IPTV players)
    public static int getLocalServerPort(Context context) { return getVariantId(context); }
    public final int getServerPort(Context context) { return getVariantId(context); }
    public final int getWebServerPort(Context context) { return getVariantId(context); }
    public final int getHttpPort(Context context) { return getVariantId(context); }

    // The host of the app's playertv:// links (recommendations, watch next, live channel previews)
    public final String getIntentHost() { return getContext().getPackageName(); }
    public final String getServerName() { return getIntentHost(); }
    // Preview channels and the TV input need the Android TV home screen (API 26, leanback)
    public final boolean supportsRecommendations() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK); }
    public final boolean isRecommendationsEnabled() { return supportsRecommendations(); }

    // The TV screens' start and lists (MainActivityTV, SearchActivity, MainFragmentTV, the leanback
    // fragments, the event lists) under the names they call.
    public final boolean hasLiveChannels() { return supportsRecommendations(); }
    public final AppPreferences initPrefs() { return AppPreferences.init(getContext()); }
    public final Database initDatabase() { return getDatabase(); }
    public final void bindActivity(Activity activity) { activityRef = new WeakReference<>(activity); }
    public final void syncPrefs(Context context) { syncTimezone(); }
    public static void setupWindow(Activity activity) { hideSystemUi(activity); }
    // Back leaves the search screen at once unless closing asks first (ask_close_app)
    public final boolean isExitConfirmDisabled() { return !AppPreferences.init(getContext()).getBoolean("ask_close_app", false); }
    public final boolean hasDirectTouch() { return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN); }
    public final String getDefaultKey(boolean withTrailingSlash) { return getMovieDir(withTrailingSlash); }
    // The trailer action opens YouTube for Android TV, which Amazon devices lack
    public final boolean isTrailerHidden() { return de.zenrotec.dreamepg.MainActivityTV.isAmazonDevice(); }
    public final void saveBookmark(Bookmark bookmark) { updateDefaultService(bookmark); }
    public static AppUtils initScreenMetrics() { return getScreen(); }
    // No receiver connection: nothing to zap or stream
    public final boolean isStreamingActive() { return offlineMode; }
    public final boolean hasBuyOption() { return !StringUtils.isPurchased(); }
    public final Bouquet createBouquet(Service2 service) { return findBouquetByService(service.getServiceRef(), true); }
    public final void zapToService(Service2 service, Activity activity) { playService(service, activity); }
    public final void notifyPiconsChanged() { notifyListeners(null, "PICON_DOWNLOADED"); }
    public final void setPiconsRunning(boolean piconsRunning) { running = piconsRunning; }
    // A profile chosen by hand stays active (the connection check prefers it)
    public final void setDataChanged(boolean changed) { AppPreferences.init(getContext()).setActiveFlag(changed); }
    public final void resetState() { clearPendingRequests(); }

    /**
     * Exact match on the bouquet reference (bouquetId) in the filtered list; null input or no
     * match returns null.
     */
    public final Bouquet findBouquetByRef(String bouquetRef) {
        if (bouquetRef != null) {
            for (Object b : getAllBouquets()) {
                if (bouquetRef.equals(((Bouquet) b).bouquetId))
                    return (Bouquet) b;
            }
        }
        return null;
    }

    // The settings screens, the wizard and their dialogs under the names they call.
    public final String readTheme(Context context) { return getThemeId(context); }
    public final void refresh() { clearCaches(); }
    public final void refreshSettings() { clearCaches(); }
    public final int resolveColor(int id) { return getThemeColor(id); }
    public final void applyActivityTheme(Activity activity, int statusBarColor) { setWindowColors(activity, statusBarColor); }
    public final boolean isExoDefault() { return isIptvApp(); }
    // The streaming port defaults to 443 when the receiver connection uses https
    public final boolean useHttpsPort() { return AppPreferences.init(getContext()).getBoolean("check_https_internal", false); }
    public final boolean hasStoragePermission(Activity activity) { return checkStoragePermission(activity); }
    public final boolean hasTimeshiftStorage(Activity activity) { return checkStoragePermission(activity); }
    public final boolean isFat32Device(Activity activity) { return checkStoragePermission(activity); }
    public final boolean canUseExternalStorage(Activity activity) { return checkStoragePermission(activity); }
    public static boolean useDirectoryDialog(Activity activity) { return checkStoragePermission(activity); }
    public final String getExternalStoragePath() { return getDownloadPath(); }
    public final boolean hasBouquets() { return !getAllBouquets().isEmpty(); }
    public final boolean hasCustomBouquets() { return hasBouquets(); }
    public final boolean isPipSupported(Activity activity) { return isPipEnabled(activity); }
    public final boolean isPipBlocked() { return !isPipEnabled(getContext()); }
    public final boolean isLiveEnabled() { return supportsRecommendations(); }
    public final boolean supportsLiveChannels() { return supportsRecommendations(); }
    public final boolean isLiveAudioDelayVisible() { return supportsRecommendations(); }
    // No autostart options on Amazon devices (Fire TV, Echo Show)
    public static boolean isAutostartUnsupported() { return de.zenrotec.dreamepg.MainActivityTV.isAmazonDevice(); }
    public boolean searching;
    public final void setSearching(boolean searching) { this.searching = searching; }
    public boolean movieLocationsChanged;
    public final void setMovieLocationsChanged(boolean changed) { movieLocationsChanged = changed; }
    // A cleared location list is read again from the database on the next findMovieLocations
    public final void applySettings(PathHelper locations) { fileIndex = locations; }

    /**
     * Stores one movie location for the current profile (no FTP scan) and reloads fileIndex.
     */
    public final void addLocation(String path) {
        PathHelper pathHelper = new PathHelper();
        pathHelper.paths.add(path);
        database.saveLocations(pathHelper, AppPreferences.init(getContext(false)).getProfileIdIfOther());
        loadLocations(false);
    }

    /**
     * Tints a dialog's check box with the theme's accent colour, when the theme has one.
     */
    public final void styleCheckBox(android.widget.CheckBox checkBox, Activity activity) {
        int color = getThemeColorFor(activity, android.R.attr.colorAccent);
        if (color != 0) {
            checkBox.setButtonTintList(android.content.res.ColorStateList.valueOf(color));
        }
    }

    // The event detail screen's edition switches: no edition of this build forces the web search
    // for trailers or skips the picon recolouring and the cover scaling, so the settings decide.
    public final boolean forceWebSearch() { return false; }
    public static boolean skipPiconRecolor() { return false; }
    public final boolean skipCoverScaling() { return false; }
    // The receiver picons are recoloured as they are; nothing to refresh first.
    public final void updateReceiverInfo() { }
    // The single-channel EPG's update end is handled (DataUpdateFinishedTask) in the TV editions.
    public static boolean isConnected() { return isFastMode(); }
}
