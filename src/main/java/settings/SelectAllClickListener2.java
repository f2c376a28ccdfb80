/*
 * Handles the "all" entry of the excluded-bouquets screen by checking every bouquet checkbox the
 * fragment holds. Saving happens later, when ExcludedBouquetsFragment.onDestroyView reads the
 * states.
 */
package settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Iterator;
import java.util.Map;

public final class SelectAllClickListener2 implements Preference.OnPreferenceClickListener {
    public final ExcludedBouquetsFragment fragment;

    public SelectAllClickListener2(ExcludedBouquetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Iterator it = this.fragment.checkBoxes.entrySet().iterator();
        while (it.hasNext()) {
            CheckBoxPreference checkBox = (CheckBoxPreference) ((Map.Entry) it.next()).getValue();
            checkBox.setChecked(true);
        }

        // Returning false marks the click as not consumed, so the preference's default click
        // handling still runs.
        return false;
    }
}
