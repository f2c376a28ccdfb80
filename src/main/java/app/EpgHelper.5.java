/*
 * Keeps shared EPG state and runs three background jobs on it. The first fetches bouquets from the
 * receiver and writes them through the database. The second downloads missing movie covers over
 * the remote file system. The third re-runs saved search requests and posts a notification for
 * each one that has matches. Every job reads the database field, which must be set before any of
 * them is called, and reports progress or completion through obtain(context).postToHandler with
 * string keys. Failures are logged or rethrown, never returned.
 */
package app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import androidx.core.app.NotificationCompat;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.epg.Bouquet;
import app.format.Database;
import app.search.EventSearchQuery;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import image.ImageStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import system.RemoteFileSystem;

public final class EpgHelper {

	/**
	 * When false, saveBouquetItems clears the bouquets, the listeners and the pending requests and
	 * reloads after saving. When true, the in-memory state is left as it is.
	 */
	public boolean active = false;

	public static boolean enabled = false;

	public static boolean busy = false;

	public static boolean flagR = false;
	/**
	 * Maps a search request title to the notification ID and request code given to it. The map is
	 * static, so IDs last as long as the process.
	 */
	public static final HashMap instanceCache = new HashMap<>();
	public static final HashMap pathCache = new HashMap<>();
	public HashMap cache;
	public final HashMap attrCache = new HashMap<>();
	public StreamCheckTask helper;
	public PowerManager.WakeLock wakeLock;
	public Database database = null;
    /**
     * Copy-on-write, so iteration never fails while saveBouquetItems clears the list.
     */
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList<>();

	/**
	 * Last notification ID handed out. Each new search title adds one, so the first new title gets
	 * 1001.
	 */
	public static int baseRequestCode = 1000;
    public final CopyOnWriteArrayList activeListeners = new CopyOnWriteArrayList<>();

    /**
     * Fetches the bouquets, numbers them, saves them for the profile and then announces
     * BOUQUET_DATA_AVAILABLE. The bouquet argument is not used in saving.
     */
    public final void saveBouquetItems(int profileId, boolean bRefreshData, Bouquet bToSave) {

        Objects.toString(bToSave);

        try {
            // Starts from the in-memory bouquets, so if the receiver returns nothing, the current
            // list is written again rather than nothing.
            ArrayList<Bouquet> bouquetsLocal = new ArrayList<>();

            if (bouquets != null) {
                bouquetsLocal.addAll(bouquets);
            }

            // Returns without saving in offline mode, or when the internal host preference (an
            // empty string if unset) is not reachable.
            if (AppPreferences.forContext(getAppContext(false)).offlineMode
                    || !WebifConnection.getInstance().isHostReachable(
                    AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""))) {

                return;
            }

            // DISABLE STRICT MODE
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Lets the network calls below run when this is called on the main thread, where
                // strict mode would otherwise reject them.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                log("Disabled strict mode", false, false, false);
            }

            List<Bouquet> bouquetList = WebifConnection.getInstance().getBouquets(getAppContext(false), bRefreshData);
            // A non-empty fetched list replaces the local copy. A null or empty one keeps the copy
            // taken from memory.
            if (bouquetList != null && bouquetList.size() > 0) {

                bouquetsLocal.clear();
                bouquetsLocal.addAll(bouquetList);

                // Positions follow the receiver's order and start at 0, so three bouquets get 0, 1
                // and 2.
                int pos = 0;
                for (Bouquet bq : bouquetList) {
                    bq.position = pos;
                    pos++;
                }
            }

            // Nothing is written or announced when both the receiver and memory hold no bouquets.
            if (bouquetsLocal.size() > 0) {

                log("Saving " + bouquetsLocal.size() + " to database. Profile: " + profileId, false, false, false);

                for (Bouquet bq : bouquetsLocal) {
                    String bouquetName = bq.bouquetName;
                    bq.getServices().size();
                }

                // Save the changes to database
                synchronized (database) {
                    // The write is serialized with any other block that locks the same database
                    // object.
                    database.saveTimers(profileId, bouquetsLocal, false, false);
                }

                if (!active) {
                    bouquets.clear();
                    activeListeners.clear();
                    clearPendingRequests();
                    getAllBouquets();
                }
                // Sent after every save, whether or not the in-memory state was reset.
                obtain(getAppContext(false)).postToHandler(null, "BOUQUET_DATA_AVAILABLE");
            }
        } catch (Exception e) {
            // Any failure, including a null database, is logged and swallowed.
            StringUtils.logException(e, new StringBuilder("ERROR: BQ: Update error"), true, false, false);
        }

        Objects.toString(bToSave);
    }

	// The third flag is not used here.
	public final void saveBouquets(int profileId, boolean bRefreshData, boolean ignored) {

		// Delegates with no bouquet to save.
		saveBouquetItems(profileId, bRefreshData, null);
	}

	/**
	 * Fetches covers only for movies whose cover column is null, trying up to four file names per
	 * movie, and stores each image it finds as that movie's cover.
	 */
	public final void saveCoverFiles(){

		try {
			Database db = database;
			Cursor moviesCursor = db.getMoviesCursor(0, null);
			int indexServiceRefFile = moviesCursor.getColumnIndex("servicereffile");
			int indexCover = moviesCursor.getColumnIndex("cover");
			ArrayList movies = new ArrayList<>();

			// The cursor is read to the end and closed before any transfer starts.
			for (moviesCursor.moveToFirst(); !moviesCursor.isAfterLast(); moviesCursor.moveToNext()) {
				if (moviesCursor.getBlob(indexCover) == null) {
					movies.add(moviesCursor.getString(indexServiceRefFile));
				}
			}

			if (!moviesCursor.isClosed()) {
				moviesCursor.close();
			}

			log("Singleton: Searching for cover for movies count: " + movies.size(), false, false, false);

			WebifConnection connection = WebifConnection.getInstance();
			Context context = getAppContext(false);

			log("getAndSaveCoverFiles", false, false, false);
			String runningServiceRef = "";

			RemoteFileSystem ftpClient = connection.openFtpConnection();

			if (ftpClient != null) {
				try {
					ftpClient.openSession();
					ftpClient.setPassiveMode();
					ftpClient.setBinaryMode();

					// Sends the total first, then each 0-based index before its download, so
					// progress can be shown as i of total.
					obtain(context).postToHandler(movies.size(), "PROGRESS_COVER_START");

					for (int i = 0; i < movies.size(); i++) {

						String serviceRef = (String) movies.get(i);
						try {
							obtain(context).postToHandler(i, "PROGRESS_COVER_COUNT");

							// Keeps the text from the slash after the first ':' of ':/'. For
							// example, '1:0:0:0:/hdd/movie/a.ts' gives '/hdd/movie/a.ts'. Without
							// ':/', indexOf gives -1, and -1 + 1 = 0 keeps the whole string.
							runningServiceRef = serviceRef.substring(serviceRef.indexOf(":/") + 1);

							ImageStream imageStream = null;
							// Paths with no dot after position 0 are skipped, since there is no
							// extension to replace.
							int index = runningServiceRef.lastIndexOf(".");
							if (index > 0) {
								String coverFilePart = runningServiceRef.substring(0, index);
								// Tries name.jpg, then name.png, then both again with the name
								// passed through fixEncoding. The first non-null stream wins.
								String coverFile = coverFilePart + ".jpg";
								imageStream = ftpClient.retrieveFile(coverFile);
								if (imageStream == null) {
									coverFile = coverFilePart + ".png";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFile(coverFile);
								}
								if (imageStream == null) {
									String fixedCoverFilePart = WebifConnection.fixEncoding(coverFilePart);
									coverFile = fixedCoverFilePart + ".jpg";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFile(coverFile);
								}

								if (imageStream == null) {
									String fixedCoverFilePart = WebifConnection.fixEncoding(coverFilePart);
									coverFile = fixedCoverFilePart + ".png";
									log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
									imageStream = ftpClient.retrieveFile(coverFile);
								}

								if (imageStream != null) {
									log("getAndSaveCoverFiles: Cover found " + coverFile, false, false, false);
									// The image is decoded with the limits 500 and 500, and the
									// pending command is completed before the cover is saved and
									// the next file is requested.
									Bitmap coverImage = WebifConnection.getSafeBitmap(imageStream, ftpClient, coverFile, 500, false, 500);
									ftpClient.completePendingCommand();
									db.saveMovieCover(serviceRef, coverImage);
								}
							}

						} catch (OutOfMemoryError oome) {
							// Running out of memory skips only this movie, and the loop goes on
							// with the same connection.
							log("Exception loading cover: Out of memory " + runningServiceRef, false, false, false);
						} catch (Exception ex) {
							log("Exception loading cover: " + runningServiceRef, false, false, false);
							try {
								// Any other error closes the connection and opens a new one, so
								// the next movie does not reuse a connection left mid-transfer.
								ftpClient.disconnect();
							} catch (IOException e) {
								// Ignore
							}
							// Reconnect after a failed transfer
							ftpClient = connection.openFtpConnection();
						}
					}
				} catch (OutOfMemoryError oome) {
					log("Exception loading cover: Out of memory " + runningServiceRef, false, false, false);
				} catch (Exception ex) {
					log("Exception loading cover: " + runningServiceRef, false, false, false);
				} finally {
					try {
						// Closes whichever connection is current at the end, including one
						// reopened inside the loop, even after a failure outside the per-movie
						// handling.
						ftpClient.disconnect();
					} catch (IOException e) {
						// Ignore
					}
				}
			} else {
				log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
			}

		} catch(Throwable localThrowable) {	throw rethrow(localThrowable);}
	}

	/**
	 * Reads all saved search requests, then for each enabled one queries the matching events and
	 * posts one inbox notification per title. All requests are read and their cursor closed before
	 * any event query runs.
	 */
	public final void executeSearchRequests(Context context)
	{
		try {
			log("Singleton: ExecuteSearchRequests", false, false, false);
			Database db = database;

			ArrayList<EventSearchQuery> saList = new ArrayList<>();
			Cursor requestCursor = db.getSearchRequests();

			try {

				for(requestCursor.moveToFirst(); !requestCursor.isAfterLast(); requestCursor.moveToNext()) {
					EventSearchQuery esq = new EventSearchQuery();

					int titleIndex = requestCursor.getColumnIndex("title");
					String value = requestCursor.getString(titleIndex);
					esq.title = value;

					int matchIndex = requestCursor.getColumnIndex("match");
					value = requestCursor.getString(matchIndex);
					esq.description = value;

					int bouquetsIndex = requestCursor.getColumnIndex("bouquets");
					String queryChannelRefs = requestCursor.getString(bouquetsIndex);
					ArrayList channelRefs = esq.channelRefs;

					// The comma-separated bouquets column becomes the channel references. A null
					// or empty value clears the list instead.
					if (queryChannelRefs != null && queryChannelRefs.length() != 0) {
						String[] refs = queryChannelRefs.split(",");
						Collections.addAll(channelRefs, refs);
					} else {
						channelRefs.clear();
					}

					int columnIndex = requestCursor.getColumnIndex("servicerefs");
					String columnValue = requestCursor.getString(columnIndex);
					esq.setServiceRefs(columnValue);

					columnIndex = requestCursor.getColumnIndex("exclude");
					columnValue = requestCursor.getString(columnIndex);
					esq.setFilters(columnValue);

					columnIndex = requestCursor.getColumnIndex("include");
					columnValue = requestCursor.getString(columnIndex);
					esq.setTags(columnValue);

					columnIndex = requestCursor.getColumnIndex("enabled");
					columnValue = requestCursor.getString(columnIndex);
					esq.setEnabled(columnValue);

					columnIndex = requestCursor.getColumnIndex("dt_from");
					columnValue = requestCursor.getString(columnIndex);
					esq.dateFrom = columnValue;

					columnIndex = requestCursor.getColumnIndex("dt_to");
					columnValue = requestCursor.getString(columnIndex);
					esq.dateTo = columnValue;

					columnIndex = requestCursor.getColumnIndex("type");
					esq.searchType = requestCursor.getInt(columnIndex);
					columnIndex = requestCursor.getColumnIndex("fulltext");
					int filter = requestCursor.getInt(columnIndex);
					// Full-text matching is on only when the stored value is exactly 1.
					esq.fullText = filter == 1;

					columnIndex = requestCursor.getColumnIndex("lastbegin");
					columnValue = requestCursor.getString(columnIndex);
					esq.lastBegin = columnValue;

					columnIndex = requestCursor.getColumnIndex("endtime");
					columnValue = requestCursor.getString(columnIndex);
					esq.endTime = columnValue;

					// Add search request to the list
					saList.add(esq);
				}
			} finally {
				requestCursor.close();
			}

			Iterator iterator = saList.iterator();

			while(iterator.hasNext()) {
				EventSearchQuery esq = (EventSearchQuery)iterator.next();
				// Disabled requests are skipped without querying events.
				if (esq.enabled) {
					Cursor csrEvents = db.getEventsCursor(esq, true);
					if (csrEvents != null) {
						try {
							int count = csrEvents.getCount();
							MessageFormat.format(context.getString(R.string.sr_found_msg), count);
							// With no matches, nothing is posted and nothing is marked.
							if (count > 0) {

								String message = MessageFormat.format(context.getString(R.string.sr_found_msg), count);
								// A single match uses its own singular text instead of the counted
								// message.
								if (count == 1) {
									message = context.getString(R.string.sr_found1_msg);
								}

								NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, "searchrequests"))
									.setSmallIcon(2131231312).setContentTitle(context.getString(R.string.sr_title_inbox) + " " + esq.title)
									.setContentText(message);

								NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
								inboxStyle.setBigContentTitle(context.getString(R.string.sr_result) + " '" + esq.title + "'");

								int entries = count;
								csrEvents.moveToFirst();

								// At most five events are listed, the rest is summarized in one line
								for(int position = 0; position < entries; ++position) {
									// With 8 matches, positions 0 to 4 each add an event line, and
									// position 5 adds one summary line formatted with 8 - 5 = 3,
									// then the loop stops.
									if (position < 5) {

										try {
											// Each line holds the start time re-formatted with the
											// full-day-name format, the title and the channel
											// name. The cursor still advances when parsing fails,
											// so the next line shows the next event.
											String title = csrEvents.getString(csrEvents.getColumnIndex("title"));
											String channel = csrEvents.getString(csrEvents.getColumnIndex("servicename"));
												inboxStyle.addLine(Database.getFullDayNameFormat().format(Database.getTimeStampFormat()
													.parse(csrEvents.getString(csrEvents.getColumnIndex("start")))) + " - " + title + " (" + channel + ")");
										} catch (ParseException e) {
											// Events with an unparsable start time are left out
										}
										csrEvents.moveToNext();
									} else {
										inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), count - position));
										break;
									}
								}

								inboxStyle.setSummaryText(message);
								builder.setStyle(inboxStyle);
								// The first match for a title takes the next ID. Later runs reuse
								// the stored ID, so the notification with that ID is replaced
								// rather than a new one added.
								if (!instanceCache.containsKey(esq.title)) {
									baseRequestCode = baseRequestCode + 1;
									int notId = baseRequestCode;
									instanceCache.put(esq.title, notId);
									log("Using new notfication ID " + baseRequestCode, false, false, false);
								} else {
									log("Using existing notfication ID " + baseRequestCode, false, false, false);
									baseRequestCode = (Integer) instanceCache.get(esq.title);
								}

								Intent intent = new Intent(context, BaseActivity.class);

								intent.setAction("INTENT_SEARCHREQUEST");
								// A timestamp extra makes each run's intent differ, and with
								// FLAG_UPDATE_CURRENT an existing PendingIntent with the same
								// request code takes the new extras.
								intent.putExtra("INTENTID", Database.getTimeStampFormat().format(new Date()));
								intent.putExtra("INTENT_SEARCHREQUEST", true);
								intent.putExtra("title", esq.title);
								intent.putExtra("title2", "TEST");
								log("Adding search request title " + esq.title, false, false, false);

								String notificationService = "notification";
								// FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT from Android 12 on, else FLAG_UPDATE_CURRENT
								PendingIntent pendingIntent = (Build.VERSION.SDK_INT >= 31)
									? PendingIntent.getActivity(context, baseRequestCode, intent, 67108864 | 134217728)
									: PendingIntent.getActivity(context, baseRequestCode, intent, 134217728);
									builder.setContentIntent(pendingIntent);
									builder.setAutoCancel(true);
								Object service = context.getSystemService(notificationService);
									NotificationManager notificationManager = ((NotificationManager)service);
									notificationManager.notify(baseRequestCode, builder.build());
									// Marking happens only after notify has been called for this
									// request.
									db.markEventSr(esq);
							}
						} catch (Exception e) {
							// A failing notification must not stop the other search requests
						} finally {
							// The event cursor is closed for every enabled request, even when
							// building or posting the notification fails.
							csrEvents.close();
						}
					}
				}
			}
		} catch(Throwable localThrowable) {	throw rethrow(localThrowable);}
	}

}
