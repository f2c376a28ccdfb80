/*
 * Handles the two buttons of the premium dialog: action 0 cancels the dialog, and any other action
 * starts the purchase flow through the owning PremiumDialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PremiumDialog owner;

    public ActionClickListener(PremiumDialog premiumDialog, int i) {
        this.action = i;
        this.owner = premiumDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                dialog.cancel();
                return;
            // PremiumDialog passes 1 here for its buy-now button, and every non-zero value lands
            // in this branch.
            default:
                PremiumDialog.startPurchase(this.owner);
                return;
        }
    }
}
