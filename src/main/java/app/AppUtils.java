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

import compat.PermissionHelper;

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
import app.time.DateFormatter;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import app.epg.Bouquet;
import epg.Service;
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
import logging.LogConfig;
import org.apache.log4j.Logger;
import app.connection.AppPreferences;
import security.CertificateSettings;

/*
 * Central application helper: shared state, the constructor and static helpers for edition checks,
 * text normalising, permissions and restarts.
 */
public final class AppUtils {
    /**
     * Formats times as hours, minutes and seconds on a 24-hour clock, using a German locale.
     */
    public static final DateFormatter FORMAT_TIME = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));
    public static boolean initialized = false;
    /**
     * A copy-on-write list, so threads can iterate over it while others add messages without
     * taking a lock.
     */
    public static final CopyOnWriteArrayList messageQueue = new CopyOnWriteArrayList<>();
    public static boolean darkThemeEnabled = false;
    public static boolean stopped = false;
    /**
     * Set to the most recently constructed object by the constructor; every new construction
     * replaces it.
     */
    public static AppUtils instance = null;
    public static boolean brandingMznet = false;
    public static boolean extendedLogging = false;
    public static boolean primaryPlayerMode = false;
    /**
     * The edition flags from here down to dvbMode and the later mode flags all start false and are
     * set only by the constructor, from the version code string.
     */
    public static boolean isVersion7Or32 = false;
    public static boolean isVersion32 = false;
    public static boolean secondaryPlayerMode = false;
    public static boolean isVersion1Or2 = false;
    public static boolean dvbMode = false;
    public static boolean dvbModeSecondary = false;
    public static boolean tvhMode = false;
    public static boolean tvhModeSecondary = false;
    public static boolean iptvMode = false;
    public static boolean iptvModeSecondary = false;
    public static boolean logToFile = false;
    public static boolean debugLogging = false;
    public static String filesDirPath = null;
    public static String fontScaleSetting = null;
    public static Float fontScale = null;
    public static String activeProfile = null;
    public static final HashMap pathCache = new HashMap<>();
    public static final HashMap instanceCache = new HashMap<>();
    public static HashMap trustManagers = null;
    public static final ArrayList pendingMessages = new ArrayList<>();
    public static int defaultDelay = 1000;
    public static LogConfig logConfig = null;
    public static Logger logger = null;
    public static int counter = 0;
    public Integer nextTaskId;
    public HashSet selectedIds;
    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor secondaryExecutor;
    public String selectedName;
    public Bouquet currentBouquet;
    public CopyOnWriteArrayList bouquets;
    public TitleHolder titleHolder;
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
    public CertificateSettings certificateSettings = null;
    public boolean databaseReady = false;
    public Database database = null;
    public final CopyOnWriteArrayList timerList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList movieList = new CopyOnWriteArrayList<>();
    /**
     * Weak references let the context and activity be collected; readers must expect get() to
     * return null.
     */
    public WeakReference contextRef = null;
    public Date initialDate = null;
    public WeakReference activityRef = null;
    public boolean debugBuild;
    public Boolean featureEnabled;
    public final HashMap imageCache;

    public AppUtils(Context context) {
        debugBuild = false;
        new HashMap<>();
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
                contextRef = new WeakReference<>(((Activity) activityRef.get()).getBaseContext());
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
            dvbMode = "10".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "18".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            dvbModeSecondary = "15".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "16".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            tvhMode = "11".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            tvhModeSecondary = "12".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "14".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "17".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            iptvMode = "20".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            iptvModeSecondary = "21".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "22".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "23".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            isVersion32 = "32".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code));
            // primaryPlayerMode combines "7" with the 32, dvb, tvh and iptv primary flags; for
            // example, a code of "11" sets tvhMode and therefore this flag.
            primaryPlayerMode = "7".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isVersion32 || dvbMode || tvhMode || iptvMode;
            isVersion7Or32 = "7".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isVersion32;
            // secondaryPlayerMode gathers "8", "9", the special-version check and all secondary
            // edition flags, so a code of "22" makes this true through iptvModeSecondary.
            secondaryPlayerMode = "8".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || "9".equals(getString3(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_version_code))
                    || isSpecialAppVersion() || tvhModeSecondary || dvbModeSecondary || iptvModeSecondary;
        }
        if (!debugBuild) {
            AppPreferences.getInstance((Context) contextRef.get()).getBoolean("debug_ext", false);
        }
        // These reads dereference contextRef, which is still null when the constructor receives a
        // null context, so callers need to pass a context.
        logToFile = AppPreferences.getInstance((Context) contextRef.get()).getBoolean("logToFileNew", false);
        AppPreferences.getInstance((Context) contextRef.get()).getBoolean("BRANDING_MZNET", false);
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
        return tvhModeSecondary;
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
        if (!dvbMode && !dvbModeSecondary) {
            if (!tvhMode && !tvhModeSecondary) {
                if (!iptvMode && !iptvModeSecondary) {
                    if (!primaryPlayerMode && !secondaryPlayerMode) {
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
     * When resetState is true, the DataManager state is set to 5 before the service is handed
     * over, and the delegate's result is returned.
     */
    public static boolean handleService(Service service, boolean resetState) {
        if (resetState) {
            DataManager.getInstance().setState(5);
        }
        return DataManager.getInstance().handleService(service);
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
                text = StringUtil.concat(text, " ", extra);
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
        if (secondaryPlayerMode && Build.VERSION.SDK_INT >= 23 && activity != null
                && PermissionHelper.checkStoragePermission(activity) == -1) {
            // The missing permission is passed on here, and false tells the caller that access is
            // not granted yet.
            androidx.core.view.accessibility.b.o(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            return false;
        }
        return true;
    }

    // Asks once for the exact alarm permission; later calls open the system settings directly
    public static void checkExactAlarmPermission(Activity activity, boolean showDialog) {
        // Applies only on API 34 and above, when exact alarms cannot be scheduled yet; the
        // activity is touched only after the version test.
        if (Build.VERSION.SDK_INT >= 34 && !((AlarmManager) activity.getSystemService("alarm")).canScheduleExactAlarms()) {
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
                            new ExactAlarmDialogListener(activity, 0));
                    builder.setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ignore,
                            new ExactAlarmDialogListener(activity, 1));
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
        if (secondaryPlayerMode && Build.VERSION.SDK_INT >= 23 && activity != null
                && PermissionHelper.checkStoragePermission(activity) == -1) {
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
            intent.addFlags(268468224);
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
        if (Database.timeZoneOffset == null) {
            try {
                Date date = new Date();
                // The configured offset is subtracted from the device's offset at the current
                // instant. For example, a device at +2 h and a configured +1 h give 3600000 ms.
                int offset = getTimeZone().getOffset(date.getTime());
                Database.timeZoneOffset = TimeZone.getDefault().getOffset(date.getTime()) - offset;
            } catch (Exception e1) {
                // If the configured zone cannot be resolved, the offset falls back to 0 and that
                // value is cached.
                Database.timeZoneOffset = 0;
            }
        }
        return Database.timeZoneOffset;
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
}
