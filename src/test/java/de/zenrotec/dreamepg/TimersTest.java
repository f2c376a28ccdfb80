/*
 * Timers and autotimers: "Record" in an event's details creates the DVR entry on the
 * stand-in with the padding of the record settings, its upcoming grid lists it as the app reads it
 * back, and the main screen's timer list shows it; the Tvheadend timer editor (LocationDialog)
 * sends a changed start time to the stand-in; deleting a timer in the list cancels it on the
 * stand-in and the list reloads without it, then and after the next reload; Back from a timer's
 * details shows the timer list again; the autotimer update reads the stand-in's autorecs; a
 * refused record shows the error dialog; the timer editor's open repeat choice closes when the
 * screen is recreated.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.MultiActionsProvider.MultiAction;
import app.AppUtils;
import app.WebifConnection;
import app.action.AutoTimerEvent;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.epg.MenuActions;
import app.epg.ProgramEvent;
import app.timer.edit.LocationDialog;
import app.timer.edit.TimerData;
import app.timer.edit.TimerEditFragment;
import de.zenrotec.dreamepg.leanback.ActionClickListener;
import de.zenrotec.dreamepg.leanback.TimerListFragment;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TimersTest {
	private TvheadendStub stub;
	private MainActivityTV main;
	private MainFragmentTV browse;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		main = ScreenUi.mainScreen(false);
		browse = ScreenUi.fragment(main);
		// until the row shows the running events and the Database holds the stand-in's two upcoming timers
		ScreenUi.waitFor(() -> card("Quiz Show") != null && app.format.Database.parseTimers(AppUtils.getInstance(main).database.getTimersCursor(0)).size() == 2, 20000);
	}

	@After
	public void stop() {
		stub.stop();
	}

	private ListRow row(String name) {
		for (int i = 0; i < browse.rowsAdapter.size(); i++)
			if (browse.rowsAdapter.get(i) instanceof ListRow && name.equals(((ListRow) browse.rowsAdapter.get(i)).getHeaderItem().getName()))
				return (ListRow) browse.rowsAdapter.get(i);
		return null;
	}

	/** The card of the running event of that title in the "Favourites" row, or null. */
	private ProgramEvent card(String title) {
		ListRow favourites = row("Favourites");
		for (int i = 0; favourites != null && i < favourites.getAdapter().size(); i++)
			if (title.equals(((ProgramEvent) favourites.getAdapter().get(i)).getTitle()))
				return (ProgramEvent) favourites.getAdapter().get(i);
		return null;
	}

	/** Long press on the card of the running event of that title, then "Record" in its details. */
	private void record(String title) throws Exception {
		AppUtils.getInstance(main).fireEvent(card(title), "CARD_VIEW_LONG_CLICK");
		AppRun.runFor(1000);
		new ActionClickListener(VideoDetailsFragment.instance).onActionClicked(new Action(4));
		AppRun.runFor(2000);
	}

	/** The timer list that the main screen's "Timers" row opens. */
	private TimerListFragment timerList() throws Exception {
		browse.getOnItemViewClickedListener().onItemClicked(null, row("Timers").getAdapter().get(0), null, row("Timers"));
		AppRun.runFor(2000);
		return FragmentNavigator.getInstance().timerList;
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(TimerListFragment list) {
		return (List<String>) list.rowItems.stream().map(item -> ((MenuActions) item).channel.getTitle()).collect(Collectors.toList());
	}

	private TvheadendStub.Row upcoming(String title) {
		return stub.rows("upcoming").stream().filter(r -> title.equals(r.f.get("title"))).findFirst().orElse(null);
	}

	@Test
	public void recordedEventIsOnTheServerAndInTheList() throws Exception {
		AppPreferences.init(main).setInt(5, "timer_before");
		AppPreferences.init(main).setInt(10, "timer_after");
		record("Quiz Show");
		TvheadendStub.Row entry = upcoming("Quiz Show");
		assertNotNull(stub.rows("upcoming").toString(), entry);
		assertEquals("ch03 5 10", entry.f.get("channel") + " " + entry.f.get("start_extra") + " " + entry.f.get("stop_extra"));
		List<String> listed = titles(timerList());
		assertTrue(listed.toString(), listed.contains("Quiz Show"));
		// The app's own timer update reads it back from the stand-in's upcoming grid
		assertTrue(WebifConnection.getInstance().getTimers(false, false).stream().anyMatch(t -> "Quiz Show".equals(((TimerData) t).name) && ((TimerData) t).state == 2));
	}

	@Test
	public void editedStartTimeReachesTheServer() throws Exception {
		// The editor as DreamFragment.showTimerEditor opens it for a listed timer
		TimerData listed = AppUtils.getInstance(main).findTimer(((MenuActions) timerList().rowItems.get(0)).channel, false);
		TimerEditFragment.timer = new ProgramEvent(listed.toTimer());
		TimerEditFragment.lastTimer = new ProgramEvent(listed.toTimer());
		TimerEditFragment.newTimer = false;
		LocationDialog editor = new LocationDialog();
		main.getFragmentManager().beginTransaction().add(R.id.main_frame, editor).commit();
		AppRun.runFor(1000);
		((TextView) editor.getView().findViewById(R.id.textViewStartTime)).setText("19:05");
		main.getFragmentManager().beginTransaction().remove(editor).commit();
		AppRun.runFor(2000);
		Calendar start = Calendar.getInstance(); // the timer's day at 19:05 (its begin is on a whole minute)
		start.setTime(listed.begin);
		start.set(Calendar.HOUR_OF_DAY, 19);
		start.set(Calendar.MINUTE, 5);
		assertEquals(2, stub.rows("upcoming").size()); // the old entry replaced
		assertEquals(String.valueOf(start.getTimeInMillis() / 1000), upcoming(listed.name).f.get("start"));
	}

	@Test
	public void serviceDialogListsTheBouquets() throws Exception {
		TimerEditFragment.timer = new ProgramEvent(AppUtils.getInstance(main).findTimer(((MenuActions) timerList().rowItems.get(0)).channel, false).toTimer());
		TimerEditFragment.newTimer = false;
		LocationDialog editor = new LocationDialog();
		main.getFragmentManager().beginTransaction().add(R.id.main_frame, editor).commit();
		AppRun.runFor(1000);
		editor.getView().findViewById(R.id.textViewService).performClick();
		AppRun.runFor(1000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Change bouquet"
		AppRun.runFor(1000);
		AlertDialog bouquets = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(bouquets.isShowing());
		assertEquals("Favourites", bouquets.getListView().getAdapter().getItem(0));
	}

	@Test
	public void deletedTimerLeavesServerAndList() throws Exception {
		TimerListFragment list = timerList();
		int index = titles(list).indexOf("Nature Film");
		list.onItemClicked(null, new MultiAction(3), null, list.rowItems.get(index));
		AppRun.runFor(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(2000);
		assertEquals(null, upcoming("Nature Film"));
		assertFalse(titles(FragmentNavigator.getInstance().timerList).toString(), titles(FragmentNavigator.getInstance().timerList).contains("Nature Film"));
		record("Quiz Show"); // the next timer reload leaves it out too
		List<String> listed = titles(timerList());
		assertTrue(listed.toString(), listed.contains("Quiz Show") && !listed.contains("Nature Film"));
	}

	@Test
	public void backFromTimerDetailsShowsTheList() throws Exception {
		TimerListFragment list = timerList();
		list.onItemClicked(null, new MultiAction(0), null, list.rowItems.get(0)); // Edit: the timer's details
		AppRun.runFor(1000);
		assertTrue(FragmentNavigator.detailsOverlayActive);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.runFor(1000);
		assertFalse(FragmentNavigator.detailsOverlayActive);
		assertTrue(list.isAdded() && list.isVisible());
	}

	@Test
	public void autotimersComeFromTheServer() throws Exception {
		TaskManager.getInstance(main).addTask(new AutoTimerEvent(true)); // as the timer tabs reload
		AppRun.runFor(1500);
		Cursor autotimers = AppUtils.getInstance(main).database.getAutoTimers();
		assertTrue(autotimers.moveToFirst());
		assertEquals(1, autotimers.getCount());
		assertEquals("News ch07", autotimers.getString(autotimers.getColumnIndex("title")) + " " + autotimers.getString(autotimers.getColumnIndex("servicerefs")));
	}

	@Test
	public void refusedRecordShowsTheError() throws Exception {
		stub.stop();
		record("Quiz Show");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.timer_add_failed), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
	}

	@Test
	public void openRepeatChoiceClosesOnARecreatedScreen() throws Exception {
		TimerData listed = AppUtils.getInstance(main).findTimer(((MenuActions) timerList().rowItems.get(0)).channel, false);
		TimerEditFragment.timer = new ProgramEvent(listed.toTimer());
		TimerEditFragment.lastTimer = new ProgramEvent(listed.toTimer());
		TimerEditFragment editor = new TimerEditFragment();
		main.getFragmentManager().beginTransaction().add(R.id.main_frame, editor).commit();
		AppRun.runFor(1000);
		editor.getView().findViewById(R.id.textViewRepeat).performClick();
		AppRun.runFor(500);
		assertNotNull(main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.textViewRepeat)));
		main.recreate(); // the system recreates the open dialog without its lists and listener
		AppRun.runFor(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
