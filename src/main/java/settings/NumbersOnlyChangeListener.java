/*
 * Copies each new value of the numbers-only switch into the live-channels fragment's numbersOnly
 * field; returning true accepts the change so the preference keeps it as well.
 */
package settings;

import androidx.preference.Preference;

public final class NumbersOnlyChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment fragment;

    public NumbersOnlyChangeListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean checked = ((Boolean) obj).booleanValue();
        this.fragment.numbersOnly = checked;
        return true;
    }
}
