/*
 * Shows a checkbox list of channels and saves the checked ones as a string set under a
 * caller-chosen preference key. The caller must set the static channelList, prefKey, title and
 * callback before the fragment is created, because onCreatePreferences and onDestroyView read them
 * directly. Each NamePair becomes one checkbox, titled by its value and keyed by its name in
 * checkBoxes. The All and None buttons and onDestroyView all work through that map. Leaving the
 * screen writes the selection and asks callback to refresh its button titles.
 */
package settings;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.mediarouter.media.c_2;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.connection.AppPreferences;
import app.epg.NamePair;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChannelSelectFragment extends LeanbackPreferenceFragment {
    public static ArrayList channelList;
    /**
     * Maps channel name to its checkbox; the select-all and select-none listeners and the save in
     * onDestroyView read only this map, not the screen.
     */
    public final HashMap checkBoxes = new HashMap();
    public static PasswordProtectionFragment callback;
    public static String prefKey;
    public static String title;
    public Set selectedKeys;

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {
        Context prefContext = this.getPreferenceManager().getContext();
        PreferenceScreen screen = this.getPreferenceScreen();
        // A reused screen is emptied so a rebuild does not stack a second copy of every row.
        if (screen == null) {
            screen = this.getPreferenceManager().createPreferenceScreen(prefContext);
            this.setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }
        screen.setTitle(title);

        // Each box's initial checked state is tested against this set by channel name.
        this.selectedKeys = c_2.copyStringSet(AppPreferences.getInstance(), prefKey);

        // Cleared along with the screen so names from a previous build are not saved again.
        this.checkBoxes.clear();
        for (NamePair p : (ArrayList<NamePair>) channelList) {
            CheckBoxPreference checkbox = new CheckBoxPreference(prefContext);
            checkbox.setTitle(p.value);
            checkbox.setChecked(this.selectedKeys.contains(p.name));
            // Duplicate names overwrite the earlier entry, so only the last box for a repeated
            // name counts when saving.
            this.checkBoxes.put(p.name, checkbox);
            screen.addPreference(checkbox);
        }

        Preference buttonSelectAll = new Preference(prefContext);
        buttonSelectAll.setTitle(getString(R.string.all));
        buttonSelectAll.setOnPreferenceClickListener(new SelectAllClickListener(this));
        screen.addPreference(buttonSelectAll);

        Preference buttonSelectNone = new Preference(prefContext);
        buttonSelectNone.setTitle(getString(R.string.excludenone));
        buttonSelectNone.setOnPreferenceClickListener(new SelectNoneClickListener(this));
        screen.addPreference(buttonSelectNone);

        this.setPreferenceScreen(screen);
    }

    @Override
    public final void onDestroyView() {
        // Built fresh from the boxes, so unchecking everything stores an empty set rather than
        // leaving the old one.
        Set channels = new HashSet();
        for (Map.Entry entry : (Set<Map.Entry>) this.checkBoxes.entrySet()) {
            if (((CheckBoxPreference) entry.getValue()).isChecked())
                channels.add((String) entry.getKey());
        }
        AppPreferences.getInstance().setStringSet(prefKey, channels);
        // Runs after the store so the caller's titles reflect the new selection.
        callback.updateButtonTitles();
        super.onDestroyView();
    }
}
