/*
 * Grid EPG: the GUIDE key of the main screen opens TimelineActivity, whose DreamTimelineTVView
 * shows the current bouquet's channels with the stand-in's events at their times; the menu's next day
 * shows the next day's events; an event recorded from its details becomes a timer on the stand-in; a
 * channel past the free five asks to buy, and the timeline settings ask for the PIN when protected.
 * Keys reach the screens as a remote sends them: OK and ENTER on the grid open the details.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import app.connection.FragmentNavigator;
import app.epg.ProgramEvent;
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
import timeline.EventSearch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TimelineTest {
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
	 * The grid as the GUIDE key of the main screen opens it (row -1) or the timeline tile of a bouquet row,
	 * drawn once its first channel has events and its loads are done.
	 */
	private static TimelineActivity grid(int row) throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(false);
		if (row < 0) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GUIDE));
		} else
			ScreenUi.fragment(main).getOnItemViewClickedListener().onItemClicked(null, ScreenUi.row(main, row).getAdapter().get(0), null, ScreenUi.row(main, row));
		TimelineActivity grid = (TimelineActivity) AppRun.topActivity(main);
		ScreenUi.waitFor(() -> draw(grid) && shown("ch01").size() > 1 && grid.timelineView.selectedEvent != null
				&& app.action.TaskManager.getInstance(grid).tasks.isEmpty() && !grid.timelineView.loading, 20000);
		return grid;
	}

	private static boolean draw(TimelineActivity grid) {
		View root = grid.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	/** A remote's key press on the grid, between two frames (the grid draws what its loader brought before the key). */
	private static void key(TimelineActivity grid, int code) throws Exception {
		draw(grid);
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppRun.runFor(500);
		draw(grid);
	}

	/** The events that the grid shows in the channel's row, as title@start-stop (epoch seconds). */
	private static List<String> shown(String serviceRef) {
		List<String> list = new ArrayList<>();
		for (EventSearch channel : DreamTimelineTVView.channels)
			if (serviceRef.equals(channel.serviceRef))
				for (Object o : channel.events)
					if (!((ProgramEvent) o).linked)
						list.add(((ProgramEvent) o).getTitle() + "@" + ((ProgramEvent) o).start.getTime() / 1000 + "-" + ((ProgramEvent) o).end.getTime() / 1000);
		return list;
	}

	/** The stand-in's events of the channel in file order, as title@start-stop. */
	private List<String> stubbed(String channel) {
		List<String> list = new ArrayList<>();
		for (TvheadendStub.Row row : stub.rows("event"))
			if (channel.equals(row.f.get("channel")))
				list.add(row.f.get("title") + "@" + row.f.get("start") + "-" + row.f.get("stop"));
		return list;
	}

	@Test
	public void gridShowsTheBouquetsEventsAndTheNextDay() throws Exception {
		TimelineActivity grid = grid(-1);
		assertEquals("Favourites", DreamTimelineTVView.selectedBouquet.bouquetName);
		List<String> rows = new ArrayList<>();
		for (EventSearch channel : DreamTimelineTVView.channels)
			rows.add(channel.serviceRef);
		assertEquals(List.of("ch01", "ch02", "ch03", "ch04", "ch05", "ch06", "ch07"), rows);
		List<String> ch01 = stubbed("ch01");
		assertTrue(ch01.containsAll(shown("ch01")));
		assertTrue(shown("ch01").containsAll(ch01.subList(0, 2)));
		assertTrue(grid.timelineView.selectedEvent.isLive());

		key(grid, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.layoutTimelineMenu).getVisibility());
		grid.findViewById(R.id.buttonPlusDay).performClick();
		ScreenUi.waitFor(() -> shown("ch01").contains(ch01.get(12)), 10000);
		assertTrue(ch01.containsAll(shown("ch01")));
		assertTrue(shown("ch01").contains(ch01.get(9)));
		assertFalse(shown("ch01").contains(ch01.get(0)));
		assertFalse(shown("ch01").contains(ch01.get(1)));
	}

	@Test
	public void recordingAnEventCreatesTheTimer() throws Exception {
		TimelineActivity grid = grid(1);
		assertEquals("HD Channels", DreamTimelineTVView.selectedBouquet.bouquetName);
		assertEquals(3, DreamTimelineTVView.channels.size());
		key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
		ProgramEvent next = grid.timelineView.selectedEvent;
		assertEquals(stubbed("ch01").get(2).split("@")[0], next.getTitle());
		key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(FragmentNavigator.detailsOverlayActive);
		ScreenUi.click(grid.getWindow().getDecorView(), grid.getString(R.string.details_record_1));
		assertTrue(ScreenUi.waitFor(() -> stub.rows("upcoming").size() == 3, 5000));
		TvheadendStub.Row timer = stub.rows("upcoming").get(2);
		assertEquals("ch01", timer.f.get("channel"));
		assertEquals(next.getTitle(), timer.f.get("title"));
		assertEquals(String.valueOf(next.start.getTime() / 1000), timer.f.get("start"));
	}

	@Test
	public void tapInTheFirstRowPicksItsChannel() throws Exception {
		TimelineActivity grid = grid(-1);
		DreamTimelineTVView view = grid.timelineView;
		assertTrue(view.border > 5);
		// A tap near the bottom of the first row, at now: the grid draws rows and times past its border
		long shownFrom = view.startDate.getTimeInMillis() + Math.round(view.shiftX) * -1 / 10 * 60 * 1000;
		float x = DreamTimelineTVView.channelColumnWidth + view.border + (System.currentTimeMillis() - shownFrom) / 60000 * 10;
		float y = DreamTimelineTVView.headerHeight + view.border + DreamTimelineTVView.shiftY + DreamTimelineTVView.rowHeight - 5;
		DreamTimelineTVView.handleClick(view, x, y, false, false);
		assertEquals("ch01", view.selectedEvent.getServiceRef());
	}

	@Test
	public void gridActionsKeepTheirLocks() throws Exception {
		TimelineActivity grid = grid(-1);
		for (int i = 0; i < 5; i++)
			key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("ch06", grid.timelineView.selectedEvent.getServiceRef());
		key(grid, KeyEvent.KEYCODE_ENTER);
		assertTrue(FragmentNavigator.detailsOverlayActive);
		ScreenUi.click(grid.getWindow().getDecorView(), grid.getString(R.string.details_stream));
		assertNotNull(grid.getFragmentManager().findFragmentByTag("fragment_buy_dialog"));
		assertNull(Shadows.shadowOf(grid).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("check_password_protection", true).putBoolean("check_password_protect_settings", true)
				.putString("pin1", "1").putString("pin2", "2").putString("pin3", "3").putString("pin4", "4").commit();
		key(grid, KeyEvent.KEYCODE_MENU);
		grid.findViewById(R.id.buttonSettings).performClick();
		AppRun.runFor(500);
		assertNotNull(grid.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
		assertNull(Shadows.shadowOf(grid).getNextStartedActivity());
	}
}
