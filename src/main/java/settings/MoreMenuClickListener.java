/*
 * Opens SettingsMoreActivity when the main menu's more entry is clicked. Returning false reports
 * the click as not consumed.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsMoreActivity;

public final class MoreMenuClickListener implements Preference.OnPreferenceClickListener {
    public final MainMenuFragment fragment;

    public MoreMenuClickListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsMoreActivity.class));
        return false;
    }
}
