/*
 * Keeps the "watch next" channels checkbox of LiveChannelsFragment in its watchNextService flag,
 * which the fragment stores as watchnext_service when it closes.
 */
package settings;

import androidx.preference.Preference;

public final class WatchNextServiceChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment fragment;

    public WatchNextServiceChangeListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean checked = ((Boolean) obj).booleanValue();
        this.fragment.watchNextService = checked;
        return true;
    }
}
