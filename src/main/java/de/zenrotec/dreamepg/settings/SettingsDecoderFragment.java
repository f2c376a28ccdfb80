/*
 * Decoder settings page built on DecoderSettingsFragment. Its XML is chosen from global_player,
 * onPreferenceStartInitialScreen seeds missing hardware, OpenGL and player keys before delegating,
 * and onDestroyView broadcasts DECODER_SETTINGS_CHANGED. The static getDecoderEntries builds
 * either labels or values for a display-mode list. Calling it once with number false and once with
 * true gives two arrays in the same order, so entry i of one matches entry i of the other.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamplayer.uhdhelper.Display;

import display.DisplayModeHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import settings.DecoderSettingsFragment;
import settings.PreferenceSettingsFragment;

import app.connection.AppPreferences;

import vlc.playback.DeviceInfo2;

public class SettingsDecoderFragment extends PreferenceSettingsFragment
{
    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        return new DecoderSettingsFragment();
    }

    /**
     * Entries start with a disabled entry for the current mode. Auto 50 Hz and 60 Hz entries
     * follow only when findMode returns a mode, and then there is one entry per element of
     * allModes. With number true the values are "-2", "-1" (50 Hz), "-3" (60 Hz) and each modeId.
     * For example, with only a 60 Hz match and allModes holding ids 1 and 2, the result is
     * ["-2","-3","1","2"].
     */
    public static CharSequence[] getDecoderEntries(Activity activity, Display.Mode[] allModes, DisplayModeHelper displayHelper, boolean number)
    {
        ArrayList<String> modeStrings = new ArrayList<String>();

        // Both lookups pass the current mode's width. A null result drops the matching auto entry
        // from both the label and the value variant, which keeps the two aligned.
        Display.Mode matching50Hz = displayHelper.findMode(displayHelper.getCurrentMode().width, new BigDecimal(50), 2, 0);
        Display.Mode matching60Hz = displayHelper.findMode(displayHelper.getCurrentMode().width, new BigDecimal(60), 2, 0);

        if (number)
        {
            modeStrings.add("-2");
            if (matching50Hz != null)
                modeStrings.add("-1");
            if (matching60Hz != null)
                modeStrings.add("-3");
        }
        else
        {
            // Labels combine a string resource with a mode's short string, and the disabled label
            // shows the current mode in parentheses.
            modeStrings.add(activity.getString(R.string.autores_default_disabled) + " (" + displayHelper.getCurrentMode().toShortString() + ")");
            if (matching50Hz != null)
                modeStrings.add(activity.getString(R.string.autores_default_auto) + " 50hz (" + matching50Hz.toShortString() + ")");
            if (matching60Hz != null)
                modeStrings.add(activity.getString(R.string.autores_default_auto) + " 60hz (" + matching60Hz.toShortString() + ")");
        }

        for (Display.Mode mode : allModes)
            if (number)
                modeStrings.add(String.valueOf(mode.modeId));
            else
                modeStrings.add(mode.toShortString());
        return modeStrings.toArray(new CharSequence[modeStrings.size()]);
    }

    @Override
    public final int getPreferenceResource()
    {
        // Same rule as the audio page: an unset value reads as "Internal", "Internal" or
        // "SOFTWARE" selects settings_decoder_vlc, and any other value selects
        // settings_decoder_exo.
        String globalPlayer = AppPreferences.init(getActivity()).getStringWithDefault("global_player", "Internal");

        if ("Internal".equals(globalPlayer) || "SOFTWARE".equals(globalPlayer))
            return R.xml.settings_decoder_vlc;
        else
            return R.xml.settings_decoder_exo;
    }

    @Override
    public final void onDestroyView()
    {
        // Sent with a null value on every view teardown, the same event the audio page sends.
        AppUtils.getInstance(this.getActivity()).notifyListeners(null, "DECODER_SETTINGS_CHANGED");

        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        // -1 means unset, and the key is then stored as 0.
        if (AppPreferences.init(getActivity()).getIntValue(-1, "settings_hardware") == -1)
        {
            AppPreferences preferences = AppPreferences.init(getActivity());
            HashMap hardwareEntries = DeviceInfo2.entries;
            preferences.setInt(0, "settings_hardware");
        }

        // opengl_tv uses -2 as its unset sentinel, so a stored -1 is kept and only an absent key
        // becomes -1.
        if (AppPreferences.init(getActivity()).getIntValue(-2, "opengl_tv") == -2)
            AppPreferences.init(getActivity()).setInt(-1, "opengl_tv");

        // A null default detects an absent key. Both player keys then get "Internal", the same
        // value getPreferenceResource assumes when the key is missing.
        if (AppPreferences.init(getActivity()).getStringWithDefault("global_player", null) == null)
            AppPreferences.init(getActivity()).setString("global_player", "Internal");

        if (AppPreferences.init(getActivity()).getStringWithDefault("live_player", null) == null)
            AppPreferences.init(getActivity()).setString("live_player", "Internal");

        super.onPreferenceStartInitialScreen();
    }
}
