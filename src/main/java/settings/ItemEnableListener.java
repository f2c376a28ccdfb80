/*
 * Reports the owner's current selection to ChoiceListFragment.sendResult with the flag true.
 */
package settings;

import androidx.preference.Preference;

public final class ItemEnableListener implements Preference.OnPreferenceClickListener {
    public final ChoiceListFragment owner;

    public ItemEnableListener(ChoiceListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ChoiceListFragment.sendResult(this.owner, this.owner.selectedIndex, true);
        return true;
    }
}
