/*
 * Stand-in for Google Play billing's background queries (the library is not served; the tree names
 * its classes in app.tasks), answered by the client stand-in itself: kind 0 describes each product
 * of the PurchaseList asked for (the product id as its name, a one-time offer for in-app products);
 * kind 4 gives the purchase history, which is empty. The answer goes to the listener on the client's
 * result handler.
 */
package app.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ServiceTask implements Callable<Void> {
    private final ServiceSession client;
    private final Object params;
    private final Object listener;
    private final int kind;

    public ServiceTask(ServiceSession client, Object params, Object listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Void call() throws JSONException {
        if (kind == 4) {
            client.getResultHandler().post(() -> ((SessionCallback) listener).handlePurchaseHistory(new ArrayList<>()));
            return null;
        }
        ArrayList<ProductDetails> details = new ArrayList<>();
        for (Object item : ((PurchaseList) params).skuList) {
            PurchaseItem product = (PurchaseItem) item;
            JSONObject json = new JSONObject().put("productId", product.sku).put("type", product.type)
                    .put("name", product.sku).put("title", product.sku)
                    .put("packageName", client.context.getPackageName());
            if ("inapp".equals(product.type)) {
                json.put("oneTimePurchaseOfferDetails", new JSONObject().put("offerIdToken", "offer:" + product.sku));
            }
            details.add(new ProductDetails(json.toString()));
        }
        client.getResultHandler().post(() -> ((ProductDetailsListener) listener).handleProductDetails(BillingResults.OK, details));
        return null;
    }
}
