/*
 * Foreground service hosting the embedded web server, which is held in a static field. Both
 * onCreate and onStartCommand request the foreground notification. The foregroundStarted flag
 * skips the second request, and the flag is reset at the end of each start command. A start
 * command builds and starts a new server only when there is none or the existing one reports it is
 * not alive. While alive, the service listens for DOWNLOAD_URL_RECEIVED events and passes their
 * name and value to the download handler.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import app.AppUtils;
import app.connection.AppPreferences;
import app.download.DownloadUrlHandler;
import app.epg.NamePair;
import app.webserver.WebServiceHandler;

/**
 *
 * Foreground service running the embedded web interface
 *
 */

public class WebService extends Service implements PropertyChangeListener {

    /**
     * Static, so a running server is reused when the service is recreated, and replaced only when
     * missing or no longer alive.
     */
    public static WebServiceHandler webServer;
    /**
     * Trace for the first start: onCreate sets it true and shows the notification. onStartCommand
     * then skips the second request and resets it to false, so a later start command calls
     * startForeground again.
     */
    public boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Puts the service into the foreground with the web interface notification,
     * unless that is already in progress.
     */
    public void startForegroundNotification() {
        // The channel setup runs on every call, even when the notification step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.getInstance(this).createNotificationChannel(this);
        }
        if (!foregroundStarted) {
            // Set before the notification is built, so a failure while building still leaves the
            // flag true until onStartCommand resets it.
            foregroundStarted = true;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");
            try {
                mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.webinterface));

                mBuilder.setSmallIcon(R.drawable.ic_launcher_none);
                Intent intent = new Intent(this, MainActivityTV.class);

                PendingIntent pIntent = null;
                // Android S and later require a mutability flag on PendingIntents, so
                // FLAG_IMMUTABLE is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                mBuilder.setContentIntent(pIntent);
                Notification barNotification = mBuilder.build();
                // Id 1001 keeps this notification apart from the timeshift service's 2000.
                startForeground(1001, barNotification);
                AppUtils.log("WebService start foreground", false, false, false);
            } catch (Exception e) {
                AppUtils.logError("Exception starting foreground", e);
            }
        } else {
            AppUtils.log("WebService ignore foreground", false, false, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log("WebService onCreate", false, false, false);
        // Entering the foreground during creation meets the startForegroundService requirement
        // when the receiver starts this service after boot.
        startForegroundNotification();
        AppUtils.getInstance(this).addPropertyChangeListener(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.log("WebService destroy", false, false, false);
        AppUtils.getInstance(this).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log("WebService start", false, false, false);
        startForegroundNotification();
        if (webServer == null || !webServer.isAlive()) {
            AppUtils.log("Starting webservice", false, false, false);
            webServer = new WebServiceHandler(getApplicationContext());
            try {
                // A start failure is only logged, and "Webservice started" is still logged after
                // it.
                webServer.start();
            } catch (IOException e) {
                AppUtils.log("ERROR starting webservice " + e.getMessage(), false, false, false);
            }
            AppUtils.log("Webservice started", false, false, false);
        }
        // Pre-init appPref
        AppPreferences.init(this);
        foregroundStarted = false;
        // START_STICKY has the system recreate the service after it is killed. The intent argument
        // is not read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if ("DOWNLOAD_URL_RECEIVED".equals(evt.getPropertyName())) {
            // The event's new value is cast to NamePair, and its name and value become the two
            // arguments to handleDownloadUrl.
            DownloadUrlHandler.getInstance(this).handleDownloadUrl(((NamePair) evt.getNewValue()).name, ((NamePair) evt.getNewValue()).value);
        }

    }
}
