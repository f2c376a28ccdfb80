/*
 * Live TV: a channel card of the main screen starts TVVideoActivity, whose player stand-in (libVLC, or
 * ExoPlayer by global_player or the channel's Bookmark) gets the stand-in's stream URL with the streaming profile while
 * the info bar shows the picon and now event; channel keys and digits zap, a channel past the free five leads to BUY.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.leanback.widget.ListRow;
import app.AppUtils;
import app.epg.Bookmark;
import app.epg.ProgramEvent;
import app.exo.ExoMediaPlayer;
import app.player.BasePlayer;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import receiver.TvheadendStub;
import vlc.playback.VlcPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveTvTest {
	private TvheadendStub stub;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tvhprofile", "pass").commit();
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** The main screen once the Favourites row holds its channels with their now events (not the "*****" placeholder). */
	private static MainActivityTV mainScreen() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end && (favourites(main).getAdapter().size() < 3 || ((ProgramEvent) favourites(main).getAdapter().get(2)).getSafeTitle().isEmpty());)
			AppRun.runFor(200);
		return main;
	}

	private static ListRow favourites(MainActivityTV main) {
		return (ListRow) ((MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment)).getAdapter().get(0);
	}

	/** Clicks the card at the index of the Favourites row (0 and 1 are the timeline and channel list tiles). */
	private static Intent click(MainActivityTV main, int index) {
		MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		fragment.getOnItemViewClickedListener().onItemClicked(null, favourites(main).getAdapter().get(index), null, favourites(main));
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	private static TVVideoActivity play(Intent intent) throws Exception {
		assertEquals(TVVideoActivity.class.getName(), intent.getComponent().getClassName());
		TVVideoActivity tv = Robolectric.buildActivity(TVVideoActivity.class, intent).setup().get();
		AppRun.runFor(500);
		return tv;
	}

	private static String url(BasePlayer player) {
		return player instanceof VlcPlayer ? ((VlcPlayer) player).mediaPlayer.getMedia().uri.toString() : ((ExoMediaPlayer) player).player.getCurrentMediaItem().uri.toString();
	}

	private String stream(String uuid) {
		return "http://127.0.0.1:" + stub.getPort() + "/stream/channel/" + uuid + "?profile=pass";
	}

	private static void press(TVVideoActivity tv, int... keys) throws Exception {
		for (int key : keys) {
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			AppRun.runFor(100);
		}
	}

	private static String text(TVVideoActivity tv, int id) {
		return ((TextView) tv.findViewById(id)).getText().toString();
	}

	/** The info bar's title, once the player's event lookup has filled it in (at most 10 s). */
	private static void assertTitle(TVVideoActivity tv, String title) throws Exception {
		ScreenUi.waitFor(() -> title.equals(text(tv, R.id.textViewTitle)), 10000);
		assertEquals(title, text(tv, R.id.textViewTitle));
	}

	@Test
	public void channelCardPlaysWithInfoBarAndZaps() throws Exception {
		MainActivityTV main = mainScreen();
		TVVideoActivity tv = play(click(main, 2));
		assertTrue(tv.player instanceof VlcPlayer);
		assertEquals(stream("ch01"), url(tv.player));
		assertTrue(tv.findViewById(R.id.textViewTitle).isShown());
		assertTitle(tv, "Nature Film");
		assertNotNull(((ImageView) tv.findViewById(R.id.imagePicon)).getDrawable());
		press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
		assertEquals(stream("ch02"), url(tv.player));
		assertTitle(tv, "Crime Series");
		press(tv, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(stream("ch04"), url(tv.player));
		assertTitle(tv, "Sports Today");
		press(tv, KeyEvent.KEYCODE_CHANNEL_DOWN);
		assertEquals(stream("ch03"), url(tv.player));
	}

	@Test
	public void globalExoPlayerUnlessTheChannelsBookmarkSaysInternal() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("global_player", "EXO").commit();
		MainActivityTV main = mainScreen();
		TVVideoActivity tv = play(click(main, 2));
		assertTrue(tv.player instanceof ExoMediaPlayer);
		assertEquals(stream("ch01"), url(tv.player));

		AppUtils.getInstance(main).updateDefaultService(new Bookmark("ch02", -1, -1, -1, null, 0, -1));
		tv = play(click(main, 3));
		assertTrue(tv.player instanceof VlcPlayer);
		assertEquals(stream("ch02"), url(tv.player));
	}

	@Test
	public void zappingPastTheFreeFiveLeadsToThePremiumDialog() throws Exception {
		// phoenix only in Favourites: sixth there, so no bouquet has it among its first five
		stub.rows("channel").get(5).f.put("tags", "tag01");
		MainActivityTV main = mainScreen();
		TVVideoActivity tv = play(click(main, 6));
		assertEquals(stream("ch05"), url(tv.player));
		press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
		assertEquals(stream("ch05"), url(tv.player));
		assertTrue(tv.isFinishing());
		Intent buy = Shadows.shadowOf(tv).getNextStartedActivity();
		assertEquals("BUY", buy.getAction());
		MainActivityTV second = Robolectric.buildActivity(MainActivityTV.class, buy).setup().get();
		AppRun.runFor(500);
		assertNotNull(second.getFragmentManager().findFragmentByTag("fragment_buy_dialog"));
	}
}
