/*
 * Runs a download as a foreground service. It reads the source URI, target directory, file name,
 * size and id from the start intent, and posts an ongoing notification whose tap reopens
 * MainActivityTV with that id. It then hands the transfer to TaskManager as a LiveStreamTask, and
 * afterwards queues a ServiceAction named "Stop DownloadService".
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.action.LiveStreamTask;
import app.action.ServiceAction;
import app.action.TaskManager;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class DownloadService extends Service {

	@Override
	public final int onStartCommand(Intent i, int flags, int startId) {

		// Every extra is read as a string, including the size, and any of them may be null.
		String uri = i.getStringExtra("URI");
		String dir = i.getStringExtra("DIRECTORY");
		String filename = i.getStringExtra("FILENAME");
		String size = i.getStringExtra("SIZE");
		String id = i.getStringExtra("ID");

		try {
			Notification notification;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");
			mBuilder.setContentTitle(getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(2131231638);

			Intent notificationIntent = new Intent(this, MainActivityTV.class);
			notificationIntent.putExtra("DOWNLOAD", true);
			notificationIntent.putExtra("ID", id);
			notificationIntent.putExtra("INTENTID", "" + id);
			notificationIntent.setAction("DOWNLOAD");

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivityTV.class);
			stackBuilder.addNextIntent(notificationIntent);
			// Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT replaces the
			// extras of an existing request-code-0 intent, so the latest download id wins.
			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);

			// Max 0 with indeterminate true shows a spinning bar, because no byte progress is
			// reported here.
			mBuilder.setProgress(0, 0, true);
			notification = mBuilder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;

			// A fixed id of 2000 means a repeated start replaces the same notification. Failures
			// are swallowed, and the download is queued anyway.
			startForeground(2000, notification);
		} catch (Exception ex) {
		}

		long sizeL = 0;
		try {
			try {
				// A missing or non-numeric size leaves sizeL at 0.
				sizeL = Long.parseLong(size);
			} catch (Exception ex) {
			}

			TaskManager.getInstance(this).addTask(new LiveStreamTask("Service download " + filename, filename, dir, uri, sizeL));

		} finally {

			// Stop service
			TaskManager.getInstance(this).removeTask("Stop DownloadService");
			// The earlier action of the same name is removed first, so only one stays queued. The
			// finally block queues it even if addTask throws.
			TaskManager.getInstance(this).addTask(new ServiceAction("Stop DownloadService", 6, this));
		}

		// Not sticky, so the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
