/*
 * The app's preference store under the name the timeline view uses: it hands out the shared
 * AppPreferences, which reads the values (getString, getInt, getBoolean, getLong).
 */
package prefs;

import android.content.Context;

import app.connection.AppPreferences;

public final class Preferences {
    public static AppPreferences getInstance(Context context) {
        return AppPreferences.init(context);
    }

    public static AppPreferences getDefault() {
        return AppPreferences.getInstance();
    }
}
