/*
 * Android TV live channels and recommendations: the TV input's setup screen starts the channel
 * sync, which puts the channels and programmes of a live bouquet into the TV provider (its stand-in,
 * registered by AppRun.television()); a session of the TV input tunes one of them to the player; the
 * recommendations, refreshed when the main screen hears HBBTV_UPDATED, publish a preview channel per
 * bouquet that lists its services.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.os.PersistableBundle;
import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.EventInfo;
import app.format.Database;
import app.livesession.LiveChannelSession;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichTvInputService;
import de.zenrotec.dreamepg.rich.RichTvInputSetupActivity;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import receiver.TvheadendStub;

/**
 * Each test starts a fresh receiver server and a TV-configured app. The input id is computed once
 * so provider queries, job extras and sessions all use the same value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveChannelsTest {
	private TvheadendStub stub;
	private Context app;
	/**
	 * Ties the channel rows to this app's TV input; queries filtered by it ignore rows from other
	 * inputs.
	 */
	private String inputId;

	@Before
	public void start() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		app = RuntimeEnvironment.getApplication();
		// Derived from RichTvInputService's component, so it matches the id the setup activity
		// receives in EXTRA_INPUT_ID.
		inputId = TvContract.buildInputId(new ComponentName(app, RichTvInputService.class));
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** The main screen's start, which loads the stand-in's bouquets, channels and events now and next. */
	private MainActivityTV startApp() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		// Four seconds of app time let the main screen finish its initial load before the tests
		// read bouquets.
		AppRun.runFor(4000);
		return main;
	}

	/** The scheduled data update (as AlarmReceiver starts it), which loads the guide of the bouquets. */
	private void updateGuide() throws Exception {
		// The extra carries the string "true", not a boolean; startCommand passes flags 0 and
		// start id 1.
		Intent update = new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
		Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
		// Stops on whichever comes first: the update clearing updateRunning, or 20 s of wall-clock
		// time.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && BackgroundService.updateRunning;)
			AppRun.runFor(200);
	}

	private JobInfo pendingJob() {
		List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
		// Exactly one pending job is required, so both a missing schedule and a duplicate one fail
		// the test here.
		assertEquals(1, jobs.size());
		return jobs.get(0);
	}

	/** Runs the job the way the system's job scheduler would, with the extras it was scheduled with. */
	private void runScheduledJob() throws Exception {
		RichChannelJobService service = Robolectric.setupService(RichChannelJobService.class);
		service.onStartJob(parameters(pendingJob().getExtras()));
		// Waits up to 20 s for the sync thread that onStartJob started before the test reads the
		// provider.
		service.syncThread.join(20000);
	}

	private static JobParameters parameters(PersistableBundle extras) throws Exception {
		// JobParameters has no public constructor, so the first declared one with a
		// PersistableBundle parameter is used.
		for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (!Arrays.asList(types).contains(PersistableBundle.class))
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
			c.setAccessible(true);
			return (JobParameters) c.newInstance(args);
		}
		throw new AssertionError("no JobParameters constructor");
	}

	/** The values of a column of the TV provider's rows that the uri selects. */
	private List<String> column(Uri uri, String name) {
		List<String> values = new ArrayList<>();
		// A null projection returns all columns, and try-with-resources closes the cursor even if
		// a column is missing.
		try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
			while (cursor.moveToNext())
				values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
		}
		return values;
	}

	private long channelId(Uri channels, String name) {
		List<String> names = column(channels, TvContract.Channels.COLUMN_DISPLAY_NAME);
		// Pairs the two queries by position, so it assumes both return rows in the same order. For
		// example, "ZDF" at index 1 of the names gives the second _ID; a missing name gives -1.
		return names.contains(name) ? Long.parseLong(column(channels, TvContract.Channels._ID).get(names.indexOf(name))) : -1;
	}

	/** Tunes a channel in a new session of the TV input; returns the URL its player got (null: none). */
	private static String tune(RichTvInputService input, String inputId, long channelId, Class<?> playerType) throws Exception {
		// Each call creates a new session, so the player from an earlier tune does not carry over.
		LiveChannelSession session = (LiveChannelSession) input.onCreateSession(inputId);
		session.onTune(TvContract.buildChannelUri(channelId));
		AppRun.runFor(1000);
		// A null player means the tune produced nothing to play, as with a channel id that has no
		// row.
		if (session.player == null)
			return null;
		assertEquals(playerType, session.player.getClass());
		return session.player.mediaUrl;
	}

	@Test
	public void setupSyncsLiveBouquetAndSessionsTuneItsChannels() throws Exception {
		startApp();
		updateGuide();
		String favourites = null;
		for (Object bouquet : AppUtils.getInstance(app).getBouquetList())
			if ("Favourites".equals(((Bouquet) bouquet).bouquetName))
				favourites = ((Bouquet) bouquet).bouquetId;
		// Makes the "Favourites" bouquet the only live bouquet, so the sync should add just its
		// channels.
		AppPreferences.init(app).setStringSet("live_bouquets", Collections.singleton(favourites));

		Intent setup = new Intent(app, RichTvInputSetupActivity.class).putExtra(TvInputInfo.EXTRA_INPUT_ID, inputId);
		Activity setupActivity = Robolectric.buildActivity(RichTvInputSetupActivity.class, setup).setup().get();
		// The setup activity is expected to have scheduled the job; runScheduledJob reads it back
		// and runs it.
		runScheduledJob();
		AppRun.runFor(500);
		// After the sync the setup activity must close itself with RESULT_OK.
		assertTrue(setupActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setupActivity).getResultCode());

		Uri channels = TvContract.buildChannelsUriForInput(inputId);
		// The channel rows must follow the bouquet's order, not alphabetical order.
		assertEquals(Arrays.asList("Das Erste", "ZDF", "3sat", "arte", "KiKA", "phoenix", "tagesschau24"),
				column(channels, TvContract.Channels.COLUMN_DISPLAY_NAME));
		long zdf = channelId(channels, "ZDF");
		// These programmes come from the guide loaded by updateGuide(), so the sync copies events
		// and not only channels.
		assertTrue(column(TvContract.buildProgramsUriForChannel(zdf), TvContract.Programs.COLUMN_TITLE)
				.containsAll(Arrays.asList("Crime Series", "Quiz Show", "Sports Today")));

		RichTvInputService input = Robolectric.setupService(RichTvInputService.class);
		// With no player preference set, ZDF tunes to VlcPlayer with the receiver's stream URL for
		// ch02.
		assertEquals("http://127.0.0.1:" + stub.getPort() + "/stream/channel/ch02", tune(input, inputId, zdf, vlc.playback.VlcPlayer.class));
		AppPreferences.init(app).setString("live_player", "EXO");
		// Setting "live_player" to "EXO" switches later sessions to ExoMediaPlayer; arte maps to
		// ch04.
		assertTrue(tune(input, inputId, channelId(channels, "arte"), app.exo.ExoMediaPlayer.class).endsWith("/stream/channel/ch04"));
		assertEquals(null, tune(input, inputId, 999, null));
	}

	@Test
	public void jobSkipsRecentSyncAndRemovesChannelsWhenAsked() throws Exception {
		// Creates the app singleton before the provider is touched directly.
		AppUtils.getInstance(app);
		ContentValues channel = new ContentValues();
		channel.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
		channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, "ZDF");
		// The same channel is inserted once for this input and once for another, so the test can
		// show that removal stays within this input.
		app.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel);
		channel.put(TvContract.Channels.COLUMN_INPUT_ID, "other.input");
		app.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel);
		AppPreferences.init(app).setString("inputid", inputId);
		AppPreferences.init(app).setBoolean("REMOVE_CHANNELS", true);

		// A sync one hour ago counts as recent: the job returns without a sync thread and the
		// channel survives.
		AppPreferences.init(app).setString("LAST_EPG_SYNC", Database.getInstance().formatDate(new Date(System.currentTimeMillis() - 60 * 60 * 1000L)));
		// Schedules the job whose extras pendingJob() then reads back.
		RichChannelJobService.requestImmediateSync(app, inputId, new ComponentName(app, RichChannelJobService.class));
		RichChannelJobService service = Robolectric.setupService(RichChannelJobService.class);
		service.onStartJob(parameters(pendingJob().getExtras()));
		assertNull(service.syncThread);
		assertEquals(1, column(TvContract.buildChannelsUriForInput(inputId), "_id").size());

		// Thirteen hours ago is old enough for a full sync. It removes this input's channel,
		// leaves the other input's row, and clears "REMOVE_CHANNELS".
		AppPreferences.init(app).setString("LAST_EPG_SYNC", Database.getInstance().formatDate(new Date(System.currentTimeMillis() - 13 * 60 * 60 * 1000L)));
		runScheduledJob();
		assertEquals(0, column(TvContract.buildChannelsUriForInput(inputId), "_id").size());
		assertEquals(1, column(TvContract.Channels.CONTENT_URI, "_id").size());
		// The default is true, so this passes only if the flag was actually stored as false, not
		// merely removed.
		assertFalse(AppPreferences.init(app).getBoolean2("REMOVE_CHANNELS", true));
	}

	@Test
	public void previewChannelsListBouquetServicesAndHbbtvEntries() throws Exception {
		startApp();
		AppUtils.getInstance(app).getDatabase().saveHbbtvChannels(new ArrayList<>(Collections.singletonList(
				new EventInfo(1, "ARD Portal", "http://127.0.0.1:1/portal", 1, "", new String[] {"Das Erste"}, true, true, false))));
		AppPreferences.init(app).setBoolean("hbbtv_recommendations", true);
		// The HBBTV_UPDATED event is what makes the running main screen refresh the
		// recommendations.
		AppUtils.getInstance(app).postEvent(null, "HBBTV_UPDATED"); // as TaskManager posts it after the HbbTV list changed
		AppRun.runFor(3000);
		// Here channelId searches all provider channels, because preview channels are looked up by
		// bouquet name across inputs.
		assertEquals(Arrays.asList("Das Erste", "ZDF", "3sat", "arte", "KiKA", "phoenix", "tagesschau24"), column(TvContract
				.buildPreviewProgramsUriForChannel(channelId(TvContract.Channels.CONTENT_URI, "Favourites")), TvContract.PreviewPrograms.COLUMN_TITLE));
		assertEquals(Arrays.asList("Das Erste", "ZDF", "arte"), column(TvContract.buildPreviewProgramsUriForChannel(
				channelId(TvContract.Channels.CONTENT_URI, "HD Channels")), TvContract.PreviewPrograms.COLUMN_TITLE));
		Uri news = TvContract.buildPreviewProgramsUriForChannel(channelId(TvContract.Channels.CONTENT_URI, "News"));
		// "ZDFinfo" appears in News but not in Favourites, so each preview channel lists its own
		// bouquet's services.
		assertEquals(Arrays.asList("phoenix", "tagesschau24", "ZDFinfo"), column(news, TvContract.PreviewPrograms.COLUMN_TITLE));
		Uri hbbtv = TvContract.buildPreviewProgramsUriForChannel(channelId(TvContract.Channels.CONTENT_URI, "HbbTV"));
		// The HbbTV preview channel holds one programme per stored entry; its intent URI uses the
		// app's package name as host and the entry id as the last path segment.
		assertEquals(Collections.singletonList("playertv://" + app.getPackageName() + "/hbbtv/1"),
				column(hbbtv, TvContract.PreviewPrograms.COLUMN_INTENT_URI));
	}
}
