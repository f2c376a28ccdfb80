/*
 * Dialog click listener with an empty onClick. A button that uses it does nothing beyond the
 * dialog's own dismiss.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
