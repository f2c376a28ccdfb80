/*
 * Stand-in for Google Play billing's product details listener (the library is not served; the tree
 * names its classes in app.tasks): receives the ProductDetails of the products asked for.
 */
package app.tasks;

import java.util.ArrayList;

public interface ProductDetailsListener {
    void handleProductDetails(BillingResult result, ArrayList productDetails);
}
