/*
 * Settings screen loaded from a resource given in its arguments, with a reset that writes fixed
 * defaults. onCreatePreferences loads the resource, then calls the base class so the reset button
 * is wired, attaches a theme change listener and binds summaries for the list-style keys.
 * resetDefaults overwrites the theme, many display switches and several numeric settings, then
 * starts the view settings activity again and finishes the current one so the screen reloads with
 * the stored values.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.mediarouter.media.c_2;
import androidx.preference.Preference;

import app.connection.AppPreferences;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;

public final class ResetDefaultsFragment extends BaseSettingsFragment {
    // Restores the default view settings, then reopens the view settings screen
    @Override // settings.BaseSettingsFragment
    public final void resetDefaults() {
        // The theme and subfolder flag are written through separate preference handles before the
        // long chain below.
        AppPreferences.init(getActivity()).setString("theme_id", "blue");
        AppPreferences.init(getActivity()).setBoolean("show_subdirs", false);
        // Nested calls run innermost first: each result is the argument of the next call, so
        // show_cover_tv is written first and ask_close_hbbtv last. show_cover_tv through
        // hbbtv_hide_video get false, tunerstate through ask_close_hbbtv get true. The outermost
        // result then receives setInt(3, "load_bq"), whose value comes before the key.
        c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(c_2.setBoolean(AppPreferences.init(getActivity()),
                "show_cover_tv", false, this), "detail_row", false, this), "ask_close_video", false, this),
                "ask_close_app", false, this), "teletext_transparent", false, this), "teletext_fullscreen", false, this),
                "teletext_bold", false, this), "hbbtv_hide_video", false, this), "tunerstate", true, this),
                "timer_list", true, this), "show_downloads", true, this), "show_power_row", true, this),
                "show_profile_row", true, this), "timeline_button", true, this), "channel_list_button", true, this),
                "list_button", true, this), "show_pause_icon", true, this), "show_small_playbar", true, this),
                "ui_info_start", true, this), "ui_info_event", true, this), "show_event_info", true, this),
                "use_teletext", true, this), "hbbtv", true, this), "hbbtv_row", true, this), "ask_close_hbbtv", true,
                this).setInt(3, "load_bq");
        // setInt takes the value first and the key second, so this stores 3 under load_locations.
        AppPreferences.init(getActivity()).setInt(3, "load_locations");
        AppPreferences.init(getActivity()).setInt(8000, "ui_delay");
        AppPreferences.init(getActivity()).setInt(8000, "ui_delay_quick");
        // Written last in the numeric group, together with the three booleans on the next line.
        AppPreferences.init(getActivity()).setInt(0, "time_format");
        c_2.setBoolean(c_2.setBoolean(AppPreferences.init(getActivity()), "show_channel_no_card", true, this), "show_channel_no_video", false, this).setBoolean("show_all_movies", true);
        // Reopening the view settings activity and finishing this one rebuilds the settings from
        // the values just written.
        Intent intent = new Intent(getActivity(), (Class<?>) SettingsViewActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override // settings.BaseSettingsFragment
    public final void onCreatePreferences(Bundle bundle, String str) {
        // The arguments must carry preferenceResource; with no root the whole resource is added,
        // otherwise the screen is set to the subtree under that key.
        String string = getArguments().getString("root", null);
        int i = getArguments().getInt("preferenceResource");
        if (string == null) {
            addPreferencesFromResource(i);
        } else {
            setPreferencesFromResource(i, string);
        }
        // Called after loading so the base class can find the reset button in the loaded
        // preferences.
        super.onCreatePreferences(bundle, str);
        Preference preferenceFindPreference = findPreference("theme_id");
        if (preferenceFindPreference != null) {
            // The theme choice gets its own listener, which stores the value and asks for a
            // restart.
            preferenceFindPreference.setOnPreferenceChangeListener(new ThemeChangeListener(this));
        }
        // Summaries are bound for each of these six keys.
        PreferenceSettingsFragment.bindSummary(findPreference("load_bq"));
        PreferenceSettingsFragment.bindSummary(findPreference("load_locations"));
        PreferenceSettingsFragment.bindSummary(findPreference("theme_id"));
        PreferenceSettingsFragment.bindSummary(findPreference("ui_delay"));
        PreferenceSettingsFragment.bindSummary(findPreference("ui_delay_quick"));
        PreferenceSettingsFragment.bindSummary(findPreference("time_format"));
    }
}
