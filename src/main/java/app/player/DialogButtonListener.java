/*
 * Click listener that maps one button of a DialogHelper's AlertDialog to a PlayerCallbacks method.
 * which 0 calls onDialogShown with the fragment's dialog, 1 calls onPlayerResumed, and any other
 * value calls onPlayerPaused.
 */
package app.player;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener 
{
	public final int which;
  
	public final DialogHelper dialog;

	public DialogButtonListener(DialogHelper dialog, int which)
  {
		this.which = which;
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialogInterface, int i)
  {
    PlayerCallbacks listener;

		switch (which)
    {
			case 0: // positive listener
      {
				// The listener is read at click time, not at construction, so a listener set on
				// the DialogHelper later still applies. If it is null, the button only closes the
				// dialog.
				listener = dialog.listener;
				
				if (listener != null)
					listener.onDialogShown(dialog.getDialog());
				
				break;
			}
			
			case 1: // negative listener
      {
				listener = dialog.listener;
				
				if (listener != null)
				{
					dialog.getDialog();
					listener.onPlayerResumed();
				}
				
				break;
			}
			
			default: // neutral listener
      {
				listener = dialog.listener;
				
				if (listener != null)
				{
					dialog.getDialog();
					listener.onPlayerPaused();
				}
			}
		}
	}
}
