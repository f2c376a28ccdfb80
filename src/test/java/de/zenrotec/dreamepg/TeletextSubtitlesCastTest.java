/*
 * On a channel started from the main screen, the red key opens teletext when the stream has a Teletext
 * track, a page put into TeletextStore shows in the TeletextView and the keys move between pages; a subtitle
 * event shows its text over the video; the cast button lists no devices without error.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import androidx.leanback.widget.ListRow;
import app.AppUtils;
import app.player.CastManager;
import de.zenrotec.dreamepg.chromecast.CustomMediaRouteActionProvider;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.interfaces.IMedia;
import receiver.TvheadendStub;
import teletext.TeletextPage;
import teletext.TeletextStore;
import vlc.playback.VlcPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TeletextSubtitlesCastTest {
	/**
	 * A new stub receiver is started from the data file before each test and stopped after it, and
	 * AppRun.setUp points the app at its port.
	 */
	private TvheadendStub stub;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		// TeletextStore.pages is static, so it is cleared here, or pages added in one test would
		// still be there in the next.
		TeletextStore.pages.clear();
	}

	@After
	public void stop() { stub.stop(); }
	private static TVVideoActivity play() throws Exception { // the player of the first channel card of Favourites
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		// Polls in 200 ms steps until the adapter exists, has a first row and that row holds at
		// least three cards, or until 20 seconds have passed.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && (fragment.getAdapter() == null || fragment.getAdapter().size() == 0
				|| ((ListRow) fragment.getAdapter().get(0)).getAdapter().size() < 3);)
			AppRun.runFor(200);
		ListRow row = (ListRow) fragment.getAdapter().get(0);
		// Index 2 is why the loop waits for three cards; the click starts the player activity, and
		// the shadow of the main activity records its intent.
		fragment.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(2), null, row);
		// Building TVVideoActivity from the recorded intent gives it the same extras that the
		// click put into the launch.
		TVVideoActivity tv = Robolectric.buildActivity(TVVideoActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		AppRun.runFor(1000); // the now/next refresh after the start
		return tv;
	}

	/**
	 * Each key goes in as a down and up pair, with 100 ms run after it, so what one key posts is
	 * handled before the next key; digit runs such as 1, 0, 0 depend on that order.
	 */
	private static void press(TVVideoActivity tv, int... keys) throws Exception {
		for (int key : keys) {
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			AppRun.runFor(100);
		}
	}

	private static TVVideoActivity teletext() throws Exception { // the red key (teletext by default)
		TVVideoActivity tv = play();
		press(tv, KeyEvent.KEYCODE_PROG_RED);
		assertNull(tv.teletextView); // no Teletext track: the key does nothing
		((VlcPlayer) tv.player).mediaPlayer.getMedia().tracks.add(new IMedia.Track(IMedia.Track.TEXT, "Teletext"));
		press(tv, KeyEvent.KEYCODE_PROG_RED);
		return tv;
	}

	private static TeletextPage page(int number, String text) {
		TeletextPage page = new TeletextPage(number);
		// Row 0 is the number after four spaces, for example "    100 TELETEXT HEADER", and row 5
		// is the body.
		page.rows[0] = "    " + number + " TELETEXT HEADER";
		page.rows[5] = text; // a three-digit number in it is a link
		return page;
	}

	@Test
	public void teletextPageShowsAndKeysMoveBetweenPages() throws Exception {
		TVVideoActivity tv = teletext();
		// Page 100 is added first and is the one shown, as rows[5] is "News 101"; page 101 is only
		// stored until its link is followed.
		TeletextStore.addPage(page(100, "News 101"), tv);
		TeletextStore.addPage(page(101, "Weather"), tv);
		assertEquals(View.VISIBLE, tv.teletextView.getVisibility());
		assertEquals("News 101", tv.teletextView.rows[5]);
		tv.teletextView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1920, 1080, android.graphics.Bitmap.Config.ARGB_8888)));
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER); // the link "101" on the page
		assertEquals(101, tv.teletextView.currentPage);
		assertEquals("Weather", tv.teletextView.rows[5]);
		// LEFT and RIGHT step to the previous and next stored page, here from 101 to 100 and back.
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(100, tv.teletextView.currentPage);
		press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(101, tv.teletextView.currentPage);
		// Three digits jump straight to a page, here 1, 0, 0 to 100.
		press(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
		assertEquals(100, tv.teletextView.currentPage);
	}

	@Test
	public void aMissingPageSaysSoAndShowsWhenItArrives() throws Exception {
		TVVideoActivity tv = teletext();
		TeletextStore.addPage(page(100, "Index"), tv);
		// Page 199 is not stored, so a toast says it is missing, the view stays on 100 and keeps
		// 199 as missingPage.
		press(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
		assertEquals(tv.getString(R.string.teletext_page_na), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(100, tv.teletextView.currentPage);
		assertEquals(Integer.valueOf(199), tv.teletextView.missingPage);
		TeletextStore.addPage(page(199, "Late page"), tv); // the waited-for page comes in
		// When the page kept as missingPage arrives, addPage switches the view to it without
		// another key.
		assertEquals(199, tv.teletextView.currentPage);
		assertEquals("Late page", tv.teletextView.rows[5]);
	}

	@Test
	public void subtitleEventShowsItsTextOverTheVideo() throws Exception {
		TVVideoActivity tv = play();
		AppUtils.getInstance(tv).notifyListeners("Hello there", "SUBTITLE_AVAILABLE"); // as TaskRunnable kind 15 posts a line
		View line = tv.findViewById(R.id.textViewSubtitlesLine1);
		assertTrue(line.isShown());
		assertEquals("Hello there", ((android.widget.TextView) line).getText().toString());
		AppRun.runFor(100); // laid out
		int[] at = new int[2]; line.getLocationInWindow(at);
		// The top of the line must be below the top of the window and its bottom inside the decor
		// view's height, so the whole line is on screen.
		assertTrue(at[1] > 0 && at[1] + line.getHeight() <= tv.getWindow().getDecorView().getHeight());
	}

	@Test
	public void castButtonListsNoDevices() throws Exception {
		TVVideoActivity tv = play();
		VlcPlayer player = (VlcPlayer) tv.player;
		CastManager cast = CastManager.getInstance(tv, player);
		// With no devices the cast context reports NO_DEVICES_AVAILABLE, and scanning then adds no
		// discoverers.
		assertEquals(com.google.android.gms.cast.framework.CastState.NO_DEVICES_AVAILABLE, cast.castContext.getCastState());
		cast.scanDevices("Living room", player.libVlc, player);
		assertTrue(cast.discoverers.isEmpty());
		ContextThemeWrapper themed = new ContextThemeWrapper(tv, R.style.Theme_ZenroTec_Material_Dark); // an options menu's AppCompat theme
		String receiver = new de.zenrotec.dreamepg.chromecast.CustomCastOptionsProvider().getCastOptions(themed).getReceiverApplicationId();
		CustomMediaRouteActionProvider button = new CustomMediaRouteActionProvider(themed);
		// The control category is the Cast category plus the receiver id from the options
		// provider, so the chooser looks only for routes of that receiver.
		button.setRouteSelector(new androidx.mediarouter.media.MediaRouteSelector.Builder().addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/" + receiver).build());
		assertTrue(button.onCreateActionView() instanceof androidx.mediarouter.app.MediaRouteButton);
		// The chooser dialog comes from the button's dialog factory; with no routes found, its
		// list adapter holds zero entries.
		androidx.mediarouter.app.MediaRouteChooserDialog chooser = button.getDialogFactory().onCreateChooserDialogFragment().onCreateChooserDialog(themed, null);
		chooser.setRouteSelector(button.getRouteSelector());
		chooser.show();
		assertTrue(chooser.isShowing());
		assertEquals(0, ((android.widget.ListView) chooser.findViewById(androidx.mediarouter.R.id.mr_chooser_list)).getAdapter().getCount());
	}
}
