/*
 * Shared click handler whose kind picks the target. Kind 0 moves a MagazineFragment's view, and
 * kind 1 a TimelineFragment's view, to prime time on today plus offset days. Any other kind treats
 * offset as a teletext digit for a PlayerOverlayActivity. target is cast according to kind, so a
 * mismatched pair throws ClassCastException.
 */
package app.norlefen;

import app.AppUtils;

import android.view.View;

import app.connection.AppPreferences;

import app.player.PlayerOverlayActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import timeline.TimelineFragment;

public final class DayClickListener implements View.OnClickListener {

    public final Object target;
    public final int offset;
    public final int kind;

    public DayClickListener(int offset, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.offset = offset;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // Jump to given day
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(((MagazineFragment) target).today.getTimeInMillis());
                // Prime time defaults to 20:15. A stored prime_time above 0 replaces it, but only
                // its hour and minute are used, so the stored day has no effect.
                int hour = 20;
                int minute = 15;
                long time = AppPreferences.init(null).getLong2("prime_time", 0);
                if (time > 0) {
                    Calendar cal2 = new GregorianCalendar();
                    cal2.setTimeInMillis(time);
                    hour = cal2.get(Calendar.HOUR_OF_DAY);
                    minute = cal2.get(Calendar.MINUTE);
                }
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                // The offset is added after the time is set; for example, offset 2 from a Monday
                // gives Wednesday at 20:15. Seconds and milliseconds are carried over from today
                // unchanged.
                cal.add(Calendar.DAY_OF_YEAR, offset);
                ((MagazineFragment) target).magazineView.setCurrentDate(cal);
                break;
            case 1:
                // Unlike kind 0, both calendars here use AppUtils.getTimeZone, so the stored hour
                // and minute are read and applied in the same zone.
                Calendar cal2 = Calendar.getInstance(AppUtils.getTimeZone());
                cal2.setTimeInMillis(((TimelineFragment) target).today.getTimeInMillis());
                int hour2 = 20;
                int minute2 = 15;
                long time2 = AppPreferences.init(null).getLong2("prime_time", 0);
                if (time2 > 0) {
                    Calendar cal3 = new GregorianCalendar(AppUtils.getTimeZone());
                    cal3.setTimeInMillis(time2);
                    hour2 = cal3.get(Calendar.HOUR_OF_DAY);
                    minute2 = cal3.get(Calendar.MINUTE);
                }
                cal2.set(Calendar.HOUR_OF_DAY, hour2);
                cal2.set(Calendar.MINUTE, minute2);

                cal2.add(Calendar.DAY_OF_YEAR, offset);
                ((TimelineFragment) target).timelineView.setCurrentDate(cal2);

                break;
            default: {
                PlayerOverlayActivity activity = (PlayerOverlayActivity) target;

                // offset is stored as the page value, the colours are refreshed, and offset is
                // then sent as a single digit to the teletext view when one exists.
                activity.teletextPage = offset;
                activity.refreshTeletextColors();

                if (activity.teletextView != null) {
                    activity.teletextView.enterDigit(offset);
                }

            }
            break;
        }
    }

}
