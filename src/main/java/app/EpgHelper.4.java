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
package app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.action.AndroidTvStreamAction;
import app.action.PlayerToastAction;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.epg.Bouquet;
import app.epg.FolderNode;
import app.epg.Genre;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.log.LogConfig;
import app.ssl.CertificateSettings;
import app.ssl.MemorizingHostnameVerifier;
import app.timer.edit.BaseTimerFragment;
import app.timer.edit.TimerData;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import org.apache.log4j.Logger;

public final class EpgHelper {
    public static boolean busy = false;
    public static boolean updating = false;
    public static boolean loading = false;
    public static boolean reloadNeeded = false;
    public static boolean cancelled = false;
    public static String currentKey = null;
    public static Float cachedScale = null;
    public static String filesDirPath = null;
    public static final HashMap instanceCache = new HashMap();
    public static final ArrayList pendingMessages = new ArrayList();
    public static int timeoutMillis = 1000;
    public static LogConfig logConfig = null;
    public static Logger logger = null;
    public String selectedName;
    public Bouquet settings;
    public PathHelper fileIndex;
    public DreamTimelineView timelineView;
    public WifiManager.WifiLock wifiLock;
    public boolean active;
    public List allGenres;
    public List genresMain;
    /**
     * Copy-on-write list, so iterating it while listeners are added or removed works on a stable
     * snapshot instead of throwing.
     */
    public final CopyOnWriteArrayList listeners2 = new CopyOnWriteArrayList();
    public final HashMap attrCache = new HashMap();
    public final HashMap alarmsByKey = new HashMap();
    /**
     * Created by initSslTrustManager; once non-null, later calls to that method do nothing.
     */
    public CertificateSettings channelStore = null;
    public boolean connected = false;
    public Database database = null;
    public final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
    /**
     * Weak references, so this helper does not keep an activity or context alive; get() can return
     * null once they are gone.
     */
    public WeakReference contextRef = null;
    public WeakReference activityRef = null;
    /**
     * Maps a key to the listener registered under it, so a later registerListener call with the
     * same key displaces the earlier listener.
     */
    public final HashMap extras;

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
            list.add(new Genre(1, R.string.genre_movie, 16, 17, 18, 19, 20, 21, 22, 23, 24));
            list.add(new Genre(2, R.string.genre_news, 32, 34, 35, 36));
            list.add(new Genre(3, R.string.genre_show, 48, 50, 51));
            list.add(new Genre(4, R.string.genre_sports, 64));
            list.add(new Genre(5, R.string.genre_children, 80, 82));
            list.add(new Genre(6, R.string.genre_music, 96));
            list.add(new Genre(7, R.string.genre_arts, 112));
            list.add(new Genre(8, R.string.genre_social, 128, 130));
            list.add(new Genre(9, R.string.genre_education, 144, 145, 149, 150));
            list.add(new Genre(10, R.string.genre_hobby, 160, 161, 175));
            if (!mainOnly) {
                list.add(new Genre(16, R.string.genre_movie, 16));
                list.add(new Genre(17, R.string.genre_movie_detective, 17));
                list.add(new Genre(18, R.string.genre_movie_adventure, 18));
                list.add(new Genre(19, R.string.genre_movie_scifi, 19));
                list.add(new Genre(20, R.string.genre_movie_comedy, 20));
                list.add(new Genre(21, R.string.genre_movie_soap, 21));
                list.add(new Genre(22, R.string.genre_movie_romance, 22));
                list.add(new Genre(23, R.string.genre_movie_history, 23));
                list.add(new Genre(24, R.string.genre_movie, 24));
                list.add(new Genre(32, R.string.genre_news, 32));
                list.add(new Genre(34, R.string.genre_news_magazine, 34));
                list.add(new Genre(35, R.string.genre_news_docu, 35));
                list.add(new Genre(36, R.string.genre_news_debate, 36));
                list.add(new Genre(48, R.string.genre_show, 48));
                list.add(new Genre(50, R.string.genre_show_variety, 50));
                list.add(new Genre(51, R.string.genre_show_talk, 51));
                list.add(new Genre(64, R.string.genre_sports, 64));
                list.add(new Genre(66, R.string.genre_sports_mag, 66));
                list.add(new Genre(67, R.string.genre_sports_soccer, 67));
                list.add(new Genre(80, R.string.genre_children, 80));
                list.add(new Genre(81, R.string.genre_children_preschool, 81));
                list.add(new Genre(82, R.string.genre_children_entertainment, 82));
                list.add(new Genre(96, R.string.genre_music, 96));
                list.add(new Genre(112, R.string.genre_arts, 112));
                list.add(new Genre(118, R.string.genre_arts_cinema, 118));
                list.add(new Genre(128, R.string.genre_social, 128));
                list.add(new Genre(130, R.string.genre_social, 130));
                list.add(new Genre(131, R.string.genre_sitcom, 131));
                list.add(new Genre(144, R.string.genre_education, 144));
                list.add(new Genre(145, R.string.genre_education_nature, 145));
                list.add(new Genre(147, R.string.genre_education_medicine, 147));
                list.add(new Genre(149, R.string.genre_education_spiritual, 149));
                list.add(new Genre(150, R.string.genre_education, 150));
                list.add(new Genre(160, R.string.genre_hobby, 160));
                list.add(new Genre(161, R.string.genre_hobby_travel, 161));
                list.add(new Genre(165, R.string.genre_hobby_cooking, 165));
                list.add(new Genre(175, R.string.genre_hobby, 175));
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
            Application application = ((Activity) this.activityRef.get()).getApplication();
            Context context = (Context) this.activityRef.get();
            PackageManager packageManager = application.getPackageManager();
            // From API level 30 getInstallSourceInfo is tried first; if it throws, control falls
            // through to the older getInstallerPackageName call.
            if (Build.VERSION.SDK_INT >= 30) {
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
            TaskManager.getInstance(activity).addTask(new ZapFailedAction(PlayerEventListener.concat("Zap", serviceName), 2, service, false, true));
            try {
                // Puts one second between queueing the zap task and the stream task; the pause
                // blocks the calling thread.
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            TaskManager.getInstance(activity).addTask(new PlayerToastAction(PlayerEventListener.concat("Stream ", serviceName), service, isManualZap, isEpgView, event, activity));
        } else if (tunerCount < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
            builder.setTitle(R.string.zap);
            builder.setMessage(R.string.only_one_tuner);
            builder.setPositiveButton(R.string.yes, new PiconClickListener(this, activity, serviceName, service, isManualZap, isEpgView, 0));
            builder.setNegativeButton(R.string.no, new PiconClickListener(this, service, activity, serviceName, isManualZap, isEpgView));
            builder.setNeutralButton(R.string.always, new PiconClickListener(this, activity, serviceName, service, isManualZap, isEpgView, 2));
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
                TaskManager.getInstance(activity).addTask(new AndroidTvStreamAction(PlayerEventListener.concat("Stream Android TV ", serviceName), service, serviceRef));
            } else {
                TaskManager.getInstance(activity).addTask(new PlayerToastAction(PlayerEventListener.concat("Stream ", serviceName), service, isManualZap, isEpgView, event, null));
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
                folder = (FolderNode) folder.children.get(0);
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

    public final boolean isPackageInstalled(String str) {
        try {
            // Returns false without a live context or for a null name; NameNotFoundException means
            // not installed, while any other exception yields true.
            if (this.contextRef != null && this.contextRef.get() != null && str != null) {
                PackageManager packageManager = ((Context) this.contextRef.get()).getPackageManager();
                try {
                    packageManager.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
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

        EpgHelper epg = obtain(activity);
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
}
