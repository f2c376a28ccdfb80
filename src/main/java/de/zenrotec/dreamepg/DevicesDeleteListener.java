/*
 * Runs when deletion of cast devices is confirmed and removes the preference keys DEVICES,
 * DEVICES_INSTALLED and DEVICES_INSTALLED_NAMES. It reaches the preferences through the fragment
 * of the owning DeleteCastDevicesClickListener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.connection.AppPreferences;

public final class DevicesDeleteListener implements DialogInterface.OnClickListener
{
	public final DeleteCastDevicesClickListener owner;

	public DevicesDeleteListener( DeleteCastDevicesClickListener ownerArg )
	{
		owner = ownerArg;
	}

	@Override
	public final void onClick( DialogInterface di, int which )
	{
		AppPreferences.init(owner.fragment.getActivity()).removeKey("DEVICES");
		AppPreferences.init(owner.fragment.getActivity()).removeKey("DEVICES_INSTALLED");
		AppPreferences.init(owner.fragment.getActivity()).removeKey("DEVICES_INSTALLED_NAMES");
	}

}
