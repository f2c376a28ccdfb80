/*
 * Shows the password protection settings from an XML resource and decides, when the view closes,
 * whether any protection setting changed. onCreatePreferences snapshots the three protection
 * switches and the protected bouquet and directory sets, attaches listeners to the PIN switch and
 * buttons, and labels the two list buttons with their stored counts. The list buttons pass this
 * fragment to ChannelSelectFragment as callback. onDestroyView compares the snapshots with the
 * current switch states and stored sets.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.HashSet;
import java.util.Set;

public final class PasswordProtectionFragment extends LeanbackPreferenceFragment {
    /**
     * Sets as returned by copyStringSet at creation; onDestroyView compares them with the sets
     * stored at that point.
     */
    public Set protectedBouquets;
    public Set protectedDirectories;
    /**
     * Switch states at creation, read with these fallbacks: protection off, settings protected,
     * app unprotected.
     */
    public boolean appProtectedInitial;
    public boolean passwordProtectionInitial;
    public boolean settingsProtectedInitial;

    /**
     * Titles show the number of stored entries; for example, three protected bouquets give "3 "
     * followed by the summary string. The sets are read again on each call, so calling this after
     * a selection shows the new counts.
     */
    public final void updateButtonTitles() {
        Preference bouquetsButton = findPreference("buttonPasswordBouquets");
        bouquetsButton.setTitle(androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "protected_bqs").size() + " "
                + getActivity().getString(R.string.check_password_protect_bqs_summary));

        Preference dirsButton = findPreference("buttonPasswordDirs");
        dirsButton.setTitle(androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "protected_dirs").size() + " "
                + getActivity().getString(R.string.check_password_protect_dirs_summary));
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without a "root" argument the whole resource is added; with one, only the subtree under
        // that key is shown.
        String string = getArguments().getString("root", null);
        int preferenceResource = getArguments().getInt("preferenceResource");
        if (string == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, string);
        }

        // If a switch's XML default differed from the fallback used here, an untouched switch
        // could compare unequal in onDestroyView and trigger the reset.
        passwordProtectionInitial = AppPreferences.init(getActivity()).getBoolean2("check_password_protection", false);
        settingsProtectedInitial = AppPreferences.init(getActivity()).getBoolean2("check_password_protect_settings", true);
        appProtectedInitial = AppPreferences.init(getActivity()).getBoolean2("check_password_protect_app", false);
        protectedBouquets = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_bqs");
        protectedDirectories = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_dirs");
        this.findPreference("check_password_protection").setOnPreferenceChangeListener(new PinChangeListener(this));
        this.findPreference("buttonChangePIN").setOnPreferenceClickListener(new PinClickListener(this));
        this.findPreference("buttonPasswordBouquets").setOnPreferenceClickListener(new ProtectedBouquetsClickListener(this));
        this.findPreference("buttonPasswordDirs").setOnPreferenceClickListener(new ProtectedDirectoriesClickListener(this));
        updateButtonTitles();
    }

    /**
     * Runs five checks: each of the three switches against its creation state, and each protected
     * set against the one now stored. All three switch keys must be found, and each must be a
     * SwitchPreference for the casts to succeed.
     */
    @Override
    public final void onDestroyView() {
        // Any change of the protection settings locks everything again and restarts the activity
        if (((SwitchPreference) findPreference("check_password_protection")).isChecked() != passwordProtectionInitial
                || ((SwitchPreference) findPreference("check_password_protect_settings")).isChecked() != settingsProtectedInitial
                || ((SwitchPreference) findPreference("check_password_protect_app")).isChecked() != appProtectedInitial
                || !protectedBouquets.equals(AppPreferences.getInstance().getStringSet2("protected_bqs", new HashSet<>()))
                || !protectedDirectories.equals(AppPreferences.getInstance().getStringSet2("protected_dirs", new HashSet<>()))) {
            // Clears pin_success and empties unlocked_bqs and unlocked_dirs before the restart
            // event is sent.
            AppPreferences.init(getActivity()).setBoolean("pin_success", false);
            AppPreferences.init(getActivity()).setStringSet("unlocked_bqs", new HashSet<>());
            AppPreferences.init(getActivity()).setStringSet("unlocked_dirs", new HashSet<>());
            AppUtils.getInstance(getActivity()).sendEvent(null, "RESTART_ACTIVITY");
        }
        super.onDestroyView();
    }
}
