/*
 * Stores IPTV and Xtream catalogue rows in SQLite and builds the cursors that list a bouquet's
 * services with the programme airing now. Each insert method opens one non-exclusive transaction
 * on the shared database field. It deletes the old rows for one category, group or list, queues
 * ContentValues, inserts them, then commits. The query methods assemble raw SQL from a bouquet
 * name, the active profile id and the current time, and add filler rows so services without a
 * current event still appear. updateIptvChannels reads the stored groups and channels back, turns
 * them into Bouquet objects and saves each one through saveTimers.
 */
package app.format;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg.Bouquet;
import app.epg.BouquetData;
import app.epg.ServiceItem;

import app.time.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.xtream.Series;
import app.xtream.VodStream;

public final class Database extends SQLiteOpenHelper {
    public static final Locale GERMAN_LOCALE = new Locale("de");
    /**
     * These formatter fields are static, so every Database instance shares them; they start as
     * null.
     */
    public static DateFormatter lastGroup = null;
    public static DateFormatter dateFormat = null;
    public static DateFormatter timeFormat2 = null;
    public static DateFormatter dayOfWeekFormat = null;
    public static DateFormatter dateTimeFallbackFormat = null;
    public static DateFormatter hourFormatAlt = null;
    /**
     * Every method uses this handle. The insert methods and getBouquetsByPid, getDownloads and
     * updateIptvChannels call it without a null check. getEpgChannels and getEpgOverview check it
     * first and return null when it is missing.
     */
    public SQLiteDatabase database = null;
    public final Context context;
    public ArrayList cachedList = null;
    public final HashMap bitmapCache = new HashMap();

    /**
     * Replaces the stored series of category str in list i, then clears episode and season rows
     * per series. Rows are removed by the str argument, but each inserted row stores its own
     * series.categoryId, so the two only line up when every series belongs to str.
     */
    public final void insertXtreamSeries(List list, String str, int i) {
        AppUtils.log("Xtream: Inserting " + list.size() + " IPTV Series details", false, false, false);
        // The delete and every insert below commit together only when setTransactionSuccessful
        // runs before endTransaction.
        this.database.beginTransactionNonExclusive();
        // The list id is an int and goes straight into the clause, while the category is bound as
        // a parameter. For example, str "12" and i 3 delete rows with category_id '12' AND list_id
        // 3.
        String str2 = "category_id = ? AND list_id = " + i;
        this.database.delete("xtream_series", str2, new String[]{String.valueOf(str)});
        // All rows are built before any insert runs, so the inserts form one uninterrupted batch
        // inside the open transaction.
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Series series = (Series) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", series.num);
            contentValues.put("name", series.name);
            contentValues.put("seriesid", series.seriesId);
            contentValues.put("cover", series.cover);
            contentValues.put("plot", series.plot);
            contentValues.put("cast", series.cast);
            contentValues.put("director", series.director);
            contentValues.put("genre", series.genre);
            contentValues.put("release", series.release);
            contentValues.put("modified", series.modified);
            contentValues.put("rating", series.rating);
            contentValues.put("rating_five", series.ratingFive);
            contentValues.put("trailer", series.trailer);
            contentValues.put("runtime", series.runtime);
            contentValues.put("category_id", series.categoryId);
            contentValues.put("list_id", Integer.valueOf(i));
            arrayList.add(contentValues);
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("xtream_series", null, (ContentValues) it2.next());
        }
        arrayList.clear();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        for (Series series : (List<Series>) list) {
            ArrayList episodes = series.episodes;
            // Old episodes of a series are removed only when the fresh series carries at least one
            // episode, so an empty or null episode list leaves the earlier rows in place.
            if (episodes != null && episodes.size() > 0) {
                this.database.delete("xtream_episodes", "series_id = " + series.seriesId + " AND list_id = " + i, null);
            }
            Iterator episodeIterator = series.episodes.iterator();
            if (episodeIterator.hasNext()) {
                // any entry here ends the import with a NullPointerException
                StringUtils.handleItem(episodeIterator.next());
                new ContentValues();
                throw null;
            }
            ArrayList seasons = series.seasons;
            // Seasons follow the same rule as episodes: existing rows are deleted only when the
            // new series has seasons to replace them.
            if (seasons != null && seasons.size() > 0) {
                this.database.delete("xtream_seasons", "series_id = " + series.seriesId + " AND list_id = " + i, null);
            }
            Iterator seasonIterator = seasons.iterator();
            if (seasonIterator.hasNext()) {
                // any entry here ends the import with a NullPointerException
                StringUtils.handleItem(seasonIterator.next());
                new ContentValues();
                throw null;
            }
        }
        Iterator it3 = arrayList2.iterator();
        while (it3.hasNext()) {
            this.database.insert("xtream_episodes", null, (ContentValues) it3.next());
        }
        Iterator it4 = arrayList3.iterator();
        while (it4.hasNext()) {
            this.database.insert("xtream_seasons", null, (ContentValues) it4.next());
        }
        // Committing here covers the series delete and inserts as well as any episode or season
        // deletes made above.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * A pid of 0 stands for the default profile and matches rows with a NULL pid. Any other value
     * builds a clause on that pid. Rows come back in stored pos order.
     */
    public final Cursor getBouquetsByPid(int i) {
        String str2 = i != 0 ? StringUtils.concatInt("pid = ", i) : "pid IS NULL";
        return this.database.query("bouquets", null, str2, null, null, null, "pos");
    }

    /**
     * Rebuilds the iptv_channels rows of group str from Xtream series, one channel per series,
     * inside one transaction. str is placed unquoted into the delete clause and stored as
     * group_id.
     */
    public final void insertIptvSeriesChannels(List list, String str, ServiceItem serviceItem) {
        AppUtils.log("Xtream IPTV: Inserting " + list.size() + " IPTV Series details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + str, null);
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        // The counters i and i2 both start at 0 and rise together, so channel_id always equals
        // pos, which is the series' index in the list.
        int i = 0;
        int i2 = 0;
        while (it.hasNext()) {
            Series series = (Series) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(series.name));
            contentValues.put("tvg_name", escapeQuotes(series.name));
            contentValues.put("tvg_id", escapeQuotes(series.categoryId));
            contentValues.put("enabled", Boolean.TRUE);
            // Instead of a stream address, the url packs the series id, the service id and the
            // category, separated by '#'. For example, series 42, service 7 and category "3" give
            // "SERIES_42#7#3".
            contentValues.put("url", "SERIES_" + series.seriesId + "#" + serviceItem.id + "#" + series.categoryId);
            contentValues.put("piconurl", series.cover);
            contentValues.put("group_id", str);
            contentValues.put("pos", Integer.valueOf(i2));
            // fav_link holds the series id, so a favourite can be matched again after the rows are
            // rebuilt with new positions.
            contentValues.put("fav_link", series.seriesId);
            contentValues.put("desc", series.genre);
            contentValues.put("channel_id", Integer.valueOf(i));
            arrayList.add(contentValues);
            i++;
            i2++;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * A null or empty list applies no filter and returns every download. Otherwise the status
     * codes are joined into an IN list. Results are newest first.
     */
    public final Cursor getDownloads(ArrayList arrayList) {
        String str = null;
        if (arrayList != null && arrayList.size() > 0) {
            str = "status IN (" + joinIntegers(arrayList, false) + ")";
        }
        Cursor query = this.database.query("downloads", null, str, null, null, null, "timestamp DESC");
        // Calling getCount makes the cursor run its query now rather than on the caller's first
        // read.
        query.getCount();
        return query;
    }

    /**
     * Replaces the Xtream VOD rows of category str. The delete keys on the category alone, unlike
     * insertXtreamSeries, and only the inserted rows carry the list id i. The parameter order
     * (list id, category, list) also differs from the series method.
     */
    public final void insertXtreamVod(int i, String str, List list) {
        AppUtils.log("Xtream: Inserting " + list.size() + " IPTV VOD details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("xtream_vod", "category_id = ?", new String[]{String.valueOf(str)});
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            VodStream vodStream = (VodStream) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", vodStream.num);
            contentValues.put("name", vodStream.name);
            contentValues.put("streamtype", vodStream.streamType);
            contentValues.put("streamid", vodStream.streamId);
            contentValues.put("icon", vodStream.icon);
            contentValues.put("added", vodStream.added);
            contentValues.put("adult", vodStream.adult);
            contentValues.put("category_id", vodStream.categoryId);
            contentValues.put("sid", vodStream.sid);
            contentValues.put("rating", vodStream.rating);
            contentValues.put("rating_five", vodStream.ratingFive);
            contentValues.put("extension", vodStream.extension);
            contentValues.put("list_id", Integer.valueOf(i));
            arrayList.add(contentValues);
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("xtream_vod", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns one row per service of bouquet str, holding the event airing now or nulls when there
     * is none, ordered by pos. There are three paths: the IPTV EPG tables when autoRefresh is set,
     * service rows only when z is true, and otherwise the events table. Returns null when no
     * database is open.
     */
    public final Cursor getEpgChannels(String str, boolean z) {
        AppUtils.getInstance();
        boolean iptvEpg = AppUtils.autoRefresh;
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
        // bouquetLiteral can be pasted into every query below as a complete string literal.
        String bouquetLiteral = DatabaseUtils.sqlEscapeString(stripBouquetSuffix(str));
        String bouquetClause = "e.bouquet=" + bouquetLiteral;
        String serviceFilter = StringUtils.concat("Movie".equalsIgnoreCase(str) ? StringUtils.concatQuoted("e.bouquet = '", str, "'") : bouquetClause,
                " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' ");
        new StringBuilder().append(serviceFilter).append(" AND e.pid = 999");
        Cursor cursor;
        if (this.database != null) {
            Context context = this.context;
            // Profile 0 matches rows whose pid is 0 or NULL. Any other profile matches only its
            // own id. Events with pid 999 are accepted under either. For profile 4 the event
            // clause reads "AND s.pid = 4 AND (e.pid = 4 OR e.pid = 999)".
            int profileId = AppPreferences.init(context).getProfileIdIfOther();
            String eventPidClause;
            String servicePidClause;
            if (profileId != 0) {
                eventPidClause = "AND s.pid = " + profileId + " AND (e.pid = " + profileId + "  OR e.pid = 999) ";
                servicePidClause = StringUtils.wrapInt("AND pid = ", profileId, " ");
            } else {
                eventPidClause = "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
                servicePidClause = "AND (pid = 0 or pid IS NULL) ";
            }
            if (iptvEpg) {
                // IPTV events are linked to services through iptv_epg_mapping, matching the
                // mapping's display name to the service name within this bouquet. The mapped
                // channel is returned in the genre column.
                String query = "SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename AND s.bouquet = "
                        + bouquetLiteral + " ";
                String columns = "null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos";
                // This always holds inside the outer branch. Both the query and the saved column
                // list are rewritten the same way, so the later replace of columns still finds its
                // text.
                if (iptvEpg) {
                    columns = columns.replace("null as nextevent_title", "next.title as nextevent_title");
                    // The LEFT JOIN picks the programme on the same channel whose start equals the
                    // current one's stop, giving the next title while keeping rows that have no
                    // follower.
                    query = StringUtils.concat(query.replace("null as nextevent_title", "next.title as nextevent_title"),
                            "LEFT JOIN iptv_epg_values next on next.channel = e.channel AND next.start = e.stop");
                }
                // A programme counts as current when start <= now <= stop. Both bounds are
                // compared as text against strings from getTimeStampFormat. GROUP BY servicename
                // keeps one row per service.
                String currentQuery = StringUtils.concatBuilder(query, " WHERE e.start <= '").append(getTimeStampFormat().format(new Date())).append("' AND e.stop >= '")
                        .append(getTimeStampFormat().format(new Date())).append("' GROUP by s.servicename ").toString();
                // A UNION appends a bare row for every service of the bouquet whose serviceref is
                // absent from the current-event set. That set reuses currentQuery with its column
                // list swapped for DISTINCT(serviceref). The filler row keeps the service's pos,
                // so ORDER BY POS interleaves both kinds.
                String fullQuery = StringUtils.concat(StringUtils.concatBuilder(StringUtils.concat(StringUtils.wrapSubquery("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM (",
                        currentQuery), " UNION "),
                        "SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,em.channel,pos FROM services LEFT JOIN iptv_epg_mapping em ON em.display = services.servicename WHERE bouquet = ")
                        .append(bouquetLiteral).append(" AND serviceref NOT IN (")
                        .append(currentQuery.replace("end >=", "stop >=").replace(columns, "DISTINCT(serviceref)")).append(")")
                        .toString(), ") ORDER BY POS");
                boolean isActive2 = AppUtils.obtain(context).isActive2;
                cursor = this.database.rawQuery(fullQuery, null);
            } else {
                String query;
                // With z set, no events are read at all, only the bouquet's services in pos order.
                if (z) {
                    boolean withProgress = true;
                    AppUtils.getInstance();
                    // The progress join is used when restricted mode is on or iptvModeSecondary is
                    // set. Only the plain branch filters out separator names, the "1:64:" and
                    // "1:832:" refs, and other profiles.
                    if (!AppUtils.isRestrictedMode()) {
                        AppUtils.getInstance();
                        if (!AppUtils.iptvModeSecondary) {
                            withProgress = false;
                        }
                    }
                    if (withProgress) {
                        // The percent from the progress table, matched on serviceref, is returned
                        // in the genre column.
                        query = "SELECT _id,null as timestamp,null as title,null as start,null as end,null as duration,null as currenttime,null as description,desc as description_extended,serviceref,servicename,null as eventid,bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid, p.percent as genre, pos FROM services LEFT JOIN progress p on services.serviceref = p.event_id  WHERE bouquet = "
                                + bouquetLiteral + " ORDER BY pos";
                    } else {
                        query = "SELECT _id,null as timestamp,null as title,null as start,null as end,null as duration,null as currenttime,null as description,desc as description_extended,serviceref,servicename,null as eventid,bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid, null as genre, pos FROM services WHERE bouquet = "
                                + bouquetLiteral
                                + " AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" "
                                + servicePidClause + " ORDER BY pos";
                    }
                } else {
                    String bouquetFilter = "e.bouquet=" + bouquetLiteral;
                    // Events airing now in this bouquet, joined to their service with the profile
                    // clause in the ON condition. The filters drop separator services, and the
                    // text "e.pid = 999" serves as the placeholder that later replaces rewrite.
                    String currentQuery = StringUtils.concatAll("SELECT e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos FROM events e INNER JOIN services s on e.serviceref = s.serviceref AND e.bouquet = s.bouquet "
                            + eventPidClause + " WHERE " + StringUtils.concat(StringUtils.concat("Movie".equalsIgnoreCase(str)
                            ? StringUtils.concatQuoted("e.bouquet = '", str, "'") : bouquetFilter,
                            " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' "),
                            " AND e.pid = 999"), " AND ",
                            "start <= '" + getTimeStampFormat().format(new Date()) + "' AND end >= '" + getTimeStampFormat().format(new Date()) + "'");
                    // The union has three parts. The first holds current events with a NULL pid.
                    // The second holds pid-999 events for services with no NULL-pid event. The
                    // third holds bare service rows for services with neither. The outer GROUP BY
                    // serviceref keeps one row per service.
                    query = StringUtils.concat(StringUtils.concatBuilder(StringUtils.concat("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM ("
                            + currentQuery.replace("e.pid = 999", "e.pid IS NULL") + " UNION " + currentQuery
                            + " AND e.serviceref NOT IN (" + currentQuery.replace("e.pid = 999", "e.pid IS NULL")
                            .replace("e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos",
                            "DISTINCT(e.serviceref)") + ")", " UNION "),
                            "SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,null,pos FROM services WHERE bouquet = ")
                            .append(bouquetLiteral).append(" ").append(servicePidClause)
                            .append(" AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" AND serviceref NOT IN (")
                            .append(currentQuery.replace("e.pid = 999", "(e.pid IS NULL OR e.pid = 999)")
                            .replace("e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos",
                            "DISTINCT(e.serviceref)")).append(")").toString(),
                            ") group by serviceref ORDER BY POS ");
                }
                boolean isActive2 = AppUtils.obtain(context).isActive2;
                cursor = this.database.rawQuery(query, null);
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Rebuilds group str of iptv_channels from VOD streams, one playable channel per stream, in a
     * single transaction.
     */
    public final void insertIptvVodChannels(List list, String str, ServiceItem serviceItem) {
        AppUtils.log("Xtream IPTV: Inserting " + list.size() + " IPTV VOD details", false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + str, null);
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        int i = 0;
        int i2 = 0;
        while (it.hasNext()) {
            VodStream vodStream = (VodStream) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(vodStream.name));
            contentValues.put("tvg_name", escapeQuotes(vodStream.name));
            contentValues.put("tvg_id", escapeQuotes(vodStream.categoryId));
            contentValues.put("enabled", Boolean.TRUE);
            // The url is assembled by direct concatenation, so baseUrl must already end in a
            // separator. Base "B", user "u", password "p", stream 9 and extension "mp4" give
            // "Bmovie/u/p/9.mp4".
            contentValues.put("url", serviceItem.baseUrl + "movie/" + serviceItem.username + "/" + serviceItem.password + "/" + vodStream.streamId + "." + vodStream.extension);
            contentValues.put("piconurl", vodStream.icon);
            contentValues.put("group_id", str);
            // Like channel_id, pos is the stream's zero-based index. Both counters advance once
            // per stream.
            int next = i + 1;
            contentValues.put("pos", Integer.valueOf(i));
            // A non-empty rating is stored as "R#" followed by the rating, for example "R#7.5". A
            // null or empty rating stores a null desc.
            contentValues.put("desc", (vodStream.rating == null || vodStream.rating.length() <= 0) ? null : "R#" + vodStream.rating);
            contentValues.put("fav_link", vodStream.streamId);
            contentValues.put("channel_id", Integer.valueOf(i2));
            arrayList.add(contentValues);
            i2++;
            i = next;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) it2.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns a cursor over view_events_overview for the given bouquet at the given time. It holds
     * one row per service, with its event or a '*****' placeholder. Returns null when no database
     * is open or the query throws.
     */
    public final Cursor getEpgOverview(Date date, Bouquet bouquet) {
        Context context = this.context;
        try {
            Iterator iterator = AppUtils.obtain(context).getActiveTimers(AppPreferences.init(context).getProfileIdIfOther()).iterator();
            int index = 0;
            boolean found;
            // index counts the entries before the first one whose key equals the bouquet's key.
            // With keys a, b, c and bouquet key "b", it stops at 1.
            while (true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }
                Bouquet bq = (Bouquet) iterator.next();
                if (bouquet != null) {
                    String key = bouquet.key;
                    if (key != null && key.equals(bq.key)) {
                        found = true;
                        break;
                    }
                }
                index++;
            }
            // without a match the first bouquet is used
            if (!found) {
                String bouquetName = bouquet.name;
                index = 0;
            }

            // tsNow is compared as text against the stored start and end strings, so it must use
            // the same format they were written in.
            String tsNow = getTimeStampFormatAlt().format(date);
            // A row matches when its event spans tsNow (start inclusive, end exclusive) or when
            // the service has no event at all (start IS NULL).
            String timedClause = "bqid=" + index + " AND ((start <= \"" + tsNow + "\" AND end > \"" + tsNow + "\") OR start IS NULL)";
            String pidClause2;
            String serviceClause;

            int pid = AppPreferences.init(context).getProfileIdIfOther();
            // Profile 0 requires NULL on both the service pid and the event pid. Any other profile
            // requires its id on both.
            if (pid == 0) {
                pidClause2 = " AND pid IS NULL AND pid_events IS NULL ";
                serviceClause = " AND pid IS NULL";
            } else {
                pidClause2 = " AND pid = " + pid + " AND pid_events = " + pid;
                serviceClause = " AND pid = " + pid;
            }

            String cond = timedClause + pidClause2;
            String cond2 = "view_events_overview.bqid=" + index + " " + pidClause2 + " AND ((view_events_overview.start <= \"" + tsNow
                    + "\" AND view_events_overview.end > \"" + tsNow + "\") OR view_events_overview.start IS NULL)";

            // This whole string fills the WHERE slot of query(), so the GROUP BY serviceref and
            // ORDER BY passed below end up after the second SELECT. That SELECT lists the view's
            // 24 columns in the view's order so the UNION lines up, and supplies services in bqid
            // index that have no matching current event.
            String select = cond
                    + " UNION SELECT serviceref,pos,servicename,bqid,pid,null as start,null as end,null as duration,null as currenttime,'*****' as title,null as description,null as eventid,servicename,bouquet,null as nextevent_title,null as description_extended,null as nextevent,null as sortorder,_id,serviceref,null as pid_events,null as movie,null as timer,null as genre FROM services WHERE services.bqid = \""
                    + index + "\" " + serviceClause
                    + " AND services.serviceref NOT IN (SELECT view_events_overview.serviceref FROM view_events_overview WHERE "
                    + cond2 + ")";
            if (this.database != null) {
                return this.database.query("view_events_overview", null, select, null, "serviceref", null, "pos ASC,serviceref DESC");
            }
        } catch (Exception e) {
            // On any failure the view is dropped and rebuilt at most once, guarded by the fix_db
            // preference, and this call still returns null. A later call can then query the new
            // view.
            AppUtils.logError("Exception in getCursorEPGOverview()", e);
            // recreate the overview view once
            if (this.database != null && !AppPreferences.getInstance().getBoolean2("fix_db", false)) {
                this.database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The view left-joins events to services by serviceref and keeps pairs from the
                // same bouquet, plus services with no event, whose start is NULL.
                this.database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                AppPreferences.getInstance().setBoolean("fix_db", true);
            }
        }
        return null;
    }

    /**
     * Rebuilds the bouquets for the given IPTV group ids and posts start and progress messages
     * through the handler. It is synchronized so two rebuilds on this instance cannot interleave
     * their saveTimers calls.
     */
    public final synchronized void updateIptvChannels(List list) {
        AppUtils.obtain(this.context).postToHandler(list.size(), "IPTV_GROUP_STARTED");
        AppUtils.log("IPTV updateIPTVChannels for Ids " + joinIntegers(list, false), false, false, false);
        ArrayList names = new ArrayList();
        HashMap groupSets = new HashMap();
        HashMap hashBouquetCategories = AppUtils.getInstance().database.getBouquetCategories();
        HashMap hashBouquetId = AppUtils.getInstance().database.getBouquetIds();

        int nCount = 0;
        // nCount is posted before it is incremented, so progress runs 0..n-1 for n ids, after an
        // initial message carrying n.
        for (Integer num : (List<Integer>) list) {
            AppUtils obtain = AppUtils.obtain(this.context);
            int i = nCount + 1;
            obtain.postToHandler(nCount, "IPTV_GROUP_PROGRESS");
            ArrayList arrayList2 = getGroups(null, num, false);
            // Each id is expected to yield exactly one group. Other sizes are only logged, and
            // every group returned is still processed.
            if (arrayList2.size() != 1) {
                AppUtils.logErrorMessage("IPTV groupId " + num + " resulted in different size " + arrayList2.size());
            }
            for (BouquetData group : (ArrayList<BouquetData>) arrayList2) {
                // groups of lists that are not shown on their own are merged into one bouquet per list
                if (getLists(group.listId).size() > 0 && !((ServiceItem) getLists(group.listId).get(0)).visible) {
                    if (!groupSets.containsKey(group.listId)) {
                        groupSets.put(group.listId, new ArrayList());
                    }
                    ((List) groupSets.get(group.listId)).add(group);
                    continue;
                }
                if (group.enabled) {
                    // The capacity comes from the max_services preference, with a default of
                    // 100000. A non-numeric value makes parseInt throw NumberFormatException.
                    Bouquet bq2 = new Bouquet(Integer.parseInt(AppPreferences.init(this.context).getStringWithDefault("max_services", "100000")));
                    bq2.setName(resolveServiceName(group.name, group.categoryId, num, group.type, hashBouquetCategories, hashBouquetId));
                    bq2.key = String.valueOf(group.groupId);
                    bq2.categoryId = group.categoryId;
                    bq2.position = group.position;
                    Integer listId = bq2.listId = group.listId;
                    bq2.type = group.type;
                    ArrayList lists = getLists(listId);
                    // The list's enabled flag is passed only when exactly one list matches. In
                    // every other case false is passed.
                    bq2.setServices(getIptvChannels(num, group, lists.size() == 1 ? ((ServiceItem) lists.get(0)).enabled : false));
                    // Each bouquet is saved by itself as a one-element list, and its name is
                    // recorded so the stored copies can be found afterwards.
                    saveTimers(0, Collections.singletonList(bq2), true, true);
                    names.add(bq2.name);
                }
            }
            nCount = i;
        }

        groupSets.size();
        // One bouquet is built for each hidden list, combining the channels of all its groups in
        // the order they were collected.
        for (Map.Entry entry : (Set<Map.Entry>) groupSets.entrySet()) {
            ArrayList listGroups = new ArrayList();
            ServiceItem service = (ServiceItem) getLists((Integer) entry.getKey()).get(0);
            Integer num2 = null;
            Integer position = null;
            Integer num3 = null;
            for (BouquetData groupDisplay : (List<BouquetData>) entry.getValue()) {
                num3 = groupDisplay.listId;
                // The first group supplies the key, category id and position of the merged
                // bouquet. The map is keyed by list id, so num3 ends up equal to the entry's key.
                if (num2 == null) {
                    num2 = groupDisplay.groupId;
                    position = groupDisplay.position;
                }
                Integer num4 = groupDisplay.groupId;
                ArrayList lists = getLists(num3);
                listGroups.addAll(getIptvChannels(num4, groupDisplay, lists.size() == 1 ? ((ServiceItem) lists.get(0)).enabled : false));
            }
            Bouquet bq3 = new Bouquet(Integer.valueOf(AppPreferences.init(this.context).getStringWithDefault("max_services", "100000")));
            // The merged bouquet is named after the list's code, not after any group.
            bq3.setName(service.code);
            bq3.key = String.valueOf(num2);
            bq3.categoryId = String.valueOf(num2);
            bq3.position = position;
            bq3.listId = num3;
            // Type "TV" is set only when the list's thumbnail equals "XTREAM" in any letter case.
            // Otherwise the type is null.
            bq3.type = "XTREAM".equalsIgnoreCase(service.thumbnail) ? "TV" : null;
            bq3.setServices(listGroups);
            saveTimers(0, Collections.singletonList(bq3), true, true);
            names.add(bq3.name);
        }
        AppUtils.log("IPTV updateIPTV save finished", false, false, false);
        AppUtils.obtain(this.context).clearPendingRequests();
        ArrayList arrayList5 = new ArrayList();
        // Collects the stored bouquets whose names were written during this run, by matching on
        // name.
        for (Bouquet bq6 : (List<Bouquet>) AppUtils.obtain(this.context).getBouquets(0, false, false, true)) {
            if (names.contains(bq6.name)) {
                arrayList5.add(bq6);
            }
        }
        AppUtils.log("IPTV updateIPTV save finished with bqs " + names.size(), false, false, false);
    }

}
