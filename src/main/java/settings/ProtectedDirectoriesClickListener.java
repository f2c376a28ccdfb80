/*
 * Opens the shared multi-select settings screen for choosing password-protected directories. It
 * fills ChannelSelectFragment's static fields with the directories from AppUtils.getDirectories, a
 * title, the "protected_dirs" key and the PasswordProtectionFragment as callback, then starts
 * SettingsMultiActivity.
 */
package settings;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import app.AppUtils;
import app.epg.NamePair;
import app.epg.PathHelper;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class ProtectedDirectoriesClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordProtectionFragment fragment;

    public ProtectedDirectoriesClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = fragment.getActivity();
        PathHelper paths = AppUtils.getInstance(activity).getDirectories(null, true, false);
        // All static fields are set before startActivity, and a new list replaces any left by the
        // bouquet listener.
        ChannelSelectFragment.channelList = new ArrayList<>();
        ChannelSelectFragment.title = activity.getString(R.string.check_password_protect_dirs);
        ChannelSelectFragment.prefKey = "protected_dirs";
        ChannelSelectFragment.callback = fragment;
        // Each path serves as both key and display name of its NamePair.
        for (String dir : paths.paths) {
            ChannelSelectFragment.channelList.add(new NamePair(dir, dir));
        }

        Intent intent = new Intent(activity, SettingsMultiActivity.class);
        intent.putExtra("multi", "multi_select");
        activity.startActivity(intent);
        return false;
    }
}
