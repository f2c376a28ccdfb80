/*
 * Wraps a list taken from a DelayedAction's value and reads the type of its first PurchaseItem.
 */
package app.tasks;

import com.google.android.gms.internal.play_billing.zzu;

public final class PurchaseList {
    public final zzu skuList;


    public PurchaseList(DelayedAction skus) {
        this.skuList = (zzu) skus.value;
    }


    public final String getFirstType() {
        // Needs a non-empty list whose first element is a PurchaseItem; otherwise get or the cast
        // throws.
        return ((PurchaseItem)this.skuList.get(0)).getType();
    }

}
