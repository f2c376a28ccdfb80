/*
 * Reacts to events broadcast through AppUtils, which the constructor registers this instance with.
 * Wi-Fi appearing or disappearing schedules a TaskRunnable five seconds later. A profile change
 * request, unless AppUtils.ignoreProfileChange is set, cancels the running check and starts a
 * ProfileCheckTask for the requested profile.
 */
package app.connection;

import android.content.Context;
import android.os.Handler;

import app.AppUtils;
import app.tasks.TaskRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileChangeListener implements PropertyChangeListener {
   public static ProfileChangeListener instance = null;
   public final Context context;
   public ProfileCheckTask profileCheckTask = null;
   public static boolean profileCheckRunning = false;

   public int multipleCall = 0;

   public ProfileChangeListener(Context context) {
      this.context = context;
      AppUtils.getInstance(context).addListener(this);
   }

   @Override
   public void propertyChange(final PropertyChangeEvent event) {
      if ("WIFI_CONNECTION_AVAILABLE".equals(event.getPropertyName()) || "WIFI_CONNECTION_GONE".equals(event.getPropertyName())) {

         // new Handler() binds to the current thread's Looper, so this event must arrive on a
         // thread that has one; the delay is 5 * 1000 = 5000 ms.
         Handler handler = new Handler();
         handler.postDelayed(new TaskRunnable(this, 8), 5 * 1000);

      } else if ("PROFILE_CHANGE_REQUESTED".equals(event.getPropertyName())) {
         if (!AppUtils.ignoreProfileChange) {

            // Only a check this listener started is cancelled, and only while the static running
            // flag is set.
            if (ProfileChangeListener.profileCheckRunning && this.profileCheckTask != null) {
               AppUtils.log("Profile check cancelled", false, false, false);
               this.profileCheckTask.cancel(true);
            }

            AppUtils.log("Profile change requested to: " + event.getNewValue(), false, false, false);

            // Each request gets its own single-thread pool with a one-slot queue; core timeout
            // lets the thread end after one idle minute.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES,
                    new ArrayBlockingQueue<Runnable>(1, true));
            executor.allowCoreThreadTimeOut(true);
            // The new value is cast to String, so the event must carry a String or null.
            this.profileCheckTask = new ProfileCheckTask(this, context, this, true, false, (String) event.getNewValue());
            this.profileCheckTask.executeOnExecutor(executor, (Void[]) null);
         }
      }
   }
}
