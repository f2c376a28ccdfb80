/*
 * Runs when the user confirms the cover prompt: it clears the stored covers and queues a
 * CoverUpdateTask with the TaskManager.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.AppUtils;
import app.action.CoverUpdateTask;
import app.action.TaskManager;

public final class CoverUpdateConfirmListener implements DialogInterface.OnClickListener
{
	public final CoverToggleListener owner;

	public CoverUpdateConfirmListener( CoverToggleListener ownerArg )
	{
		owner = ownerArg;
	}

	@Override
	public final void onClick( DialogInterface di, int which )
	{
		// The covers are cleared before the task is queued, so the task starts from an empty
		// store.
		AppUtils.getInstance(owner.fragment.getActivity()).database.clearCovers();
        CoverUpdateTask msg = new CoverUpdateTask(5);
		TaskManager.getInstance(owner.fragment.getActivity()).addTask(msg);
	}

}
