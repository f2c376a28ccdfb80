/*
 * Loads IPTV groups, and optionally their channels, from SQLite into BouquetData objects, and
 * replaces the stored EPG source list with a new one. Both methods work through the public
 * database field, which must be open before either is called; nothing shown here assigns it.
 * get_groups builds an optional WHERE clause, reads group rows in pos order, then runs one channel
 * query per group and attaches the results. save_epg_sources clears the EPG table, removes
 * duplicate URLs from the caller's list in place, and inserts what remains inside a single
 * transaction.
 */
package app.format;

import app.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.epg.BouquetEntry;
import app.epg.BouquetData;
import java.util.ArrayList;
import java.util.HashSet;

import app.epg.ServiceKey;

public final class Database extends SQLiteOpenHelper {

    /**
     * Read by every method here; if it is still null, the first query or transaction call throws
     * NullPointerException.
     */
    public SQLiteDatabase database;
    private static final String groupsTable = "iptv_groups";
    private static final String channelsTable = "iptv_channels";
    private static final String epgTable = "iptv_epg";

    /**
     * Either filter may be null, for example list_id=3 with group_id=null gives "listid = 3",
     * list_id=null with group_id=5 gives "groupid = 5", both give "listid = 3 AND groupid = 5",
     * and both null leave where null so every group row is returned.
     */
    public final ArrayList get_groups(Integer list_id, Integer group_id, boolean get_channels){
        String where;
        where = (list_id != null) ? "listid = "+ list_id : null;
        where = (group_id != null) ? (where != null ? where + " AND " : "") + "groupid = "+ group_id : where;

        ArrayList<BouquetData> bouquet_data = new ArrayList<BouquetData>();
        Cursor cursor = this.database.query(groupsTable, null, where, null, null, null, "pos");
        try{
            int col_0, col_1, col_2, col_3, col_4, col_5, col_6, col_7, col_8;
            // On an empty result the cursor is already past the last row, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            // Column indices are looked up once, before the loop, and reused for every row.
            col_0 = cursor.getColumnIndex("groupid");
            col_1 = cursor.getColumnIndex("name");
            col_2 = cursor.getColumnIndex("original");
            col_3 = cursor.getColumnIndex("pos");
            col_4 = cursor.getColumnIndex("listid");
            col_5 = cursor.getColumnIndex("enabled");
            col_6 = cursor.getColumnIndex("cat_id");
            col_7 = cursor.getColumnIndex("group_type");
            col_8 = cursor.getColumnIndex("loaded");

            while (!cursor.isAfterLast()){
                BouquetData data = new BouquetData();
                data.groupId = cursor.getInt(col_0);
                data.name = cursor.getString(col_1);
                data.original = cursor.getString(col_2);
                data.pos = cursor.getInt(col_3);
                data.listId = cursor.getInt(col_4);
                // Flags are stored as integers, and only the value 1 counts as true.
                data.enabled = cursor.getInt(col_5) == 1;
                data.catId = cursor.getString(col_6);
                data.groupType = cursor.getString(col_7);
                data.loaded = cursor.getInt(col_8)==1;
                bouquet_data.add(data);
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if(!cursor.isClosed()) cursor.close();
        }
        // Each group triggers its own channel query, so N groups cost N+1 queries in total.
        if(get_channels){
            for (BouquetData data : bouquet_data){
                ArrayList<BouquetEntry> entries = new ArrayList<BouquetEntry>();
                // Selects only the channel rows for this group, ordered by pos like the groups.
                String channel_query = data.groupId != null ? "group_id = " + data.groupId : null;
                ArrayList<BouquetEntry> channels = new ArrayList<BouquetEntry>();
                Cursor channels_cursor = this.database.query(channelsTable, null, channel_query, null, null, null, "pos");
                try{
                    channels_cursor.moveToFirst();
                    while (!channels_cursor.isAfterLast()){
                        BouquetEntry data_channel = new BouquetEntry();
                        data_channel.name = channels_cursor.getString(channels_cursor.getColumnIndex("name"));
                        data_channel.tvgName = channels_cursor.getString(channels_cursor.getColumnIndex("tvg_name"));
                        data_channel.tvgId = channels_cursor.getString(channels_cursor.getColumnIndex("tvg_id"));
                        data_channel.url = channels_cursor.getString(channels_cursor.getColumnIndex("url"));
                        data_channel.piconUrl = channels_cursor.getString(channels_cursor.getColumnIndex("piconurl"));
                        data_channel.enabled = channels_cursor.getInt(channels_cursor.getColumnIndex("enabled")) == 1;
                        data_channel.pos = channels_cursor.getInt(channels_cursor.getColumnIndex("pos"));
                        data_channel.groupId = channels_cursor.getInt(channels_cursor.getColumnIndex("group_id"));
                        data_channel.channelId = channels_cursor.getInt(channels_cursor.getColumnIndex("channel_id"));
                        data_channel.favLink = channels_cursor.getInt(channels_cursor.getColumnIndex("fav_link"));
                        data_channel.desc = channels_cursor.getString(channels_cursor.getColumnIndex("desc"));
                        channels.add(data_channel);
                        channels_cursor.moveToNext();
                    }
                } finally {
                    if(!channels_cursor.isClosed()) channels_cursor.close();
                }
                // Integer.equals compares the values, so boxed ids from separate getInt calls
                // still match.
                for (BouquetEntry data_channel : channels){
                    if (data_channel.groupId.equals(data.groupId)) {
                        entries.add(data_channel);
                    }
                }
                // Every group gets its own fresh list, which is empty when it has no channels.
                data.setEntries(entries, true);
            }
        }
        return  bouquet_data;
    }
    /**
     * The caller's list is changed in place, because duplicate URLs are removed from it, and after
     * the call the table holds only these sources.
     */
    public final void save_epg_sources(ArrayList<ServiceKey> sources){
        int count = sources.size();
        this.database.beginTransactionNonExclusive();
        this.database.delete(epgTable, null, null);
        // Holds the serviceName2 values, which are the URLs, already kept while scanning from the
        // end.
        HashSet hashSet = new HashSet();

        // Walk backwards so removals keep the remaining indices valid
        for (int i = count - 1; i >= 0; --i) {
            // Scanning backwards keeps the last entry for each URL, for example [a, b, a] becomes
            // [b, a].
            if (hashSet.contains(sources.get(i).serviceName2)) {
                AppUtils.log("Removed duplicate EPG url: " + sources.get(i).serviceName2, false, false, false);
                sources.remove(i);
            } else {
                hashSet.add(sources.get(i).serviceName2);
            }
        }

        ArrayList<ContentValues> cvsArray = new ArrayList<ContentValues>();
        for (ServiceKey epgSource : sources) {
            ContentValues contentValues = new ContentValues();
            // The name comes from serviceRef2 and the url from serviceName2, and enabled mirrors
            // isMarker.
            contentValues.put("name", Database.escapeQuotes(epgSource.serviceRef2));
            contentValues.put("enabled", epgSource.isMarker ? 1 : 0);
            contentValues.put("url", Database.escapeQuotes(epgSource.serviceName2));
            contentValues.put("channelid", epgSource.index);
            contentValues.put("timezone", (String)null);
            cvsArray.add(contentValues);
        }
        for(ContentValues contentValues : cvsArray){
            this.database.insert(epgTable, null, contentValues);
        }
        // Marking success before endTransaction makes the delete and all the inserts commit
        // together.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }
}
