/*
 * Loads EPG rows for a bouquet's timeline in the background and hands them to DreamTimelineTVView.
 * doInBackground derives the visible row band from the view's scroll offset, queries the database
 * over a time window around date, groups rows into one EventSearch per channel, pads each channel
 * with long placeholder events, and queues EPG updates for visible channels without data.
 * onPostExecute runs on the UI thread, replacing the static channel list and clearing the view's
 * loading and reload flags. The cursor field is shared with addEventFromCursor, which reads extra
 * columns from its current row.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AppUtils;
import app.StringUtils;
import app.action.DataUpdateAction;
import app.action.TaskManager;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import timeline.EventSearch;
import util.DateUtils;

import de.zenrotec.dreamepg.DreamTimelineTVView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimelineDataLoader extends AsyncTask<Void, Void, Void> {

    public final Bouquet bouquet;
    public final Calendar date;
    /**
     * Narrows the query window to four hours either side of date and makes onPostExecute call
     * refreshData instead of restoring the selection.
     */
    public final boolean compact;

    public final String serviceName;
    public Cursor cursor;
    public final Context context;
    public final DreamTimelineTVView timelineView;
    /**
     * Row band computed in doInBackground and copied to the view's loaded-row fields in
     * onPostExecute; firstVisible is 1-based and at least 1.
     */
    public int lastVisible;
    public int firstVisible;
    /**
     * Stays null when loading throws before the list is assembled, so onPostExecute then leaves
     * the view's channel list as it is.
     */
    private ArrayList loadedChannels;

    public TimelineDataLoader(DreamTimelineTVView timelineView, Context context, Bouquet bouquet, Calendar calendar, String serviceName, boolean compact) {
        this.context = context;
        this.timelineView = timelineView;
        this.bouquet = bouquet;
        this.serviceName = serviceName;
        // Cloned so later changes to the caller's calendar cannot move the query window while the
        // task runs.
        this.date = (Calendar) calendar.clone();
        this.compact = compact;

        AppUtils.log("Timeline data update for " + Database.getTimeStampFormat().formatDate(calendar), false, false, false);
    }

    /**
     * Creates a linked placeholder event spanning startTime to endTime, titled with the loader's
     * serviceName and tagged with pos as text; pos 0 or more inserts at that index, a negative pos
     * appends.
     */
    public final void addEvent(EventSearch dataHolder, Date startTime, Date endTime, int pos) {

        ProgramEvent programEvent = new ProgramEvent();
        programEvent.linked = true;

        programEvent.tag = String.valueOf(pos);
        programEvent.setServiceRef(dataHolder.serviceRef);
        programEvent.setServiceName(dataHolder.getDataSource().name);

        programEvent.setTitle(this.serviceName);
        programEvent.setStart(startTime);

        programEvent.setEnd(endTime);

        ArrayList entries = dataHolder.events;
        if (pos >= 0) {
            entries.add(pos, programEvent);
        } else {
            entries.add(programEvent);
        }
    }

    public final void addEventFromCursor(int durationColumn, int moveColumn, EventSearch dataHolder, String serviceRef, String serviceName, String title, String description, String descriptionExtended, Date start, Date end, String tag, Integer genre) {
        // Rows without a parsed start are dropped. The duration column is read in minutes and
        // stored in seconds, so 45 becomes 2700.
        if (start != null) {
            int duration = 60 * this.cursor.getInt(durationColumn);
            ProgramEvent programEvent = new ProgramEvent();
            programEvent.setTitle(title);
            programEvent.setStart(start);
            programEvent.setServiceRef(serviceRef);
            programEvent.setServiceName(serviceName);
            programEvent.setPrimaryName(description);
            programEvent.setSecondaryName(descriptionExtended);
            try {
               programEvent.durationSeconds = duration;
            } catch (Exception ignored) {
            }

            // updateEndTime runs first, then setEnd applies the end parsed from the row.
            programEvent.updateEndTime();
            programEvent.setEnd(end);

            programEvent.tag = tag;
            programEvent.parentalRating = genre;
            // Reads this.cursor directly, so the call is valid only while the cursor sits on the
            // row whose values were passed in.
            programEvent.watched = this.cursor.getInt(moveColumn) == 1;

            programEvent.flagged = AppUtils.getApp(this.context).hasTimer(programEvent);

            dataHolder.events.add(programEvent);
        }
    }

    @Override
    public final Void doInBackground(Void... params) {

        // First row is the scroll offset in rows minus a 7-row margin, at least 1: shiftY -1000
        // with rowHeight 50 gives 20 - 7 = 13.
        if ((this.firstVisible = Float.valueOf(Math.abs(this.timelineView.getShiftY() / DreamTimelineTVView.rowHeight)).intValue() - 7) < 1) {
            this.firstVisible = 1;
        }

        // Last row adds the screen height in rows plus 14: height 1080 gives 21 (21.6 truncated),
        // so 21 + 13 + 14 = 48.
        this.lastVisible = Float.valueOf(Math.abs(this.timelineView.getScreenHeight() / DreamTimelineTVView.rowHeight)).intValue() + this.firstVisible + 14;
        ArrayList serviceList = new ArrayList();
        int pos = 1;
        if (this.bouquet != null) {
            // Iterates a copy of the service list. Positions count from 1 and the break test
            // follows the add, so refs from firstVisible through lastVisible + 1 are collected,
            // e.g. 13 to 49.
            Iterator iterator = (new CopyOnWriteArrayList(this.bouquet.getServices())).iterator();

            while (iterator.hasNext()) {
                Service2 s = (Service2) iterator.next();
                if (pos >= this.firstVisible) {
                    serviceList.add(s.getServiceRef());
                }

                if (pos > this.lastVisible) {
                    break;
                }

                ++pos;
            }

        }

        long today = StringUtils.now();
        AppUtils.log("Loading data from " + this.firstVisible + " to " + this.lastVisible, false, false, false);
        Context context = this.context;
        Database database = AppUtils.getApp(context).database;
        // Window runs from 8 hours before to 16 hours after date, or 4 hours each way in compact
        // mode; date 20:00 gives 12:00 to 12:00 the next day.
        int addDayHours = -8;

        if (compact) {
            addDayHours = -4;
        }
        Date dateFrom = DateUtils.addHours(addDayHours, this.date.getTime());

        addDayHours = 16;
        if (compact)
            addDayHours = 4;
        Date dateTo = DateUtils.addHours(addDayHours, this.date.getTime());

        this.cursor = database.getCursorEPGTimeline(dateFrom, dateTo, this.bouquet, serviceList);
        // Maps each service ref to its index in entries, or to a List of indices when a ref occurs
        // more than once; ref X at entries 2 and 5 ends as [2, 5].
        HashMap serviceCache = new HashMap();
        ArrayList entries = new ArrayList();
        if (this.bouquet != null) {
            this.bouquet.getServices();
            CopyOnWriteArrayList selectableServices = new CopyOnWriteArrayList(this.bouquet.selectableServices);

            // One entry is made for every selectable service, visible or not, so entries keep the
            // order of selectableServices.
            for (Iterator serviceIterator = selectableServices.iterator(); serviceIterator.hasNext(); ) {
                Service2 service = (Service2) serviceIterator.next();

                entries.add(new EventSearch(context, service.getServiceRef(), service.name));

                if (serviceCache.containsKey(service.getServiceRef())) {
                    ArrayList idList = new ArrayList();
                    Object obj = serviceCache.get(service.getServiceRef());
                    if (obj instanceof Integer) {
                        idList.add((Integer) serviceCache.get(service.getServiceRef()));
                    } else if (obj instanceof List) {
                        for (Object s : (List) serviceCache.get(service.getServiceRef())) {
                            idList.add((Integer) s);
                        }
                    }
                    idList.add(entries.size() - 1);
                    serviceCache.remove(service.getServiceRef());
                    serviceCache.put(service.getServiceRef(), idList);
                } else {
                    serviceCache.put(service.getServiceRef(), entries.size() - 1);
                }
            }
        }

        int counters = 0;

        try {
            this.cursor.moveToFirst();
            int durationColumn = this.cursor.getColumnIndex("duration");
            int movieColumn = this.cursor.getColumnIndex("movie");
            int serviceRefColumn = this.cursor.getColumnIndex("serviceref");
            int serviceNameColumn = this.cursor.getColumnIndex("servicename");
            int titleColumn = this.cursor.getColumnIndex("title");
            int descColumn = this.cursor.getColumnIndex("description");
            int extDescColumn = this.cursor.getColumnIndex("description_extended");
            int startColumn = this.cursor.getColumnIndex("start");
            int endColumn = this.cursor.getColumnIndex("end");
            int eventTagColumn = this.cursor.getColumnIndex("eventid");
            int genreColumn = this.cursor.getColumnIndex("genre");

            while (!this.cursor.isAfterLast() && !this.isCancelled()) {
                ++counters;
                String serviceRef = this.cursor.getString(serviceRefColumn);
                String serviceName = this.cursor.getString(serviceNameColumn);
                String eventTag = this.cursor.getString(eventTagColumn);

                String title = this.cursor.getString(titleColumn);
                String description = this.cursor.getString(descColumn);
                String extDescription = this.cursor.getString(extDescColumn);
                Integer genre = this.cursor.getInt(genreColumn);

                // A start or end string that fails to parse throws ParseException, which skips
                // just this row.
                try {
                    Date startDate = null;
                    String startString = this.cursor.getString(startColumn);
                    if (startString != null && startString.length() > 0) {
                        startDate = DateUtils.parse(startString, Database.getTimeStampFormat().format.pattern);
                    }
                    Date endDate = null;
                    String endDateStr = this.cursor.getString(endColumn);
                    if (endDateStr != null && endDateStr.length() > 0) {
                        endDate = DateUtils.parse(endDateStr, Database.getTimeStampFormat().format.pattern);
                    }

                    // Rows whose service ref starts with 1:64: or 1:832: are ignored; a null ref
                    // passes this test.
                    if (serviceRef == null || (!serviceRef.startsWith("1:64:") && !serviceRef.startsWith("1:832:"))) {

                        if (serviceCache.containsKey(serviceRef)) {
                            Object sCache = serviceCache.get(serviceRef);
                            if (sCache instanceof Integer) {
                                // A ref listed several times gets a separate event object added to
                                // each of its entries.
                                this.addEventFromCursor(durationColumn, movieColumn, (EventSearch) entries.get((Integer) serviceCache.get(serviceRef)), serviceRef, serviceName, title, description, extDescription, startDate, endDate, eventTag, genre);
                            } else if (sCache instanceof List) {
                                for (Object indexObj : (List) serviceCache.get(serviceRef)) {
                                    Integer index = (Integer) (indexObj);

                                    EventSearch item = (EventSearch) entries.get(index);

                                    addEventFromCursor(durationColumn, movieColumn, item, serviceRef, serviceName, title, description, extDescription, startDate, endDate, eventTag, genre);
                                }
                            }
                        } else {
                            // Rows for a ref not among the selectable services get a new entry
                            // appended after them and cached, so later rows for that ref join it.
                            EventSearch eventSearch = new EventSearch(context, serviceRef, serviceName);
                            entries.add(eventSearch);
                            Integer i = entries.size() - 1;
                            serviceCache.put(serviceRef, i);
                            addEventFromCursor(durationColumn, movieColumn, eventSearch, serviceRef, serviceName, title, description, extDescription, startDate, endDate, eventTag, genre);
                        }
                    }
                } catch (ParseException ignored) {
                }
                this.cursor.moveToNext();
            }

            if (this.isCancelled()) {
                this.cursor.close();
                return null;
            }

            EventSearch eventSearch;
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                eventSearch = (EventSearch) iterator.next();
                Calendar cal = Calendar.getInstance();
                // A channel with no events gets one placeholder from 365 days before now to 365
                // days after; the 730-day step starts from the -365 point.
                if (eventSearch.events.size() == 0) {
                    cal.add(Calendar.DAY_OF_YEAR, -365);
                    Date dateFrom2 = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 730);
                    this.addEvent(eventSearch, dateFrom2, cal.getTime(), -1);
                } else {
                    // Otherwise one 365-day placeholder ends at the first list entry's start and
                    // goes in at index 0, and another starts at the last entry's end and is
                    // appended at index size.
                    cal.setTime(eventSearch.events.get(0).start);
                    Date dateTo2 = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, -365);
                    this.addEvent(eventSearch, cal.getTime(), dateTo2, 0);
                    cal.setTime(eventSearch.events.get(eventSearch.events.size() - 1).end);
                    dateFrom = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 365);
                    this.addEvent(eventSearch, dateFrom, cal.getTime(), eventSearch.events.size());
                }
            }

            this.loadedChannels = entries;

            // After padding, a channel holds fewer than 3 events only if it had no rows, since one
            // real event yields 3. Such channels in 0-based range firstVisible - 1 to lastVisible
            // get one EPG update; extraEvents stops a ref being queued twice.
            for (pos = 0; pos < entries.size(); ++pos) {
                if (((EventSearch) entries.get(pos)).events.size() < 3 && pos >= this.firstVisible - 1 && pos <= this.lastVisible) {
                    eventSearch = ((EventSearch) entries.get(pos));
                    Service2 s = eventSearch.getDataSource();
                    if (s != null && !this.timelineView.extraEvents.contains(s.getServiceRef())) {
                        this.timelineView.extraEvents.add(s.getServiceRef());
                        TaskManager.getInstance(DreamTimelineTVView.parentActivity.get()).addTask(new DataUpdateAction("EPG Update " + s.name, 5, s, false, false, false, false, false));
                    }
                }
            }

            // Elapsed milliseconds divided by 1000 with integer division, so 2500 is logged as 2
            // seconds.
            long hungerTime = (new Date()).getTime() - today;
            AppUtils.log("Loading data [" + counters + "] from " + this.firstVisible + " to " + this.lastVisible + " finished in " + hungerTime / 1000L + " seconds.", false, false, false);

            this.cursor.close();
        } catch (Exception e) {
            AppUtils.log(e.getMessage(), false, false, false);
            return null;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // Refills the shared static list in place, so anything holding that list sees the new
        // channels.
        if (loadedChannels != null) {
            DreamTimelineTVView.channels.clear();
            DreamTimelineTVView.channels.addAll(loadedChannels);
        }
        // Records the loaded band, clears the loader reference and the loading and reload flags,
        // then redraws.
        timelineView.firstLoadedRow = firstVisible;
        timelineView.lastLoadedRow = lastVisible;
        timelineView.dataLoader = null;
        timelineView.loading = false;
        DreamTimelineTVView.reloadPending = false;
        DreamTimelineTVView.reloadDone = false;
        timelineView.invalidate();

        // Compact loads end with refreshData(false); full loads move the selection to
        // lastDrawnEvent and center it only when the selected channel's ref equals the selected
        // event's ref, and otherwise clear it.
        if (compact) {
            timelineView.refreshData(false);
        } else if (timelineView.lastDrawnEvent != null) {
            if (timelineView.selectedChannel != null && timelineView.selectedChannel.serviceRef != null && timelineView.selectedEvent != null && timelineView.selectedChannel.serviceRef.equals(timelineView.selectedEvent.getServiceRef())) {

                timelineView.selectedEvent = timelineView.lastDrawnEvent;
                timelineView.centerOnEvent(timelineView.selectedEvent, true);

            } else {
                timelineView.selectedEvent = null;
            }
            timelineView.lastDrawnEvent = null;
        }
    }

    @Override
    public final void onPreExecute() {
    }
}
