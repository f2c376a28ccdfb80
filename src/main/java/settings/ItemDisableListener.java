/*
 * Reports the owner's current selection to ChoiceListFragment.sendResult with the flag false.
 */
package settings;

import androidx.preference.Preference;

public final class ItemDisableListener implements Preference.OnPreferenceClickListener {
    public final ChoiceListFragment owner;

    public ItemDisableListener(ChoiceListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ChoiceListFragment.sendResult(this.owner, this.owner.selectedIndex, false);
        return true;
    }
}
