/*
 * Timeline settings fragment over ResourcePreferenceFragment and R.xml.settings_timeline. It
 * stores explicit values for two switches before the first screen opens and announces
 * TIMELINE_SETTINGS_CHANGED when its view is torn down.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import settings.PreferenceSettingsFragment;
import settings.ResourcePreferenceFragment;

import app.connection.AppPreferences;

public class SettingsTimelineFragment extends PreferenceSettingsFragment
{

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new ResourcePreferenceFragment(3);
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_timeline;
	}
	
	@Override
	public final void onDestroyView()
	{
		// Sent with a null value on every teardown, so listeners cannot tell from it whether
		// anything changed.
		AppUtils.getEvents(getActivity()).fireEvent(null, "TIMELINE_SETTINGS_CHANGED");
		super.onDestroyView();
	}
	
	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// Keeps a stored picons_timeline; otherwise copies check_usepicons, read through
		// AppPreferences.getInstance() with a default of true.
		AppPreferences.init(getActivity()).setBoolean("picons_timeline", AppPreferences.init(getActivity()).getBoolean("picons_timeline", AppPreferences.getInstance().getBoolean("check_usepicons", true)));
		// An unset check_dataupdate takes the events object's current isDataUpdateEnabled() state
		// and is then stored.
		AppPreferences.init(getActivity()).setBoolean("check_dataupdate", AppPreferences.init(getActivity()).getBoolean("check_dataupdate", AppUtils.getEvents(getActivity()).isDataUpdateEnabled()));
		super.onPreferenceStartInitialScreen();
	}
}
