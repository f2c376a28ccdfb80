/*
 * Click on the buy image of the premium dialogs: kind 8 is PremiumDialog, which starts the purchase
 * as its "buy now" button does; kind 7 is BuyCustomDialog, which starts the same purchase.
 */
package app.ui;

import android.view.View;

import app.dialog.BuyCustomDialog;
import app.dialog.PremiumDialog;
import de.zenrotec.dreamepg.MainActivityTV;

public final class ViewClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ViewClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 7:
                MainActivityTV.launchPurchase(((BuyCustomDialog) this.owner).getHostActivity());
                return;
            default:
                PremiumDialog.startPurchase((PremiumDialog) this.owner);
                return;
        }
    }
}
