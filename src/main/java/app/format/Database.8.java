/*
 * Keeps the app's SQLite store: an SQLiteOpenHelper whose onUpgrade moves a stored schema forward
 * step by step, plus helpers that read and write rows through the open handle in the database
 * field. Upgrade steps form a chain of version thresholds inside one try block, so each step
 * relies on the tables and columns left by the steps before it. replaceAutotimers swaps the
 * autotimer table in one transaction and then calls updateAutotimerLinks. getDownloadByLocation
 * looks up a downloads row by file path, and saveTimers passes its list on to
 * saveBouquetsAndServices while holding this instance's lock.
 */
package app.format;

import app.EpgHelper;
import app.autotimer.AutoTimer;
import app.connection.AppPreferences;
import app.epg.StorageInfo;
import app.time.DateFormatter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper calls onUpgrade when the version stored in the file is lower than the version
 * the helper was built with. The framework runs it inside a transaction and records newVersion
 * once it returns without throwing.
 */
public final class Database extends SQLiteOpenHelper {

    /**
     * Static, so every instance of the class shares the same two formatters; both start as null.
     */
    public static DateFormatter dateFormat = null;
    public static DateFormatter altDateFormat = null;

    public final Context context;
    /**
     * Open handle used by replaceAutotimers and getDownloadByLocation instead of the onUpgrade
     * parameter. It is a plain mutable field, so it must hold an open database before either of
     * those methods is called.
     */
    public SQLiteDatabase database;

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion)
    {
        EpgHelper.log("DatabaseHelper: Upgrading: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

        // Every step sits in one try. The first statement that throws skips all later steps, and
        // because the exception is caught and not rethrown, onUpgrade returns normally. The helper
        // then still records newVersion, so the skipped steps do not run again on the next open.
        try {
            // Thresholds add up and do not exclude each other: each block runs when the stored
            // version is below its number. Upgrading from 90 runs the blocks for 92, 93, 94 and
            // every later one in file order, while upgrading from 207 runs only the block for 208.
            if (oldVersion < 63) {
                // The old table is dropped before it is created, so any existing tags rows are
                // discarded and the table starts empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tags");
                sqLiteDatabase.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
            }
            if (oldVersion < 73) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS locations");
                sqLiteDatabase.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            }
            if (oldVersion < 74) {
                // ALTER TABLE ADD appends a nullable column, so rows already in services hold NULL
                // in altserviceref until they are written again.
                sqLiteDatabase.execSQL("ALTER TABLE services ADD altserviceref text");
            }
            if (oldVersion < 75) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS autotimer");
                sqLiteDatabase.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            }
            if (oldVersion < 76) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD tags text");
            }
            if (oldVersion < 77) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD movie text");
            }
            if (oldVersion < 80) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD movie text");
            }
            if (oldVersion < 81) {
                // A plain CREATE INDEX fails if the index already exists, unlike the IF NOT EXISTS
                // forms used from the 199 block onward.
                sqLiteDatabase.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
                sqLiteDatabase.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            }
            if (oldVersion < 83) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD timer text");
            }
            if (oldVersion < 84) {
                sqLiteDatabase.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            }
            if (oldVersion < 86) {
                sqLiteDatabase.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
                sqLiteDatabase.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
            }
            if (oldVersion < 87) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vps integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vpsoverwrite integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD vpstime text");
            }
            if (oldVersion < 88) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD pid integer");
            }
            if (oldVersion < 92) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD pid2 integer");
            }
            if (oldVersion < 93) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The LEFT OUTER JOIN keeps service rows even when no event matches. The WHERE
                // keeps joined events only when they come from the service's own bouquet, and
                // events.start IS NULL keeps services for which the join found no event.
                // events.pid is renamed pid_events because services.pid is selected as well.
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 94) {
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD pid integer");
            }
            if (oldVersion < 95) {
                sqLiteDatabase.execSQL("ALTER TABLE search ADD bouquet text");
            }
            if (oldVersion < 98) {
                sqLiteDatabase.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");
                sqLiteDatabase.execSQL("ALTER TABLE events ADD sr integer");
                sqLiteDatabase.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
                sqLiteDatabase.execSQL("ALTER TABLE bouquets ADD pos integer");
                sqLiteDatabase.execSQL("ALTER TABLE services ADD pos integer");
                sqLiteDatabase.execSQL("create table searchhistory(_id integer, title text);");
                sqLiteDatabase.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
                // Each branch renames its title to _id so the view has the _id column that Android
                // cursor adapters expect. UNION, unlike UNION ALL, also drops titles that repeat
                // across the six sources, so a name that is both an event and a movie appears
                // once.
                sqLiteDatabase.execSQL("create view view_search_suggestions AS " +
                        "SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " +
                        "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
                // Builds the service list from two tables. provider_services rows with no prov_id
                // fill the missing columns with NULL and a fixed bqid of 1000, and UNION then adds
                // every services row with servicename renamed to title.
                sqLiteDatabase.execSQL("create view view_services AS " +
                        "SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL " +
                        "UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            }
            if (oldVersion < 114) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD newmarker integer");
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD alwayszap integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD newmarker integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD seen integer");
            }
            if (oldVersion < 115) {
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD seenpercent integer");
            }
            if (oldVersion < 116) {
                sqLiteDatabase.execSQL("ALTER TABLE timer ADD autotimer text");
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD link integer");
            }
            if (oldVersion < 118) {
                sqLiteDatabase.execSQL("ALTER TABLE autotimer ADD tags text");
            }
            if (oldVersion < 119) {
                sqLiteDatabase.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
                sqLiteDatabase.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            }
            if (oldVersion < 120) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 121) {
                sqLiteDatabase.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
                sqLiteDatabase.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
            }
            if (oldVersion < 123) {
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 124) {
                sqLiteDatabase.execSQL("ALTER TABLE default_services ADD player text");
            }
            if (oldVersion < 125) {
                sqLiteDatabase.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
            }
            if (oldVersion < 130) {
                sqLiteDatabase.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
            }
            if (oldVersion < 132) {
                sqLiteDatabase.execSQL("ALTER TABLE events ADD genre integer");
                sqLiteDatabase.execSQL("ALTER TABLE movies ADD genre integer");
            }
            if (oldVersion < 136) {
                // The view text is the same as in the 93, 120 and 123 blocks. Dropping and
                // re-creating it means an older database ends up with the view built after the
                // columns added in between, such as events.genre from the 132 block.
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_events_overview");
                sqLiteDatabase.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            }
            if (oldVersion < 137) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD epgurl text");
                sqLiteDatabase.execSQL("ALTER TABLE services ADD piconurl text");
            }
            if (oldVersion < 138) {
                sqLiteDatabase.execSQL("ALTER TABLE services ADD svcid text");
            }
            // Each string replace turns create table into create table if not exists. A database
            // that already holds these tables keeps them and their rows, and this block does not
            // fail on them.
            if (oldVersion < 152) {
				// create new tables if not exists
                sqLiteDatabase.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);"
                        .replace("create table", "create table if not exists"));
                sqLiteDatabase.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);"
                        .replace("create table", "create table if not exists"));
				//alter table and try to add column if not exists
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD listid integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD listid integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_groups ADD listid integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_channels ADD fav_link integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_channels ADD channel_id integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD user text");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD pass text");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE keyvalue ADD key2 text");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_epg ADD timezone text");

                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_channels ADD tvg_name text");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD tvg_name text");

                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_channels ADD tvg_id text");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD tvg_id text");

            }
            if (oldVersion < 153) {
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE movies ADD grouptitle text");
            }
            if (oldVersion < 154) {
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE default_services ADD hw integer");
            }
            if (oldVersion < 155) {
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE timer ADD offset_start integer");
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE timer ADD offset_end integer");
            }
            if (oldVersion < 156) {
                executeUpgradeSql(sqLiteDatabase, "ALTER TABLE default_services ADD delay integer");
            }
            if (oldVersion < 158) {
                sqLiteDatabase.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            }
                if (oldVersion < 159) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD combine integer");
                }
                if (oldVersion < 160) {
                    // Has no _id column; getDownloadByLocation finds rows by the location column.
                    sqLiteDatabase.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
                }
                if (oldVersion < 165) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE movies ADD start text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE movies ADD end text");
                }
                if (oldVersion < 168) {
                    sqLiteDatabase.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
                    sqLiteDatabase.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
                }
                if (oldVersion < 169) {
                    sqLiteDatabase.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
                }
                if (oldVersion < 170) {
                    sqLiteDatabase.execSQL("ALTER TABLE movies ADD seenseconds integer");
                }
                if (oldVersion < 178) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_list ADD list_type text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_groups ADD cat_id text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_groups ADD group_type text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE bouquets ADD cat_id text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE bouquets ADD list_id integer");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE bouquets ADD bq_type text");
                    createTables(sqLiteDatabase);
                }
                if (oldVersion < 188) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE services ADD desc text");
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_channels ADD desc text");
                }
                if (oldVersion < 189) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_groups ADD original text");
                }
                if (oldVersion < 191) {
                    executeUpgradeSql(sqLiteDatabase, "DROP VIEW IF EXISTS view_services");
                    executeUpgradeSql(sqLiteDatabase, "create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
                }
                if (oldVersion < 194) {
                    executeUpgradeSql(sqLiteDatabase, "create table protocol(type text, time text, summary text, details text);");
                }
                if (oldVersion < 195) {
                    executeUpgradeSql(sqLiteDatabase, "create table progress(event_id text, seconds integer, percent integer);");
                }
                if (oldVersion < 199) {
                    // The replace adds IF NOT EXISTS, so a database that already has
                    // iptv_epg_values passes this step. The 205 block later drops and rebuilds
                    // that table for any database older than 205.
                    executeUpgradeSql(sqLiteDatabase, "create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);"
                            .replace("create table","create table IF NOT EXISTS"));
                    executeUpgradeSql(sqLiteDatabase, "CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);"
                            .replace("CREATE INDEX","CREATE INDEX IF NOT EXISTS"));

                    // display is the primary key, so the table holds at most one channel and
                    // url_id for each display name.
                    executeUpgradeSql(sqLiteDatabase, "create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);"
                            .replace("create table","create table IF NOT EXISTS"));
                    executeUpgradeSql(sqLiteDatabase, "CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);"
                            .replace("CREATE INDEX","CREATE INDEX IF NOT EXISTS"));
                }
                if (oldVersion < 205) {
                    // re-create table and its index
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iptv_epg_values");
                    sqLiteDatabase.execSQL("DROP INDEX IF EXISTS epgvalues_channel_idx");
                    sqLiteDatabase.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
                    sqLiteDatabase.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
                }
                if (oldVersion < 206) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_groups ADD loaded text");
                }
                if (oldVersion < 208) {
                    executeUpgradeSql(sqLiteDatabase, "ALTER TABLE iptv_m3u ADD listid integer");
                }
        } catch( Exception e) {
			// The message is logged and saved under the upgrade_error preference, prefixed with
			// 208, the highest threshold above, so it can still be read after onUpgrade has
			// returned.
			EpgHelper.logError("Exception onUpgrade DB",e);
			AppPreferences.getInstance().setString("upgrade_error", "208: "+e.getMessage());
		}
		
        // Logged whether or not a step failed, so this "finished" line does not mean every step
        // ran.
        EpgHelper.log("DatabaseHelper: Upgrade: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
    }

    /**
     * Replaces the whole autotimer table. The delete has no where clause, so rows stored with any
     * pid are removed, not only those for providerId. The delete and all inserts run in one
     * non-exclusive transaction, so other connections see either the old rows or the new set,
     * never a mix. Example: replaceAutotimers(3, list of 2) leaves exactly two rows, both with pid
     * 3.
     */
    public final void replaceAutotimers(final int providerId, final ArrayList<AutoTimer> timers)
    {
        final SQLiteDatabase database = this.database;
        database.beginTransactionNonExclusive();
        database.delete("autotimer", null, null);

        final ArrayList<ContentValues> keyValues = new ArrayList<>();

        for (AutoTimer mTimer : timers) {
            final ContentValues values = new ContentValues();
            // Each row is stamped with the current time, formatted by getTimeStampFormat when that
            // timer's values are built.
            values.put("timestamp", getTimeStampFormat().format(new Date()));

            values.put("aid", mTimer.aid);
            values.put("title", mTimer.getTitle());
            values.put("match", mTimer.getMatch());
            values.put("after", mTimer.getAfter());
            values.put("afterevent", mTimer.getAfterEvent());
            values.put("before", mTimer.getBefore());
            // Integer.valueOf boxes the int fields so the call picks ContentValues.put(String,
            // Integer) and the value is stored in an integer column.
            values.put("counter", Integer.valueOf(mTimer.counter));
            values.put("counterformat", mTimer.counterFormat);
            values.put("encoding", mTimer.getEncoding());
            values.put("timerfrom", mTimer.getTimerFrom());
            values.put("lastactivation", mTimer.lastActivation);
            values.put("lastbegin", mTimer.getLastBegin());
            values.put("left", mTimer.left);
            values.put("location", mTimer.getLocation());
            values.put("offset", mTimer.offset);
            values.put("searchcase", mTimer.getSearchCase());
            values.put("searchtype", mTimer.getSearchType());
            values.put("timerto", mTimer.getTimerTo());

            values.put("avoidduplicate", Integer.valueOf(mTimer.avoidDuplicate));
            values.put("maxduration", Integer.valueOf(mTimer.maxDuration));
            values.put("overridealtern", Integer.valueOf(mTimer.overrideAltern));
            values.put("searchduplicatedesc", Integer.valueOf(mTimer.searchDuplicateDesc));
            values.put("endtime", Integer.valueOf(mTimer.endTime));
            values.put("bouquets", mTimer.getBouquets());
            values.put("tags", mTimer.getTags());
            values.put("exclude", mTimer.getExclude());
            values.put("include", mTimer.getInclude());
            values.put("servicerefs", mTimer.getServiceRefs());

            // With providerId 0, pid is left out of the values, so the inserted row holds NULL in
            // pid.
            if (providerId != 0) {
                values.put("pid", providerId);
            }

            // The boolean fields enabled, justplay, series and vps are stored as 1 or 0 to match
            // the integer columns the autotimer table declares for them.
            if (mTimer.isEnabled()) {
                values.put("enabled", 1);
            }
            else {
                values.put("enabled", 0);
            }

            if (mTimer.justPlay) {
                values.put("justplay", 1);
            }
            else {
                values.put("justplay", 0);
            }

            if (mTimer.series) {
                values.put("series", 1);
            }
            else {
                values.put("series", 0);
            }

            if (mTimer.vps) {
                values.put("vps", 1);
            }
            else {
                values.put("vps", 0);
            }

            keyValues.add(values);
        }

        // Inserts start only after every timer has been converted, and they all run inside the
        // transaction opened above, after the delete.
        for (ContentValues values : keyValues)
            database.insert("autotimer", null, values);

        // Marking success before endTransaction makes endTransaction commit the delete and the
        // inserts together; without it both would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();

        // Called only after the transaction has ended, so it runs against the committed autotimer
        // rows.
        updateAutotimerLinks();
    }

    public final StorageInfo getDownloadByLocation(final String location)
    {
        Cursor cursor= null;
        try {
            cursor = database.query("downloads", null, "location = \"" +
                                    escapeQuotes(location).replace("file://", "") + "\"",
                                    null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so isAfterLast
            // is true and the method returns null. Otherwise only the first matching row is turned
            // into a StorageInfo by cursorToDownload.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return cursorToDownload(cursor);
        }
        finally {
            // The finally block closes the cursor on the null return, on the normal return and
            // when cursorToDownload throws. The null check covers query throwing before cursor has
            // been assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A synchronized wrapper: it holds this instance's monitor, so two saveTimers calls on the
     * same Database run one after the other. It passes its arguments on to saveBouquetsAndServices
     * with timers first and tag second.
     */
    public final synchronized void saveTimers(final int tag, final List timers, final boolean writePid, final boolean sync)
    {
        saveBouquetsAndServices(timers, tag, writePid, sync);
    }

}
