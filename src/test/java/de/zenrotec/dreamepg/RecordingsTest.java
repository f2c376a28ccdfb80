/*
 * Recordings and downloads: the refresh card of the main screen's "All" row loads the
 * stand-in's recordings (grid_finished) into the row; one plays through /dvrfile/<uuid> from its
 * saved position, and leaving the player with BACK part-way saves the position that the details then
 * resume from; the details' delete removes it on the stand-in and from the row; the details'
 * download sends the user to the record settings until a download folder is set there, then writes
 * the recording into that folder.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ListRow;
import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.StorageInfo;
import de.zenrotec.dreamepg.leanback.ActionClickListener;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;
import settings.PreferenceSettingsFragment;
import vlc.playback.VlcPlayer;

/**
 * Every test starts with the main screen loaded and the REFRESH# card of the All row clicked, so
 * the stub's recordings are already in that row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class RecordingsTest {
	private TvheadendStub stub;
	private Activity main;
	private MainFragmentTV browse;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		// MainActivityTV is built with an explicit launch intent; the long waits give the rows and
		// then the recordings time to load.
		main = Robolectric.buildActivity(MainActivityTV.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class)).setup().get();
		AppRun.runFor(3000);
		browse = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		// The refresh card is found by its title like any other card of the All row.
		click(card("REFRESH#"));
		AppRun.runFor(3000);
	}

	@After
	public void stop() {
		stub.stop();
	}

	private ListRow all() {
		// The All row is looked up again on each call rather than kept in a field.
		for (int i = 0; i < browse.rowsAdapter.size(); i++)
			if (browse.rowsAdapter.get(i) instanceof ListRow && "All".equals(((ListRow) browse.rowsAdapter.get(i)).getHeaderItem().getName()))
				return (ListRow) browse.rowsAdapter.get(i);
		return null;
	}

	/** The titles of the "All" row's cards; card(title) the first card of that title, or null. */
	private List<String> titles() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < all().getAdapter().size(); i++)
			list.add(((ProgramEvent) all().getAdapter().get(i)).getTitle());
		return list;
	}

	private ProgramEvent card(String title) {
		// indexOf gives the first card with that title; an absent title gives null, and callers
		// that read a field of it then fail.
		return titles().contains(title) ? (ProgramEvent) all().getAdapter().get(titles().indexOf(title)) : null;
	}

	private void click(Object item) throws Exception {
		browse.getOnItemViewClickedListener().onItemClicked(null, item, null, all());
		AppRun.runFor(1000);
	}

	private void action(int id) throws Exception {
		// VideoDetailsFragment.instance is static, so a card must have been clicked to open its
		// details first; the tests use the ids 0 to play, 8 to delete and 13 to download.
		new ActionClickListener(VideoDetailsFragment.instance).onActionClicked(new Action(id));
		AppRun.runFor(1000);
	}

	private static void yes() throws Exception {
		AppRun.runFor(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(1000);
	}

	@Test
	public void listedAndPlayedFromSavedPosition() throws Exception {
		// The titles list is the failure message, so a failing run shows what the row held.
		assertTrue(titles().toString(), titles().containsAll(List.of("Documentary of the Alps", "Concert Evening", "Debate")));
		// Half of it seen before (what the player saves while it plays)
		AppUtils.getInstance(main).database.saveMovieProgress(card("Concert Evening").folderPath, 7200, 0.5f, 3600);
		// The refresh message makes the app read the progress that was just saved before the
		// details are opened.
		AppUtils.getInstance(main).sendMessage(null, "MOVIE_LOCATION_CURSOR_REFRESH");
		AppRun.runFor(1000);
		click(card("Concert Evening"));
		action(0);
		TVVideoActivity player = (TVVideoActivity) AppRun.topActivity(main);
		// dvr0102 is the uuid under which the stub serves Concert Evening.
		assertTrue(player.currentUrl, player.currentUrl.endsWith("/dvrfile/dvr0102"));
		// The player starts at half of the recording, within 0.01 of the saved 0.5.
		assertEquals(0.5f, ((VlcPlayer) player.player).mediaPlayer.getPosition(), 0.01f);
	}

	@Test
	public void leftPartWayAndResumedThere() throws Exception {
		click(card("Concert Evening"));
		action(0);
		// The player is built from the started intent with its own controller, so the test can
		// later take it through pause, stop and destroy.
		ActivityController<TVVideoActivity> tv = Robolectric.buildActivity(TVVideoActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
		AppRun.runFor(1000);
		((VlcPlayer) tv.get().player).mediaPlayer.setPosition(0.35f);
		for (int i = 0; i < 3 && !tv.get().isFinishing(); i++) { // the first BACK may close the bottom bar
			tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AppRun.runFor(500);
		}
		assertTrue(tv.get().isFinishing());
		tv.pause().stop().destroy(); // what Android does with a finishing activity
		AppRun.runFor(1000);
		// The saved position 0.35 is stored as the whole percentage 35 in the movies table.
		try (Cursor c = AppUtils.getInstance(main).database.database.rawQuery("SELECT seenpercent FROM movies WHERE title = ?", new String[] { "Concert Evening" })) {
			assertTrue(c.moveToFirst());
			assertEquals(35, c.getInt(0));
		}
		click(card("Concert Evening"));
		action(0);
		TVVideoActivity player = (TVVideoActivity) AppRun.topActivity(main);
		// Opening the details again resumes at the position left, within 0.01.
		assertEquals(0.35f, ((VlcPlayer) player.player).mediaPlayer.getPosition(), 0.01f);
	}

	@Test
	public void deletedOnTheServerAndFromTheRow() throws Exception {
		click(card("Debate"));
		// Action 8 deletes the recording after the confirmation that yes() accepts.
		action(8);
		yes();
		AppRun.runFor(2000);
		for (TvheadendStub.Row r : stub.rows("finished"))
			assertFalse(r.f.toString(), "dvr0103".equals(r.f.get("uuid")));
		assertFalse(titles().toString(), titles().contains("Debate"));
		// Only the chosen recording is removed; the others stay in the row.
		assertTrue(titles().toString(), titles().contains("Concert Evening"));
	}

	@Test
	public void deleteWithTheReceiverOffFails() throws Exception {
		// The path is read before the stub is stopped, while the card still comes from the loaded
		// row.
		String file = card("Debate").folderPath;
		stub.stop(); // the receiver is switched off
		// deleteRecording reports the failure as false.
		assertFalse(app.WebifConnection.getInstance().deleteRecording(file));
	}

	@Test
	public void downloadNeedsTheFolderFromTheRecordSettings() throws Exception {
		click(card("Documentary of the Alps"));
		action(13);
		// Without a download folder, confirming the hint sends the user to SettingsRecordActivity,
		// and no download is stored yet.
		yes();
		Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsRecordActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(AppUtils.getInstance(main).database.loadDownloads(new ArrayList()).isEmpty());

		// The user picks the download folder there and confirms the hint
		Activity record = Robolectric.buildActivity(SettingsRecordActivity.class, settings).setup().get();
		AppRun.runFor(500);
		CustomListPreference folder = (CustomListPreference) ((PreferenceSettingsFragment) record.getFragmentManager()
				.findFragmentById(R.id.settings_fragment)).currentFragment.findPreference("download_location");
		folder.getOnPreferenceClickListener().onPreferenceClick(folder); // lists the device's folders
		// The first folder that the click listed is used, and it is created so it exists as on a
		// device.
		String dir = folder.getEntryValues()[0].toString();
		new File(dir).mkdirs(); // a device has its Downloads folder
		// The change listener must accept the folder; setValue then stores it as the preference
		// would after an accepted change.
		assertTrue(folder.callChangeListener(dir));
		folder.setValue(dir);
		yes();

		action(13); // back in the details

		// The download runs in a service started on the application, which is built by hand here
		// with flags 0 and start id 1.
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		Robolectric.buildService(FetchDownloadServiceTV.class, service).create().startCommand(0, 1);
		AppRun.runFor(2000);
		StorageInfo download = (StorageInfo) AppUtils.getInstance(main).database.loadDownloads(new ArrayList()).get(0);
		assertEquals(9, (int) download.getCount());
		// The download path must lie inside the chosen folder.
		assertTrue(dir + " " + download.path, download.path.startsWith(new File(dir).getPath() + "/"));
		// The written file must be exactly 4096 * 188 = 770048 bytes long.
		assertEquals(4096 * 188, new File(download.path).length());
	}

	@Test
	public void unreachableReceiverKeepsTheStoredLocations() throws Exception {
		// A location row is stored before the stub stops, so a failed fetch has something it could
		// wrongly remove.
		AppUtils.getInstance(main).database.database.execSQL("INSERT INTO locations (_id, title, enabled, name) VALUES (90, '/recordings/', 1, '')");
		int stored = AppUtils.getInstance(main).database.getLocations(0, false).getPaths().size();
		stub.stop(); // the receiver is switched off
		// The return value is ignored; only the stored locations are checked, and their count must
		// stay the same.
		app.WebifConnection.getInstance().getLocations();
		assertEquals(stored, AppUtils.getInstance(main).database.getLocations(0, false).getPaths().size());
	}
}
