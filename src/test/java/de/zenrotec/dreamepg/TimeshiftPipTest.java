/*
 * Timeshift and picture-in-picture: pausing a live channel with a timeshift folder set has
 * TimeshiftService's RecordStreamTask write the stand-in's stream into segment files that the player
 * then plays (and that are deleted when timeshift stops, unless dont_delete_timeshift); without a
 * folder the setup message shows. The PiP button plays a second channel in a second player. The
 * streaming profile that the setup wizard stores rides on the live and the timeshift stream requests.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import app.connection.TimeshiftManager;
import app.exo.ExoMediaPlayer;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import receiver.TvheadendStub;
import vlc.playback.VlcPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TimeshiftPipTest {
	private TvheadendStub stub;
	private File dir;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		dir = Files.createTempDirectory("timeshift").toFile();
		// a segment holds half the free space less 200 MiB: about 200 KB here, so the stream fills several
		ShadowStatFs.registerStats(dir, 102498, 102498, 102498);
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** Clicks the card of the Favourites row at the index (2 is the first channel) and starts its player. */
	private static TVVideoActivity play(int index) throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && ((ListRow) fragment.getAdapter().get(0)).getAdapter().size() < 3;)
			AppRun.runFor(200);
		ListRow favourites = (ListRow) fragment.getAdapter().get(0);
		fragment.getOnItemViewClickedListener().onItemClicked(null, favourites.getAdapter().get(index), null, favourites);
		TVVideoActivity tv = Robolectric.buildActivity(TVVideoActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		AppRun.runFor(500);
		return tv;
	}

	private static void press(TVVideoActivity tv, int key) throws Exception {
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		AppRun.runFor(300);
	}

	private static String url(Object player) {
		return player instanceof VlcPlayer ? ((VlcPlayer) player).mediaPlayer.getMedia().uri.toString() : ((ExoMediaPlayer) player).player.getCurrentMediaItem().uri.toString();
	}

	/** Sets the timeshift folder, pauses the live channel and runs the TimeshiftService that the pause starts. */
	private TVVideoActivity pauseIntoTimeshift(boolean dontDelete) throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("timeshift_dir_set", true).putString("timeshift_location", dir.getAbsolutePath())
				.putBoolean("dont_delete_timeshift", dontDelete).putString("tvhprofile", "pass").commit(); // the wizard's streaming profile
		TVVideoActivity tv = play(2);
		press(tv, KeyEvent.KEYCODE_MEDIA_PAUSE);
		for (Intent service; (service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (TimeshiftService.class.getName().equals(service.getComponent().getClassName()))
				Robolectric.buildService(TimeshiftService.class, service).create().startCommand(0, 1);
		AppRun.runFor(3000);
		return tv;
	}

	/** BACK hides the info bar, then asks to stop timeshift: yes. */
	private static void stopTimeshift(TVVideoActivity tv) throws Exception {
		press(tv, KeyEvent.KEYCODE_BACK);
		press(tv, KeyEvent.KEYCODE_BACK);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(1000);
	}

	@Test
	public void pausingRecordsSegmentsPlaysThemAndPipRunsBeside() throws Exception {
		TVVideoActivity tv = pauseIntoTimeshift(false);
		String playing = url(tv.player);
		assertTrue(playing, playing.matches("file://" + dir.getAbsolutePath() + "/timeshift[1-9]\\.ts"));
		byte[] segment = Files.readAllBytes(new File(playing.substring(7)).toPath());
		// the stand-in's packets: sync byte 0x47, then the channel's uuid
		assertTrue(new String(segment, StandardCharsets.ISO_8859_1).contains("\u0047\0\0\0ch01"));
		assertTrue(stub.streamed.toString(), stub.streamed.contains("/stream/channel/ch01?profile=pass"));
		assertTrue(TimeshiftManager.getInstance(tv).active);

		stopTimeshift(tv);
		assertEquals(0, dir.list().length);
		assertEquals("http://127.0.0.1:" + stub.getPort() + "/stream/channel/ch01?profile=pass", url(tv.player));

		android.preference.PreferenceManager.getDefaultSharedPreferences(tv).edit()
				.putString("pip_decoder", "EXO").putInt("pip_size", 0).putInt("pip_pos", 1).commit();
		press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
		tv.findViewById(R.id.imageButtonPiP).performClick();
		AppRun.runFor(1000);
		ChannelListFragment list = ChannelListFragment.instance;
		list.onItemClicked(null, null, null, list.channels.get(2));
		AppRun.runFor(1000);
		assertTrue(tv.pipPlayer instanceof ExoMediaPlayer);
		assertEquals("http://127.0.0.1:" + stub.getPort() + "/stream/channel/ch03?profile=pass", url(tv.pipPlayer));
		assertEquals("http://127.0.0.1:" + stub.getPort() + "/stream/channel/ch01?profile=pass", url(tv.player));
		assertEquals(320, tv.findViewById(R.id.player_surface_pip).getLayoutParams().width);
	}

	@Test
	public void withoutFolderTheSetupMessageAndDontDeleteKeepsTheSegments() throws Exception {
		TVVideoActivity tv = play(2);
		press(tv, KeyEvent.KEYCODE_MEDIA_PAUSE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tv.getString(R.string.timeshift_dir_setup_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(TimeshiftManager.getInstance(tv).active);

		tv = pauseIntoTimeshift(true);
		assertTrue(url(tv.player).startsWith("file://"));
		stopTimeshift(tv);
		// the first segment too, which playing on from the later ones would otherwise have deleted
		assertTrue(java.util.Arrays.asList(dir.list()).contains("timeshift.ts"));
	}
}
