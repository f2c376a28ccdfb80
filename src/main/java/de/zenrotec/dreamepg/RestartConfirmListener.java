/*
 * Restarts the app into MainActivityTV when the user confirms the prompt shown after a time format
 * change. It uses the activity of the owning listener's fragment.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.AppUtils;
import app.connection.BaseActivity;

public final class RestartConfirmListener implements DialogInterface.OnClickListener
{
	public final TimeFormatChangeListener owner;

	public RestartConfirmListener( TimeFormatChangeListener ownerArg )
	{
		owner = ownerArg;
	}

	@Override
	public final void onClick( DialogInterface di, int which )
	{
		AppUtils.restartApp(owner.fragment.getActivity(), MainActivityTV.class);
	}

}
