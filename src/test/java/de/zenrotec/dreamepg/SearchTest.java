/*
 * Search and the event and movie lists: the main screen's search button opens SearchActivity,
 * where a typed title lists the stand-in's running events of that title and a result plays its channel;
 * an empty query lists nothing, a channel name finds the channels; the event list (ListActivityTVEvent,
 * as its genre cards start it) shows the running events and a genre card filters them; the movie list
 * shows the recordings that the main screen's refresh tile stored.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import app.epg.ProgramEvent;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;

/**
 * Each test runs under Robolectric with a 960x540 dp landscape television configuration and gets
 * its own TvheadendStub, started in start and stopped in stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchTest {
	/**
	 * The expected values come from this stub's rows, read by running and recordings, so the
	 * assertions compare against the same data the app loaded rather than fixed lists.
	 */
	private TvheadendStub stub;

	@Before
	public void start() throws Exception {
		// getPort gives the port the stub actually listens on, and setUp writes it into the
		// connection settings before any test builds an activity.
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
	}

	@After
	public void stop() {
		// Stopping the stub after each test frees its port for the next test's stub.
		stub.stop();
	}

	private static SearchActivity search(MainActivityTV main) throws Exception {
		// Clicks the leanback title orb on the main screen; topActivity returns the activity that
		// click started, and the cast fails if it is not SearchActivity.
		main.findViewById(androidx.leanback.R.id.title_orb).performClick();
		return (SearchActivity) AppRun.topActivity(main);
	}

	private static ObjectAdapter results(SearchActivity search, int row) {
		SearchFragment fragment = (SearchFragment) search.getFragmentManager().findFragmentById(R.id.search_fragment);
		// Returns null while the fragment has no row at that index yet, which lets waitFor poll
		// until the row appears; row 0 holds event matches and row 1 channel matches.
		return fragment.rowsAdapter.size() > row ? ((ListRow) fragment.rowsAdapter.get(row)).getAdapter() : null;
	}

	/** The channels and titles of a row's events, as channel:title. */
	private static List<String> events(ObjectAdapter row) {
		List<String> list = new ArrayList<>();
		// The null check in the loop turns a missing row into an empty list.
		for (int i = 0; row != null && i < row.size(); i++)
			list.add(((ProgramEvent) row.get(i)).getServiceRef() + ":" + ((ProgramEvent) row.get(i)).getTitle());
		// Sorting makes the comparison with running independent of the order in which the app
		// fills the row.
		java.util.Collections.sort(list);
		return list;
	}

	/** The stand-in's events running now whose title contains the text and whose genre code is one of the given, as channel:title. */
	private List<String> running(String text, String... genres) {
		List<String> list = new ArrayList<>();
		// The stub's start and stop fields are in seconds, so an event counts as running when
		// start <= now < stop; with no genres given, any genre passes.
		long now = System.currentTimeMillis() / 1000;
		for (TvheadendStub.Row row : stub.rows("event"))
			if (Long.parseLong(row.f.get("start")) <= now && Long.parseLong(row.f.get("stop")) > now && row.f.get("title").contains(text)
					&& (genres.length == 0 || List.of(genres).contains(row.f.get("genre"))))
				list.add(row.f.get("channel") + ":" + row.f.get("title"));
		java.util.Collections.sort(list);
		return list;
	}

	@Test
	public void searchListsTheMatchingEventsAndPlaysOne() throws Exception {
		SearchActivity search = search(ScreenUi.mainScreen(true));
		((EditText) search.findViewById(androidx.leanback.R.id.lb_search_text_editor)).setText("Nature");
		// Setting the text alone triggers the search, without an editor action; waitFor polls up
		// to 5 s for row 0.
		ScreenUi.waitFor(() -> results(search, 0) != null, 5000);
		assertEquals(running("Nature"), events(results(search, 0)));
		// The size check pins exactly two matches, so the comparison above cannot pass with both
		// lists empty.
		assertEquals(2, results(search, 0).size());

		// click finds the "Nature Film" text and clicks its nearest clickable ancestor; the next
		// started activity must be the player, with the static currentChannel set to the clicked
		// item.
		ScreenUi.click(search.getWindow().getDecorView(), "Nature Film");
		Intent play = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(TVVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("Nature Film", TVVideoActivity.currentChannel.getTitle());
	}

	@Test
	public void emptyQueryListsNothingAndChannelNamesFindChannels() throws Exception {
		// Only the now events are needed here, so the main screen does not wait for the full EPG.
		SearchActivity search = search(ScreenUi.mainScreen(false));
		EditText text = search.findViewById(androidx.leanback.R.id.lb_search_text_editor);
		// Submits the still empty editor as a search.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.runFor(1000);
		assertNull(results(search, 0));
		assertNull(ShadowDialog.getLatestDialog());
		// After a second of looper time an empty query has produced no result rows, no dialog and
		// no started activity.
		assertNull(Shadows.shadowOf(search).getNextStartedActivity());

		text.setText("ZDF");
		// Channel matches appear in row 1, which waitFor polls up to 5 s.
		ScreenUi.waitFor(() -> results(search, 1) != null, 5000);
		List<String> channels = new ArrayList<>();
		for (int i = 0; i < results(search, 1).size(); i++)
			channels.add(((ProgramEvent) results(search, 1).get(i)).getServiceName());
		// This list is not sorted, so the order ZDF before ZDFinfo is part of the assertion.
		assertEquals(List.of("ZDF", "ZDFinfo"), channels);
	}

	@Test
	public void genreCardFiltersTheRunningEvents() throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(true);
		// The event list is built directly with a plain intent, so it shows all running events
		// unfiltered.
		Activity list = Robolectric.buildActivity(ListActivityTVEvent.class, new Intent(main, ListActivityTVEvent.class)).setup().get();
		AppRun.runFor(1000);
		// Row 1 of the list fragment holds the events; running("") matches every running title.
		assertEquals(running(""), events(((ListRow) ((ListFragmentTVEvent) list.getFragmentManager().findFragmentById(android.R.id.content)).rowsAdapter.get(1)).getAdapter()));

		// The news card is found by its localized text; clicking it starts a new
		// ListActivityTVEvent, which topActivity returns.
		ScreenUi.click(list.getWindow().getDecorView(), list.getString(R.string.genre_news));
		Activity filtered = AppRun.topActivity(list);
		ListFragmentTVEvent fragment = (ListFragmentTVEvent) filtered.getFragmentManager().findFragmentById(android.R.id.content);
		// Only running events whose genre field is 32, 34, 35 or 36 may appear, and the next line
		// requires exactly two of them.
		assertEquals(running("", "32", "34", "35", "36"), events(((ListRow) fragment.rowsAdapter.get(1)).getAdapter()));
		assertEquals(2, ((ListRow) fragment.rowsAdapter.get(1)).getAdapter().size());
	}

	/** The finished recordings that the movie list shows, in its order (its rows after genre, sort and locations). */
	private List<String> recordings(Activity list) {
		List<String> finished = new ArrayList<>();
		for (TvheadendStub.Row row : stub.rows("finished"))
			finished.add(row.f.get("title"));
		List<String> shown = new ArrayList<>();
		ListFragmentTVMovie fragment = (ListFragmentTVMovie) list.getFragmentManager().findFragmentById(android.R.id.content);
		// Rows 0 to 2 are skipped; only cards whose title is one of the stub's finished recordings
		// are kept, in row and card order.
		for (int r = 3; r < fragment.rowsAdapter.size(); r++)
			for (int i = 0; i < ((ListRow) fragment.rowsAdapter.get(r)).getAdapter().size(); i++)
				if (finished.contains(((ProgramEvent) ((ListRow) fragment.rowsAdapter.get(r)).getAdapter().get(i)).getTitle()))
					shown.add(((ProgramEvent) ((ListRow) fragment.rowsAdapter.get(r)).getAdapter().get(i)).getTitle());
		return shown;
	}

	@Test
	public void movieListShowsTheRecordingsByNameAndDate() throws Exception {
		MainActivityTV main = ScreenUi.mainScreen(false);
		// Row 3 of the main screen must be the All row; clicking its first card goes through the
		// fragment's own click listener.
		ListRow all = ScreenUi.row(main, 3);
		assertEquals("All", all.getHeaderItem().getName());
		ScreenUi.fragment(main).getOnItemViewClickedListener().onItemClicked(null, all.getAdapter().get(0), null, all);
		// Polls the Database up to 10 s until at least three movies are stored before the movie
		// list is opened.
		ScreenUi.waitFor(() -> app.AppUtils.getInstance(main).database.queryMovies(null, 0, 0, true, false, null).getCount() >= 3, 10000);
		Activity list = Robolectric.buildActivity(ListActivityTVMovie.class, new Intent(main, ListActivityTVMovie.class)).setup().get();
		AppRun.runFor(500);
		// The default order is by name.
		assertEquals(List.of("Concert Evening", "Debate", "Documentary of the Alps"), recordings(list));

		ListFragmentTVMovie fragment = (ListFragmentTVMovie) list.getFragmentManager().findFragmentById(android.R.id.content);
		ListRow sort = (ListRow) fragment.rowsAdapter.get(1);
		// Row 1 is the sort row; its item 1 starts a new list activity whose order follows the
		// recordings' dates, read through topActivity.
		fragment.getOnItemViewClickedListener().onItemClicked(null, sort.getAdapter().get(1), null, sort);
		assertEquals(List.of("Documentary of the Alps", "Concert Evening", "Debate"), recordings(AppRun.topActivity(list)));
	}
}
