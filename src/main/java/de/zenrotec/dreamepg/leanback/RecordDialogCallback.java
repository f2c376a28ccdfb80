/*
 * Player callback used by the timer list. Its only real action is on onDialogShown, which deletes
 * the given timer through the host activity and removes the timer list screen when that timer was
 * its last row.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;

import app.connection.FragmentNavigator;
import app.epg.ProgramEvent;
import app.player.PlayerCallbacks;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class RecordDialogCallback implements PlayerCallbacks
{
	public final TimerListFragment screen;
	public final ProgramEvent event;

	public RecordDialogCallback (TimerListFragment screen, ProgramEvent event)
	{
		this.screen = screen;
		this.event = event;

	}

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
		// The row count is read before deleting, so a count of 1 means the list has just lost its
		// only entry.
		int oldSize = screen.rowItems.size ();
		TVVideoActivity.deleteTimer ( screen.getHostActivity (), event );

		if ( oldSize == 1 )
			FragmentNavigator.getInstance ().removeTimerList ( screen.getHostActivity () );
	}
}
