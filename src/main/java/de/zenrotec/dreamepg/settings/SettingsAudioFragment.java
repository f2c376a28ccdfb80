/*
 * Audio settings page backed by AudioSettingsFragment. The XML it loads depends on the
 * global_player preference, missing audio delay values are seeded before the screen starts, and
 * tearing down the view broadcasts DECODER_SETTINGS_CHANGED to AppUtils listeners.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.AudioSettingsFragment;
import settings.PreferenceSettingsFragment;

import app.connection.AppPreferences;

public class SettingsAudioFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        return new AudioSettingsFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        // An unset global_player reads as "Internal", so it selects settings_audio_vlc; any stored
        // value other than "Internal" or "SOFTWARE" selects settings_audio_exo.
        String globalPlayer = AppPreferences.init(getActivity()).getStringWithDefault("global_player", "Internal");

        if ("Internal".equals(globalPlayer) || "SOFTWARE".equals(globalPlayer))
            return R.xml.settings_audio_vlc;
        else
            return R.xml.settings_audio_exo;
    }

    @Override
    public final void onDestroyView()
    {
        // Sent with a null value on every view teardown, whether or not a preference changed.
        AppUtils.getInstance(getActivity()).notifyListeners(null, "DECODER_SETTINGS_CHANGED");

        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        // -1 marks an unset key. Each of the three delay keys still at -1 is seeded with
        // MainActivityTV.getModelOffset() before delegating to the superclass, and keys that
        // already hold a value are left alone.
        if (AppPreferences.init(getActivity()).getIntValue(-1, "audio_delay_global") == -1)
            AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_global");

        if (AppPreferences.init(getActivity()).getIntValue(-1, "audio_delay_live") == -1)
            AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_live");

        if (AppPreferences.init(getActivity()).getIntValue(-1, "audio_delay_ac3") == -1)
            AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_ac3");

        super.onPreferenceStartInitialScreen();
    }
}
