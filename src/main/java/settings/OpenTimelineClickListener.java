/*
 * Click handler for a main-menu entry that starts the timeline settings activity from the
 * fragment's host activity; returning false leaves the click unconsumed, so the preference's
 * default click handling still runs.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;

public final class OpenTimelineClickListener implements Preference.OnPreferenceClickListener {
    public final MainMenuFragment fragment;

    public OpenTimelineClickListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), (Class<?>) SettingsTimelineActivity.class));
        return false;
    }
}
