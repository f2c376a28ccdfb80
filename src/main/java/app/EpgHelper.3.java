/*
 * Keeps shared program-guide state and turns recording timers into scheduled notification alarms,
 * along with helpers for genre codes and labels, error display and saved location paths.
 * scheduleTimerAlarms first drops cached alarms whose notification is gone or whose timer no
 * longer exists, then schedules alarms for the next upcoming timers and for any that overlap them.
 * pathCache links the two passes and must stay in step with the alarms actually registered.
 * scheduleCancelAlarm registers the matching cancel alarm under the timer ID plus 1000, which is
 * the second request code the cleanup pass cancels.
 */
package app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.epg.Bouquet;
import app.epg.PathHelper;
import app.epg.RangeSpec;
import app.format.Database;
import app.services.CertificateSettings;
import app.timer.edit.TimerData;
import app.connection.AppPreferences;
import app.connection.DialogClickHandler;

import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static fields are shared by every instance, so the alarm cache and the busy and stopped flags
 * apply program-wide, while the lists below belong to one instance.
 */
public final class EpgHelper {
    public static final CopyOnWriteArrayList globalEntries = new CopyOnWriteArrayList<>();
    /**
     * While busy or stopped is set, scheduleTimerAlarms returns at once, without cancelling or
     * adding any alarm.
     */
    public static boolean busy = false;
    public static boolean stopped = false;
    public static boolean refreshPending = false;
    public static boolean initialized = false;
    public static String statusText = null;
    // Timers with a scheduled notification alarm, keyed by alarm ID
    public static final HashMap pathCache = new HashMap<>();
    /**
     * Holds timer hashes; a timer whose computeHash matches an entry here gets no new alarm in
     * scheduleTimerAlarms.
     */
    public static final ArrayList pendingMessages = new ArrayList<>();
    public static int nextRequestCode = 1000;
    public Bouquet settings;
    /**
     * Iterated by scheduleTimerAlarms in list order, both to check that a shown notification's
     * timer still exists and to pick which timers get alarms.
     */
    public CopyOnWriteArrayList timers;
    /**
     * getGenreName appends the fallback genre specs it builds to this list.
     */
    public List channelList;
    /**
     * Built lazily on the first getGenreCode call and never rebuilt afterwards.
     */
    public HashMap _genreMapping;
    public final CopyOnWriteArrayList entries = new CopyOnWriteArrayList<>();
    public final HashMap entryMap = new HashMap<>();
    public final HashMap indexMap = new HashMap<>();
    public CertificateSettings certificateSettings = null;
    /**
     * addChannelFilter saves through this, so it must be set before that method is called.
     */
    public Database database = null;
    public final CopyOnWriteArrayList changedEntries = new CopyOnWriteArrayList<>();
    /**
     * getActiveTimers hands back this same list rather than a copy, so callers see later changes
     * to it.
     */
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList<>();
    public WeakReference contextRef = null;
    public Date lastUpdate = null;
    public WeakReference activityRef = null;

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
            if (Build.VERSION.SDK_INT >= 23) {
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
                    PendingIntent broadcast = PendingIntent.getBroadcast(getContext(false), timerId.intValue(), cancelIntent, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
                    notificationManager.cancel(timerId.intValue());
                    alarmManager.cancel(broadcast);
                    // The cancel alarm from scheduleCancelAlarm sits under ID plus 1000, so both
                    // request codes are cleared.
                    alarmManager.cancel(PendingIntent.getBroadcast(getContext(false), timerId.intValue() + 1000, cancelIntent, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728));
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
                for (TimerData timer : (CopyOnWriteArrayList<TimerData>) timers) {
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
                    if (previous != null && (timer.end == null || !timer.end.after(serverTime) || timer.start == null || previous.end == null || !timer.start.before(previous.end))) {
                        return;
                    }
                    if (timer.end != null && timer.end.after(serverTime)) {
                        // Timers whose notification is already shown, or whose ID is the ignored
                        // one, get no alarm but still become previous.
                        if (!activeIds.contains(timer.computeHash()) && timer.computeHash() != ignoredId) {
                            log("Add timer notification " + timer.computeHash(), false, false, false);
                            int alarmId = timer.computeHash();
                            Date alarmTime = timer.start;
                            Date now = getServerTime();
                            // A timer that has already started gets its alarm moved a little past
                            // the current server time, so the alarm is not set in the past.
                            if (alarmTime.before(now)) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(now);
                                calendar.add(13, 5);
                                alarmTime = calendar.getTime();
                            }
                            Intent notifyIntent = new Intent(getContext(false), (Class<?>) NotificationAlarmReceiver.class);
                            notifyIntent.putExtra("timerid", alarmId);
                            notifyIntent.putExtra("action", "NOTIFY");
                            log("Adding title " + timer.title, false, false, false);
                            notifyIntent.putExtra("title", timer.title);
                            String desc;
                            String shortDesc = timer.description;
                            // Description merge, for example short "Folge 3" and extended "Folge
                            // 3: Der Fall" gives the extended text; two unrelated texts are joined
                            // with a space; an empty short text falls back to the extended text,
                            // or to "" when that is null.
                            if (shortDesc != null && shortDesc.length() != 0) {
                                String extendedDesc = timer.descriptionExtended;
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
                                desc = timer.descriptionExtended;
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
                            PendingIntent notifyBroadcast = PendingIntent.getBroadcast(getContext(false), alarmId, notifyIntent, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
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
    public final Integer getGenreCode(String str) {
        if (str == null || str.length() == 0) {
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
        if (this._genreMapping.containsKey(str)) {
            return (Integer) this._genreMapping.get(str);
        }
        if (str.contains("-")) {
            return (Integer) this._genreMapping.get(str.substring(str.indexOf("-") + 1));
        }
        if (str.contains(" ")) {
            return (Integer) this._genreMapping.get(str.substring(str.indexOf(" ") + 1));
        }
        // Reached only when the name has no hyphen or space and was not an exact key, so this
        // lookup returns null.
        return (Integer) this._genreMapping.get(str);
    }

    /**
     * getBouquets is expected to refill the bouquets field, which is returned directly afterwards.
     */
    public final CopyOnWriteArrayList getActiveTimers(int i) {
        getBouquets(i, false, true, true);
        return this.bouquets;
    }

    /**
     * The request code is the timer ID plus 1000, so this alarm never replaces the timer's notify
     * alarm, which uses the bare ID.
     */
    public final void scheduleCancelAlarm(int i, Date date) {
        Intent intent = new Intent(getContext(false), (Class<?>) NotificationAlarmReceiver.class);
        intent.putExtra("timerid", i);
        intent.putExtra("action", "CANCEL");
        PendingIntent broadcast = PendingIntent.getBroadcast(getContext(false), i + 1000, intent, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
        AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService("alarm");
        log("Adding notification cancel alarm ID " + i + ": " + Database.getTimeStampFormat().format(date.getTime()), false, false, false);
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
            Iterator it = getGenres(false).iterator();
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
                Toast.makeText(activity, str + ": " + errorMessage, 1).show();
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
}
