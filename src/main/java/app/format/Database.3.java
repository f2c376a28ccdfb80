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
package app.format;

import app.AppUtils;
import app.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.RecordingInfo;
import app.epg.Service2;

import app.search.EventSearchQuery;

import app.connection.AppPreferences;

import app.time.DateFormatter;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class Database extends SQLiteOpenHelper
{

    /**
     * Static formatter slots that start as null; the methods here format through
     * getTimeStampFormat and getTimeStampFormatAlt instead of reading these fields.
     */
    public static DateFormatter dateTimeLocalFormat = null;
    public static DateFormatter dayFormat           = null;
    public static DateFormatter dateTimeFormat      = null;
    public static DateFormatter longDateFormat      = null;
    public static DateFormatter dayNameFormat       = null;
    public static DateFormatter timeFormat2         = null;
    public static DateFormatter timeFormat          = null;
    public static DateFormatter altDateFormat       = null;
    public static Integer cachedValue = null;
    /**
     * Every method except getLocations uses this handle without a null check, so it must be open
     * before any of them is called.
     */
    public        SQLiteDatabase           database;
    /**
     * Keys of bitmapCache in insertion order; index 0 is the oldest and is the one getPicon
     * evicts.
     */
    public final  ArrayList<String>        cacheOrder = new ArrayList<>();
    public final  Context                  context;
    /**
     * Decoded picons keyed by service id, with "_DARK" appended for the dark variant; getPicon
     * never lets it grow past 20 entries.
     */
    public final  HashMap<String, Bitmap>  bitmapCache = new HashMap<>();
    /**
     * Keys whose lookup found no row, found a null blob or threw. getPicon returns null for these
     * without querying, until insertPicon is called with the same key.
     */
    public final  HashSet<String>          missingPicons = new HashSet<>();
    public        ArrayList                cachedList = null;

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
                stringList.add(recordingInfo.servicerefFile);
            else
                stringList.add(recordingInfo.filename);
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
            values.put("start", recordingInfo.startTime);
            values.put("end", recordingInfo.stopTime);
            values.put("description", recordingInfo.extended);
            values.put("descriptionext", recordingInfo.descriptor);
            values.put("file", recordingInfo.filename);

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
            // The location column is filled from recordingInfo.length.
            values.put("location", recordingInfo.length);

            // Known recordings keep their stored seen value, except file matches that report progress
            boolean keepSeen = false;
            if (((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled)) && existingFilesOrServices.contains(recordingInfo.servicerefFile))
            {
                keepSeen = true;
            }
            else if (existingFilesOrServices.contains(recordingInfo.filename))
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

            values.put("servicename", recordingInfo.serviceName);
            // The service reference is looked up by service name through AppUtils rather than
            // taken from the recording.
            values.put("serviceref", AppUtils.obtain(this.context).findServiceRefByTitle(recordingInfo.serviceName));
            values.put("servicereffile", recordingInfo.servicerefFile);
            values.put("title", recordingInfo.epgTitle);

            // pid is always written as 0; the pid argument goes into pid2 below, and only when it
            // is not 0.
            values.put("pid", 0);
            if (recordingInfo.episodeNum != null)
                values.put("genre", recordingInfo.episodeNum);

            values.put("grouptitle", AppUtils.stripEpisodeInfo(recordingInfo.epgTitle));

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
            values.put("tags", recordingInfo.folder);

            // In servicereffile mode a service-reference match becomes an update. A file name
            // match also becomes an update, and everything else is inserted.
            if ((AppUtils.obtain(this.context).darkThemeEnabled) || (AppUtils.obtain(this.context).cancelled)) {
                if (existingFilesOrServices.contains(recordingInfo.servicerefFile))
                {
                    valuesListUpdate.add(values);
                    continue;
                }
            }
            if (existingFilesOrServices.contains(recordingInfo.filename))  {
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
            // Each update selects rows by the file column, compared with the quoted and escaped
            // value stored under the key column; the WHERE text is logged afterwards.
            String updateWhere = "file = \"" + escapeQuotes(contentValues.get(searchFilePathField)) + "\"";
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
            String str = (String)iterator.next();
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
        return (ProgramEvent)localObject;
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
                    ((ContentValues)localObject).put("title", service1.name);
                    ((ContentValues)localObject).put("ref", service1.getServiceRef());
                    ((ContentValues)localObject).put("radio", service1.hasChild ? 1 : 0);
                    if (paramInt != 0) ((ContentValues)localObject).put("pid", paramInt);
                    ((ContentValues)localObject).put("prov_id", (Integer)localHashMap.get(service1.providerRef));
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
            localContentValues.put("bouquets", query.getBouquetsValue());
            localContentValues.put("exclude", query.getExcludeValue());
            localContentValues.put("include", query.getIncludeValue());
            localContentValues.put("type", query.searchType);
            localContentValues.put("servicerefs", query.getServiceRefsValue());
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
}
