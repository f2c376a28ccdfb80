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
package util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;

import app.epg.Bouquet;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.connection.AppPreferences;
import app.connection.BaseBroadcastReceiver;
import app.factory.ApiRequest;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.SharedState;

/**
 * One instance holds the caches and locks, while the public static fields act as process-wide
 * switches that every caller sees.
 */
public final class EpgHelper {

    public static EpgHelper instance = null;
    /**
     * busy and stopped both block the Wi-Fi part of acquireWakeLocks while either is true.
     */
    public static boolean busy = false;
    public static boolean stopped = false;
    public static boolean dvbModeSecondary = false;
    /**
     * cancelled and darkThemeEnabled stop findMovieLocations from hiding new locations, and stop
     * updateAllMovieLocations from refreshing the trash directory.
     */
    public static boolean cancelled = false;
    public static boolean darkThemeEnabled = false;
    /**
     * When this or dvbModeSecondary is set, findMovieLocations returns a fixed one-entry location
     * set and skips the receiver and the database.
     */
    public static boolean iptvModeSecondary = false;
    public static String sharedText = null;
    public static final HashMap sharedCache = new HashMap<>();
    public static int sharedLimit = 1000;
    public static SharedState sharedState = null;
    /**
     * Holds the number of new locations found by the last findMovieLocations call that was given a
     * path.
     */
    public static int counter = 0;
    /**
     * Filled on the first isHbbtvChannel call from the hbbtv_channels table, then reused.
     */
    public HashSet hbbtvChannelNames;
    public Bouquet settings;
    /**
     * The location set most recently loaded from the database, returned by findMovieLocations.
     */
    public PathHelper fileIndex;
    /**
     * Records the cached flag that fileIndex was loaded with, so findMovieLocations reloads when a
     * caller asks for the other variant.
     */
    public boolean keepAwake;
    public DreamTimelineView timelineView;
    public DreamMagazineView magazineView;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    /**
     * The running stream check; startStreamCheck cancels it before replacing it.
     */
    public StreamCheckTask helper;
    public final CopyOnWriteArrayList listenerList = new CopyOnWriteArrayList<>();
    public Database database = null;
    public final CopyOnWriteArrayList pendingList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList callbackList = new CopyOnWriteArrayList<>();
    public WeakReference contextRef = null;
    public WeakReference activityRef = null;
    public boolean active;
    /**
     * Null until isDemoMode first runs, after which that method returns the stored value without
     * reading the preferences again.
     */
    public Boolean demoMode;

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
                BasePlayer ftpPlayer = BasePlayer.getInstance();
                AppPreferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                AppPreferences.init(getContext(false)).getBoolean2("include_subdirs", true);
                // h.paths becomes the candidate set, and the SSH results below are appended to
                // this same list.
                h = ftpPlayer.getFtpLocations(pathIn);
                log("Singleton: Received locations from FTP #: " + h.paths.size(), false, false, false);

                // Continue to check folders with SSH find command to also detect symlink folders
                // Only if we followed symlinks in FTP
                BasePlayer sshPlayer = BasePlayer.getInstance();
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
                    sshPlayer.runSshCommand(followSymlinks ? command + " -follow" : command);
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
                BasePlayer ftpPlayer = BasePlayer.getInstance();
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

                List<String> locationsToHide = new ArrayList<String>();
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
            fileIndex = BasePlayer.getInstance().getReceiverLocations();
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
                        wActivity = (WifiManager) ((Activity) activityRef.get()).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    else
                        wActivity = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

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
                int state = BaseBroadcastReceiver.state;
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

            List list = BasePlayer.getInstance().getAutoTimers();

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

                if (BasePlayer.getInstance().getLastMessage() != null && BasePlayer.getInstance().getLastMessage().length() > 0)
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
        db.piconCache.clear();
        db.piconCacheByName.clear();
        db.piconCacheByRef.clear();
        db.currentPicon = null;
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
     * The request goes to host on the port returned by getErrorCode(activity). Any exception is
     * logged and gives false.
     */
    public boolean sendToAndroidTv(Service2 service, Activity activity, String host, String movieDescription, ProgramEvent event) {
        try {

            if (service != null)
                event = obtain(activity).database.getNowPlayingEvent(service.getServiceRef(), service.name, activity.getString(R.string.no_details), false);

            StringBuilder url = new StringBuilder();
            url.append("http://").append(host).append(":").append(getErrorCode(activity));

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
                request.addParameter("event_duration", event.duration / 60 + "");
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
            LogConfig.logException(e, new StringBuilder("Exception while sending to Android TV "), false, false, false);
            return false;
        }
    }
}
