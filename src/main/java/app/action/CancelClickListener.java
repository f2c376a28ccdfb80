/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package app.action;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	public CancelClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
