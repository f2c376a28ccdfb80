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
package app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;

import app.epg.Bouquet;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.RecordingInfo;
import app.epg.Service2;

import app.format.Database;
import util.DateUtils;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.connection.BaseBroadcastReceiver;
import app.connection.AppPreferences;
import store.SharedStore;

/**
 * Methods mix this instance's own database field with the instance returned by
 * EpgHelper.obtain(context), which they call for bouquet lists.
 */
public final class EpgHelper {

    public static boolean busy = false;

    public static boolean paused = false;

    public static String lastStatus = null;

    public static final HashMap staticCache = new HashMap();

    public static final HashMap staticIndex = new HashMap();

    public static SharedStore sharedStore = null;

    public Bouquet bouquet;

    public PowerManager.WakeLock wakeLock;

    public UpdateWorker updateWorker;

    public boolean running;

    public List pendingList;

    public List resultList;

    public HashMap resultMap;

    public boolean started = false;

    public Database database = null;

    /**
     * Iterators of a CopyOnWriteArrayList see a snapshot, so adding or removing while another
     * thread iterates does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList();

    public final CopyOnWriteArrayList activeListeners = new CopyOnWriteArrayList();

    /**
     * Weak references do not keep the context or activity alive, so get() can return null once
     * they are collected, as getActivity passes on.
     */
    public WeakReference contextRef = null;

    public WeakReference activityRef = null;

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

                // Delete and inserts share one transaction, so readers see either the old rows or
                // the complete new set once it commits.
                mDBHelper.database.beginTransactionNonExclusive();
                try {
                    // A failed delete is only logged; inserting continues and may leave old and
                    // new rows side by side.
                    mDBHelper.database.delete("events", mWhereStringEvents, mWhereArgs);
                } catch (Exception e) {
                    log(e.getMessage(), false, false, false);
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
                            tmpEvent.startText = ProgramEvent.formatTime(tmpEvent.start = new Date(tmpFix));
                            Date mEnd = tmpEvent.end;
                            if (mEnd != null && tmpEvent.start != null) {
                                tmpEvent.duration = (int) ((mEnd.getTime() - tmpEvent.start.getTime()) / 1000L);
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
                        mValues.put("eventid", tmpEvent.eventId);
                        if (tmpEvent.start != null) {
                            mValues.put("start", Database.getTimeStampFormat().format(tmpEvent.start));
                        }
                        if (tmpEvent.end != null) {
                            mValues.put("end", Database.getTimeStampFormat().format(tmpEvent.end));
                            tmpFix = tmpEvent.getEndMillis();
                        }
                        // Duration is stored in whole minutes by integer division, so 5430 s
                        // becomes 90.
                        mValues.put("duration", Integer.valueOf(tmpEvent.duration / 60));
                        mValues.put("currenttime", tmpEvent.currentTime);
                        mValues.put("title", tmpEvent.getTitle());
                        mValues.put("description", tmpEvent.description);
                        mValues.put("description_extended", tmpEvent.descriptionExtended);
                        mValues.put("serviceref", pService.getServiceRef());
                        mValues.put("servicename", tmpEvent.getServiceName());
                        Integer mGenre = tmpEvent.genre;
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
                            String mNextEventId = mNextEvent.eventId;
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
                            mSubValues.put("bouquet", mBouquet.name);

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

                    mDBHelper.database.endTransaction();
                } catch (Exception e6) {
                    logError("Exception", e6);
                }

                if (pNotifyError) {
                    mDBHelper.updateEpgMovieFlags(pService.getServiceRef(), null);
                }

                if (pNotify) {
                    postToHandler(pService, "EPG_SINGLE_DATA_AVAILABLE");
                }
                log("Singleton: Done saving eventlist for " + pStbConnectionId, false, false, false);

                if (pNotifyError) {
                    // Execute search requests
                    executeSearchRequests((Context) contextRef.get());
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
        if (mDBHelper.piconServiceIds == null) {
            mDBHelper.piconServiceIds = new HashSet<>();
            Cursor mCursor = mDBHelper.database.query("picons", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
                    null, null);
            try {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    mDBHelper.piconServiceIds.add(mCursor.getString(mCursor.getColumnIndex("serviceid")));
                    mCursor.moveToNext();
                }
            } finally {
                mCursor.close();
            }
        }
        return mDBHelper.piconServiceIds.contains(pServiceRef);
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
     * Any theme id starting with "light" picks the light dialog style; every other value,
     * including an empty one, picks the dark style.
     */
    public final int getAlertDialogTheme() {
        String mAppTheme = getThemeId(getContext(true));

        if (mAppTheme.startsWith("light")) {
            return de.zenrotec.dreamepg.tvh.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        } else {
            return de.zenrotec.dreamepg.tvh.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
        }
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
                        EpgHelper mDreamEpg = EpgHelper.obtain(getContext(false));
                        mBouquetList = mDreamEpg.database.getBouquets(0, true, false);
                    }
                } else {
                    EpgHelper mDreamEpg = EpgHelper.obtain(getContext(false));
                    ArrayList mDbBouquetList = mDreamEpg.database.getBouquets(0, true, false);
                    mBouquetList = mDbBouquetList;
                    // Profile key "0" is skipped because its bouquets were already loaded just
                    // above.
                    if (pOverrideProfile) {
                        for (String tmpProfile : (ArrayList<String>) AppPreferences.init(getContext(false)).getProfileKeys()) {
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
                        PlayerEventListener.logException(e2, new StringBuilder("Exception while loading picons "), false, false, false);
                    }
                }
            }
        }
    }
}
