/*
 * The settings screens: each Settings*Activity opens its fragment with its preference XML,
 * and a value changed there is stored under the key the code reads and takes effect as the code says.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import app.connection.AppPreferences;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;
import settings.PreferenceSettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsScreensTest {
	private TvheadendStub stub;
	/**
	 * Each event the app posts through AppUtils, as property name and new value; close clears it,
	 * so it returns only events posted while leaving a screen.
	 */
	private final List<Object[]> events = new ArrayList<>();

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		// Registered on the application's AppUtils after setUp, so events from every screen a test
		// opens are collected.
		app.AppUtils.getInstance(RuntimeEnvironment.getApplication()).registerListener((PropertyChangeListener) e -> events.add(new Object[] {e.getPropertyName(), e.getNewValue()}));
	}

	@After
	public void stop() {
		stub.stop();
	}

	private static ActivityController<? extends Activity> open(String name, Intent intent) throws Exception {
		// Builds the class name from the screen name, for example "Decoder" gives
		// de.zenrotec.dreamepg.settings.SettingsDecoderActivity; an unknown name throws
		// ClassNotFoundException.
		Class<? extends Activity> type = Class.forName("de.zenrotec.dreamepg.settings.Settings" + name + "Activity").asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent == null ? new Intent() : intent).setup();
		// Running the looper lets the settings fragment attach its preference screen before screen
		// reads it.
		AppRun.runFor(200);
		return c;
	}

	private static PreferenceGroup screen(ActivityController<? extends Activity> c) {
		// The preferences shown are those of the PreferenceSettingsFragment's currentFragment, not
		// of the outer fragment itself.
		return ((PreferenceSettingsFragment) c.get().getFragmentManager().findFragmentById(de.zenrotec.dreamepg.tvh.tv.player.R.id.settings_fragment)).currentFragment.getPreferenceScreen();
	}

	private static void choose(Preference list, int item) throws Exception {
		// The click opens the list dialog, and the looper must run before the latest dialog
		// exists; the second run lets the chosen value be stored.
		list.performClick();
		AppRun.runFor(200);
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		AppRun.runFor(200);
	}

	/** Leaves the screen; gives the events it posted. */
	private List<Object> close(ActivityController<? extends Activity> c) throws Exception {
		events.clear();
		// Pausing, stopping and destroying the screen is what makes it post its change events.
		c.pause().stop().destroy();
		AppRun.runFor(200);
		return events.stream().map(e -> e[0]).collect(Collectors.toList());
	}

	private static AppPreferences prefs() {
		return AppPreferences.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eachScreenOpensWithItsPreferences() throws Exception {
		String[][] screens = {{"All", "menu_decoder"}, {"Audio", "default_vol"}, {"ChannelEPG", "channelepg_details"}, {"Channellist", "channellist_numbers"},
				{"Decoder", "settings_buffer"}, {"More", "button_backup"}, {"Password", "buttonPasswordBouquets"}, {"Picons", "buttonRefresh"},
				{"Record", "timeshift_location"}, {"Sleeptimer", "button_30"}, {"Teletext", "teletext_transparent"}, {"Timeline", "picons_timeline"}, {"View", "theme_id"}};
		for (String[] s : screens)
			assertNotNull(s[0], screen(open(s[0], null)).findPreference(s[1]));
		// The labels extra becomes the items of the Multi screen, so item 2 has the title "4:3".
		Intent aspect = new Intent().putExtra("multi", "aspect").putExtra("title", "Aspect").putExtra("dialogid", 0).putExtra("channeldefault_visible", true)
				.putStringArrayListExtra("labels", new ArrayList<>(Arrays.asList("Auto", "16:9", "4:3")));
		PreferenceGroup multi = screen(open("Multi", aspect));
		assertEquals("4:3", multi.getPreference(2).getTitle());
		multi.getPreference(3).performClick(); // the channel default box
		multi.getPreference(2).performClick();
		AppRun.runFor(200);
		// Takes the last MULTISELECT_SELECTED event; its ParamSet carries the clicked index 2 in
		// flags and the checked channel default box in enabled.
		app.epg.ParamSet choice = (app.epg.ParamSet) events.stream().filter(e -> "MULTISELECT_SELECTED".equals(e[0])).reduce((a, b) -> b).get()[1];
		assertEquals(2, choice.flags);
		assertTrue(choice.enabled);
	}

	@Test
	public void changedValuesAreStoredAndTakeEffect() throws Exception {
		ActivityController<? extends Activity> c = open("Decoder", null);
		choose(screen(c).findPreference("settings_buffer"), 2);
		// The default 1500 is returned only when nothing is stored, so 1000 shows that item 2 was
		// written.
		assertEquals(1000, prefs().getIntValue(1500, "settings_buffer"));
		assertTrue(close(c).contains("DECODER_SETTINGS_CHANGED"));
		c = open("Audio", null);
		choose(screen(c).findPreference("default_vol"), 1);
		// Item 1 stores 50; the default -1 shows that a value was written.
		assertEquals(50, prefs().getIntValue(-1, "default_vol"));
		assertTrue(close(c).contains("DECODER_SETTINGS_CHANGED"));
		c = open("Channellist", null);
		screen(c).findPreference("channellist_numbers").performClick();
		// The click flips channellist_numbers from its default true to false.
		assertFalse(prefs().getBoolean2("channellist_numbers", true));
		assertTrue(close(c).contains("CHANNEL_DATA_AVAILABLE"));
		// Leaving an unchanged View screen posts no RESTART_ACTIVITY, so the later assertion shows
		// that the event comes from the change.
		assertFalse(close(open("View", null)).contains("RESTART_ACTIVITY"));
		c = open("View", null);
		screen(c).findPreference("show_cover_tv").performClick();
		assertTrue(prefs().getBoolean("show_cover_tv", false));
		assertTrue(close(c).contains("RESTART_ACTIVITY"));
		c = open("View", null); // reset to defaults
		// Choosing theme item 1 first gives the reset something to undo.
		choose(screen(c).findPreference("theme_id"), 1);
		screen(c).findPreference("buttonResetDefault").performClick();
		AppRun.runFor(200);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(200);
		assertEquals("blue", prefs().getStringWithDefault("theme_id", ""));
		assertFalse(prefs().getBoolean("show_cover_tv", true));
		assertTrue(c.get().isFinishing());
		// After a reset the screen finishes and starts SettingsViewActivity again.
		assertEquals("de.zenrotec.dreamepg.settings.SettingsViewActivity", Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sleepTimerAndRecordFolder() throws Exception {
		ActivityController<? extends Activity> c = open("Sleeptimer", null);
		screen(c).findPreference("button_30").performClick();
		AppRun.runFor(200);
		// The stored value is a time in the Database's timestamp format; requiring it to be more
		// than 29 minutes ahead leaves a minute of slack for a 30 minute timer.
		assertTrue(app.format.Database.getTimeStampFormat().parse(prefs().getStringWithDefault("sleeptimer_manual", "")).getTime() > System.currentTimeMillis() + 29 * 60000);
		assertTrue(screen(c).findPreference("button_disable").isVisible());
		screen(c).findPreference("button_disable").performClick();
		// The default "?" tells an empty stored value apart from a missing one.
		assertEquals("", prefs().getStringWithDefault("sleeptimer_manual", "?"));
		c = open("Record", null);
		File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
		downloads.delete();
		// With a plain file in place of the Downloads folder, choosing item 0 stores no location
		// and leaves timeshift_dir_set false.
		downloads.createNewFile(); // no folder there any more
		choose(screen(c).findPreference("timeshift_location"), 0);
		assertEquals("", prefs().getStringWithDefault("timeshift_location", ""));
		assertFalse(prefs().getBoolean("timeshift_dir_set", false));
		downloads.delete();
		// Once the folder exists again, the same choice stores its absolute path and sets the
		// flag.
		downloads.mkdirs();
		choose(screen(c).findPreference("timeshift_location"), 0);
		assertEquals(downloads.getAbsolutePath(), prefs().getStringWithDefault("timeshift_location", ""));
		assertTrue(prefs().getBoolean("timeshift_dir_set", false));
	}

	@Test
	public void channelTagListsStoreTheirChoice() throws Exception {
		Robolectric.buildActivity(MainActivityTV.class).setup();
		// The main screen runs for 3 s so the channel tags are loaded before the Multi lists show
		// them.
		AppRun.runFor(3000);
		ActivityController<? extends Activity> c = open("Multi", new Intent().putExtra("multi", "bouquet"));
		screen(c).getPreference(0).performClick();
		assertTrue(close(c).contains("RESTART_ACTIVITY"));
		assertEquals(1, prefs().getStringSet("excluded_bouquets", null).size());
		c = open("Multi", new Intent().putExtra("multi", "livechannels"));
		// Picks the preference third from the end of the livechannels list.
		screen(c).getPreference(screen(c).getPreferenceCount() - 3).performClick();
		close(c);
		assertEquals(1, prefs().getStringSet("live_bouquets", null).size());
		ActivityController<? extends Activity> password = open("Password", null);
		screen(password).findPreference("buttonPasswordBouquets").performClick();
		// The Multi screen is opened with the very intent the Password screen's button started, so
		// its choice is stored under protected_bqs.
		c = open("Multi", Shadows.shadowOf(password.get()).getNextStartedActivity());
		screen(c).getPreference(0).performClick();
		close(c);
		assertEquals(1, prefs().getStringSet("protected_bqs", null).size());
		// The button's title begins with the number of protected tags, here one.
		assertTrue(screen(password).findPreference("buttonPasswordBouquets").getTitle().toString().startsWith("1 "));
	}
}
