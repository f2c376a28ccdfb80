/*
 * Click handler for the All button of the channel selection screen: checks every box in the
 * fragment's checkBoxes map.
 */
package settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;
import java.util.Set;

public final class SelectAllClickListener implements Preference.OnPreferenceClickListener {
    public final ChannelSelectFragment fragment;

    public SelectAllClickListener(ChannelSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        for (Map.Entry entry : (Set<Map.Entry>) this.fragment.checkBoxes.entrySet()) {
            ((CheckBoxPreference) entry.getValue()).setChecked(true);
        }
        // The selection is stored later, when the fragment's view is destroyed, not on this click.
        return false;
    }
}
