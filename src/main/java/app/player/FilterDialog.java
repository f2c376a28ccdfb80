/*
 * Stores playlist entries in the iptv_m3u SQLite table. It also resolves the entry at index to a
 * playable one by downloading and parsing nested .m3u playlists over HTTP or HTTPS. replaceEntries
 * stages rows under a negated list id through insertBatch, then swaps them in for the real id.
 * getCurrentEntry relies on openStream, which reads and grows failedUrls and installs an SSL
 * socket factory through trustAllHosts. The logger field must be set before openStream or
 * getCurrentEntry run, since both call it without a null check.
 */
package app.player;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class FilterDialog {

	/**
	 * Entries to resolve; getCurrentEntry reads the one at index and treats its genre field as the
	 * URL.
	 */
	public ArrayList<ProgramInfo> entries = new ArrayList<ProgramInfo>();

	public int index = 0;

	public MediaPlayerBase logger;

	/**
	 * Set true by getCurrentEntry once an entry is resolved; nothing here resets it.
	 */
	public boolean finished = false;

	/**
	 * Playlist downloads that returned nothing, counted by BuildM3UAsyncTask.
	 */
	public int failures;

	/**
	 * When set, a playback error of a playlist entry shows no error dialog.
	 */
	public boolean skipErrorDialog;

	/**
	 * URLs whose download failed; openStream returns null for them without retrying, for the life
	 * of this object.
	 */
	public final ArrayList<String> failedUrls = new ArrayList<String>();

	/**
	 * Protocol passed to SSLContext; trustAllHosts switches it to TLS for good if SSL cannot be
	 * set up.
	 */
	public String sslProto = "SSL";

	/**
	 * Doubles every double quote, so a"b becomes a""b; null yields an empty string, so callers can
	 * call length() on the result without a null check.
	 */
	public static String escapeQuotes(String value) {
		if (value != null)
			return value.replace("\"", "\"\"");
		return "";
	}

	public static void replaceEntries(ArrayList<ProgramInfo> entries,
			boolean replace, SQLiteDatabase db, Integer listId, boolean notfirst) {

		// Removes every staged row (negative listid) and every row with no listid, across all
		// lists, before inserting.
		if (replace) {
			db.beginTransactionNonExclusive();

			db.delete("iptv_m3u",
					"listid < 0 OR listid IS NULL", null);

			db.setTransactionSuccessful();
			db.endTransaction();
		}

		final ArrayList<ContentValues> cvs = new ArrayList<ContentValues>(0);

		for (Iterator<ProgramInfo> iterator = entries.iterator(); iterator
				.hasNext();) {
			ProgramInfo programInfo = iterator.next();
			ContentValues cvEvent = new ContentValues();
			// An empty result, including from a null description, makes the group fall back to
			// IPTV below.
			String description = escapeQuotes(programInfo.getDescription());
			cvEvent.put("name",
					escapeQuotes(programInfo.getDisplayName()));
			cvEvent.put("tvg_name",
					escapeQuotes(programInfo.title));
			cvEvent.put("tvg_id",
					escapeQuotes(programInfo.alternateTitle));
			cvEvent.put("group_name",
					description.length() > 0 ? description : "IPTV");
			cvEvent.put("svc_name",
					escapeQuotes(programInfo.summary != null ? programInfo.summary
							: ""));
			// Escaping runs first, then encoded colons (%3A) are turned back into ':'.
			cvEvent.put("url",
					escapeQuotes(programInfo.genre).replace("%3A", ":"));
			cvEvent.put("logo",
					escapeQuotes(programInfo.originalTitle));
			// Prefers shortName unless it is null or blank, otherwise episodeInfo.
			cvEvent.put("epg",
					escapeQuotes(programInfo.shortName != null
							&& programInfo.shortName.trim().length() != 0 ? programInfo.shortName
							: programInfo.episodeInfo));

			// Rows are staged under the negated id, e.g. listId 7 stores -7, so existing rows for
			// 7 stay in place until the swap below; listId must be non-null or intValue throws.
			cvEvent.put("listid", Integer.valueOf(listId
					.intValue() * -1));

			cvs.add(cvEvent);

			// Flushes every 10000 rows, which caps the list size and the rows per transaction.
			if (cvs.size() >= 10000) {
				insertBatch(cvs, db);
				cvs.clear();
			}
		}

		if (cvs.size() > 0)
			insertBatch(cvs, db);

		// Swap step: delete the old rows for listId, then relabel the staged rows from -listId to
		// listId, e.g. -7 becomes 7, each in its own transaction; without notfirst the new rows
		// keep the negative id.
		if (notfirst) {
			db.beginTransactionNonExclusive();

			db.delete("iptv_m3u", "listid"
					+ " = " + listId, null);

			db.setTransactionSuccessful();
			db.endTransaction();

			db.beginTransactionNonExclusive();

			db.execSQL("UPDATE " + "iptv_m3u"
					+ " SET " + "listid" + " = " + listId
					+ " WHERE " + "listid" + " = "
					+ listId.intValue() * -1);

			db.setTransactionSuccessful();
			db.endTransaction();

		}
	}

	/**
	 * Inserts all rows in one transaction; because setTransactionSuccessful sits in finally, rows
	 * inserted before an exception are committed while the exception still propagates. An empty
	 * list does nothing.
	 */
	public static void insertBatch(ArrayList<ContentValues> cvs,
			SQLiteDatabase db) {

		if (cvs.size() > 0) {
			db.beginTransactionNonExclusive();
			try {
				for (Iterator<ContentValues> iterator1 = cvs.iterator(); iterator1
						.hasNext();) {
					ContentValues data = iterator1.next();

					db.insert("iptv_m3u", null,
							data);
				}
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/**
	 * Sets the process-wide default socket factory for HttpsURLConnection from sslProto; if SSL
	 * fails it retries once with TLS, and if that also fails the previous factory stays in place.
	 */
	public final void trustAllHosts() {
		// Use the platform's default trust managers to validate certificate chains
		try {
			SSLContext sc = SSLContext.getInstance(sslProto);
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {

			sslProto = "TLS";

			try {
				SSLContext sc = SSLContext.getInstance(sslProto); //$NON-NLS-1$
				sc.init(null, null,
						new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc
						.getSocketFactory());
			} catch (Exception e1) {
			}

		}
	}

	/**
	 * Returns a buffered stream for urlToRead, or null if the URL failed before or fails now, in
	 * which case it is added to failedUrls; the caller must close a returned stream.
	 */
	public final BufferedInputStream openStream(String urlToRead) {
		if (failedUrls.contains(urlToRead)) {
			logger.logInfo("Skipping failed download: " + urlToRead); //$NON-NLS-1$
			return null;
		}

		BufferedInputStream inputStream = null;

		URLConnection uc = null;
		HttpURLConnection huc = null;

		// Lifts StrictMode limits for the calling thread, so network I/O here is not flagged even
		// on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			InputStream in = null;

			// The scheme is matched case-insensitively; any URL not starting with https uses a
			// plain HttpURLConnection.
			if (urlToRead.toLowerCase().startsWith("https")){ //$NON-NLS-1$
				trustAllHosts();
				uc = (HttpsURLConnection) (new URL(urlToRead))
						.openConnection();
				// 10 seconds to connect, then up to 10 minutes of waiting for each read.
				uc.setConnectTimeout(10 * 1000);
				uc.setReadTimeout(10 * 60 * 1000);

				((HttpsURLConnection) uc).setRequestProperty(
						"User-Agent", //$NON-NLS-1$
				"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
			} else {
				huc = (HttpURLConnection) (new URL(urlToRead)).openConnection();
				huc.setConnectTimeout(10 * 1000);
				huc.setReadTimeout(10 * 60 * 1000);

				huc.setRequestProperty("User-Agent", //$NON-NLS-1$
				"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
			}

			try {

				if (urlToRead.toLowerCase().startsWith("https")) //$NON-NLS-1$
					in = uc.getInputStream();
				else
					in = huc.getInputStream();

				inputStream = new BufferedInputStream(in);
			} catch (Exception e) {
				failedUrls.add(urlToRead);
				logger.reportError("Exception downloadFile 1 " + urlToRead + " " + e.getMessage()); //$NON-NLS-1$
				return null;
			}
		} catch (Exception e) {
			// Errors while opening the connection, such as a malformed URL, land here; inputStream
			// is still null, so null is returned.
			failedUrls.add(urlToRead);
			logger.reportError("Exception downloadFile 2 " + e.getMessage()); //$NON-NLS-1$
		}
		return inputStream;
	}

	/**
	 * Resolves entries[index]. Returns null if index is out of range or a nested playlist cannot
	 * be downloaded or yields no entries, and returns the last entry reached if parsing throws.
	 */
	public final ProgramInfo getCurrentEntry() {

		ProgramInfo result = null;
		BufferedInputStream in = null;

		try {
			if (entries.size() > index) {

				String url = entries.get(index).genre;

				ProgramInfo entry = entries.get(index);

				logger.logDebugInfo("M3U: Getting entry from " + url); //$NON-NLS-1$
				if (url.toLowerCase().contains(".m3u")) { //$NON-NLS-1$
					// Follow nested playlists until a playable entry is reached
					while (url.toLowerCase().contains(".m3u")) { //$NON-NLS-1$

						try {

							in = openStream(url);

							if (in != null) {
								M3uParser parser = new M3uParser();
								ArrayList<ProgramInfo> parsed = parser.parseFile(in, url,
										entries.get(index),
										entry.summary != null ? entry.summary
												: ""); //$NON-NLS-1$

								// When the parser reports a media sequence, a copy of the current
								// playlist entry is returned instead of descending further.
								if (parser.mediaSequenceFound) {
									result = new ProgramInfo();

									result
											.setSummary(entry.summary != null ? entry.summary
													: ""); //$NON-NLS-1$
									result.setDisplayName(entry
											.getDisplayName());
									result.genre = entry.genre;
									result.originalTitle = entry.originalTitle;
									result.shortName = entry.shortName != null
											&& entry.shortName.trim()
													.length() != 0 ? entry.shortName
											: entry.episodeInfo;
									result.description = entry.getDescription();
									finished = true;
									break;
								}

								// Only the first parsed entry is followed; the loop goes on while
								// its URL still contains .m3u.
								if (parsed.size() > 0) {
									entry = parsed.get(0);
									url = (parsed.get(0)).genre;
									logger.logDebugInfo("M3U: Entry found:  " + url); //$NON-NLS-1$
								} else {
									logger.reportError("Exception getCurrentEntry no entries " + url); //$NON-NLS-1$
									return null;
								}
							} else {
								logger.reportError("Exception getCurrentEntry empty result"); //$NON-NLS-1$
								return null;
							}

						} catch (Exception e) {
							logger.reportError("Exception getCurrentEntry " + e.getMessage()); //$NON-NLS-1$
							// On an exception the entry reached so far is returned, and finished
							// is left unchanged.
							return entry;

						} finally {
							try {
								if (in != null)
									in.close();
							} catch (Exception e) {
							}
						}
					}
					finished = true;
					if (result == null)
						result = entry;
				} else {
					// URLs that are not playlists are returned as stored, without any download.
					finished = true;
					result = entries.get(index);
					logger.logDebugInfo("M3U: Entry found:  " + entries.get(index).genre); //$NON-NLS-1$

				}
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

}
