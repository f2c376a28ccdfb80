/*
 * Runs a network check in the background before a data update. It waits five seconds when no
 * device info is available yet, then reads the device's power state and whether the internal host
 * answers. onPostExecute hands both results, with the original intent, to the service's
 * runDataUpdate on the UI thread.
 */
package app.connection;

import android.content.Intent;
import android.os.AsyncTask;

import app.AppUtils;
import app.WebifConnection;

import de.zenrotec.dreamepg.BackgroundService;

public final class NetworkCheckTask extends AsyncTask<String, String, Boolean> {

	public final BackgroundService service;
	public final Intent intent;

	public boolean hostReachable;
	public boolean deviceReady;

	public NetworkCheckTask(BackgroundService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final Boolean doInBackground(String... params) {
		AppUtils.log("Checking network connection", false, false, false);

		// The wait happens once and device info is not checked again; an interrupt only ends the
		// wait early.
		if (WebifConnection.getInstance().getDeviceInfo() == null) {
			AppUtils.log("No device info..", false, false, false);
			try {
				Thread.sleep(5000);
			}
			catch (InterruptedException e) {
			}
		}
		else
			AppUtils.log("Got device info..", false, false, false);

		// Take power state as info
		deviceReady = WebifConnection.getInstance().isPoweredOn();

		hostReachable = WebifConnection.getInstance().isHostReachable(Prefs.getInstance().getString("edittext_host_internal", ""));

		// The results travel in the two fields; the return value is always null and onPostExecute
		// ignores it.
		return null;
	}

	@Override
	public final void onPostExecute(Boolean result) {
		service.runDataUpdate(hostReachable, deviceReady, intent);
	}
}
