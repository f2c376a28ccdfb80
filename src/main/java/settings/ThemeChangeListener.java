/*
 * Reacts to a theme change on the reset-defaults screen by storing the new theme id at once and
 * showing a dialog that asks the user to restart the app manually.
 */
package settings;

import androidx.preference.Preference;

import app.connection.AppPreferences;
import app.player.DialogHelper;
import app.dialog.ConfirmListener;
import de.zenrotec.dreamepg.settings.SettingsViewFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final ResetDefaultsFragment fragment;

    public ThemeChangeListener(ResetDefaultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The theme currently in effect is compared with the new value to decide whether anything
        // happens.
        String themeId = SettingsViewFragment.themeId;
        String str = (String) obj;
        // Picking the theme already in effect writes nothing and shows no dialog.
        if (!themeId.equals(str)) {
            ResetDefaultsFragment resetDefaultsFragment = this.fragment;
            AppPreferences.init(resetDefaultsFragment.getActivity()).setString("theme_id", str);
            // The dialog's button is routed to a ConfirmListener built with this listener and code
            // 7.
            DialogHelper.showWithResIds(resetDefaultsFragment.getActivity(), R.string.app_restart_title, R.string.app_restart_manually, R.string.ok, new ConfirmListener(this, 7));
        }
        // The change is accepted in both cases, so the list preference shows the new value.
        return true;
    }
}
