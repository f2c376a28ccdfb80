/*
 * Runs as a started foreground service that turns download records from the app database into
 * queued MediaUrlTask jobs, and stops itself when no record with count 0 or 1 remains. Each start
 * command posts a progress notification through startForeground, attaches the service to the app
 * for property events, then calls checkDownloads. A DOWNLOAD_CHECK_STATUS event re-runs that
 * check, and a DELETE_DOWNLOAD event removes a download's file. isForeground records whether
 * promotion succeeded, so stopForeground is called only after it did.
 */
package app.connection;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.AppUtils;
import app.StringUtils;
import app.action.MediaUrlTask;
import app.action.TaskManager;
import app.epg.StorageInfo;
import app.format.Database;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class DownloadService extends Service implements PropertyChangeListener {
    /**
     * True only after a startForeground call in onStartCommand has returned; both stopForeground
     * calls check it first.
     */
    public boolean isForeground;

    public DownloadService() {
        this.isForeground = false;
    }

    /**
     * Queues tasks for downloads, then decides whether the service keeps running; called from
     * onStartCommand and on each DOWNLOAD_CHECK_STATUS event.
     */
    public final void checkDownloads() {

        Database database = AppUtils.getApp(this).database;
        Integer state = 0;
        database.getClass();
        ArrayList whereCount = new ArrayList();
        if (state != null) {
            whereCount.add(state);
        }
        Iterator downloadIterator = database.loadDownloads(whereCount).iterator();
        while (downloadIterator.hasNext()) {
            StorageInfo download = (StorageInfo) downloadIterator.next();
            int count = download.getCount();
            // Records with count 0 or 1 get count 1 written back and a DOWNLOAD_ADDED event fired
            // before their task is queued, so listeners receive the updated record.
            if (count == 0 || count == 1) {
                download.count = 1;
                AppUtils.getApp(this).database.updateDownload(download);
                AppUtils.getApp(this).fireEvent(download, "DOWNLOAD_ADDED");

                // Splits the stored path at its last slash: "/storage/Movies/a.ts" gives directory
                // "/storage/Movies" and file name "a.ts"; a path without a slash is used unchanged
                // for both.
                String fileStr = download.path;
                String pathStr = fileStr;
                if (fileStr.contains("/")) {
                    pathStr = fileStr.substring(0, fileStr.lastIndexOf("/"));
                }

                fileStr = download.path;
                if (fileStr.contains("/")) {
                    fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
                }
                TaskManager taskManager = TaskManager.getInstance(this);
                String title = StringUtils.concat("Start download ", fileStr);
                String urlStr = download.serial;

                // The task flag is true when either alwaysActive or backgroundEnabled is set, and
                // false only when both are off.
                boolean needFlag;
                AppUtils.getApp(this).getClass();
                if (!AppUtils.alwaysActive) {
                    AppUtils.getApp(this).getClass();
                    if (!AppUtils.backgroundEnabled) {
                        needFlag = false;
                    } else {
                        needFlag = true;
                    }
                } else {
                    needFlag = true;
                }
                taskManager.addTask(new MediaUrlTask(title, fileStr, pathStr, urlStr, download, needFlag));
            }
        }

        // Second query, filtered by both 0 and 1, looks for any remaining record whose count is 0
        // or 1.
        ArrayList statusList = new ArrayList();
        statusList.add(state);
        statusList.add(1);

        Iterator runningIterator = AppUtils.getApp(this).database.loadDownloads(statusList).iterator();

        int running;
        // Stops at the first such record with running set to 1; running is 0 only when the
        // iterator runs out.
        while (true) {
            if (!runningIterator.hasNext()) {
                running = 0;
                break;
            }

            running = ((StorageInfo) runningIterator.next()).getCount();
            if (running == 0 || running == 1) {
                running = 1;
                break;
            }
        }

        // With nothing left, the notification is removed if the service was promoted and the
        // service stops itself; otherwise it stays alive until a later check.
        if (running == 0) {
            // No running state detected, stopping.
            AppUtils.log("Download: Stopping service as no running state detected.", false, false, false);
            AppUtils.log("Download: Stopping", false, false, false);

            AppUtils.getApp(this).getClass();
            if (this.isForeground) {
                stopForeground(true);
            }
            stopSelf();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        AppUtils.log("Download: onDestroy()", false, false, false);
        AppUtils.getApp(this).unregister(this);
        AppUtils.log("Download: Stopping", false, false, false);
        AppUtils.getApp(this).getClass();
        if (this.isForeground) {
            stopForeground(true);
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log("FetchDownloadService: onStartCommand", false, false, false);

        this.isForeground = false;

        // On Android O and later a notification must name an existing channel, and both builders
        // below use the "default" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.getApp(this).getClass();
            AppUtils.initNotificationChannels(this);
        }

        AppUtils.getApp(this).attach(this);

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
            builder.setContentTitle(this.getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(2131231638);

            // Tapping the notification opens MainActivityTV with action and boolean extra
            // DOWNLOAD, on top of its declared parent stack.
            Intent mainIntent = new Intent(this, MainActivityTV.class);
            mainIntent.putExtra("DOWNLOAD", true);
            mainIntent.setAction("DOWNLOAD");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivityTV.class);
            stackBuilder.addNextIntent(mainIntent);

            // Android 12 (S) and later require a mutability flag on every PendingIntent, so
            // FLAG_IMMUTABLE is added there.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            builder.setContentIntent(stackBuilder.getPendingIntent(0, pendingFlags));
            builder.setProgress(0, 0, true);
            Notification notification = builder.build();
            notification.flags |= 32;

            AppUtils.log("FetchDownloadService: startForeground", false, false, false);
            startForeground(2000, notification);
            this.isForeground = true;
        } catch (Exception e) {
            AppUtils.logError("FetchDownloadService: startForeground ERROR", e);
            try {
                startForeground(2000, new NotificationCompat.Builder(this, "default").build());
                this.isForeground = true;
            } catch (Exception ignored) {
            }
        }

        this.checkDownloads();

        return 2;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The event's new value must be a StorageInfo here; its path is handed to the database for
        // deletion.
        if ("DELETE_DOWNLOAD".equals(event.getPropertyName())) {
            AppUtils.getApp(this).database
                    .deleteDownloadFile(((StorageInfo) event.getNewValue()).path);
        } else if ("DOWNLOAD_CHECK_STATUS".equals(event.getPropertyName())) {
            this.checkDownloads();
        }

    }
}
