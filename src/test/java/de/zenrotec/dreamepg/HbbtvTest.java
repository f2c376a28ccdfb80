/*
 * HbbTV: the HbbTV row of the main screen lists the hbbtv table; "ARD Portal" (and an entry
 * named with "EPG") opens its page (served here on loopback) in HbbTVActivity, another entry leads to
 * the premium dialog while unpaid, from the row and from the recommendations' playertv link; the
 * HbbtvUpdateAction against the vendor's host (not reachable here) leaves the table as it was.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import app.AppUtils;
import app.action.HbbtvUpdateAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.EventInfo;
import com.sun.net.httpserver.HttpServer;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HbbtvTest {
	/**
	 * Listens on a free port (0 is passed) and is stopped in stop(), so tests do not share
	 * receiver state.
	 */
	private TvheadendStub stub;
	/**
	 * JDK HttpServer that serves the portal page; portal() reads back the port it was bound to.
	 */
	private HttpServer pages;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /portal has a handler, so the logo path that fillTable derives is not served by
		// this server.
		pages.createContext("/portal", exchange -> {
			byte[] body = "<html><body>Portal page</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			// The exact body length goes into Content-Length; the headers must be sent before the
			// body is written, and close() ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		pages.start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		// Without this preference click() would find no row headed "HbbTV".
		AppPreferences.init(RuntimeEnvironment.getApplication()).setBoolean("hbbtv_row", true);
	}

	@After
	public void stop() {
		// A delay of 0 stops the server without waiting for exchanges still running.
		pages.stop(0);
		stub.stop();
	}

	/** Fills the hbbtv table as HbbtvUpdateAction does from the vendor's list (fields as it splits them). */
	private void fillTable(String portalUrl) {
		String logo = portalUrl.replace("/portal", "/logo.png");
		// All three entries share one URL, so only their names and ids decide whether an entry
		// opens its page or asks to buy: id 1 "ARD Portal", id 2 "Shop Portal", id 3 "ZDF EPG".
		AppUtils.getInstance(RuntimeEnvironment.getApplication()).getDatabase().saveHbbtvChannels(new ArrayList<>(Arrays.asList(
				new EventInfo(1, "ARD Portal", portalUrl, 1, logo, new String[] {"Das Erste"}, true, true, false),
				new EventInfo(2, "Shop Portal", portalUrl, 2, logo, new String[] {"ZDF"}, true, true, false),
				new EventInfo(3, "ZDF EPG", portalUrl, 3, logo, new String[] {"ZDF"}, true, true, false))));
	}

	private String portal() {
		return "http://127.0.0.1:" + pages.getAddress().getPort() + "/portal";
	}

	/** Clicks the HbbTV row's entry at the index given; returns the intent of the activity this starts. */
	private static Intent click(MainActivityTV main, int index) {
		MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		ObjectAdapter rows = fragment.getAdapter();
		for (int i = 0; i < rows.size(); i++) {
			ListRow row = (ListRow) rows.get(i);
			if ("HbbTV".equals(row.getHeaderItem().getName())) {
				// Three entries is the count fillTable stores, so a stale or doubled table fails
				// here.
				assertEquals(3, row.getAdapter().size());
				// Calls the browse fragment's listener directly with the row's item and row,
				// leaving the view holders null.
				fragment.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(index), null, row);
			}
		}
		// Robolectric queues started activities and this call takes the oldest one off the queue,
		// so each click's intent is read once.
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	/** Opens the HbbTV activity with the intent given, agrees to the HbbTV consent dialog, waits for the page. */
	private static HbbTVActivity open(Intent intent, long wait) throws Exception {
		// setup() runs the lifecycle up to resume; the short run afterwards lets the consent
		// dialog appear before its positive button is pressed.
		HbbTVActivity hbbtv = Robolectric.buildActivity(HbbTVActivity.class, intent).setup().get();
		AppRun.runFor(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls on wall-clock time until a page has been handed to the WebView or the wait runs
		// out; the activity is returned either way so the caller can assert.
		for (long end = System.currentTimeMillis() + wait; loaded(hbbtv) == null && System.currentTimeMillis() < end;)
			AppRun.runFor(100);
		return hbbtv;
	}

	private static String loaded(HbbTVActivity hbbtv) {
		// Only HTML passed to loadDataWithBaseURL shows up here; a plain loadUrl call would leave
		// this null.
		ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf((WebView) hbbtv.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	private static Intent link(int id) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("playertv://127.0.0.1/hbbtv/" + id));
	}

	@Test
	public void rowOpensArdPortalAndEpgEntriesAndAsksToBuyForOthers() throws Exception {
		fillTable(portal());
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		// Gives the main screen time to build its rows, including the HbbTV row, before any click.
		AppRun.runFor(3000);
		Intent ard = click(main, 0);
		assertEquals(HbbTVActivity.class.getName(), ard.getComponent().getClassName());
		assertTrue(loaded(open(ard, 10000)).contains("Portal page"));
		// Index 2 is "ZDF EPG", which opens the activity because its name contains "EPG".
		assertEquals(HbbTVActivity.class.getName(), click(main, 2).getComponent().getClassName());

		// Index 1, "Shop Portal", gives an intent with action "BUY" instead of the HbbTV activity.
		// Feeding that intent to a second main screen must show the buy dialog.
		Intent buy = click(main, 1);
		assertEquals("BUY", buy.getAction());
		MainActivityTV second = Robolectric.buildActivity(MainActivityTV.class, buy).setup().get();
		AppRun.runFor(500);
		assertNotNull(second.getFragmentManager().findFragmentByTag("fragment_buy_dialog"));
	}

	@Test
	public void recommendationLinkChecksPremiumByEntry() throws Exception {
		fillTable(portal());
		// The link opens "Shop Portal" directly, bypassing the row, so the premium check must also
		// run inside HbbTVActivity.
		HbbTVActivity shop = Robolectric.buildActivity(HbbTVActivity.class, link(2)).setup().get();
		AppRun.runFor(300);
		String premiumTitle = shop.getString(R.string.live_channels_premium_title);
		assertTrue(titles().contains(premiumTitle));
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.runFor(300);
		assertTrue(shop.isFinishing());

		// Clears the recorded dialogs so titles() below sees only those shown by the next
		// activity.
		ShadowDialog.reset();
		HbbTVActivity epg = open(link(3), 10000);
		assertFalse(titles().contains(premiumTitle));
		assertTrue(loaded(epg).contains("Portal page"));
	}

	@Test
	public void unreachableHostsLeaveTableAndPageAlone() throws Exception {
		// Port 1 on loopback refuses connections, so any page load from this table fails quickly.
		fillTable("http://127.0.0.1:1/portal");
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		// Both variants of the update action run, and neither reaches its host. The stored entry
		// keeps its name, and "hbbtv_update" stays at the empty default.
		TaskManager.executeTask(new HbbtvUpdateAction(false), main, main, false, TaskManager.getInstance(main));
		TaskManager.executeTask(new HbbtvUpdateAction(true), main, main, false, TaskManager.getInstance(main));
		assertEquals("ARD Portal", AppUtils.getInstance(main).getDatabase().loadHbbtvChannel(1).name);
		assertEquals("", AppPreferences.init(main).getStringWithDefault("hbbtv_update", ""));

		HbbTVActivity hbbtv = open(link(1), 3000);
		// A failed load leaves the WebView without a page, but the activity stays open.
		assertNull(loaded(hbbtv));
		assertFalse(hbbtv.isFinishing());
	}

	/**
	 * Collects the alert title of each dialog shown since the last reset; String.valueOf turns a
	 * null text into "null" instead of throwing.
	 */
	private static List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
		return titles;
	}
}
