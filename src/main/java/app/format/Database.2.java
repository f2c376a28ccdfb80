package app.format;

import app.EpgHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg.StorageInfo;
import app.epg.EpgEvent;
import app.epg.BouquetData;
import app.epg.ServiceItem;
import app.epg.PathHelper;

import app.dvr.Channel2;

import app.util.DateUtils;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.connection.AppPreferences;
import app.time.DateFormatter;

public final class Database extends SQLiteOpenHelper {
    public static DateFormatter dateTimeFallbackFormat;
    public static DateFormatter timeFormat2;
    public static DateFormatter dateFormat;
    public static DateFormatter fullDayNameFormat;
    public static DateFormatter dateTimeFormats;
    public static DateFormatter hourFormatAlt;
    /**
     * Shared handle for every instance method. Everything except saveLocations dereferences it
     * without a null check.
     */
    public SQLiteDatabase database;
    /**
     * Used only by saveLocations to look up the EpgHelper flags that decide whether orphaned
     * movies are purged.
     */
    public final Context context;

    /**
     * Returns the date/time pattern for the given mode in the user's chosen time format, or null if there is none.
     */
    public static String getTimePattern(int mode) {
        // Mode 0 returns "dd" before the preference is read, so the day-of-month pattern is the
        // same for every time format.
        if (mode == 0) return "dd";

        String str = null;
        // The preference holds "0" to "6" and defaults to "0". Any other stored value matches no
        // branch, so str stays null for every mode except 0.
        String timeFormat = AppPreferences.getInstance().getStringWithDefault("time_format", "0");
        if ("0".equals(timeFormat)) {
            // Each branch maps mode 1 to 12 onto that format's ordering and clock style, e.g.
            // preference "1" with mode 5 gives "EEE MM/dd/yyyy hh:mm a". The same mode number does
            // not give the same kind of pattern under every preference; for instance, under "2"
            // mode 5 has no weekday while mode 6 does.
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "dd.MM.yyyy";
            } else if (mode == 3) {
                str = "EEE dd.MM.yyyy";
            } else if (mode == 4) {
                str = "EEEE dd.MM.yyyy";
            } else if (mode == 5) {
                str = "EEE dd.MM.yyyy HH:mm";
            } else if (mode == 6) {
                str = "dd.MM. HH:mm";
            } else if (mode == 7) {
                str = "EEE dd.MM.";
            } else if (mode == 8) {
                str = "EE dd.MM.";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd.MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("1".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "MM/dd/yyyy";
            } else if (mode == 3) {
                str = "EEE MM/dd/yyyy";
            } else if (mode == 4) {
                str = "EEEE MM/dd/yyyy";
            } else if (mode == 5) {
                str = "EEE MM/dd/yyyy hh:mm a";
            } else if (mode == 6) {
                str = "MM/dd hh:mm a";
            } else if (mode == 7) {
                str = "EEE MM/dd";
            } else if (mode == 8) {
                str = "EE MM/dd";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM/dd";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("2".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "dd/MM/yyyy";
            } else if (mode == 3) {
                str = "EEE dd/MM/yyyy";
            } else if (mode == 4) {
                str = "EEEE dd/MM/yyyy";
            } else if (mode == 5) {
                str = "dd/MM hh:mm a";
            } else if (mode == 6) {
                str = "EEE dd/MM/yyyy hh:mm a";
            } else if (mode == 7) {
                str = "EEE dd/MM";
            } else if (mode == 8) {
                str = "EE dd/MM";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd/MM";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("3".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "MM/dd/yyyy";
            } else if (mode == 3) {
                str = "EEE MM/dd/yyyy";
            } else if (mode == 4) {
                str = "EEEE MM/dd/yyyy";
            } else if (mode == 5) {
                str = "MM/dd HH:mm";
            } else if (mode == 6) {
                str = "EEE MM/dd/yyyy HH:mm";
            } else if (mode == 7) {
                str = "EEE MM/dd";
            } else if (mode == 8) {
                str = "EE MM/dd";
            } else if (mode == 9) {
                str = "EEEE dd.MM.";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd.MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("4".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "yyyy-MM-dd";
            } else if (mode == 3) {
                str = "EEE yyyy-MM-dd";
            } else if (mode == 4) {
                str = "EEEE yyyy-MM-dd";
            } else if (mode == 5) {
                str = "MM-dd HH:mm";
            } else if (mode == 6) {
                str = "EEE yyyy-MM-dd HH:mm";
            } else if (mode == 7) {
                str = "EEE MM-dd";
            } else if (mode == 8) {
                str = "EE MM-dd";
            } else if (mode == 9) {
                str = "EEEE MM-dd";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM-dd";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        } else if ("5".equals(timeFormat)) {
            if (mode == 1) {
                str = "hh:mm a";
            } else if (mode == 2) {
                str = "yyyy-MM-dd";
            } else if (mode == 3) {
                str = "MM-dd hh:mm a";
            } else if (mode == 4) {
                str = "EEE yyyy-MM-dd";
            } else if (mode == 5) {
                str = "EEEE yyyy-MM-dd";
            } else if (mode == 6) {
                str = "EEE yyyy-MM-dd hh:mm a";
            } else if (mode == 7) {
                str = "EEE MM-dd";
            } else if (mode == 8) {
                str = "EE MM-dd";
            } else if (mode == 9) {
                str = "EEEE MM-dd";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "MM-dd";
            } else if (mode == 12) {
                str = "hh:mm";
            }
        } else if ("6".equals(timeFormat)) {
            if (mode == 1) {
                str = "HH:mm";
            } else if (mode == 2) {
                str = "dd/MM/yyyy";
            } else if (mode == 3) {
                str = "EEE dd/MM/yyyy";
            } else if (mode == 4) {
                str = "EEEE dd/MM/yyyy";
            } else if (mode == 5) {
                str = "dd/MM HH:mm";
            } else if (mode == 6) {
                str = "EEE dd/MM/yyyy HH:mm";
            } else if (mode == 7) {
                str = "EEE dd/MM";
            } else if (mode == 8) {
                str = "EE dd/MM";
            } else if (mode == 9) {
                str = "EEEE dd/MM";
            } else if (mode == 10) {
                str = "EEE";
            } else if (mode == 11) {
                str = "dd/MM.";
            } else if (mode == 12) {
                str = "HH:mm";
            }
        }
        // An unknown mode or preference reaches here with null. The null is logged and still
        // returned, so callers must handle a null pattern.
        if (str == null) {
            EpgHelper.log("!!!!!!! Unknown time pattern type: " + mode, false, false, false);
        }
        return str;
    }

    /**
     * Creates the tables that hold Xtream categories, streams, series, seasons, episodes and
     * backdrops. It does nothing unless restricted mode or iptvModeSecondary is on. The statements
     * use plain "create table", so execSQL throws if any of these tables already exists. Call it
     * only on a database that does not yet have them.
     */
    public static void createTables(SQLiteDatabase database) {
        // XTREAM
        if (!EpgHelper.getInstance().isRestrictedMode() && !EpgHelper.getInstance().iptvModeSecondary) {
            return;
        }
        // The live, VOD and series category tables share one layout. Every Xtream table carries
        // list_id, so rows from different IPTV lists can be stored side by side.
        database.execSQL("create table xtream_live_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
        database.execSQL("create table xtream_vod_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
        database.execSQL("create table xtream_series_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");

        database.execSQL("create table xtream_live(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, epg text, added text, adult text, category_id text, sid text, tva integer, duration integer, list_id integer, direct text, streamid integer);");
        database.execSQL("create table xtream_vod(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, rating text, rating_five text, added text, adult text, category_id text, sid text, direct text, extension text, list_id integer, streamid integer);");
        database.execSQL("create table xtream_series(_id integer primary key autoincrement, num integer, name text, seriesid integer, cover text, rating text, rating_five text, plot text, cast text, director text, genre text, trailer text, release text, category_id text, modified text, list_id integer, loaded integer, runtime text);");

        database.execSQL("create table xtream_seasons(_id integer primary key autoincrement, num integer, series_id integer, season_id integer, name text, overview text, cover text, cover_big text, episodes integer, list_id integer, air_date text);");
        database.execSQL("create table xtream_episodes(_id integer primary key autoincrement, series_id integer, episode_id integer, num integer, title text, extension text, sid text, added text, season integer, list_id integer, direct text, image text, image_fallback text, plot text, rating text, release text);");

        database.execSQL("create table xtream_backdrop(_id integer primary key autoincrement, series_id integer, list_id integer, path text);");
    }

    /**
     * Maps a StorageInfo onto the "downloads" columns. Column names do not match field names
     * (vendor goes to "title", serial to "url", path to "location"), so any change here must be
     * mirrored in cursorToDownload.
     */
    public static ContentValues toDownloadValues(StorageInfo storageInfo) {
        ContentValues contentValues = new ContentValues();
        // A null scan time is stored as SQL NULL. Otherwise it is formatted with the same
        // formatter whose parser pattern cursorToDownload uses to read it back.
        contentValues.put("timestamp", storageInfo.scanned != null ? Database.getDateFormatter().format(storageInfo.scanned) : null);
        contentValues.put("uid", storageInfo.uuid);
        contentValues.put("title", storageInfo.vendor);
        contentValues.put("url", storageInfo.serial);
        contentValues.put("location", storageInfo.path);
        contentValues.put("movie_link", storageInfo.reserved);
        contentValues.put("movie_orig_link", storageInfo.used);
        contentValues.put("timer_link", storageInfo.free);
        contentValues.put("status", storageInfo.getCount());
        contentValues.put("statustext", storageInfo.model);
        contentValues.put("progress", storageInfo.available);
        contentValues.put("size", storageInfo.getTotal());
        contentValues.put("servicename", storageInfo.version);
        contentValues.put("serviceref", storageInfo.label);
        return contentValues;
    }

    public static StorageInfo cursorToDownload(Cursor cursor) {
        StorageInfo storageInfo = new StorageInfo();
        // A missing or unparsable timestamp is swallowed, so scanned is left as the new object has
        // it and the remaining columns are still read.
        try {
            storageInfo.scanned = DateUtils.parse(cursor.getString(cursor.getColumnIndex("timestamp")), Database.getDateFormatter().parser.pattern);
        } catch (Exception e) {
        }
        storageInfo.vendor = cursor.getString(cursor.getColumnIndex("title"));
        storageInfo.uuid = cursor.getString(cursor.getColumnIndex("uid"));
        storageInfo.serial = cursor.getString(cursor.getColumnIndex("url"));
        storageInfo.path = cursor.getString(cursor.getColumnIndex("location"));
        storageInfo.version = cursor.getString(cursor.getColumnIndex("servicename"));
        storageInfo.label = cursor.getString(cursor.getColumnIndex("serviceref"));
        storageInfo.reserved = cursor.getInt(cursor.getColumnIndex("movie_link"));
        storageInfo.used = cursor.getInt(cursor.getColumnIndex("movie_orig_link"));
        storageInfo.free = cursor.getInt(cursor.getColumnIndex("timer_link"));
        storageInfo.available = cursor.getInt(cursor.getColumnIndex("progress"));
        storageInfo.total = cursor.getInt(cursor.getColumnIndex("size"));
        storageInfo.count = cursor.getInt(cursor.getColumnIndex("status"));
        storageInfo.model = cursor.getString(cursor.getColumnIndex("statustext"));
        return storageInfo;
    }

    /**
     * Builds an EpgEvent from a row that must contain every column named below.
     * getColumnIndexOrThrow throws if one is absent; only "pos" is optional.
     */
    public static EpgEvent cursorToEpgEvent(Cursor cursor) {
        EpgEvent epgEvent = new EpgEvent();
        epgEvent.note = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
        epgEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        epgEvent.setPrimaryName(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        epgEvent.setSecondaryName(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
        epgEvent.tag = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
        // The next programme is kept as a second EpgEvent holding only its title, linked through
        // parent.
        EpgEvent epgEvent2 = new EpgEvent();
        epgEvent2.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
        epgEvent.parent = epgEvent2;
        epgEvent.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
        epgEvent.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
        epgEvent.longDescription = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
        try {
            epgEvent.setStart(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
            // A non-null duration column wins and is passed on as minutes. The end column is
            // parsed only when duration is null.
            if (cursor.getString(cursor.getColumnIndexOrThrow("duration")) == null) {
                epgEvent.setEnd(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("end"))));
            } else {
                epgEvent.setDurationMinutes(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
            }
        } catch (ParseException ignored) {
        }
        int columnIndex = cursor.getColumnIndex("pos");
        if (columnIndex != -1) {
            // The stored position is shifted up by one, so pos 0 becomes sortIndex 1. When the
            // column is absent, sortIndex keeps its default.
            epgEvent.sortIndex = cursor.getInt(columnIndex) + 1;
        }
        return epgEvent;
    }

    /**
     * For each group of files, sorts the list with QualityComparator configured from the
     * "preferCodec" preference (default "FHD"). The first file is kept and every other file is
     * returned as a duplicate.
     */
    public static HashSet getDuplicateEntries(HashMap<String, List<String>> groupedFiles) {
        HashSet<String> duplicates = new HashSet<String>();
        String preferCodec = AppPreferences.getInstance().getStringWithDefault("preferCodec", "FHD");
        boolean prefRaw = "RAW".equals(preferCodec);
        boolean pref4K = "4K".equals(preferCodec);
        boolean prefHEVC = "HEVC".equals(preferCodec);
        boolean prefFHD = "FHD".equals(preferCodec);
        boolean prefHD = "HD".equals(preferCodec);
        boolean prefSD = "SD".equals(preferCodec);

        for (Map.Entry<String, List<String>> entry : groupedFiles.entrySet()) {
            List<String> files = entry.getValue();
            // Sort by preferred quality
            Collections.sort(files, new QualityComparator(prefRaw, prefHEVC, pref4K, prefFHD, prefHD, prefSD));

            // Keep the first file and mark the rest as duplicates
            int i = 0;
            for (String file : files) {
                // Entries equal to the kept first file are never marked. For example, ["a.ts",
                // "b.ts", "a.ts"] sorted with "a.ts" first marks only "b.ts", so a duplicate
                // string cannot cause the kept file to be deleted.
                if (i > 0 && !files.get(0).equals(file)) {
                    duplicates.add(file);
                }
                i++;
            }
        }

        return duplicates;
    }

    /**
     * Removes the "downloads" row whose location equals the path, then deletes the file and its
     * numbered copies from disk. Any failure is logged, not thrown.
     */
    public final void deleteDownloadFile(String file) {
        // The path is placed directly into a double-quoted SQL literal after escapeQuotes, and no
        // selection arguments are passed.
        String where = "location = \"" + escapeQuotes(file) + "\"";
        try {
            database.delete("downloads", where, null);

            // Delete the file and its numbered copies
            File f = new File(file);
            if (f.exists()) f.delete();

            // Because i is pre-incremented, the first copy checked is "-[2]". Deletion continues
            // through "-[3]" and onward and stops at the first number with no file, so a gap in
            // the numbering leaves later copies on disk.
            int i = 1;
            while (new File(file + "-[" + ++i + "]").exists()) {
                new File(file + "-[" + i + "]").delete();
            }
        } catch (Exception e) {
            EpgHelper.logError("Error deleting file", e);
        }
    }

    public final ArrayList getAllLists() {
        return getLists(null);
    }

    /**
     * Replaces the whole "iptv_groups" table with the given groups in one transaction.
     */
    public final void saveGroups(ArrayList<BouquetData> groups) {
        groups.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_groups", null, null);
        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        for (BouquetData next : groups) {
            ContentValues contentValues = new ContentValues();
            // Name and url are stored after escapeQuotes, so readers of this table see the escaped
            // text, not the original strings.
            contentValues.put("name", escapeQuotes(next.name));
            contentValues.put("original", escapeQuotes(next.url));
            contentValues.put("enabled", next.loaded);
            contentValues.put("groupid", next.selectedIndex);
            contentValues.put("cat_id", next.path);
            Integer num = next.count;
            // A null count falls back to selectedIndex for "pos". For example, a group with
            // selectedIndex 4 and no count is stored with pos 4.
            contentValues.put("pos", num == null ? next.selectedIndex : num);
            contentValues.put("listid", next.position);
            contentValues.put("group_type", next.mode);
            contentValues.put("loaded", next.dirty);
            arrayList.add(contentValues);
        }
        // All rows are built before any insert, and inserts come only after the delete, so the
        // table never holds old and new groups at the same time.
        for (ContentValues contentValues : arrayList) {
            database.insert("iptv_groups", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Finds movies stored under the other of the two movie roots, "/media/hdd/movie" and
     * "/hdd/movie", whose path rewritten to the preferred root matches an existing row. Those rows
     * are deleted. Rows whose rewritten path has no match are left unchanged, because the rewrite
     * is only used for the comparison.
     */
    public final void replaceMoviePaths(String preferred) {
        String old = preferred.equals("/media/hdd/movie") ? "/hdd/movie" : "/media/hdd/movie";
        ArrayList<Integer> deleteIds = new ArrayList<Integer>();
        // Two independent cursors over the same query are opened: one walks the movies, the other
        // is rescanned from the top for each candidate. Both have the same columns, so the indexes
        // read from `movies` also apply to `duplicates`.
        Cursor movies = getMoviesCursor(0, null), duplicates = getMoviesCursor(0, null);
        try {
            movies.moveToFirst();
            int fileColumn = movies.getColumnIndexOrThrow("file");
            int idColumn = movies.getColumnIndexOrThrow("_id");
            while (!movies.isAfterLast()) {

                String filename = movies.getString(fileColumn);
                if (filename.startsWith(old)) {
                    // String.replace changes every occurrence of the old root, not only the
                    // prefix. For example, with preferred "/media/hdd/movie", "/hdd/movie/a.ts"
                    // becomes "/media/hdd/movie/a.ts".
                    filename = filename.replace(old, preferred);
                    boolean hasDup = false;
                    duplicates.moveToFirst();
                    while (!duplicates.isAfterLast()) {
                        String dupName = duplicates.getString(fileColumn);
                        // A candidate's own row still carries the old root, so it cannot match
                        // itself. Only a different row already under the preferred root counts.
                        if (dupName != null && dupName.equals(filename)) {
                            hasDup = true;
                            break;
                        }
                        duplicates.moveToNext();
                    }
                    if (hasDup) {
                        deleteIds.add(movies.getInt(idColumn));
                    }
                }
                movies.moveToNext();
            }
        } finally {
            // Both cursors are closed before any delete runs, so the scan is finished before rows
            // are removed.
            movies.close();
            duplicates.close();
        }
        int deleteCount = deleteIds.size();
        try {
            // All collected ids are deleted in one transaction. An exception during the deletes is
            // logged, and setTransactionSuccessful is then skipped.
            if (deleteCount > 0) {
                EpgHelper.log("Movies: Deleting duplicate movies: " + deleteCount, false, false, false);
                database.beginTransactionNonExclusive();
                for (Integer id : deleteIds) {
                    database.delete("movies", "_id=" + id, null);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {
            EpgHelper.logError("Exception while deleting movies", e);
        }
    }

    /**
     * Reads "iptv_list" rows ordered by _id into ServiceItems. A null argument returns every list;
     * otherwise only rows whose listid equals it are returned.
     */
    public final ArrayList getLists(Integer num) {
        ArrayList<ServiceItem> arrayList = new ArrayList<ServiceItem>();
        String str = null;
        if (num != null) {
            str = "listid = " + num;
        }
        Cursor query = this.database.query("iptv_list", null, str, null, null, null, "_id");
        try {
            query.moveToFirst();
            while (!query.isAfterLast()) {
                ServiceItem iptvList = new ServiceItem();
                // Columns land in fields with different names: name goes to code, url to name,
                // user to image, list_type to thumbnail and pass to description. saveLists uses
                // the same pairing in reverse.
                iptvList.position = query.getInt(query.getColumnIndex("listid"));
                iptvList.code = query.getString(query.getColumnIndex("name"));
                iptvList.name = query.getString(query.getColumnIndex("url"));
                boolean z = false;
                // The boolean columns are read as integers: split_groups counts only when it is
                // exactly 1, while combine counts when it is any non-zero value.
                iptvList.visible = query.getInt(query.getColumnIndex("split_groups")) == 1;
                if (query.getInt(query.getColumnIndex("combine")) != 0) {
                    z = true;
                }
                iptvList.enabled = z;
                iptvList.scale = query.getInt(query.getColumnIndex("update_interval"));
                iptvList.thumbnail = query.getString(query.getColumnIndex("list_type"));
                iptvList.image = query.getString(query.getColumnIndex("user"));
                // A failure reading "pass" is swallowed, so the list is still returned and
                // description keeps its default.
                try {
                    iptvList.description = query.getString(query.getColumnIndex("pass"));
                } catch (Exception e) {
                }
                arrayList.add(iptvList);
                query.moveToNext();
            }
            return arrayList;
        } finally {
            // The cursor is closed even when reading a row throws, but only if it is still open.
            if (!query.isClosed()) {
                query.close();
            }
        }
    }

    /**
     * Replaces the whole "iptv_list" table with the given items in one transaction, and also
     * changes the items themselves, as described below.
     */
    public final void saveLists(ArrayList<ServiceItem> serviceItems) {
        serviceItems.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        for (ServiceItem iptvList : serviceItems) {
            ContentValues contentValues = new ContentValues();
            Integer position = iptvList.position;
            // An item without a position is given one more than queryMaxValue returns for listid
            // in "iptv_list". The value is written back into the item, so the caller sees the id
            // that was stored.
            iptvList.position = position != null ? position : Integer.valueOf(queryMaxValue("listid", "iptv_list") + 1);
            contentValues.put("listid", iptvList.position);
            contentValues.put("name", escapeQuotes(iptvList.code));
            contentValues.put("url", escapeQuotes(iptvList.name));
            contentValues.put("update_interval", Integer.valueOf(iptvList.scale));
            // Booleans are stored through ContentValues, which getLists reads back as integers.
            contentValues.put("split_groups", Boolean.valueOf(iptvList.visible));
            contentValues.put("user", iptvList.image);
            // A missing list type is set to "M3U" both in the row and on the item.
            if (iptvList.thumbnail == null) {
                iptvList.thumbnail = "M3U";
            }
            contentValues.put("list_type", iptvList.thumbnail);
            contentValues.put("combine", Boolean.valueOf(iptvList.enabled));
            contentValues.put("pass", iptvList.description);
            arrayList.add(contentValues);
        }
        for (ContentValues contentValues : arrayList) {
            database.insert("iptv_list", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Clears events, EPG values and EPG mappings in one transaction, so the three tables are
     * emptied together.
     */
    public final void deleteEpgData() {
        EpgHelper.log("Database delete EPG data", false, false, false);
        database.beginTransactionNonExclusive();
        database.delete("events", null, null);
        database.delete("iptv_epg_values", null, null);
        database.delete("iptv_epg_mapping", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        EpgHelper.log("Database delete EPG data finished", false, false, false);
    }

    /**
     * Returns key/value pairs of type DVRCONFIG as Channel2 objects, ordered by value. Any
     * exception is swallowed and returns whatever was collected so far, possibly an empty list.
     */
    public final ArrayList getDvrConfigs() {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor query = this.database.query("keyvalue", null, "type = 'DVRCONFIG'", null, null, null, "value");
            try {
                int columnIndex = query.getColumnIndex("key");
                int columnIndex2 = query.getColumnIndex("value");
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    Channel2 channel2 = new Channel2();
                    channel2.key = query.getString(columnIndex);
                    channel2.value = query.getString(columnIndex2);
                    arrayList.add(channel2);
                    query.moveToNext();
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Adds new movie locations for parent id `start`, then may purge movies whose location is no
     * longer listed. The insert step runs only when the database is open and at least one path is
     * given. The purge step does not depend on that check.
     */
    public final void saveLocations(PathHelper locationData, int start) {
        if (this.database != null && locationData.paths.size() > 0) {
            // Existing locations for this parent are read first, so paths already stored are not
            // inserted again.
            ArrayList<String> locations = getLocations(start, false).paths;
            ArrayList<String> arrayList2 = new ArrayList<String>();
            for (String str : locationData.paths) {
                // Paths are compared with a trailing slash, so "/media/usb" and "/media/usb/"
                // count as the same location.
                if (!str.endsWith("/")) {
                    str = str.concat("/");
                }
                arrayList2.add(str);
            }
            // Removal walks backwards, so index-based remove does not skip the element that shifts
            // into the freed slot.
            for (int i3 = arrayList2.size() - 1; i3 >= 0; i3--) {
                if (locations.contains(arrayList2.get(i3))) {
                    arrayList2.remove(i3);
                }
            }
            database.beginTransactionNonExclusive();
            ArrayList<ContentValues> arrayList3 = new ArrayList<ContentValues>();
            int i4 = 0;
            for (String str2 : arrayList2) {
                ContentValues contentValues = new ContentValues();
                if (str2 != null && !str2.endsWith("/")) {
                    str2 = str2.concat("/");
                }
                // _id restarts at 0 on each call and counts only the new paths of this batch.
                contentValues.put("_id", Integer.valueOf(i4));
                contentValues.put("title", str2);
                contentValues.put("name", "");
                contentValues.put("enabled", 1);
                // pid is set only for a non-zero start, so top-level locations are inserted
                // without it.
                if (start != 0) {
                    contentValues.put("pid", Integer.valueOf(start));
                }
                arrayList3.add(contentValues);
                i4++;
            }
            for (ContentValues contentValues : arrayList3) {
                database.insert("locations", null, contentValues);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Remove movies whose location is no longer configured
        if (EpgHelper.obtain(this.context).darkThemeEnabled || EpgHelper.obtain(this.context).cancelled) {
            Database instance = EpgHelper.getInstance().database;
            instance.database.beginTransactionNonExclusive();
            try {
                // A movie is kept if its location matches a location title either as stored or
                // with a "/" appended, because titles are saved with a trailing slash. For
                // example, "/media/usb" survives while "/media/usb/" is listed.
                int size = instance.database.delete("movies", "location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || '/') NOT IN (SELECT DISTINCT(title) FROM locations)", null);
                if (size > 0) {
                    EpgHelper.log("Deleted movies not in location " + size + " SQL: location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || '/') NOT IN (SELECT DISTINCT(title) FROM locations)", false, false, false);
                }
            } catch (Exception e) {
                // A failed delete is only logged. The transaction is still marked successful and
                // ended, so nothing else written on that handle in the transaction is rolled back.
                EpgHelper.log(e.getMessage(), false, false, false);
            }
            instance.database.setTransactionSuccessful();
            instance.database.endTransaction();
        }
    }
}
