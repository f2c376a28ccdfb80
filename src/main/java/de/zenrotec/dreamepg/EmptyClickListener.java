/*
 * Does nothing on click; as the restart prompt's "no" button, the dialog simply closes.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick( DialogInterface di, int which )
	{
	}
}
