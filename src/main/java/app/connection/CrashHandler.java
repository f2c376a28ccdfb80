/*
 * Acts as the process-wide uncaught exception handler. It logs the crash twice, once as a summary
 * and once with the full stack trace text, stores a build-tagged copy of the trace under the
 * LAST_CRASH preference, and then ends the process with exit status 1.
 */
package app.connection;

import android.content.Context;

import de.zenrotec.dreamepg.ApplicationTV;

import app.AppUtils;
import app.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	public final ApplicationTV plugin;

	public CrashHandler(ApplicationTV plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		Context context = plugin;
		AppUtils.logError("Application crash", ex);
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		AppUtils.logError(writer.toString(), ex);
		// Stays 0 if the package info lookup throws, so the crash text is still stored with "build
		// 0".
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		// Remember the crash for the next start
		Prefs.getInstance(context.getApplicationContext()).putString("LAST_CRASH",
				StringUtils.newBuilder("Crashed in build ", versionCode, " ").append(writer.toString()).toString());
		// Runs only after the preference write. The exception is not passed on to any other
		// handler; the process ends here.
		System.exit(1);
	}
}
