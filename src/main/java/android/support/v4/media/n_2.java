/*
 * Chooses, once at construction, the browser implementation for the running API level and keeps it
 * in a.
 */
package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class n_2 {
   /**
    * True when the tag is loggable at level 3, which is Log.DEBUG.
    */
   public static final boolean b = Log.isLoggable("MediaBrowserCompat", 3);
   public final e_2 a;

   public n_2(Context context, ComponentName name, d_2 callback) {
      // Tests the newest level first, so each device gets the most specific implementation it
      // supports.
      if (Build.VERSION.SDK_INT >= 26) {
         this.a = new g_2(context, name, callback);
      } else if (Build.VERSION.SDK_INT >= 23) {
         this.a = new f_2(context, name, callback);
      } else {
         this.a = new e_2(context, name, callback);
      }

   }
}
