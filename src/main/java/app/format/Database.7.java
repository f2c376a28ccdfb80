/*
 * Local SQLite store for timers, bouquets, services, scan locations and IPTV data: onCreate builds
 * the schema, and the other methods query or rewrite rows through the shared database handle. Most
 * tables carry a pid column for profile scoping, where profile 0 is stored as pid IS NULL and any
 * other profile as pid equal to its id. The reorder methods read the current rows into a list,
 * splice the moved item to its new index, renumber every position, then delete and reinsert the
 * profile's rows inside one non-exclusive transaction. Timer queries compare the end column
 * against the current time formatted by getTimeStampFormat.
 */
package app.format;

import app.AppUtils;
import app.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.connection.AppPreferences;

import app.epg.Bouquet;
import app.epg.FilterItem;
import app.epg.Service2;

import app.time.DateFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class Database extends SQLiteOpenHelper {
    public static DateFormatter dateFormat = null;
    public static DateFormatter timeFormat2 = null;
    public static DateFormatter dateFormatter = null;
    /**
     * Every query and rewrite method below reads and writes through this handle, so it must be
     * open before any of them is called.
     */
    public SQLiteDatabase database;
    public HashSet processedKeys;
    public ArrayList cachedList = null;
    /**
     * Used to reach AppUtils and AppPreferences, which supply the theme flag, the active profile
     * id and the bouquet capacity read by the methods below.
     */
    public final Context context;

 /**
  * Returns the distinct cat_id values of enabled iptv_groups whose groupid appears as a group_id
  * in iptv_channels, so a category is listed only if at least one channel row points at it. An
  * error while reading is logged and the ids collected so far are returned. The cursor is closed
  * in the finally block on both paths.
  */
 public final ArrayList getLoadedCategoryIds() {
        ArrayList vector = new ArrayList();
        Cursor rawQuery = database.rawQuery("SELECT DISTINCT(cat_id) FROM iptv_groups WHERE enabled = 1 AND groupid IN (select DISTINCT(group_id) as groupid from iptv_channels)", null);
        try {
            rawQuery.getCount();
            try {
                int columnIndex = rawQuery.getColumnIndex("cat_id");
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                rawQuery.moveToFirst();
                while (!rawQuery.isAfterLast()) {
                    vector.add(rawQuery.getString(columnIndex));
                    rawQuery.moveToNext();
                }
            } catch (Exception e) {
                AppUtils.logError("Exception getXtreamCategoriesAlreadyLoadedFromIPTVGroups", e);
            }
            return vector;
        } finally {
            rawQuery.close();
        }
    }

  /**
   * Sort codes map to ORDER BY clauses as follows: 1 gives start DESC, 2 gives title, 3 gives
   * title DESC, 4 gives servicename,title, and 5 gives servicename DESC,title. Any other value,
   * including 0, falls back to ascending start. For example, sortType 4 lists timers grouped
   * alphabetically by channel, and by title within each channel.
   */
  public final Cursor queryDisabledTimers(int sortType) {
        String order = "start";
        if (sortType == 1) {
            order = "start DESC";
        } else if (sortType == 2) {
            order = "title";
        } else if (sortType == 3) {
            order = "title DESC";
        } else if (sortType == 4) {
            order = "servicename,title";
        } else if (sortType == 5) {
            order = "servicename DESC,title";
        }

        String whereClause = "disabled = 1 ";

        // The cutoff is the formatted current time quoted as text, so only disabled timers whose
        // end text sorts after now are kept.
        whereClause = whereClause + " AND end > \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context).getClass();
        // When this flag is set, the disabled and end filters are dropped and replaced by a test
        // on the state column. The profile term below is still appended to whichever clause is in
        // effect.
        if (AppUtils.darkThemeEnabled) {
            whereClause = "state = -1 OR state = -2";
        }

        // Profile 0 stands for rows saved without a profile, which hold NULL in pid. Any other id
        // must match the pid column exactly.
        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            whereClause = whereClause + " AND pid IS NULL";
        } else {
            whereClause = whereClause + " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        return database.query("timer", null, whereClause, null, null, null, order);
    }

  /**
   * Replaces the whole locations table with one row per FilterItem. _id is the item's index in the
   * list, title is the label, name is empty, and enabled is copied from the item. pid is stored
   * only for a non-zero profile and stays NULL otherwise. The delete has no WHERE clause, so it
   * removes rows of every profile, not only those of pid.
   */
  public final void saveLocations(int pid, List locations) {
        // The delete and all inserts share one transaction, so readers see either the old set of
        // locations or the new one.
        database.beginTransactionNonExclusive();
        database.delete("locations", null, null);

        int index = 0;
        ArrayList contentValuesList = new ArrayList();
        Iterator iterator = locations.iterator();
        while (iterator.hasNext()) {
            FilterItem filterItem = (FilterItem) iterator.next();
            ContentValues values = new ContentValues();
            values.put("_id", index);

            // Labels are normalised to end with a slash, and the caller's FilterItem is changed in
            // place. For example, "/media/hdd" becomes "/media/hdd/", while "/media/hdd/" and a
            // null label are left as they are.
            if (filterItem.label != null && !filterItem.label.endsWith("/")) {
                filterItem.label = filterItem.label + "/";
            }

            values.put("title", filterItem.label);
            values.put("name", "");
            values.put("enabled", filterItem.enabled);

            if (pid != 0) {
                values.put("pid", pid);
            }

            contentValuesList.add(values);
            index++;
        }

        // Rows are inserted only after every ContentValues has been built, all within the open
        // transaction.
        iterator = contentValuesList.iterator();
        while (iterator.hasNext()) {
            ContentValues values = (ContentValues) iterator.next();
            database.insert("locations", null, values);
        }

        // endTransaction commits only because the transaction was marked successful first. Without
        // this call the delete and inserts would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Selects enabled timers whose end is before the current time, scoped to the active profile in
     * the same way as queryDisabledTimers.
     */
    public final Cursor queryFinishedTimers() {
        String whereClause = "disabled = 0 ";

        whereClause = whereClause + " AND end < \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context).getClass();
        if (AppUtils.darkThemeEnabled) {
            // With the flag set, the clause becomes a test for state = 1 instead of the disabled
            // and end filters. The profile term is appended afterwards.
            whereClause = "state = 1";
        }

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            whereClause = whereClause + " AND pid IS NULL";
        } else {
            whereClause = whereClause + " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        // Grouping by title and start collapses timers that share both values into one row. The
        // results are ordered newest start first.
        return database.query("timer", null, whereClause, null, "title,start", null, "start DESC");
    }

   /**
    * Loads the services of one bouquet, matched through bqid = bouquet.rowId. When allPids is true
    * the profile filter is skipped and rows of every profile are returned. Otherwise the filter is
    * pid = pid, or pid IS NULL for profile 0. order is passed straight through as the ORDER BY
    * clause. The bouquet is marked servicesInitialized even when no rows match.
    */
   public final ArrayList loadBouquetServices(int pid, boolean allPids, String order, Bouquet bouquet) {
        String whereClause = "bqid = " + bouquet.rowId;

        String bouquetName = bouquet.bouquetName;

        if (!allPids) {
            if (pid != 0) {
                whereClause = whereClause + " AND pid = " + pid;
            } else {
                whereClause = whereClause + " AND pid IS NULL";
            }
        }

        Cursor cursor = database.query("services", null, whereClause, null, null, null, order);
        try {
            cursor.moveToFirst();
            ArrayList servicesList = new ArrayList();
            while (!cursor.isAfterLast()) {
                Service2 service = new Service2();
                service.setServiceName(cursor.getString(cursor.getColumnIndex("servicename")));
                service.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
                // The column mapping is not name for name: epgurl goes into description, piconurl
                // into shortName, pos into index and svcid into providerName.
                service.description = cursor.getString(cursor.getColumnIndex("epgurl"));
                service.shortName = cursor.getString(cursor.getColumnIndex("piconurl"));
                service.index = cursor.getInt(cursor.getColumnIndex("pos"));
                service.providerName = cursor.getString(cursor.getColumnIndex("svcid"));

                String altServiceRef = cursor.getString(cursor.getColumnIndex("altserviceref"));
                if (altServiceRef != null) {
                    // Single quotes are turned into double quotes. For example, a stored value of
                    // a'b' is returned as a"b".
                    altServiceRef = altServiceRef.replace("'", "\"");
                }
                service.providerRef = altServiceRef;

                // Rows whose service reference is null after setServiceRef are left out of the
                // result, but the loop still advances past them.
                if (service.getServiceRef() != null) {
                    servicesList.add(service);
                }

                cursor.moveToNext();
            }
            servicesList.size();
            bouquet.servicesInitialized = true;
            return servicesList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Searches enabled timers whose end is still in the future. Both search values are bound as
     * selection arguments rather than pasted into the SQL text.
     */
    public final Cursor queryTimersBySearch(String searchTerm, boolean exactMatch) {
        String today = getTimeStampFormat().format(new Date());
        String currentTimeStamp = today;
        StringBuilder whereClause = new StringBuilder();
        String[] selectionArgs;

        // Terms prefixed with "Autotimer:" select the timers created by that autotimer
        if (searchTerm != null && searchTerm.startsWith("Autotimer:")) {
            whereClause.append("disabled = 0 ");
            whereClause.append(" AND end > ? ");
            whereClause.append(" AND autotimer = ? ");
            // Every occurrence of the prefix is removed from the term, so "Autotimer:News" matches
            // rows whose autotimer column equals "News".
            selectionArgs = new String[]{today, searchTerm.replace("Autotimer:", "")};
        } else {

            // When exactMatch is true, the pattern matches the term anywhere in the title. When it
            // is false, the pattern requires the title to start with the term. For example, "news"
            // gives %news% in the first case and news% in the second.
            String searchPattern = "%" + searchTerm + "%";
            if (!exactMatch) {
                searchPattern = searchTerm + "%";
            }

            whereClause.append("disabled = 0 ");
            whereClause.append(" AND end > ? ");
            whereClause.append(" AND (title LIKE ? )");
            selectionArgs = new String[]{currentTimeStamp, searchPattern};
        }

        String orderByClause = "start";
        return database.query("timer", null, whereClause.toString(), selectionArgs, null, null, orderByClause);
    }

    /**
     * Moves one bouquet to newIndex within the active profile's list, then rewrites the bouquets
     * rows of that profile so that pos runs from 0 upward with no gaps.
     */
    public final void moveBouquet(Bouquet bouquet, int newIndex, int pid) {
        List bouquets = new ArrayList();
        Cursor cursor = queryBouquets(pid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bouquet temp = new Bouquet(AppUtils.obtain(context).getMaxServices());
                temp.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                temp.bouquetId = cursor.getString(cursor.getColumnIndex("bouquetid"));
                temp.position = cursor.getInt(cursor.getColumnIndex("pos"));
                temp.setCleanName(cursor.getString(cursor.getColumnIndex("title")));
                // The row with the same bouquetId is replaced by the caller's object, so the
                // instance being moved is the one removed and reinserted below.
                if (temp.bouquetId.equals(bouquet.bouquetId)) {
                    bouquets.add(bouquet);
                } else {
                    bouquets.add(temp);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // position is an int, so this removes by index. It relies on bouquet.position equalling
        // the row's place in the order returned by queryBouquets. For example, in the list
        // [A,B,C,D], moving B (position 1) to newIndex 3 gives [A,C,D] and then [A,C,D,B], and
        // renumbering sets the positions to 0 through 3.
        bouquets.remove(bouquet.position);
        bouquets.add(newIndex, bouquet);
        int i = 0;
        for (Iterator it = bouquets.iterator(); it.hasNext(); ) {
            ((Bouquet) it.next()).position = i++;
        }
        // An empty list leaves the table untouched, so no delete runs without matching inserts.
        if (bouquets.size() > 0) {
            database.beginTransactionNonExclusive();
            String whereClause = pid != 0 ?
                    "pid = " + pid :
                    "pid IS NULL";
            // All of the profile's bouquet rows are cleared first, and the whole list is then
            // reinserted with fresh pos values.
            database.delete("bouquets", whereClause, null);
            List valuesList = new ArrayList();
            List addedIds = new ArrayList();
            for (Iterator it = bouquets.iterator(); it.hasNext(); ) {
                Bouquet current = (Bouquet) it.next();
                // A rowId that has already been written is logged and skipped, so each _id is
                // inserted at most once.
                if (addedIds.contains(current.rowId)) {
                    AppUtils.log((new StringBuilder()).append("Ignoring duplicate bouquet id: ").append(current.rowId).toString(), false, false, false);
                } else {
                    ContentValues values = new ContentValues();
                    addedIds.add(current.rowId);
                    values.put("_id", current.rowId);
                    values.put("pos", current.position);
                    values.put("bouquetid", current.bouquetId);
                    values.put("title", current.bouquetName);
                    if (pid != 0)
                        values.put("pid", pid);
                    valuesList.add(values);
                }
            }
            ContentValues values;
            // The loop header's update step runs the insert after the body has assigned values, so
            // each collected row is inserted exactly once.
            for (Iterator it = valuesList.iterator(); it.hasNext(); database.insert("bouquets", null, values))
                values = (ContentValues) it.next();

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Moves service srv to newIndex inside one bouquet and profile, then rewrites that bouquet's
     * services rows with pos renumbered from 0. srv must have a non-null service reference,
     * because it is compared against every row read from the cursor.
     */
    public final void moveService(int newIndex, int pid, Bouquet bouquet, Service2 srv) {
        List services = new ArrayList();
        Cursor cursor = getServices(bouquet.rowId, pid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Service2 temp = new Service2();
                temp.setServiceName(cursor.getString(cursor.getColumnIndex("servicename")));
                temp.index = cursor.getInt(cursor.getColumnIndex("pos"));
                cursor.getInt(cursor.getColumnIndex("bqid"));
                temp.icon = cursor.getString(cursor.getColumnIndex("bouquet"));
                temp.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
                temp.providerRef = cursor.getString(cursor.getColumnIndex("altserviceref"));
                // The stored row matching srv's reference is replaced by srv itself, with its icon
                // set to the bouquet name so the bouquet column is written back.
                if (srv.getServiceRef().equals(temp.getServiceRef())) {
                    srv.icon = bouquet.bouquetName;
                    srv.setServiceName(srv.serviceName);
                    services.add(srv);
                } else {
                    services.add(temp);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // srv.index must be srv's current position in the list loaded from getServices. After the
        // removal, newIndex can range from 0 to the size of the remaining list. For example, with
        // 5 services, moving index 4 to 0 puts the last service first and renumbers the others 1
        // through 4.
        services.remove(srv.index);
        services.add(newIndex, srv);
        int i = 0;
        for (Iterator it = services.iterator(); it.hasNext(); ) {
            ((Service2) it.next()).index = i++;
        }
        int bqId = bouquet.rowId;
        if (services.size() > 0) {
            database.beginTransactionNonExclusive();

            String whereClause = pid != 0 ?
                    "pid = " + pid :
                    "pid IS NULL";
            // The delete is limited to this bouquet and this profile, so other bouquets keep their
            // rows.
            whereClause += " AND bqid = " + bqId;
            database.delete("services", whereClause, null);
            List valuesList = new ArrayList();
            ContentValues values;
            // Each service's values are added to valuesList in the loop's update step, after the
            // body has filled them in.
            for (Iterator it = services.iterator(); it.hasNext(); valuesList.add(values)) {
                Service2 current = (Service2) it.next();
                values = new ContentValues();
                values.put("bqid", bqId);
                values.put("pos", current.index);
                values.put("altserviceref", current.providerRef);
                values.put("servicename", current.name);
                values.put("bouquet", current.icon);
                values.put("serviceref", current.getServiceRef());
                if (pid != 0)
                    values.put("pid", pid);
            }
            // Inserts run inside the open transaction. _id is not supplied, so the autoincrement
            // key gives every reinserted row a new id.
            for (Iterator it = valuesList.iterator(); it.hasNext(); database.insert("services", null, values))
                values = (ContentValues) it.next();

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL("create table picons(_id integer primary key autoincrement, timestamp text, serviceid text,picon blob);");
            database.execSQL("CREATE INDEX picons_serviceref_idx ON picons(serviceid);");
            // The timer table holds the disabled, end, state, title, start, autotimer and pid
            // columns that the timer queries above filter and sort on.
            database.execSQL("create table timer(_id integer primary key autoincrement, timestamp text, start text,startprepare text,end text,duration integer,eit text,title text,description text,description_extended text,serviceref text,servicename text,location text,tags text,logentries text,filename text,nextactivation text,firsttryprepare text,cancelled text,toggledisabledimg text,disabled integer,justplay integer,alwayszap integer,newmarker integer,afterevent integer,backoff integer,state integer,repeated integer,dontsave integer,toggledisabled integer, vps integer,vpsoverwrite integer,vpstime text,autotimer text,offset_start integer,offset_end integer,movie integer,pid integer);");
            database.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            // The bouquets table has no primary key, so _id holds whatever value the writer
            // supplies, as moveBouquet does with rowId.
            database.execSQL("create table bouquets(_id integer, bouquetid text, title text,cat_id text,bq_type text,pid integer, list_id integer, pos integer);");
            database.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
            database.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
            // Services belong to a bouquet through bqid, and pos gives their order inside it.
            // moveService renumbers pos and reinserts the rows.
            database.execSQL("create table services(_id integer primary key autoincrement, serviceref text, servicename text, bqid integer, bouquet text, pid integer, altserviceref text, piconurl text, svcid text, epgurl text, desc text, pos integer);");
            database.execSQL("create table events(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            database.execSQL("CREATE INDEX events_serviceref_idx ON events(serviceref);");
            database.execSQL("CREATE INDEX events_sort_idx ON events(sortorder);");

            // The locations table has no primary key. saveLocations writes the list index into
            // _id.
            database.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            database.execSQL("create table search(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,nextevent_title text,bouquet text,description_extended text,nextevent integer);");
            // The left join keeps every service. An event is attached when its bouquet matches the
            // service's bouquet. A service with no event at all still appears, because its joined
            // start column is NULL.
            database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            database.execSQL("CREATE INDEX events_start_idx ON events(start);");
            database.execSQL("CREATE INDEX events_end_idx ON events(end);");
            database.execSQL("CREATE INDEX services_serviceref_idx ON services(serviceref);");

            database.execSQL("create table movies(_id integer primary key autoincrement, timestamp text, title text,serviceref text,servicereffile text,servicename text,description text,tags text, descriptionext text,newmarker integer,seen integer,seenpercent integer,seenseconds integer,time text,start text,end text,length integer,file text,location text,size integer,pid2 integer,genre integer, grouptitle text, pid integer, cover blob);");

            database.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");

            database.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");

            database.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
            database.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");

            database.execSQL("CREATE INDEX movies_title_idx ON movies(title);");
            database.execSQL("CREATE INDEX movies_time_idx ON movies(time);");
            database.execSQL("CREATE INDEX movies_location_idx ON movies(location);");

            database.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
            database.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");

            database.execSQL("CREATE INDEX epg_title_idx ON events(title);");

            database.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
            database.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");

            database.execSQL("create table searchhistory(_id integer, title text);");

            database.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
            database.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");

            // The suggestions view unions the distinct non-null titles from events, movies,
            // timers, provider services and search history, plus service names. The title doubles
            // as the _id column. UNION removes duplicates across all the sources.
            database.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " +
                    "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

            // Provider services that have no prov_id are shown alongside bouquet services with a
            // NULL bouquet, a NULL desc and a fixed bqid of 1000.
            database.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION " +
                    "SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");

            database.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");

            database.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");

            database.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);");
            // getLoadedCategoryIds reads cat_id from this table, testing enabled and groupid
            // against group_id in iptv_channels.
            database.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);");
            database.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);");

            database.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);");
            database.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
            database.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
            // display is the primary key, so each display value can be mapped to at most one
            // channel and url_id pair.
            database.execSQL("create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);");
            database.execSQL("CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);");

            database.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);");
            database.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");

            database.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");

            database.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
            database.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");

            // events_tmp has the same columns as events but none of its indexes.
            database.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            database.execSQL("create table protocol(type text, time text, summary text, details text);");
            database.execSQL("create table progress(event_id text, seconds integer, percent integer);");
            // The remaining tables are created by createTables on the same handle, after
            // everything above has been created.
            createTables(database);

        } catch (Exception e) {
            StringUtils.logException(e, (new StringBuilder()).append("ERROR on creating database "), false, false, false);
        }
    }
}
