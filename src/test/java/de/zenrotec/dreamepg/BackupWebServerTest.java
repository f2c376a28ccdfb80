/*
 * Backup and restore, and the built-in web server: the settings written from the More
 * settings (or to a picked document) and read back on a fresh profile; WebService's NanoHTTPD handler
 * on loopback answering /available, taking the setup values and the settings transfer.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import java.beans.PropertyChangeListener;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;
import settings.PreferenceSettingsFragment;

/**
 * Every test runs under Robolectric on a television screen: start brings up a TvheadendStub,
 * points the app's connection at its port, and sets the theme to "dark" as a marker value that a
 * backup must carry and a fresh profile must lack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BackupWebServerTest {
	/**
	 * The stub's port, read back with getPort, goes into the app's connection settings.
	 */
	private TvheadendStub stub;
	/**
	 * Names of the app's property change events, collected by listen; tests look for names such as
	 * RESTART_ACTIVITY and START_SETUP in it.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		prefs().setString("theme_id", "dark");
		// Registered after setUp because setUp calls AppRun.reset, which drops the AppUtils
		// instance; a listener added earlier would sit on the old instance.
		listen();
	}

	@After
	public void stop() {
		stub.stop();
		// WebService.webServer is static and would outlive the test; stopping and clearing it lets
		// the next test's startWebService bring up a new server.
		if (WebService.webServer != null)
			WebService.webServer.stop();
		WebService.webServer = null;
	}

	private static AppPreferences prefs() {
		// Called on each use rather than kept in a field, because AppRun.reset nulls
		// AppPreferences.instance and a kept object would be the last profile's.
		return AppPreferences.init(RuntimeEnvironment.getApplication());
	}

	/** A new user: no settings at all. */
	private void freshProfile() {
		// Clearing the preferences alone is not enough, since the singletons still hold values
		// read earlier; reset forgets them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		AppRun.reset();
		// The events list is not cleared, so names recorded before the fresh profile still count
		// in later assertions.
		listen();
	}

	private void listen() {
		app.AppUtils.getInstance(RuntimeEnvironment.getApplication()).registerListener((PropertyChangeListener) e -> events.add(e.getPropertyName()));
	}

	private static Activity clickInMore(String key) throws Exception {
		Activity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
		// Gives the settings fragment time to come up before it is looked up by
		// R.id.settings_fragment.
		AppRun.runFor(200);
		((PreferenceSettingsFragment) more.getFragmentManager().findFragmentById(de.zenrotec.dreamepg.tvh.tv.player.R.id.settings_fragment)).findPreference(key).performClick();
		AppRun.runFor(300);
		return more;
	}

	private static void ok() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(1000);
	}

	@Test
	public void backupRestoredOnAFreshProfile() throws Exception {
		clickInMore("button_backup");
		// The backup must have written a non-empty file at the export directory plus the export
		// file name.
		assertTrue(new File(app.AppUtils.getExportDirectory() + app.AppUtils.getExportFileName()).length() > 0);
		freshProfile();
		// The "?" default comes back, which shows the fresh profile holds no theme.
		assertEquals("?", prefs().getStringWithDefault("theme_id", "?"));
		Activity more = clickInMore("button_restore");
		ok(); // import and overwrite the settings?
		assertEquals("dark", prefs().getStringWithDefault("theme_id", "?"));
		assertEquals(String.valueOf(stub.getPort()), prefs().getStringWithDefault("edittext_port_internal", "?"));
		assertTrue(events.contains("RESTART_ACTIVITY"));
		// After a restore the app asks for an activity restart and the More settings screen
		// finishes.
		assertTrue(more.isFinishing());
	}

	@Test
	public void backupToAPickedDocument() throws Exception {
		Activity host = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
		Uri picked = Uri.fromFile(new File(host.getFilesDir(), "picked.bkp"));
		app.transfer.BackupRestoreDialog export = new app.transfer.BackupRestoreDialog(); // as the file picker's result starts it
		export.backupMode = true;
		export.enabled = false;
		export.activity = host;
		export.fileUri = picked;
		export.targetClass = MainActivityTV.class;
		export.show(host.getFragmentManager(), "fragment_import_export");
		AppRun.runFor(200);
		ok();
		freshProfile();
		// Starts the import of the picked file as a positive click on the confirm dialog would.
		new app.MovieActionListener(app.AppUtils.getInstance(host), host, picked).onClick(null, DialogInterface.BUTTON_POSITIVE);
		AppRun.runFor(200);
		ok();
		assertEquals("dark", prefs().getStringWithDefault("theme_id", "?"));
		ok(); // "imported": the app restarts into its target
		assertEquals(MainActivityTV.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	private static String http(String method, String path, String type, byte[] body) throws Exception {
		// The local server's port comes from AppUtils, the same source WebService listens on.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.AppUtils.getLocalServerPort(RuntimeEnvironment.getApplication()) + path).openConnection();
		c.setRequestMethod(method);
		// Redirects are not followed, so a 301 and its Location header stay visible to the test.
		c.setInstanceFollowRedirects(false);
		if (body != null) {
			c.setDoOutput(true);
			// The boundary must match the one multipart writes, XyZ.
			c.setRequestProperty("Content-Type", type + "; boundary=XyZ");
			try (OutputStream o = c.getOutputStream()) { o.write(body); }
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) { in.transferTo(out); }
		// Gives "code location body"; with no Location header the middle word is "null", as in
		// "200 null OK". ISO-8859-1 maps each byte to one char, so a binary body survives the
		// round trip.
		return c.getResponseCode() + " " + c.getHeaderField("Location") + " " + out.toString("ISO-8859-1");
	}

	/** A multipart/form-data body; each part is {name, extra header lines, value}. */
	private static byte[] multipart(String[]... parts) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : parts)
			sb.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"').append(p[1]).append("\r\n\r\n").append(p[2]).append("\r\n");
		return sb.append("--XyZ--\r\n").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Starts WebService with the intent that the given screen sent when it came up. */
	private static void startWebService(Activity screen) throws Exception {
		AppRun.runFor(500);
		Intent service;
		// Skips services of other classes that the screen started until WebService's intent turns
		// up.
		while (!(service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(WebService.class.getName())) {
		}
		// Creates the service and delivers its start command with flags 0 and start id 1.
		Robolectric.buildService(WebService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void webServerAnswersAndTakesTheSetup() throws Exception {
		startWebService(Robolectric.buildActivity(MainActivityTV.class).setup().get());
		assertEquals("200 null OK", http("GET", "/available", null, null));
		String text = "\r\nContent-Type: text/plain; charset=UTF-8"; // a client's form fields
		http("POST", "/", "multipart/form-data", multipart(new String[] {"setup", text, "1"}, new String[] {"edittext_host_internal", text, "127.0.0.1"},
				new String[] {"edittext_port_internal", text, "9982"}, new String[] {"check_usepicons", text, "true"}));
		AppRun.runFor(200);
		assertEquals("9982", prefs().getStringWithDefault("edittext_port_internal", ""));
		assertTrue(events.contains("START_SETUP"));
		assertTrue(http("GET", "/download", null, null).contains("action=\"/downloadsave\" method=\"get\""));
		assertTrue(http("GET", "/downloadsave?url=http%3A%2F%2F127.0.0.1%2Fdvrfile%2F7&name=Film", null, null).startsWith("301 ../download?showDialog"));
		AppRun.runFor(200);
		app.epg.StorageInfo download = (app.epg.StorageInfo) app.AppUtils.getInstance(RuntimeEnvironment.getApplication()).getDatabase().loadDownloads(null).get(0);
		// The stored download keeps the url in serial and the name in vendor.
		assertEquals("http://127.0.0.1/dvrfile/7 Film", download.serial + " " + download.vendor);
	}

	@Test
	public void unlockLeavesThePinOnWithoutTheSettingsTransfer() throws Exception {
		prefs().setBoolean("check_password_protection", true);
		startWebService(Robolectric.buildActivity(MainActivityTV.class).setup().get());
		http("GET", "/unlock", null, null);
		// The unlock request leaves password protection on.
		assertTrue(prefs().getBoolean2("check_password_protection", false));
	}

	@Test
	public void settingsTransferThroughTheWebServer() throws Exception {
		Activity more = clickInMore("button_upload_export");
		// Builds the wizard from the intent that the upload button in More settings started.
		Activity wizard = Robolectric.buildActivity(GuidedStepWizardActivity.class, Shadows.shadowOf(more).getNextStartedActivity()).setup().get();
		startWebService(wizard);
		assertTrue(http("GET", "/", null, null).contains("action=\"/upload/settings/internal\""));
		String backup = http("GET", "/download/settings", null, null);
		// Strips the "200 null " prefix: in "200 null <body>" the search from index 4 finds the
		// space at index 8, so the body starts at 9.
		backup = backup.substring(backup.indexOf(' ', 4) + 1);
		// Changed to "blue" so that only the upload's import can bring "dark" back.
		prefs().setString("theme_id", "blue");
		String answer = http("POST", "/upload/settings/internal", "multipart/form-data", multipart(new String[] {"file", "; filename=\"tvhPlayer.bkp\"\r\nContent-Type: application/octet-stream", backup},
				new String[] {"import_settings", "", "on"}));
		// The answer is passed as the message so a failure shows what the server sent; it must
		// contain the URL-encoded upload-started text.
		assertTrue(answer, answer.contains(java.net.URLEncoder.encode(wizard.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.upload_settings_started))));
		assertEquals("dark", prefs().getStringWithDefault("theme_id", "?"));
	}
}
