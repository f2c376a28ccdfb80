/*
 * Boot, alarms and notifications: the boot broadcast starts the web service and schedules
 * the daily update alarm at the set hour (request code 123); the alarm (AlarmReceiver) starts
 * BackgroundService, which loads the stand-in's channel tags, channels, EPG, timers and recordings;
 * after an update that failed the boot retries a minute later (request code 124), and with "only on
 * Wi-Fi" no update starts without Wi-Fi; a timer's notification alarm
 * (NotificationAlarmReceiver) posts the recording notification and its end alarm takes it away.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import app.AppUtils;
import app.connection.AppPreferences;
import app.format.Database;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BootAlarmTest {
	private TvheadendStub stub;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void setUp() throws Exception {
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		// The user has used the app (its data in the Database) and keeps the daily update at 22
		Robolectric.buildActivity(MainActivityTV.class, new Intent(app, MainActivityTV.class)).setup().pause().stop().destroy();
		waitUntil(() -> count("services") == 13);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_dataupdate", true).putString("update_time_tv", "22")
				.putString("last_autoupdate", Database.getTimeStampFormat().format(new Date())).remove("next_autoupdate").commit();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The boot: the app's process starts (its Application first), then the system sends BOOT_COMPLETED. */
	private void boot() throws Exception {
		while (Shadows.shadowOf(app).getNextStartedService() != null)
			;
		Shadows.shadowOf(alarms).getScheduledAlarms().clear();
		app.onCreate();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.runFor(300);
	}

	private ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
		for (ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms())
			if (Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())
					&& Shadows.shadowOf(alarm.operation).getRequestCode() == requestCode)
				return alarm;
		return null;
	}

	/** The update alarm goes off: AlarmReceiver runs and the BackgroundService it starts does the update. */
	private Intent fire(ScheduledAlarm alarm) throws Exception {
		while (Shadows.shadowOf(app).getNextStartedService() != null)
			;
		alarm.operation.send();
		AppRun.runFor(300);
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
			waitUntil(() -> !BackgroundService.updateRunning);
		}
		return service;
	}

	/** Runs the app until the condition holds (at most 15 s). */
	private static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			AppRun.runFor(100);
	}

	private int count(String table) {
		Cursor cursor = AppUtils.getInstance(app).database.database.rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void bootSchedulesTheUpdateWhichRunsAgainstTheServer() throws Exception {
		boot();
		assertEquals(WebService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		ScheduledAlarm at22 = alarm(AlarmReceiver.class, 123);
		assertEquals(AppPreferences.init(app).getStringWithDefault("next_autoupdate", ""), Database.getTimeStampFormat().format(new Date(at22.triggerAtTime)));

		// Another hour set: a time change moves the alarm by the difference
		AppPreferences.init(app).setString("update_time_tv", "5");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		AppRun.runFor(300);
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTimeInMillis(at22.triggerAtTime);
		b.setTimeInMillis(alarm(AlarmReceiver.class, 123).triggerAtTime);
		assertEquals(17, (a.get(Calendar.HOUR_OF_DAY) - b.get(Calendar.HOUR_OF_DAY) + 24) % 24);

		stub.rows("tag").get(2).f.put("name", "Nachrichten");
		assertEquals(BackgroundService.class.getName(), fire(at22).getComponent().getClassName());
		assertEquals(1, count("bouquets WHERE title = 'Nachrichten'"));
		assertEquals(13, count("services"));
		assertTrue(count("events WHERE serviceref = 'ch01' AND title = 'Quiz Show'") > 0);
		assertEquals(6, count("timer"));
		assertEquals(5, count("movies"));
	}

	@Test
	public void bootRetriesAFailedUpdateAndWifiOnlySkipsIt() throws Exception {
		AppPreferences.init(app).setBoolean("lastUpdateFailed", true);
		boot();
		ScheduledAlarm retry = alarm(AlarmReceiver.class, 124);
		assertTrue(retry.triggerAtTime > System.currentTimeMillis() && retry.triggerAtTime < System.currentTimeMillis() + 2 * 60 * 1000);

		AppPreferences.init(app).setBoolean("check_only_wifi", true);
		assertNull(fire(retry));
	}

	@Test
	public void timerAlarmPostsTheRecordingNotificationUntilItsEnd() throws Exception {
		// The alarm that scheduleTimerAlarms sets for an upcoming timer
		Date end = new Date(System.currentTimeMillis() + 60 * 60 * 1000);
		Intent alarm = new Intent(app, NotificationAlarmReceiver.class).putExtra("timerid", 4711).putExtra("action", "NOTIFY")
				.putExtra("title", "Crime Series").putExtra("desc", "The case of the red door")
				.putExtra("start", Database.getTimeStampFormat().format(new Date())).putExtra("end", Database.getTimeStampFormat().format(end));
		app.sendBroadcast(alarm);
		AppRun.runFor(200);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(notifications).getNotification(4711);
		assertNotNull(shown);
		assertEquals("timer", shown.getChannelId());
		assertEquals("Crime Series", shown.extras.getString(Notification.EXTRA_TEXT));

		ScheduledAlarm cancel = alarm(NotificationAlarmReceiver.class, 4711 + 1000);
		assertEquals(end.getTime() / 60000, cancel.triggerAtTime / 60000);
		cancel.operation.send();
		AppRun.runFor(200);
		assertNull(Shadows.shadowOf(notifications).getNotification(4711));
	}
}
