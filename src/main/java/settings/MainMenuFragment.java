/*
 * Loads the main menu preferences from the XML resource named in the fragment arguments,
 * optionally rooted at a key. It then attaches a click listener, constructed with this fragment,
 * to each of six keyed entries.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class MainMenuFragment extends LeanbackPreferenceFragment {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without a "root" argument the whole resource is added; with one,
        // setPreferencesFromResource shows only the subtree under that key.
        String string = getArguments().getString("root", null);
        int preferenceResource = getArguments().getInt("preferenceResource");
        if (string == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, string);
        }

        // findPreference returns null for a key that is not in the loaded resource or subtree, so
        // all six keys must be present there.
        this.findPreference("menu_decoder").setOnPreferenceClickListener(new OpenDecoderClickListener(this));
        this.findPreference("menu_audio").setOnPreferenceClickListener(new OpenAudioClickListener(this));
        this.findPreference("menu_view").setOnPreferenceClickListener(new OpenViewClickListener(this));
        this.findPreference("menu_timeline").setOnPreferenceClickListener(new OpenTimelineClickListener(this));
        this.findPreference("menu_sleeptimer").setOnPreferenceClickListener(new SleepTimerClickListener(this));
        this.findPreference("menu_more").setOnPreferenceClickListener(new MoreMenuClickListener(this));
    }
}
