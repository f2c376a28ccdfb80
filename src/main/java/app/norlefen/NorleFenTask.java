/*
 * Loads programme events from the EPG database off the UI thread and hands them to either a
 * magazine view, which uses columns, or a timeline view, which uses rows. The constructor that
 * runs sets the mode: 0 for the magazine view and 1 for the timeline view. doInBackground runs
 * loadData, which works out a window of service positions around the visible area and queries a
 * cursor for those services. It then groups the cursor rows into one holder per service and
 * replaces the view's static holder list, and may queue EPG updates for holders with few events.
 * onPostExecute then calls applyResult, which passes the window to the view, clears its loading
 * state and redraws it.
 */
package app.norlefen;

import app.AppUtils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;

import app.format.Database;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

import util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.action.DataUpdateAction;
import app.action.TaskManager;
import timeline.EventSearch;

public final class NorleFenTask extends AsyncTask
{
  /**
   * Used to reach the AppUtils instance and to build each ChannelColumn and EventSearch holder.
   */
  public final Context context;
  /**
   * Set by loadData as a 1-based service position and read later by applyResult; it is at least 1
   * once loadData has run.
   */
  public int firstIndex;
  public int lastIndex;
  public final Bouquet bouquet;
  public final Calendar calendar;
  /**
   * Shared between loadData and the add*Entry methods, which read duration and watched state from
   * whatever row the cursor is on, so those methods only give correct data while loadData is
   * iterating.
   */
  public Cursor cursor;
  /**
   * Holds a DreamMagazineView when mode is 0 and a DreamTimelineView otherwise; every cast further
   * down depends on that pairing.
   */
  public final View view;
  /**
   * 0 takes the magazine branches; any other value takes the timeline branches.
   */
  public int mode;

  public NorleFenTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar, int index)
  {
    // Delegates to the four-argument constructor, so the result is identical to calling it
    // directly.
    this(view, context, bouquet, calendar);
  }

  public NorleFenTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar)
  {
    super();
    this.mode = 0;
    this.context = context;
    this.view = view;
    this.bouquet = bouquet;
    // The calendar is cloned so that later changes by the caller do not move the time window that
    // loadData queries.
    this.calendar = (Calendar)calendar.clone();
    AppUtils.log("Timeline data update for " + Database.getTimeStampFormat().format(calendar), false, false, false);
  }

  public NorleFenTask(DreamTimelineView view, Context context, Bouquet bouquet, Calendar calendar, float offset, int index)
  {
    // Delegates to the four-argument timeline constructor, which sets mode to 1.
    this(view, context, bouquet, calendar);
  }

  public NorleFenTask(DreamTimelineView view, Context context, Bouquet bouquet, Calendar calendar)
  {
    super();
    mode = 1;
    this.context = context;
    this.view = view;
    this.bouquet = bouquet;
    this.calendar = (Calendar)calendar.clone();
    AppUtils.log("Timeline data update for " + Database.getTimeStampFormat().format(calendar), false, false, false);
  }
  
  /**
   * Turns the current cursor row into a ProgramEvent and adds it to the column, unless the column
   * already holds an event that matchesEvent accepts. Rows without a start date are ignored.
   */
  public final void addMagazineEntry(int durationIndex, int watchedIndex,
			ChannelColumn channel, String ref, String servicename,
			String title, String briefInfo, String description,
			Date startDate, Date endDate, Integer genre) {
		if (startDate != null) {
			// The duration column is multiplied by 60 before being stored as seconds, so a value
			// of 45 becomes 2700.
			int duration = cursor.getInt(durationIndex) * 60;

			ProgramEvent newEntry = new ProgramEvent();
			newEntry.setTitle(title);
			newEntry.setStart(startDate);
			newEntry.setServiceRef(ref);
			newEntry.setServiceName(servicename);
			newEntry.setPrimaryName(briefInfo);
			newEntry.setSecondaryName(description);

			try {
				newEntry.durationSeconds = (duration);
			} catch (Exception e) {
			}

			// updateEndTime runs first, and then setEnd applies the parsed end column, so the
			// column's value is the one that is kept.
			newEntry.updateEndTime();
			newEntry.setEnd(endDate);

			// The "movie" column marks an event as watched only when its value is exactly 1.
			newEntry.watched = cursor.getInt(watchedIndex) == 1;
			// An event is flagged when AppUtils reports a timer for it.
			newEntry.flagged = AppUtils.getInstance(context).hasTimer(newEntry);
			// The genre value read from the cursor is stored in parentalRating.
			newEntry.parentalRating = genre;

			boolean found = false;

			// Linear scan over the column's events, so each insert costs time in proportion to the
			// events already held.
			for (ProgramEvent event : channel.events) {
				if (newEntry.matchesEvent(event)) {
					found = true;
					break;
				}
			}

			if (!found)
				channel.events.add(newEntry);
		}
	}

	/**
	 * Same as addMagazineEntry but with no duplicate check, so repeated rows for one service each
	 * add their own event to the row.
	 */
	public final void addTimelineEntry(int durationIndex, int watchedIndex,
			EventSearch channel, String ref, String servicename, String title,
			String briefInfo, String description, Date startDate,
			Date endDate, Integer genre) {
		if (startDate != null) {
			int duration = cursor.getInt(durationIndex) * 60;

			ProgramEvent newEntry = new ProgramEvent();
			newEntry.setTitle(title);
			newEntry.setStart(startDate);
			newEntry.setServiceRef(ref);
			newEntry.setServiceName(servicename);
			newEntry.setPrimaryName(briefInfo);
			newEntry.setSecondaryName(description);

			try {
				newEntry.durationSeconds = (duration);
			} catch (Exception e) {
			}

			newEntry.updateEndTime();
			newEntry.setEnd(endDate);

			newEntry.watched = cursor.getInt(watchedIndex) == 1;
			newEntry.flagged = AppUtils.getInstance(context).hasTimer(newEntry);
			newEntry.parentalRating = genre;
			channel.events.add(newEntry);
		}
	}
  
  /**
   * Runs from onPostExecute. It gives the view the window loadData computed, clears the view's
   * loadTask reference and loading flag, and invalidates the view so it redraws.
   */
  public final void applyResult()
  {
    // Copied into locals before the switch. Both branches write the same pair into different view
    // fields.
    int firstIndex = this.firstIndex;
    int lastIndex = this.lastIndex;
    switch (mode)
	{
	case 0:
	{
        ((DreamMagazineView)view).loadedFirstColumn = (firstIndex);
        ((DreamMagazineView)view).loadedLastColumn = (lastIndex);
        DreamMagazineView view2 = (DreamMagazineView)view;
        view2.loadTask = null;
        view2.loading = (false);
        ((DreamMagazineView)view).invalidate();
	}
    break;
	default:
	{
		((DreamTimelineView)view).loadedFrom = firstIndex;
		((DreamTimelineView)view).loadedTo = lastIndex;
		DreamTimelineView view2 = (DreamTimelineView) view;
        view2.loadTask = null;
        view2.loading = (false);
        ((DreamTimelineView)view).invalidate();
	}
	}
  }
  
  /**
   * Runs on the background thread. The magazine and timeline branches follow the same steps; they
   * differ in the holder type, the static list they fill, how an EPG service is found, and one
   * flag passed to DataUpdateAction.
   */
  public final void loadData()
  {
	  int i = mode;
	  Calendar calendar = this.calendar;
	  Context context = this.context;
	  Bouquet bouquet = this.bouquet;
	  final View view = this.view;
	  switch (i)
	  {
	  case 0:
	  {
	    int lastTimelineIndex;
        Service2 service;
        String serviceRef;
        // load a margin of columns around the visible area
        firstIndex = (Float.valueOf(Math.abs(((DreamMagazineView)view).getShiftX() / DreamMagazineView.columnWidth))).intValue() - 15;
        // Clamped so that positions near the start of the bouquet stay 1-based.
        if (firstIndex < 1)
        	firstIndex = 1;
        lastIndex = firstIndex + Float.valueOf(Math.abs(((DreamMagazineView)view).getScreenWidth() / DreamMagazineView.columnWidth)).intValue() + 30;
        ArrayList<String> serviceRefs = new ArrayList<String>();
        if(bouquet != null) {
			
        	bouquet.getServices();
        	// 1-based position of the service being examined in selectableServices.
        	lastTimelineIndex = 1;
        	for (Iterator<Service2> localIterator1 = bouquet.selectableServices.iterator(); localIterator1.hasNext();)
	        {
        		service = localIterator1.next();
	        	
	         	// A service is added before the break test, so references are collected for
	         	// positions firstIndex through lastIndex + 1. With the example above that is 5
	         	// through 44, or fewer if the bouquet is shorter.
	         	if (lastTimelineIndex >= firstIndex)
	        	{
	        		serviceRef = service.getServiceRef();
	        		serviceRefs.add(serviceRef);
	        	}
	         	
	        	if (lastTimelineIndex > lastIndex)
	        		break;
	         	
        		lastTimelineIndex++;
	        }
        }
        
        AppUtils.log("Loading data from " + firstIndex + " to " + lastIndex, false, false, false);
        
        AppUtils.getInstance(context).getClass();
        // Queries by bouquet name when that option is set and a bouquet exists. Otherwise it
        // passes the bouquet, which may be null, together with the reference list. Both queries
        // span calendar's time shifted by -18 and +18 through DateUtils.shiftDate.
        if (AppUtils.useBouquetNameQuery && bouquet != null) {
        	cursor = AppUtils.getInstance(context).database.getCursorEPGTimelineIptv(
            		DateUtils.shiftDate(-18, calendar.getTime()),
            		DateUtils.shiftDate(18, calendar.getTime()),
   					bouquet.bouquetName, serviceRefs, "start");
        } else {
        	cursor = AppUtils.getInstance(context).database.getCursorEPGTimeline(DateUtils.shiftDate(-18, calendar.getTime()),
    				DateUtils.shiftDate(18, calendar.getTime()), bouquet,
    				serviceRefs);
        }
        
		// A value is an Integer index while a service reference occurs once. It becomes a
		// List<Integer> once the same reference occurs again.
		Map<String, Object> serviceRefMappings = new HashMap<String, Object>();
		// One column per selectable service of the bouquet
		List<ChannelColumn> loadedServices = new ArrayList<ChannelColumn>();

		// Indices here are 0-based positions in loadedServices, unlike the 1-based firstIndex and
		// lastIndex.
		List<Integer> serviceRefIndices; // indices of columns sharing the same service reference
		if (bouquet != null) {
			bouquet.getServices();

			// A column is created for every selectable service, not only those in the window, so
			// column indices match bouquet positions minus one.
			for (Service2 ss : bouquet.selectableServices) {
				loadedServices.add(new ChannelColumn(context, ss
						.getServiceRef(), ss.name));

				// Example: a reference seen at indices 2 and 7 is stored first as 2 and then as
				// the list [2, 7]. A third occurrence at 9 copies the list and adds 9.
				if (serviceRefMappings.containsKey(ss.getServiceRef())) {
					serviceRefIndices = new ArrayList<Integer>();
					if (serviceRefMappings.get(ss.getServiceRef()) instanceof Integer) {
						serviceRefIndices.add((Integer) serviceRefMappings
								.get(ss.getServiceRef()));
					} else if (serviceRefMappings.get(ss.getServiceRef()) instanceof List<?>) {
						serviceRefIndices.addAll((List<Integer>) serviceRefMappings
								.get(ss.getServiceRef()));
					}
					serviceRefIndices.add(loadedServices.size() - 1);
					serviceRefMappings.remove(ss.getServiceRef());
					serviceRefMappings.put(ss.getServiceRef(),
							serviceRefIndices);
				} else {
					serviceRefMappings.put(ss.getServiceRef(), loadedServices.size() - 1);
				}
			}
		}

		int durationIndex;
		int watchedIndex;
		int serviceRefIndex;
		int servicenameIndex;
		int titleIndex;
		int briefInfoIndex;
		int descriptionIndex;
		int startIndex;
		int endIndex;
		int genreIndex;
		String servicename;
		String title;
		String briefInfo;
		String description;
		Date startDate = null;
		Date endDate = null;
		Integer genre;

		
		CopyOnWriteArrayList<ChannelColumn> cc;

			try {
				// On an empty cursor, isAfterLast is already true here, so the loop adds nothing
				// and an empty set of columns is published.
				cursor.moveToFirst();
				durationIndex = cursor.getColumnIndex("duration");
				watchedIndex = cursor.getColumnIndex("movie");
				serviceRefIndex = cursor.getColumnIndex("serviceref");
				servicenameIndex = cursor.getColumnIndex("servicename");
				titleIndex = cursor.getColumnIndex("title");
				briefInfoIndex = cursor.getColumnIndex("description");
				descriptionIndex = cursor.getColumnIndex("description_extended");
				startIndex = cursor.getColumnIndex("start");
				endIndex = cursor.getColumnIndex("end");
				genreIndex = cursor.getColumnIndex("genre");

				while (!cursor.isAfterLast()) {
					serviceRef = cursor.getString(serviceRefIndex);
					servicename = cursor.getString(servicenameIndex);
					title = cursor.getString(titleIndex);
					briefInfo = cursor.getString(briefInfoIndex);
					description = cursor.getString(descriptionIndex);
					// Read with getInt, so a null genre cell becomes 0 rather than null.
					genre = cursor.getInt(genreIndex);

					startDate = null;
					endDate = null;
					// A null or empty start leaves startDate null, and addMagazineEntry then
					// ignores the row.
					try {
						String start = cursor.getString(startIndex);
						if (start != null && start.length() > 0) {
							startDate = DateUtils.parseDate(start,
									Database.getInstance().settings.pattern);
						}
						String end = cursor.getString(endIndex);
						if (end != null && end.length() > 0) {
							endDate = DateUtils.parseDate(end,
									Database.getInstance().settings.pattern);
						}
					} catch(ParseException parseerror) {
						// rows with unparsable dates are skipped
						cursor.moveToNext();
						continue;
					}

					// CHANNEL GROUPS?
					if (serviceRef == null
							|| (!serviceRef.startsWith("1:64:") && !serviceRef
									.startsWith("1:832:"))) {

						if (serviceRefMappings.containsKey(serviceRef)) {
							if (serviceRefMappings.get(serviceRef) instanceof Integer) {

									addMagazineEntry(durationIndex,
											watchedIndex, loadedServices.get(
													(int) serviceRefMappings
															.get(serviceRef))
													, serviceRef,
											servicename, title, briefInfo,
											description, startDate, endDate,
											genre);
								
							} else if (serviceRefMappings.get(serviceRef) instanceof List<?>) {
								// ADD ENTRIES TO ALL DUPLICATE CHANNELS with
								// different indices
								serviceRefIndices = (List<Integer>) serviceRefMappings
										.get(serviceRef);

								// The same row is added to every column that shares the reference,
								// so duplicated services in a bouquet show identical events.
								for (int index : serviceRefIndices) {
										addMagazineEntry(durationIndex,
												watchedIndex, loadedServices
														.get(index), serviceRef,
												servicename, title, briefInfo,
												description, startDate,
												endDate, genre);
									
								}
							}
						} else {
								// References missing from the bouquet get a new column appended
								// after the bouquet columns. It is registered as a single index so
								// that later rows with the same reference reuse it.
								loadedServices.add(new ChannelColumn(context,
										serviceRef, servicename));
								serviceRefMappings.put(serviceRef,
										loadedServices.size() - 1);

								addMagazineEntry(durationIndex,
										watchedIndex, loadedServices.get(
												(int) serviceRefMappings
														.get(serviceRef))
												, serviceRef,
										servicename, title, briefInfo,
										description, startDate, endDate,
										genre);
							}
					}

					cursor.moveToNext();
				}
			} catch (Exception e) {
				AppUtils.log(e.getMessage(), false, false, false);
				if (cursor != null) cursor.close();
				return;
			}

			try
				{
				// channelColumns is static, so the new columns replace those of every magazine
				// view at once.
				cc = DreamMagazineView.channelColumns;
				cc.clear();
				{
					((DreamMagazineView)view).getClass();
					cc.addAll(loadedServices);
				}
				
				{
					((DreamMagazineView)view).getClass();
					new ArrayList<Object>();
				}

            // request an EPG update for loaded columns with few events
            if (AppUtils.autoEpgUpdate) {
                for (int i12 = 0; i12 < loadedServices.size(); i12++) {
                	ChannelColumn channel = loadedServices.get(i12);
                	if (channel.events.size() < 10) {
                		// i12 is 0-based while firstIndex is 1-based. With first 5 and last 43,
                		// columns 4 through 43 qualify.
                		if (i12 >= firstIndex - 1 && i12 <= lastIndex) {
                			Service2 epgService = AppUtils.getInstance(context).findService(null, channel.serviceRef);
    	                	
    	                	// Recording the reference in eventCache stops the same service being
    	                	// queued again on later loads while the view keeps that set.
    	                	if (epgService != null && !((DreamMagazineView)view).eventCache.contains(epgService.getServiceRef())) {
    	                		((DreamMagazineView)view).eventCache.add(epgService.getServiceRef());
                                TaskManager.getInstance(context).addTask(
                                        new DataUpdateAction("EPG Update "
                                                + epgService.name,
                                                5, epgService,
                                                false, false, false, false, false));
                                
                                AppUtils.log("Magazine EPG Update for " + epgService.name, false, false, false);
                                
    	                	}
                        }
                    }
                }
            }
            // The cursor is closed here only when the publishing step succeeds.
            cursor.close();
			} catch (Exception e) {
				AppUtils.log(e.getMessage(), false, false, false);
				return;
			}
		
	  }
		break;
	  default:
		  {
			    int lastTimelineIndex;
		        Service2 service;
		        String serviceRef;
		        // load a margin of rows around the visible area
		        firstIndex = (Float.valueOf(Math.abs(DreamTimelineView.shiftY / DreamTimelineView.rowHeight))).intValue() - 15;
		        if (firstIndex < 1)
		        	firstIndex = 1;
		        lastIndex = firstIndex + Float.valueOf(Math.abs(DreamTimelineView.screenHeight / DreamTimelineView.rowHeight)).intValue() + 30;
		        ArrayList<String> serviceRefs = new ArrayList<String>();
		        if(bouquet != null) {
					bouquet.getServices();
		        	lastTimelineIndex = 1;
		        	for (Iterator<Service2> localIterator1 = bouquet.selectableServices.iterator(); localIterator1.hasNext();)
			        {
		        		service = localIterator1.next();
			        	
			         	if (lastTimelineIndex >= firstIndex)
			        	{
			        		serviceRef = service.getServiceRef();
			        		serviceRefs.add(serviceRef);
			        	}
			         	
			        	// As in the magazine branch, references are collected through position
			        	// lastIndex + 1.
			        	if (lastTimelineIndex > lastIndex)
			        		break;
			         	
		        		lastTimelineIndex++;
			        }
		        }
		        
		        AppUtils.log("Loading data from " + firstIndex + " to " + lastIndex, false, false, false);
		        
		        AppUtils.getInstance(context).getClass();
		        if (AppUtils.useBouquetNameQuery && bouquet != null) {
		        	cursor = AppUtils.getInstance(context).database.getCursorEPGTimelineIptv(
		            		DateUtils.shiftDate(-18, calendar.getTime()),
		            		DateUtils.shiftDate(18, calendar.getTime()),
		   					bouquet.bouquetName, serviceRefs, "start");
		        } else {
		        	cursor = AppUtils.getInstance(context).database.getCursorEPGTimeline(DateUtils.shiftDate(-18, calendar.getTime()),
		    				DateUtils.shiftDate(18, calendar.getTime()), bouquet,
		    				serviceRefs);
		        }
		        
				// Same Integer-or-list mapping as the magazine branch, with indices into the row
				// list.
				Map<String, Object> serviceRefMappings = new HashMap<String, Object>();
				// One row per selectable service of the bouquet
				List<EventSearch> loadedServices = new ArrayList<EventSearch>();

				List<Integer> serviceRefIndices; // indices of rows sharing the same service reference
				if (bouquet != null) {
					bouquet.getServices();

					// One row is created per selectable service, in bouquet order.
					for (Service2 ss : bouquet.selectableServices) {
						loadedServices.add(new EventSearch(context, ss
								.getServiceRef(), ss.name));

						if (serviceRefMappings.containsKey(ss.getServiceRef())) {
							serviceRefIndices = new ArrayList<Integer>();
							if (serviceRefMappings.get(ss.getServiceRef()) instanceof Integer) {
								serviceRefIndices.add((Integer) serviceRefMappings
										.get(ss.getServiceRef()));
							} else if (serviceRefMappings.get(ss.getServiceRef()) instanceof List<?>) {
								serviceRefIndices.addAll((List<Integer>) serviceRefMappings
										.get(ss.getServiceRef()));
							}
							serviceRefIndices.add(loadedServices.size() - 1);
							serviceRefMappings.remove(ss.getServiceRef());
							serviceRefMappings.put(ss.getServiceRef(),
									serviceRefIndices);
						} else {
							serviceRefMappings.put(ss.getServiceRef(), loadedServices.size() - 1);
						}
					}
				}

				int durationIndex;
				int watchedIndex;
				int serviceRefIndex;
				int servicenameIndex;
				int titleIndex;
				int briefInfoIndex;
				int descriptionIndex;
				int startIndex;
				int endIndex;
				int genreIndex;
				String servicename;
				String title;
				String briefInfo;
				String description;
				Date startDate = null;
				Date endDate = null;
				Integer genre;

					try {
						cursor.moveToFirst();
						durationIndex = cursor.getColumnIndex("duration");
						watchedIndex = cursor.getColumnIndex("movie");
						serviceRefIndex = cursor.getColumnIndex("serviceref");
						servicenameIndex = cursor.getColumnIndex("servicename");
						titleIndex = cursor.getColumnIndex("title");
						briefInfoIndex = cursor.getColumnIndex("description");
						descriptionIndex = cursor.getColumnIndex("description_extended");
						startIndex = cursor.getColumnIndex("start");
						endIndex = cursor.getColumnIndex("end");
						genreIndex = cursor.getColumnIndex("genre");

						while (!cursor.isAfterLast()) {
							serviceRef = cursor.getString(serviceRefIndex);
							servicename = cursor.getString(servicenameIndex);
							title = cursor.getString(titleIndex);
							briefInfo = cursor.getString(briefInfoIndex);
							description = cursor.getString(descriptionIndex);
							genre = cursor.getInt(genreIndex);

							startDate = null;
							endDate = null;
							try {
								String start = cursor.getString(startIndex);
								if (start != null && start.length() > 0) {
									startDate = DateUtils.parseDate(start,
											Database.getInstance().settings.pattern);
								}
								String end = cursor.getString(endIndex);
								if (end != null && end.length() > 0) {
									endDate = DateUtils.parseDate(end,
											Database.getInstance().settings.pattern);
								}
							} catch(ParseException parseerror) {
								// rows with unparsable dates are skipped
								cursor.moveToNext();
								continue;
							}

							// CHANNEL GROUPS?
							if (serviceRef == null
									|| (!serviceRef.startsWith("1:64:") && !serviceRef
											.startsWith("1:832:"))) {

								if (serviceRefMappings.containsKey(serviceRef)) {
									if (serviceRefMappings.get(serviceRef) instanceof Integer) {

											addTimelineEntry(durationIndex,
													watchedIndex, loadedServices.get(
															(int) serviceRefMappings
																	.get(serviceRef))
															, serviceRef,
													servicename, title, briefInfo,
													description, startDate, endDate,
													genre);
										
									} else if (serviceRefMappings.get(serviceRef) instanceof List<?>) {
										// ADD ENTRIES TO ALL DUPLICATE CHANNELS with
										// different indices
										serviceRefIndices = (List<Integer>) serviceRefMappings
												.get(serviceRef);

										// Every row that shares the reference receives the event.
										// addTimelineEntry does not deduplicate, so repeated
										// cursor rows show up more than once.
										for (int index : serviceRefIndices) {
												addTimelineEntry(durationIndex,
														watchedIndex, loadedServices
																.get(index), serviceRef,
														servicename, title, briefInfo,
														description, startDate,
														endDate, genre);
											
										}
									}
								} else {
										// Unknown references get a row appended after the bouquet
										// rows.
										loadedServices.add(new EventSearch(context,
												serviceRef, servicename));
										serviceRefMappings.put(serviceRef,
												loadedServices.size() - 1);

										addTimelineEntry(durationIndex,
												watchedIndex, loadedServices.get(
														(int) serviceRefMappings
																.get(serviceRef))
														, serviceRef,
												servicename, title, briefInfo,
												description, startDate, endDate,
												genre);
									}
							}

							cursor.moveToNext();
						}
					} catch (Exception e) {
						AppUtils.log(e.getMessage(), false, false, false);
						if (cursor != null) cursor.close();
						return;
					}

					try
						{
						// channelRows is static and shared, so the new rows replace those of every
						// timeline view.
						CopyOnWriteArrayList<EventSearch> cc = DreamTimelineView.channelRows;
						cc.clear();
						cc.addAll(loadedServices);
						
								// Errors from buildTimerRows are ignored, so the EPG update step
								// and the cursor close still run.
								try {
									((DreamTimelineView)view).buildTimerRows();
								} 
									
									catch (Exception ignore) {
									}
						
									// request an EPG update for loaded rows with few events
									if (AppUtils.autoEpgUpdate) {
						                for (int i12 = 0; i12 < loadedServices.size(); i12++) {
						                	EventSearch channel = loadedServices.get(i12);
						                	if (channel.events.size() < 10) {
						                		if (i12 >= firstIndex - 1 && i12 <= lastIndex) {
						                			
						    	                	
						    	                	// Unlike the magazine branch, the EPG service comes
						    	                	// from the row's own data source rather than from a
						    	                	// lookup through AppUtils.
						    	                	Service2 epgService = channel.getDataSource();
						    	                	
						    	                	// loadedEvents keeps a service from being queued
						    	                	// more than once while the view keeps that set.
						    	                	if (epgService != null && !((DreamTimelineView)view).loadedEvents.contains(epgService.getServiceRef())) {
						    	                		((DreamTimelineView)view).loadedEvents.add(epgService.getServiceRef());
						                                TaskManager.getInstance(context).addTask(
						                                        new DataUpdateAction("EPG Update "
						                                                + epgService.name,
						                                                5, epgService,
						                                                false, false, false, true, false));
						                                
						                                AppUtils.log("Timeline EPG Update for " + epgService.name, false, false, false);
						                                
						    	                	}
						                        }
						                    }
						                }
						            }
								
								cursor.close();
						} catch (Exception e) {
							AppUtils.log(e.getMessage(), false, false, false);
							return;
						}
						
	  }
	  }
  }

@Override
public final void onPreExecute()
{
}

@Override
public final Object doInBackground(Object[] voids)
{
    switch (mode)
	{
	case 0:
	{
		Void[] voids2 = (Void[]) voids;
	    loadData();
        return null;
	}
	default:
	{
		Void[] voids2 = (Void[]) voids;
	    loadData();
        return null;
	}
	}
    
}

@Override
public final void onPostExecute(Object object)
{
	 switch (mode)
		{
		case 0:
		{
		    applyResult();
		}
		break;
		default:
		{
		    applyResult();
		}
		}
}
}
