/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
