/*
 * Test helper of the guide tests (grid EPG, channel EPG and details, search and lists): starts the
 * main screen and waits for its data, finds a text on screen and clicks the view that takes the
 * click, and runs the main looper until a condition holds.
 */
package de.zenrotec.dreamepg;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.widget.ListRow;
import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public final class ScreenUi {
	private ScreenUi() {
	}

	/** Runs the main looper until the condition holds, at most the given time; true when it held. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			if (condition.call())
				return true;
			AppRun.runFor(200);
		}
		return condition.call();
	}

	/** The main screen once its first row holds the now events; with fullEpg, once the channels' EPG is stored too. */
	public static MainActivityTV mainScreen(boolean fullEpg) throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		waitFor(() -> row(main, 0).getAdapter().size() > 2, 20000);
		if (fullEpg) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the main screen's delayed EPG update
			waitFor(() -> storedEvents(main, "ch08") > 2, 30000);
		}
		return main;
	}

	/** How many EPG events (not now/next ones) the Database holds for the channel. */
	public static int storedEvents(MainActivityTV main, String serviceRef) {
		try (android.database.Cursor c = AppUtils.getInstance(main).database.database.rawQuery(
				"SELECT _id FROM events WHERE pid IS NULL AND serviceref = ?", new String[] { serviceRef })) {
			return c.getCount();
		}
	}

	public static ListRow row(MainActivityTV main, int index) {
		return (ListRow) fragment(main).getAdapter().get(index);
	}

	public static MainFragmentTV fragment(MainActivityTV main) {
		return (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
	}

	/** The first view under root showing exactly the text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the view that takes clicks for the text under root, and lets the looper run. */
	public static void click(View root, String text) throws Exception {
		View view = find(root, text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		AppRun.runFor(500);
	}
}
