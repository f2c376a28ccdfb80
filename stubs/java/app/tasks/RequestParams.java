/*
 * Stand-in for Google Play billing's small request parameters (the library is not served; the tree
 * names its classes in app.tasks): one value, the purchase token to acknowledge or the product type
 * whose purchases to query.
 */
package app.tasks;

public final class RequestParams {
    public String value;

    public RequestParams(int kind) {
    }

    public RequestParams(RequestParams builder) {
        this.value = builder.value;
    }
}
