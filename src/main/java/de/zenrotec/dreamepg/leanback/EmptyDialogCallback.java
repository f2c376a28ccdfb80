/*
 * No-op PlayerCallbacks for callers that must supply a callback but need no reaction to player or
 * dialog events.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;

import app.player.PlayerCallbacks;

public final class EmptyDialogCallback implements PlayerCallbacks
{
	@Override
	public void onPlayerStopped ()
	{
	}

	@Override
	public void onPlayerPaused ()
	{
	}

	@Override
	public void onPlayerResumed ()
	{
	}

	@Override
	public void onDialogShown (Dialog dialog)
	{
	}
}
