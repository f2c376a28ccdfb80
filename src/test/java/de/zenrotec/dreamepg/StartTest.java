/*
 * The start, the main screen and the data update: MainActivityTV against the Tvheadend
 * stand-in loads its channel tags, channels, now events and timers into the Database and shows a row
 * per tag with the channels' running events, the recordings row, timers, profiles and settings, with
 * the clock line; the manual refresh (REFRESH_DATA) brings a change of the server's recordings to the
 * screen; a server that refuses the connection leaves an empty main screen and the profile check's
 * connection error dialog with its details (ConnectionErrorDialog).
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.ProfileChangeListener;
import app.connection.UiThreadTimerTask;
import app.epg.IconItem;
import app.epg.ProgramEvent;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartTest {
	private TvheadendStub stub;
	private MainActivityTV activity;

	@Before
	public void setUp() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private MainFragmentTV start() throws Exception {
		activity = Robolectric.buildActivity(MainActivityTV.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class)).setup().get();
		AppRun.runFor(1000);
		return (MainFragmentTV) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
	}

	private static List<String> headers(MainFragmentTV fragment) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < fragment.getAdapter().size(); i++)
			names.add(((ListRow) fragment.getAdapter().get(i)).getHeaderItem().getName());
		return names;
	}

	private static ObjectAdapter row(MainFragmentTV fragment, String header) {
		return ((ListRow) fragment.getAdapter().get(headers(fragment).indexOf(header))).getAdapter();
	}

	/** The titles of the program cards of a row: "service: title" for channels, the title for recordings. */
	private static List<String> cards(ObjectAdapter row) {
		List<String> cards = new ArrayList<>();
		for (int i = 0; i < row.size(); i++) {
			ProgramEvent event = (ProgramEvent) row.get(i);
			String title = String.valueOf(event.getTitle());
			if (!title.endsWith("#"))
				cards.add(event.hasFolderPath() ? title : event.getServiceName() + ": " + title);
		}
		return cards;
	}

	/** Runs the app until the condition holds (at most 15 s). */
	private static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			AppRun.runFor(100);
	}

	private int count(String sql) {
		Cursor cursor = AppUtils.getInstance(activity).database.database.rawQuery(sql, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void startShowsTheServersTagsChannelsAndTimers() throws Exception {
		MainFragmentTV fragment = start();
		waitUntil(() -> count("SELECT COUNT(*) FROM timer") == 6 && cards(row(fragment, "News")).contains("ZDFinfo: Crime Series"));

		assertEquals(3, count("SELECT COUNT(*) FROM bouquets WHERE title IN ('Favourites', 'HD Channels', 'News')"));
		assertEquals(13, count("SELECT COUNT(*) FROM services"));
		assertEquals(6, count("SELECT COUNT(*) FROM timer"));
		assertEquals(Arrays.asList("Favourites", "HD Channels", "News", "All", "Timers", "Profiles", "Settings"), headers(fragment));
		assertEquals(Arrays.asList("Das Erste: Nature Film", "ZDF: Crime Series", "arte: Sports Today"), cards(row(fragment, "HD Channels")));
		assertEquals(Arrays.asList("phoenix: Morning News", "tagesschau24: Nature Film", "ZDFinfo: Crime Series"), cards(row(fragment, "News")));
		assertEquals("TIMERLIST_ACTIVE", ((IconItem) row(fragment, "Timers").get(0)).label);

		// The clock line, set again by the clock timer's task each minute
		assertNotNull(activity.clockTimer);
		TextView clock = activity.findViewById(R.id.time_text);
		clock.setText("");
		new UiThreadTimerTask(activity, true).run();
		AppRun.runFor(100);
		assertTrue(clock.getText().length() > 0);
	}

	@Test
	public void refreshShowsTheServersChangedRecordings() throws Exception {
		MainFragmentTV fragment = start();
		for (TvheadendStub.Row recording : stub.rows("finished"))
			if (recording.f.get("title").equals("Debate"))
				recording.f.put("title", "Debate of the Week");

		ListRow settings = (ListRow) fragment.getAdapter().get(fragment.getAdapter().size() - 1);
		for (int i = 0; i < settings.getAdapter().size(); i++)
			if ("REFRESH_DATA".equals(((IconItem) settings.getAdapter().get(i)).label))
				fragment.getOnItemViewClickedListener().onItemClicked(null, settings.getAdapter().get(i), null, settings);
		waitUntil(() -> cards(row(fragment, "All")).contains("Debate of the Week"));

		assertEquals(1, count("SELECT COUNT(*) FROM movies WHERE title = 'Debate of the Week'"));
		assertTrue(cards(row(fragment, "All")).containsAll(Arrays.asList("Debate of the Week", "Documentary of the Alps", "Concert Evening")));
		assertEquals(13, count("SELECT COUNT(*) FROM services"));
	}

	@Test
	public void aFailedUpgradeStepKeepsTheOldVersionToRunAgain() throws Exception {
		SQLiteDatabase db = AppUtils.getInstance(RuntimeEnvironment.getApplication()).database.database;
		db.setVersion(157); // its iptv_m3u already has the index that the 158 step creates
		AppRun.reset();
		AppUtils.getInstance(RuntimeEnvironment.getApplication()); // opens it again: the upgrade from 157 fails there
		assertEquals(157, db.getVersion());
	}

	@Test
	public void refusedConnectionGivesTheConnectionErrorDialog() throws Exception {
		stub.stop();
		MainFragmentTV fragment = start();
		assertEquals(Arrays.asList("All", "Timers", "Profiles", "Settings"), headers(fragment));

		// The profile check of ProfileChangeListener (made at boot) on a profile change request
		new ProfileChangeListener(activity);
		AppUtils.getInstance(activity).postEvent(AppPreferences.init(activity).getActiveProfileName(), "PROFILE_CHANGE_REQUESTED");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.connection_error_msg), ((TextView) error.findViewById(android.R.id.message)).getText().toString());

		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.runFor(200);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details != error && details.isShowing());
		String message = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("127.0.0.1:" + stub.getPort()) && message.contains("Connection refused"));
	}
}
