/*
 * Runs one timeline action on the activity, chosen by the code given at construction. Code 0
 * forces the timeline view to reload and redraw. Code 1 resets its now date to the current time,
 * clears the cached channel list, and redraws. Any other code restarts the timeline activity.
 */
package app.connection;

import android.content.Intent;

import de.zenrotec.dreamepg.TimelineActivity;
import app.format.Database;

import java.util.Calendar;

public final class TimelineRunnable implements Runnable {
   public final TimelineActivity activity;
   public final int action;

   public TimelineRunnable(TimelineActivity activity, int event) {
      action = event;
      this.activity = activity;
   }

   public final void run() {
      switch (action) {
         case 0:
            if (this.activity.timelineView != null) {
               this.activity.timelineView.forceReload = true;
               this.activity.timelineView.invalidate();
            }
            return;
         case 1:
            if (this.activity.timelineView != null) {
               this.activity.timelineView.nowDate = Calendar.getInstance();
               Database.cachedChannels = null;
               this.activity.timelineView.invalidate();
            }

            return;
         default:
            // Clears the details-overlay flag first, then finishes this activity and launches a
            // new timeline activity.
            FragmentNavigator.detailsOverlayActive = false;
            this.activity.finish();
            this.activity.startActivity(new Intent(this.activity, TimelineActivity.class));

      }
   }
}
