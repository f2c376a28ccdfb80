/*
 * Single-channel EPG and event details: a long press on a bouquet's channel list tile opens
 * ChannelEpgFragment with the first channel's events from the Database in time order; an event opens
 * VideoDetailsFragment, whose record action creates the timer on the stand-in; an event with a timer
 * offers to delete it, protected actions ask for the PIN, and the settings action opens the channel
 * EPG settings; the IMDb search of a title opens its search page; a channel card with a player of its
 * own opens its details, also when its tag names no known bouquet.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import app.AppUtils;
import app.connection.FragmentNavigator;
import app.epg.Bookmark;
import app.epg.EventHolder;
import app.epg.ProgramEvent;
import app.transfer.DreamFragment;
import de.zenrotec.dreamepg.leanback.ChannelEpgFragment;
import de.zenrotec.dreamepg.leanback.ImageCardViewBase;
import de.zenrotec.dreamepg.settings.SettingsChannelEPGActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ChannelEpgDetailsTest {
	private TvheadendStub stub;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
	}

	@After
	public void stop() {
		stub.stop();
	}

	/**
	 * The main screen with the channel EPG that a long press on the first row's channel list tile opens,
	 * once the EPG update that the main screen posts 15 s after it shows has stored the channels' events.
	 */
	private static MainActivityTV channelEpg() throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(true);
		longClickable(main.getWindow().getDecorView()).performLongClick();
		AppRun.runFor(1000);
		return main;
	}

	private static View longClickable(View view) {
		if (view instanceof ImageCardViewBase && view.isLongClickable())
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (longClickable(((ViewGroup) view).getChildAt(i)) != null)
				return longClickable(((ViewGroup) view).getChildAt(i));
		return null;
	}

	/** Opens the details of the channel EPG's event with the title. */
	private static void details(MainActivityTV main, String title) throws Exception {
		ScreenUi.click(ChannelEpgFragment.mFragment.getView(), title);
		AppRun.runFor(500);
	}

	@Test
	public void channelEpgListsTheEventsInOrderAndRecordsOne() throws Exception {
		MainActivityTV main = channelEpg();
		assertEquals("ch01", ChannelEpgFragment.currentChannel.getServiceRef());
		List<String> listed = new ArrayList<>();
		for (EventHolder event : ChannelEpgFragment.mFragment.channelEntries)
			listed.add(event.summary + "@" + event.startTime.getTime() / 1000);
		List<String> expected = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (TvheadendStub.Row row : stub.rows("event"))
			if ("ch01".equals(row.f.get("channel")) && Long.parseLong(row.f.get("stop")) > now)
				expected.add(row.f.get("title") + "@" + row.f.get("start"));
		assertEquals(expected, listed);
		assertNotNull(ScreenUi.find(ChannelEpgFragment.mFragment.getView(), "Quiz Show"));

		details(main, "Crime Series");
		ScreenUi.click(main.getWindow().getDecorView(), main.getString(R.string.details_record_1));
		assertTrue(ScreenUi.waitFor(() -> stub.rows("upcoming").size() == 3, 5000));
		TvheadendStub.Row timer = stub.rows("upcoming").get(2);
		assertEquals("ch01", timer.f.get("channel"));
		assertEquals("Crime Series", timer.f.get("title"));
		assertEquals(expected.get(1).split("@")[1], timer.f.get("start"));
	}

	@Test
	public void channelEpgStaysOpenWhenChannelDataArrives() throws Exception {
		MainActivityTV main = channelEpg();
		assertNotNull(main.getFragmentManager().findFragmentByTag("ChannelEPG"));
		AppUtils.getInstance(main).notifyListeners(null, "CHANNEL_DATA_AVAILABLE");
		AppRun.runFor(500);
		assertNotNull(main.getFragmentManager().findFragmentByTag("ChannelEPG"));
		assertNotNull(ScreenUi.find(ChannelEpgFragment.mFragment.getView(), "Quiz Show"));
	}

	@Test
	public void detailsActionsFollowTheirRules() throws Exception {
		MainActivityTV main = channelEpg();
		details(main, "Quiz Show");
		View root = main.getWindow().getDecorView();
		assertNull(ScreenUi.find(root, main.getString(R.string.details_record_1)));
		ScreenUi.click(root, main.getString(R.string.menu_delete));
		assertTrue(ScreenUi.waitFor(() -> stub.rows("upcoming").size() == 1, 5000));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("check_password_protection", true).putBoolean("check_password_protect_settings", true)
				.putString("pin1", "1").putString("pin2", "2").putString("pin3", "3").putString("pin4", "4").commit();
		details(main, "Crime Series");
		ScreenUi.click(root, main.getString(R.string.details_record_1));
		assertNotNull(main.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
		assertEquals(1, stub.rows("upcoming").size());

		ViewGroup actions = ChannelEpgFragment.mFragment.getView().findViewById(androidx.leanback.R.id.mediaItemActionsContainer);
		actions.getChildAt(0).performClick();
		Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsChannelEPGActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void imdbSearchOpensTheSearchPage() throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(false);
		DreamFragment.openImdbSearch("Quiz Show", true);
		Intent search = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(search);
		assertEquals(Intent.ACTION_VIEW + " http://www.imdb.com/find?q=Quiz%20Show", search.getAction() + " " + search.getDataString());
	}

	@Test
	public void channelWithItsOwnPlayerOpensItsDetailsAlsoWhenItsTagIsUnknown() throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(false);
		AppUtils.getInstance(main).updateDefaultService(new Bookmark("ch01", -1, -1, -1, "org.videolan.vlc", 0, -1));
		ProgramEvent card = (ProgramEvent) ScreenUi.row(main, 0).getAdapter().get(2);
		card.shortDescription = "Favorites"; // the tag renamed since the row was read
		ScreenUi.fragment(main).getOnItemViewClickedListener().onItemClicked(null, card, null, ScreenUi.row(main, 0));
		AppRun.runFor(1000);
		assertTrue(FragmentNavigator.detailsOverlayActive);
	}
}
