/*
 * Foreground service that runs a data update through TaskManager. AlarmReceiver starts it for the
 * scheduled update (AUTO_UPDATE; its scope is in the DATAUPDATE_CONTENT_* settings), the data
 * update dialog with the scope in the UPDATE_* extras and one extra per bouquet name.
 * NetworkCheckTask first checks the receiver, then runDataUpdate queues the update tasks; the
 * last of them end the update, restore the profile and take the service out of the foreground.
 */
package de.zenrotec.dreamepg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.AppUtils;
import app.action.BouquetUpdateEvent2;
import app.action.CleanOldEpgTask;
import app.action.CoverUpdateTask;
import app.action.DataUpdateFinishedTask;
import app.action.MovieLinkAction;
import app.action.MovieLocationsUpdateAction;
import app.action.NoopAction;
import app.action.NotificationAction;
import app.action.ProviderReloadTask;
import app.action.RecordingsUpdateAction;
import app.action.ServiceAction;
import app.action.TagsUpdateAction;
import app.action.TaskManager;
import app.action.TextAction;
import app.action.TimerUpdateTask;
import app.action.WidgetRefreshTriggerTask;
import app.connection.AppPreferences;
import app.connection.NetworkCheckTask;
import app.epg.Bouquet;
import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BackgroundService extends Service {
	public static boolean updateRunning = false;
	public static int progress = 0;
	public NotificationCompat.Builder notification;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.log("BackgroundService: onStartCommand", false, false, false);
		AppUtils.initNotificationChannels(this);
		notification = new NotificationCompat.Builder(this, "default");
		notification.setContentTitle(getString(R.string.menu_dataupdate)).setContentText("").setSmallIcon(2131231638);
		notification.setProgress(100, 0, false);
		try {
			startForeground(1000, notification.build());
		} catch (Exception e) {
			AppUtils.logError("BackgroundService: startForeground ERROR", e);
		}
		updateRunning = true;
		progress = 0;
		new NetworkCheckTask(this, intent).executeOnExecutor(AppUtils.getInstance(this).getExecutor(0));
		return START_NOT_STICKY;
	}

	// Scope of the update: the scheduled update reads the settings of the data update dialog,
	// a manual one the dialog's extras
	public final boolean includes(Intent intent, boolean auto, String key, boolean def) {
		if (auto)
			return AppPreferences.getInstance().getBoolean2("DATAUPDATE_CONTENT_" + key, def);
		return intent.getBooleanExtra("UPDATE_" + key, false);
	}

	public final void runDataUpdate(boolean hostReachable, boolean deviceReady, Intent intent) {
		if (intent == null)
			intent = new Intent();
		boolean auto = "true".equals(intent.getStringExtra("AUTO_UPDATE"));
		int profileBefore = -1;
		try {
			profileBefore = Integer.parseInt(intent.getStringExtra("PROFILE_BEFORE"));
		} catch (Exception e) {
			// no profile to restore
		}

		if (!hostReachable) {
			AppUtils.log("BackgroundService: receiver not reachable, no update", false, false, false);
			if (auto)
				AppPreferences.getInstance().setBoolean("lastUpdateFailed", true);
			updateRunning = false;
			stopForeground(true);
			stopSelf();
			return;
		}
		if (auto)
			AppPreferences.getInstance().setString("last_autoupdate", Database.getTimeStampFormat().format(new Date()));

		TaskManager tm = TaskManager.getInstance(this);
		tm.addTask(new TextAction("Start Notification " + new Date().getTime(), 4, getString(R.string.menu_dataupdate)));
		if (includes(intent, auto, "BOUQUETS", true))
			tm.addTask(new BouquetUpdateEvent2("Bouquets Update", 4, false));
		if (includes(intent, auto, "TAGS", true))
			tm.addTask(new TagsUpdateAction("Update tags", 4));
		if (includes(intent, auto, "PROVIDER", false))
			tm.addTask(new ProviderReloadTask());
		if (includes(intent, auto, "TIMER", true))
			tm.addTask(new TimerUpdateTask(4));
		if (includes(intent, auto, "MOVIES", true))
			tm.addTask(new RecordingsUpdateAction("Movie Update All", 4, null, true));
		if (includes(intent, auto, "MOVIELOCATIONS", false))
			tm.addTask(new MovieLocationsUpdateAction());
		if (includes(intent, auto, "COVER", false))
			tm.addTask(new CoverUpdateTask(4));
		if (includes(intent, auto, "EPG", true)) {
			// Bouquet names in the stored list have their commas escaped as #31#
			List<String> details = Arrays.asList(AppPreferences.getInstance().getStringWithDefault("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL").split(","));
			for (Bouquet b : (List<Bouquet>) AppUtils.getInstance(this).getBouquets()) {
				boolean selected = auto ? details.contains("ALL") || details.contains(b.bouquetName.replace(",", "#31#"))
						: intent.getBooleanExtra(b.bouquetName, false);
				if (selected)
					tm.addTask(new NotificationAction("EPG " + b.bouquetName, b, false, false, false, notification, 0));
			}
			tm.addTask(new CleanOldEpgTask());
		}
		if (intent.getBooleanExtra("UPDATE_MOVIELINK", false))
			tm.addTask(new MovieLinkAction(4, true, true, false));
		tm.addTask(new WidgetRefreshTriggerTask());
		tm.addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 5, !deviceReady, profileBefore));
		tm.addTask(new NoopAction("Stop Notification " + new Date().getTime(), 5));
		tm.addTask(new ServiceAction("Stop BackgroundService", 5, this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
