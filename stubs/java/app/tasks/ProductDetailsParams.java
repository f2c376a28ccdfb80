/*
 * Stand-in for Google Play billing's ProductDetailsParams (the library is not served; the tree names
 * its classes in app.tasks): a product to buy and its offer, taken from the builder's i and j.
 */
package app.tasks;

import android.support.v4.media.m_2;

public final class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(m_2 builder) {
        this.productDetails = (ProductDetails) builder.i;
        this.offerToken = (String) builder.j;
    }
}
