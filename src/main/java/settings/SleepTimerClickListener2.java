/*
 * Starts a manual sleep timer that ends a fixed number of minutes from the moment of the click,
 * then refreshes the owning fragment's buttons.
 */
package settings;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import app.format.Database;

import java.util.Calendar;

public final class SleepTimerClickListener2 implements Preference.OnPreferenceClickListener {
    public final SleepTimerFragment parent;
    public final int minutes;

    public SleepTimerClickListener2(SleepTimerFragment parent, int minutes) {
        this.parent = parent;
        this.minutes = minutes;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        AppPreferences.init(this.parent.getActivity()).setString("sleeptimer_manual", Database.getTimeStampFormat().format(cal));
        AppPreferences.init(this.parent.getActivity()).setString("sleeptimer_manual_text", Database.getTimeFormat().format(cal));
        this.parent.getActivity().runOnUiThread(() -> this.parent.updateSleepTimerState());
        return false;
    }
}
