/*
 * Runs a check from settings off the UI thread, then reports the result in a dialog. It first asks
 * the connection for device info and, if that exists, opens a remote file system and probes six
 * movie and trash directory paths, setting a true boolean preference for each one found.
 * doInBackground sets deviceFound, and onPostExecute reads it afterwards on the UI thread to close
 * the progress dialog and show a success message or an error message. deviceFound ends true only
 * when device info was returned, a connection was opened and every probe finished without an
 * IOException.
 */
package app.connection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.WebifConnection;
import app.epg.NetworkConfig;
import system.RemoteFileSystem;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.IOException;

public final class DirectoryCheckTask extends AsyncTask {
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
     * first, so no extra locking is used.
     */
    public boolean deviceFound = false;
    /**
     * Held as a DialogInterface because dismiss is the only call made on the ProgressDialog passed
     * in.
     */
    public final DialogInterface progressDialog;
    public final SettingsActivity activity;

    public DirectoryCheckTask(SettingsActivity settingsActivity, ProgressDialog progressDialog) {
        this.activity = settingsActivity;
        this.progressDialog = progressDialog;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        boolean z;
        // A null result skips all probing and leaves deviceFound false, so the error dialog
        // follows.
        NetworkConfig deviceInfoSafe = WebifConnection.getInstance().getDeviceInfoSafe();
        if (deviceInfoSafe != null) {
            z = true;
        } else {
            z = false;
        }
        this.deviceFound = z;
        if (z) {
            // Reset so the flag turns true again only after the remote probes succeed; device info
            // alone is not enough.
            this.deviceFound = false;
            WebifConnection webifConnection = WebifConnection.getInstance();
            RemoteFileSystem remoteFileSystemOpenFtpConnection = webifConnection.openFtpConnection();
            // With no connection returned, deviceFound stays false and the error dialog is shown.
            if (remoteFileSystemOpenFtpConnection != null) {
                try {
                    // Each path is probed independently; a non-success status leaves that
                    // preference untouched instead of writing false, so a true value stored by an
                    // earlier run remains.
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/hdd/movie/"))) {
                        AppPreferences.getInstance().setBoolean("hddMovieExists", true);
                    }
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/media/hdd/movie/"))) {
                        AppPreferences.getInstance().setBoolean("mediaHddMovieExists", true);
                    }
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/hdd/movie/.Trash/"))) {
                        AppPreferences.getInstance().setBoolean("hddTrashDirExists", true);
                    }
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/media/hdd/movie/.Trash/"))) {
                        AppPreferences.getInstance().setBoolean("mediaHddTrashDirExists", true);
                    }
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/hdd/movie/trashcan/"))) {
                        AppPreferences.getInstance().setBoolean("hddTrashcanDirExists", true);
                    }
                    if (WebifConnection.isSuccessCode(remoteFileSystemOpenFtpConnection.getFileStatus("/media/hdd/movie/trashcan/"))) {
                        AppPreferences.getInstance().setBoolean("mediaHddTrashcanDirExists", true);
                    }
                    // close is inside the try, so an IOException it raises also leaves deviceFound
                    // false.
                    remoteFileSystemOpenFtpConnection.close();
                    this.deviceFound = true;
                } catch (IOException e) {
                    // The error message is reported to the connection, then the connection is
                    // closed with any failure while closing ignored.
                    webifConnection.reportError(e.getMessage());
                    try {
                        remoteFileSystemOpenFtpConnection.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        try {
            // Any exception from dismissing the progress dialog is swallowed so the result dialog
            // is still shown.
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        boolean z = this.deviceFound;
        SettingsActivity settingsActivity = this.activity;
        if (z) {
            settingsActivity.getClass();
            // Both result dialogs use the app's dialog theme and are non-cancelable, so only the
            // OK button closes them.
            AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity, AppUtils.getAppState(settingsActivity).getDialogTheme());
            builder.setCancelable(false);
            builder.setMessage(settingsActivity.getResources().getText(R.string.TextOK));
            builder.setNeutralButton(R.string.ok, new DismissDialogListener(0));
            builder.show();
            return;
        }
        settingsActivity.getClass();
        AlertDialog.Builder builder2 = new AlertDialog.Builder(settingsActivity, AppUtils.getAppState(settingsActivity).getDialogTheme());
        builder2.setCancelable(false);
        // The error text is followed by a space and the connection's last message.
        builder2.setMessage(settingsActivity.getResources().getText(R.string.TextError) + " " + WebifConnection.getInstance().getLastMessage());
        builder2.setNeutralButton(R.string.ok, new DismissDialogListener(1));
        builder2.show();
    }
}
