/*
 * Warning log for background work: writes the message and the exception under the given tag.
 */
package util;

import android.util.Log;

public final class AppLog {
    public static void warn(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }
}
