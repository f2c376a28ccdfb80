/*
 * Foreground service that takes a stream URI, directory, file name, size and id from the start
 * intent and queues a RecordStreamTask. It shows an ongoing notification that cannot be cleared,
 * whose tap opens MainActivityTV with DOWNLOAD extras. After the recording task, a "Stop
 * Timeshiftservice" action is queued even if queuing the recording failed. The service returns
 * START_NOT_STICKY, so it is not restarted with a null intent after being killed.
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

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.action.RecordStreamTask;
import app.action.ServiceAction;
import app.action.TaskManager;

/**
 *
 * Foreground service that records a timeshift stream
 *
 */

public class TimeshiftService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent.getStringExtra("URI");
        String dir = intent.getStringExtra("DIRECTORY");
        String filename = intent.getStringExtra("FILENAME");
        String size = intent.getStringExtra("SIZE");
        String id = intent.getStringExtra("ID");
        // Notification channels are required from Android O. The builder below uses the "default"
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.getInstance(this).createNotificationChannel(this);
        }
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");

            mBuilder.setContentTitle(getResources().getString(R.string.downloading_file))
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_action_download_white);
            Intent resultIntent = new Intent(this, MainActivityTV.class);

            resultIntent.putExtra("DOWNLOAD", true);
            resultIntent.putExtra("ID", id);
            // String concatenation turns a missing id into the text "null".
            resultIntent.putExtra("INTENTID", id + "");
            resultIntent.setAction("DOWNLOAD");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds MainActivityTV's declared parent activities, so back navigation from the opened
            // screen follows that hierarchy.
            stackBuilder.addParentStack(MainActivityTV.class);

            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent = null;
            // Android S and later require each PendingIntent to state its mutability, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
            } else {
                resultPendingIntent = stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }
            mBuilder.setContentIntent(resultPendingIntent);
            // Arguments 0, 0 and true give an indeterminate progress bar, since no progress is
            // reported.
            mBuilder.setProgress(0, 0, true);
            Notification barNotification = mBuilder.build();
            // FLAG_NO_CLEAR keeps the notification from being cleared with "clear all" while
            // recording runs.
            barNotification.flags |= Notification.FLAG_NO_CLEAR;
            // Id 2000 differs from the web service's 1001, so both notifications can be shown at
            // once.
            startForeground(2000, barNotification); // Foreground notification to keep service running
        } catch (Exception ignored) {
        }
        try {
            Long lSize = 0L;
            try {
                // A null or non-numeric size leaves lSize at 0.
                lSize = Long.valueOf(size);
            } catch (Exception ignored) {
            }
            AppUtils.log("Starting timeshift", false, false, false);
            TaskManager.getInstance(this).addTask(new RecordStreamTask("Start timeshift download " + filename, filename, dir, uri, lSize));
        } finally {
            TaskManager.getInstance(this).removeTask("Stop Timeshiftservice");
            TaskManager.getInstance(this).addTask(new ServiceAction("Stop Timeshiftservice", 6, this));
        }
        return START_NOT_STICKY;
    }
}
