/*
 * Test helper: makes the host an Android TV device, forgets the app's singletons, points the app's
 * connection settings at the Tvheadend stand-in, marks the setup as done, and runs the main looper
 * while the app's background tasks work.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public final class AppRun {
	private AppRun() {
	}

	/** This host as an Android TV device (the leanback feature, the TV provider's stand-in). */
	public static void television() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		Robolectric.setupContentProvider(com.android.providers.tv.TvProvider.class, "android.media.tv");
	}

	/**
	 * Forgets the app's process-wide singletons: Robolectric gives each test a new application, while
	 * static fields of the app's classes outlive a test. The background tasks that the last test's app
	 * left running are waited for first (at most 20 s), so that none of them writes into this test's app.
	 */
	public static void reset() {
		if (app.action.TaskManager.instance != null)
			app.action.TaskManager.instance.tasks.clear();
		app.AppUtils last = app.AppUtils.instance;
		for (long end = System.currentTimeMillis() + 20000; last != null && System.currentTimeMillis() < end
				&& active(last.executor) + active(last.executorUI) + active(last.secondaryExecutor) > 0;)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		app.AppUtils.instance = null;
		app.AppUtils.defaultServices = null; // the channels' Bookmarks read from the last test's Database
		app.connection.AppPreferences.instance = null;
		app.connection.AppPreferences.sharedPrefs = null;
		app.connection.AppPreferences.noBackupPrefs = null;
		app.action.TaskManager.instance = null;
		app.WebifConnection.instance = null;
		app.connection.ListingHelper.instance = null;
		app.tvstore.BillingManager.instance = null;
		AboutActivity.sInitialized = false;
		app.connection.FragmentNavigator.instance = null;
		app.connection.FragmentNavigator.detailsOverlayActive = app.connection.FragmentNavigator.channelEpgActive = false;
		de.zenrotec.dreamepg.leanback.VideoDetailsFragment.instance = null;
		de.zenrotec.dreamepg.leanback.TimerListFragment.instance = null;
		app.connection.FragmentNavigator.timerListActive = false;
		if (de.zenrotec.dreamepg.leanback.ClockHolder.refreshTimer != null)
			de.zenrotec.dreamepg.leanback.ClockHolder.refreshTimer.cancel(); // its clock reads the channel EPG below
		de.zenrotec.dreamepg.leanback.ChannelEpgFragment.mFragment = null;
		DreamTimelineTVView.selectedBouquet = null;
		MainFragmentTV.lastRefreshTime = null;
		ListFragmentTVEvent.filter = null;
		ListFragmentTVMovie.sortMode = 0;
		ListFragmentTVMovie.ascending = true;
		java.net.Authenticator.setDefault(null);
		app.connection.TimeshiftManager.instance = null;
	}

	private static int active(ThreadPoolExecutor pool) {
		return pool == null ? 0 : pool.getActiveCount();
	}

	/** The settings that the setup wizard leaves behind, with the connection on 127.0.0.1:port. */
	public static void setUp(int port) {
		reset();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("edittext_host_internal", "127.0.0.1").putString("edittext_port_internal", String.valueOf(port))
				.putString("edittext_host_streaming", "127.0.0.1").putString("edittext_port_streaming_service", String.valueOf(port))
				.putBoolean("setup_complete", true).putBoolean("data_policy_consent", true).putBoolean("data_policy_checked", true)
				.putBoolean("v600", true).putBoolean("v610", true).putBoolean("v8000", true).putBoolean("bq_update_v3", true)
				.commit();
	}

	/**
	 * Runs the main looper for the given time, so that posted events and UI steps of tasks run; the
	 * looper's clock moves on with it, so that delayed posts come due.
	 */
	public static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The activity that the given one started last (and that one's, and so on), built and shown. */
	public static Activity topActivity(Activity activity) throws Exception {
		Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		while (next != null && next.getComponent() != null) {
			Shadows.shadowOf(activity).getNextStartedActivity();
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			runFor(1000);
			next = Shadows.shadowOf(activity).peekNextStartedActivity();
		}
		return activity;
	}
}
