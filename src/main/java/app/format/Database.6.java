package app.format;

import app.AppUtils;
import app.connection.AppPreferences;
import app.search.EventSearchQuery;
import app.time.DateFormatter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.RangeSpec;
import app.epg.Service2;
import app.epg.StorageInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class Database extends SQLiteOpenHelper {

    public static DateFormatter dateFormat = null;
    public static DateFormatter timeFormat2 = null;
    public ArrayList cachedList = null;
    public final ArrayList cacheOrder = new ArrayList();

    public final Context context;
    public SQLiteDatabase database;

    public final Cursor getSearchEventsCursor(String s, ProgramEvent programevent, boolean flag, boolean flag1, RangeSpec rangespec, boolean flag2) {
        Objects.toString(programevent);
        StringBuilder stringbuilder = new StringBuilder();
        String s1 = escapeQuotes(s);
        if(flag1)
        {
            stringbuilder.append("(servicename LIKE \"%");
            stringbuilder.append(s1);
            stringbuilder.append("%\" OR ");
        }
        if(flag)
        {
            stringbuilder.append("title LIKE \"%");
            stringbuilder.append(s1);
            if(flag1)
            {
                stringbuilder.append("%\") ");
            } else
            {
                stringbuilder.append("%\" ");
            }
        } else
        if(flag2)
        {
            stringbuilder.append("title LIKE \"");
            stringbuilder.append(s1);
            stringbuilder.append("%\" ");
        } else
        {
            stringbuilder.append("title LIKE \"");
            stringbuilder.append(s1);
            if(flag1)
            {
                stringbuilder.append("\") ");
            } else
            {
                stringbuilder.append("\" ");
            }
        }
        stringbuilder.append("AND end >= \"");
        stringbuilder.append(getTimeStampFormat().format(new Date()));
        stringbuilder.append("\"");
        if(rangespec != null)
        {
            int genre = rangespec.minValue;
            if(genre != -1)
            {
                stringbuilder.append("AND genre = ");
                stringbuilder.append(genre);
                stringbuilder.append("");
            }
        }
        if(programevent != null && programevent.start != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(programevent.start);
            calendar.add(12, -10);
            stringbuilder.append(" AND (start < \"");
            stringbuilder.append(getTimeStampFormat().format(calendar.getTime()));
            stringbuilder.append("\" OR start > \"");
            calendar.add(12, 20);
            stringbuilder.append(getTimeStampFormat().format(calendar.getTime()));
            stringbuilder.append("\" OR serviceref != \"");
            stringbuilder.append(escapeString(programevent.getServiceRef()));
            stringbuilder.append("\") ");
        }
        if(AppPreferences.init(context).getProfileIdIfOther() == 0)
        {
            stringbuilder.append(" AND pid IS NULL ");
        } else
        {
            stringbuilder.append(" AND pid = ");
            stringbuilder.append(AppPreferences.init(context).getProfileIdIfOther());
            stringbuilder.append(" ");
        }
        if(database != null)
        {
            return database.query("events", null, stringbuilder.toString(), null, "eventid,serviceref", null, "start");
        } else
        {
            return null;
        }
    }

    public final void updateAutotimerTimerLink()
    {
        if(AppUtils.instance != null)
        {
            AppUtils.getInstance();
            if(AppUtils.busy)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.stopped)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.dirty)
            {
                return;
            }
            AppUtils.getInstance();
            if(AppUtils.dvbModeSecondary)
            {
                return;
            }
        }
        AppUtils.log("DB Update Autotimer Timer Link - Start", false, false, false);
        try
        {
            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE autotimer SET link = NULL ");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch(Exception exception)
        {
            AppUtils.log(exception.getMessage(), false, false, false);
        }
        database.beginTransactionNonExclusive();
        StringBuilder stringbuilder = new StringBuilder("UPDATE autotimer SET link = 1 ");
        stringbuilder.append(" WHERE title IN (SELECT DISTINCT(autotimer) FROM timer WHERE disabled = 0 ");
        stringbuilder.append(" AND end > \"");
        stringbuilder.append(getTimeStampFormat().format(new Date()));
        stringbuilder.append("\" )");
        try
        {
            database.execSQL(stringbuilder.toString());
        }
        catch(Exception exception1)
        {
            AppUtils.log(exception1.getMessage(), false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update Autotimer Timer Link End", false, false, false);
    }

    public final Cursor getEpgCursor(Service2 service2, Bouquet bouquet, boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        String s;
        AppUtils.getInstance();
        if(AppUtils.iptvModeSecondary)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("INNER JOIN services s on em.display = s.servicename AND em.display = \"");
            stringbuilder.append(escapeString(service2.name));
            stringbuilder.append("\"");
            String s1 = stringbuilder.toString();
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append(" WHERE e.stop > '");
            stringbuilder1.append(getTimeStampFormat().format(new Date()));
            stringbuilder1.append("' ORDER BY e.start");
            String s2 = stringbuilder1.toString();
            StringBuilder stringbuilder2 = new StringBuilder();
            stringbuilder2.append("SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel ");
            stringbuilder2.append(s1);
            stringbuilder2.append(s2);
            return database.rawQuery(stringbuilder2.toString(), null);
        }
        StringBuilder stringbuilder3 = new StringBuilder();
        stringbuilder3.append("bouquet=\"");
        stringbuilder3.append(escapeQuotes(bouquet.bouquetName));
        stringbuilder3.append("\" AND ");
        String s3 = stringbuilder3.toString();
        if(service2 != null)
        {
            StringBuilder stringbuilder6 = new StringBuilder();
            stringbuilder6.append(s3);
            stringbuilder6.append("serviceref=\"");
            stringbuilder6.append(escapeString(service2.getServiceRef()));
            stringbuilder6.append("\" AND ");
            s = stringbuilder6.toString();
        } else
        {
            StringBuilder stringbuilder7 = new StringBuilder();
            stringbuilder7.append(s3);
            stringbuilder7.append("title !=\"*****\" AND ");
            s = stringbuilder7.toString();
        }
        StringBuilder stringbuilder4 = new StringBuilder();
        stringbuilder4.append(s);
        stringbuilder4.append("end >= \"");
        stringbuilder4.append(getTimeStampFormat().format(new Date()));
        stringbuilder4.append("\"");
        String s4 = stringbuilder4.toString();
        AppUtils.obtain(context);
        boolean flag5 = AppUtils.darkThemeEnabled;
        String s5;
        if(!flag5)
        {
            AppUtils.obtain(context);
            if(!AppUtils.cancelled)
            {
                if(AppPreferences.init(context).getProfileIdIfOther() == 0)
                {
                    StringBuilder stringbuilder8 = new StringBuilder();
                    stringbuilder8.append(s4);
                    stringbuilder8.append(" AND pid IS NULL ");
                    s5 = stringbuilder8.toString();
                } else
                {
                    StringBuilder stringbuilder9 = new StringBuilder();
                    stringbuilder9.append(s4);
                    stringbuilder9.append(" AND pid = ");
                    stringbuilder9.append(AppPreferences.init(context).getProfileIdIfOther());
                    stringbuilder9.append(" ");
                    s5 = stringbuilder9.toString();
                }
            } else
            {
                StringBuilder stringbuilder11 = new StringBuilder();
                stringbuilder11.append(s4);
                stringbuilder11.append(" AND (pid != 999 OR pid IS NULL)");
                s5 = stringbuilder11.toString();
            }
        } else
        {
            StringBuilder stringbuilder10 = new StringBuilder();
            stringbuilder10.append(s4);
            stringbuilder10.append(" AND (pid != 999 OR pid IS NULL)");
            s5 = stringbuilder10.toString();
        }
        if(flag3)
        {
            int i;
            int j;
            long l = AppPreferences.init(AppUtils.obtain(context).getContext(false)).getLong2("prime_time", 0L);
            if(l > 0L)
            {
                GregorianCalendar gregoriancalendar = new GregorianCalendar();
                gregoriancalendar.setTimeInMillis(l);
                gregoriancalendar.setTimeZone(AppUtils.getTimeZone());
                i = gregoriancalendar.get(11);
                j = gregoriancalendar.get(12);
            } else
            {
                i = 20;
                j = 15;
            }
            int i1 = j + i * 60;
            StringBuilder stringbuilder5 = new StringBuilder();
            stringbuilder5.append(s5);
            stringbuilder5.append(" AND ((strftime('%H',start) * 60) + strftime('%M',start) <= ");
            stringbuilder5.append(i1);
            stringbuilder5.append(") AND ((strftime('%H',start) * 60) + strftime('%M',start) + duration > ");
            stringbuilder5.append(i1);
            stringbuilder5.append(") ");
            s5 = stringbuilder5.toString();
        }
        String s6;
        if(flag4)
        {
            s6 = "genre,start";
        } else
        {
            if(flag)
            {
                s6 = "title,start";
            } else
            {
                s6 = "start";
            }
        }
        String s7;

        if(flag1)
        {
            if(flag2)
            {
                s7 = "title,description,description_extended";
            } else
            {
                s7 = "title";
            }
        } else
        {
            AppUtils.obtain(context);
            if(AppUtils.isRestrictedMode())
            {
                s7 = "start";
            } else
            {
                s7 = null;
            }
        }
        if(database != null)
        {
            return database.query("events", null, s5, null, s7, null, s6);
        } else
        {
            return null;
        }
    }

    public final void updateDownload(StorageInfo storageinfo)
    {
        ContentValues contentvalues = toDownloadValues(storageinfo);
        database.beginTransactionNonExclusive();
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("uid = \"");
        stringbuilder.append(escapeQuotes(storageinfo.uuid));
        stringbuilder.append("\"");
        String s = stringbuilder.toString();
        long l = database.update("downloads", contentvalues, s, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("Updated download in database ");
        stringbuilder1.append(l);
        stringbuilder1.append(" query: ");
        stringbuilder1.append(s);
        AppUtils.log(stringbuilder1.toString(), false, false, false);
    }

    public final Cursor getCursorEPGTimeline(Date date, Date date1, Bouquet bouquet, ArrayList arraylist) {
        AppUtils.log("DB: getCursorEPGTimeline START " + date + " - " + date1, false, false, false);
        try {
            int i = AppPreferences.init(context).getProfileIdIfOther();
            int j;

            if (bouquet != null) {
                Iterator iterator = AppUtils.obtain(context).getActiveTimers(i).iterator();
                j = 0;

                while(iterator.hasNext()) {
                    Bouquet bouquet2 = (Bouquet)iterator.next();
                    if (bouquet.id.equals(bouquet2.id)) {
                        AppUtils.obtain(context);
                        if (AppUtils.isRestrictedMode()) {
                            j = Integer.parseInt(bouquet.id);
                        }
                        AppUtils.log("Bouquet ID: " + j, false, false, false);
                        break;
                    }

                    j++;
                }
            } else {
                j = 0;
            }

            String orderBy = "start";
            AppUtils.obtain(context);
            if (!AppUtils.dvbModeSecondary) {
                AppUtils.obtain(context);
                if (!AppUtils.dirty) {
                    AppUtils.obtain(context);
                    if (AppUtils.iptvModeSecondary) {
                        orderBy = "start";
                    } else {
                        orderBy = "_id";
                    }
                }
            }

            String whereClause = "bqid=" + j + " AND ((end >= \"" + getSqlDateFormatAlt().format(date) + "\" AND start <= \"" + getSqlDateFormat().format(date1) + "\") OR start IS NULL)";
            if (AppUtils.instance != null) {
                AppUtils.getInstance();
                if (AppUtils.stopped) {
                    whereClause = "(pid_events IS NULL OR pid_events != 999) AND " + whereClause;
                } else if (i == 0) {
                    whereClause = "(pid_events IS NULL) AND " + whereClause;
                } else {
                    whereClause = "(pid_events = " + i + ") AND " + whereClause;
                }
            } else if (i == 0) {
                whereClause = "(pid_events IS NULL) AND " + whereClause;
            } else {
                whereClause = "(pid_events = " + i + ") AND " + whereClause;
            }

            whereClause = whereClause + " AND serviceref IN (" + joinQuotedNames(arraylist) + ")";

            if (database != null) {
                Cursor cursor = database.query("view_events_overview", null, whereClause, null, null, null, orderBy);
                AppUtils.log("DB: getCursorEPGTimeline END", false, false, false);
                return cursor;
            }
        } catch (Exception e) {
            AppUtils.logError("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    public final void updateEpgMovies(String serviceRef, String title) {
        AppUtils.log("DB Update EPG Movie - Start", false, false, false);
        StringBuilder updateAllQuery = new StringBuilder("UPDATE events SET movie = NULL ");

        if (serviceRef != null && serviceRef.length() > 0) {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
            updateAllQuery.append(" AND serviceref = \"");
            updateAllQuery.append(escapeString(serviceRef));
            updateAllQuery.append("\"");
        } else if (title != null) {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
            updateAllQuery.append(" AND title = \"");
            updateAllQuery.append(escapeQuotes(title));
            updateAllQuery.append("\"");
        } else {
            updateAllQuery.append(" WHERE events.movie IS NOT NULL ");
        }

        database.beginTransactionNonExclusive();

        try {
            database.execSQL(updateAllQuery.toString());
        } catch (Exception e) {
            AppUtils.log(e.getMessage(), false, false, false);
        }

        StringBuilder updateSpecificQuery = new StringBuilder("UPDATE events SET movie = 1 WHERE ");

        if (serviceRef != null && serviceRef.length() > 0) {
            updateSpecificQuery.append("serviceref = \"");
            updateSpecificQuery.append(escapeString(serviceRef));
            updateSpecificQuery.append("\" AND ");
        } else if (title != null) {
            updateSpecificQuery.append("title = \"");
            updateSpecificQuery.append(escapeQuotes(title));
            updateSpecificQuery.append("\" AND ");
        }

        updateSpecificQuery.append("EXISTS (SELECT * FROM movies WHERE events.title = movies.title)");

        try {
            database.execSQL(updateSpecificQuery.toString());
        } catch (Exception e) {
            AppUtils.log(e.getMessage(), false, false, false);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update EPG Movie - End", false, false, false);
    }

    public final Cursor getCursorEPGTimelineIptv(Date date, Date date1, String bouquetRef, List serviceRefL, String orderBy) {
        AppUtils.log("DB: getCursorEPGTimeline IPTV START " + date + " - " + date1, false, false, false);
        try {
            String format_from = getSqlDateFormatAlt().format(date);
            String format_to = getSqlDateFormat().format(date1);
            StringBuilder query = new StringBuilder("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM (");
            query.append("SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,null as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,null as genre,s.pos FROM iptv_epg_values e ");
            query.append("INNER JOIN iptv_epg_mapping em ON em.channel = e.channel ");
            query.append("INNER JOIN services s on em.display = s.servicename ");
            if (bouquetRef != null) {
                query.append("AND s.bouquet = '" + escapeString(bouquetRef) + "' ");
            }
            query.append(" WHERE start <= '" + format_to + "' AND end >= '" + format_from + "'");

            if (serviceRefL != null) {
                query.append(" AND serviceref IN (" + joinQuotedNames(serviceRefL) + ")");
            }

            query.append(") ");
            query.append("ORDER BY " + orderBy);

            boolean x = AppUtils.obtain(context).active2;

            Cursor cursor = database.rawQuery(query.toString(), null);
            return cursor;
        } catch (Exception e) {
            AppUtils.logError("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    public final void markSearchResultEvents(EventSearchQuery eventsearchquery) {
        database.beginTransactionNonExclusive();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("sr", Integer.valueOf(1));
        database.update("events", contentvalues, buildEventQuery(eventsearchquery, false), null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final Cursor getServiceEventsCursor(String s, int i, Date date)
    {
        String s1 = getTimeStampFormat().format(new Date());
        String s2;
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("serviceref = \"");
        stringbuilder.append(escapeString(s));
        stringbuilder.append("\"");
        stringbuilder.append(" AND end >= \"");
        stringbuilder.append(s1);
        stringbuilder.append("\" AND end <= \"");
        stringbuilder.append(getTimeStampFormat().format(date));
        stringbuilder.append("\"");
        String s3 = stringbuilder.toString();
        if(i != -1)
        {
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append(s3);
            stringbuilder1.append(" AND (pid = ");
            stringbuilder1.append(i);
            stringbuilder1.append("");
            s2 = stringbuilder1.toString();
            if(i == 0)
            {
                StringBuilder stringbuilder2 = new StringBuilder();
                stringbuilder2.append(s2);
                stringbuilder2.append(" OR pid IS NULL ");
                s2 = stringbuilder2.toString();
            }
            StringBuilder stringbuilder3 = new StringBuilder();
            stringbuilder3.append(s2);
            stringbuilder3.append(")");
            s2 = stringbuilder3.toString();
        } else
        if(i != 999)
        {
            StringBuilder stringbuilder4 = new StringBuilder();
            stringbuilder4.append(s3);
            stringbuilder4.append(" AND pid != 999");
            s2 = stringbuilder4.toString();
        } else
        {
            s2 = s3;
        }
        if(database != null)
        {
            return database.query("events", null, s2, null, "eventid,serviceref", null, "start");
        } else
        {
            return null;
        }
    }

    public final void updateTimerMovies()
    {
        AppUtils.log("DB Update TIMER Movie - Start", false, false, false);
        database.beginTransactionNonExclusive();
        try
        {
            database.execSQL("UPDATE timer SET movie = NULL  WHERE timer.movie IS NOT NULL ");
        }
        catch(Exception exception)
        {
            AppUtils.log(exception.getMessage(), false, false, false);
        }
        try
        {
            database.execSQL("UPDATE timer SET movie = 1 WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
        }
        catch(Exception exception1)
        {
            AppUtils.log(exception1.getMessage(), false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        AppUtils.log("DB Update TIMER Movie - End", false, false, false);
    }

    public final Cursor getIptvChannelsCursor()
    {
        return database.query("iptv_channels", null, null, null, null, null, "pos");
    }

    public final void vacuumDatabase() {
        try {
            AppUtils.log("Database vacuum", false, false, false);
            database.execSQL("VACUUM");
            AppUtils.log("Database vacuum finished", false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Error vaccuum", e);
        }
    }

    public final Cursor getMoviesByTitleCursor(String s, ProgramEvent programevent, boolean flag, int i)
    {
        String s1;
        if(programevent != null)
        {
            programevent.getTitle();
        }
        if(i == 1)
        {
            s1 = "title DESC,time";
        } else
        if(i == 2)
        {
            s1 = "time ASC";
        } else
        if(i == 3)
        {
            s1 = "time DESC";
        } else
        if(i == 6)
        {
            s1 = "servicename ASC,time";
        } else
        if(i == 7)
        {
            s1 = "servicename DESC,time";
        } else
        {
            s1 = "title,time";
        }
        String s2 = escapeQuotes(s);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("(");
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("title LIKE \"%");
        stringbuilder1.append(s2);
        stringbuilder1.append("%\"");
        String s3;
        if(!flag)
        {
            StringBuilder stringbuilder4 = new StringBuilder();
            stringbuilder4.append("title LIKE \"");
            stringbuilder4.append(s2);
            stringbuilder4.append("%\"");
            s3 = stringbuilder4.toString();
        } else
        {
            s3 = stringbuilder1.toString();
        }
        stringbuilder.append(s3);
        if(programevent != null)
        {
            stringbuilder.append(") AND file != \"");
            stringbuilder.append(escapeQuotes(programevent.subtitle));
            stringbuilder.append("\"");
        } else
        {
            stringbuilder.append(")");
        }
        return database.query("movies", null, stringbuilder.toString(), null, null, null, s1);
    }

    public final Cursor getMoviesCursor(int i, String s)
    {
        return getMoviesCursorFiltered(s, i, AppPreferences.init(context).getProfileIdIfOther(), false, false);
    }

    public final Cursor getGroupedMoviesCursor(int i, String s, String s1, boolean flag)
    {
        return queryMovies(s, i, AppPreferences.init(context).getProfileIdIfOther(), false, flag, s1);
    }

    public final Cursor getMoviesCursorFiltered(String s, int i, int j, boolean flag, boolean flag1)
    {
        return queryMovies(s, i, j, flag1, false, null);
    }

    public final Cursor queryMovies(String location, int sortIndex, int profileId, boolean orderByOldest, boolean orderBySize, String nameFilterKey) {
        AppUtils.log(location == null ? "CURSOR Movies ALL" : "CURSOR Movies: " + location, false, false, false);

        String orderBy = "";
        if (sortIndex == 0) {
            orderBy = orderByOldest ? "titlesort ASC " : "title ASC, description";
        } else if (sortIndex == 1) {
            orderBy = orderByOldest ? "titlesort DESC" : "title DESC, description";
        } else if (sortIndex == 2) {
            orderBy = "time ASC";
        } else if (sortIndex == 3) {
            orderBy = "time DESC";
        } else if (sortIndex == 4) {
            orderBy = "size ASC";
        } else if (sortIndex == 5) {
            orderBy = "size DESC";
        } else if (sortIndex == 6) {
            orderBy = "servicename ASC";
        } else if (sortIndex == 7) {
            orderBy = "servicename DESC";
        } else if (sortIndex == 8) {
            orderBy = "length ASC";
        } else if (sortIndex == 9) {
            orderBy = "length DESC";
        } else if (sortIndex == 10) {
            orderBy = "seenpercent ASC";
        } else if (sortIndex == 11) {
            orderBy = "seenpercent DESC";
        }

        if (orderByOldest && sortIndex != 2) {
            orderBy = orderBy + ",time DESC";
        }

        String pidFilter = profileId != 0 ? "pid2 = " + profileId : "pid2 IS NULL";
        String subFilterClause = location != null
                ? pidFilter + " AND location = \"" + escapeQuotes(location) + "\""
                : pidFilter + " AND (location IS NULL OR location NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";

        if (orderByOldest) {
            String query = "SELECT _id,timestamp,title,servicereffile,serviceref,servicename,description,descriptionext,time,length,file,size,location,cover,tags,pid2,pid,seen,seenpercent, upper(title) as titlesort, genre, start, end FROM movies WHERE " + subFilterClause + " ORDER BY " + orderBy;
            return database.rawQuery(query, null);
        } else {
            String query;
            if (orderBySize) {
                if (nameFilterKey != null) {
                    query = "SELECT movies.*, 1 as groupCount FROM movies WHERE " + subFilterClause + " AND grouptitle = '" + escapeQuotes(nameFilterKey.replace("'", "''")) + "' ORDER BY " + orderBy;
                } else {
                    query = "SELECT movies.*, COUNT(grouptitle) as groupCount, SUM(size) as size FROM movies WHERE " + subFilterClause + " GROUP BY grouptitle ORDER BY " + orderBy;
                }
            } else {
                query = "SELECT * FROM movies WHERE " + subFilterClause + " ORDER BY " + orderBy;
            }
            return database.rawQuery(query, null);
        }
    }

    public final Cursor getEventsCursor(EventSearchQuery eventsearchquery, boolean flag)
    {
        if(eventsearchquery == null)
        {
            return null;
        } else
        {
            return database.query("events", null, buildEventQuery(eventsearchquery, flag), null, "eventid", null, "start,title");
        }
    }

    public final Cursor getSearchRequests()
    {
        String s = "pid IS NULL";
        if(AppPreferences.init(context).getProfileIdIfOther() != 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("pid = ");
            stringbuilder.append(AppPreferences.init(context).getProfileIdIfOther());
            s = stringbuilder.toString();
        }
        return database.query("searchrequests", null, s, null, null, null, "title");
    }

    public final Cursor getServicesByTitle(String searchTitle) {
        String finalString = "title LIKE \"%" + escapeQuotes(searchTitle) + "%\"";
        return database.query("view_services", null, finalString, null, "serviceref", null, "bqid,title,serviceref");
    }

    public final void setLocationsEnabled(ArrayList folderPaths, boolean isEnabled) {
        StringBuilder locationNames = new StringBuilder();
        if (folderPaths.size() > 0) {
            Iterator iterator = folderPaths.iterator();
            String path;

            while (iterator.hasNext()) {
                path = (String) iterator.next();
                if (path != null && !path.endsWith("/")) {
                    path = path + "/";
                }
                if (locationNames.length() == 0) {
                    locationNames = new StringBuilder("\"" + escapeQuotes(path) + "\"");
                } else {
                    locationNames.append(",");
                    locationNames.append("\"");
                    locationNames.append(escapeQuotes(path));
                    locationNames.append("\"");
                }
            }

            String whereClause = "title IN (" + locationNames + ")";
            ContentValues values = new ContentValues();

            if (isEnabled) {
                values.put("enabled", 1);
            } else {
                values.put("enabled", 0);
            }

            this.database.beginTransactionNonExclusive();
            this.database.update("locations", values, whereClause, (String[]) null);
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    public final Cursor getTimersCursor(int sortOrder) {
        String sortBy;

        if (sortOrder == 1) {
            sortBy = "start DESC";
        } else if (sortOrder == 2) {
            sortBy = "title";
        } else if (sortOrder == 3) {
            sortBy = "title DESC";
        } else if (sortOrder == 4) {
            sortBy = "servicename,title";
        } else if (sortOrder == 5) {
            sortBy = "servicename DESC,title";
        } else {
            sortBy = "start";
        }

        String finalClause = "disabled = 0 " + " AND end > \"" + getTimeStampFormat().format(new Date()) + "\"";

        AppUtils.obtain(context);

        if (AppUtils.darkThemeEnabled) {
            finalClause = "state = 2";
        }

        AppUtils.obtain(context);
        if (AppUtils.dvbModeSecondary) {
            finalClause += " AND state >= 0";
        } else {
            AppUtils.obtain(context);
            if (AppUtils.iptvModeSecondary) {
                finalClause += " AND state >= 0";
            }
        }

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            finalClause += " AND pid IS NULL";
        } else {
            finalClause += " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        Cursor cursor = database.query("timer", null, finalClause, null, null, null, sortBy);

        cursor.getCount();

        return cursor;
    }

    public final Cursor getTimerConflicts(ProgramEvent programEvent) {
        String start = getTimeStampFormat().format(programEvent.start);
        String end = getTimeStampFormat().format(programEvent.end);
        String serviceRef = programEvent.getServiceRef();
        String finalClause = "disabled = 0 AND ((start <= \"" + start + "\" AND end >= \"" + end + "\")" + " OR (start >= \"" + start + "\" AND start <= \"" + end + "\")"
                + " OR (end >= \"" + start + "\" AND end <= \"" + end + "\"))" + " AND (serviceref != \"" + escapeQuotes(serviceRef) + "\" OR start != \"" + start + "\")";

        if (AppPreferences.init(context).getProfileIdIfOther() == 0) {
            finalClause += " AND pid IS NULL";
        } else {
            finalClause += " AND pid = " + AppPreferences.init(context).getProfileIdIfOther();
        }

        return database.query("timer", null, finalClause, null, null, null, "start");
    }

}
