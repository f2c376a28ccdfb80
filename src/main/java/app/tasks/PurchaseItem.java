/*
 * Immutable pair of product id and product type, copied from a SkuBuilder when the item is
 * constructed.
 */
package app.tasks;

public final class PurchaseItem {
    public final String sku;
    public final String type;

    public PurchaseItem(SkuBuilder builder) {
        this.sku = builder.productId;
        this.type = builder.productType;
    }


    public final String getType() {
        return type;
    }


}
