/*
 * The app's preference store under the short name some callers use: it hands out the shared
 * AppPreferences, which reads and writes the values (getBoolean, getString, putString, putBoolean).
 */
package app.connection;

import android.content.Context;

public final class Prefs {
	public static AppPreferences getInstance() {
		return AppPreferences.getInstance();
	}

	public static AppPreferences getInstance(Context context) {
		return AppPreferences.init(context);
	}
}
