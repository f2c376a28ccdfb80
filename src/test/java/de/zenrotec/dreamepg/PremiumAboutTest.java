/*
 * Premium purchase, licence check and the About screen: the BUY intent opens the premium
 * dialog, "Buy now" runs the purchase through BillingManager against the billing stand-in (which answers
 * unpaid); made paid by this test only, the purchase unlocks the sixth channel of a bouquet. The licence
 * check of the start leaves the app unlicensed; the About screen shows this device's values.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.tasks.BillingResult;
import app.tvstore.BillingManager;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.util.Collections;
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

/**
 * Each test starts its own TvheadendStub from the shared data file and points the app at it, so
 * nothing carries over between tests through the receiver. The television landscape qualifiers
 * make Robolectric build the activities with that screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PremiumAboutTest {
	/**
	 * Product id written into the Purchase JSON that
	 * paidPurchaseUnlocksSixthChannelAndShowsInAbout feeds to BillingManager.
	 */
	private static final String ENTITLEMENT = "de.zenrotec.dreamepg.tv.tvh.player.premium.entitlement";
	private TvheadendStub stub;

	@Before
	public void start() throws Exception {
		// The stub is created with port 0 and its real port is only read back through getPort(),
		// so AppRun.setUp must come after start().
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
	}

	@After
	public void stop() {
		// Runs after every test, also after a failed one, so the stub started in start() is always
		// stopped.
		stub.stop();
	}

	/** Opens the app with the BUY intent and presses "Buy now" in the premium dialog. */
	private static MainActivityTV buyNow() throws Exception {
		Intent buy = new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class).setAction("BUY");
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class, buy).setup().get();
		// The wait lets the BUY intent show the premium dialog; looking up its tag earlier could
		// give null and fail on the cast.
		AppRun.runFor(2000);
		DialogFragment premium = (DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_buy_dialog");
		((AlertDialog) premium.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the purchase flow time to start its billing activity, which the callers then read
		// from the started-activity queue.
		AppRun.runFor(1000);
		return main;
	}

	@Test
	public void unpaidPurchaseEndsNotPurchased() throws Exception {
		MainActivityTV main = buyNow();
		// "Buy now" must have launched the billing library's ProxyBillingActivity; any other next
		// activity fails the test.
		Intent play = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ProxyBillingActivity.class.getName(), play.getComponent().getClassName());
		// Building ProxyBillingActivity lets the purchase run to its answer, which here is unpaid.
		Robolectric.buildActivity(ProxyBillingActivity.class, play).setup();
		AppRun.runFor(1000);
		assertFalse(StringUtils.isPremium());
		assertEquals("", AppPreferences.init(main).getStringWithDefault("PURCHASE_TOKEN", ""));
		// The flag is still set after the failed purchase, so it records that the flow was
		// started, not that it succeeded.
		assertTrue(AppPreferences.init(main).getBoolean2("purchase_started", false));
	}

	/** Clicks the sixth channel of the Favourites row of the main screen; returns the activity this starts. */
	private static Intent clickSixthChannel(MainActivityTV main) {
		MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		ObjectAdapter rows = fragment.getAdapter();
		for (int i = 0; i < rows.size(); i++) {
			ListRow row = (ListRow) rows.get(i);
			// The row is found by its header name instead of by position, so the test does not
			// depend on the order of the rows.
			if ("Favourites".equals(row.getHeaderItem().getName())) {
				// the row starts with the timeline and channel list tiles
				fragment.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(7), null, row);
				return Shadows.shadowOf(main).getNextStartedActivity();
			}
		}
		// Reached only if no row is named Favourites; the callers then fail with a
		// NullPointerException on the returned value.
		return null;
	}

	@Test
	public void paidPurchaseUnlocksSixthChannelAndShowsInAbout() throws Exception {
		// phoenix only in Favourites (and All), sixth in both: no bouquet has it among its first five
		stub.rows("channel").get(5).f.put("tags", "tag01");
		MainActivityTV home = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		// Gives the main screen time to load its rows before the sixth channel is looked up and
		// clicked.
		AppRun.runFor(3000);
		// Before the purchase, clicking the sixth channel starts the BUY intent instead of the
		// player.
		assertEquals("BUY", clickSixthChannel(home).getAction());

		MainActivityTV main = buyNow();
		assertEquals(ProxyBillingActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Purchase bought = new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\"" + ENTITLEMENT
				+ "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
		// The purchase is handed straight to handlePurchasesUpdated, as if the billing library had
		// reported it, so ProxyBillingActivity is never built in this test.
		BillingManager.getInstance(main).handlePurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(bought));
		AppRun.runFor(1000);
		assertTrue(StringUtils.isPremium());
		assertEquals("GPA.1234-5678", AppPreferences.init(main).getStringWithDefault("ORDER_ID", ""));
		// Only checks that "token-1" is part of the stored value, not that it equals it.
		assertTrue(AppPreferences.init(main).getStringWithDefault("PURCHASE_TOKEN", "").contains("token-1"));
		// home was built before the purchase, so this shows that the unlock takes effect without
		// rebuilding that activity.
		assertEquals(TVVideoActivity.class.getName(), clickSixthChannel(home).getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The About text must show the order id that was stored from the purchase.
		assertTrue(((TextView) about.findViewById(R.id.textViewVersion)).getText().toString().contains("Premium (GPA.1234-5678)"));
	}

	@Test
	public void aboutShowsThisDeviceAndLicenceChecksRefuse() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		AppRun.runFor(2000);
		// The licence check has run during the start; the app still stays non-premium, which is
		// asserted further down.
		assertTrue(AppPreferences.init(main).getBoolean2("lic_check", false));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString();
		// Compares against a fixed version name and code, so changing either one in the build
		// breaks this assertion.
		assertTrue(text.startsWith("Version 8.0.0.0 (8000)"));
		assertTrue(text.contains("Device: " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ") Android TV"));
		assertTrue(text.contains("ID: " + ListingHelper.getMacId(about)));
		assertFalse(text.contains("Premium"));
		assertTrue(AboutActivity.sInitialized);

		// Five DPAD_RIGHT presses go straight to onKeyDown, without dispatchKeyEvent, and open the
		// custom buy dialog that is looked up below.
		for (int i = 0; i < 5; i++)
			about.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Gives the custom buy dialog time to be shown before its tag is looked up.
		AppRun.runFor(1500);
		DialogFragment custom = (DialogFragment) about.getFragmentManager().findFragmentByTag("fragment_buy_dialog_custom");
		// The custom dialog must show the same device ID as the About text.
		assertEquals(ListingHelper.getMacId(about), ((TextView) custom.getDialog().findViewById(R.id.textViewMAC)).getText().toString());
		assertFalse(StringUtils.isPremium());
		assertFalse(AppPreferences.init(main).getBoolean2("ONLINE_PURCHASE", false));
	}
}
