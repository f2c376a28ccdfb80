/*
 * Applies a theme choice. The raw value goes to "theme_id_type" and its prefix picks the base
 * "theme_id". Then the custom light and dark colours are removed, the theme is refreshed and the
 * activity recreated. Finally RECREATE_ACTIVITY and RELOAD_CHANNEL_EDITOR events are sent.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;

public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeChangeListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String str = (String) obj;
        AppPreferences.getInstance().setString("theme_id_type", str);
        // Prefixes are tested in the order light, auto, amoled, and anything else becomes "dark".
        // For example, "amoled_black" gives "amoled", while "dark_blue" or an unknown id gives
        // "dark".
        if (str.startsWith("light")) {
            AppPreferences.getInstance().setString("theme_id", "light");
        } else if (str.startsWith("auto")) {
            AppPreferences.getInstance().setString("theme_id", "auto");
        } else if (str.startsWith("amoled")) {
            AppPreferences.getInstance().setString("theme_id", "amoled");
        } else {
            AppPreferences.getInstance().setString("theme_id", "dark");
        }
        SettingsActivity.MiscPreferenceFragment miscPreferenceFragment = this.fragment;
        AppPreferences.init(miscPreferenceFragment.getActivity()).removeKey("theme_color_light");
        AppPreferences.init(miscPreferenceFragment.getActivity()).removeKey("theme_color_dark");
        AppUtils.getInstance(miscPreferenceFragment.getActivity()).refreshTheme();
        miscPreferenceFragment.getActivity().recreate();
        AppUtils.getInstance(miscPreferenceFragment.getActivity()).sendEvent(null, "RECREATE_ACTIVITY");
        AppUtils.getInstance(miscPreferenceFragment.getActivity()).sendEvent(null, "RELOAD_CHANNEL_EDITOR");
        // Returning false keeps the framework from storing the value itself; the choice is kept
        // through the "theme_id_type" and "theme_id" writes above.
        return false;
    }
}
