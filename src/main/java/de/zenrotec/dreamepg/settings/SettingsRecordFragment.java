/*
 * Record and timeshift settings fragment that shows a TimeshiftSettingsFragment over
 * R.xml.settings_record and listens for the write-permission result. It registers with the
 * AppUtils events object when its view is created and unregisters when the view is destroyed, so
 * it receives events only between those two callbacks. The event it reacts to is
 * PERMISSION_WRITE_RESULT, which SettingsRecordActivity fires after request code 0.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import settings.PreferenceSettingsFragment;
import settings.TimeshiftSettingsFragment;

public class SettingsRecordFragment extends PreferenceSettingsFragment implements PropertyChangeListener
{

	public static final int DEFAULT_VALUE = 0;

	/**
	 * Create the new preference fragment
	 */
	@Override
	public final PreferenceFragment createPreferenceFragment()
	{
		return new TimeshiftSettingsFragment();
	}

	/**
	 * Get the preference resource
	 */
	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_record;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity myActivity = getActivity();
		// When the fragment is not attached, getActivity() returns null, so the static
		// TVVideoActivity.mainActivity stands in for the events lookup; onDestroyView uses the
		// same fallback so removal goes through the same lookup.
		if (myActivity == null)
			myActivity = TVVideoActivity.mainActivity;

		AppUtils.getEvents(myActivity).addListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onDestroyView()
	{
		Activity myActivity = getActivity();
		if (myActivity == null)
			myActivity = TVVideoActivity.mainActivity;

		AppUtils.getEvents(myActivity).removeListener(this);
		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		if ("PERMISSION_WRITE_RESULT".equals(evt.getPropertyName()))
		{
			// Only a granted result acts, and a denial leaves the locations unchanged. The new
			// value is unboxed as a Boolean, so the event must carry TRUE or FALSE, as
			// SettingsRecordActivity sends.
			if ((Boolean) evt.getNewValue())
			{
				// The cast relies on currentFragment being the TimeshiftSettingsFragment made by
				// createPreferenceFragment; the timeshift_location choices are then refreshed
				// after the grant.
				final TimeshiftSettingsFragment fragment = (TimeshiftSettingsFragment) currentFragment;
				fragment.refreshLocations("timeshift_location", true);
			}
		}
	}
}
