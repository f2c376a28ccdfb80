/*
 * Loads channel data on a background thread in one of two modes, then hands the result over on the
 * main thread. Mode 0 refreshes a provider's stored service rows, but only when the search text is
 * empty, and then asks the adapter for a fresh cursor. Mode 1, the default branch, builds one
 * EventHolder per bouquet service with placeholder times and overlays live now/next details from
 * the EPG cursor. The fields source, target, result and cursor change meaning with the mode, and
 * loadData fills them for applyResult to read. applyResult either swaps the adapter's cursor or
 * stores the holder list in ChannelData and broadcasts "CHANNEL_DATA_AVAILABLE".
 */
package app.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AppUtils;
import app.StringUtils;
import app.WebifConnection;
import app.action.EpgUpdateTask;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.epg.Bouquet;
import app.epg.EventHolder;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.tasks.ChannelData;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelLoadTask extends AsyncTask<Void, Void, Void> {
   public final Context context;
   /**
    * A CursorListAdapter in mode 0, a ChannelData in mode 1.
    */
   public final Object source;
   public final boolean radio;
   /**
    * The search text String in mode 0, the Bouquet in mode 1.
    */
   public final Object target;
   /**
    * Holds the provider Service2 on input in mode 0, and in mode 1 the CopyOnWriteArrayList of
    * EventHolder built by loadData.
    */
   public Object result;
   public Cursor cursor;
   public int mode;


   public ChannelLoadTask(CursorListAdapter adapter, Context context, Service2 result, boolean radio, String searchText, int mode) {
      // The extra int is not stored; the delegated constructor fixes mode at 0.
      this(adapter, context, result, radio, searchText);
   }

   public ChannelLoadTask(CursorListAdapter adapter, Context context, Service2 result, boolean radio, String searchText) {
      this.mode = 0;
      this.context = context;
      this.source = adapter;
      this.result = result;
      this.radio = radio;
      this.target = searchText;
   }

   public ChannelLoadTask(ChannelData data, Activity activity, Bouquet bouquet, boolean showRadio, int mode) {
      // The extra int is not stored; the delegated constructor fixes mode at 1.
      this(data, activity, bouquet, showRadio);
   }

   public ChannelLoadTask(ChannelData data, Activity activity, Bouquet bouquet, boolean showRadio) {
      this.mode = 1;
      this.context = activity;
      this.source = data;
      this.target = bouquet;
      this.radio = showRadio;
   }

   @Override
   public final void onPreExecute() {
   }

   @Override
   public final Void doInBackground(Void... params) {
      loadData();
      return null;
   }

   @Override
   public final void onPostExecute(Void result) {
      applyResult();
   }

   public final void loadData() {
      switch (mode) {
         case 0:
            // The search text must be non-null here. Any non-empty search skips the provider
            // refresh and only requeries.
            if (this.result != null && ((String) target).length() == 0) {
               Database db = AppUtils.getInstance(context).database;
               List<Service2> l1 = WebifConnection.getInstance().getServices(((Service2) this.result).getServiceRef());
               // Finds the provider row by ref and profile id, counting a NULL pid as 0.
               // DatabaseUtils.longForQuery throws when no row matches.
               int provId = (int) android.database.DatabaseUtils.longForQuery(db.database, "SELECT _id FROM provider WHERE ref = ? AND IFNULL(pid, 0) = ?", new String[] { ((Service2) this.result).getServiceRef(), String.valueOf(AppPreferences.init(context).getProfileIdIfOther()) });
               int pid = AppPreferences.init(context).getProfileIdIfOther();
               // A null or empty fetch leaves the stored rows untouched, so stale data survives
               // instead of being wiped.
               if (l1 != null && l1.size() > 0) {
                  db.database.beginTransactionNonExclusive();
                  // For pid 0 and provider id 12, the clause is "pid IS NULL AND prov_id = 12",
                  // matching rows that were inserted without a pid.
                  String where = (pid != 0 ? StringUtils.concat("pid = ", pid) : "pid IS NULL") + " AND prov_id = " + provId;
                  db.database.delete("provider_services", where, null);
                  ArrayList<ContentValues> valuesList = new ArrayList<>();
                  for (Service2 service : l1) {
                     ContentValues values = new ContentValues();
                     values.put("title", service.name);
                     values.put("ref", service.getServiceRef());
                     values.put("radio", Integer.valueOf(radio ? 1 : 0));
                     // pid is left out for the default profile, so those rows keep a NULL pid and
                     // match the IS NULL delete filter on the next refresh.
                     if (pid != 0) {
                        values.put("pid", Integer.valueOf(pid));
                     }
                     values.put("prov_id", Integer.valueOf(provId));
                     valuesList.add(values);
                  }
                  for (ContentValues values : valuesList) {
                     db.database.insert("provider_services", null, values);
                  }
                  // The delete and all inserts commit together at endTransaction, so readers never
                  // see a half-replaced list.
                  db.database.setTransactionSuccessful();
                  db.database.endTransaction();
               }
            }
            // The cursor is requeried on every mode 0 run, whether or not a refresh happened.
            this.cursor = ((CursorListAdapter) source).queryCursor();
            break;
         default:
            this.cursor = AppUtils.getInstance((Activity) context).database.getEpgChannels(((Bouquet) target).bouquetName, false);
            try {
               // placeholder times: one hour before and after now
               Calendar calendar = Calendar.getInstance();
               calendar.add(Calendar.HOUR_OF_DAY, -1);
               Date start = calendar.getTime();
               calendar.add(Calendar.HOUR_OF_DAY, 2);
               Date end = calendar.getTime();
               this.result = new CopyOnWriteArrayList<>();
               Bouquet bouquet = (Bouquet) target;
               bouquet.getServices();
               ArrayList services = bouquet.services;
               // Iterates over a snapshot copy, so changes to the bouquet's list during the loop
               // cannot disturb it.
               Iterator iterator = new CopyOnWriteArrayList<>(services).iterator();
               int position = 1;
               while (iterator.hasNext()) {
                  Service2 service = (Service2) iterator.next();
                  if (service != null && context != null) {
                     ProgramEvent event = new ProgramEvent();
                     event.setPrimaryName(((Activity) context).getString(R.string.no_details));
                     event.setServiceRef(service.getServiceRef());
                     event.setServiceName(service.name);
                     EventHolder holder = new EventHolder();
                     holder.subtitle = service.getServiceRef();
                     holder.label = service.name;
                     holder.summary = "";
                     holder.secondaryText = "";
                     holder.startTime = start;
                     holder.endTime = end;
                     // While expanded is true, the holder still carries the placeholder window; it
                     // becomes false only once real start and end times parse.
                     holder.expanded = true;
                     holder.event = event;
                     boolean enabled;
                     // Positions start at 1. The first five holders are always pending, and from
                     // the sixth on, for example position 6, the flag follows
                     // ListingHelper.isPurchased().
                     if (position >= 6) {
                        enabled = ListingHelper.isPurchased();
                     } else {
                        enabled = true;
                     }
                     holder.pending = enabled;
                     holder.index = position;
                     position++;
                     ((CopyOnWriteArrayList) this.result).add(holder);
                  }
               }
               try {
                  Cursor cursor = this.cursor;
                  if (cursor != null) {
                     cursor.moveToFirst();
                     int refIndex = this.cursor.getColumnIndex("serviceref");
                     int titleIndex = this.cursor.getColumnIndex("title");
                     int descriptionIndex = this.cursor.getColumnIndex("description");
                     int extendedIndex = this.cursor.getColumnIndex("description_extended");
                     int startIndex = this.cursor.getColumnIndex("start");
                     int endIndex = this.cursor.getColumnIndex("end");
                     int nextTitleIndex = this.cursor.getColumnIndex("nextevent_title");
                     while (!this.cursor.isAfterLast()) {
                        ProgramEvent event = AppUtils.getDefault().database.cursorToEpgEvent(this.cursor);
                        CopyOnWriteArrayList holders = (CopyOnWriteArrayList) this.result;
                        String serviceRef = this.cursor.getString(refIndex);
                        EventHolder holder = null;
                        // Linear scan by service ref; the first holder with that ref wins, and
                        // when several live rows share a ref, the last one processed overwrites
                        // the earlier ones.
                        for (Object item : holders) {
                           if (serviceRef.equals(((EventHolder) item).subtitle)) {
                              holder = (EventHolder) item;
                              break;
                           }
                        }
                        // Only live events replace the placeholder text, so rows for past or
                        // future events leave the holder as built.
                        if (holder != null && event.isLive()) {
                           holder.summary = this.cursor.getString(titleIndex);
                           holder.status = this.cursor.getString(nextTitleIndex);
                           holder.primaryText = this.cursor.getString(descriptionIndex);
                           holder.secondaryText = this.cursor.getString(extendedIndex);
                           // If either date fails to parse, the texts stay updated but the
                           // placeholder times and expanded=true remain.
                           try {
                              holder.startTime = ChannelData.parseDate(this.cursor.getString(startIndex));
                              holder.endTime = ChannelData.parseDate(this.cursor.getString(endIndex));
                              holder.expanded = false;
                           } catch (Exception e) {
                           }
                           holder.event = event;
                        }
                        this.cursor.moveToNext();
                     }
                     this.cursor.moveToFirst();
                  }
               } catch (Exception e) {
                  AppUtils.logError("Exception in Channellist", e);
               }
               // In mode 1 the radio flag asks for a follow-up EPG update task for this bouquet.
               if (radio) {
                  TaskManager.executeTask(new EpgUpdateTask("Channellist Now Next", 4, (Bouquet) target), (Activity) context, (Activity) context, false, null);
               }
            } finally {
               // The cursor is always closed in mode 1, so applyResult reads only result in that
               // mode.
               Cursor cursor = this.cursor;
               if (cursor != null) {
                  cursor.close();
               }
            }
            break;
      }
   }

   public final void applyResult() {
      switch (mode) {
         case 0:
            CursorListAdapter adapter = (CursorListAdapter) source;
            if (cursor != null) {
               try {
                  // Any failure swapping the cursor is ignored, and the list is still told to
                  // redraw with whatever cursor it had.
                  adapter.changeCursor(cursor);
               } catch (Exception e) {
               }
            }
            adapter.notifyDataSetChanged();
            break;
         default:
            ChannelData data = (ChannelData) source;
            // Replaces the whole channel list at once before listeners are told it is available.
            data.channels = (CopyOnWriteArrayList) result;
            AppUtils.getInstance(data.context).notifyListeners(null, "CHANNEL_DATA_AVAILABLE");
            break;
      }
   }
}
