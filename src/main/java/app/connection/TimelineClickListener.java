/*
 * Handles clicks on the timeline screen's controls. Each listener instance is bound to one action
 * code that picks the branch in onClick: codes 0 to 7 hide or show the overlay, open the bouquet
 * or channel list, or move the timeline view to prime time, now, the previous day or the next day.
 * Any other code opens the timeline settings, behind a PIN prompt when protection is active.
 * Timeline moves do nothing while the activity has no timelineView.
 */
package app.connection;

import android.content.Intent;
import android.view.View;

import app.dialog.PasswordDialog;
import app.epg.ProgramEvent;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Calendar;

public final class TimelineClickListener implements View.OnClickListener {

    public final TVVideoActivity activity;
    /**
     * Fixed at construction; values outside 0 to 7 fall through to the settings branch.
     */
    public final int action;

    public TimelineClickListener(TVVideoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                this.activity.hideOverlay();
                return;
            }
            case 1: {
                this.activity.showOverlay();
                return;
            }
            case 2: {
                // Marks the activity as changing bouquet before the list fragment is shown in
                // mainLayout.
                this.activity.bouquetChanging = true;
                FragmentNavigator.getInstance().showBouquetList(activity, R.id.mainLayout, false, false, false, true, false);
                return;
            }
            case 3: {
                ProgramEvent currentChannel = TVVideoActivity.currentChannel;
                this.activity.openChannelList();
                return;
            }
            case 4: {
                if (activity.timelineView != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Converts the view's prime-time minute of day into hour and minute on today's
                    // date: 1215 gives hour 20 and minute 1215 - 1200 = 15, so 20:15; seconds and
                    // milliseconds keep the current time.
                    calendar.set(Calendar.HOUR_OF_DAY, activity.timelineView.getPrimeTimeMinuteOfDay() / 60);
                    calendar.set(Calendar.MINUTE, activity.timelineView.getPrimeTimeMinuteOfDay() - activity.timelineView.getPrimeTimeMinuteOfDay() / 60 * 60);
                    activity.timelineView.applyCurrentDate(calendar, true);
                    return;
                }
                return;
            }
            case 5: {
                if (activity.timelineView != null) {
                    // Calls selectCurrentEvent first, then applies the current time.
                    activity.timelineView.selectCurrentEvent();
                    Calendar cal = Calendar.getInstance();
                    activity.timelineView.applyCurrentDate(cal, true);
                    return;
                }
                return;
            }
            case 6: {
                if (activity.timelineView != null) {
                    // Cloned so the 24-hour shift does not alter the calendar the view still
                    // holds; only applyCurrentDate hands it the new value.
                    Calendar currentDate = (Calendar) activity.timelineView.getCurrentDate().clone();
                    currentDate.add(Calendar.HOUR_OF_DAY, -24);

                    activity.timelineView.applyCurrentDate(currentDate, true);
                    return;
                }
                return;
            }
            case 7: {
                if (activity.timelineView != null) {
                    Calendar currentDate = (Calendar) activity.timelineView.getCurrentDate().clone();
                    currentDate.add(Calendar.HOUR_OF_DAY, 24);

                    activity.timelineView.applyCurrentDate(currentDate, true);
                    return;
                }
                return;
            }
            default: {
                // The PIN dialog appears only when both protection preferences are on and no
                // pin_success is stored; otherwise settings open directly.
                if (AppPreferences.init(this.activity).getBoolean2("check_password_protection", false) && AppPreferences.init(this.activity).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.activity).getBoolean2("pin_success", false)) {
                    PasswordDialog passwordDialog = new PasswordDialog();
                    passwordDialog.mode = 2;
                    passwordDialog.pinPosition = 9;
                    passwordDialog.activity = this.activity;
                    try {
                        // A failure to show the dialog is swallowed, so the click then has no
                        // effect.
                        passwordDialog.show(this.activity.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception e) {
                    }
                } else {
                    // Static flag raised before the settings activity starts.
                    TVVideoActivity.settingsOpened = true;
                    this.activity.startActivity(new Intent(this.activity, SettingsTimelineActivity.class));
                }
            }
        }
    }
}
