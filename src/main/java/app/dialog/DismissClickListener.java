/*
 * Dialog button listener that only dismisses the dialog: all three switch branches call dismiss(),
 * so the action code passed in never changes the result.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;

            default:
                dialog.dismiss();
                break;
        }
    }
}
