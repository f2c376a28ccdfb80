package app.format;

import app.EpgHelper;
import app.StringUtils;
import app.autotimer.AutoTimerParam;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.BouquetData;
import app.epg.Service2;
import app.epg.ServiceItem;
import app.search.EventSearchQuery;
import app.timer.edit.TimerData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.dates.DateFormatter;

import app.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.xtream.Category;
import app.xtream.LiveStream;

public final class Database extends SQLiteOpenHelper {

    public static final Locale GERMAN_LOCALE = new Locale("de");
    public static DateFormatter sDateFormat = null;
    public static ArrayList sDuplicateEntries = null;
    public final Context context;
    public SQLiteDatabase database;
    public ArrayList cachedList = null;

    public final void replaceServiceChannels(int bouquetId, ArrayList services) {
        final SQLiteDatabase db = database;
        if (services.size() > 0) {
            db.beginTransactionNonExclusive();
            {
                String where_clause = "bqid = " + bouquetId;
                db.delete("servicechannels", where_clause, null);
                ArrayList values = new ArrayList();
                for (Service2 service : (ArrayList<Service2>) services) {
                    ContentValues cv = new ContentValues();
                    cv.put("serviceid", service.getServiceRef());
                    cv.put("servicename", service.name);
                    cv.put("channel", service.extraData);
                    cv.put("bqid", bouquetId);
                    values.add(cv);
                }
                for (ContentValues value : (ArrayList<ContentValues>) values) {
                    db.insert("servicechannels", null, value);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public final synchronized ArrayList getBouquets(int bouquetId, boolean forceReload, boolean skipServices) {
        ArrayList result;
        result = new ArrayList();
        if (cachedList != null && cachedList.size() != 0) {
            if (!forceReload) {
                return cachedList;
            }
        }
        EpgHelper.log("Recreating bouquet list", false, false, false);
        try {
            String order_by = "_id";

            //sort by position in restricted mode
            if(EpgHelper.obtain(context).isRestrictedMode()) {
                order_by = "pos";
            }

            SQLiteDatabase database = this.database;
            if (database != null) {
                Cursor cursor = null;
                String where_clause = null;
                if (!forceReload) {
                    where_clause = bouquetId != 0 ? "pid = " + bouquetId : "pid IS NULL";
                }
                cursor = database.query("bouquets", null, where_clause, null, null, null, order_by);
                try {
                    cursor.moveToFirst();
                    int id_index = cursor.getColumnIndex("_id");
                    int bouquet_id_index = cursor.getColumnIndex("bouquetid");
                    int pos_index = cursor.getColumnIndex("pos");
                    int title_index = cursor.getColumnIndex("title");
                    int list_id_index = cursor.getColumnIndex("list_id");
                    int cat_id_index = cursor.getColumnIndex("cat_id");
                    int bq_type_index = cursor.getColumnIndex("bq_type");
                    while (!cursor.isAfterLast()) {
                        Bouquet bouquet = new Bouquet(EpgHelper.obtain(context).getMaxServices());
                        bouquet.bouquetId = cursor.getString(bouquet_id_index);
                        bouquet.position = cursor.getInt(pos_index);
                        bouquet.bqType = cursor.getString(bq_type_index);
                        bouquet.setTitle(stripBouquetSuffix(bouquet.getType(), cursor.getString(title_index), result));
                        bouquet.listId = cursor.getInt(list_id_index);
                        bouquet.categoryId = cursor.getString(cat_id_index);
                        bouquet.rowId = cursor.getInt(id_index);
                        if (!skipServices) {
                            bouquet.setServices(loadBouquetServices(bouquetId, forceReload, order_by, bouquet));
                            bouquet.servicesLoaded = true;
                        } else {
                            bouquet.servicesLoaded = false;
                        }
                        result.add(bouquet);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception se) {
            EpgHelper.logError("Exception in getBouquets", se);
            return result;
        }
        final ArrayList newArray = new ArrayList(result);

        if (!forceReload && !skipServices) {
            cachedList = new ArrayList();
            cachedList.addAll(result);
        }

        EpgHelper.obtain(context).postToHandler(null, "BOUQUETS_LOADED");

        return newArray;
    }

    public final void insertTimers(int pid, List timers, boolean forceReload, boolean forceDeleteAll) {
        final SQLiteDatabase db = database;
        db.beginTransactionNonExclusive();
        if (!forceReload) {
            String where_clause = StringUtils.concat("(end > \"", getTimeStampFormat().format(new Date()), "\" OR (disabled = 1)) AND state != -100");
            if (forceDeleteAll) {
                where_clause = null;
            }
            int affectedRows = db.delete("timer", where_clause, null);
            EpgHelper.log("Deleted old timer data: " + affectedRows, false, false, false);
        }
        Date currDate = new Date();
        ArrayList values = new ArrayList();
        for (TimerData t : (List<TimerData>) timers) {
            ContentValues cv = new ContentValues();
            cv.put("timestamp", getTimeStampFormat().format(currDate));
            if (t.begin != null) {
                cv.put("start", getTimeStampFormat().format(t.begin));
            }
            if (t.lastUpdate != null) {
                cv.put("startprepare", getTimeStampFormat().format(t.lastUpdate));
            }
            if (t.end != null) {
                cv.put("end", getTimeStampFormat().format(t.end));
            }
            cv.put("afterevent", t.marginAfter);
            cv.put("backoff", 0);
            cv.put("cancelled", t.serviceRef);
            cv.put("description", t.directory);
            cv.put("description_extended", t.url);
            cv.put("disabled", t.priority);
            cv.put("dontsave", t.weekdays);
            cv.put("duration", t.durationMinutes);
            cv.put("eit", t.id);
            cv.put("filename", t.title);
            cv.put("firsttryprepare", t.shortText);
            cv.put("justplay", t.marginBefore);
            cv.put("alwayszap", t.repeat);
            cv.put("location", t.location);
            cv.put("logentries", t.channelName);
            cv.put("nextactivation", t.subtitle);
            cv.put("repeated", t.maxDuration);
            cv.put("servicename", t.serviceName);
            cv.put("serviceref", t.getNameOrEmpty());
            cv.put("state", t.state);
            cv.put("tags", t.tags);
            cv.put("title", t.name);
            cv.put("toggledisabled", t.interval);
            cv.put("toggledisabledimg", t.tag);
            cv.put("vps", t.isActive ? 1 : 0);
            cv.put("vpsoverwrite", t.isDisabled ? 1 : 0);
            cv.put("autotimer", t.autoTimerName);
            cv.put("offset_start", t.startOffset);
            cv.put("offset_end", t.endOffset);
            if (t.lastTriggered != null) {
                cv.put("vpstime", getTimeStampFormat().format(t.lastTriggered));
            }
            if (pid != 0) {
                cv.put("pid", pid);
            }
            values.add(cv);
        }
        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert("timer", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        updateAutotimerLinks();
    }

    public final void insertValues(String table_name, ArrayList values) {
        final SQLiteDatabase db = database;
        if (values.size() > 0) {
            db.beginTransactionNonExclusive();
            try {
                for (ContentValues value : (ArrayList<ContentValues>) values) {
                    db.insert(table_name, null, value);
                }
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public final String buildEventQuery(EventSearchQuery query, boolean recordedFilter) {

        String col_start = "start";
        String col_description = "description";
        String col_description_extended = "description_extended";
        StringBuilder sql = new StringBuilder();

        String searchText = escapeQuotes(query.description);

        if (query.searchType == 3) {
            //searchtype multiple
            String[] sSearchValues = searchText.split(",");
            sql.append("(");
            for (int i = 0; i < sSearchValues.length; i++) {

                //alternatives are OR-ed
                if (i > 0) {
                    sql.append(" OR ");
                }
                sql.append("(");

                if (query.hasFilter) {
                    sql.append("(")
                            .append(col_description).append(" LIKE \"%")
                            .append(escapeQuotes(sSearchValues[i]))
                            .append("%\" OR ")
                            .append(col_description_extended).append(" LIKE \"%")
                            .append(escapeQuotes(sSearchValues[i]))
                            .append("%\") OR ");
                }
                sql.append("title").append(" LIKE \"%")
                        .append(escapeQuotes(sSearchValues[i]))
                        .append("%\") ");
            }
            sql.append(") AND ");
        } else {

            sql.append("(");
            if (query.hasFilter) {
                sql.append("(")
                        .append(col_description).append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\" OR ")
                        .append(col_description_extended).append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\") OR ");
            }

            if (query.searchType == 0) {
                sql.append("title").append(" LIKE \"%")
                        .append(escapeQuotes(searchText))
                        .append("%\"");
            } else if (query.searchType == 1) {
                sql.append("title").append(" LIKE \"")
                        .append(escapeQuotes(searchText))
                        .append("%\"");
            } else if (query.searchType == 2) {
                sql.append("title").append(" = \"")
                        .append(escapeQuotes(searchText))
                        .append("\"");
            }
            sql.append(") AND ");
        }
        sql.append("end").append(" >= \"")
                .append(getTimeStampFormat().format(new Date()))
                .append("\"");

        //add time ranges
        if (query.hasTimeRange()) {
            try {
                String sFrom = getDayMonthFormat().format(DateUtils.parseTime(query.duration, getDayMonthFormat().printer.timeZone));
                String sTo = getDayMonthFormat().format(DateUtils.parseTime(query.channel, getDayMonthFormat().printer.timeZone));
                if (sFrom.compareTo(sTo) < 0) {
                    sql.append(" AND TIME(").append(col_start).append(") >= \"").append(sFrom).append("\"");
                    sql.append(" AND TIME(").append(col_start).append(") <= \"").append(sTo).append("\"");
                } else {
                    //swapped borders: range spans midnight
                    sql.append(" AND NOT (TIME(").append(col_start).append(") > \"").append(sTo).append("\"");
                    sql.append(" AND TIME(").append(col_start).append(") < \"").append(sFrom).append("\")");
                }
            } catch (Exception e) {
                androidx.mediarouter.media.c_2.o(new StringBuilder("Time formatting problem TIME: ")
                        .append(e.getMessage()).append("Values: ").append(query.duration).append(" / "), query.channel,
                        false, false, false);
            }
        }

        if (query.start != null && query.start.length() > 0) {
            try {
                String date1 = getTimeStampFormat().format(query.getStartDate());
                sql.append(" AND ").append(col_start).append(" >= \"").append(date1).append("\"");
                if (query.getEndDate() != null) {
                    String date2 = getTimeStampFormat().format(query.getEndDate());
                    sql.append(" AND ").append(col_start).append(" <= \"").append(date2).append("\"");
                }
            } catch (Exception e) {
                EpgHelper.log("Time formatting problem DATE: " + e.
                        getMessage() + "Values: " + query.getEndDate() + " / " + query.getStartDate(), false, false, false);
            }
        }

        //add servicerefs and favorite groups
        if (query.serviceRefs.size() > 0) {
            sql.append(" AND serviceref").append(" IN (").append(joinQuotedNames(query.serviceRefs)).append(")");
        }
        if (query.channelRefs.size() > 0) {
            ArrayList sReferences = new ArrayList();
            for (String sTemp : (ArrayList<String>) query.channelRefs) {
                Bouquet bouquet = EpgHelper.obtain(context).findBouquetByName(sTemp);
                if (bouquet != null) {
                    sReferences.add(bouquet.bouquetName);
                }
            }
            if (sReferences.size() > 0) {
                sql.append(" AND bouquet").append(" IN (").append(joinQuotedNames(sReferences)).append(")");
            }
        }

        ArrayList opt_params = new ArrayList();
        int count = 0;
        //add tags
        if (query.tags.size() > 0) {
            sql.append(" AND (");
            for (AutoTimerParam value : (ArrayList<AutoTimerParam>) query.tags) {
                if (count > 0 && value.getType() != 3) {
                    sql.append(" AND ");
                }
                if (value.getType() == 0) {
                    sql.append("title").append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 1) {
                    sql.append(col_description_extended).append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 2) {
                    sql.append(col_description).append(" LIKE \"%").append(escapeQuotes(value.getValue())).append("%\"");
                } else if (value.getType() == 3) {
                    //Add condition later
                    opt_params.add(value);
                    continue;
                } else {
                    continue;
                }
                count = count + 1;
            }
            if (opt_params.size() > 0) {
                if (count > 0) {
                    sql.append(" AND (");
                }
                int count2 = 0;
                for (AutoTimerParam obj2 : (ArrayList<AutoTimerParam>) opt_params) {
                    if (count2 > 0) {
                        sql.append(" OR ");
                    }
                    String tempConditionResult = buildDayFilterClause(obj2.getValue());
                    if (tempConditionResult == null || tempConditionResult.trim().length() <= 0) {
                        sql.append("1==1 ");
                    } else {
                        sql.append(tempConditionResult);
                    }
                    count2++;
                }
                if (count > 0) {
                    sql.append(")");
                }
            }
            sql.append(" )");
        }
        if (query.filters.size() > 0) {
            sql.append(" AND (");
            count = 0;
            for (AutoTimerParam filter2 : (ArrayList<AutoTimerParam>) query.filters) {
                if (count > 0) {
                    sql.append(" AND ");
                }
                if (filter2.getType() == 0) {
                    sql.append("title").append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 1) {
                    sql.append(col_description_extended).append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 2) {
                    sql.append(col_description).append(" NOT LIKE \"%").append(escapeQuotes(filter2.getValue())).append("%\"");
                } else if (filter2.getType() == 3) {
                    String tempCondition = buildDayFilterClause(filter2.getValue());
                    if (tempCondition == null || tempCondition.trim().length() <= 0) {
                        sql.append("1==1 ");
                    } else {
                        sql.append(" NOT ").append(tempCondition);
                    }
                }
                count++;
            }
            sql.append(" )");
        }

        //add date constraint
        String now = getDateTimeFormat().format(new Date());
        sql.append(" AND ").append(col_start).append(" > \"").append(now).append("\" ");

        //restrict recorded titles
        if (recordedFilter) {
            sql.append(" AND sr IS NULL ");
        }

        sql.append(getServiceFilter(false));


        return sql.toString();

    }

    public final void insertXtreamCategories(int listID, String name, List categories) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream: Inserting " + categories.size() + " IPTV Categories for " + name, false, false, false);

        final ArrayList knownTypes = new ArrayList();
        final ArrayList types = new ArrayList();
        Iterator it1 = categories.iterator();
        while (it1.hasNext()) {
            Category category = (Category) it1.next();
            if (types.contains(name + category.name.toUpperCase())) {
                category.name = makeUniqueName(category.name, knownTypes);
            }
            knownTypes.add(category.name.toUpperCase());
            types.add(name + category.name.toUpperCase());
        }

        db.beginTransactionNonExclusive();
        db.delete(name, "list_id = " + listID, null);
        ArrayList values = new ArrayList();
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            Category obj = (Category) it.next();
            ContentValues cv = new ContentValues();
            cv.put("category_id", obj.id);
            cv.put("category_name", obj.name);
            cv.put("parent_id", obj.parentId);
            cv.put("list_id", listID);
            values.add(cv);
        }

        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert(name, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final String getServiceIdByChannel(String chn) {

        final SQLiteDatabase db = database;
        final String cNew = normalizeChannelName(chn);
        String where_clause = "channel = ?";
        Cursor cursor = db.query("servicechannels", null, where_clause, new String[]{cNew}, null, null, null);
        String ref = null;
        try {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                ref = cursor.getString(cursor.getColumnIndex("serviceid"));
            }
        } finally {
            cursor.close();
        }
        return ref;
    }

    public final void insertXtreamChannels(String catID, List list) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream: Inserting " + list.size() + " IPTV Channel details", false, false, false);

        db.beginTransactionNonExclusive();
        db.delete("xtream_live", "category_id = ?", new String[]{catID});
        ArrayList values = new ArrayList();
        for (LiveStream channel : (List<LiveStream>) list) {
            ContentValues vals = new ContentValues();
            vals.put("num", channel.num);
            vals.put("name", channel.name);
            vals.put("streamtype", channel.streamType);
            vals.put("streamid", channel.streamId);
            vals.put("icon", channel.icon);
            vals.put("epg", channel.epgChannelId);
            vals.put("added", channel.added);
            vals.put("adult", channel.adult);
            vals.put("category_id", catID);
            vals.put("sid", channel.sid);
            vals.put("tva", channel.tvArchive);
            vals.put("duration", channel.duration);
            vals.put("list_id", channel.listId);
            values.add(vals);
        }
        for(ContentValues value: (ArrayList<ContentValues>) values) {
            db.insert("xtream_live", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final Cursor getAutoTimers() {
        final SQLiteDatabase db = database;
        Context context = this.context;
        String where_clause = AppPreferences.init(context).getProfileIdIfOther() != 0 ? "pid = " + AppPreferences.init(context).getProfileIdIfOther() : "pid IS NULL";
        return db.query("autotimer", null, where_clause, null, null, null, "title");
    }

    public final ArrayList getIptvChannels(Integer catID, BouquetData desiredBouquet, boolean duplicateFilter) {
        final ArrayList result = new ArrayList();

        final SQLiteDatabase db = database;
        String where_clause = "group_id = " + desiredBouquet.groupId;
        Cursor cursor = db.query("iptv_channels", null, where_clause, null, null, null, "pos");
        try {
            cursor.moveToFirst();

            int enabledIndex = cursor.getColumnIndex("enabled");
            int nameIndex = cursor.getColumnIndex("name");
            int urlIndex = cursor.getColumnIndex("url");
            int channelIdIndex = cursor.getColumnIndex("channel_id");
            int piconIndex = cursor.getColumnIndex("piconurl");
            int posIndex = cursor.getColumnIndex("pos");
            int descIndex = cursor.getColumnIndex("desc");
            int ind = 0;
            while (!cursor.isAfterLast()) {
                if ((cursor.getInt(enabledIndex)) == 1) {
                    Service2 s = new Service2();
                    s.setServiceName(cursor.getString(nameIndex));
                    s.setServiceRef(cursor.getString(urlIndex));
                    s.providerName = String.valueOf(cursor.getInt(channelIdIndex));  //store as providername
                    s.shortName = cursor.getString(piconIndex);
                    s.setDescription(cursor.getString(descIndex));
                    if (catID != null && catID == -1) {
                        s.index = (ind++);
                    } else {
                        s.index = (cursor.getInt(posIndex));
                    }
                    result.add(s);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        //filter duplicates unless the new combine mode is on
        if (duplicateFilter && !AppPreferences.getInstance().getBoolean2("combine_channel_new_mode", false)) {
            //create channel similarity hashmap
            HashMap similarities = new HashMap();
            for (Service2 c : (ArrayList<Service2>) result) {
                String sKey = c.name.replace(" ", "").toUpperCase();
                sKey = stripQualityTags(sKey);
                if (!similarities.containsKey(sKey)) {
                    similarities.put(sKey, new ArrayList());
                }
                ((List) similarities.get(sKey)).add(c.name);
            }

            Iterator it = similarities.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String sName = (String) pair.getKey();
                ((List) pair.getValue()).size();
            }

            HashSet hsDups = getDuplicateEntries(similarities);
            if (hsDups.size() > 0) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    if (hsDups.contains(((Service2) result.get(i)).name)) {
                        result.remove(i);
                    }
                }
            }
        }

        return result;
    }

    public final void insertIptvChannels(List list, String groupId, ServiceItem serviceItem) {
        final SQLiteDatabase db = database;
        EpgHelper.log("Xtream IPTV: Inserting " + list.size() + " IPTV Channel details", false, false, false);


        final HashMap hashMap = new HashMap();
        HashSet dups = new HashSet();
        if (serviceItem.enabled) {
            for (LiveStream entry : (List<LiveStream>) list) {
                if (!hashMap.containsKey(stripQualityTags(entry.name))) {
                    hashMap.put(stripQualityTags(entry.name), new ArrayList());
                }
                ((List) hashMap.get(stripQualityTags(entry.name))).add(entry.name);
            }
            dups = getDuplicateEntries(hashMap);
        }

        db.beginTransactionNonExclusive();
        String where_clause = "group_id = " + groupId;
        db.delete("iptv_channels", where_clause, null);
        ArrayList values = new ArrayList();
        int indexCounter = 0;
        int pos = 0;
        for (LiveStream entry : (List<LiveStream>) list) {
            ContentValues cv = new ContentValues();
            cv.put("name", escapeQuotes(entry.name));
            cv.put("tvg_name", escapeQuotes(entry.name));
            cv.put("tvg_id", escapeQuotes(entry.epgChannelId));
            boolean bEnabled = !dups.contains(entry.name);
            cv.put("enabled", bEnabled);
            String sUrl = serviceItem.name + "live/" + serviceItem.image + "/" + serviceItem.description + "/" + entry.streamId + ".ts";
            cv.put("url", sUrl);
            cv.put("piconurl", entry.icon);
            cv.put("group_id", groupId);
            cv.put("pos", indexCounter++);
            cv.put("desc", "Archive: " + entry.tvArchive);
            cv.put("fav_link", entry.streamId);
            cv.put("channel_id", pos++);
            values.add(cv);
        }

        for (ContentValues value : (ArrayList<ContentValues>) values) {
            db.insert("iptv_channels", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final Cursor getServices(int pid, int serviceId) {
        SQLiteDatabase db = database;
        String where_clause = ((pid != 0) ? (StringUtils.concatNumber("pid = ", pid)) : "pid IS NULL") + " AND bqid = " + serviceId;
        Cursor cursor = db.query("services", null, where_clause, null, null, null, "pos");
        return cursor;
    }
}
