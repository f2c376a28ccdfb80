/*
 * Copies each new value of the HbbTV recommendations switch into the live-channels fragment's
 * hbbtvRecommendations field; returning true accepts the change so the preference keeps it as
 * well.
 */
package settings;

import androidx.preference.Preference;

public final class HbbtvRecommendationsChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment fragment;

    public HbbtvRecommendationsChangeListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean checked = ((Boolean) obj).booleanValue();
        this.fragment.hbbtvRecommendations = checked;
        return true;
    }
}
