/*
 * Abstract base for broadcast receivers that adds only a shared zero constant.
 */
package app.connection;

import android.content.BroadcastReceiver;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

   public static final int DEFAULT_CODE = 0;
}
