/*
 * Ticks every bouquet checkbox held by the owning LiveChannelsFragment when the preference is
 * clicked.
 */
package settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

public final class SelectAllListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelsFragment fragment;

    public SelectAllListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        for (Map.Entry<String, CheckBoxPreference> entry : this.fragment.bouquetPreferences.entrySet()) {
            entry.getValue().setChecked(true);
        }
        return false;
    }
}
