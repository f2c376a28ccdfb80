/*
 * Runs the app's background work as small action objects that sit in several queues, one shared
 * instance per process. Callers hand an action to addTask, which drops duplicates by name and then
 * either runs it at once, puts it in one of the thread-safe lists, or inserts it into the main
 * list by priority. addTask then starts a runner for that list, and a processing flag per list
 * keeps more than one runner from starting. The runners and executors call executeTask, a static
 * dispatcher that picks a branch by the action's runtime class and stores the outcome back on the
 * action. Notification helpers share one static NotificationManager and a running notification id.
 */
package app.action;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import app.AppUtils;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.connection.DownloadUtil;
import app.epg.Bouquet;
import app.epg.EventInfo;
import app.epg.FolderNode;
import app.epg.PathHelper;
import app.epg.NetworkConfig;
import app.epg.ProgramEvent;
import app.epg.RecordingInfo;
import app.epg.ResultList;
import app.epg.Service2;
import app.epg.StorageInfo;
import app.epg.StorageSpace;
import app.epg.rows.BackgroundTask;
import app.format.Database;
import app.timer.edit.TimerData;
import app.transfer.DreamFragment;
import app.widget.WidgetProviderBase;
import api.UpdateInfo;
import api.SettingsMap;
import json.JsonResponseParser;
import app.backup.ImportExporter;
import app.time.DateFormatter;
import util.DateUtils;
import com.bumptech.glide.request.RequestOptions;
import display.DisplayHelper;
import priority.TaskPriority;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton queue owner and event listener: the constructors register it with AppUtils, so its
 * propertyChange receives the app-wide events that AppUtils posts.
 */
public final class TaskManager implements PropertyChangeListener {
	/**
	 * Running id for download notifications and download-service intents; it is incremented before
	 * each use, so ids are never reused while the process lives.
	 */
	public static int notificationCounter;
	/**
	 * The one shared instance, created lazily by getInstance; static state such as ready and
	 * notificationManager is shared by every caller.
	 */
	public static TaskManager instance;
	/**
	 * Context used for preferences, events and broadcasts when no Activity is needed; each
	 * getInstance(Context) call with a non-null value overwrites it.
	 */
	public Context context;
	/**
	 * Last Activity handed to getInstance; executeTask receives it for UI work, Glide requests and
	 * PendingIntents, so it can belong to a screen other than the current caller's.
	 */
	public Activity activity;

	/**
	 * Main ordered queue. addTask inserts into it by priority, cancelAll clears it, and both
	 * duplicate checks and removeTask look here.
	 */
	public final CopyOnWriteArrayList<Action2> tasks = new CopyOnWriteArrayList<Action2>();
	/**
	 * Queue for the move branch of addTask; names are checked here for duplicates as well, so a
	 * move task and a main-queue task cannot share a name.
	 */
	public final CopyOnWriteArrayList<Action2> moveTasks = new CopyOnWriteArrayList<Action2>();
	/**
	 * Queue for the custom branch; duplicates by name are not checked against this list.
	 */
	public final CopyOnWriteArrayList<Action2> customTasks = new CopyOnWriteArrayList<Action2>();
	/**
	 * Snackbar queue, drained by processSnackbarTasks; addTask never puts anything in it.
	 */
	public final CopyOnWriteArrayList<Action2> snackbarTasks = new CopyOnWriteArrayList<Action2>();
	/**
	 * Parallel queue, started through processParallelTasks with a BackgroundTask that has no
	 * single action.
	 */
	public final CopyOnWriteArrayList<Action2> parallelTasks = new CopyOnWriteArrayList<Action2>();

	/**
	 * Each flag is set to true before its runner starts and blocks a second runner for the same
	 * list; cancelAll resets only processingTasks.
	 */
	public boolean processingTasks = false;
	public boolean processingMoveTasks = false;
	public boolean processingParallelTasks = false;
	public boolean processingCustomTasks = false;
	public boolean processingSnackbarTasks = false;
	/**
	 * Set to false by both constructors.
	 */
	public static boolean ready;
	/**
	 * Counter handed to each NotificationBuilderAction queued by the NotificationAction branch, so
	 * every per-service status update carries its own running number.
	 */
	public static int statusCounter;
	/**
	 * Created lazily by startNotification or by the NotificationBuilderAction branch;
	 * closeNotification does nothing while it is still null.
	 */
	public static NotificationManager notificationManager;

	/**
	 * Keeps the Activity both as activity and as context, so calls that need either one work with
	 * this instance.
	 */
	public TaskManager(Activity a) {
		activity = a;
		context = a;
		ready = false;
		AppUtils.getInstance(a).addListener(this);
	}

	/**
	 * Leaves activity null; later getInstance(Activity) or getInstance(Context) calls with an
	 * Activity fill it in.
	 */
	public TaskManager(Context c) {
		context = c;
		ready = false;
		AppUtils.getInstance(c).addListener(this);
	}


	/**
	 * Lazily creates the singleton and then, when a non-null Activity is given, makes it the
	 * current activity. The stored context is left unchanged, so after a switch of screens the
	 * context can still point to the Activity that created the instance.
	 */
	public static TaskManager getInstance(Activity a) {
		if (instance == null) {
			instance = new TaskManager(a);
		}
		if (a != null) {
			instance.activity = a;
		}
		return instance;
	}


	/**
	 * Same lazy creation, but a non-null Context replaces the stored context. When that Context is
	 * an Activity it also replaces activity, so the last caller wins for both fields.
	 */
	public static TaskManager getInstance(Context c) {
		if (instance == null) {
			instance = new TaskManager(c);
		}
		if (c != null) {
			instance.context = c;
			if (c instanceof Activity)
				instance.activity = (Activity) c;
		}
		return instance;
	}


	/**
	 * Runs one action by testing its class against an else-if chain, so only the first matching
	 * branch runs. Most remote branches store the boolean returned by the WebifConnection or
	 * AppUtils call through setSkipped and the connection's last message through setDetail. Every
	 * exception is caught and logged under the task name. The finally block logs the duration in
	 * whole seconds, even after an early return: a run of 2,900 ms is logged as 0.
	 */
	public static void executeTask(Action2 task, Context context,
									Activity activity, boolean completeRefresh, TaskManager tm) {

		// Start time for the duration log in the finally block.
		long startTime = new Date().getTime();

		try {
			if (task instanceof DataUpdateAction) {

				// Recording updates post the single-service start event first; the other updates
				// post the general start event. Either way, updateServiceEpg then does the actual
				// work with the action's background, status, refresh and recording flags.
				if (((DataUpdateAction) task).isRecording()) {
					// Trigger single update before the rest is executed.
					AppUtils.getInstance(context).postEvent(((DataUpdateAction) task).getEvent(), "DATA_UPDATE_START_SERVICE_SINGLE");
				} else {
					int progress = BackgroundService.progress;
					AppUtils.getInstance(context).postEvent(((DataUpdateAction) task).getEvent(), "DATA_UPDATE_START_SERVICE");
				}
				task.setSkipped(AppUtils.getInstance(context).updateServiceEpg(task.getName(),
						((DataUpdateAction) task).getEvent(), ((DataUpdateAction) task).isBackground(),
						((DataUpdateAction) task).isShowStatus(), completeRefresh, ((DataUpdateAction) task).isRecording()));
			} else if (task instanceof BouquetUpdateEvent2) {
				// The profile id comes from preferences each time, so the bouquet reload always
				// targets the profile active when the task runs rather than when it was queued.
				int profile2 = AppPreferences.getInstance(activity).getProfileIdIfOther();
				AppUtils.getInstance(context).updateBouquetServices(profile2, ((BouquetUpdateEvent2) task).isForced(), false);
				AppUtils.getInstance(context).refreshBouquets();
			} else if (task instanceof BouquetUpdateEvent) {
				int profile = AppPreferences.getInstance(activity).getProfileIdIfOther();
				AppUtils.getInstance(context).loadBouquets(profile, true, ((BouquetUpdateEvent) task).bouquet);
			} else if (task instanceof DataUpdateFinishedTask) {
				// Stores the end time in the database timestamp format and sets updateStatus to
				// OK, which overwrites the per-service progress text that
				// NotificationBuilderAction writes into the same key.
				AppPreferences.getInstance(activity).setString("updateStatusEnd", Database.getTimeStampFormat().format(new Date()));
				AppPreferences.getInstance(activity).setString("updateStatus", "OK");
			} else if (task instanceof SearchRequestTask) {
				AppUtils.getInstance(context).reloadEpg(context);
			} else if (task instanceof CleanOldEpgTask) {
				Database db = AppUtils.getInstance(activity).getDatabase();
				AppUtils.log("Deleting old EPG data start", false, false, false);
				// Keeps epg_data_days days of EPG. With the default "1", the cutoff is built with
				// -1 through DateUtils.add, and every event that ends before it, or that has no
				// end, is deleted inside one non-exclusive transaction.
				int days = Integer.parseInt(AppPreferences.getInstance(db.context).getStringWithDefault("epg_data_days", "1"));
				String where = "end < \"" + Database.getTimeStampFormat().format(DateUtils.add(new Date(), 5, -days))
						+ "\" OR end IS NULL";
				db.database.beginTransactionNonExclusive();
				AppUtils.log("Deleted old EPG data " + db.database.delete("events", where, null), false, false, false);
				db.database.setTransactionSuccessful();
				db.database.endTransaction();
				// The stamp holds only the month and the year, so the database is vacuumed at most
				// once per calendar month: the first run in a new month finds a different stored
				// VACUUM value, saves the new one and vacuums.
				String now = DateFormatter.forPattern("MMyyyy").format(new Date());
				if (!now.equals(AppPreferences.getInstance().getStringWithDefault("VACUUM", ""))) {
					AppPreferences.getInstance().setString("VACUUM", now);
					db.vacuumDatabase();
				}
				AppUtils.log("Deleting old EPG data finished", false, false, false);
			} else if (task instanceof EpgUpdateTask) {

				// This branch only warns outside player or TV mode and goes on to run anyway.
				if (!AppUtils.getInstance(context).isPlayerActive() && !AppUtils.getInstance(context).isTvDevice())
					AppUtils.logWarning("AlviTraAndNextTask should only be used in players");

				Bouquet bouquet = ((EpgUpdateTask) task).getSource();

				AppUtils.logDebug("AlviTraNext for " + bouquet.bouquetName);

				// Placeholder text for events without details. It is resolved from the activity if
				// there is one, otherwise from the context, and stays empty when both are null.
				String noDetails = "";
				if (activity != null)
					noDetails = activity.getString(R.string.no_details);
				else if (context != null)
					noDetails = context.getString(R.string.no_details);

				// A null result means the request gave nothing. The branch then still posts
				// EVENTLIST_NOW_NEXT when now/next data is already available, so listeners can
				// redraw from stored data; otherwise it only logs.
				List<ProgramEvent> nowNextEvents = WebifConnection.getInstance().getNowNextEvents(bouquet);
				if (nowNextEvents != null) {

					AppUtils.logDebug("AlviTraNext size " + nowNextEvents.size() + " for " + bouquet.bouquetName);

					// Resolve services that point to alternatives
					for (ProgramEvent ev : nowNextEvents) {
						// Events whose reference points to an alternatives group are rewritten to
						// the reference of the matching known service, so the saved rows attach to
						// a real channel; if no service matches, the original reference stays.
						String serviceRef = ev.getServiceRef();
						if (serviceRef != null && serviceRef.contains("alternatives")) {
							Service2 service = AppUtils.getInstance(context).findService(serviceRef);
							if (service != null)
								ev.setServiceRef(service.getServiceRef());
						}
					}

					AppUtils.logDebug("AlviTraNext save for " + bouquet.bouquetName);
					Database db = AppUtils.getInstance(context).getDatabase();
					// The last flag is true on TV devices or when the TV helper is active, which
					// changes how saveEventsNow stores the rows.
					db.saveEventsNow(nowNextEvents, bouquet, noDetails,
							AppUtils.getInstance(context).isTvDevice() || AppUtils.getInstance(context).isTvHelperActive());

					// Simulate property change
					AppUtils.logDebug("AlviTraNext propertychange for " + bouquet.bouquetName);
					// Posting the bouquet as the event value lets listeners refresh only the list
					// for that bouquet.
					AppUtils.getInstance(context).postEvent(bouquet, "EVENTLIST_NOW_NEXT");
				} else if (AppUtils.getInstance(context).isNowNextAvailable()) {
					AppUtils.getInstance(context).postEvent(bouquet, "EVENTLIST_NOW_NEXT");
				} else {
					AppUtils.logDebug("Empty resultlist for " + bouquet.bouquetName);
				}
			} else if (task instanceof ReplaceEventsTask) {

				Database db = AppUtils.getInstance(context).getDatabase();

				db.replaceEvents(AppUtils.getInstance(context).getAllServices());
			} else if (task instanceof UpdateEvent) {
				// Waits 200 ms before posting SEARCH_COMPLETED with value 0.
				Thread.sleep(200);
				AppUtils.getInstance(activity).postEvent(0, "SEARCH_COMPLETED");
			} else if (task instanceof MovieLocationsUpdateAction) {
				AppUtils.getInstance(context).postEvent(context.getString(R.string.movielocations),
						"DATA_UPDATE_START_OTHER");

				// getLocations returns an array whose slot 0 holds the root folder nodes; slot 1,
				// used by the MessageAction branch, holds the stored paths.
				Object[] rows = AppUtils.getInstance(context).getLocations(false);
				@SuppressWarnings("unchecked")
				List<FolderNode> rootItems = (List<FolderNode>) rows[0];
				boolean changed = false;

				// Expanded roots are flattened and every playable node in them is scanned;
				// collapsed roots are scanned only themselves. Any scan that returns more than 0
				// marks the list as changed, and only then are the two refresh events posted.
				for (FolderNode f : rootItems) {
					if (f.isExpanded()) {
						List<FolderNode> allItems = FolderNode.flatten(f);
						for (FolderNode n : allItems) {
							if (n.isPlayable()) {
								if (AppUtils.getInstance(context).scanLocation(n.getPath()) > 0)
									changed = true;
							}
						}
					} else {
						if (f.isPlayable()) {
							if (AppUtils.getInstance(context).scanLocation(f.getPath()) > 0)
								changed = true;
						}
					}
				}

				if (changed) {
					AppUtils.getInstance(context).postEvent(null, "LOCATIONS_ADDED");
					AppUtils.getInstance(context).postEvent(null, "MOVIE_LOCATION_CURSOR_REFRESH");
				}
			} else if (task instanceof RecordingsUpdateAction) {
				AppUtils.getInstance(context).postEvent(context.getString(R.string.upd_movies),
						"DATA_UPDATE_START_OTHER");

				// Short pause after the start event before scanning. The trash flag switches
				// between deleting recordings, with its silent flag, and rescanning the locations
				// for the given service reference.
				Thread.sleep(300);
				if (((RecordingsUpdateAction) task).isTrash()) {
					AppUtils.getInstance(context).deleteRecordings(((RecordingsUpdateAction) task).isSilent());
				} else {
					AppUtils.getInstance(context).scanMovieLocations(((RecordingsUpdateAction) task).getServiceRef(), completeRefresh);
				}
			} else if (task instanceof TunerInfoAction) {
				ResultList resultList = AppUtils.getInstance(context).getTunerInfo(activity);
				AppUtils.getInstance(context).postEvent(resultList, "TUNER_INFO");
			} else if (task instanceof DecoderRestartTask) {
				// The full picon refresh runs only when only_missingpicons is false (default
				// true). Missing picons and bouquets are refreshed every time.
				if (!AppPreferences.getInstance(activity).getBoolean2("only_missingpicons", true)) {
					AppUtils.getInstance(activity).refreshPicons();
				}
				AppUtils.getInstance(activity).refreshMissingPicons();
				AppUtils.getInstance(activity).refreshBouquets();
			} else if (task instanceof PiconDownloadRequest) {
				// In phone mode, or when now/next data is available, only a request for exactly
				// one service is processed. A null list, or one with two or more items, returns at
				// once with false, and the finally block still logs the duration.
				boolean oneOnly = AppUtils.getInstance(context).isPhoneMode() || AppUtils.getInstance(context).isNowNextAvailable();
				if (oneOnly) {
					// Only a single picon is loaded in this mode
					if (((PiconDownloadRequest) task).getItems() == null || ((PiconDownloadRequest) task).getItems().size() > 1) {
						task.setSkipped(false);
						return;
					}
				}

				// The picon file map is built only outside the single-picon mode, so in that mode
				// no fallback URL is ever made and only the short-name load is tried.
				HashMap piconList = null;
				if (!oneOnly)
					piconList = AppUtils.buildPiconMap(AppUtils
							.getInstance(activity).getPiconFileList());
				int count = 0;
				int maxResult = 0;
				for (Service2 s : ((PiconDownloadRequest) task).getItems()) {
					String fileName;
					String url = null;

					// A fallback URL is built only when the service name resolves to a file in the
					// map. Its path segment is "tv" when an existing AppUtils reports a TV device,
					// else "phone".
					if (piconList != null && (fileName = AppUtils.getPiconName(s.getServiceName(), piconList)) != null) {
						String mode = "phone";
						if (AppUtils.instance != null && AppUtils.getExistingInstance().isTvDevice())
							mode = "tv";
						url = "https://updates.example/images/picons/2.0/" + mode + "/" + fileName;
					}

					String channelName = s.getShortName();

					Bitmap resource = null;

					// First tries Glide with the service's short name as the model. Failures are
					// swallowed, so a missing picon just falls through to the URL attempt.
					if (channelName != null) {
						try {
							if (channelName.trim().length() > 0) {
								// submit().get() blocks until the bitmap loads, so this branch
								// must run on a background thread.
								resource = Glide.with(activity).asBitmap().apply(new RequestOptions()).load(channelName)
										.submit().get();
							}
						} catch (Exception e) {
						}
					}

					if (resource == null && url != null) {
						try {
							if (url.trim().length() > 0) {
								resource = Glide.with(activity).asBitmap().apply(new RequestOptions()).load(url)
										.submit().get();
							}
						} catch (Exception e) {
						}
					}

					// count grows for every bitmap that loaded, even when insertPicon then throws.
					// The action gets true when at least one loaded, and VIEWSETTINGS_CHANGED is
					// posted in every case.
					if (resource != null) {
						count++;
						try {
							int result = AppUtils.getInstance(activity).getDatabase().insertPicon(s.getServiceRef(), resource, false);
							if (result > maxResult)
								maxResult = result;
						} catch (Exception e) {
							AppUtils.logError("Glide: Exception download " + channelName, e);
						}
					}
				}
				task.setSkipped(count > 0);
				AppUtils.getInstance(activity).postEvent(null,
						"VIEWSETTINGS_CHANGED");
			} else if (task instanceof TimerCleanupTask) {
				// Timers are cleaned on the receiver first and then cleared locally, before
				// listeners are told through TIMER_FINISHED_DELETED.
				WebifConnection.getInstance().cleanupTimers();
				AppUtils.getInstance(activity).getDatabase().clearTimers();
				AppUtils.getInstance(activity).postEvent(null,
						"TIMER_FINISHED_DELETED");
			} else if (task instanceof ProviderReloadTask) {
				Database db = AppUtils.getInstance(context).getDatabase();
				// Providers are rebuilt from the full service list fetched from the receiver and
				// stored under the current profile id.
				ArrayList<Service2> services = (ArrayList<Service2>) WebifConnection
						.getInstance().getAllServices();
				db.saveProviders(AppPreferences.getInstance(activity)
						.getProfileIdIfOther(), services);
			} else if (task instanceof TimezoneCheckAction) {
				// Compare the server time with the local time to detect a wrong time zone
				try {
					AppUtils.logDebug("Retrieving time");
					// The response is read one byte at a time, each byte taken as a char, and
					// quotes are stripped; it is then parsed with the same HH:mm:ss pattern as the
					// local clock, so only the time of day is compared.
					HttpURLConnection connection = (HttpURLConnection) new URL(ImportExporter.decode("COFcBh9y77L4HMnqTodUIptQhDH0vqKjYogkbyfC+ifeRGs3Ei6+SGww+4hKrjgaYsN21wd6co1C649J9aQP7190ZoyYv/NR+eYq1WmhTDk="))
							.openConnection();
					try {
						StringBuilder builder = new StringBuilder();
						int read;
						while ((read = ((InputStream) connection.getContent()).read()) != -1) {
							builder.append((char) read);
						}
						String serverTime = builder.toString().replace("\"", "");
						DateFormat format = new SimpleDateFormat("HH:mm:ss");
						String localTime = format.format(new Date());
						String zone = new SimpleDateFormat("Z", Locale.getDefault()).format(System.currentTimeMillis());
						// Only the two hour digits of the local zone offset are read. Example:
						// zone +0100 gives 60 minutes; server 12:00:00 against local 13:00:00
						// gives a 60-minute difference, minus 60, so 0. A result over 45 minutes
						// posts TIMEZONE_WRONG.
						int zoneHours = Integer.parseInt(zone.substring(1, 3));
						long diffMinutes = Math.abs(Math.abs(format.parse(serverTime).getTime() - format.parse(localTime).getTime())
								/ 1000L / 60L - (zone.charAt(0) == '+' ? zoneHours * 60 : zoneHours * -60));
						AppUtils.logDebug("Retrieving time: Diff Minutes " + diffMinutes);
						if (diffMinutes > 45L) {
							AppUtils.getInstance(context).postEvent(null, "TIMEZONE_WRONG");
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					AppUtils.logDebug("Error retrieving timezone");
				}
			} else if (task instanceof ContactAgainTask) {
				ContactAgainTask folderAction = (ContactAgainTask) task;

				// The task's own Activity, when set, replaces the one passed in for this branch
				// only. A cancelled task sends the support mail directly with no extra text;
				// otherwise a runnable is posted to that Activity's UI thread.
				Activity currentActivity = folderAction.getActivity();
				if (currentActivity != null)
					activity = currentActivity;

				if (folderAction.isCancelled())
					sendSupportMail(folderAction, activity, null);
				else
					activity.runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(activity,
							folderAction, 20));
			} else if (task instanceof RestartTask) {
				// Only posts RESTART_ACTIVITY; the screens that listen for it do the restart.
				AppUtils.getInstance(activity).postEvent(null,
						"RESTART_ACTIVITY");
			} else if (task instanceof MoveBouquetTask) {
				MoveBouquetTask action = (MoveBouquetTask) task;
				// On a successful remote move the local order is changed too, and a forced bouquet
				// refresh is queued under the name "Bouquet update", which addTask ignores while a
				// task of that name is still queued. On failure the receiver's last message is
				// stored as the detail.
				boolean ret = WebifConnection.getInstance().moveBouquet(action.getPosition(),
						action.getBouquetRef(), action.isTv());
				if (ret) {
					task.setSkipped(true);
					AppUtils.getInstance(activity).getDatabase().moveBouquet(action
							.getBouquet(),
							action.getPosition(), AppPreferences.getInstance(activity)
									.getProfileIdIfOther());
					TaskManager.getInstance(activity).addTask(
							new BouquetUpdateEvent2("Bouquet update", 5, true));
				} else {
					task.setSkipped(false);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				}
			} else if (task instanceof ProgramTask) {

				ProgramTask action = (ProgramTask) task;

				// Same pattern for a single service: the remote move comes first, and only on
				// success is the local database updated and BOUQUET_SERVICE_LIST_CHANGED posted.
				boolean ret = WebifConnection.getInstance().moveService(action
						.getChannel().getCleanName(),
						action.getRange().getServiceRef(), action.getCount(),
						action.isForce());
				if (ret) {
					task.setSkipped(true);
					AppUtils
							.getInstance(activity)
							.getDatabase()
							.moveService(
									action.getCount(),
									AppPreferences.getInstance(activity)
											.getProfileIdIfOther(),
									action.getChannel(), action.getRange());
					AppUtils.getInstance(activity).postEvent(null,
							"BOUQUET_SERVICE_LIST_CHANGED");
				} else {
					task.setSkipped(false);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				}
			} else if (task instanceof NotificationAction) {
				NotificationAction action = (NotificationAction) task;

				// For each service of the recorder's bouquet, queues a status notification task
				// and then an EPG update task named EPG_ plus the service name; addTask ignores
				// one whose name is already queued.
				List<Service2> list = AppUtils.getInstance(context).getServicesByBouquet(
						action.getRecorder().getCleanName());
				if (list != null) {
					int count = 0;
					for (Service2 service : list) {
						getInstance(context).addTask(
								new NotificationBuilderAction(
										"Status Update EPG_"
												+ service.getServiceName(),
										4, service
										.getServiceName(), action
										.getNotification(), statusCounter));
						getInstance(context).addTask(
								new DataUpdateAction("EPG_"
										+ service.getServiceName(),
										4,
										service, action.isAlert(), action
										.isUrgent(), action.isOngoing(),
										false, false));
						count++;
						statusCounter++;

						// A positive notification id caps the loop. With an id of 2, the break
						// comes once count reaches 3, so three services are queued; with 0 or less
						// the whole list is queued.
						if (action.getNotificationId() > 0 && count > action.getNotificationId())
							break;
					}

					// After the per-service tasks, a SearchRequestTask reloads the EPG. When the
					// alert flag is set and the list is not empty, a zap to the first service is
					// queued too.
					getInstance(context).addTask(new SearchRequestTask());
					if (action.isAlert() && !list.isEmpty())
						getInstance(context).addTask(
								new ZapFailedAction("Zap",
										4, list.get(0)));
				}

			} else if (task instanceof ReceiverSwitchTask) {

				// Pending work in the main queue is dropped first, so tasks queued for the old
				// receiver do not run against the new one.
				if (tm != null)
					tm.cancelAll();

				// Bouquets and locations are reloaded before the data-available events are posted,
				// and forceReload makes the transfer fragment reload as well.
				// PROFILE_CHANGED_RECEIVERSWITCH is posted last.
				AppUtils.getInstance(activity).refreshBouquets();
				AppUtils.getInstance(activity).reloadBouquet(
						AppPreferences.getInstance(activity).getProfileIdIfOther(), false, true, false);
				AppUtils.getInstance(activity).postEvent(null, "BOUQUET_DATA_CHANGED");

				AppUtils.getInstance(activity).refreshLocations(null, false, false);
				AppUtils.getInstance(activity).postEvent(null, "LOCATIONS_CHANGED");

				AppUtils.getInstance(activity).postEvent(null, "MOVIE_DATA_AVAILABLE");
				AppUtils.getInstance(activity).postEvent(null, "TIMER_DATA_AVAILABLE");
				AppUtils.getInstance(activity).postEvent(null, "AUTOTIMER_DATA_AVAILABLE");
				DreamFragment.forceReload = true;

				AppUtils.getInstance(activity).postEvent(null, "PROFILE_CHANGED_RECEIVERSWITCH");
			} else if (task instanceof TimerUpdateTask) {
				// A task marked refreshed neither posts the start message nor asks for a complete
				// refresh. Otherwise the message is shown only while no player is active.
				boolean refreshed = ((TimerUpdateTask) task).refreshed;

				if (!refreshed && !AppUtils.getInstance(activity).isPlayerActive())
					AppUtils.getInstance(context).postEvent(context.getString(R.string.upd_timer),
							"DATA_UPDATE_START_OTHER");

				task.setSkipped(AppUtils.getInstance(context).updateTimers(
						completeRefresh && !refreshed, refreshed));
			} else if (task instanceof MovieLinkAction) {
				// The two flags act apart from each other: one relinks EPG movies by title, the
				// other refreshes the autotimer-timer links, and both may run.
				if (((MovieLinkAction) task).isEnabled())
					AppUtils.getInstance(context).getDatabase().updateEpgMovies(((MovieLinkAction) task).getLinkedTitle(), ((MovieLinkAction) task).getTitle());

				if (((MovieLinkAction) task).isOverwrite())
					AppUtils.getInstance(context).getDatabase().updateAutotimerTimerLink();

			} else if (task instanceof TagsUpdateAction) {
				AppUtils.getInstance(context).postEvent(
						context.getString(R.string.upd_tags),
						"DATA_UPDATE_START_OTHER");
				AppUtils.getInstance(context).refreshTags();
			} else if (task instanceof DeviceInfoTask) {
				AppUtils.getInstance(context).postEvent(
						WebifConnection.getInstance().getDeviceInfo(),
						"DEVICE_INFO_AVAILABLE");
			} else if (task instanceof WidgetRefreshTriggerTask) {

				// Sends an explicit broadcast to the widget provider with its refresh action, so
				// the widgets redraw outside this process's UI.
				Intent intent = new Intent(context, WidgetProviderBase.class);
				intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
				context.sendBroadcast(intent);

			} else if (task instanceof AutoTimerEvent) {
				// The action gets whatever checkForUpdates returns, plus the receiver's last
				// message.
				boolean changed = AppUtils.getInstance(context).checkForUpdates(completeRefresh);
				task.setSkipped(changed);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof NamedValueTask) {
				AppUtils.getInstance(context).getDatabase().insertSearchHistory(((NamedValueTask) task).getValue());
			} else if (task instanceof SaveTagsTask) {
				// TagsUpdateAction is queued whatever the save returned, so the local tags are
				// reloaded even after a failed save.
				boolean ret = WebifConnection.getInstance().saveMovieTags(((SaveTagsTask) task).getTags());

				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
				getInstance(activity).addTask(new TagsUpdateAction("Update tags", 4));
			} else if (task instanceof PowerChangeTask) {

				PowerChangeTask powerTask = (PowerChangeTask) task;
				boolean ret;

				// With a non-empty MAC address a Wake-on-LAN packet is sent and the detail is
				// cleared; otherwise the command code goes to loadTimerValue and the receiver's
				// last message becomes the detail.
				if (powerTask.getMac() != null && powerTask.getMac().length() > 0) {
					ret = WebifConnection.getInstance().sendWakeOnLan(powerTask.getHost(),
							powerTask.getMac());
					task.setSkipped(ret);
					task.setDetail("");
				} else {
					ret = AppUtils.getInstance(context).loadTimerValue(
							powerTask.getCommand());
					task.setSkipped(ret);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				}
			} else if (task instanceof VpsCheckAction) {
				AppUtils.getInstance(context).postEvent(WebifConnection.getInstance().checkVpsPlugin(activity), "VPS_CHECK");
			} else if (task instanceof CoverUpdateTask) {
				AppUtils.getInstance(context).postEvent(
						context.getString(R.string.upd_cover),
						"DATA_UPDATE_START_OTHER");
				AppUtils.getInstance(context).refreshCovers();
			} else if (task instanceof TimerDeleteByNameTask) {
				AppUtils.getInstance(context).getDatabase().deleteTimerByName(
						((TimerDeleteByNameTask) task).getValue());
			} else if (task instanceof ZapFailedAction) {
				// In phone mode nothing runs and the action's result is left unset.
				if (!AppUtils.getInstance(context).isPhoneMode()) {
					// After the user agreed to start the receiver from standby, wake it up first.
					if (((ZapFailedAction) task).isHandled())
						AppUtils.getInstance(context).loadTimerValue(0);
					boolean ret = WebifConnection.getInstance().zapToService(((ZapFailedAction) task).getEvent());
					task.setSkipped(ret);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				}
			} else if (task instanceof StreamFailedAction) {
				StreamFailedAction streamTask = (StreamFailedAction) task;
				boolean ret = AppUtils.getInstance(context).playStream(streamTask.getServiceRef(), activity,
						streamTask.isTuned(), streamTask.getStreamUrl(), streamTask.getInfo());
				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof PlayerToastAction) {
				PlayerToastAction streamTask = (PlayerToastAction) task;
				// The app's own player is used unless external-player or stream-only mode is on;
				// in those modes the external path runs and the action is always marked true with
				// an empty detail.
				if (!AppUtils.getInstance(activity).isExternalPlayerMode() && !AppUtils.getInstance(activity).isStreamOnlyMode()) {
					boolean ret = AppUtils.getInstance(context).playService(streamTask.getEvent(), activity,
							streamTask.isForced(), streamTask.getInfo());
					task.setSkipped(ret);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				} else {
					AppUtils.getInstance(context).playServiceExternal(streamTask.getEvent(), activity,
							streamTask.getInfo());
					task.setSkipped(true);
					task.setDetail("");
				}
			} else if (task instanceof AndroidTvStreamAction) {
				boolean ret = AppUtils.getInstance(context).sendToAndroidTv(
						((AndroidTvStreamAction) task).getEvent(), activity,
						((AndroidTvStreamAction) task).getMessage(), null, null);
				task.setSkipped(ret);
			} else if (task instanceof MessageAction) {
				try {
					// The dismissable branch removes stored locations that no longer exist on the
					// receiver. Every root is expanded into its FTP subpaths, or kept as is when
					// none come back. Each stored path outside that set is deleted. Example:
					// stored /a and /b with only /a found deletes /b and posts 1.
					if (((MessageAction) task).isDismissable()) {

						Object[] rows = AppUtils.getInstance(context).getLocations(false);
						@SuppressWarnings("unchecked")
						List<FolderNode> rootItems = (List<FolderNode>) rows[0];
						@SuppressWarnings("unchecked")
						List<String> paths = (List<String>) rows[1];

						List<String> allLocations = new ArrayList<String>();
						ArrayList<String> locationsDeleted = new ArrayList<String>();

						for (FolderNode f : rootItems) {
							// Indexed locations
							WebifConnection webif = WebifConnection.getInstance();
							String path = f.getPath();
							AppPreferences.getInstance(context).getBoolean2("follow_symlinks", false);
							AppPreferences.getInstance(context).getBoolean2("include_subdirs", true);
							PathHelper ftpLocations = webif.getFtpLocations(path);
							if (ftpLocations != null && ftpLocations.getPaths().size() > 0)
								allLocations.addAll(ftpLocations.getPaths());
							else
								allLocations.add(f.getPath());
						}

						for (String path : paths) {
							if (!allLocations.contains(path))
								locationsDeleted.add(path);
						}

						if (locationsDeleted.size() > 0) {
							AppUtils.logDebug("Deleting " + locationsDeleted.size() + " locations.");
							AppUtils.getInstance(context).getDatabase().deleteLocations(
									locationsDeleted);
						}
						AppUtils.getInstance(context).postEvent(locationsDeleted.size(),
								"LOCATIONS_FOLDER_DELETE_FINISHED");
					} else {
						// Otherwise the location table is cleared first only when the visible flag
						// is set, and then the path in the action's label is scanned.
						if (((MessageAction) task).isVisible()) {
							AppUtils.getInstance(context).getDatabase().clearLocations();
						}

						AppUtils.getInstance(context).scanLocation(((MessageAction) task).getLabel());
						AppUtils.getInstance(context).postEvent(AppUtils.emptyValue,
								"LOCATIONS_FOLDER_FINISHED");
					}
				} catch (Exception e) {
					AppUtils.getInstance(context).postEvent(null, "LOCATIONS_FOLDER_FINISHED");
				}
			} else if (task instanceof LocationsChangedAction) {
				AppUtils.getInstance(context).postEvent(null, "LOCATIONS_CHANGED");
			} else if (task instanceof AddTimerTask) {

				boolean ret = WebifConnection.getInstance().saveTimer(
						((AddTimerTask) task).getTimer(), context, null, false,
						false);
				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof OfflineTimerTask) {
				// An offline timer is turned into a regular timer and saved with the same
				// arguments as AddTimerTask.
				boolean ret = WebifConnection.getInstance().saveTimer(
						((OfflineTimerTask) task).getItem().toTimer(), context, null, false,
						false);
				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof ChangeTimerTask) {
				boolean ret = WebifConnection.getInstance().replaceTimer(
						((ChangeTimerTask) task).getTimer(),
						((ChangeTimerTask) task).getOriginalTimer(), context);
				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof DeleteTimerTask) {

				// A timer that exists locally and is unset needs no remote delete: it is marked
				// true at once and its detail stays unchanged.
				TimerData originalTimer = AppUtils.getInstance(context).findTimer(
						((DeleteTimerTask) task).getTimer());
				if (originalTimer != null && originalTimer.isUnset()) {
					task.setSkipped(true);
				} else {
					boolean ret = WebifConnection.getInstance().deleteTimer(
							((DeleteTimerTask) task).getTimer());
					task.setSkipped(ret);
					task.setDetail(WebifConnection.getInstance().getLastMessage());
				}

			} else if (task instanceof MovieDeleteAction) {
				boolean ret = WebifConnection.getInstance().deleteRecording(
						((MovieDeleteAction) task).getServiceRef());
				task.setSkipped(ret);
				task.setDetail(WebifConnection.getInstance().getLastMessage());
			} else if (task instanceof CodeAction) {
				// CodeAction, TextAction and NoopAction map to closing a notification by code and
				// to posting NOTIFICATION_START or NOTIFICATION_STOP.
				closeNotification(((CodeAction) task).getCode());
			} else if (task instanceof TextAction) {
				AppUtils.getInstance(context).postEvent(
						((TextAction) task).getText(), "NOTIFICATION_START");
			} else if (task instanceof NoopAction) {
				AppUtils.getInstance(context).postEvent(null, "NOTIFICATION_STOP");
			} else if (task instanceof ServiceAction) {
				AppUtils.logDebug("BackgroundService: stop notification");
				// stopForeground(true) also removes the foreground notification of the background
				// service.
				if (((ServiceAction) task).getService() != null)
					((ServiceAction) task).getService().stopForeground(true);
			} else if (task instanceof FreeSpaceCheckTask) {

				// The threshold is read from the movie_freespace preference in the same unit as
				// getSizeGb, default 10. A storage reporting -1 is never flagged.
				int minMovieSize = Integer.parseInt(AppPreferences
						.getInstance().getStringWithDefault("movie_freespace",
								"10"));

				NetworkConfig networkConfig = WebifConnection.getInstance().getDeviceInfo();
				if (networkConfig != null && networkConfig.getRoutes() != null) {
					// Each low-space storage gets its own notification id counting up from 1892,
					// so several warnings show side by side. Example: two storages under the
					// threshold use ids 1892 and 1893.
					int i = 1892;
					for (StorageSpace element : (List<StorageSpace>) networkConfig.getRoutes()) {
						if (element.getSizeGb() < minMovieSize && element.getSizeGb() != -1) {
							Intent notificationIntent = new Intent(activity, MainActivityTV.class);
							int flags = PendingIntent.FLAG_UPDATE_CURRENT;
							// From Android 12 on, every PendingIntent must state whether it is
							// mutable, so FLAG_IMMUTABLE is added there.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_IMMUTABLE;
							PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
									notificationIntent, flags);
							Notification n = new NotificationCompat.Builder(activity, "default")
									.setContentTitle(activity.getString(R.string.outofdiskspace))
									.setContentText(
											element.getPath() + " "
													+ element.getSizeText() + " / "
													+ element.getLabel()).setSmallIcon(2131231402)
									.setAutoCancel(true).setContentIntent(contentIntent).build();

							NotificationManager manager = (NotificationManager) activity
									.getSystemService(Context.NOTIFICATION_SERVICE);
							manager.notify(i++, n);
						}
					}
				}

				// Marked true every time, whether or not any warning was shown.
				task.setSkipped(true);
			} else if (task instanceof NotificationBuilderAction) {
				try {
					// The progress text is also stored as updateStatus, which
					// DataUpdateFinishedTask later overwrites with OK.
					AppPreferences.getInstance(activity == null ? context : activity)
							.setString("updateStatus", ((NotificationBuilderAction) task).getMessage());
					NotificationCompat.Builder builder = ((NotificationBuilderAction) task).getBuilder();
					builder.setProgress(100, ((NotificationBuilderAction) task).getCount(), false);
					builder.setContentText(((NotificationBuilderAction) task).getMessage());

					if (notificationManager == null)
						notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1000 makes each status update replace the previous progress
					// notification. Failures are swallowed so that a notification problem never
					// stops the queue.
					notificationManager.notify(1000, builder.build());
				} catch (Exception e) {

				}
			} else if (task instanceof VersionCheckAction) {

				try {
					// The version file URL is made from a store folder and the package name; the
					// folder depends on the app_type string and a build flag.
					String appId = activity.getPackageName();
					String storeId = "amazon";
					if (!"Amazon".equals(AppUtils.getInstance(context)
							.getString(R.string.app_type)) && !AppUtils.getInstance(context).isHuaweiBuild)
						storeId = "google";
					String updateUrl = "https://updates.example/version/" + storeId
							+ "/" + appId + "/version.json";

					List updateList = WebifConnection
							.downloadJsonAndGetObjects(updateUrl,
									new JsonResponseParser(4));
					if (updateList != null && updateList.size() == 1) {
						UpdateInfo currentUpdate = (UpdateInfo) updateList.get(0);
						currentUpdate.toString();

						// Versions are compared as integers made by removing the dots, and for the
						// installed name also the _debug suffix. Example: installed 3.2.1 gives
						// 321, and a current value of 3.3.0 gives 330, so a newer version is
						// reported.
						int installedVersion = Integer.parseInt(activity
								.getPackageManager().getPackageInfo(
										activity.getPackageName(), 0).versionName.replace(
										".", "").replace("_debug", ""));
						int currentVersion = Integer.parseInt(currentUpdate
								.getRequired().replace(".", ""));
						int latestVersion = Integer.parseInt(currentUpdate
								.getCurrent().replace(".", ""));
						String notificationKey = currentUpdate
								.getNotification();
						((VersionCheckAction) task)
								.setNewerVersion(latestVersion > installedVersion);
						((VersionCheckAction) task)
								.setNotificationPending(notificationKey != null
										&& notificationKey.length() > 0
										&& !AppPreferences
										.getInstance()
										.getBoolean2(
												"notification_"
														+ notificationKey,
												false));

						if (((VersionCheckAction) task)
								.isNotificationPending()) {
							AppPreferences.getInstance().setBoolean(
									"notification_" + notificationKey, true);
						}

						((VersionCheckAction) task)
								.setHintPending(currentVersion > installedVersion
										&& !AppPreferences
										.getInstance()
										.getBoolean2(
												"update_hint_"
														+ installedVersion,
												false));
						if (((VersionCheckAction) task).isHintPending()) {
							AppPreferences.getInstance().setBoolean(
									"update_hint_" + installedVersion, true);
						}

						// Check if a required update is available
						if (((VersionCheckAction) task)
								.isRequiredPending()) {
							// The detail files sit next to version.json and are fetched only for
							// the pending flags. A response is used only when it holds exactly one
							// object.
							String requiredUrl = updateUrl.replace("version.json",
									"required.json");
							List infoList = WebifConnection
									
									.downloadJsonAndGetObjects(requiredUrl,
											new JsonResponseParser(1));

							if (infoList != null && infoList.size() == 1)
								((VersionCheckAction) task)
										.setRequiredInfo((SettingsMap) infoList.get(0));
						}

						// Check for the notification json
						if (((VersionCheckAction) task)
								.isNotificationPending()) {
							String notificationUrl = updateUrl.replace("version.json",
									"notification.json");
							List infoList = WebifConnection
									
									.downloadJsonAndGetObjects(notificationUrl,
											new JsonResponseParser(1));

							if (infoList != null && infoList.size() == 1)
								((VersionCheckAction) task)
										.setNotificationInfo((SettingsMap) infoList.get(0));
						}

						// Check for the update hint json
						if (((VersionCheckAction) task).isHintPending()) {
							String hintUrl = updateUrl.replace("version.json",
									"update.json");
							List infoList = WebifConnection
									
									.downloadJsonAndGetObjects(hintUrl,
											new JsonResponseParser(1));

							if (infoList != null && infoList.size() == 1)
								((VersionCheckAction) task)
										.setUpdateInfo((SettingsMap) infoList.get(0));
						}
					}
				} catch (Exception e) {
					AppUtils.logError("Exception", e);
				}

			} else if (task instanceof LicenseAction) {
				// The version string for the purchase check joins the licensee, the app version
				// code resource and, when the package manager can supply it, the versionCode, each
				// part separated by an underscore.
				String fullVersion = ((LicenseAction) task)
						.getLicensee()
						+ "_"
						+ activity
						.getString(R.string.app_version_code);
				try {
					fullVersion += "_"
							+ activity.getPackageManager()
							.getPackageInfo(
									activity.getPackageName(), 0).versionCode;
				} catch (Exception e) {
				}

				// DisplayHelper's shared instance is created on first use here.
				if (DisplayHelper.instance == null) {
					DisplayHelper.instance = new DisplayHelper();
				}
				Integer result = DisplayHelper.instance.verifyPurchase(activity,
						activity.getPackageName(),
						((LicenseAction) task).isValid(), false,
						fullVersion, ((LicenseAction) task).getSerial(),
						((LicenseAction) task).isTrial(),
						((LicenseAction) task).isLifetime(),
						((LicenseAction) task).getSignature(),
						((LicenseAction) task).isExpired());

				// Result -1 removes the stored purchase keys, marks the version invalid and posts
				// INVALID_VERSION and BUY_COMPLETE. Result -2 only marks the version invalid and
				// posts INVALID_VERSION. Result 1 sets ONLINE_PURCHASE and posts LICENSED_VERSION.
				// Null or any other value changes nothing.
				if (result != null && result.intValue() == -1) {
					AppUtils.logDebug("B: Purchase revoked");
					AppPreferences.getInstance().removeKey("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9");
					AppPreferences.getInstance().removeKey("PURCHASE_TOKEN");
					AppPreferences.getInstance().setBoolean("INVALID_VERSION", true);
					AppUtils.getInstance(activity).postEvent(null, "INVALID_VERSION");
					AppUtils.getInstance(activity).postEvent(null, "BUY_COMPLETE");
				} else if (result != null && result.intValue() == -2) {
					AppUtils.logDebug("B: Purchase removed");
					AppPreferences.getInstance().setBoolean("INVALID_VERSION", true);
					AppUtils.getInstance(activity).postEvent(null, "INVALID_VERSION");
				}
				if (result != null && result.intValue() == 1) {
					AppPreferences.getInstance().setBoolean("ONLINE_PURCHASE", true);
					AppUtils.getInstance(activity).postEvent(null, "LICENSED_VERSION");
				}
			} else if (task instanceof DownloadTimeshiftTask) {
				DateFormatter mDateFormat = AppUtils.dateFormatter;

				// The counter goes up for every timeshift task, and its new value becomes the ID
				// extra of the download-service intent.
				notificationCounter++;
				if (((DownloadTimeshiftTask) task).getUri() == null) {
					String file = ((DownloadTimeshiftTask) task).getFileName();
					String directory = ((DownloadTimeshiftTask) task)
							.getDirectory();

					// Without a target URI the download is handed to the download service through
					// an intent that carries the source, directory, fixed file name timeshift.ts,
					// size and id.
					Intent notificationIntent = new Intent(context,
							((DownloadTimeshiftTask) task).getStopClass());
					notificationIntent.putExtra("URI", file);
					notificationIntent.putExtra("DIRECTORY", directory);
					notificationIntent.putExtra("FILENAME", "timeshift.ts");
					notificationIntent.putExtra("SIZE",
							"" + ((DownloadTimeshiftTask) task).getSize());
					notificationIntent.putExtra("ID", "" + notificationCounter);

					AppUtils.getInstance(context).startDownloadService(context, notificationIntent);
				} else {
					// Each branch here that calls startEpgUpdate ends with endDataOperation in a
					// finally block, so the pair stays balanced even when the download throws.
					AppUtils.getInstance(context).startEpgUpdate(context, true, true);
					try {
						// Opens the chosen URI for writing and closes it again at once, then shows
						// a download notification for the start class.
						OutputStream out = activity.getContentResolver().openOutputStream(((DownloadTimeshiftTask) task).getUri());
						if (out != null)
							out.close();
						int id = ++notificationCounter;
						startNotification(activity, id, activity.getString(R.string.downloading_file),
								"timeshift.ts", ((DownloadTimeshiftTask) task).getStartClass());
						throw null;
					} catch (Exception e) {
						AppUtils.logError("TimeshiftTaskService", e);
					} finally {
						AppUtils.getInstance(context).endDataOperation();
					}
				}
			} else if (task instanceof LiveStreamTask) {
				AppUtils.getInstance(context).startEpgUpdate(context, true, true);
				try {
					int id = ++notificationCounter;
					String name = ((LiveStreamTask) task).getId();
					// Only the part after the last slash is shown in the notification. Example:
					// movies/rec.ts becomes rec.ts.
					if (name != null && name.contains("/"))
						name = name.substring(name.lastIndexOf("/") + 1);
					NotificationCompat.Builder notification = startNotification(activity, id,
							activity.getString(R.string.downloading_file), name, MainActivityTV.class);
					// The download's boolean result and DownloadUtil's static lastError are stored
					// on the action. lastError is shared by all downloads, so it reflects the most
					// recent one.
					task.setSkipped(new DownloadUtil().download(activity,
							((LiveStreamTask) task).getToken(), ((LiveStreamTask) task).getUrl(), ((LiveStreamTask) task).getId(),
							notification, notificationManager, id,
							((LiveStreamTask) task).getSize(), false, false, null));
					task.setDetail(DownloadUtil.lastError);

					String message = activity.getString(R.string.download_ok_title) + ": "
							+ ((LiveStreamTask) task).getId();
					// The success text is replaced by the failure text when the result is false,
					// and the toast is shown only in that case, so a successful download ends
					// without a toast.
					if (!task.isSkipped())
						message = activity.getString(R.string.download_failed_title) + ": "
								+ ((LiveStreamTask) task).getId() + " - " + DownloadUtil.lastError;

					dismissNotification(id);

					if (!task.isSkipped())
						activity.runOnUiThread(new ToastRunnable(activity, message));

				} finally {
					AppUtils.getInstance(context).endDataOperation();
				}
			} else if (task instanceof RecordStreamTask) {
				AppUtils.getInstance(context).startEpgUpdate(context, true, true);
				try {
					int id = ++notificationCounter;
					String name = ((RecordStreamTask) task).getId();
					if (name != null && name.contains("/"))
						name = name.substring(name.lastIndexOf("/") + 1);
					NotificationCompat.Builder notification = startNotification(activity, id,
							activity.getString(R.string.downloading_file), name, MainActivityTV.class);
					// Same flow as LiveStreamTask, but it passes true as the ninth download
					// argument, shows no toast and closes the notification once more after
					// dismissing it.
					task.setSkipped(new DownloadUtil().download(activity,
							((RecordStreamTask) task).getToken(), ((RecordStreamTask) task).getUrl(), ((RecordStreamTask) task).getId(),
							notification, notificationManager, id,
							((RecordStreamTask) task).getSize(), true, false, null));
					task.setDetail(DownloadUtil.lastError);

					String message = activity.getString(R.string.download_ok_title);
					if (!task.isSkipped())
						message = activity.getString(R.string.download_failed_title);

					dismissNotification(id);
					closeNotification(id);
				} finally {
					AppUtils.getInstance(context).endDataOperation();
				}
			} else if (task instanceof HbbtvUpdateAction) {

				BufferedReader in = null;
				try {
					String filename = "https://updates.example/hbbtv/hbbtv_public.txt";
					// The partial flag only reads through the public list line by line.
					if (((HbbtvUpdateAction) task).isPartial()) {
						URL website = new URL("https://updates.example/hbbtv/hbbtv_public.txt");
						in = new BufferedReader(new InputStreamReader(website.openStream()));
						String line;
						while ((line = in.readLine()) != null) {
							ImportExporter.decodeLine(line);
							ImportExporter.decodeLine(line);
						}
					} else {
						// The last line of the update file serves as a version tag. The channel
						// list is fetched and saved only when that tag differs from the one stored
						// in hbbtv_update, and the new tag is stored only after a successful save.
						String lastETag = AppPreferences.getInstance(activity)
								.getStringWithDefault("hbbtv_update", "");
						URL website = new URL("https://updates.example/hbbtv/hbbtv_update.txt");
						in = new BufferedReader(new InputStreamReader(website.openStream()));
						String newETag = null;
						try {
							String key;
							while ((key = in.readLine()) != null) {
								newETag = key;
							}
							in.close();
						} catch (Exception e) {
						}

						// The full list is encoded, the public one is plain text
						boolean full = !((HbbtvUpdateAction) task).isComplete();
						if (!lastETag.equals(newETag)) {
							website = new URL(full ? "https://updates.example/hbbtv/hbbtv.txt" : filename);
							in = new BufferedReader(new InputStreamReader(website.openStream()));

							String inputLine;
							List<EventInfo> urls = new ArrayList<EventInfo>();
							while ((inputLine = in.readLine()) != null) {
								if (full)
									inputLine = ImportExporter.decode(inputLine);

								// Only lines with at least 8 semicolon-separated fields are kept.
								// Example: 12;1;0;1;n;u;x;a,b gives id 12 twice, fields 5, 4 and
								// 6, the list [a, b] and the flags true, false, true taken from
								// fields 1 to 3.
								String[] parts = inputLine.split(";");
								if (parts.length >= 8) {
									urls.add(new EventInfo(Integer
											.valueOf(parts[0]), parts[5],
											parts[4], Integer.valueOf(parts[0]), parts[6], parts[7].split(","), parts[1].equals("1"), parts[2].equals("1"), parts[3].equals("1")));
								}
							}

							AppUtils.getInstance(context).getDatabase().saveHbbtvChannels(urls);
							AppUtils.getInstance(context).refreshHbbtv();
							AppPreferences.getInstance(activity)
									.setString("hbbtv_update", newETag);
							AppUtils.getInstance(context).postEvent(null, "HBBTV_UPDATED");
						}
					}
				} catch (Exception e) {
					AppUtils.logError("Error HbbTV urls", e);
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
					}
				}
			} else if (task instanceof MediaUrlTask) {
				AppUtils.getInstance(context).startEpgUpdate(context, false, true);
				try {
					StorageInfo storage = ((MediaUrlTask) task)
							.getTarget();
					// The result is written to the given storage target. When it succeeds and auto
					// start is set, a movie entry is created from that same storage info.
					boolean success = new DownloadUtil().download(activity,
							((MediaUrlTask) task).getSource(), ((MediaUrlTask) task).getFolder(), ((MediaUrlTask) task).getName2(), null, null, 0,
							((MediaUrlTask) task).getDuration(), false, true, storage);
					task.setSkipped(success);
					task.setDetail(DownloadUtil.lastError);

					if (success && ((MediaUrlTask) task).isAutoStart()) {
						AppUtils.logDebug("Download finished, creating movie.");
						createMovieFromDownload(context, storage);
					}
				} finally {
					AppUtils.getInstance(context).endDataOperation();
				}
			}
		} catch (Exception e) {
			AppUtils.logError("Executing task failed: "
					+ task.getName(), e);
		} finally {

			long endTime = new Date().getTime();
			long time = (endTime - startTime) / 1000;

			AppUtils.logDebug("Executing task finished: "
					+ task.getName() + " [Duration: " + time + "]");
		}
	}


	/**
	 * Cancels a notification by id through the shared manager, so it does nothing until a
	 * notification has been started in this process.
	 */
	public static void closeNotification(int notificationIdentifier) {
		try {
			AppUtils.log("Close notification " + notificationIdentifier, false, false, false);
			if (notificationManager != null) {
				notificationManager.cancel(notificationIdentifier);
				AppUtils.log("Close notification done", false, false, false);
			}
		} catch (Exception e) {
			AppUtils.logError("Exception closing Notification", e);

		}
	}


	public static void dismissNotification(int notification) {
		closeNotification(notification);
	}


	/**
	 * Maps a finished download's StorageInfo to a single movie record in the fixed /hdd/movie/
	 * folder, with both timestamp fields set to the current time, syncs it into the database and
	 * posts MOVIE_DATA_AVAILABLE for that folder.
	 */
	public static void createMovieFromDownload(Context context, StorageInfo storageInfo) {

		AppUtils.log("Creating movie from download: " + storageInfo.vendor, false, false, false);

		RecordingInfo recordingInfo = new RecordingInfo();
		recordingInfo.title = ProgramEvent.unescapeXml(storageInfo.vendor);
		recordingInfo.fileName = "file://" + storageInfo.path;
		recordingInfo.tags = "/hdd/movie/";
		recordingInfo.description = ProgramEvent.unescapeXml(storageInfo.version);
		recordingInfo.channel = storageInfo.label;
		recordingInfo.format = Database.getTimeStampFormat().format(new Date());
		recordingInfo.sourceUrl = Database.getTimeStampFormat().format(new Date());
		recordingInfo.filePath = "DOWNLOAD";
		recordingInfo.fileSize = String.valueOf(storageInfo.getTotal());

		List<RecordingInfo> input = new ArrayList<RecordingInfo>();
		input.add(recordingInfo);
		AppUtils.getInstance(context).getDatabase().syncMovies(input, "/hdd/movie/", 0, false);
		AppUtils.getInstance(context).postEvent("/hdd/movie/", "MOVIE_DATA_AVAILABLE");
	}


	/**
	 * Queues or runs an action by its priority. A name that is already in tasks or moveTasks makes
	 * the call a no-op, even when the old entry is already running. The branch tested with 2 runs
	 * at once on the executor; the 6 and 7 branches go to their own lists; the 8 branch goes to
	 * the parallel list.
	 */
	public final void addTask(Action2 action) {
		try {
			for (Action2 task : tasks) {
				if (task.name.equals(action.name))
					return;
			}
		} catch (Exception e) {
			AppUtils.log("Exception adding tasks", false, false, false);
			return;
		}

		try {
			for (Action2 task : moveTasks) {
				if (task.name.equals(action.name))
					return;
			}
		} catch (Exception e) {
			AppUtils.log("Exception adding tasks", false, false, false);
			return;
		}

		try {
			int priority = action.priority;

			// The branch tested with 1 only logs an error and still falls through to processTasks
			// without queueing anything.
			if (TaskPriority.matches(1, priority)) {
				AppUtils.log("ERROR: TaskManager: Use executeRealTimeTask", false, false, false);
			} else if (TaskPriority.matches(2, priority)) {
				AppUtils.log("TaskManager: Executing high prio task " + action.name, false, false, false);
				new BackgroundTask(this, action, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
				return;
			} else if (TaskPriority.matches(6, priority)) {
				AppUtils.log("TaskManager: Executing background move task " + action.name, false, false, false);
				moveTasks.add(action);
				processMoveTasks();
				return;
			} else if (TaskPriority.matches(7, priority)) {
				AppUtils.log("TaskManager: Executing background custom task " + action.name, false, false, false);
				customTasks.add(action);
				processCustomTasks();
				return;
			} else if (TaskPriority.matches(5, priority)) {
				AppUtils.log("Taskmanager: Adding task " + action.name
						+ " at position " + (tasks.size() + 1) + " (LAST) with prio " + androidx.mediarouter.media.c_2.priorityName(priority), false, false, false);
				tasks.add(action);
			} else if (TaskPriority.matches(3, priority)) {
				AppUtils.log("Taskmanager: Adding task " + action.name
						+ " at FIRST position with prio " + androidx.mediarouter.media.c_2.priorityName(priority), false, false, false);
				// The branch tested with 3 puts the action at the head of the main queue, ahead of
				// every waiting task.
				tasks.add(0, action);
			} else if (TaskPriority.matches(8, priority)) {
				AppUtils.log("Taskmanager: Adding parallel task " + action.name
						+ " at position " + (tasks.size() + 1) + " with prio " + androidx.mediarouter.media.c_2.priorityName(priority), false, false, false);
				parallelTasks.add(action);
				processParallelTasks();
			} else {
				// Default placement: the action goes before the first queued task whose priority
				// fails the test with 4, so tasks that pass it stay ahead. Example: with [A(4),
				// B(4), C(other)] the action lands at index 2; when every task passes the test, it
				// is appended.
				boolean added = false;
				int i = 0;

				for (i = 0; i < tasks.size(); i++) {

					if (tasks.size() > i && !TaskPriority.matches(4, (tasks.get(i)).priority)) {
						AppUtils.log("Taskmanager: Adding task " + action.name
								+ " at position " + i + " with prio " + androidx.mediarouter.media.c_2.priorityName(priority), false, false, false);
						tasks.add(i, action);
						added = true;
						break;
					}
				}

				if (!added) {
					AppUtils.log("Taskmanager: Adding task " + action.name
							+ " at position " + (tasks.size() + 1) + " (LAST2) with prio " + androidx.mediarouter.media.c_2.priorityName(priority), false, false, false);
					tasks.add(action);
				}
			}
			// processTasks runs after every branch that does not return early, so adding to an
			// idle queue starts its runner.
			processTasks();
		} catch (Exception e) {
			AppUtils.log("Exception adding tasks", false, false, false);
		}
	}


	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * with one, such as the main thread. After the delay in milliseconds, the TaskRunnable in mode
	 * 0 hands the action on.
	 */
	public final void addTaskDelayed(Action2 action, int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new TaskRunnable(this, action, 0), delay);
	}


	/**
	 * Walks backwards so that removal by index does not skip entries; ServiceAction items stay
	 * queued. Resetting processingTasks lets the next addTask start a runner, and
	 * DATA_UPDATE_FINISHED tells screens to leave their busy state.
	 */
	public final void cancelAll() {
		AppUtils.log("Taskmanager: Cancelling all", false, false, false);
		int index = tasks.size() - 1;
		while (index >= 0) {
			if (!(tasks.get(index) instanceof ServiceAction)) {
				tasks.remove(index);
			}
			index--;
		}
		processingTasks = false;

		AppUtils.getInstance(context).postEvent(null, "DATA_UPDATE_FINISHED");
	}


	/**
	 * Each process method starts a runner only when none is active for that list and the list is
	 * not empty; the flag is set before the start so that a second call cannot start another.
	 */
	public final void processCustomTasks() {

		if (!processingCustomTasks && customTasks.size() > 0) {
			processingCustomTasks = true;
			AppUtils.log("Taskmanager: Start processing background custom tasks", false, false, false);
			new TaskRunner(this, 1, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
		}
	}


	public final void processMoveTasks() {

		if (!processingMoveTasks && moveTasks.size() > 0) {
			processingMoveTasks = true;
			AppUtils.log("Taskmanager: Start processing background move tasks", false, false, false);
			new TaskRunner(this, 2, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
		}
	}


	public final void processParallelTasks() {
		if (!processingParallelTasks && parallelTasks.size() > 0) {
			processingParallelTasks = true;
			AppUtils.log("Taskmanager: Start processing background parallel tasks", false, false, false);
			new BackgroundTask(this, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
		}
	}


	public final void processSnackbarTasks() {

		if (!processingSnackbarTasks && snackbarTasks.size() > 0) {
			processingSnackbarTasks = true;
			AppUtils.log("Taskmanager: Start processing snackbar tasks", false, false, false);
			new TaskRunner(this, 3, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
		}
	}


	public final void processTasks() {
		if (!processingTasks && tasks.size() > 0) {
			processingTasks = true;
			AppUtils.log("Taskmanager: Start processing tasks", false, false, false);
			new TaskRunner(this, 0, 0).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
		}
	}


	/**
	 * Handles only TASK_COMPLETED_DO_AFTER: the finished action's follow-up runs on the UI thread
	 * through a TaskRunnable in mode 1 when an Activity is known, otherwise refreshData runs on
	 * the posting thread with the context.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event) {

		if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName())) {

			Action2 action = (Action2) event.getNewValue();

			if (activity != null) {
				activity.runOnUiThread(new TaskRunnable(this, action, 1));
			} else if (context != null) {
				action.refreshData(context);
			}

		}

	}


	/**
	 * Creates and shows a download notification at 0 of 100 progress and returns its builder, so
	 * callers such as DownloadUtil can update the same id; it returns null on any error.
	 */
	public static NotificationCompat.Builder startNotification(Context context, int notificationId,
																String notificationTitle, String notificationText, Class cls) {
		try {
			if (notificationManager == null)
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "default");
			notification.setContentTitle(notificationTitle)
					.setContentText(notificationText)
					.setSmallIcon(2131231638);
			notification.setTicker(notificationTitle);
			notification.setAutoCancel(false);

			AppUtils.log("Start notification " + notificationId, false, false, false);

			// The intent carries the download flag, the id and a timestamp, and a back stack is
			// built for the target class so that tapping it opens that screen with its parent.
			Intent notificationIntent = new Intent(context, cls);
			notificationIntent.putExtra("DOWNLOAD", true);
			notificationIntent.putExtra("ID", notificationId);
			notificationIntent.putExtra("INTENTID", Database.getTimeStampFormat()
					.format(new Date()));
			notificationIntent.setAction("DOWNLOAD");

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack
			stackBuilder.addParentStack(cls);
			// Adds the Intent to the top of the stack
			stackBuilder.addNextIntent(notificationIntent);

			// Gets a PendingIntent containing the entire back stack
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_IMMUTABLE;
			// Request code 0 with FLAG_UPDATE_CURRENT makes later notifications for the same class
			// reuse one PendingIntent and replace its extras, so the latest id and timestamp
			// apply.
			PendingIntent contentIntent =
					stackBuilder.getPendingIntent(0, flags);

			notification.setContentIntent(contentIntent);
			notification.setProgress(100, 0, false);
			notificationManager.notify(notificationId, notification.build());
			return notification;
		} catch (Exception e) {
			AppUtils.logError("Exception startNotification", e);
		}
		return null;
	}


	/**
	 * Removes at most the first task with the given name from each of the main and move lists.
	 * CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed.
	 */
	public final void removeTask(String name) {

		for (Action2 task : tasks) {
			if (name.equals(task.name)) {
				tasks.remove(task);
				break;
			}
		}

		for (Action2 task : moveTasks) {
			if (name.equals(task.name)) {
				moveTasks.remove(task);
				break;
			}
		}

	}


	/**
	 * Builds the support mail. The subject is the app name, version name and app type, with a
	 * store suffix for two app_type values, followed by the task title when there is one. The body
	 * is the task's path, with the extra text and a line break in front of it when given.
	 */
	public static void sendSupportMail(ContactAgainTask folderAction, Activity activity, String extra) {
		try {
			String detail = folderAction.title;
			try {
				// Prefix with app version and app type
				String version = activity.getString(R.string.app_name)
						+ " "
						+ activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0).versionName
						+ " "
						+ activity.getResources().getString(
						R.string.app_type);

				if ("Amazon".equals(AppUtils.getInstance(activity).getString(R.string.app_type)))
					version += " (Amazon)";
				else if ("Huawei".equals(AppUtils.getInstance(activity).getString(R.string.app_type)))
					version += " (Huawei)";
				if (detail != null)
					detail = version + " " + detail;
				else
					detail = version;
			} catch (Exception e) {
			}
			String body = folderAction.path != null ? folderAction.path : "";
			if (extra != null)
				body = extra + "\n" + body;

			AppUtils.log("Sending to support: " + body, false, false, false);

			Intent sendIntent2 = new Intent(Intent.ACTION_SENDTO);
			sendIntent2.setData(Uri
					.parse("mailto:support@mail.example"));

			Intent sendIntent3 = new Intent(Intent.ACTION_SEND);
			sendIntent3.putExtra(Intent.EXTRA_EMAIL,
					new String[]{"support@mail.example"});
			sendIntent3.putExtra(Intent.EXTRA_SUBJECT, detail);
			sendIntent3.putExtra(Intent.EXTRA_TEXT, body);

			File file = folderAction.file;
			if (file != null) {
				// A content URI of the app's FileProvider: a file:// URI may not leave the app
				sendIntent3.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
				sendIntent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// The SENDTO mailto selector limits the chooser to email apps, while the SEND intent
			// carries the recipient, subject, body and optional attachment.
			sendIntent3.setSelector(sendIntent2);

			// Every failure, including a file outside the FileProvider paths or no matching app,
			// is only logged.
			activity.startActivity(Intent.createChooser(sendIntent3,
					activity.getString(R.string.menu_support)));
		} catch (Exception e) {
			AppUtils.logError("Exception sending support mail", e);
		}

	}

}
