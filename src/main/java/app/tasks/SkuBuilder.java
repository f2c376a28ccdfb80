/*
 * Mutable holder of product id and type, which PurchaseItem copies. The constructor ignores its
 * argument.
 */
package app.tasks;

public final class SkuBuilder {
        public String productId;
        public String productType;

        public SkuBuilder(int ignored) {
        }
    }
