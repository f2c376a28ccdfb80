/*
 * Stores the display name of the channel picked for autoplay and shows it as the summary of
 * another preference. The new value is a channel id, which is mapped to a name by its position in
 * the parallel id and name lists.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import app.connection.AppPreferences;

public final class AutoplayChannelListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MiscPreferenceFragment fragment;
	/**
	 * Parallel to channelNames: the id at index i belongs to the name at index i.
	 */
	public final List channelIds;
	public final List channelNames;
	public final CustomListPreferenceCompat summaryPreference;

	public AutoplayChannelListener(SettingsActivity.MiscPreferenceFragment fragmentArg, ArrayList channelNamesArg, ArrayList channelIdsArg, CustomListPreferenceCompat summaryPreferenceArg)
	{
		fragment = fragmentArg;
		channelNames = channelNamesArg;
		channelIds = channelIdsArg;
		summaryPreference = summaryPreferenceArg;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object o)
	{
        try
		{
			// indexOf returns -1 for an id missing from the list, so get throws and the catch
			// leaves the stored name and summary unchanged.
			AppPreferences.init(fragment.getActivity()).setString("autoplay_channel_name", (String) channelNames.get(channelIds.indexOf(o)));
            // The summary is read back from the preferences, so it shows what was actually stored.
            summaryPreference.setSummary(AppPreferences.init(fragment.getActivity()).getStringWithDefault("autoplay_channel_name", ""));
        }
		catch( Exception e)
		{
		}
        // Returning true lets the list preference persist the id itself.
        return true;
	}

}
