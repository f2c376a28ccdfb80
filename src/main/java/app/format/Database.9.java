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
package app.format;

import app.EpgHelper;
import app.connection.AppPreferences;
import app.epg.Bookmark;
import app.epg.Bouquet;
import app.epg.BouquetEntry;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.StorageInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import app.time.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// Stores and loads bouquets, services, events, downloads, HbbTV channels, IPTV channels
// and cover images in the SQLite database. Helpers such as joinIntegers, insertValues,
// queryMaxValue, getBouquets and getTimeStampFormat are declared elsewhere in this class.
@SuppressWarnings("all")
public final class Database extends SQLiteOpenHelper {
    /**
     * Used only to reach EpgHelper.obtain and AppPreferences.init, which supply the current
     * profile id and the progress handler.
     */
    public final Context context;
    /**
     * Shared by every method; each method calls it directly, so it must be open and non-null
     * before any call.
     */
    public SQLiteDatabase database;
    public static DateFormatter dateFormat = null;
    public static DateFormatter timeFormat2 = null;
    public static DateFormatter hourMinuteFormat = null;
    public static DateFormatter dateFormatter = null;
    public static DateFormatter dayOfWeekFormat = null;
    public static DateFormatter longFormatter = null;
    public static DateFormatter dateTimeFormats = null;
    public static ArrayList cachedChannels = null;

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
                    bouquet3.setBouquetName(makeUniqueName(bouquet3.bouquetName, arrayList2));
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
                            contentValues2.put("desc", service2.detail);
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
    public final void saveHbbtvChannels(ArrayList channels) {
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
}
