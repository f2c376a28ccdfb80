/*
 * Holds an AlertDialog builder so the dialog can be created and shown later, for example when
 * posted to the UI thread with runOnUiThread.
 */
package de.zenrotec.dreamepg;

import androidx.appcompat.app.AlertDialog;

public final class ShowDialogRunnable implements Runnable
{
	public final AlertDialog.Builder builder;

	public ShowDialogRunnable( AlertDialog.Builder builderArg )
	{
		builder = builderArg;
	}

	@Override
	public final void run()
	{
		builder.create().show();
	}

}
