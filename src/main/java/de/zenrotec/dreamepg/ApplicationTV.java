/*
 * Application class of the TV edition: installs the crash handler that keeps the last crash
 * (LAST_CRASH) for the next start, and the Tvheadend connection for the parts that run without an
 * activity (boot and alarm receivers, the background update).
 */
package de.zenrotec.dreamepg;

import android.app.Application;

import app.TvheadendProvider;
import app.connection.CrashHandler;

public class ApplicationTV extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		TvheadendProvider.initInstance(this);
	}
}
