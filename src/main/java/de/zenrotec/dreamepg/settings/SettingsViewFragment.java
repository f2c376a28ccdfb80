/*
 * View settings fragment over ResetDefaultsFragment and R.xml.settings_view that detects whether
 * the user changed any watched view preference. onPreferenceStartInitialScreen seeds two HbbTV
 * keys, calls the superclass, then snapshots the current preference values into the fields.
 * onDestroyView later rereads the same keys with the same defaults and fires RESTART_ACTIVITY
 * through the AppUtils events object if any value differs. Adding a watched preference therefore
 * needs a field, a snapshot line and a comparison line.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.ResetDefaultsFragment;
import settings.PreferenceSettingsFragment;

import app.connection.AppPreferences;

import app.player.PlayerOverlayActivity;

public class SettingsViewFragment extends PreferenceSettingsFragment
{
	/**
	 * Snapshot of preference values taken in onPreferenceStartInitialScreen and compared in
	 * onDestroyView. Each field's default must match in both places, or a never-stored key would
	 * read differently and force a restart.
	 */
	public boolean	showCoverTv;
	public boolean	tunerState;
	public boolean	showSubdirs;
	public int		loadBq;
	public int		loadLocations;
	/**
	 * Static, so the last theme_id read, with a default of "blue", is shared across instances;
	 * onDestroyView does not compare it.
	 */
	public static String themeId;
	public boolean timelineButton;
	public boolean listButton;
	public boolean timerList;
	public boolean channelListButton;
	public boolean showProfileRow;
	public boolean hbbtvRow;
	public int timeFormat;
	public boolean showAllMovies;
	public boolean showChannelNoCard;

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new ResetDefaultsFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_view;
	}

	@Override
	public final void onDestroyView()
	{
		// Each line ORs one comparison into restartActivity; once a difference is found, the ||
		// short-circuits and the remaining preferences are not read.
		boolean restartActivity = showCoverTv != AppPreferences.init(getActivity()).getBoolean("show_cover_tv", false);
		restartActivity = restartActivity || showSubdirs != AppPreferences.init(getActivity()).getBoolean("show_subdirs", false);
		restartActivity = restartActivity || loadBq != AppPreferences.init(getActivity()).getIntValue(3, "load_bq");
		restartActivity = restartActivity || loadLocations != AppPreferences.init(getActivity()).getIntValue(3, "load_locations");
		restartActivity = restartActivity || tunerState != AppPreferences.init(getActivity()).getBoolean("tunerstate", true);
		restartActivity = restartActivity || timelineButton != AppPreferences.init(getActivity()).getBoolean("timeline_button", true);
		restartActivity = restartActivity || listButton != AppPreferences.init(getActivity()).getBoolean("list_button", true);
		restartActivity = restartActivity || timerList != AppPreferences.init(getActivity()).getBoolean("timer_list", true);
		restartActivity = restartActivity || channelListButton != AppPreferences.init(getActivity()).getBoolean("channel_list_button", true);
		restartActivity = restartActivity || showProfileRow != AppPreferences.init(getActivity()).getBoolean("show_profile_row", true);
		// hbbtv_row defaults to true only when language_id, itself defaulting to "de", equals
		// "de"; the same expression is used when seeding and when snapshotting.
		restartActivity = restartActivity || hbbtvRow != AppPreferences.init(getActivity()).getBoolean("hbbtv_row", AppPreferences.init(getActivity()).getStringWithDefault("language_id", "de").equals("de"));
		restartActivity = restartActivity || timeFormat != AppPreferences.init(getActivity()).getIntValue(0, "time_format");
		restartActivity = restartActivity || showAllMovies != AppPreferences.init(getActivity()).getBoolean("show_all_movies", true);
		restartActivity = restartActivity || showChannelNoCard != AppPreferences.init(getActivity()).getBoolean("show_channel_no_card", true);
		
		// Example: list_button was true at the snapshot and is now false, so restartActivity
		// becomes true and a single RESTART_ACTIVITY event with a null value is fired; if nothing
		// changed, no event is fired.
		if (restartActivity)
			AppUtils.getEvents(getActivity()).fireEvent(null, "RESTART_ACTIVITY");

		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// hbbtv_hide_video keeps its stored value, or if unset stores the result of
		// PlayerOverlayActivity's device check, so the screen starts from an explicit value.
		AppPreferences.init(getActivity()).setBoolean("hbbtv_hide_video", AppPreferences.init(getActivity()).getBoolean("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi()));
		AppPreferences.init(getActivity()).setBoolean("hbbtv_row", AppPreferences.init(getActivity()).getBoolean("hbbtv_row", AppPreferences.init(getActivity()).getStringWithDefault("language_id", "de").equals("de")));

		// The superclass runs after the two HbbTV keys are stored and before the snapshot, so the
		// fields record values as they stand once the initial screen has been set up.
		super.onPreferenceStartInitialScreen();
		showCoverTv = AppPreferences.init(getActivity()).getBoolean("show_cover_tv", false);
		tunerState = AppPreferences.init(getActivity()).getBoolean("tunerstate", true);
		showSubdirs = AppPreferences.init(getActivity()).getBoolean("show_subdirs", false);
		loadBq = AppPreferences.init(getActivity()).getIntValue(3, "load_bq");
		loadLocations = AppPreferences.init(getActivity()).getIntValue(3, "load_locations");
		themeId = AppPreferences.init(getActivity()).getStringWithDefault("theme_id", "blue");
		timelineButton = AppPreferences.init(getActivity()).getBoolean("timeline_button", true);
		listButton = AppPreferences.init(getActivity()).getBoolean("list_button", true);
		timerList = AppPreferences.init(getActivity()).getBoolean("timer_list", true);
		channelListButton = AppPreferences.init(getActivity()).getBoolean("channel_list_button", true);
		showProfileRow = AppPreferences.init(getActivity()).getBoolean("show_profile_row", true);
		hbbtvRow = AppPreferences.init(getActivity()).getBoolean("hbbtv_row", AppPreferences.init(getActivity()).getStringWithDefault("language_id", "de").equals("de"));
		showAllMovies = AppPreferences.init(getActivity()).getBoolean("show_all_movies", true);
		timeFormat = AppPreferences.init(getActivity()).getIntValue(0, "time_format");
		timeFormat = AppPreferences.init(getActivity()).getIntValue(0, "time_format");
		showChannelNoCard = AppPreferences.init(getActivity()).getBoolean("show_channel_no_card", true);
	}
}
