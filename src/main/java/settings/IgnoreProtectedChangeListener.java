/*
 * Copies each new value of the ignore-protected switch into the live-channels fragment's
 * ignoreProtected field; returning true accepts the change so the preference keeps it as well.
 */
package settings;

import androidx.preference.Preference;

public final class IgnoreProtectedChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment fragment;

    public IgnoreProtectedChangeListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean checked = ((Boolean) obj).booleanValue();
        this.fragment.ignoreProtected = checked;
        return true;
    }
}
