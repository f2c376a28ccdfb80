/*
 * Application class of the TV edition: installs the crash handler that keeps the last crash
 * (LAST_CRASH) for the next start.
 */
package de.zenrotec.dreamepg;

import android.app.Application;

import app.connection.CrashHandler;

public class ApplicationTV extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}
}
