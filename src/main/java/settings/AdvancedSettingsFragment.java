/*
 * Builds the advanced settings screen from the preference resource and optional root key passed in
 * the fragment arguments, and restores that screen's defaults. onCreatePreferences loads the
 * preferences, binds summaries, shows or hides entries from stored flags and device checks, and
 * attaches a listener object to each interactive preference. It ends by filling the timezone list
 * so that the stored timezone comes first, then a run of European zones, then every other zone.
 * resetDefaults and updateButtonVisibility work only through keys stored in AppPreferences or
 * found with findPreference.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class AdvancedSettingsFragment extends BaseSettingsFragment {
	/**
	 * Resets the settings to their default values.
	 */
	@Override
	public final void resetDefaults() {
		// Each default goes into AppPreferences under the same key the preference screen uses, so
		// the reopened screen reads these values; the timezone falls back to the device's current
		// zone ID rather than a fixed one.
		AppPreferences.init(getActivity()).setString("timezone_set", TimeZone.getDefault().getID());
		AppPreferences.init(getActivity()).setString("fontScale", "1.0");
		AppPreferences.init(getActivity()).setBoolean("refresh_epg", true);
		AppPreferences.init(getActivity()).setBoolean("check_dataupdate", true);
		AppPreferences.init(getActivity()).setString("update_time_tv", "22");
		AppPreferences.init(getActivity()).setBoolean("refresh_movies", false);
		AppPreferences.init(getActivity()).setBoolean("check_autoupdatedirs", false);
		AppPreferences.init(getActivity()).setBoolean("autostart_boot", false);
		AppPreferences.init(getActivity()).setBoolean("autostart_playback", false);
		AppPreferences.init(getActivity()).setBoolean("use_up_down", false);
		AppPreferences.init(getActivity()).setString("change_channels", "right");
		AppPreferences.init(getActivity()).setString("button_long_up", "2");
		AppPreferences.init(getActivity()).setString("button_long_down", "3");
		AppPreferences.init(getActivity()).setString("button_long_right", "2");
		AppPreferences.init(getActivity()).setString("button_long_left", "3");
		AppPreferences.init(getActivity()).setString("button_up", "0");
		AppPreferences.init(getActivity()).setString("button_down", "1");
		AppPreferences.init(getActivity()).setString("button_right", "0");
		AppPreferences.init(getActivity()).setString("button_left", "1");
		AppPreferences.init(getActivity()).setBoolean("use_voice", true);
		AppPreferences.init(getActivity()).setBoolean("webservice_enabled", true);
		AppPreferences.init(getActivity()).setBoolean("logToFileNew", false);
		AppPreferences.init(getActivity()).setBoolean("sendCrashLog", false);
		AppPreferences.init(getActivity()).setBoolean("autostart_pip", false);

		// The preferences on screen still show their old values, so the settings activity is
		// started again and this one finished, which rebuilds the screen from the freshly written
		// defaults.
		final Intent refresh = new Intent(getActivity(), SettingsMoreActivity.class);
		getActivity().startActivity(refresh);
		getActivity().finish();
	}

	/**
	 * The argument is a change_channels value. "up" shows the left and right button choices, both
	 * short and long press, and hides the up and down ones; any other value, such as the default
	 * "right", does the reverse. Each pair of lines therefore always leaves exactly one direction
	 * set visible.
	 */
	public final void updateButtonVisibility(final Object newValue) {
		findPreference("button_long_up").setVisible(!"up".equals(newValue));
		findPreference("button_long_down").setVisible(!"up".equals(newValue));
		findPreference("button_long_right").setVisible("up".equals(newValue));
		findPreference("button_long_left").setVisible("up".equals(newValue));

		findPreference("button_up").setVisible(!"up".equals(newValue));
		findPreference("button_down").setVisible(!"up".equals(newValue));
		findPreference("button_right").setVisible("up".equals(newValue));
		findPreference("button_left").setVisible("up".equals(newValue));
	}

	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		// With no "root" argument the whole resource is added; with one, only the subtree under
		// that key becomes the screen. The resource ID must be passed as "preferenceResource",
		// because getInt returns 0 when it is missing.
		final String key = getArguments().getString("root", null);
		final int preferenceResId = getArguments().getInt("preferenceResource");

		if (key == null) {
			addPreferencesFromResource(preferenceResId);
		} else {
			setPreferencesFromResource(preferenceResId, key);
		}

		super.onCreatePreferences(savedInstanceState, rootKey);

		PreferenceSettingsFragment.bindSummary(findPreference("language_id"));
		PreferenceSettingsFragment.bindSummary(findPreference("update_time_tv"));
		PreferenceSettingsFragment.bindSummary(findPreference("fontScale"));
		PreferenceSettingsFragment.bindSummary(findPreference("dpiScale"));
		PreferenceSettingsFragment.bindSummary(findPreference("change_channels"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_long_up"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_long_down"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_long_left"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_long_right"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_up"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_down"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_left"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_right"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_blue"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_green"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_red"));
		PreferenceSettingsFragment.bindSummary(findPreference("button_yellow"));

		// The DPI and font scale entries appear only while expertMode is stored as true, which it
		// is not by default.
		findPreference("dpiScale").setVisible(AppPreferences.init(getActivity()).getBoolean2("expertMode", false));
		findPreference("fontScale").setVisible(AppPreferences.init(getActivity()).getBoolean2("expertMode", false));

		// The log viewer button is shown, and given its click listener, only if file logging was
		// already on when the screen was built; switching logToFileNew while the screen is open
		// does not change this code's checks.
		findPreference("button_showlog").setVisible(AppPreferences.init(getActivity()).getBoolean2("logToFileNew", false));

		// On devices where AppUtils reports autostart as unsupported, the boot and playback
		// autostart options and the channel picker are all hidden together.
		findPreference("autostart_boot").setVisible(!AppUtils.isAutostartUnsupported());
		findPreference("autostart_playback").setVisible(!AppUtils.isAutostartUnsupported());
		findPreference("button_autoplay_channel").setVisible(!AppUtils.isAutostartUnsupported());
		findPreference("autostart_pip").setVisible(PreferenceSettingsFragment.isPipAvailable(getActivity()));

		if (AppPreferences.init(getActivity()).getBoolean2("logToFileNew", false)) {
			findPreference("button_showlog").setOnPreferenceClickListener(new LogClickListener(this));
		}

		findPreference("change_channels").setOnPreferenceChangeListener(new ChangeChannelsListener(this));
		findPreference("logToFileNew").setOnPreferenceChangeListener(new LogToFileChangeListener(this));
		findPreference("use_voice").setOnPreferenceChangeListener(new VoiceControlListener(this));
		findPreference("use_all_channels").setOnPreferenceChangeListener(new BouquetUpdateListener(this));
		findPreference("language_id").setOnPreferenceChangeListener(new LanguageChangeListener(this));
		findPreference("autostart_boot").setOnPreferenceChangeListener(new AutostartOverlayListener(this));
		findPreference("autostart_playback").setOnPreferenceChangeListener(new AutoplayChannelListener(this));

		// Once an autoplay channel name is stored, the button title becomes the autostart_channel
		// string, a colon, a line break and that name; an empty name keeps the title from the
		// resource.
		if (AppPreferences.init(getActivity()).getStringWithDefault("autoplay_channel_name", "").length() > 0) {
			findPreference("button_autoplay_channel").setTitle(getActivity().getString(R.string.autostart_channel) + ":\n" + AppPreferences.init(getActivity()).getStringWithDefault("autoplay_channel_name", ""));
		}
		findPreference("button_autoplay_channel").setOnPreferenceClickListener(new ChannelPlayClickListener(this));
		findPreference("button_backup").setOnPreferenceClickListener(new ExportPermissionClickListener(this));
		findPreference("button_restore").setOnPreferenceClickListener(new ImportPermissionClickListener(this));
		findPreference("button_download_export").setOnPreferenceClickListener(new GuidedStepClickListener(this));
		findPreference("button_upload_export").setOnPreferenceClickListener(new UploadSettingsClickListener(this));
		findPreference("webservice_enabled").setOnPreferenceChangeListener(new WebServiceChangeListener(this));

		// The channel-change buttons are shown according to the stored mode, falling back to
		// "right" when nothing is stored yet.
		updateButtonVisibility(AppPreferences.init(getActivity()).getStringWithDefault("change_channels", "right"));

		try {

			final String[] ids = TimeZone.getAvailableIDs();
			final String[] names = ids.clone();

			// Display names are localised with the app's chosen language, falling back to "de",
			// not with the device locale.
			final String language = AppPreferences.getInstance().getStringWithDefault("language_id", "de");
			final Locale locale = new Locale(language);

			// Each label is the zone ID followed by its short display name in parentheses. Whether
			// the daylight-saving name is used depends on whether that zone is in daylight time at
			// this moment, so the same zone can be labelled differently in summer and winter.
			for (int i = 0; i < ids.length; i++) {
				names[i] = ids[i] + " (" + TimeZone.getTimeZone(ids[i]).getDisplayName(TimeZone.getTimeZone(ids[i]).inDaylightTime(new Date()), TimeZone.SHORT, locale) + ")";
			}

			List<String> names2 = new ArrayList<>(Arrays.asList(names));
			List<String> ids2 = new ArrayList<>(Arrays.asList(ids));

			final String prefTz = AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", TimeZone.getDefault().getID());
			// The index is -1 when the stored ID is not among the available IDs, and then no zone
			// is placed first.
			final int newIdx = ids2.indexOf(prefTz);

			int firstIdx = -1;
			int lastIdx = -1;

			// firstIdx and lastIdx mark the first and last labels starting with "euro", ignoring
			// case. Everything between them is treated as one European block, even labels in that
			// range that do not start with "euro".
			for (int i = 0; i < names2.size() - 1; i++) {
				if (names2.get(i).toLowerCase().startsWith("euro")) {
					if (firstIdx == -1) {
						firstIdx = i;
						lastIdx = i;
					} else {
						lastIdx = i;
					}
				}
			}

			List<String> names3 = new ArrayList<>();
			List<String> ids3 = new ArrayList<>();

			// First insert the selected timezone
			if (newIdx >= 0) {
				ids3.add(prefTz);
				names3.add(names2.get(newIdx));
			}

			// Then insert European timezones
			for (int i = firstIdx; i <= lastIdx; i++) {
				if (!ids2.get(i).equals(prefTz)) {
					names3.add(names2.get(i));
					ids3.add(ids2.get(i));
				}
			}

			// Insert remaining timezones last
			for (int i = 0; i <= names2.size() - 1; i++) {
				// Example: with IDs [A, Europe/X, Europe/Y, Z] and Z stored, Z is added first,
				// then Europe/X and Europe/Y, and finally A. The stored ID is skipped in every
				// later loop, so it appears only once.
				if ((i < firstIdx || i > lastIdx) && !ids2.get(i).equals(prefTz)) {
					names3.add(names2.get(i));
					ids3.add(ids2.get(i));
				}
			}

			names2.clear();
			names2.addAll(names3);
			ids2.clear();
			ids2.addAll(ids3);

			try {
				// Labels and values come from lists built in step, so names3[i] is always the
				// label for ids3[i]. A failure here is logged, and the list keeps whatever entries
				// it had before.
				final ListPreference pinEditTextPreference = (CustomListPreference) findPreference("timezone_set");
				pinEditTextPreference.setEntries(names3.toArray(new CharSequence[names3.size()]));
				pinEditTextPreference.setEntryValues(ids3.toArray(new CharSequence[ids3.size()]));

				PreferenceSettingsFragment.bindSummary(findPreference("timezone_set"));
			} catch (final Exception e) {
				AppUtils.logException("Exception", e);
			}

		} catch (final Exception e) {
		}
	}

}
