/*
 * Runs an embedded NanoHTTPD server on the app's configured port so other devices can query and
 * control the app over HTTP. serve dispatches each request on its exact URI path. For PUT and
 * POST, the body is parsed first, uploaded temp-file values are replaced by their text, and the
 * results are merged into the query parameters, so later branches read both the same way. Branches
 * read or write preferences, fire app events, start activities, stream files or fill HTML
 * templates. The static callMode and callIndex are never written here: they gate the settings
 * upload, download and unlock paths and choose what the root path serves.
 */
package app.webserver;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.NamePair;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup.ImportExporter;
import app.backup.PreferencesBackup;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import app.action.TaskManager;
import app.action.HbbtvUpdateAction;

import app.connection.AppPreferences;

public final class WebServiceHandler extends NanoHTTPD {

	/**
	 * Gate read by serve: only the value 1 opens /unlock, /upload/settings,
	 * /upload/settings/internal and the settings export. The initial -1 keeps them closed. It is
	 * static, so every handler instance shares it.
	 */
	public static int			callMode	= -1;

	/**
	 * Used only when callMode is 1, to choose what an empty or "/" path serves: 0 gives the
	 * settings upload form and 1 the settings export file. Any other value lets the root path fall
	 * through to the later branches.
	 */
	public static int			callIndex	= -1;

	/**
	 * Used for preferences, resources, app singletons and starting activities. Activities are
	 * started with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
	 * non-activity context.
	 */
	public final Context mLocalContext;

	public WebServiceHandler(Context context)
	{
		// The port is read once, at construction, so a later change to the port setting does not
		// move a running handler.
		super(AppUtils.getInstance(context).getServerPort(context));
		this.mLocalContext = context;
	}

	/**
	 * Wraps each parsed body value in its own one-element list and puts it into the session
	 * parameter map, so body fields become readable through getParam. A body key that equals a
	 * query key replaces the query value. Example: a body {url=a} becomes url -> [a].
	 */
	public static void copyParamsToLists(HashMap params, Map parameters) {

		Map<String, String> paramList = params;
		for (Map.Entry<String, String> entry : paramList.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			ArrayList<String> valueList = new ArrayList<String>();
			valueList.add(value);
			parameters.put(key, valueList);
		}

	}

	/**
	 * Returns the first value for key, or defValue when the key is absent, maps to null or maps to
	 * an empty list. Example: {pos=[10,20]} gives "10" for pos and ignores "20".
	 */
	public static String getParamOrDefault(String key, String defValue, Map<String, List<String>> params) {
		String value = null;
		if (params.containsKey(key) && params.get(key) != null && params.get(key).size() > 0) {
			value = params.get(key).get(0);
		}
		else {
			value = defValue;
		}

		return value;
	}

	/**
	 * Gives null when the key has no value; serve uses that null as a presence test for checkbox
	 * fields.
	 */
	public static String getParam(String key, Map<String, List<String>> params) {
		return getParamOrDefault(key, null, params);
	}

	/**
	 * Replaces, in place, each value containing NanoHTTPD, which NanoHTTPD uses in its temp file
	 * names, with that file's content decoded as UTF-8. The keys filename and file keep their
	 * paths, so the settings import can still open the uploaded file. A missing file keeps the
	 * path, and a read error keeps the path and is only logged.
	 */
	public static void replaceTempFiles(HashMap params) {

		// Entry.setValue is not a structural change, so the map can be updated while iterating
		// without a ConcurrentModificationException.
		for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (value != null && value.contains("NanoHTTPD") && !"filename".equals(key) && !"file".equals(key)) {
				File tempFile = new File(value);
				StringBuilder content = new StringBuilder();

				if (tempFile.exists()) {
					try (InputStream fis = new FileInputStream(tempFile)) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						int ch;
						// Bytes are collected first and decoded once at the end, so multi-byte
						// UTF-8 characters are never split.
						while ((ch = fis.read()) != -1) {
							bytes.write(ch);
						}
						content.append(bytes.toString("UTF-8"));
						value = content.toString();
						entry.setValue(value);
					}
					catch (Exception e) {
						AppUtils.logError("Error in replaceTempFile", e);
					}
				}
			}
		}

	}

	/**
	 * The first matching branch wins. Branches that do not return fall through to the empty 200
	 * text reply at the end. Any exception is logged and also answered with an empty 200 text
	 * reply.
	 */
	@Override
	public final Response serve(IHTTPSession session) {

		// Stays OK throughout; branches that need another status pass it directly.
		Status returnCode = Status.OK;
		final String uri = session.getUri();
		// Map taken from the session; copyParamsToLists later adds the body fields to it.
		final Map<String, List<String>> parameters = session.getParameters();

		// Filled by parseBody. Later branches read the upload path under file, and the setup
		// fields, from this map as plain strings.
		HashMap parsedParams = new HashMap();

		try {

			AppUtils.log("Webservice call: " + uri);

			// the request body is only parsed for these two request methods
			Method method = session.getMethod();
			if (Method.PUT.equals(method) || Method.POST.equals(method)) {
				// The body has to be parsed before the two helper calls, which both read
				// parsedParams.
				session.parseBody(parsedParams);
				replaceTempFiles(parsedParams);
				copyParamsToLists(parsedParams, parameters);
			}

			if ("/available".equals(uri)) {
				// lets clients see that the server is running
				return newFixedLengthResponse(returnCode, "text/plain", "OK");
			}
			else if ("/picon".equals(uri))
			{
				// Declared outside the try so finally can close it. Closing a ByteArrayInputStream
				// has no effect, so the response can still read the bytes.
				ByteArrayInputStream bais = null;
				try
				{
					String sref = getParam("sref", parameters);
					// The first lookup passes false; a second lookup with true runs only when the
					// first returns null.
					Bitmap bitmap = AppUtils.getInstance(this.mLocalContext).getPicon(sref, false);
					if (bitmap == null) {
						bitmap = AppUtils.getInstance(this.mLocalContext).getPicon(sref, true);
					}
					if (bitmap != null) {
						// Convert the bitmap to a byte array
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so Android ignores the quality argument 0.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
						byte[] imageBytes = baos.toByteArray();
						bais = new ByteArrayInputStream(imageBytes);

						AppUtils.log("Picon call image loaded");
						return newFixedLengthResponse(returnCode, "image/png", bais, imageBytes.length);

					}
					else {
						// Without a picon the reply is still 200 image/png, with an empty body and
						// a length of 0.
						byte[] imageBytes = new byte[0];
						bais = new ByteArrayInputStream(imageBytes);
						AppUtils.log("Picon call image loaded. No image found.");
						return newFixedLengthResponse(returnCode, "image/png", bais, 0L);
					}
				}
				finally
				{
					if (bais != null)
						bais.close();
				}
			}
			else if ("/purchase".equals(uri))
			{
				AppPreferences pref = AppPreferences.getInstance();
				// Returns the stored token, or an empty string when none is stored.
				return newFixedLengthResponse(returnCode, "text/plain", pref.getStringWithDefault("PURCHASE_TOKEN", ""));
			}
			else if ("/pip".equals(uri))
			{
				// Only sets the flag; the reply is the empty text at the end.
				AppPreferences pref = AppPreferences.init(this.mLocalContext);
				pref.setBoolean("pip_enabled", true);
			}
			else if ("/hbbtvupdate".equals(uri))
			{
				// Clears both stored update values, then queues the update task. The three update
				// paths differ only in the constructor argument (false, none, true) and in the
				// special-mode check on the last two.
				AppPreferences.init(this.mLocalContext).setString("hbbtv_update", "");
				AppPreferences.init(this.mLocalContext).setString("last_hbbtv_update", "");
				TaskManager.getInstance(this.mLocalContext).addTask(new HbbtvUpdateAction(false));
			}
			else if ("/hbbtvupdatepublic".equals(uri) && AppUtils.getInstance(this.mLocalContext).isSpecialModeEnabled())
			{
				AppPreferences.init(this.mLocalContext).setString("hbbtv_update", "");
				AppPreferences.init(this.mLocalContext).setString("last_hbbtv_update", "");
				TaskManager.getInstance(this.mLocalContext).addTask(new HbbtvUpdateAction());
			}
			else if ("/dc".equals(uri) && AppUtils.getInstance(this.mLocalContext).isSpecialModeEnabled())
			{
				// Spaces are turned back into plus signs before decoding, since query parsing
				// turns an unencoded + into a space. In the decoded text, each literal backslash-n
				// pair becomes an HTML line break.
				String text = getParamOrDefault("s", "", parameters);
				text = text.replace(" ", "+");
				return newFixedLengthResponse(returnCode, "text/html",
						ImportExporter.decode(text)
					.replace("\\n", "<br>"));
			}
			else if ("/hbbtvenc".equals(uri) && AppUtils.getInstance(this.mLocalContext).isSpecialModeEnabled())
			{
				AppPreferences.init(this.mLocalContext).setString("hbbtv_update", "");
				AppPreferences.init(this.mLocalContext).setString("last_hbbtv_update", "");
				TaskManager.getInstance(this.mLocalContext).addTask(new HbbtvUpdateAction(true));
			}
			else if ("/hbbtv".equals(uri))
			{
				// Requires url; html and exp are passed as extras even when null.
				if (getParam("url", parameters) != null) {

					Intent intent = new Intent(this.mLocalContext, HbbTVActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("hbbtv_url", getParam("url", parameters));
					intent.putExtra("hbbtv_html", getParam("html", parameters));
					intent.putExtra("hbbtv_exp", getParam("exp", parameters));
					this.mLocalContext.startActivity(intent);
				}
			}
			else if ("/debug".equals(uri)) {
				AppUtils.debugEnabled = true;
				AppPreferences.init(this.mLocalContext).setBoolean("logToFileNew", true);
				// Debug is switched on in three steps: the static flag, the persisted log-to-file
				// preference, then logging started with the activity from the wizard's reference.
				AppUtils.getInstance(this.mLocalContext).startDebugLogging((Activity) GuidedStepWizardActivity.activityRef.get());
				return newFixedLengthResponse(returnCode, "text/plain", "DEBUG OK");
			}
			else if ("/enablelog".equals(uri)) {
				AppUtils.setLogToFile((Context) GuidedStepWizardActivity.activityRef.get(), true);
				return newFixedLengthResponse(returnCode, "text/plain", "LOG ENABLED");
			}
			else if ("/download".equals(uri)) {
				return newFixedLengthResponse(returnCode, "text/html", getDownloadForm(this.mLocalContext));
			}
			else if ("/downloadsave".equals(uri)) {
				AppUtils.log("Add download url: " + getParam("url", parameters));
				// The URL and name travel as one NamePair to listeners of DOWNLOAD_URL_RECEIVED.
				AppUtils.getInstance(this.mLocalContext).fireEvent(new NamePair(getParam("url", parameters), getParam("name", parameters)), "DOWNLOAD_URL_RECEIVED");
				Response returnVal = newFixedLengthResponse(Status.REDIRECT, "text/html", "OK");
				// Relative to /downloadsave, ../download resolves to /download. The localized
				// title and message travel as encoded query values.
				returnVal.addHeader("Location", "../download?showDialog&dialogTitle=" + URLEncoder.encode(this.mLocalContext.getString(R.string.download)) + "&dialogMessage=" + URLEncoder.encode(this.mLocalContext.getString(R.string.download_added)));
				return returnVal;
			}
			// only while the settings transfer is open on the TV, as for the settings upload and download
			else if ("/unlock".equals(uri) && WebServiceHandler.callMode == 1)
			{
				// Turns off the password-protection check; the reply is the empty text at the end.
				AppPreferences.init(this.mLocalContext).setBoolean("check_password_protection", false);
			}
			// the root path shows this page when callMode is 1 and callIndex is 0
			else if ("/upload/settings".equals(uri) || ((uri == null || uri.trim().length() == 0 || "/".equals(uri)) && WebServiceHandler.callMode == 1 && WebServiceHandler.callIndex == 0))
			{
				// Needed because the explicit /upload/settings path reaches this branch in any
				// mode; outside mode 1 a hint text is sent instead.
				if (WebServiceHandler.callMode == 1) {
					return newFixedLengthResponse(returnCode, "text/html", getUploadSettingsForm(this.mLocalContext));
				}
				else
				{
					AppUtils.logWarning("Invalid call 1 = " + WebServiceHandler.callMode);
					return newFixedLengthResponse(returnCode, "text/html", this.mLocalContext.getString(R.string.upload_settings_hint));
				}
			}
			else if ("/upload/settings/internal".equals(uri))
			{
				if (WebServiceHandler.callMode == 1) {
					// The file key still holds the temp path, because replaceTempFiles skips it.
					// An absent or blank value redirects with the failure message.
					if (parsedParams.get("file") != null && ((String) parsedParams.get("file")).trim().length() > 0)
					{
						String name = (String) parsedParams.get("file");

						// Fired before the import runs, so listeners receive it even when the
						// import fails.
						AppUtils.getInstance(this.mLocalContext).fireEvent(null, "START_IMPORT");

						String path = (String) parsedParams.get("file");
						String exportFilename = AppUtils.getExportFilename();
						// The flags on this backup object select what importFile restores. Each
						// checkbox counts only when it is present and the app state allows that
						// part.
						PreferencesBackup backup = new PreferencesBackup(exportFilename);

						boolean importSettings = getParam("import_settings", parameters) != null;
						backup.setExportSettings(importSettings);

						boolean importLocations = getParam("import_locations", parameters) != null && !AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary() && !AppUtils.getInstance(this.mLocalContext).isIptvModeSecondary()
							&& !AppUtils.getInstance(this.mLocalContext).isCancelled();
						backup.setExportLocations(importLocations);

						boolean importGroups = (getParam("import_groups", parameters) != null && AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary()) || AppUtils.getInstance(this.mLocalContext).isRestrictedMode();
						backup.setExportBouquets(importGroups);

						boolean importDownloads = (getParam("import_downloads", parameters) != null) && AppUtils.getInstance(this.mLocalContext).isStopped();
						backup.setExportDownloads(importDownloads);

						// Movies reuse the import_downloads checkbox, but with a different state
						// check than downloads.
						boolean importMovies = (getParam("import_downloads", parameters) != null) && (AppUtils.getInstance(this.mLocalContext).isIptvModeSecondary() || AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary());
						backup.setExportMovies(importMovies);

						boolean importDefaultServices = (getParam("import_default_services", parameters) != null) && AppUtils.getInstance(this.mLocalContext).isStopped();
						backup.setExportDefaultServices(importDefaultServices);

						// Search requests are never restored through this path.
						backup.setExportSearchRequests(false);

						// Reads the uploaded temp file directly from its path.
						boolean result = backup.importFile(this.mLocalContext, path);
						if (result) {
							// On success, SETTINGS_IMPORTED and then RESTART_APP are fired before
							// the redirect is built.
							AppUtils.getInstance(this.mLocalContext).fireEvent(null, "SETTINGS_IMPORTED");
							AppUtils.getInstance(this.mLocalContext).fireEvent(null, "RESTART_APP");

							Response returnVal = newFixedLengthResponse(Status.REDIRECT, "text/html", "OK");
							// Relative to /upload/settings/internal, ../../upload/settings
							// resolves to /upload/settings, which returns the upload form.
							returnVal.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_title)) + "&dialogMessage="
								+ URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_started)));

							return returnVal;
						}
						else
						{
							Response returnVal = newFixedLengthResponse(Status.REDIRECT, "text/html", "OK");
							returnVal.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_title)) + "&dialogMessage="
								+ URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_failed)));
							return returnVal;
						}

					}
					else
					{
						Response returnVal = newFixedLengthResponse(Status.REDIRECT, "text/html", "OK");
						returnVal.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_title)) + "&dialogMessage="
							+ URLEncoder.encode(this.mLocalContext.getString(R.string.upload_settings_failed)));
						return returnVal;
					}
				}
				else
				{
					// Outside mode 1, this path answers with empty HTML.
					AppUtils.logWarning("Invalid call 1 = " + WebServiceHandler.callMode);
					return newFixedLengthResponse(returnCode, "text/html", "");
				}
			}
			// the root path serves the settings download when callMode is 1 and callIndex is 1
			else if ("/download/settings".equals(uri) || ((uri == null || uri.trim().length() == 0 || "/".equals(uri)) && WebServiceHandler.callMode == 1 && WebServiceHandler.callIndex == 1))
			{
				if (WebServiceHandler.callMode == 1) {

					// The export flags follow the same state rules as the import, without the
					// checkboxes: settings are always exported, and every other part depends on
					// app state.
					String filename = AppUtils.getExportFilename();
					PreferencesBackup backup = new PreferencesBackup(filename);
					backup.setExportSettings(true);
					backup.setExportBouquets(AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary() || AppUtils.getInstance(this.mLocalContext).isRestrictedMode());
					backup.setExportDefaultServices(AppUtils.getInstance(this.mLocalContext).isStopped());
					backup.setExportDownloads(AppUtils.getInstance(this.mLocalContext).isStopped());
					backup.setExportMovies(AppUtils.getInstance(this.mLocalContext).isIptvModeSecondary() || AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary());
					backup.setExportLocations(!AppUtils.getInstance(this.mLocalContext).isDvbModeSecondary() && !AppUtils.getInstance(this.mLocalContext).isIptvModeSecondary() && !AppUtils.getInstance(this.mLocalContext).isCancelled());

					// export writes the file. On success, the file is reopened from the export
					// directory plus the file name and streamed back.
					boolean result = backup.export(this.mLocalContext);
					if (result) {
						String fullFilename = AppUtils.getInstance(this.mLocalContext).getExportDirectory(this.mLocalContext) + AppUtils.getExportFilename();
						FileInputStream fis = new FileInputStream(fullFilename);
						// A length of -1 makes NanoHTTPD send the body chunked, because the file
						// size is not looked up here.
						Response returnVal = newFixedLengthResponse(returnCode, "text/plain", fis, -1L);
						returnVal.addHeader("Content-Disposition", "attachment; filename=" + AppUtils.getExportFilename());
						return returnVal;
					}
					else
					{
						return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "N/A");
					}
				}
				else
				{
					AppUtils.logWarning("Invalid call 1 = " + WebServiceHandler.callMode);
					// Outside mode 1, the reply carries only a hint text.
					return newFixedLengthResponse(Status.REDIRECT, "text/html", this.mLocalContext.getString(R.string.download_settings_hint));
				}
			}
			else if ("/unlimited".equals(uri))
			{
				// Only returns this text; no setting is changed here.
				String out = "Channel limit is now unlimited. Please run setup wizard again.";
				return newFixedLengthResponse(Status.REDIRECT, "text/plain", out);
			}
			else if ("/log".equals(uri))
			{
				// Served only when the log file exists; otherwise a hint text is returned with
				// status 200.
				String path = AppUtils.getLogFilePath();
				File file = new File(path);
				if (file.exists())
				{
					FileInputStream fis = new FileInputStream(file);
					AppUtils.log("Logfile called");
					Response returnVal = newFixedLengthResponse(returnCode, "text/plain", fis, -1L);
					returnVal.addHeader("Content-Disposition", "attachment; filename=" + AppUtils.getLogFileName());
					return returnVal;
				}
				else
				{
					return newFixedLengthResponse(returnCode, "text/plain", "Please enable logging in More settings first");
				}
			}
			else if ("/db".equals(uri))
			{
				// The path is built from the package name. The file is served only when it exists
				// and logging is enabled.
				String path = "/data/data/" + this.mLocalContext.getPackageName() + "/databases/database.db";
				File file = new File(path);
				if (file.exists() && AppUtils.isLoggingEnabled())
				{
					FileInputStream fis = new FileInputStream(file);
					AppUtils.log("DB Dump called");
					Response returnVal = newFixedLengthResponse(returnCode, "application/octet-stream", fis, -1L);
					returnVal.addHeader("Content-Disposition", "attachment; filename=database.db");
					return returnVal;
				}
				else
				{
					return newFixedLengthResponse(returnCode, "text/plain", "Please enable logging in More settings first");
				}
			}
			else if ("/setup".equals(uri))
			{
				// Reports TRUE or FALSE from setup_complete, which defaults to false.
				if (AppPreferences.init(this.mLocalContext).getBoolean2("setup_complete", false)) {
					return newFixedLengthResponse(returnCode, "text/plain", "TRUE");
				}
				return newFixedLengthResponse(returnCode, "text/plain", "FALSE");
			}
			else if (parsedParams.containsKey("setup")) {

				AppUtils.log("Received setup data.");

				// Internal settings
				AppPreferences.init(this.mLocalContext).setString("edittext_host_internal", (String) parsedParams.get("edittext_host_internal"));
				AppPreferences.init(this.mLocalContext).setString("edittext_port_internal", (String) parsedParams.get("edittext_port_internal"));
				// Only the text true, in any letter case, gives true; an absent field gives false.
				AppPreferences.init(this.mLocalContext).setBoolean("check_https_internal", "true".equalsIgnoreCase((String) parsedParams.get("check_https_internal")));

				AppPreferences.init(this.mLocalContext).setBoolean("check_useauthentication_internal", "true".equalsIgnoreCase((String) parsedParams.get("check_useauthentication_internal")));
				AppPreferences.init(this.mLocalContext).setString("edittext_user_internal", (String) parsedParams.get("edittext_user_internal"));
				AppPreferences.init(this.mLocalContext).setString("edittext_password_internal", (String) parsedParams.get("edittext_password_internal"));

				// Streaming settings
				AppPreferences.init(this.mLocalContext).setString("edittext_host_streaming", (String) parsedParams.get("edittext_host_streaming"));
				AppPreferences.init(this.mLocalContext).setString("edittext_port_streaming_service", (String) parsedParams.get("edittext_port_streaming_service"));
				AppPreferences.init(this.mLocalContext).setString("edittext_port_streaming_movie", (String) parsedParams.get("edittext_port_streaming_movie"));

				// Picon settings
				AppPreferences.init(this.mLocalContext).setBoolean("check_usepicons", "true".equalsIgnoreCase((String) parsedParams.get("check_usepicons")));
				// An absent or empty FTP host sets ftp_disabled. This branch only ever sets that
				// flag to true.
				if ((parsedParams.get("edittext_host_ftp")) == null || (((String) parsedParams.get("edittext_host_ftp")).length() == 0))
					AppPreferences.init(this.mLocalContext).setBoolean("ftp_disabled", true);

				storeSetting("edittext_picon_dir", parsedParams);

				// A blank FTP host falls back to the internal host received in the same request; a
				// blank port or user falls back to 21 or root.
				storeSettingOrDefault("edittext_host_ftp", (String) parsedParams.get("edittext_host_internal"), parsedParams);
				storeSettingOrDefault("edittext_portftp", "21", parsedParams);
				storeSettingOrDefault("edittext_user_ftp", "root", parsedParams);
				storeSetting("edittext_password_ftp", parsedParams);
				storeSetting("edittext_picon_dir", parsedParams);

				// Fired only after every value above has been stored.
				AppUtils.getInstance(this.mLocalContext).fireEvent(null, "START_SETUP");
			}
			// any other request is treated as a media player command
			else if (AppPreferences.init(this.mLocalContext).getBoolean2("setup_complete", false)) {
				// Reached only after setup is complete; otherwise the request gets the empty
				// reply. Action names are compared ignoring case.
				String action = getParam("action", parameters);
				AppUtils.log("Received mediaplayer request: Action " + action);

				if ("PLAY_MOVIE_PAUSE".equalsIgnoreCase(action)) {
					// Pause and play share one event, PLAY_MOVIE_PAUSE, with true for pause and
					// false for play.
					AppUtils.getInstance(this.mLocalContext).fireEvent(true, "PLAY_MOVIE_PAUSE");
				}
				else if ("PLAY_MOVIE_PLAY".equalsIgnoreCase(action)) {
					AppUtils.getInstance(this.mLocalContext).fireEvent(false, "PLAY_MOVIE_PAUSE");
				}
				else if ("SKIP_FWD_SHORT".equalsIgnoreCase(action) || "SKIP_FWD_LONG".equalsIgnoreCase(action)
					|| "SKIP_PREV_SHORT".equalsIgnoreCase(action) || "SKIP_PREV_LONG".equalsIgnoreCase(action)) {
					AppUtils.getInstance(this.mLocalContext).fireEvent(action, "PLAY_MOVIE_ACTION");
				}
				else if ("PLAY_MOVIE_POSITION".equalsIgnoreCase(action) && getParam("pos", parameters) != null) {
					// Integer.valueOf throws on a non-numeric pos; the outer catch logs the error
					// and replies with empty text.
					AppUtils.getInstance(this.mLocalContext).fireEvent(Integer.valueOf(getParam("pos", parameters)), "PLAY_MOVIE_POSITION");
				}
				else if ("PLAY_MOVIE".equalsIgnoreCase(action) || "PLAY_SVC".equalsIgnoreCase(action)) {
					try {
						ProgramEvent event = new ProgramEvent();
						event.setServiceRef(getParam("svcref", parameters));
						if ("PLAY_MOVIE".equalsIgnoreCase(action)) {
							event.setFolderPath(getParam("movie_svcref", parameters));
							event.setSubtitle(getParam("movie_svcref", parameters));
						}
						event.setTitle(getParam("event_title", parameters));
						event.setPrimaryName(getParam("event_desc", parameters));
						event.setStartTime(getParam("event_start", parameters));
						if ("PLAY_MOVIE".equalsIgnoreCase(action)) {
							// For movies, event_duration is taken as minutes: 90 becomes 5400
							// seconds. A missing or bad value throws to the catch below, which
							// logs the error and falls through to the empty reply.
							event.durationSeconds = Integer.valueOf(getParam("event_duration", parameters)) * 60;
						}
						else
						{
							try {
								// For services the value is already in seconds; a bad value leaves
								// durationSeconds unchanged.
								event.durationSeconds = Integer.parseInt(getParam("event_duration", parameters));
							}
							catch (Exception e) {
								// ignore
							}
						}
						// Runs after the start time and duration are set, since it works from
						// both.
						event.updateEndTime();

						Bouquet b = null;
						if ("PLAY_SVC".equalsIgnoreCase(action)) {
							// The bouquet's service reference and title are stored in the event's
							// description fields, and its reference also becomes
							// currentServiceRef.
							b = AppUtils.getInstance(this.mLocalContext).getBouquetForService(event.getServiceRef(), true);
							event.setLongDescription(b.getServiceRef());
							event.setShortDescription(b.getTitle());

							ProgramEvent nextRec = TVVideoActivity.findNextRecording(this.mLocalContext);
							if (nextRec != null) {
								event.nextTitle = nextRec.title;
								event.setParent(nextRec);
							}
							// These static fields are set before any playback path below. The
							// intents below carry no extras, so only these fields hold the event.
							TVVideoActivity.currentChannel = event;
							TVVideoActivity.currentServiceRef = b.getServiceRef();
						}
						else
						{
							TVVideoActivity.currentChannel = event;
						}

						if ("PLAY_SVC".equalsIgnoreCase(action)) {

							// An external decoder returned by resolvePlayer takes priority.
							// SOFTWARE, EXO or an empty value use the internal player instead: an
							// event when the activity already exists, otherwise an activity start.
							String decoderAction = TVVideoActivity.resolvePlayer(this.mLocalContext, event);
							if (decoderAction != null && decoderAction.length() > 0 && !decoderAction.equals("SOFTWARE") && !decoderAction.equals("EXO")) {

								TVVideoActivity.playWithDecoder(this.mLocalContext, event, b.getServiceRef(), decoderAction);

							}
							else if (TVVideoActivity.activityCreated) {
								AppUtils.getInstance(this.mLocalContext).fireEvent(event, "PLAY_SERVICE_DIRECT");
							}
							else {
								Intent intent = new Intent(this.mLocalContext, TVVideoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.mLocalContext.startActivity(intent);
							}
							// The reply includes the device SDK level, for example OK[30].
							return newFixedLengthResponse(returnCode, "text/plain", "OK[" + Build.VERSION.SDK_INT + "]");
						}
						else
						{

							// Movies choose the player from the global_player preference, and
							// Internal also counts as the internal player.
							String decoderAction = AppPreferences.init(this.mLocalContext).getStringWithDefault("global_player", null);
							if (decoderAction != null && decoderAction.length() > 0 && !decoderAction.equals("SOFTWARE") && !decoderAction.equals("Internal") && !decoderAction.equals("EXO")) {
								TVVideoActivity.playWithDecoder(this.mLocalContext, event, null, decoderAction);
							}
							else if (TVVideoActivity.activityCreated) {
								AppUtils.getInstance(this.mLocalContext).fireEvent(event, "PLAY_MOVIE_DIRECT");
							}
							else {
								Intent intent = new Intent(this.mLocalContext, TVVideoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.mLocalContext.startActivity(intent);
							}

							return newFixedLengthResponse(returnCode, "text/plain", "OK");
						}
					}
					catch (Exception e) {
						AppUtils.logError("Exception in webserver: ", e);
					}
				}

			}

			// Reached by every branch that did not return, including unknown paths before setup is
			// complete.
			return newFixedLengthResponse(returnCode, "text/plain", "");
		}
		catch (Exception e)
		{
			AppUtils.logError("Exception in server " + e.getMessage(), e);
			return newFixedLengthResponse(returnCode, "text/plain", "");
		}
	}

	/**
	 * Loads the raw template and replaces each listed $STRING.NAME$ placeholder with the localized
	 * text. Any placeholder not listed stays as it is.
	 */
	public final String getDownloadForm(Context context) {
		String form = AppUtils.getInstance(context).readRawResource(this.mLocalContext, R.raw.form_download);

		form = form.replace("$STRING.DOWNLOAD_TITLE$", context.getString(R.string.download_direct_title))
			.replace("$STRING.DOWNLOAD_TITLE_URL$", context.getString(R.string.download_direct_desc))
			.replace("$STRING.URL_HINT$", context.getString(R.string.download_direct_hint)).replace("$STRING.URL_NAME$", context.getString(R.string.name))
			.replace("$STRING.BUTTON_SAVE$", context.getString(R.string.save)).replace("$STRING.CLOSE_DIALOG$", context.getString(R.string.close));

		return form;
	}

	/**
	 * Works the same way as getDownloadForm, with the upload form's placeholders, including the
	 * five import checkbox labels.
	 */
	public final String getUploadSettingsForm(Context context) {
		String form = AppUtils.getInstance(context).readRawResource(this.mLocalContext, R.raw.form_upload_settings);

		form = form.replace("$STRING.SETTINGS_UPLOAD_TITLE$", context.getString(R.string.upload_settings_title)).replace("$STRING.SETTINGS_UPLOAD_LABEL$", context.getString(R.string.upload_settings_label))
			.replace("$STRING.IMPORT_SETTINGS$", context.getString(R.string.import_form_settings)).replace("$STRING.IMPORT_LOCATIONS$", context.getString(R.string.import_form_locations))
			.replace("$STRING.IMPORT_DOWNLOADS$", context.getString(R.string.import_form_downloads)).replace("$STRING.IMPORT_DEFAULT_SERVICES$", context.getString(R.string.import_form_default_services))
			.replace("$STRING.IMPORT_GROUPS$", context.getString(R.string.import_form_groups)).replace("$STRING.BUTTON_SAVE$", context.getString(R.string.upload_settings_save))
			.replace("$STRING.CLOSE_DIALOG$", context.getString(R.string.close));

		return form;
	}

	/**
	 * Stores the value as received when it has any non-blank character. Otherwise it stores
	 * defaultValue when that is non-empty, and otherwise leaves the preference unchanged. Example:
	 * a blank edittext_portftp with default 21 stores 21.
	 */
	public final void storeSettingOrDefault(String key, String defaultValue, HashMap parsedParams) {
		String val = ((String) parsedParams.get(key));
		if (val != null && val.trim().length() != 0) {
			AppPreferences.init(this.mLocalContext).setString(key, val);
		}
		else if (defaultValue != null && defaultValue.length() > 0) {
			AppPreferences.init(this.mLocalContext).setString(key, defaultValue);
		}
	}

	/**
	 * Has no default, so a blank field keeps the value stored earlier.
	 */
	public final void storeSetting(String key, HashMap parsedParams) {
		storeSettingOrDefault(key, null, parsedParams);
	}

}
