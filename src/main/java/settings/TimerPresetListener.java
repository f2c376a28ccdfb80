/*
 * Reports a fixed preset position to ChoiceListFragment.sendResult with the flag false.
 */
package settings;

import androidx.preference.Preference;

public final class TimerPresetListener implements Preference.OnPreferenceClickListener {
    public final int position;
    public final ChoiceListFragment owner;

    public TimerPresetListener(ChoiceListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ChoiceListFragment.sendResult(this.owner, this.position, false);
        return true;
    }
}
