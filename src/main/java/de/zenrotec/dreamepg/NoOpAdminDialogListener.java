package de.zenrotec.dreamepg;

import android.content.DialogInterface;

/**
 * Its onClick is empty; ClickHandler uses it for the No button of its warning dialog.
 */
public final class NoOpAdminDialogListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
