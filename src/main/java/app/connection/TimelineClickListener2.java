/*
 * Handles clicks in the timeline screen, choosing the action from the code fixed at construction.
 * Code 0 opens the bouquet list, 1 hides the menu, and 2 to 5 move the timeline's date. Any other
 * code opens the timeline settings, first asking for a PIN when protection is set. Each date move
 * sets the init-with-now flag first and then applies the new calendar.
 */
package app.connection;

import android.content.Intent;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import app.dialog.PasswordDialog;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Calendar;

public final class TimelineClickListener2 implements View.OnClickListener {
   public final int action;
   public final TimelineActivity activity;

   public TimelineClickListener2(TimelineActivity activity, int button) {
      action = button;
      this.activity = activity;
   }

   public final void onClick(View paramView) {
      switch (action) {
         case 0:
            // The switching flag is set before the bouquet list is shown into mainLayout.
            activity.bouquetSwitching = true;
            FragmentNavigator.getInstance().showBouquetList(this.activity, R.id.mainLayout, false, false, false, true, true);
            return;
         case 1:
            int result = TimelineActivity.initialValue;
            activity.hideMenu();
            return;
         case 2:
            if (activity.timelineView != null) {
               var calendar = Calendar.getInstance();
               // Splits the prime-time minute of day into hour and minute. For example, 1215 gives
               // hour 20 and minute 1215 - 1200 = 15. The date and seconds stay those of now.
               calendar.set(Calendar.HOUR_OF_DAY, activity.timelineView.getPrimeTimeMinuteOfDay() / 60);
               calendar.set(Calendar.MINUTE, activity.timelineView.getPrimeTimeMinuteOfDay() - activity.timelineView.getPrimeTimeMinuteOfDay() / 60 * 60);
               activity.timelineView.setInitWithNowDate(false);
               activity.timelineView.applyCurrentDate(calendar, true);
            }
            return;
         case 3:
            if (activity.timelineView != null) {
               // Jumps to the present. It is the only date case that selects the current event and
               // sets init-with-now to true.
               activity.timelineView.selectCurrentEvent();
               var calendar = Calendar.getInstance();
               activity.timelineView.setInitWithNowDate(true);
               activity.timelineView.applyCurrentDate(calendar, true);
            }
            return;
         case 4:
            if (activity.timelineView != null) {
               // The view's date is cloned, so adding hours changes only the copy. The new date is
               // 24 hours before the shown date.
               var calendar = (Calendar) activity.timelineView.getCurrentDate().clone();
               calendar.add(Calendar.HOUR_OF_DAY, -24);
               activity.timelineView.setInitWithNowDate(false);
               activity.timelineView.applyCurrentDate(calendar, true);
            }
            return;
         case 5:
            if (activity.timelineView != null) {
               var calendar = (Calendar) activity.timelineView.getCurrentDate().clone();
               calendar.add(Calendar.HOUR_OF_DAY, 24);
               activity.timelineView.setInitWithNowDate(false);
               activity.timelineView.applyCurrentDate(calendar, true);
            }
            return;
         default:
            // The PIN dialog appears only when password protection and settings protection are
            // both on and no PIN success is stored. Otherwise settings open directly.
            if (AppPreferences.init(activity).getBoolean2("check_password_protection", false) &&
                    AppPreferences.init(activity).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(activity).getBoolean2("pin_success", false)) {
               var passwordDialog = new PasswordDialog();
               // The dialog gets mode 2, pin position 9 and this activity before it is shown. If
               // show throws, the exception is caught and nothing opens.
               passwordDialog.mode = 2;
               passwordDialog.pinPosition = 9;
               passwordDialog.activity = activity;
               try {
                  passwordDialog.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
               } catch (Exception e) {
               }
            } else {
               TVVideoActivity.settingsOpened = true;
               activity.startActivity(new Intent(activity, SettingsTimelineActivity.class));
            }

      }
   }
}
