/*
 * Builds the audio and subtitle settings screen from the XML resource named in the fragment
 * arguments, then fills the three audio-delay lists at runtime and binds summaries to the list and
 * value preferences. resetDefaults writes a fixed default for each audio and subtitle key, then
 * relaunches SettingsAudioActivity so the screen is rebuilt from those stored values. The two
 * static helpers turn the delay name and value lists from AppUtils into the CharSequence arrays
 * that list preferences take.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;

import java.util.ArrayList;

public final class AudioSettingsFragment extends BaseSettingsFragment {

    /**
     * Writes each default directly into AppPreferences, bypassing the on-screen preferences, so
     * the screen must be recreated to show them. The three delay keys start at
     * MainActivityTV.getModelOffset(), not zero, and "resampler" starts at -1.
     */
    @Override
    public final void resetDefaults() {
        AppPreferences.init(getActivity()).setBoolean("audio_passthrough", true);
		AppPreferences.init(getActivity()).setBoolean("avoid_narrated", true);
		AppPreferences.init(getActivity()).setInt(0, "audio_device");
		AppPreferences.init(getActivity()).setInt(0, "default_audio");
		AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_global");
		AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_ac3");
		AppPreferences.init(getActivity()).setInt(MainActivityTV.getModelOffset(), "audio_delay_live");
		AppPreferences.init(getActivity()).setInt(100, "default_vol");

		AppPreferences.init(getActivity()).setBoolean("prefer_clearvoice", false);
		AppPreferences.init(getActivity()).setBoolean("always_subtitles", false);
		AppPreferences.init(getActivity()).setBoolean("prefer_dvb_subtitles", false);
		AppPreferences.init(getActivity()).setInt(0, "default_subtitles");
		AppPreferences.init(getActivity()).setInt(16, "subtitle_size");
		AppPreferences.init(getActivity()).setBoolean("subtitle_background", true);
		AppPreferences.init(getActivity()).setBoolean("subtitle_oneline", false);
		AppPreferences.init(getActivity()).setBoolean("subtitle_bold", false);
		AppPreferences.init(getActivity()).setBoolean("teletext2", true);
		AppPreferences.init(getActivity()).setBoolean("audio_stretch", false);
        AppPreferences.init(getActivity()).setInt(-1, "resampler");
		AppPreferences.init(getActivity()).setBoolean("prefer_ac3", false);
		AppPreferences.init(getActivity()).setBoolean("ffmpeg_audio", true);
        

		// Restart activity
		Intent intent = new Intent(getActivity(), SettingsAudioActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The "root" argument is optional: without it the whole resource is added, and with it
        // only the subtree under that key is shown. "preferenceResource" must name a valid XML
        // resource.
        String root = getArguments().getString("root", null);
		int prefResId = getArguments().getInt("preferenceResource");
		if (root == null) {
			addPreferencesFromResource(prefResId);
		} else {
			setPreferencesFromResource(prefResId, root);
		}

		// The superclass runs only after the resource is loaded, so it can see this screen's
		// preferences.
		super.onCreatePreferences(savedInstanceState, rootKey);

		Preference passPreference = findPreference("audio_passthrough");
		if (passPreference != null) {
			passPreference.setOnPreferenceChangeListener(new PassthroughChangeListener(this));
		}

		Preference par = findPreference("audio_delay_global");
		if (par != null) {
			// The cast assumes the XML declares this key as a CustomListPreference; any other type
			// would throw ClassCastException here.
			CustomListPreference lp = (CustomListPreference) par;
			AppUtils.getInstance(getActivity());
			// Names and values come from two parallel lists: the name at index i labels the value
			// at index i, so both must have the same length.
			lp.setEntries(toCharSequences(AppUtils.getAudioDelayNames()));
			AppUtils.getInstance(getActivity());
			lp.setEntryValues(integersToCharSequences(AppUtils.getAudioDelayValues()));
		}

		Preference ac3 = findPreference("audio_delay_live");
		if (ac3 != null) {
			CustomListPreference lp2 = (CustomListPreference) ac3;
			AppUtils.getInstance(getActivity());
			lp2.setEntries(toCharSequences(AppUtils.getAudioDelayNames()));
			AppUtils.getInstance(getActivity());
			lp2.setEntryValues(integersToCharSequences(AppUtils.getAudioDelayValues()));
		}

		Preference ac32 = findPreference("audio_delay_ac3");
		if (ac32 != null) {
			CustomListPreference lp3 = (CustomListPreference) ac32;
			AppUtils.getInstance(getActivity());
			lp3.setEntries(toCharSequences(AppUtils.getAudioDelayNames()));
			AppUtils.getInstance(getActivity());
			lp3.setEntryValues(integersToCharSequences(AppUtils.getAudioDelayValues()));
		}

		PreferenceSettingsFragment.bindSummary(findPreference("audio_device"));
		PreferenceSettingsFragment.bindSummary(findPreference("default_audio"));
		PreferenceSettingsFragment.bindSummary(findPreference("default_subtitles"));
		PreferenceSettingsFragment.bindSummary(findPreference("default_vol"));
		PreferenceSettingsFragment.bindSummary(findPreference("audio_delay_global"));
		PreferenceSettingsFragment.bindSummary(findPreference("audio_delay_ac3"));

		PreferenceSettingsFragment.bindSummary(findPreference("resampler"));

		PreferenceSettingsFragment.bindSummary(findPreference("subtitle_color"));
		PreferenceSettingsFragment.bindSummary(findPreference("subtitle_size"));

		// The live delay gets its summary only when it exists, and it is shown only when AppUtils
		// reports that the live audio delay applies.
		if (findPreference("audio_delay_live") != null) {
			PreferenceSettingsFragment.bindSummary(findPreference("audio_delay_live"));
			findPreference("audio_delay_live").setVisible(AppUtils.getInstance(getActivity()).isLiveAudioDelayVisible());
		}
    }
    
    /**
     * Copies every element into a new CharSequence array in list order; an empty list gives an
     * empty array, and a null list throws at addAll.
     */
    public static CharSequence[] toCharSequences(ArrayList<? extends CharSequence> array) {
        ArrayList<CharSequence> result = new ArrayList<>();
        result.addAll(array);
        return result.toArray(new CharSequence[result.size()]);
    }
    
    /**
     * Converts each Integer with String.valueOf, so [-100, 0, 250] becomes {"-100", "0", "250"},
     * and a null element becomes "null". These strings are what the list preference stores as its
     * chosen value.
     */
    public static CharSequence[] integersToCharSequences(ArrayList<Integer> array) {
        ArrayList<CharSequence> result = new ArrayList<>();
        for (Integer value : array) {
            result.add(String.valueOf(value));
        }
        return result.toArray(new CharSequence[result.size()]);
    }
}
