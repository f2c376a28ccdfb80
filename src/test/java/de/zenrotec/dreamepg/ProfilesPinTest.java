/*
 * Profiles and PIN protection: the main screen's profiles row (a new profile behind the premium
 * check, the profile wizard, switching, editing, deleting) and the PIN that guards bouquets, settings and the start.
 */
package de.zenrotec.dreamepg;

import static de.zenrotec.dreamepg.WizardTest.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.preference.CheckBoxPreference;
import app.connection.AppPreferences;
import app.dialog.PasswordDialog;
import app.epg.IconItem;
import app.epg.rows.BouquetRowAdapter;
import app.setup.*;
import de.zenrotec.dreamepg.settings.*;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import receiver.TvheadendStub;
import settings.ChannelSelectFragment;
import settings.PasswordProtectionFragment;

/**
 * Two TvheadendStub instances serve the same data on different ports; other is the receiver of the
 * second profile, and the tests tell the two profiles apart only by the stored port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ProfilesPinTest {
	/**
	 * Key codes of the digits 1 to 4; the app stores them as the PIN, as key codes and not as
	 * digits, so KEYCODE_1 to KEYCODE_4 become the strings 8 to 11.
	 */
	private static final int[] PIN = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4 };
	/**
	 * Four nines, so the wrong PIN differs from PIN in every position.
	 */
	private static final int[] WRONG = { KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9 };
	private TvheadendStub stub;
	private TvheadendStub other;
	/**
	 * startMain replaces controller and main on every call; the helpers below read main, so they
	 * work on the most recently started main screen.
	 */
	private ActivityController<MainActivityTV> controller;
	private Activity main;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		other = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
	}

	@After
	public void stop() {
		stub.stop();
		other.stop();
	}

	/** Starts the main screen (anew, as the app's restarts do), destroying the old one if it finished. */
	private void startMain(Intent intent) throws Exception {
		// An old main screen is destroyed only if the app has finished it, as the app's own
		// restarts do; one that has not finished is left as it is and only its reference is
		// dropped.
		if (controller != null && main.isFinishing())
			controller.pause().stop().destroy();
		// A null intent stands for a plain start of MainActivityTV.
		controller = Robolectric.buildActivity(MainActivityTV.class, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class)).setup();
		main = controller.get();
		// Gives the new main screen time to load its rows before the tests read them.
		AppRun.runFor(2000);
	}

	/** The last activity of the type that the given one started (system screens it asks for are skipped). */
	private static Intent started(Activity from, Class<?> type) {
		Intent found = null;
		// Drains the whole queue of started activities, so every other intent that from started is
		// gone for later calls; intents without a component are skipped.
		for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null;)
			found = next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : found;
		return found;
	}

	private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(type, started(from, type)).setup();
		AppRun.runFor(500);
		return c;
	}

	private static Fragment find(FragmentManager fm, Class<?> type) {
		for (Fragment f : fm.getFragments()) {
			// Depth first through each fragment's child fragments; the first match in the fragment
			// managers' order is returned.
			Fragment found = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private MainFragmentTV browse() {
		// The browse fragment is found by type, through nested fragment managers, and not by id.
		return (MainFragmentTV) find(main.getFragmentManager(), MainFragmentTV.class);
	}

	private java.util.List<ListRow> rows() {
		java.util.List<ListRow> rows = new java.util.ArrayList<>();
		// Rows that are not a ListRow are skipped, so indexes into the returned list do not match
		// indexes of rowsAdapter.
		for (int r = 0; r < browse().rowsAdapter.size(); r++)
			if (browse().rowsAdapter.get(r) instanceof ListRow)
				rows.add((ListRow) browse().rowsAdapter.get(r));
		return rows;
	}

	/** Selects the main screen's row that holds the item with the label (or "label:title") and clicks the item. */
	private void choose(String label) throws Exception {
		for (ListRow row : rows())
			for (int i = 0; i < row.getAdapter().size(); i++)
				if (row.getAdapter().get(i) instanceof IconItem && (((IconItem) row.getAdapter().get(i)).label + ":" + ((IconItem) row.getAdapter().get(i)).key + ":").startsWith(label + ":")) {
					// The click passes a null row, so selecting the row's position is the only way
					// the fragment learns which row was used.
					browse().setSelectedPosition(browse().rowsAdapter.indexOf(row));
					browse().getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(i), null, null);
					AppRun.runFor(500);
					return;
				}
		// Only reached when no IconItem in any row matched the label.
		fail("no item " + label);
	}

	private boolean showsChannels(String header) {
		for (ListRow row : rows())
			if (header.equals(row.getHeaderItem().getName()))
				return row.getAdapter() instanceof BouquetRowAdapter;
		return false;
	}

	/** Presses the remote's digits while the PIN dialog shows. */
	private static void keys(FragmentManager fm, int[]... pins) throws Exception {
		// The dialog is looked up by tag on each call; passing PIN twice types the PIN and then
		// its confirmation into the same dialog.
		PasswordDialog dialog = (PasswordDialog) fm.findFragmentByTag("fragment_change_pin_dialog");
		for (int[] pin : pins)
			for (int code : pin) {
				// Key events go straight to the dialog's window, as the remote's presses would.
				dialog.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				dialog.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				AppRun.runFor(50);
			}
	}

	private static AlertDialog dialog() {
		// The latest dialog shown anywhere, not only by main.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newProfileNeedsPremiumThenKeepsItsOwnSettings() throws Exception {
		startMain(null);
		choose("NEWPROFILE");
		// Without premium, NEWPROFILE opens the buy dialog and no profile wizard is started.
		assertNotNull(browse().getFragmentManager().findFragmentByTag("fragment_buy_dialog"));
		assertNull(started(main, GuidedStepWizardActivity.class));
		// A fabricated purchase is handed to BillingManager to make the app premium; the app then
		// restarts the main screen, which is started next from the intent it queued.
		app.tvstore.BillingManager.getInstance(main).handlePurchasesUpdated(new app.tasks.BillingResult(0, ""), Arrays.asList(new com.android.billingclient.api.Purchase(
				"{\"productId\":\"de.zenrotec.dreamepg.tv.tvh.player.premium.entitlement\",\"purchaseState\":1,\"acknowledged\":true}", "")));
		AppRun.runFor(500);
		startMain(started(main, MainActivityTV.class));
		choose("NEWPROFILE");
		FragmentActivity wizard = opened(main, GuidedStepWizardActivity.class).get();
		GuidedStepSupportFragment step = at(wizard, ProfileEditStepFragment.class);
		step.onSubGuidedActionClicked(step.findActionById(1000).getSubActions().get(1));
		edit(step, 1, "Second");
		click(step, -7);
		// connect comes from WizardTest and finishes the wizard against other's port; it returns
		// the main screen that the wizard leads to.
		main = connect(wizard, other.getPort(), false, 1);
		AppPreferences prefs = AppPreferences.init(main);
		assertEquals(Arrays.asList("Default", "Second"), prefs.getProfileNames());
		// The new profile keeps other's port, and its bouquet selection differs: HD Channels is
		// shown and Favourites is not.
		assertEquals(String.valueOf(other.getPort()), prefs.getStringWithDefault("edittext_port_internal", ""));
		assertTrue(showsChannels("HD Channels") && !showsChannels("Favourites"));
		// Switching back to Default must restore Default's own port and its excluded_bouquets
		// value, which is unset there.
		choose("PROFILE:Default");
		assertEquals(0, prefs.activeProfileId);
		assertEquals(String.valueOf(stub.getPort()), prefs.getStringWithDefault("edittext_port_internal", ""));
		assertNull(prefs.getStringSet("excluded_bouquets", null));
		startMain(started(main, MainActivityTV.class));
		choose("EDITPROFILE");
		// Position 1 picks Second, since the profile names are in the order Default, Second.
		dialog().getListView().performItemClick(null, 1, 1);
		step = at(opened(main, GuidedStepWizardActivity.class).get(), ProfileEditStepFragment.class);
		// The wizard opens with the chosen profile's name in the description of action 1.
		assertEquals("Second", step.findActionById(1).getDescription().toString());
		choose("DELETEPROFILE");
		// The confirmation checked next must name Second, so the entry at position 0 of this list
		// is Second.
		dialog().getListView().performItemClick(null, 0, 0);
		AppRun.runFor(300);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Second"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(300);
		// After the delete only Default remains, and it is active again with id 0.
		assertEquals(Arrays.asList("Default"), prefs.getProfileNames());
		assertEquals(0, prefs.activeProfileId);
	}

	@Test
	public void protectedBouquetStaysHiddenUntilTheRightPin() throws Exception {
		startMain(null);
		choose("SETTINGS_LOGIN");
		ActivityController<SettingsPasswordActivity> settings = opened(main, SettingsPasswordActivity.class);
		PasswordProtectionFragment protection = (PasswordProtectionFragment) find(settings.get().getFragmentManager(), PasswordProtectionFragment.class);
		// Turning protection on opens the PIN dialog; the PIN is typed twice, once to set it and
		// once to confirm it.
		protection.findPreference("check_password_protection").performClick();
		AppRun.runFor(300);
		keys(protection.getFragmentManager(), PIN, PIN);
		AppPreferences prefs = AppPreferences.init(main);
		// The four PIN digits are stored one per key as key codes, so KEYCODE_1 to KEYCODE_4 are
		// stored as 8 9 10 11.
		assertEquals("8 9 10 11", String.join(" ", prefs.getStringWithDefault("pin1", ""), prefs.getStringWithDefault("pin2", ""), prefs.getStringWithDefault("pin3", ""), prefs.getStringWithDefault("pin4", "")));
		protection.findPreference("buttonPasswordBouquets").performClick();
		ActivityController<SettingsMultiActivity> select = opened(settings.get(), SettingsMultiActivity.class);
		((CheckBoxPreference) ((ChannelSelectFragment) find(select.get().getFragmentManager(), ChannelSelectFragment.class)).checkBoxes.get("tag01")).setChecked(true);
		// Both settings screens go through pause, stop and destroy, as when a user leaves them.
		select.pause().stop().destroy();
		settings.pause().stop().destroy();
		AppRun.runFor(500);
		// The main screen is started from the intent that the settings queued, and the Favourites
		// row must now be shown without its channels.
		startMain(started(main, MainActivityTV.class));
		assertTrue(showsChannels("HD Channels") && !showsChannels("Favourites"));
		ActivityController<TVVideoActivity> player = Robolectric.buildActivity(TVVideoActivity.class, new Intent(main, TVVideoActivity.class).setData(android.net.Uri.parse("dreamepg://tv/play/ch03"))).setup();
		AppRun.runFor(1000);
		assertNotNull(player.get().getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
		player.pause().stop().destroy();
		choose("UNLOCK_BQT_Favourites");
		// A wrong PIN shows the wrong-password message and the row stays locked.
		keys(main.getFragmentManager(), WRONG);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.password_wrong)));
		assertFalse(showsChannels("Favourites"));
		keys(main.getFragmentManager(), PIN);
		AppRun.runFor(500);
		assertTrue(showsChannels("Favourites"));
		// After the right PIN, unlocked_bqs holds only tag01.
		assertEquals(Arrays.asList("tag01"), Arrays.asList(prefs.getStringSet("unlocked_bqs", null).toArray()));
	}

	@Test
	public void threeWrongPinsAtTheProtectedStartLock() throws Exception {
		AppPreferences prefs = AppPreferences.init(RuntimeEnvironment.getApplication());
		// The protection flags and the PIN are written directly into the preferences, in the
		// key-code format the settings use, so the start itself is protected.
		for (String key : new String[] { "check_password_protection", "check_password_protect_settings", "check_password_protect_app" })
			prefs.setBoolean(key, true);
		for (int i = 0; i < 4; i++)
			prefs.setString("pin" + (i + 1), String.valueOf(PIN[i]));
		startMain(null);
		// Three wrong PINs at the start show the locked message and store locked_until.
		keys(main.getFragmentManager(), WRONG, WRONG, WRONG);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.password_wrong_locked)));
		assertNotNull(prefs.getStringWithDefault("locked_until", null));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.runFor(300);
		// Even while locked_until is set, UNLOCK_SETTINGS takes the right PIN and the settings can
		// then be chosen.
		choose("UNLOCK_SETTINGS");
		keys(main.getFragmentManager(), PIN);
		AppRun.runFor(500);
		choose("SETTINGS_LOGIN");
		// A fresh start must again show the locked message, so the lock outlasts the main screen
		// that set it.
		startMain(null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.password_wrong_locked)));
	}
}
