/*
 * The setup wizard: a new user starts the app, MainActivityTV opens GuidedStepWizardActivity,
 * and its steps are driven through their own actions against the Tvheadend stand-in.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import app.connection.AppPreferences;
import app.setup.*;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.net.ServerSocket;
import java.util.Collections;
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

/**
 * Runs under Robolectric on a landscape television screen of 960x540 dp; every test gets its own
 * stub server, started in start and stopped in stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class WizardTest {
	private TvheadendStub stub;
	private FragmentActivity wizard;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", "admin", "secret").start();
		AppRun.television();
		AppRun.reset();
		// setup() takes MainActivityTV through create, start and resume; the wizard is then taken
		// as the activity it put on top, cast to FragmentActivity because its guided steps live in
		// the support fragment manager.
		Activity main = Robolectric.buildActivity(MainActivityTV.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class)).setup().get();
		wizard = (FragmentActivity) AppRun.topActivity(main);
		// Id -7 is what each step is clicked with to go on; click falls back to button actions
		// when no list action has that id.
		click(at(wizard, WizardWelcomeFragment.class), -7);
		click(at(wizard, DataPolicyStepFragment.class), -7);
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** Waits until the wizard shows a step of the given type, and returns it. */
	static GuidedStepSupportFragment at(FragmentActivity wizard, Class<?> type) throws Exception {
		// Polls at most 100 times, running the app for 100 ms each round (about 10 s of app time);
		// if the step never shows, the assert fails with the current step as its message, "null"
		// when none shows.
		for (int i = 0; i < 100 && !type.isInstance(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(wizard.getSupportFragmentManager())); i++)
			AppRun.runFor(100);
		GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(wizard.getSupportFragmentManager());
		assertTrue(String.valueOf(step), type.isInstance(step));
		return step;
	}

	/** Types a text into an action's edit field and leaves it, as the remote's OK does. */
	static void edit(GuidedStepSupportFragment step, long id, String text) {
		// The edit title is set first and then the edited-and-proceed callback fires, so the step
		// handles the text as if the user had confirmed it.
		step.findActionById(id).setEditTitle(text);
		step.onGuidedActionEditedAndProceed(step.findActionById(id));
	}

	/** Clicks an action (or, if there is none with that id, a button action) of the step. */
	static void click(GuidedStepSupportFragment step, long id) throws Exception {
		// Gives the app 200 ms after the click to react, for example to show the next step.
		step.onGuidedActionClicked(step.findActionById(id) != null ? step.findActionById(id) : step.findButtonActionById(id));
		AppRun.runFor(200);
	}

	/** The texts of a view tree. */
	static String texts(View view) {
		// Walks the tree depth-first and ends each TextView's text with a newline, so a check such
		// as "News\n" matches only a text that ends there.
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** From the connection step on: 127.0.0.1 and the port (and the stand-in's login), then streaming, channel tags (one unchecked) and picons. */
	static Activity connect(FragmentActivity wizard, int port, boolean login, long uncheckedTag) throws Exception {
		GuidedStepSupportFragment step = at(wizard, ConnectionSetupFragment.class);
		edit(step, 3, "127.0.0.1");
		edit(step, 4, String.valueOf(port));
		step.findActionById(8).setChecked(login);
		// Username and password are typed even when login is false; only the checked state of
		// action 8 differs between callers.
		edit(step, 6, "admin");
		edit(step, 5, "secret");
		click(step, -7);
		step = at(wizard, StreamingSettingsStep.class);
		edit(step, 4, String.valueOf(port));
		click(step, -7);
		// The tag is unchecked on the shown step before that step is clicked on, so the change is
		// part of what gets saved.
		at(wizard, ChannelTagsStep.class).findActionById(uncheckedTag).setChecked(false);
		click(at(wizard, ChannelTagsStep.class), -7);
		click(at(wizard, PiconsStep.class), -7);
		// Leaves 2000 ms for the wizard to finish and open the main screen, which is then read as
		// the top activity.
		AppRun.runFor(2000);
		return AppRun.topActivity(wizard);
	}

	@Test
	public void wizardStoresConnectionAndEndsOnMainScreen() throws Exception {
		// Tag id 3 is the unchecked one, so excluded_bouquets is expected to hold only "tag03".
		Activity main = connect(wizard, stub.getPort(), true, 3);
		assertTrue(main instanceof MainActivityTV);
		AppRun.runFor(2000);
		AppPreferences prefs = AppPreferences.init(main);
		assertTrue(prefs.getBoolean2("setup_complete", false));
		assertEquals("127.0.0.1", prefs.getStringWithDefault("edittext_host_internal", ""));
		assertEquals(String.valueOf(stub.getPort()), prefs.getStringWithDefault("edittext_port_internal", ""));
		assertEquals(Collections.singleton("tag03"), prefs.getStringSet("excluded_bouquets", null));
		String screen = texts(main.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Favourites\n") && screen.contains("HD Channels\n") && screen.contains("1 - Das Erste"));
		assertFalse(screen, screen.contains("News\n"));
	}

	@Test
	public void connectionErrorsAreShown() throws Exception {
		GuidedStepSupportFragment step = at(wizard, ConnectionSetupFragment.class);
		edit(step, 3, "");
		// With an empty host the -7 button is disabled; filling the host and port enables it
		// again.
		assertFalse(step.findButtonActionById(-7).isEnabled());
		int closed;
		// Opening and closing a ServerSocket on port 0 yields a port that was free a moment ago
		// and is now closed, so a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// The JVM's refusal reads "Connection refused" (Android's adds ECONNREFUSED, mapped to server_msg_https)
		String[][] cases = { { String.valueOf(closed), "Connection refused" }, { String.valueOf(stub.getPort()), wizard.getString(R.string.check_user_password_needlogin) } };
		for (String[] c : cases) {
			edit(step, 3, "127.0.0.1");
			edit(step, 4, c[0]);
			assertTrue(step.findButtonActionById(-7).isEnabled());
			click(step, -7);
			String shown = "";
			// The update clause runs the app for 100 ms after each read, so the dialog text is
			// read again until it shows connection_failed_msg or 100 rounds have passed.
			for (int i = 0; i < 100 && !shown.contains(wizard.getString(R.string.connection_failed_msg)); i++, AppRun.runFor(100))
				shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertTrue(shown, shown.contains(wizard.getString(R.string.connection_failed_msg)) && shown.contains(c[1]));
			ShadowDialog.getLatestDialog().dismiss();
			// The error leaves the wizard on the same step instance, so the next case is typed
			// into the same step.
			assertTrue(at(wizard, ConnectionSetupFragment.class) == step);
		}
	}
}
