/*
 * Builds the decoder and playback settings screen from a preference resource named in the fragment
 * arguments. It then hides entries the device cannot use, attaches change listeners and binds
 * summaries so entries show their stored values. resetDefaults writes a fixed set of decoder
 * values straight into AppPreferences and relaunches the settings activity, so the screen is
 * rebuilt from them. The argument keys 'preferenceResource' and 'root' match those
 * PreferenceSettingsFragment puts into the fragments it creates.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderFragment;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import display.DisplayModeHelper;
import vlc.playback.DeviceInfo2;

public final class DecoderSettingsFragment extends BaseSettingsFragment
{
    /**
     * Each decoder key is written with its default through AppPreferences, not through the
     * on-screen preferences, so the entries already shown would keep their old values. That is why
     * the activity is restarted at the end.
     */
    @Override
    public final void resetDefaults()
    {
        AppPreferences.init(getActivity()).setString("global_player", "Internal");
        AppPreferences.init(getActivity()).setString("live_player", "Internal");
        AppPreferences.init(getActivity()).setInt(0, "settings_hardware");
        AppPreferences.init(getActivity()).setInt(-1, "opengl_tv");
        AppPreferences.init(getActivity()).setInt(500, "settings_buffer");
        AppPreferences.init(getActivity()).setBoolean("default_buffer_set", false);
        AppPreferences.init(getActivity()).setInt(-2, "defaultDisplayMode");

        AppPreferences.init(getActivity()).setInt(0, "settings_autores");
        AppPreferences.init(getActivity()).setInt(-1, "settings_autorefresh");
        AppPreferences.init(getActivity()).setBoolean("black_zap", false);
        AppPreferences.init(getActivity()).setBoolean("check_always_zap", false);
        AppPreferences.init(getActivity()).setInt(-1, "pip_decoder");
        AppPreferences.init(getActivity()).setInt(0, "m2hwnew");

        AppPreferences.init(getActivity()).setBoolean("deinterlacing_tv", false);
        AppPreferences.init(getActivity()).setString("deinterlacing_mode", "x");
        AppPreferences.init(getActivity()).setInt(2, "settings_chroma");
        AppPreferences.init(getActivity()).setInt(0, "settings_deblocking");
        AppPreferences.init(getActivity()).setBoolean("frame_skip", true);
        AppPreferences.init(getActivity()).setBoolean("tunneled_playback", false);
        AppPreferences.init(getActivity()).setBoolean("async_queuing", true);

        // Starting a fresh SettingsDecoderActivity and finishing this one makes every entry reload
        // from the values just written.
        Intent newActivity = new Intent(getActivity(), SettingsDecoderActivity.class);
        getActivity().startActivity(newActivity);
        getActivity().finish();
    }

    /**
     * Called during {@link #onCreate(Bundle)} to supply the preferences for this fragment.
     * Subclasses are expected to call {@link #setPreferenceScreen(PreferenceScreen)} either
     * directly or via helper methods such as {@link #addPreferencesFromResource(int)}.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     *                           this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the
     *                           {@link PreferenceScreen} with this key.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // A null 'root' means the whole resource is shown; otherwise it is the key of the
        // PreferenceScreen to root at. getArguments() must have been set before this runs, or the
        // call throws.
        String root = getArguments().getString("root", null);
        int prefResId = getArguments().getInt("preferenceResource");
        if (root == null)
        {
            // addPreferencesFromResource adds to the current screen, while
            // setPreferencesFromResource replaces it with the subtree under root.
            addPreferencesFromResource(prefResId);
        } else
        {
            setPreferencesFromResource(prefResId, root);
        }

        super.onCreatePreferences(savedInstanceState, rootKey);

        // Some resources lack firetv2_override, hence the null check; when the entry is present it
        // is always hidden.
        if (findPreference("firetv2_override") != null)
        {
            findPreference("firetv2_override").setVisible(false);
        }

        // Without picture-in-picture support, all five PiP entries are hidden. These lookups
        // assume every one of those keys exists in the loaded resource.
        if (!AppUtils.getInstance(getActivity()).isPipSupported(getActivity()))
        {
            findPreference("pip_size").setVisible(false);
            findPreference("pip_pos").setVisible(false);
            findPreference("pip_border").setVisible(false);
            findPreference("pip_decoder").setVisible(false);
            findPreference("pip_category").setVisible(false);
        }


        // Auto PiP uses the stricter isPipAvailable check: API 24 or later, the system feature
        // present, and PiP not blocked by AppUtils.
        findPreference("auto_pip").setVisible(PreferenceSettingsFragment.isPipAvailable(getActivity()));
        findPreference("auto_pip_category").setVisible(PreferenceSettingsFragment.isPipAvailable(getActivity()));

        // This must be attached before the bindSummary calls below. bindSummary never replaces an
        // existing listener, so global_player keeps PlayerChangeListener and only gets its summary
        // refreshed once.
        findPreference("global_player").setOnPreferenceChangeListener(new PlayerChangeListener(this));

        // Only some resources contain shield_workaround, so it is null-checked here and again
        // where its visibility is set.
        Preference shieldWorkaround = findPreference("shield_workaround");
        if (shieldWorkaround != null)
        {
            shieldWorkaround.setOnPreferenceChangeListener(new ShieldWorkaroundListener(this));
        }

        try
        {
            // Display modes are queried from the device at run time. The call with false fills the
            // visible labels and the call with true fills the stored values, both from the same
            // modes. Any failure, such as a missing entry or a failed mode query, hides the entry
            // instead of aborting screen setup.
            CustomListPreference cl = (CustomListPreference) findPreference("defaultDisplayMode");
            DisplayModeHelper dmh = new DisplayModeHelper(getActivity());
            Display.Mode[] modes = dmh.getSupportedModes();
            cl.setEntries(SettingsDecoderFragment.getDecoderEntries(getActivity(), modes, dmh, false));
            cl.setEntryValues(SettingsDecoderFragment.getDecoderEntries(getActivity(), modes, dmh, true));
            PreferenceSettingsFragment.bindSummary(findPreference("defaultDisplayMode"));
        } catch (Exception e)
        {
            AppUtils.logError("Exception", e);
            findPreference("defaultDisplayMode").setVisible(false);
        }

        // Each call installs the shared summary listener where none is set and shows the current
        // stored value. A key missing from this resource yields null and is skipped.
        PreferenceSettingsFragment.bindSummary(findPreference("global_player"));
        PreferenceSettingsFragment.bindSummary(findPreference("live_player"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_hardware"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_buffer"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_chroma"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_deblocking"));
        PreferenceSettingsFragment.bindSummary(findPreference("deinterlacing_mode"));
        PreferenceSettingsFragment.bindSummary(findPreference("opengl_tv"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_autores"));
        PreferenceSettingsFragment.bindSummary(findPreference("settings_autorefresh"));
        PreferenceSettingsFragment.bindSummary(findPreference("m2hwnew"));
        PreferenceSettingsFragment.bindSummary(findPreference("aspect_ratio"));
        PreferenceSettingsFragment.bindSummary(findPreference("pip_pos"));
        PreferenceSettingsFragment.bindSummary(findPreference("pip_size"));
        PreferenceSettingsFragment.bindSummary(findPreference("pip_border"));
        PreferenceSettingsFragment.bindSummary(findPreference("pip_decoder"));

        findPreference("live_player").setVisible(AppUtils.getInstance(getActivity()).isLiveEnabled());

        if (findPreference("shield_workaround") != null)
        {
            // The entry is shown only when the system property ro.product.brand equals NVIDIA,
            // ignoring case. A null property gives false.
            findPreference("shield_workaround").setVisible("NVIDIA".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand")));
        }
    }
}
